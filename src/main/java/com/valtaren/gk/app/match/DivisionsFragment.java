/*
 * Builds a row of division tabs and a ViewPager of DivisionsListFragment pages from a division
 * list fetched over the network, and keeps the highlighted tab in step with the current page. The
 * first load starts 100 ms after onActivityCreated. NotificationCenter triggers further loads
 * after a third-party account login, or on a switch to tab 0 after a failed load. On success,
 * initDivisionsView creates the tabs with TagHolder tags, then initViewPager reads those tags to
 * make one page per division. The tabs list and currIndex are shared with TabOnPageChangeListener.
 */
package com.valtaren.gk.app.match;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.DivisionsFragmentPagerAdapter;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.Divisions;
import com.valtaren.gk.model.match.DivisionsResult;
import com.valtaren.gk.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DivisionsFragment extends Fragment implements Observer {

	private boolean displayed = false;
	private View view;

	public static final int REQUEST_FINISH = 1000000;
	private ProgressDialog mProgressDialog;

	/** 单项赛事Tab框 */
	private LinearLayout divisionListLL;
	/** 单项赛事列表 */
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Index of the tab currently highlighted; onPageSelected restores this tab's look before
	 * moving the index to the new page.
	 */
	private int currIndex = 0;
	/**
	 * Holds every tab view, including invisible padding slots, so tabs.get(i) matches page i only
	 * while i is below the number of divisions.
	 */
	private ArrayList<LinearLayout> tabs = new ArrayList<LinearLayout>();

	/**
	 * Set by a failed load and cleared only when a tab-0 change notification starts a reload in
	 * update.
	 */
	private boolean dataLoadFail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observer is registered from onCreate until onDestroy, so update can run at times
		// when this fragment has no view.
		NotificationCenter.defaultCenter().addObserver(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater
				.inflate(R.layout.rkgk_division_view, container, false);

		divisionListLL = (LinearLayout) view
				.findViewById(R.id.division_list_ll);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Handler handler = new Handler();
		// The Handler is created on the thread running onActivityCreated and posts to its looper;
		// if the fragment has left its activity by the time this runs, loadNetwork returns at its
		// first check.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadNetwork();
			}
		}, 100);
	}

	private void loadNetwork() {
		// A start after the fragment left its activity does nothing; a reload closes the dialog of
		// the load it replaces.
		if (getActivity() == null) {
			return;
		}
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTips(getString(R.string.rkgk_wait));
		mProgressDialog.show();

		MatchModule
				.getDivisions(new DefaultHttpRequestCallback<DivisionsResult>() {
					@Override
					public void onSuccess(DivisionsResult result) {

						// The dialog is dismissed before the activity check so it closes even when
						// the fragment has gone; a null division list leaves the existing tabs and
						// pager as they were.
						dismissProgressDialog();
						if (getActivity() == null) {
							return;
						}
						GacObjectList<Divisions> divisions = result
								.getDivisions();

						if (divisions != null) {

							int size = divisions.size();
							initDivisionsView(divisions, size);
							initViewPager(size);
						}
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						super.onFailure(restCode, throwable);
						dismissProgressDialog();

						// No retry starts here; a retry comes only from update when the tab-0
						// change notification arrives.
						dataLoadFail = true;
					}
				});
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	class TabOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v instanceof LinearLayout) {
				LinearLayout tabLinearLayout = (LinearLayout) v;
				TagHolder tagHolder = (TagHolder) tabLinearLayout.getTag();
				mPager.setCurrentItem(tagHolder.getIndex());
			}
		}
	}

	/**
	 * 地区赛事Tab框标签，方便和赛事列表中的页面一一对应
	 *
	 */
	class TagHolder {
		int index;
		String id;

		public TagHolder(int index, String id) {
			this.index = index;
			this.id = id;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	/**
	 * Removes the old tabs first so a reload replaces them, then pads the row to at least four
	 * slots of weight 1 each. With 2 divisions, 4 slots are made and slots 2 and 3 are INVISIBLE,
	 * keeping their space but getting no tag or listener; with 9 divisions, 9 slots are made.
	 */
	private void initDivisionsView(GacObjectList<Divisions> divisions, int size) {
		divisionListLL.removeAllViews();
		tabs.clear();
		int count = size;
		if (size < 4) {
			// 如果 < 4 强制划分4等分
			count = 4;
		}
		for (int i = 0; i < count; i++) {
			LinearLayout tabLinearLayout = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.rkgk_division_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			divisionListLL.addView(tabLinearLayout, params);
			tabs.add(tabLinearLayout);
			if (i < size) {
				tabLinearLayout.setVisibility(View.VISIBLE);
				tabLinearLayout.setTag(new TagHolder(i, divisions.get(i)
						.getDivisionId()));
				TextView textView = (TextView) tabLinearLayout
						.findViewById(R.id.division_tv);
				textView.setText(divisions.get(i).getDivisionName());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// The click handler moves the pager to the index in the tab's tag, which is also
				// that division's page position.
				tabLinearLayout.setOnClickListener(new TabOnClickListener());
			} else {
				tabLinearLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initViewPager(int size) {
		mPager = (ViewPager) view.findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>(size);
		// Tab 0 is highlighted below, so the next page change restores tab 0.
		currIndex = 0;
		for (int i = 0; i < size; i++) {
			Fragment fragment;
			TagHolder tagHolder;
			tagHolder = (TagHolder) tabs.get(i).getTag();
			// Each page gets the division id and position from the tag set in initDivisionsView,
			// which must therefore run first.
			fragment = DivisionsListFragment.newInstance(tagHolder.getId(), i);
			fragmentsList.add(fragment);
			// Only tab 0's selected state, text color and size are set here; its icon keeps the
			// layout's image until a page change sets it.
			if (i == 0) {
				LinearLayout linearLayout = tabs.get(0);
				linearLayout.setSelected(true);
				TextView textView = (TextView) linearLayout
						.findViewById(R.id.division_tv);
				textView.setTextColor(Color.parseColor("#FEE564"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
		}

		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		// The child fragment manager nests the division pages inside this fragment.
		mPager.setAdapter(new DivisionsFragmentPagerAdapter(
				getChildFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// 设置选中的标签背景和文字颜色
			LinearLayout linearLayout = tabs.get(position);
			linearLayout.setSelected(true);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.division_tv);
			textView.setTextColor(Color.parseColor("#FEE564"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			ImageView imageView = (ImageView) linearLayout
					.findViewById(R.id.division_icon_iv);
			imageView
					.setImageResource(R.drawable.rkgk_division_tab_big_coin);

			// 恢复前一个标签的背景和文字颜色
			LinearLayout currLinearLayout = tabs.get(currIndex);
			currLinearLayout.setSelected(false);
			TextView currTextView = (TextView) currLinearLayout
					.findViewById(R.id.division_tv);
			currTextView.setTextColor(Color.parseColor("#ADEAFD"));
			currTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			ImageView currImageView = (ImageView) currLinearLayout
					.findViewById(R.id.division_icon_iv);
			currImageView
					.setImageResource(R.drawable.rkgk_division_tab_small_coin);

			currIndex = position;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;

			if (item.getType() == NotificationItem.TYPE_THIRD_PART_ACCOUNT_LOGIN) {
				loadNetwork();
			} else if (item.getType() == NotificationItem.TYPE_CHANGE_TAB) {
				// The message is cast and unboxed, so a non-Integer message throws
				// ClassCastException and a null message throws NullPointerException.
				int tabIndex = (Integer) item.getMessage();

				if (dataLoadFail && tabIndex == 0) {
					loadNetwork();
					dataLoadFail = false;
				}
			}
		}
	}
}
