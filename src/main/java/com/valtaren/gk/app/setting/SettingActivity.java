/*
 * Runs a settings screen whose five buttons each switch the content area to a different fragment.
 * findview records a normal and a pressed background for each button, and addFragment records
 * which fragment class each button opens, both keyed by view id. doTabChanged reads both maps, so
 * they must be filled before the first tab switch in onCreate. The upgrade button first runs an
 * asynchronous version check behind a progress dialog and stores its result, and only then
 * switches to UpdateFragment, which reads that result through getUpgrade.
 */
package com.valtaren.gk.app.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.NoUpgradeDialog;
import com.valtaren.gk.app.game.GameFragment;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.AccountModule;
import com.valtaren.gk.model.login.Upgrade;
import com.valtaren.gk.tools.UpgradeUtil;
import com.valtaren.gk.widget.ProgressDialog;

import java.util.HashMap;

public class SettingActivity extends FatherFragmentActivity implements View.OnClickListener {

	/**
	 * Null until an upgrade check succeeds; a failed check leaves the previous value in place.
	 */
	private Upgrade upgrade;
	/**
	 * 0 means no tab has been selected yet, so the first switch has no previous button background
	 * to restore.
	 */
	private int mCurrentTabId = 0;
	private TabInfo mCurrentTab = null;
	/**
	 * Button view id to tab descriptor; each descriptor keeps its fragment once created, so tab
	 * switches reuse fragments rather than rebuilding them.
	 */
	private final HashMap<Integer, TabInfo> mTabs = new HashMap<Integer, TabInfo>();
	private NoUpgradeDialog mNoDialog;
	/**
	 * Each entry holds two drawables: index 0 is the normal background and index 1 the pressed
	 * (selected) background.
	 */
	private HashMap<Integer, Integer[]> btnStatus = new HashMap<Integer, Integer[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_setting_layout);
		findview();
		addFragment();
		doTabChanged(R.id.rkgk_topboard_iq_botton);
	}

	private void findview() {
		// The shared layout's account block belongs to SettingDialogFragment.
		((View) findViewById(R.id.user_avatar_iv).getParent()).setVisibility(View.GONE);
		findViewById(R.id.rkgk_topboard_iq_botton).setOnClickListener(this);
		findViewById(R.id.rkgk_topboard_bcoin_botton).setOnClickListener(this);
		findViewById(R.id.rkgk_topboard_bcoin_week_botton).setOnClickListener(this);
		findViewById(R.id.rkgk_topboard_match_win_week_botton).setOnClickListener(this);
		findViewById(R.id.bottom_about_button).setOnClickListener(this);
		btnStatus.put(R.id.rkgk_topboard_iq_botton, new Integer[] { R.drawable.rkgk_more_game_icon_normal, R.drawable.rkgk_more_game_icon_press });
		btnStatus.put(R.id.rkgk_topboard_bcoin_botton, new Integer[] { R.drawable.rkgk_feedback_icon_normal, R.drawable.rkgk_feedback_icon_press });
		btnStatus.put(R.id.rkgk_topboard_bcoin_week_botton, new Integer[] { R.drawable.rkgk_help_icon_normal, R.drawable.rkgk_help_icon_press });
		btnStatus.put(R.id.rkgk_topboard_match_win_week_botton, new Integer[] { R.drawable.rkgk_upgrade_icon_normal, R.drawable.rkgk_upgrade_icon_press });
		btnStatus.put(R.id.bottom_about_button, new Integer[] { R.drawable.rkgk_about_icon_normal, R.drawable.rkgk_about_icon_press });
	}

	/**
	 * Every id passed to doTabChanged must be a key here, or mTabs.get returns null and the switch
	 * fails.
	 */
	private void addFragment() {
		mTabs.put(R.id.rkgk_topboard_iq_botton, new TabInfo(GameFragment.class.getName(), GameFragment.class, null));
		mTabs.put(R.id.rkgk_topboard_bcoin_botton, new TabInfo(FeedbackFragment.class.getName(), FeedbackFragment.class, null));
		mTabs.put(R.id.rkgk_topboard_bcoin_week_botton, new TabInfo(HelpFragment.class.getName(), HelpFragment.class, null));
		mTabs.put(R.id.rkgk_topboard_match_win_week_botton, new TabInfo(UpdateFragment.class.getName(), UpdateFragment.class, null));
		mTabs.put(R.id.bottom_about_button, new TabInfo(AboutFragment.class.getName(), AboutFragment.class, null));
	}

	@Override
	public void onClick(View v) {
		// Four buttons switch tabs directly; the upgrade button goes through upgrade(), which
		// switches only after the network check answers.
		if (v.getId() == R.id.rkgk_topboard_iq_botton) {
			doTabChanged(R.id.rkgk_topboard_iq_botton);
		} else if (v.getId() == R.id.rkgk_topboard_bcoin_botton) {
			doTabChanged(R.id.rkgk_topboard_bcoin_botton);
		} else if (v.getId() == R.id.rkgk_topboard_bcoin_week_botton) {
			doTabChanged(R.id.rkgk_topboard_bcoin_week_botton);
		} else if (v.getId() == R.id.rkgk_topboard_match_win_week_botton) {
			// 检查升级
			upgrade();

		} else if (v.getId() == R.id.bottom_about_button) {
			doTabChanged(R.id.bottom_about_button);
		}
	}

	/**
	 * Swaps the button backgrounds and, in one transaction, hides the current fragment and shows
	 * the target. The target is created and added on first use and only shown afterwards.
	 */
	private void doTabChanged(int tabId) {
		// Selecting the tab that is already shown does nothing, so a repeated upgrade check cannot
		// rebuild the update screen.
		if (tabId != mCurrentTabId) {
			findViewById(tabId).setBackgroundResource(btnStatus.get(tabId)[1]);
			if (mCurrentTabId != 0) {
				findViewById(mCurrentTabId).setBackgroundResource(btnStatus.get(mCurrentTabId)[0]);
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (mCurrentTab != null && mCurrentTab.fragment != null) {
				ft.hide(mCurrentTab.fragment);
			}
			TabInfo newTab = mTabs.get(tabId);
			// The fragment is tagged with its class name when added to R.id.tabcontent; from then
			// on it is only hidden and shown, so its view is built just once.
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
				ft.add(R.id.tabcontent, newTab.fragment, newTab.tag);
			} else {
				ft.show(newTab.fragment);
			}
			mCurrentTab = newTab;
			mCurrentTabId = tabId;
			// commit schedules the transaction rather than running it at once, but the fields
			// above are updated immediately, so a quick second call already sees the new current
			// tab.
			ft.commit();
		}
	}

	private void upgrade() {
		// The dialog is local and captured by the callback, which dismisses it on both success and
		// failure.
		final ProgressDialog mProgressDialog = new ProgressDialog(SettingActivity.this);
		mProgressDialog.setTips(getString(R.string.rkgk_wait));
		mProgressDialog.show();

		AccountModule.checkUpgrade(UpgradeUtil.getVerCode(SettingActivity.this), new DefaultHttpRequestCallback<Upgrade>() {

			@Override
			public void onSuccess(Upgrade result) {
				mProgressDialog.dismiss();
				SettingActivity.this.upgrade = result;
				// The result is stored before the switch so that UpdateFragment, when first
				// created, finds it through getUpgrade.
				doTabChanged(R.id.rkgk_topboard_match_win_week_botton);
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				// A failed check still opens the update tab; with upgrade unchanged, that screen
				// falls back to whatever was last stored.
				super.onFailure(restCode, throwable);
				mProgressDialog.dismiss();
				doTabChanged(R.id.rkgk_topboard_match_win_week_botton);
			}
		});
	}

	/**
	 * Called by UpdateFragment from its onCreateView, which needs this activity as its host.
	 */
	protected Upgrade getUpgrade() {
		return upgrade;
	}

	/**
	 * fragment starts as null and is set the first time doTabChanged shows the tab.
	 */
	final static class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment = null;

		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
	}

}
