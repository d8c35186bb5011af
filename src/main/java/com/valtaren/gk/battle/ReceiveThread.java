/*
 * Runs the receive loop for one BattleHelper connection: it blocks on the socket's received queue,
 * decodes each buffer as a ProtocolObject, sends msg_type 0 payloads to the system handlers by
 * their action field and posts every other payload to messageReceivedListener through
 * battleHelper.handler. The loop exits when take is interrupted, which onDisconnected does.
 */
package com.valtaren.gk.battle;

import com.valtaren.gk.battle.listener.MessageReceivedListener;
import com.valtaren.gk.battle.model.ProtocolObject;
import com.valtaren.gk.battle.model.RealTimeMessage;
import com.valtaren.gk.battle.model.SysMessageHandler;
import com.valtaren.gk.battle.tools.XLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveThread extends Thread {
	private final String TAG = "valtaren";

	private BattleHelper battleHelper;
	/**
	 * Handlers are matched by exact action string; a message goes to each handler whose action
	 * equals it.
	 */
	private ArrayList<SysMessageHandler> msgHandlers = new ArrayList<SysMessageHandler>();

	public ReceiveThread(BattleHelper battleHelper) {
		this.battleHelper = battleHelper;

		// 添加系统消息处理器
		msgHandlers.add(new MsgHandlerLogin("login", battleHelper));
		msgHandlers.add(new MsgHandlerCreateRoom("roomcreate", battleHelper));
		msgHandlers.add(new MsgHandlerUpdateRoom("roomupdate", battleHelper));
	}

	@Override
	public void run() {
		while (true) {
			try {
				// take blocks until a message arrives; an interrupt during the wait raises
				// InterruptedException, the exit path.
				ByteBuffer msg = battleHelper.socketCenter.getReceivedMsgQueue().take();

				ProtocolObject protobuf = ProtocolObject.createFromByteBuffer(msg);
				
				int msg_type = protobuf.getMsg_type();
				if (msg_type == 0) {
					// 系统消息
					handleSysMsg(new String(protobuf.getData(), "UTF-8"));
				} else {
					// The sender's seat id is mapped to its rk uid through current_room, so user
					// messages depend on a created room.
					RealTimeMessage rtm = new RealTimeMessage(
							battleHelper.current_room.getParticipantBySeatID(protobuf
									.getSender()).getRkUid(), protobuf.getData());
					handleUserMsg(rtm);
				}
			} catch (Exception e) {
				// 断开连接时线程被中断，结束接收
				if (e instanceof InterruptedException)
					break;
				// Any other error, such as bad JSON, is logged and the loop carries on with the
				// next message.
				XLog.i(TAG, "=============================================读取/解析系统消息体json数据出错!");
				e.printStackTrace();
			}
		}
	}

	private void handleSysMsg(String msg_data) throws JSONException {
		JSONObject msg_data_json;
		msg_data_json = new JSONObject(msg_data);
		String action = msg_data_json.getString("action");

		for (SysMessageHandler handler : msgHandlers) {
			if (handler.getAction().equals(action)) {
				handler.handleMessage(msg_data_json);
			}
		}
	}

	private void handleUserMsg(final RealTimeMessage rtm) {
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				MessageReceivedListener listener = battleHelper.messageReceivedListener;
				if (listener != null)
					battleHelper.messageReceivedListener.onMessageReceived(rtm);
			}
		});
	}
}
