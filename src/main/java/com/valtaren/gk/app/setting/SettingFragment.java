/*
 * Shows the signed-in user's avatar, nickname, UID and login type, along with switches for
 * background music and sound effects. Views are bound in onCreateView and filled in
 * onActivityCreated from DataCenter and from the "setting" preferences file. The fragment observes
 * NotificationCenter from onCreate to onDestroy, and update() refreshes the profile fields when
 * another screen, such as the avatar or nickname dialogs this fragment opens, reports a change.
 * Both switch flags default to on when no value has been stored.
 */
package com.valtaren.gk.app.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.BiBiApplication;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.app.personalcenter.ModifyAvatarDialogFragment;
import com.valtaren.gk.app.personalcenter.ModifyNicknameDialogFragment;
import com.valtaren.gk.model.login.LoginWidget;
import com.valtaren.gk.storage.DataCenter;

import java.util.Observable;
import java.util.Observer;

public class SettingFragment extends Fragment implements View.OnClickListener, Observer {

	private ImageView mAvatarIV;
	private TextView mNicknameTV, mUidTV, mAccountTV;
	private Button mChangeAccountBtn;
	private ImageView mBgMusicIV, mBgSoundIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so notifications reach this fragment for its
		// whole lifetime, not just while its view is visible.
		NotificationCenter.defaultCenter().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only binds views and click listeners; their contents are filled later in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.rkgk_setting_view, container, false);
		mAvatarIV = (ImageView) view.findViewById(R.id.avatar_iv);
		mNicknameTV = (TextView) view.findViewById(R.id.nickname_tv);
		mUidTV = (TextView) view.findViewById(R.id.uid_tv);
		mAccountTV = (TextView) view.findViewById(R.id.account_tv);
		mChangeAccountBtn = (Button) view.findViewById(R.id.change_accout_btn);

		mBgMusicIV = (ImageView) view.findViewById(R.id.bg_music_on_iv);
		mBgSoundIV = (ImageView) view.findViewById(R.id.bg_sound_on_iv);

		mChangeAccountBtn.setOnClickListener(this);
		mBgMusicIV.setOnClickListener(this);
		mBgSoundIV.setOnClickListener(this);
		view.findViewById(R.id.nickname_edit_ll).setOnClickListener(this);
		view.findViewById(R.id.avatar_rl).setOnClickListener(this);
		view.findViewById(R.id.back_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 显示头像
		ImageLoader.getInstance().displayImage(DataCenter.getDataCenter().getAvatar(), mAvatarIV);

		// 显示昵称
		mNicknameTV.setText(DataCenter.getDataCenter().getNickname());

		// 设置用户UID
		mUidTV.setText("UID  ：" + DataCenter.getDataCenter().getRKUid());

		// 显示用户账号
		setAccount();

		// Uses the same file name and keys as onClick, so the icons shown here match what a toggle
		// last stored.
		SharedPreferences sharePreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 显示背景音乐开关, 假如值为Default，则默认是打开背景音乐的
		boolean bgMusicOnOff = sharePreferences.getBoolean("bg_music_on_off", true);
		mBgMusicIV.setImageResource(bgMusicOnOff ? R.drawable.rkgk_setting_on : R.drawable.rkgk_setting_off);
		// 显示音效开关设置，假如值为Default，则默认是打开的
		boolean bgSoundOnOff = sharePreferences.getBoolean("bg_sound_on_off", true);
		mBgSoundIV.setImageResource(bgSoundOnOff ? R.drawable.rkgk_setting_on : R.drawable.rkgk_setting_off);
	}

	@Override
	public void onDestroy() {
		// Pairs with the addObserver call in onCreate; without it the notification center would
		// keep calling a destroyed fragment.
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			getActivity().finish();
		} else if (v.getId() == R.id.change_accout_btn) {
			// Opens the login dialog; a successful login is expected to come back through update()
			// as a third-party login notification.
			LoginWidget.popUpThirdPartLoginDialog(getActivity(), null);
		} else if (v.getId() == R.id.avatar_rl) {
			// Both edit dialogs are shown through the activity's fragment manager, and their
			// results come back as notifications rather than return values.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ModifyAvatarDialogFragment.newInstance().show(ft, "modify_avatar");
		} else if (v.getId() == R.id.nickname_edit_ll) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ModifyNicknameDialogFragment.newInstance().show(ft, "modify_nickname)");
		} else if (v.getId() == R.id.bg_music_on_iv) {
			// 背景音乐开关
			SharedPreferences sharePreferences = getActivity().getSharedPreferences(
					"setting", Context.MODE_PRIVATE);
			// bgMusicOnOff is the value before the tap; the inverse is stored first, and then the
			// icon and playback follow the new state. For example, stored true leads to false
			// being written, the off icon, and the music being stopped and ended.
			boolean bgMusicOnOff = sharePreferences.getBoolean("bg_music_on_off", true);
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putBoolean("bg_music_on_off", !bgMusicOnOff);
			editor.commit();
			if (bgMusicOnOff) {
				mBgMusicIV.setImageResource(R.drawable.rkgk_setting_off);
				((BiBiApplication) getActivity().getApplication()).backgroundMusic.stopBackgroundMusic();
				((BiBiApplication) getActivity().getApplication()).backgroundMusic.end();
			} else {
				mBgMusicIV.setImageResource(R.drawable.rkgk_setting_on);
				((BiBiApplication) getActivity().getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music, true);
			}
		} else if (v.getId() == R.id.bg_sound_on_iv) {
			// 音效开关
			SharedPreferences sharePreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
			// Only the flag and icon change here; no sound is started or stopped in this fragment.
			boolean bgSoundOnOff = sharePreferences.getBoolean("bg_sound_on_off", true);
			if (bgSoundOnOff) {
				mBgSoundIV.setImageResource(R.drawable.rkgk_setting_off);
			} else {
				mBgSoundIV.setImageResource(R.drawable.rkgk_setting_on);
			}
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putBoolean("bg_sound_on_off", !bgSoundOnOff);
			editor.commit();
		}
	}

	private void setAccount() {

		// Login types 2, 0 and 1 each select a string resource; any other value leaves the account
		// text as it was.
		int loginType = DataCenter.getDataCenter().getLoginType();
		if (2 == loginType) {
			// 匿名
			mAccountTV.setText("账户：" + getString(R.string.rkgk_anonymous_login));
		} else if (loginType == 0) {
			// 腾讯QQ
			mAccountTV.setText("账户：" + getString(R.string.rkgk_qq_login));
		} else if (1 == loginType) {
			// 新浪账号
			mAccountTV.setText("账户：" + getString(R.string.rkgk_sina_login));
		}

	}

	@Override
	public void update(Observable observable, Object data) {
		// Data that is not a NotificationItem is ignored. Avatar and nickname messages are cast to
		// String and shown directly.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_AVATAR) {
				ImageLoader.getInstance().displayImage((String) item.getMessage(), mAvatarIV);
			} else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				mNicknameTV.setText((String) item.getMessage());
			} else if (item.getType() == NotificationItem.TYPE_THIRD_PART_ACCOUNT_LOGIN) {

				setAccount();

			}
			// The UID is reread for every notification of any type, since a change of account can
			// also change it.
			mUidTV.setText("UID  ：" + DataCenter.getDataCenter().getRKUid());
		}
	}

}
