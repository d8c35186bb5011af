/*
 * Shows a toast or dialog described by a GKDialogMessage, choosing the kind by its message type.
 * The last AlertDialog and the last custom Dialog are held in static fields, so closeDialog or the
 * next call can dismiss them; only one of each is tracked. Each call builds a fresh
 * AlertDialog.Builder and, when a title is given, a header whose close button is wired only for
 * text-only dialogs.
 */
package com.valtaren.gk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.tools.AppUtils;

public class GKDialog {

	public static final int GK_TOAST = 0;

	public static final int GK_TOAST_CUSTOM_VIEW = 5;

	public static final int GK_DIALOG_ONLY_TEXT = 1;

	public static final int GK_DIALOG_TEXT_IMAGE = 2;

	public static final int GK_DIALOG_BUTTON_IN_CONTENT = 3;

	public static final int GK_DIALOG_CUSTOM_VIEW = 4;

	/**
	 * Static, so whatever is showing can be dismissed from anywhere through closeDialog.
	 */
	static AlertDialog msgAlertDialog;

	static AlertDialog.Builder mDialogBuilder;
	
	static Dialog dialog;

	/**
	 * Either field may be null; if nothing is tracked the call does nothing, and afterwards both
	 * fields are null.
	 */
	public static void closeDialog() {
		if (msgAlertDialog != null) {
			if (msgAlertDialog.isShowing()) {
				msgAlertDialog.dismiss();
			}
			msgAlertDialog = null;
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	public static void popUpMessageDialog(GKDialogMessage message, Context context) {
		mDialogBuilder = new AlertDialog.Builder(context);

		// Only the previous AlertDialog is dismissed here; a custom Dialog stays open until
		// closeDialog is called.
		if (msgAlertDialog != null) {
			if (msgAlertDialog.isShowing()) {
				msgAlertDialog.dismiss();
			}
			msgAlertDialog = null;
		}
		ImageView closeButton = null;
		// A null title means no custom header and no close button for any type.
		if (message.getTitle() != null) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			ViewGroup mDialogHeaderView = (ViewGroup) mLayoutInflater.inflate(R.layout.rkgk_dialog_header_view, null);
			TextView textView = (TextView) mDialogHeaderView.findViewById(R.id.dialog_title_tv);
			mDialogBuilder.setCustomTitle(mDialogHeaderView);
			textView.setText(message.getTitle());
			closeButton = (ImageView) mDialogHeaderView.findViewById(R.id.dialog_close_iv);

		}

		switch (message.getMessageType()) {
		case GK_TOAST: {
			LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rkgk_sys_toast, null);
			TextView msg = (TextView) view.findViewById(R.id.toast);
			// This toast shows the title, not the content, near the top with a 50 offset passed
			// through AppUtils.getPixels.
			msg.setText(message.getTitle());
			Toast toast = new Toast(context);
			toast.setView(view);
			toast.setGravity(Gravity.TOP, 0, AppUtils.getPixels(50, context));
			toast.show();
			break;
		}
		case GK_DIALOG_ONLY_TEXT: {
			mDialogBuilder.setMessage(message.getContent());
			if (message.getButtons() != null && message.getButtons().length > 0) {
				// Cases fall through: three buttons set negative from index 2, neutral from 1 and
				// positive from 0. Two set neutral and positive, one sets positive, and more than
				// three set none. The label is element 0 of each row, and the listener array must
				// be at least as long.
				switch (message.getButtons().length) {
				case 3:
					mDialogBuilder.setNegativeButton(message.getButtons()[2][0], message.getDialogButtonListeners()[2]);
				case 2:
					mDialogBuilder.setNeutralButton(message.getButtons()[1][0], message.getDialogButtonListeners()[1]);
				case 1:
					mDialogBuilder.setPositiveButton(message.getButtons()[0][0], message.getDialogButtonListeners()[0]);
					break;

				}
			}
			msgAlertDialog = mDialogBuilder.create();
			msgAlertDialog.show();
			if (closeButton != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the field means a later closeDialog finds nothing to dismiss.
						msgAlertDialog.dismiss();
						msgAlertDialog = null;
					}
				});
			}
			break;
		}
		case GK_DIALOG_TEXT_IMAGE: {
			LayoutInflater mInflater = LayoutInflater.from(context);
			View view = null;
			view = mInflater.inflate(R.layout.rkgk_dialog_image_text_dailog, null);
			LinearLayout contentLayout = (LinearLayout) view;
			ImageView imageView = (ImageView) contentLayout.findViewById(R.id.rkgk_real_price_img_iv);
			TextView textView = (TextView) contentLayout.findViewById(R.id.rkgk_message_center_header_tv);
			Button buttonView = (Button) contentLayout.findViewById(R.id.rkgk_feedback_submit_btn);
			imageView.setImageDrawable(message.getImage());
			mDialogBuilder.setView(contentLayout);
			msgAlertDialog = mDialogBuilder.create();
			msgAlertDialog.show();
			break;
		}
		case GK_DIALOG_BUTTON_IN_CONTENT: {
			// create the main content layout
			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			// add some content, a plain old textview
			TextView contentTextView = new TextView(context);
			contentTextView.setText(message.getContent());

			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentLayout.addView(contentTextView, lllp);
			int listenerIndex = 0;
			// Unlike the text-only case, buttons must be non-null here, and the View listener
			// array is indexed in step with them.
			for (String button[] : message.getButtons()) {
				Button b = new Button(context);
				b.setText(button[0]);
				contentLayout.addView(b, lllp);
				b.setOnClickListener(message.getViewButtonListeners()[listenerIndex++]);
			}
			mDialogBuilder.setView(contentLayout);
			msgAlertDialog = mDialogBuilder.create();
			msgAlertDialog.show();
			break;
		}
		case GK_DIALOG_CUSTOM_VIEW: {
			// create the main content layout
			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentLayout.addView(message.getContentView(), lllp);
			if (message.getButtons() != null) {
				// add button
				LinearLayout buttonLayout = new LinearLayout(context);
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				int listenerIndex = 0;
				for (String button[] : message.getButtons()) {
					Button b = new Button(context);
					b.setText(button[0]);
					LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Weight 1 on every button makes them share the row evenly.
					lllp2.weight = 1;
					buttonLayout.addView(b, lllp2);
					b.setOnClickListener(message.getViewButtonListeners()[listenerIndex++]);
				}
				contentLayout.addView(buttonLayout);
			}
			
			dialog  = new Dialog(context, R.style.dialog);
			dialog.setContentView(contentLayout);
			dialog.show();
			// The window is two-thirds of MainActivity's stored screen size, e.g. 1080x1920
			// becomes 720x1280, so those values must already be set.
			dialog.getWindow().setLayout(MainActivity.mScreenWidth * 2 / 3, MainActivity.mScreenHeight * 2 / 3);
			// The dismiss listener is attached only when one was given.
			if (message.getOnDismissListener() != null)
				dialog.setOnDismissListener(message.getOnDismissListener());
			break;
		}
		case GK_TOAST_CUSTOM_VIEW: {
			Toast toast = new Toast(context);
			toast.setView(message.getContentView());
			// Centered with no offset, unlike the top-aligned GK_TOAST.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		}
		}
	}
}
