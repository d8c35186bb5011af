/*
 * Shows the user's two balances and a pager of recharge options. The balances are read from
 * DataCenter at start and then kept current by observing NotificationCenter between onCreate and
 * onDestroy. The recharge options are loaded once through StoreModule behind a progress dialog. On
 * success, one RechargeItemFragment is built per group of three entries, and the loaded data is
 * exposed through getRechargeInfo.
 */
package com.valtaren.gk.app.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.RechargeFragmentAdapter;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.store.RechargeInfo;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RechargeActivity extends FatherFragmentActivity implements Observer{
	private ViewPager vPager;
	private RechargeInfo mRechargeInfo;
	private TextView mBcoin,mIngot;
	
	/**
	 * Created with the default constructor, so it is bound to the looper of the thread running
	 * onCreate. Every message it receives shows the same success toast, whatever the message
	 * holds.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtils.showToast("充值成功，祝您游戏愉快", RechargeActivity.this);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_bargain_exchange);
		
		mBcoin = (TextView) findViewById(R.id.bcoin_tv);
		mIngot = (TextView) findViewById(R.id.ingot_tv);
		vPager = (ViewPager) findViewById(R.id.vPager);
		
		mBcoin.setText("" + DataCenter.getDataCenter().getbCoin());
		mIngot.setText("" + DataCenter.getDataCenter().getIngot());
		
		mDialog = new ProgressDialog(this);
		mDialog.show();
		// The progress dialog is dismissed on both success and failure; the pager is only built
		// when data arrives.
		StoreModule.getRechargeInfo(new DefaultHttpRequestCallback<RechargeInfo>(){

			@Override
			public void onSuccess(RechargeInfo result) {
				mDialog.dismiss();
				mRechargeInfo = result;
				initViewPager();
			}
			
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mDialog.dismiss();
				ToastUtils.showToast(getResources().getString(R.string.rkgk_nonetwork), RechargeActivity.this);
				super.onFailure(restCode, throwable);
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RechargeActivity.this.finish();
			}
		});
		
		// Paired with deleteObserver in onDestroy so the notification center stops calling update
		// on a destroyed activity.
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().deleteObserver(this);
	}

	
	/**
	 * Returns null until the recharge request has succeeded.
	 */
	protected RechargeInfo getRechargeInfo() {
		return mRechargeInfo;
	}
	
	private void initViewPager() {
		// One page per three entries, rounded up: 7 entries give 3 pages, numbered 0 to 2 and
		// passed to newInstance.
		int count = (int) Math.ceil(mRechargeInfo.getInfo().size() / 3d);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(count);
		for (int i = 0; i < count; i++) {
			Fragment fragment = RechargeItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		vPager.setAdapter(new RechargeFragmentAdapter(getSupportFragmentManager(), fragmentsList, RechargeActivity.this));

		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(vPager);

		// Keeps one page on each side of the visible page alive.
		vPager.setOffscreenPageLimit(1);
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof NotificationItem){
			NotificationItem item = (NotificationItem) data;
			// 102: blue-coin balance changed, 112: ingot balance changed
			if(item.getType() == NotificationItem.TYPE_BCOIN){
				// The payload is cast to Integer, so a notification of this type with any other
				// message type throws a ClassCastException here.
				mBcoin.setText(String.valueOf((Integer)(item.getMessage())));
			}else if(item.getType() == NotificationItem.TYPE_INGOT){
				mIngot.setText(String.valueOf((Integer)(item.getMessage())));
			}
		}
	}

}
