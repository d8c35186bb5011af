/*
 * Lists recharge offers from a RechargeInfo as fixed-size rows and starts the matching purchase
 * when a row's button is tapped. getView binds each RechargeInfoItem into a recycled row and
 * copies the item into that row's ClickListener. The listener branches on the item type: type 0
 * goes to PaymentModule for a money payment. Type 1 goes to StoreModule for an exchange paid from
 * the ingot balance held in DataCenter, with a progress dialog shown until the request callback
 * returns.
 */
package com.valtaren.gk.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.PaymentModule;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.store.IngotExchangeResult;
import com.valtaren.gk.model.store.RechargeInfo;
import com.valtaren.gk.model.store.RechargeInfoItem;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

public class RechargeAdapter extends BaseAdapter {
	
	private Activity context;
	/**
	 * The factory-made instance is replaced by whatever the constructor receives.
	 */
	private RechargeInfo data = GacObject.Factory.create(RechargeInfo.class);
	public RechargeAdapter(Activity context, RechargeInfo data) {
		this.data = data;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return data.getInfo().size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item; getView reads the item from data.getInfo().
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(
	                R.layout.rkgk_bargain_exchange_item, null);
			vholder = new ViewHolder();
			vholder.mRmbTv = (TextView)convertView.findViewById(R.id.rmb);
			vholder.mBcoinTv = (TextView)convertView.findViewById(R.id.bcoin);
			vholder.mRechargeInfoTv = (TextView)convertView.findViewById(R.id.recharge_info);
			vholder.mRecharge = (Button)convertView.findViewById(R.id.recharge);
			vholder.mBcoinIcon = (ImageView)convertView.findViewById(R.id.bcoin_icon);
			vholder.mGoldLog = (ImageView)convertView.findViewById(R.id.gold_log);
			vholder.mGold = (ImageView)convertView.findViewById(R.id.gold);
			
			// There is one listener per row view, created once. Its fields are overwritten on
			// every bind, so a click acts on the item currently shown in that row.
			vholder.mClickListener = new ClickListener();
			
			vholder.mRecharge.setOnClickListener(vholder.mClickListener);
			
			// Fixes each row's size to 250 by 130 as converted by AppUtils.getPixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(250, context), AppUtils.getPixels(130, context)));
	        convertView.setTag(vholder);
        }else{
        	vholder = (ViewHolder)convertView.getTag();
        }
		
		RechargeInfoItem item = (RechargeInfoItem) data.getInfo().get(position);
		
		vholder.mBcoinTv.setText(item.getBcoin() + context.getResources().getString(R.string.rkgk_bcoin));
		
		vholder.mClickListener.rmb = item.getRmb();
		vholder.mClickListener.bcoin = item.getBcoin();
		vholder.mClickListener.item = item;
		
		int bcoinRes = R.drawable.rkgk_recharge_bcoin_4;
		// Icons go by position: positions 0 to 2 get the first three icons, and position 3 or any
		// later one gets the fourth.
		switch(position){
		case 0:
			bcoinRes = R.drawable.rkgk_recharge_bcoin_1;
			break;
		case 1:
			bcoinRes = R.drawable.rkgk_recharge_bcoin_2;
			break;
		case 2:
			bcoinRes = R.drawable.rkgk_recharge_bcoin_3;
			break;
		case 3:
			bcoinRes = R.drawable.rkgk_recharge_bcoin_4;
			break;
		}
		
		vholder.mBcoinIcon.setImageResource(bcoinRes);
		
		// Type 0 is priced in money and shows the rate text. Type 1 is paid from the balance: it
		// shows the gold images and hides the rate text, but INVISIBLE keeps its space. Any other
		// type leaves the recycled row's previous visibility and button background.
		if(item.getType()==0){
			vholder.mGoldLog.setVisibility(View.GONE);
			vholder.mGold.setVisibility(View.GONE);
			vholder.mRechargeInfoTv.setVisibility(View.VISIBLE);
			vholder.mRmbTv.setText(item.getRmb() + context.getResources().getString(R.string.rkgk_rmb));
			// Integer division truncates: 650 bcoin for 6 rmb gives a rate of 108. An item with
			// rmb 0 would throw ArithmeticException here.
			int rate = (item.getBcoin()) / (item.getRmb());
			vholder.mRechargeInfoTv.setText(String.format(context.getResources().getString(R.string.rkgk_recharge_sail_info), rate));
			vholder.mRecharge.setBackgroundResource(R.drawable.rkgk_recharge_btn);
		}else if(item.getType()==1){
			vholder.mGoldLog.setVisibility(View.VISIBLE);
			vholder.mGold.setVisibility(View.VISIBLE);
			vholder.mRechargeInfoTv.setVisibility(View.INVISIBLE);
			vholder.mRmbTv.setText(""+item.getRmb());
			vholder.mRecharge.setBackgroundResource(R.drawable.rkgk_gold_recharge);
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView mRmbTv;
		TextView mBcoinTv;
		TextView mRechargeInfoTv;
		Button mRecharge;
		ImageView mBcoinIcon, mGoldLog, mGold;
		ClickListener mClickListener;
	}
	
	private class ClickListener implements View.OnClickListener{
		int rmb, bcoin;
		RechargeInfoItem item;

		@Override
		public void onClick(View v) {
			// Reads the item bound at the last getView for this row, not a position looked up at
			// click time.
			if(item.getType()==0){
				// Login type 2 is a guest account
				if(DataCenter.getDataCenter().getLoginType() == 2){
					ToastUtils.showToast("为了你的财产安全，请登录后再进行充值操作！", context, Toast.LENGTH_LONG);
				}
				
				// Passes the amount label as the bcoin number followed by a fixed suffix, and the
				// price as the rmb number in text form.
				PaymentModule.getInstance().gotoPayment(context,
						bcoin+"金币",
						String.valueOf(rmb), v);
			}else if(item.getType()==1){
				// Compares the item's price with the cached balance; a price equal to the balance
				// is allowed through.
				if(item.getRmb() > DataCenter.getDataCenter().getIngot()){
					ToastUtils.showToast("亲，蓝钻不足啦！", context);
				}else{
					final ProgressDialog mProgressDialog = new ProgressDialog(context);
					mProgressDialog.setTips(context.getString(R.string.rkgk_wait));
					mProgressDialog.show();
        			
					// Both callbacks dismiss the dialog before showing their toast.
					StoreModule.ingotExhange(item.getRewardId(),
							new DefaultHttpRequestCallback<IngotExchangeResult>() {
								@Override
								public void onSuccess(IngotExchangeResult result) {
									mProgressDialog.dismiss();
									ToastUtils.showToast("兑换成功", context);
								}
								@Override
								public void onFailure(int restCode, Throwable throwable) {
									mProgressDialog.dismiss();
									// On failure the toast text is the throwable's message.
									ToastUtils.showToast(throwable.getMessage(), context);
								}
							});
				}
			}
		}
	}

}
