/*
 * Plain holder for the titles and texts that ShareUtil fills in and reads while building share
 * intents.
 */
package com.valtaren.gk.app.award;

import android.os.Parcelable;

/**
 * 分享内容
 */
public class ShareContext {
	public String composeTitle;// 短信标题
	public String composeTitleForGmail;// gmail标题
	public String composeMessage;// 短信内容
	public String invitationTitle;// 对话框标题
	public Parcelable[] appReferences;
	public String wxMessage;// 微信、微博、QQ空间分享内容
}
