/*
 * Adds nothing to DivisionsFragmentPagerAdapter: the exchange pages take their count, order and
 * indicator icon from the fragment list given.
 */
package com.valtaren.gk.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages the blue-diamond exchange list: the same pager as the match pages.
 */
public class ExchangeViewPagerAdpater extends DivisionsFragmentPagerAdapter {

	public ExchangeViewPagerAdpater(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
