/*
 * Shows an upgrade prompt and, on confirmation, downloads the APK named by an Upgrade on a
 * background thread to a path from FileUtils.getPath. It then launches the system package
 * installer. The worker thread writes fileSize and downloadSize and posts DOWNLOAD_* messages; the
 * handler reads those fields to drive the progress bar and to finish or report an error. A
 * compulsory upgrade hides every way out except the download button, and the back key is swallowed
 * in all cases. A "remind" toggle flips a boolean in the default shared preferences.
 */
package com.valtaren.gk.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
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

public class UpgradeDialog extends Dialog implements View.OnClickListener{
	private Button mCancel;
	private Button mOk;
	private TextView mUpgradeTitle;
	private TextView mUpgradeInfo;
	private ImageView mRemaindAlwaysIV;
	private RelativeLayout mRemaindAlwaysRL; 
	private ProgressBar mProgressBar;
	private Context mContext;
	private ImageView close;
	/**
	 * Content length reported by the connection. It is set before DOWNLOAD_PREPARE is posted and
	 * reset to 0 after success or error.
	 */
	private int fileSize = 0;
	/**
	 * Running byte count, updated by the worker thread per chunk and reset alongside fileSize so a
	 * retry starts from zero.
	 */
	private int downloadSize = 0;
	private Upgrade upgrade;
	private String filePath;
	private final static int DOWNLOAD_PREPARE = 0;
	private final static int DOWNLOAD_WORK = 1;
	private final static int DOWNLOAD_OK = 2;
	private final static int DOWNLOAD_ERROR = 3;
	
	
	public UpgradeDialog(Context context, Upgrade upgrade) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.upgrade_layout);
		mContext = context;
		this.upgrade = upgrade;
		// The target path is resolved once, at construction, from the APK URL; the download and
		// the installer intent both use it.
		filePath = FileUtils.getPath(mContext, upgrade.getApkUrl());
		close = (ImageView) findViewById(R.id.close);
		mCancel = (Button) findViewById(R.id.upgrade_cancel);
		mOk = (Button) findViewById(R.id.rkgk_failed_sign_up_recharge_iv);
		mUpgradeTitle = (TextView) findViewById(R.id.upgrade_title_tv);
		mUpgradeInfo = (TextView) findViewById(R.id.upgrade_content_tv);
		mRemaindAlwaysIV = (ImageView)findViewById(R.id.remaind_always_iv);
		mRemaindAlwaysRL = (RelativeLayout) findViewById(R.id.remaind_always_rl);
		mProgressBar = (ProgressBar) findViewById(R.id.down_pb);
		
		close.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mRemaindAlwaysRL.setOnClickListener(this);
		mUpgradeTitle.setText(upgrade.getVersionNameConfig() +"版新增功能如下：");
		mUpgradeInfo.setText(upgrade.getUpdateContent());
		// When getCompulsoryUpgrade() returns 1, the close icon, remind toggle and cancel button
		// are all hidden, leaving only the download button.
		if (upgrade.getCompulsoryUpgrade() == 1) {
			close.setVisibility(View.GONE);
			mRemaindAlwaysRL.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is consumed. Dialog's back handling acts on key up, so
		// this keeps back from cancelling the prompt, while the down event still reaches super.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.remaind_always_rl) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(v.getContext());
			// A missing key reads as true. The first tap on a fresh install therefore stores false
			// and shows the selected checkbox, and the next tap flips both back.
			boolean currVersionUpgradeRemind = preferences.getBoolean("curr_version_upgrade_remind", true);
			if(currVersionUpgradeRemind){
				mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_selected_icon);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("curr_version_upgrade_remind", false);
				edit.commit();
			}else {
				mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_unselected_icon);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("curr_version_upgrade_remind", true);
				edit.commit();
			}
		} else if (v.getId() == R.id.rkgk_failed_sign_up_recharge_iv) {
			mProgressBar.setVisibility(View.VISIBLE);
			downloadFile();
			// Disabling the button keeps a second tap from starting another download thread. The
			// handler re-enables it on success or error.
			mOk.setEnabled(false);
			return;
		} else if (v.getId() == R.id.upgrade_cancel || v.getId() == R.id.close) {
			cancel();
			return;
		}
	}
	
	private void downloadFile() {
		new Thread() {
			public void run() {
				super.run();
				URL u;
				try {
					u = new URL(upgrade.getApkUrl());
					URLConnection conn = u.openConnection();
					InputStream is = conn.getInputStream();
					// getContentLength returns -1 when the size is unknown. That and a zero length
					// are both treated as errors, which also keeps the progress arithmetic from
					// dividing by zero.
					fileSize = conn.getContentLength();
					if (fileSize < 1 || is == null) {
						sendMessage(DOWNLOAD_ERROR);
						return;
					}
					sendMessage(DOWNLOAD_PREPARE);
					FileOutputStream fos = new FileOutputStream(filePath);
					int len = 0;
					byte[] bytes = new byte[1024];
					// Copies in 1 KB chunks and posts one DOWNLOAD_WORK per chunk. A 2048-byte
					// file, for example, posts two updates, at 1024 and 2048 against a maximum of
					// 2048.
					while ((len = is.read(bytes)) != -1) {
						fos.write(bytes, 0, len);
						fos.flush();
						downloadSize += len;
						sendMessage(DOWNLOAD_WORK);
					}
					sendMessage(DOWNLOAD_OK);
					is.close();
					fos.close();
				} catch (Exception e) {
					// Any exception during connect, read or write is reported the same way as a
					// bad length, through DOWNLOAD_ERROR.
					sendMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that built the dialog. The dialog must therefore be constructed on the UI thread for these
	 * view updates to be legal.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				mProgressBar.setVisibility(View.VISIBLE);
				// The bar's maximum is the byte count itself, so progress can be set directly from
				// downloadSize.
				mProgressBar.setMax(fileSize);
				break;
			case DOWNLOAD_WORK:
				mProgressBar.setProgress(downloadSize);
				int progress = downloadSize*100/fileSize;
				break;
			case DOWNLOAD_OK:
				mOk.setEnabled(true);
				downloadSize = 0;
				fileSize = 0;
				// Opens the downloaded file with the APK MIME type so the system installer handles
				// it. FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity.
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				System.exit(-1);
				cancel();
				break;
			case DOWNLOAD_ERROR:
				// Re-enables the download button so the user can retry after the failure toast.
				mOk.setEnabled(true);
				downloadSize = 0;
				fileSize = 0;
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
}
