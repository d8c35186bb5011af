/*
 * Reacts to battle socket connection events. It shows a waiting dialog before connecting and hides
 * it on success or failure. Every disconnect broadcasts TYPE_SOCKET_DISCONNECT. A disconnect the
 * app started, marked by BattleCenter.disconnectInitiative, only clears that flag; any other sends
 * the user to the main screen, ends the battle state and shows a notice.
 */
package com.valtaren.gk.battle;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.battle.listener.OnConnectListener;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

/**
 * 比赛服务器连接监听.
 *
 */
public class BattleConnectionListener implements OnConnectListener {

	private Context context;
	private ProgressDialog mDialog;

	public BattleConnectionListener(Context context) {
		this.context = context;
		// Created once and reused by preConnect and both connect outcomes.
		mDialog = new ProgressDialog(context);
	}

	@Override
	public void onConnectionFail() {
		mDialog.dismiss();
		// Uses the application context, so the toast does not depend on the context this listener
		// holds.
		Toast.makeText(GKClient.getInstance().getApplicationContext(),
				R.string.rkgk_connect_socket_server_failed,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDisconnected() {
		NotificationItem item = new NotificationItem(
				NotificationItem.TYPE_SOCKET_DISCONNECT, null);
		NotificationCenter.defaultCenter().postNotification(item);
		// Clearing the flag here means the next unplanned disconnect is handled normally.
		if (BattleCenter.disconnectInitiative) {
			BattleCenter.disconnectInitiative = false;
		} else {
			Context context = GKClient.getInstance().getApplicationContext();
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			BattleCenter.isBattleStarted = false;
			ToastUtils.showToast(context.getResources().getString(R.string.rkgk_socket_server_disconnect), context);
		}

	}

	@Override
	public void preConnect() {
		mDialog.setTips(context.getResources().getString(
				R.string.rkgk_connect_waiting));
		mDialog.show();
	}

	@Override
	public void onConnectSuccess() {
		mDialog.dismiss();
	}
}
