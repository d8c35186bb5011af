/*
 * Full-screen settings dialog that shows the player's avatar, nickname, uid and login type, with
 * buttons to change avatar, nickname or account and to close. Initial values are read from
 * DataCenter in onActivityCreated. Later changes arrive through update() as NotificationItem
 * messages; the dialog registers for them in onCreate and unregisters in onDestroy. The change
 * buttons open further dialogs through the activity's fragment manager.
 */
package com.valtaren.gk.app.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.model.login.LoginWidget;
import com.valtaren.gk.storage.DataCenter;

import java.util.Observable;
import java.util.Observer;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener, Observer {
	
	private ImageView mAvatarIV;
	private TextView mNicknameTV;
	private TextView mAccountTV;
	private TextView mUidTV;
	private Button mChangeAccountBtn;
	
	
	/**
	 * The argument bundle is empty. Callers get the dialog from this factory and show it with a
	 * transaction.
	 */
	public static SettingDialogFragment newInstance() {
		SettingDialogFragment settingDialogFragment = new SettingDialogFragment();
        Bundle args = new Bundle();
        settingDialogFragment.setArguments(args);
        return settingDialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set before the dialog is created, so it is set in onCreate. The
		// theme gives a full-screen dialog without a title bar.
		setStyle(DialogFragment.STYLE_NORMAL,  android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_setting_layout, container, false);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		
		mChangeAccountBtn = (Button) view.findViewById(R.id.change_accout_btn);
		mChangeAccountBtn.setOnClickListener(this);
		
		mAvatarIV = (ImageView) view.findViewById(R.id.user_avatar_iv);
		mNicknameTV = (TextView) view.findViewById(R.id.username_tv);
		mAccountTV = (TextView) view.findViewById(R.id.account_tv);
		mUidTV = (TextView)view.findViewById(R.id.uid_tv);
		
		view.findViewById(R.id.change_avatar_btn).setOnClickListener(this);
		view.findViewById(R.id.change_nickname_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		return view;
		
	}

	@Override
	public void onClick(View v) {
		// Hands off to LoginWidget with this dialog's activity, and this dialog stays open.
		if(v.getId() == R.id.change_accout_btn){
			LoginWidget.popUpThirdPartLoginDialog(getActivity(), null);
		}
		
		if(v.getId() == R.id.change_avatar_btn){
			// The avatar and nickname editors open on top of this dialog. This dialog's own labels
			// change only in update().
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ModifyAvatarDialogFragment.newInstance().show(ft, "modify_avatar");
		}else if (v.getId() == R.id.change_nickname_btn) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ModifyNicknameDialogFragment.newInstance().show(ft, "modify_nickname)");
		}else if(v.getId() == R.id.cancel_btn){
			SettingDialogFragment.this.dismiss();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The widget fields are already bound here because onCreateView runs before
		// onActivityCreated.
		ImageLoader.getInstance().displayImage(DataCenter.getDataCenter().getAvatar(), mAvatarIV);
		mNicknameTV.setText(DataCenter.getDataCenter().getNickname());
		mUidTV.setText(DataCenter.getDataCenter().getRKUid());
		//自动获取一键注册登陆方式若为自动注册，则显示快速登陆，否则显示第三方登陆
		int loginType = DataCenter.getDataCenter().getLoginType();
		// Login type 2 gets the anonymous label and button selector. Types 0 and 1 each set their
		// own label but share the three_part selector. Any other value leaves the label and button
		// as laid out.
		if (2 == loginType) {
			mAccountTV.setText(getString(R.string.rkgk_anonymous_login));
			mChangeAccountBtn.setBackgroundResource(R.drawable.rkgk_anonymous_login_btn_selector);
		} else if (loginType == 0) {
			mAccountTV.setText(getString(R.string.rkgk_qq_login));
			mChangeAccountBtn.setBackgroundResource(R.drawable.rkgk_three_part_login_btn_selector);
		} else if (1 == loginType) {
			mAccountTV.setText(getString(R.string.rkgk_sina_login));
			mChangeAccountBtn.setBackgroundResource(R.drawable.rkgk_three_part_login_btn_selector);
		}
	}
	
	/**
	 * The overrides from here through onStop only call super and add no behavior.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Removes the observer added in onCreate.
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Avatar and nickname items update their own widget. Every NotificationItem, whatever its
		// type, also re-reads the login type and uid from DataCenter and refreshes those fields
		// with the same mapping as onActivityCreated.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_AVATAR) {
				ImageLoader.getInstance().displayImage((String) item.getMessage(), mAvatarIV);
			} else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				mNicknameTV.setText((String) item.getMessage());
			}
			int loginType = DataCenter.getDataCenter().getLoginType();
			if (2 == loginType) {
				mAccountTV.setText(getString(R.string.rkgk_anonymous_login));
				mChangeAccountBtn.setBackgroundResource(R.drawable.rkgk_anonymous_login_btn_selector);
			} else if (loginType == 0) {
				mAccountTV.setText(getString(R.string.rkgk_qq_login));
				mChangeAccountBtn.setBackgroundResource(R.drawable.rkgk_three_part_login_btn_selector);
			} else if (1 == loginType) {
				mAccountTV.setText(getString(R.string.rkgk_sina_login));
				mChangeAccountBtn.setBackgroundResource(R.drawable.rkgk_three_part_login_btn_selector);
			}
			mUidTV.setText(DataCenter.getDataCenter().getRKUid());
		}
	}
	
}
