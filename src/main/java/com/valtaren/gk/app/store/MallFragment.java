/*
 * Shows the store screen's header with the user's nickname and two balances. The values are read
 * from DataCenter once the activity exists, then kept current by NotificationCenter notifications
 * for as long as the view lives. Two buttons open an exchange dialog or a recharge activity. The
 * class also has helpers that query the installed apps able to send images, keep only those whose
 * component names contain one of a few keywords, and build a label-and-icon map for each of them.
 */
package com.valtaren.gk.app.store;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.storage.DataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 商城界面
 */
public class MallFragment extends Fragment implements View.OnClickListener, Observer {

	private TextView mNicknameTV;
	private TextView mBcoinTV;
	private TextView mIngotTV;
	private TextView mMasterScoreTV;
	private Button mRecharge;
	private Button mIngotExchange;
	private PackageManager pManager;
	/**
	 * Grows in step with the list getNoteData returns: each matching ResolveInfo is appended here
	 * right after its map is appended there.
	 */
	private List<ResolveInfo> resolveList = new ArrayList<ResolveInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.rkgk_mall_view, container, false);
		mNicknameTV = (TextView) view.findViewById(R.id.username_tv);
		mBcoinTV = (TextView) view.findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView) view.findViewById(R.id.ingot_tv);
		mMasterScoreTV = (TextView) view.findViewById(R.id.master_score_tv);

		mRecharge = (Button) view.findViewById(R.id.recharge_btn);
		mRecharge.setOnClickListener(this);
		mIngotExchange = (Button) view.findViewById(R.id.ingot_exchange_btn);
		mIngotExchange.setOnClickListener(this);
		// Taps on the balance text also reach onClick, but its id matches neither branch there, so
		// they do nothing.
		mBcoinTV.setOnClickListener(this);
		// Registered with the header views so update() can refresh them; it is removed again in
		// onDestroyView, once those views are gone.
		NotificationCenter.defaultCenter().addObserver(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the header views exist; later changes to these values arrive
		// through update().
		mNicknameTV.setText(DataCenter.getDataCenter().getNickname());
		mBcoinTV.setText(String.valueOf(DataCenter.getDataCenter().getbCoin()));
		mIngotTV.setText(String.valueOf(DataCenter.getDataCenter().getIngot()));

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NotificationCenter.defaultCenter().deleteObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ingot_exchange_btn) {
			// The dialog is shown through a transaction on the activity's support fragment
			// manager, under the tag "ingot_exchange".
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();

			IngotExchangeFragment.newInstance()
					.show(ft, "ingot_exchange");
		} else if (v.getId() == R.id.recharge_btn) {
			startActivity(new Intent(getActivity(), RechargeActivity.class));
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// instanceof is already false for null, so null data and unrelated payloads are ignored.
		if (data != null && data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_AVATAR) {
				// nothing to refresh for this notification
			} else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				mNicknameTV.setText((String) item.getMessage());
			} else if (item.getType() == NotificationItem.TYPE_BCOIN) {
				// The message is cast to int, so bCoin and ingot notifications must carry a
				// non-null Integer; any other payload throws.
				mBcoinTV.setText(String.valueOf((int) item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_INGOT) {
				mIngotTV.setText(String.valueOf((int) item.getMessage()));
			}
		}
	}

	/**
	 * 获取分享应用信息
	 */
	protected List<Map<String, Object>> getNoteData() {
		// Each map holds "title", the app's label as a String, and "img", its icon; the method
		// returns null instead of a list when getShareApps gives null.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		pManager = getActivity().getPackageManager();// 获得PackageManager对象。

		// 通过查询，获得所有ResolveInfo对象.

		List<ResolveInfo> shareApps = getShareApps(this.getActivity());
		if (shareApps == null) {
			list = null;
		} else {
			int length = shareApps.size();
			for (int i = 0; i < length; i++) {
				ResolveInfo resolveInfo = shareApps.get(i);
				// Only apps that isContain(ActivityInfo) accepts are listed; all others are
				// skipped.
				if (isContain(resolveInfo.activityInfo)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", resolveInfo.loadLabel(pManager).toString()); // 获得应用程序的Label
					map.put("img", resolveInfo.loadIcon(pManager)); // 获得应用程序图标
					list.add(map);
					resolveList.add(resolveInfo);
				}
			}
		}
		return list;
	}

	/**
	 * 获得当前分享的应用列表
	 */
	public List<ResolveInfo> getShareApps(Context context) {

		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		// An implicit ACTION_SEND intent for any image type; with flags 0, queryIntentActivities
		// returns every activity that can handle it.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		PackageManager pManager = context.getPackageManager();
		apps = pManager.queryIntentActivities(intent, 0);
		return apps;
	}

	/**
	 * Lower-case substrings, tested in this order by isContain(ActivityInfo); the first hit ends
	 * the search.
	 */
	private static String[] reg = new String[]{"weibo", "qzone", "tencent"};

	/**
	 * 找到目标
	 */
	public boolean isContain(ActivityInfo activityInfo) {
		boolean isflag = false;
		// Tests the package name, the flattened "package/class" form and its short form, each as
		// is and some also lower-cased.
		ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
		String flatName = name.flattenToString();

		String packageName = name.getPackageName();
		String shortName = name.flattenToShortString();
		int length = reg.length;
		for (int i = 0; i < length; i++) {
			String keyword = reg[i];
			// Example: an activity in package "com.sample.qzone.share" fails on "weibo", then
			// matches on "qzone", so the loop breaks and true is returned. The result is false
			// only if no keyword matches any of the forms.
			isflag = packageName.contains(keyword)
					|| packageName.toLowerCase().contains(keyword)
					|| flatName.toLowerCase().contains(keyword)
					|| flatName.contains(keyword)
					|| shortName.contains(keyword);
			if (isflag) {
				break;
			}
		}
		return isflag;
	}

	/**
	 * Checks whether the activity's component name contains the given keyword.
	 */
	public boolean isContain(ActivityInfo activityInfo, String keyword) {
		ComponentName name = new ComponentName(activityInfo.packageName,
				activityInfo.name);
		String flatName = name.flattenToString();

		String packageName = name.getPackageName();
		String shortName = name.flattenToShortString();
		return packageName.contains(keyword) || packageName.toLowerCase().contains(keyword)
				|| flatName.toLowerCase().contains(keyword)
				|| flatName.contains(keyword) || shortName.contains(keyword);
	}
}
