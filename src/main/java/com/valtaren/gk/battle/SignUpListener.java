/*
 * Base click handler for battle sign-up buttons: a click first makes sure the game is running,
 * launching its activity from the package and activity names held by DataCenter when it is not.
 * When the game is running, it screens the plugin list cached in BiBiApplication.plugList,
 * fetching and caching it on first use. It calls the subclass's onClick only when none of those
 * plugins has a running process. Subclasses share the wait dialog built here and call initPlayer
 * to copy the stored identity onto the battle client's player.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtaren.gk.BiBiApplication;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.PlugModule;
import com.valtaren.gk.model.plug.Plug;
import com.valtaren.gk.model.plug.PlugList;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

public abstract class SignUpListener extends SoundClickListener {
	protected Activity context;
	protected String competitionSystemId;
	protected ProgressDialog dialog;

	public SignUpListener(String competitionSystemId, Activity context) {
		this.competitionSystemId = competitionSystemId;
		this.context = context;
		this.dialog = ProgressDialog.newInstance();
		// The dialog is only built here; subclasses show and dismiss it around their own requests.
		dialog.setTips(context.getResources().getString(com.valtaren.gk.R.string.rkgk_wait));
	}

	protected void initPlayer() {
		BattleClient.getInstance().getPlayer().setRkUid(DataCenter.getDataCenter().getRKUid());
		BattleClient.getInstance().getPlayer().setNickname(DataCenter.getDataCenter().getNickname());
		BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(DataCenter.getDataCenter().getAvatar()));
	}

 
	@Override
	public void onSoundClick(View v) {
		// A launch ends the handling of this click, so signing up needs another click once the
		// game is up.
		if (!AppUtils.isAppIsRunning(context, DataCenter.getDataCenter().getGamePackage())) {
			try {
				ComponentName componentName = new ComponentName(DataCenter.getDataCenter().getGamePackage(), DataCenter.getDataCenter().getGameActivity());

				Intent intent = new Intent();
				intent.setComponent(componentName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showToast("游戏不存在，请检查是否已安装游戏", context);
			}
		} else {
			 
			if (BiBiApplication.plugList != null) {
				if (!checkPlug()) {
					onClick();
				}
			} else {
				// On failure nothing is shown and onClick is not called; plugList stays null, so
				// the next click fetches it again.
				PlugModule.getPlugList(new RestCallback<PlugList>() {
					@Override
					public void onSuccess(PlugList result) {
						BiBiApplication.plugList = result;
						if (!checkPlug()) {
							onClick();
						}
					}
					@Override
					public void onFailure(int restCode, Throwable throwable) {
					}
				});
			}
		}
	}
	
	/**
	 * 检测是否开启插件
	 */
	private boolean checkPlug() {
		boolean ok = false;
		// Stops at the first plugin whose process is running, so only that one is named in the
		// toast, and returns true to block the sign-up.
		for (Plug plug : BiBiApplication.plugList.getPlug()) {
			if (AppUtils.isAppRunningByProcesse(context, plug.getPackage())) {
				ToastUtils.showToast("检测到您使用了<" + plug.getName() + ">,为了维护公平的对战环境，请关闭后重试！", context);
				ok = true;
				break;
			}
		}
		return ok;
	}
	
	protected abstract void onClick();
}
