/*
 * Base for the battle client's socket session: connect opens a SocketCenter with this object as
 * its listener, onConnectionComplete then starts a ReceiveThread and sends a login message, and
 * later calls such as startBattle send room commands through sendMessage. Shared fields such as
 * participant_myself, current_room, roomConfig and the listeners are filled in and read by the
 * message handlers that ReceiveThread runs. Listener callbacks are posted to handler so they run
 * on that handler's Looper. sendMessage does nothing until the connection is reported complete, so
 * anything sent before that is dropped.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.valtaren.b;
import com.valtaren.gk.battle.listener.MessageReceivedListener;
import com.valtaren.gk.battle.listener.OnConnectListener;
import com.valtaren.gk.battle.listener.OnLoginListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Player;
import com.valtaren.gk.battle.model.ProtocolObject;
import com.valtaren.gk.battle.model.Room;
import com.valtaren.gk.battle.model.RoomConfig;
import com.valtaren.gk.battle.tools.GKTools;
import com.valtaren.gk.battle.tools.XLog;
import com.valtaren.gk.io.socket.SocketCenter;
import com.valtaren.gk.io.socket.SocketConnectionListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

public class BattleHelper implements SocketConnectionListener {
	protected Context context;

	protected Class<? extends Activity> gameActivity;

	protected Player player_myself = new Player();
	/**
	 * Stays null until a successful roomcreate reply builds it; until then sendMessage sends a
	 * null sender.
	 */
	protected Participant participant_myself; // 当前参与者自己
	protected String match_id;
	protected SocketCenter socketCenter;
	protected RoomConfig roomConfig;
	protected OnConnectListener onConnectChangedListener;
	protected OnLoginListener onLoginListener;
	protected MessageReceivedListener messageReceivedListener;
	protected Room current_room;

	private ReceiveThread receiveThread;
	private b signer = new b();
	/**
	 * Set only by onConnectionComplete and cleared by onDisconnected; it gates both sendMessage
	 * and disConnect.
	 */
	private boolean isConnected = false;
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that constructs
	 * this object.
	 */
	protected Handler handler = new Handler();
	private final String TAG = "valtaren";

	protected BattleHelper() {
	}

	/**
	 * match_id is stored before connecting because the login message built in onConnectionComplete
	 * needs it; each call replaces socketCenter with a new one.
	 */
	protected void connect(String socke_ip, int socket_port, String match_id) {
		// preConnect is posted, not called, so it may run after the socket connect below has
		// already started.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onConnectChangedListener != null)
					onConnectChangedListener.preConnect();
			}
		});

		this.match_id = match_id;
		socketCenter = new SocketCenter();
		socketCenter.registerConnectionListener(this);
		socketCenter.connect(socke_ip, socket_port);
	}

	/**
	 * If the connection never completed this returns without touching socketCenter.
	 */
	protected void disConnect() {
		if (isConnected)
			socketCenter.disconnect();
	}

	protected void startBattle(RoomConfig mRoomConfig) {
		// roomConfig has to be stored first: the roomcreate and roomupdate handlers read the seat
		// count and listeners from it when replies arrive.
		this.roomConfig = mRoomConfig;
		// 向服务器发送创建房间命令
		String msg = SocketMessageBuilder.createRoomCreateMsg(roomConfig.getRoomSeatNum(), match_id, roomConfig.getRoomId(), com.valtaren.gk.Constants.GAC_VERSION);
		// Room id "1" and msg_type 0 address the system side, the same type ReceiveThread passes
		// to handleSysMsg.
		sendMessage(msg.getBytes(), "1", null, 0);
		XLog.i(TAG, "=============================================请求创建对战房间！");
	}

	/**
	 * Launches the activity named by packagename and activityname in params when params has a flag
	 * key, otherwise the local gameActivity; both get the same flags and the whole bundle as an
	 * extra.
	 */
	protected void startGame(Bundle params) {
		if (params.containsKey("flag")) {
			XLog.d("/////////////////通过APK方式进入游戏////////////////");
			ComponentName componentName = new ComponentName(params.getString("packagename"), params.getString("activityname"));
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction(params.getString("action"));
			// NEW_TASK lets startActivity work from a non-Activity context; SINGLE_TOP reuses an
			// instance already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("rkgk_flag_start_game", true);
			intent.putExtra("rkgk_flag_start_game_param", params);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, gameActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("rkgk_flag_start_game", true);
			intent.putExtra("rkgk_flag_start_game_param", params);
			context.startActivity(intent);
		}
	}

	protected void sendMessage(byte[] msg_data, String room_id, List<String> receivers, int msg_type) {
		if (isConnected) {
			// sender is null before a room is created, which is the case for the login message.
			String sender = participant_myself == null ? null : participant_myself.getSeat_id();

			// sign
			byte[] signdata = new byte[msg_data.length + room_id.getBytes().length];

			// 拷贝数据
			System.arraycopy(msg_data, 0, signdata, 0, msg_data.length);
			// The signed bytes are msg_data followed by room_id's bytes; for example 10 bytes of
			// data and room id "1" give an 11-byte array.
			System.arraycopy(room_id.getBytes(), 0, signdata, msg_data.length, room_id.getBytes().length);
			XLog.i(TAG, new String(signdata));
			// The bytes returned here go to generateByteBuffer as its sign argument, computed over
			// data plus room id rather than data alone.
			byte[] sign = signer.ac(context, signdata);

			// create protocolobject
			ByteBuffer sendmsg = ProtocolObject.generateByteBuffer(msg_data, room_id, receivers, msg_type, sender,
					GKTools.getAppid(context), sign);

			socketCenter.sendMsg(sendmsg);
		}
	}

	@Override
	public void onConnectionComplete() {
		// Marked connected before starting the receiver and sending login, otherwise sendMessage
		// would drop the login.
		this.isConnected = true;

		// A fresh ReceiveThread per connection, since onDisconnected interrupts the previous one.
		receiveThread = new ReceiveThread(this);
		receiveThread.start();

		String msg = SocketMessageBuilder.createLoginMsg(player_myself, match_id);
		try {
			// Login uses the same room id "1" and type 0 path; the server's reply is handled by
			// MsgHandlerLogin.
			sendMessage(msg.getBytes("UTF-8"), "1", null, 0);
			XLog.i(TAG, "=============================================开始登录对战服务器！");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onConnectChangedListener != null)
					onConnectChangedListener.onConnectSuccess();
			}
		});
	}

	@Override
	public void onConnectionFail() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onConnectChangedListener != null)
					onConnectChangedListener.onConnectionFail();
			}
		});
	}

	@Override
	public void onDisconnected() {
		// Cleared first so sends attempted during shutdown are dropped.
		this.isConnected = false;

		// The interrupt breaks ReceiveThread's blocking take, which its loop treats as the signal
		// to exit.
		receiveThread.interrupt(); // 关这个线程

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onConnectChangedListener != null)
					onConnectChangedListener.onDisconnected();
			}
		});
	}
}
