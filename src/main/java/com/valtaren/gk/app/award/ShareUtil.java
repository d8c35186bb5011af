/*
 * Builds a share chooser limited to a fixed set of target apps. sendSharedInvitation fills a
 * ShareContext with the message and a title chosen by type, and createSendIntent turns it into a
 * chooser of per-app intents, which is then started in a new task. checkWeixin and checkTimeline
 * decide whether this app's own timeline activity is offered.
 */
package com.valtaren.gk.app.award;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享功能工具类
 * 
 * 
 */
public class ShareUtil {

	/**
	 * Returns false, after a toast, when no target matched. Otherwise it returns true, even when
	 * starting the activity throws ActivityNotFoundException, which is only printed.
	 */
	public static boolean sendSharedInvitation(final Context context, final String message, int type) {

		final ShareContext shareContext = new ShareContext();
		shareContext.composeMessage = message;
		
		if (type == TYPE_INVITE) {
			shareContext.invitationTitle = "邀请好友";
		} else {
			shareContext.invitationTitle = "分享到";
		}
		
		shareContext.wxMessage = message;
		
		
		Intent sendIntent = createSendIntent(context, shareContext, type);
		if (sendIntent == null) {
			ToastUtils.showToast("您未安装微博或微信无法使用此功能！", context);
			return false;
		}
		try {
			// The intent from createSendIntent is wrapped in another chooser with the same title;
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
			sendIntent = Intent.createChooser(sendIntent,shareContext.invitationTitle);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	public static final int TYPE_INVITE = 10;// 邀请好友
	public static final int TYPE_SHARE = 11;// 发布信息
	
	// 朋友圈的判断
	private static boolean checkTimeline(Context context) {
		boolean isSupport = false;
		if (checkWeixin(context)) {
			isSupport = true;
		}
		return isSupport;
	}
	
	// 微信的判断
    public static boolean checkWeixin(Context context){
            boolean isSupport = false;

            PackageManager pm = context.getPackageManager();
            // Scans every installed package and stops at the first whose name contains the fixed
            // id. This is a substring match, so longer names containing the id also count.
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0 ; i < packages.size() ; i++) {
                    PackageInfo info = packages.get(i);

                    if (info.packageName.contains("com.tencent.mm")) {	   
                    	isSupport = true;
                    	break;
                    }
            }

            return isSupport;
    }

	private static Intent createSendIntent(Context context, ShareContext shareContext, int type) {
		// 创建分享的Intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		// Every activity that handles plain-text ACTION_SEND is considered; an empty result
		// returns null.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Iterator<ResolveInfo> resolves = resInfo.iterator();
			while (resolves.hasNext()) {
				ResolveInfo ri = resolves.next();
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityInfo info = ri.activityInfo;
				
				XLog.i("msg3", "/////:  "+ info.packageName);

				// Invites accept five package-name fragments and shares accept three. Both also
				// accept any activity whose class name contains RKWXTimelineActivity when the
				// timeline check passes.
				if (type == TYPE_INVITE) {
					if (info.packageName.contains("com.sina.weibo")
							|| info.packageName.contains("com.android.mms")
							|| info.packageName.contains("com.huawei.message")
							|| info.packageName.contains("com.qzone")
							|| info.packageName.contains("com.tencent.WBlog")
							|| (info.name.contains("RKWXTimelineActivity") && ShareUtil.checkTimeline(context))) {
						
						targeted.putExtra(Intent.EXTRA_TEXT, shareContext.composeMessage);

						// wxMessage is attached only when non-empty, and the refer and type extras
						// let RKWXTimelineActivity recognise this app's request. setPackage pins
						// each intent to the matched app.
						if (null != shareContext.wxMessage && shareContext.wxMessage.length() > 0) {
							targeted.putExtra("wxMessage", shareContext.wxMessage);
						}
						targeted.putExtra("refer", "com.valtaren.gk");
						targeted.putExtra("type", TYPE_INVITE);
						targeted.setPackage(info.packageName);
						targetedShareIntents.add(targeted);
					}
				} else {
					if (info.packageName.contains("com.sina.weibo")
							|| (info.packageName.contains("com.qzone"))
							|| (info.packageName.contains("com.tencent.WBlog"))
							|| (info.name.contains("RKWXTimelineActivity") && ShareUtil.checkTimeline(context))) {
						targeted.putExtra(Intent.EXTRA_TEXT, shareContext.composeMessage);
						
						if (null != shareContext.wxMessage && shareContext.wxMessage.length() > 0) {
							targeted.putExtra("wxMessage", shareContext.wxMessage);
						}
						targeted.putExtra("refer", "com.valtaren.gk");
						targeted.putExtra("type", TYPE_SHARE);
						targeted.setPackage(info.packageName);
						targetedShareIntents.add(targeted);
					}
				}
			}

			if (targetedShareIntents.size() == 0) {
				return null;
			}
			// The first targeted intent becomes the chooser's base and the rest are added as
			// EXTRA_INITIAL_INTENTS, so with three matches one is the base and two are extras.
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), shareContext.invitationTitle);
			// 设置其他分享目标
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			return chooserIntent;
		}
		return null;
	}

}
