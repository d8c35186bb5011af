/*
 * Shows the upgrade result that SettingActivity stored, and when a new version is flagged lets the
 * user download and install it. The download runs on a worker thread that updates the shared
 * fileSize and downloadSize fields and posts status codes through sendMessage. The handler
 * processes those codes on the thread that created the fragment, updating the progress bar and
 * either reporting an error or launching the installer. Before reporting success, the downloaded
 * APK must declare this app's package name and carry the same signatures as the installed app;
 * otherwise it is deleted.
 */
package com.valtaren.gk.app.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.gk.R;
import com.valtaren.gk.model.login.Upgrade;
import com.valtaren.gk.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class UpdateFragment extends Fragment implements View.OnClickListener {

	private ProgressBar mProgressBar;
	private TextView mUpgradeTitle, mUpgradeInfo;
	private ImageView mRemaindAlwaysIV;
	private RelativeLayout mRemaindAlwaysRL;
	private Button mOk;
	/**
	 * Read once in onCreateView; a later check does not update this screen.
	 */
	private Upgrade upgrade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.rkgk_upgrade, container, false);

		// The cast requires SettingActivity as the host activity.
		upgrade = ((SettingActivity) getActivity()).getUpgrade();

		// When there is no result or hasNewVersion is not 1, the layout keeps its no-upgrade
		// content, only the back button is wired, and mOk and filePath stay null.
		if (upgrade != null && upgrade.getHasNewVersion() == 1) {
			view.findViewById(R.id.no_upgrade_content_ll).setVisibility(View.GONE);
			view.findViewById(R.id.upgrade_content_ll).setVisibility(View.VISIBLE);

			// filePath is set only on this branch, which is the only one that wires the download
			// button, so downloadFile always has a target path.
			filePath = FileUtils.getPath(getActivity(), upgrade.getApkUrl());

			mOk = (Button) view.findViewById(R.id.rkgk_failed_sign_up_recharge_iv);
			mUpgradeTitle = (TextView) view.findViewById(R.id.upgrade_title_tv);
			mUpgradeInfo = (TextView) view.findViewById(R.id.upgrade_content_tv);
			mRemaindAlwaysIV = (ImageView) view.findViewById(R.id.remaind_always_iv);
			mRemaindAlwaysRL = (RelativeLayout) view.findViewById(R.id.remaind_always_rl);
			mProgressBar = (ProgressBar) view.findViewById(R.id.down_pb);

			mOk.setOnClickListener(this);
			mRemaindAlwaysRL.setOnClickListener(this);

			mUpgradeTitle.setText(upgrade.getVersionNameConfig() + "版新增功能如下：");
			mUpgradeInfo.setText(upgrade.getUpdateContent());

			// A compulsory upgrade hides the remind option, so the user cannot turn off reminders
			// for it.
			if (upgrade.getCompulsoryUpgrade() == 1) {
				// 强制升级
				mRemaindAlwaysRL.setVisibility(View.GONE);
			}
		}

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		return view;
	}

	private void close() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		// Flips the stored flag, which defaults to true. A selected checkbox means the flag is now
		// false. For example, the first tap on a fresh install reads true, writes false and shows
		// the selected icon.
		if (v.getId() == R.id.remaind_always_rl) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
			boolean currVersionUpgradeRemind = preferences.getBoolean("curr_version_upgrade_remind", true);
			if (currVersionUpgradeRemind) {
				mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_selected_icon);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("curr_version_upgrade_remind", false);
				edit.commit();
			} else {
				mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_unselected_icon);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("curr_version_upgrade_remind", true);
				edit.commit();
			}
		} else if (v.getId() == R.id.rkgk_failed_sign_up_recharge_iv) {
			// 升级
			mProgressBar.setVisibility(View.VISIBLE);
			downloadFile();
			// The button stays disabled until the handler receives DOWNLOAD_OK or DOWNLOAD_ERROR,
			// so a second tap cannot start another download thread.
			mOk.setEnabled(false);
		}

	}

	/**
	 * Written by the download thread and read by the handler; both counters are reset to 0 when a
	 * download ends in success or error.
	 */
	private int fileSize = 0;
	private int downloadSize = 0;
	private String filePath;
	private static final int DOWNLOAD_PREPARE = 0;// 开始下载任务
	private static final int DOWNLOAD_WORK = 1;// 正在下载
	private static final int DOWNLOAD_OK = 2;// 下载完成
	private static final int DOWNLOAD_ERROR = 3;// 下载出错
	/**
	 * Created with no explicit looper, so it is bound to the thread that constructs the fragment
	 * and handles the status codes there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The screen may have been left during the download.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case DOWNLOAD_PREPARE:
					// 下载前的准备工作
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setMax(fileSize);
					break;

				// Messages are handled in the order they were sent, so every DOWNLOAD_WORK runs
				// before the final OK or ERROR resets fileSize, and fileSize is at least 1 here.
				case DOWNLOAD_WORK:
					// 正在下载
					mProgressBar.setProgress(downloadSize);
					int progress = downloadSize * 100 / fileSize;
					break;
				// Sent only after the whole body is written and the signature check has passed.
				case DOWNLOAD_OK:
					// 下载完成
					mOk.setEnabled(true);
					downloadSize = 0;
					fileSize = 0;
					// Opens the saved file with the APK content type, so the system package
					// installer handles it; NEW_TASK lets the installer run outside this task.
					Intent installIntent = new Intent("android.intent.action.VIEW");

					installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivity().startActivity(installIntent);
					// The process ends right after the installer is launched, so nothing after
					// startActivity in this app keeps running.
					System.exit(-1);
					break;
				// Re-enables the button so the user can retry the download from zero.
				case DOWNLOAD_ERROR:
					// 下载出错
					mOk.setEnabled(true);
					downloadSize = 0;
					fileSize = 0;
					Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();

					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Streams upgrade.getApkUrl() into filePath in chunks of up to 1024 bytes, posting one
	 * DOWNLOAD_WORK per chunk. For example, a 3000-byte body read as 1024, 1024 and 952 bytes
	 * posts three WORK messages, with downloadSize ending at 3000.
	 */
	private void downloadFile() {
		// Taken before the thread starts because the signature check runs after the download, when
		// the fragment may no longer have an activity.
		final Context context = getActivity().getApplicationContext();
		new Thread() {
			public void run() {
				super.run();
				try {
					URL url = new URL(upgrade.getApkUrl());
					URLConnection connection = url.openConnection();
					InputStream inputStream = connection.getInputStream();
					fileSize = connection.getContentLength();
					// getContentLength returns -1 when the length is unknown, so both 0 and -1
					// count as errors here; the progress bar needs a positive maximum.
					if (fileSize < 1 || inputStream == null) {
						// 网络错误,不能下载
						sendMessage(DOWNLOAD_ERROR);
						return;
					}

					sendMessage(DOWNLOAD_PREPARE);
					FileOutputStream fileOutputStream = new FileOutputStream(
							filePath);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, length);
						fileOutputStream.flush();
						downloadSize += length;
						sendMessage(DOWNLOAD_WORK);
					}
					inputStream.close();
					fileOutputStream.close();
					// Rejects a file that is not signed like this app; it is deleted so it cannot
					// be installed later by mistake.
					if (!isSignedLikeInstalledApp(context, filePath)) {
						new File(filePath).delete();
						sendMessage(DOWNLOAD_ERROR);
						return;
					}
					sendMessage(DOWNLOAD_OK);
				} catch (Exception e) {
					sendMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Returns true only when the archive parses, declares this app's package name, and has a
	 * signature array equal element by element, in order, to the installed app's.
	 */
	private static boolean isSignedLikeInstalledApp(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse, and an archive with
			// no signatures is never accepted.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Carries only the status code; the handler reads the progress from the shared fields when it
	 * handles the message, not when it is sent.
	 */
	private void sendMessage(int what) {

		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}
}
