/*
 * Serves a fixed list of fragments to a ViewPager and its icon indicator. Page count and page
 * order come straight from the list passed in, and every page reports the same selector drawable
 * as its icon.
 */
package com.valtaren.gk.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valtaren.gk.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Pages the match fragments (main view and divisions). Every page uses the same indicator icon.
 */
public class DivisionsFragmentPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * The list is kept as given; if it changes later, the pager sees the change only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Fragment> fragmentsList;

	public DivisionsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		fragmentsList = fragments;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.rkgk_match_indicator_selector;
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragmentsList.get(arg0);
	}
}
