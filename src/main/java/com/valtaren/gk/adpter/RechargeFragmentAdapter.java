/*
 * Serves a list of fragments as ViewPager pages, and through IconPagerAdapter gives each page's
 * indicator an icon. Only the three-argument constructor sets the fragment list that getCount and
 * getItem read. The inner ClickListener handles recharge taps: type 0 starts a money payment
 * through PaymentModule, and type 1 spends the ingot balance on a reward through StoreModule, with
 * a progress dialog shown until the request returns.
 */
package com.valtaren.gk.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.PaymentModule;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.store.IngotExchangeResult;
import com.valtaren.gk.model.store.RechargeInfoItem;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class RechargeFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
	/**
	 * All four entries are the same selector. The modulo in getIconResId keeps any page index
	 * inside the array, so page 5 uses entry 5 % 4 = 1.
	 */
	protected static final int[] ICONS = new int[] {
		R.drawable.rkgk_match_indicator_selector, 
		R.drawable.rkgk_match_indicator_selector,
		R.drawable.rkgk_match_indicator_selector, 
		R.drawable.rkgk_match_indicator_selector,
	};
	private ArrayList<Fragment> fragmentsList;
	private Context context;

	public RechargeFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public RechargeFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context) {
		super(fm);
		fragmentsList = fragments;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	@Override
	public Fragment getItem(int arg0) {
		// FragmentPagerAdapter calls this only when no fragment for that position is already held
		// by the FragmentManager, so list changes do not replace fragments that were already
		// created.
		return fragmentsList.get(arg0);
	}
	
	@Override
	public int getItemPosition(Object object)   
	{   
	    // The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged keeps
	    // existing pages instead of recreating them.
	    return super.getItemPosition(object);   
	}
	
	 private class ClickListener implements View.OnClickListener{
		 int rmb;
		 int bcoin;
		 RechargeInfoItem item;
         @Override
         public void onClick(View v) {
             // For type 0 the toast is only a notice; gotoPayment still runs afterwards, even when
             // login type is 2. The item label is bcoin followed by a text suffix, and the price
             // is rmb as a string.
             if (item.getType() == 0) {
            	 if (DataCenter.getDataCenter().getLoginType() == 2) {
            		 ToastUtils.showToast("为了你的财产安全，请登录后再进行充值操作！", context, 1);
            	 }
            	 PaymentModule.getInstance().gotoPayment(context, bcoin + "金币", String.valueOf(rmb), (View) v);
             }else if(item.getType() == 1){
            	 // A price equal to the ingot balance still goes ahead; only a strictly larger
            	 // price is refused.
            	 if(item.getRmb() > DataCenter.getDataCenter().getIngot()){
            		 ToastUtils.showToast("亲，蓝钻不足啦！", context);
            	 }else{
            		 // Both callbacks dismiss the dialog, so it closes whether the exchange
            		 // succeeds or fails.
            		 final ProgressDialog mProgressDialog = new ProgressDialog(context);
            		 mProgressDialog.setTips(context.getString(R.string.rkgk_wait));
            		 mProgressDialog.show();
            		 StoreModule.ingotExhange(item.getRewardId(), new DefaultHttpRequestCallback<IngotExchangeResult>(){

						@Override
						public void onSuccess(IngotExchangeResult result) {
							mProgressDialog.dismiss();
							ToastUtils.showToast("兑换成功", context);
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							mProgressDialog.dismiss();
							// On failure the toast shows the exception's own message text.
							ToastUtils.showToast(throwable.getMessage(), context);
						}
            		 });
            	 }
             }
         }
	 }
}
