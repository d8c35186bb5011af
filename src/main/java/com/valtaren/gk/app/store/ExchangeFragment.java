/*
 * Presents the same ingot exchange catalogue as a full-screen dialog fragment, reusing the
 * activity's layout. onCreate sets the theme and subscribes to NotificationCenter, onCreateView
 * binds the pager, indicator and balance views, and onActivityCreated requests the catalogue and
 * builds three-item pages once it arrives. Ingot and bcoin notifications update the balance text
 * until the view is destroyed.
 */
package com.valtaren.gk.app.store;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.ExchangeViewPagerAdpater;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.store.IngotExchange;
import com.valtaren.gk.model.store.IngotExchangeHistroy;
import com.valtaren.gk.model.store.IngotExchangeList;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ExchangeFragment extends DialogFragment implements
		View.OnClickListener, Observer {
	private GacObjectList<IngotExchange> mIngotExchangeList = GacObject.Factory
			.createList(IngotExchange.class);
	private GacObjectList<IngotExchangeHistroy> mIngotExchangeHistoryList = GacObject.Factory
			.createList(IngotExchangeHistroy.class);
	private ViewPager mExchangeViewPager;
	private TextView mBcoinTV;
	private TextView mIngotTV;
	private IconPageIndicator mExchangeIndicator;
	private IconPageIndicator mExchangeHistoryIndicator;
	private ViewPager mExchangeHistoryViewPager;


	public static ExchangeFragment newInstance() {
		return new ExchangeFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen theme with no title bar makes the dialog cover the whole window.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		NotificationCenter.defaultCenter().addObserver(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_exchange_layout, container, false);
		mExchangeViewPager = (ViewPager) view.findViewById(R.id.exchange_data_vPager);
		mExchangeIndicator = (IconPageIndicator) view.findViewById(R.id.exchange_data_indicator);
		mExchangeHistoryIndicator = (IconPageIndicator) view.findViewById(R.id.exchange_data_indicator);
		mBcoinTV = (TextView) view.findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView) view.findViewById(R.id.ingot_tv);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has bound the pager; a null list returns early and leaves the
		// pager with no adapter.
		StoreModule.getIngotExhangeListInfo(new DefaultHttpRequestCallback<IngotExchangeList>() {
			@Override
			public void onSuccess(IngotExchangeList result) {
				if (result.getRewardList() == null) {
					return;
				}
				mIngotExchangeList = result.getRewardList();
				initExchangeViewPager();
			}
		});
	}
	@Override
	public void onClick(View v) {
	}

	private void initExchangeViewPager() {
		// 每页显示3个item
		int size = (int) Math.ceil(mIngotExchangeList.size() / 3.0);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(size);
		for (int i = 0; i < size; i++) {
			Fragment fragment = ExchangeViewPagerItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		// The pages are this dialog's children: the pager lives in the dialog's window, where the
		// activity's fragment manager cannot find it.
		mExchangeViewPager.setAdapter(new ExchangeViewPagerAdpater(getChildFragmentManager(), fragmentsList));
		mExchangeIndicator.setViewPager(mExchangeViewPager);
	}
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof NotificationItem)
	    {
			NotificationItem item=(NotificationItem)data;
			if(item.getType() == NotificationItem.TYPE_NICKNAME)
			{
			}
			else if(item.getType() == NotificationItem.TYPE_INGOT)
			{
				mIngotTV.setText(String.valueOf((Integer)item.getMessage()));
			}
			else if(item.getType() == NotificationItem.TYPE_BCOIN)
			{
				mBcoinTV.setText(String.valueOf((Integer)item.getMessage()));
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unsubscribes when the view is torn down, so later balance notifications no longer reach
		// this fragment's text views.
		NotificationCenter.defaultCenter().deleteObserver(this);
	}

}
