/*
 * A handler for the SMS payment activity that turns message codes into UI actions. Code 0
 * dismisses the activity's dialog. Codes 1 and 3 show an exit dialog with a localized
 * product-expired or SIM-read-failure string, and code 2 marks a timeout and opens the timeout
 * screen for a result.
 */
package com.velvovio.linksmspayment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.velvovio.linksmspayment.utiltools.ResourceTool;
import com.velvovio.linksmspayment.utiltools.UiFunctions;

final class LinkSMSHandler extends Handler {
	private LinkSMSMainActivity ac;

	LinkSMSHandler(LinkSMSMainActivity activity) {
		ac = activity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// Any other code is ignored after the base handling.
		switch (message.what) {
		case 1:// 产品已过期
			String expiredstr = ac
					.getResources()
					.getString(
							ResourceTool.GetResourceId(ac,
									"linkpay_product_expired", "string"));
			UiFunctions.exitDialog(ac, expiredstr, LinkSMSMainActivity
					.access$4100(ac), 1);
			break;
		case 2:// 计费情况TimeOut
			LinkSMSMainActivity.access$3100(ac, true);
			Intent intent1 = new Intent(ac, LinkSMSTimeOutActivity.class);
			// Request code 4000 lets the activity tell this screen's result apart from others.
			ac.startActivityForResult(intent1, 4000);
			break;
		case 3:// 获取SIM信息失败
			String getSimstr1 = ac
					.getResources()
					.getString(
							ResourceTool.GetResourceId(ac,
									"linkpay_wrong_getsim", "string"));
			UiFunctions.exitDialog(ac, getSimstr1, LinkSMSMainActivity
					.access$4100(ac), 1);
			break;
		case 0:// 关闭dialog
			ac.dialog.dismiss();
			break;
		}
	}
}
