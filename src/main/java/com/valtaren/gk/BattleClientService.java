/*
 * A bound Android service that links the battle client to an external game process. A binding
 * client receives an IBattleClient binder for player, room and participant queries, score
 * forwarding and floating-window control; window changes are posted to MainActivity's handler.
 * registerGameInfo binds the game's DataReceiverService, after which real-time battle messages are
 * relayed to it. A one-second heartbeat checks that the receiver is still alive and rebinds it
 * while the game app is still running. submitBattleScore or onDestroy ends this cycle by clearing
 * needReconnect and unbinding.
 */
package com.valtaren.gk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.battle.listener.MessageReceivedListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.RealTimeMessage;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleClientService extends Service implements
		MessageReceivedListener {
	private static final String TAG = "BattleClientService";
	/**
	 * Set by the connection callback and read by the heartbeat and the message relay; it is
	 * static, so every instance shares it.
	 */
	public static IDataReceiver mDataReceiveService = null;
	/**
	 * True after bindService is accepted and while heartbeats succeed; it gates message relay and
	 * heartbeat rescheduling.
	 */
	private boolean isConnected = false;
	/**
	 * Set in onBind so the binder and the heartbeat can unbind, and check running apps, through
	 * this service.
	 */
	private BattleClientService BCService;
	/**
	 * True from registerGameInfo until a score is submitted or the service is destroyed; while it
	 * is true, a failed heartbeat may rebind.
	 */
	private boolean needReconnect = false;
	/**
	 * Marks a rebind started by the heartbeat, so onServiceConnected does not send connected(true)
	 * a second time.
	 */
	private boolean isReconnect = false;

	@Override
	public IBinder onBind(Intent intent) {
		XLog.d("///////////BattleClientService onBind//////////: " + this);
		BCService = this;
		// Registers for incoming real-time messages, which onMessageReceived passes on to the
		// game's receiver.
		BattleClient.getInstance().registerMessageReceivedListener(this);
		return new MyServiceimpl();
	}

	public class MyServiceimpl extends IBattleClient.Stub {

		public MyServiceimpl() {
			super();
		}

		@Override
		public String getPlayer() throws RemoteException {
			XLog.e("/////获取玩家信息//////");
			String playerUID = BattleClient.getInstance().getPlayer().getRkUid();
			// Re-registers this service as the message listener on every player query.
			BattleClient.getInstance().registerMessageReceivedListener(BattleClientService.this);
			return playerUID;
		}

		@Override
		public void sendMyScore(byte[] data, String roomId,
				String destination) throws RemoteException {
			// The destination argument is not passed on; null goes as the third argument with the
			// room id.
			BattleClient.getInstance().sendMessage(data, roomId,null);
			XLog.d("///////传递比赛中数据////////");
		}

		@Override
		// 通过aidl传递getRoomId
		public java.lang.String getRoomID() throws RemoteException {
			XLog.d("/////获取房间ID///////");
			return BattleData.getInstance().getCurrentRoom()
					.getRoomId();
		}

		@Override
		// 通过aidl传递getParticipants
		public String getParticipants() throws RemoteException {
			XLog.d("/////获取参与者信息//////");
			ArrayList<Participant> participants = BattleData.getInstance()
					.getCurrentRoom().getParticipants();
			XLog.d("participants: " + participants.size());

			// Produces {"data":[{name, avatar, uid, seatid}, ...]}. A participant whose put fails
			// is still added, with only the fields set before the failure.
			JSONArray listArray = new JSONArray();
			for (Participant p : participants) {
				JSONObject json = new JSONObject();
				try {
					json.put("name", p.getNickname());
					json.put("avatar", p.getAvatar());
					json.put("uid", p.getRkUid());
					json.put("seatid", p.getSeat_id());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listArray.put(json);
			}
			JSONObject typeJsonObj = new JSONObject();
			try {
				typeJsonObj.put("data", listArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return typeJsonObj.toString();
		}

		@Override
		// 通过aidl传递提交score
		public void submitBattleScore(String scoreInfo)
				throws RemoteException {
			XLog.d("///////////提交最后比赛数据//////////:"+ scoreInfo);
			
			// Submits the score first, then clears needReconnect so a pending heartbeat stops
			// instead of rebinding after the unbind below.
			BattleCenter.submitBattleScore(GKClient.getInstance()
					.getApplicationContext(), scoreInfo);
			
			needReconnect = false;
			
			// close is called only when the bind was accepted; the unbind follows in either case.
			if (isConnected) {
				// 关闭远程服务调用
				XLog.d(TAG,
						"关闭比赛链接");
				mDataReceiveService.close();
			}
			BCService.unbindService(serviceConnection);
		}

		@Override
		//更新浮窗序号
		public void updataFloatWindowScore(int currentPlayer,  int opponentPlayer)
				throws RemoteException {
			XLog.d("///////更新浮窗数据////////");
			// arg1 and arg2 carry the two player values, and what selects the rank-window score
			// update on the main handler.
			Message msg = new Message();
			msg.arg1 = currentPlayer;
			msg.arg2 = opponentPlayer;
			msg.what = MainActivity.UPDATE_RANK_WINDOW_SCORE;
			MainActivity.mainAct.mMainHandler.sendMessage(msg);
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			try{
			    // Any exception during dispatch is printed and reported as an unhandled
			    // transaction (false) instead of propagating to the caller.
			    return super.onTransact(code, data, reply, flags);
			}catch(Exception x){
				x.printStackTrace();
			    return false;
			}
		}

		//注册游戏信息
		@Override
		public void registerGameInfo(String[] gameInfo)
				throws RemoteException {
			XLog.d("///////注册游戏数据////////");
			// The gameInfo argument is not read; the target package comes from
			// MainActivity.mCurrentGameInfo[0].
			if(MainActivity.mCurrentGameInfo == null){
				XLog.e(TAG, "MainActivity.mCurrentGameInfo == NULL");
			}else{
				ComponentName comp = new ComponentName(MainActivity.mCurrentGameInfo[0],
						"com.valtaren.gk.DataReceiverService");
				Intent intent = new Intent();
				intent.setComponent(comp);
				// Records only whether bindService was accepted; the binder arrives later in
				// onServiceConnected, which starts the heartbeat.
				isConnected = bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
				
				needReconnect = true;
				
				XLog.d("////注册IDataReceiver ："+ isConnected);
			}
		}
		//添加,取消添加浮窗
		@Override
		public void setFloatWindowVisiable(boolean visiable)
				throws RemoteException {
			XLog.d("///////////////对浮窗进行操作////////////////////： "+ visiable);
			if(MainActivity.mainAct == null){
				XLog.e(TAG, "MainActivity.mainAct == NULL");
			}else{
				if (visiable) {
					MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.BATTLE_RANK_WINDOW_VISIBLE);
				} else {
					MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.BATTLE_RANK_WINDOW_INVISIBLE);
				}
			}
		}
		@Override
		public void disableFloatWindow(boolean visiable)
				throws RemoteException {
			// true posts DISABLE_FLOAT_WINDOW and false posts ENABLE_FLOAT_WINDOW to the main
			// handler.
			if(visiable){
				MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.DISABLE_FLOAT_WINDOW);
			}else{
				MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.ENABLE_FLOAT_WINDOW);
			}
		}

	}

	/**
	 * Posts one check a second later on a Handler for the calling thread's looper. Each successful
	 * check schedules the next one, so a single chain runs while the receiver keeps answering
	 * true.
	 */
	public void heartBit() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Ends the chain once a score submission or onDestroy has turned reconnection
					// off.
					if(needReconnect == false){
						
						XLog.d(TAG,
								"停止心跳申请");
						return;
					}
					if(isConnected){
						// The receiver's return value decides whether the link still counts as
						// alive; a RemoteException also marks it dead.
						isConnected = mDataReceiveService.heartBit();
					}
					
					if (isConnected) {
						heartBit();
					}

				} catch (RemoteException e1) {
					XLog.d(TAG,
							"心跳申请失败");
					isConnected = false;
				}
				// After a failure, the heartbeat rebinds only if the game package is still
				// running; otherwise needReconnect becomes false and the chain ends.
				if(!isConnected){
					needReconnect = AppUtils.isAppIsRunning(
							BCService, MainActivity.mCurrentGameInfo[0]);
					if(needReconnect){
						
						XLog.d(TAG,
								"心跳失败后重连");
						// Set before binding so onServiceConnected skips connected(true); that
						// callback then restarts the heartbeat.
						isReconnect = true;
						ComponentName comp = new ComponentName(MainActivity.mCurrentGameInfo[0],
								"com.valtaren.gk.DataReceiverService");
						Intent intent = new Intent();
						intent.setComponent(comp);
						isConnected = bindService(intent, serviceConnection,
								Context.BIND_AUTO_CREATE);
					}
				}
			}
		}, 1000);
	}

	@Override
	public void onMessageReceived(RealTimeMessage msg) {
		// Messages that arrive before the receiver is bound, or after it has failed, are dropped.
		if (isConnected) {
			try {
				mDataReceiveService.sendMessage(msg.getMessageData(),
						msg.getRkUid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mDataReceiveService = IDataReceiver.Stub.asInterface(service);
			try {
				// A first connection announces connected(true) to the game; a rebind only clears
				// the flag.
				if (!isReconnect) {
					mDataReceiveService.connected(true);
				}
				else{
 					isReconnect = false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Starts the heartbeat only when the bindService call reported success.
			if (isConnected) {
				heartBit();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that later message relays are skipped.
		isConnected = false;
		// With no score submitted, the game's receiver is still bound: release it and end the
		// heartbeat, which would otherwise bind it again.
		if (needReconnect) {
			needReconnect = false;
			unbindService(serviceConnection);
		}
		XLog.d("////////////BattleClientService被销毁//////////");

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		XLog.d("////////////BattleClientService onLowMemory//////////");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		XLog.d("////////////BattleClientService onRebind//////////");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		XLog.d("//////////// BattleClientService onUnbind//////////");
		// Once the last client unbinds, relaying stops, and if reconnection is still on, the next
		// heartbeat takes the rebind path.
		isConnected = false;
		return super.onUnbind(intent);
	}

}
