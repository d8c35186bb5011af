/*
 * A dialog in the menu theme whose only control, the close view, dismisses it.
 */
package com.valtaren.gk.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valtaren.gk.R;

/**
 * 已是最新版本的提示框
 */
public class NoUpgradeDialog extends Dialog {

	public NoUpgradeDialog(Context context) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_no_upgrade_layout);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
