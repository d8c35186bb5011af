/*
 * Shows the ingot exchange screen as two panels switched by tab buttons: a paged catalogue of
 * exchange items and a list of past exchange orders. onCreate binds the views, requests the
 * catalogue and builds three-item pages when it arrives, fills the bcoin and ingot balances from
 * DataCenter, then subscribes to NotificationCenter so later balance changes reach update. The
 * history is fetched each time its tab is tapped and shown through the inner adapter, which reads
 * the activity's history field directly. Tapping an eligible history row calls loadReward, which
 * fetches the reward detail and shows it in a RealPrideDialogFragment.
 */
package com.valtaren.gk.app.store;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.ExchangeViewPagerAdpater;
import com.valtaren.gk.app.personalcenter.RealPrideDialogFragment;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.model.store.IngotExchange;
import com.valtaren.gk.model.store.IngotExchangeHistroy;
import com.valtaren.gk.model.store.IngotExchangeHistroyList;
import com.valtaren.gk.model.store.IngotExchangeList;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.DateUtils;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ExchangeActivity extends FatherFragmentActivity implements
		View.OnClickListener, Observer {
	/**
	 * Starts as an empty list so the accessor never returns null; a successful request replaces
	 * the reference instead of filling this list.
	 */
	private GacObjectList<IngotExchange> mExchangeList = GacObject.Factory
			.createList(IngotExchange.class);
	/**
	 * Empty until the history tab loads it, so the adapter's getCount reports zero rows before
	 * then.
	 */
	private GacObjectList<IngotExchangeHistroy> mExchangeHistoryList = GacObject.Factory
			.createList(IngotExchangeHistroy.class);
	private ViewPager mExchangeViewPager;
	private TextView mBcoinTV;
	private TextView mIngotTV;
	private IconPageIndicator mExchangeIndicator;
	private Button mBackBtn;
	private ListView mExchangeHistoryListView;
	private LinearLayout mExchangeListLL;
	private LinearLayout mExchangeHistoryLL;
	private Button mExchangeListBtn;
	private Button mExchangeHistoryBtn;
	private TextView mNodataTipTV;
	private ExchangeHistoryAdapter mExchangeHistoryAdapter;
	private ImageView mTitleIV;

	public static ExchangeActivity newInstance() {
		return new ExchangeActivity();
	}

	/**
	 * Returns the current reference; after a reload, a caller holding an earlier reference still
	 * sees the old list.
	 */
	public GacObjectList<IngotExchange> getExchangeList() {
		return mExchangeList;
	}

	public GacObjectList<IngotExchangeHistroy> getExchangeHistoryList() {
		return mExchangeHistoryList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_exchange_layout);
		findView();
		addListener();
		// Starts on the list tab, the same selected state the exchange_data_btn branch of onClick
		// sets.
		mExchangeListBtn.setSelected(true);
		// Issued after findView because the callback uses the pager and indicator; a null list
		// returns early and leaves the pager with no adapter.
		StoreModule
				.getIngotExhangeListInfo(new DefaultHttpRequestCallback<IngotExchangeList>() {
					@Override
					public void onSuccess(IngotExchangeList result) {
						if (result.getRewardList() == null) {
							return;
						}
						mExchangeList = result.getRewardList();
						initExchangeViewPager();
					}
				});
		mTitleIV.setImageResource(R.drawable.rkgk_title_blue_diamonds_exchange);
		// These are only starting values; later balance changes arrive through update.
		mBcoinTV.setText(String.valueOf(DataCenter.getDataCenter().getbCoin()));
		mIngotTV.setText(String.valueOf(DataCenter.getDataCenter().getIngot()));
		// Paired with deleteObserver in onDestroy; without that, the center would keep notifying
		// and referencing a finished activity.
		NotificationCenter.defaultCenter().addObserver(this);
	}

	private void findView() {
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mTitleIV = (ImageView) findViewById(R.id.title_iv);
		mExchangeListLL = (LinearLayout) findViewById(R.id.exchange_list_ll);
		mExchangeViewPager = (ViewPager) findViewById(R.id.exchange_data_vPager);
		mExchangeIndicator = (IconPageIndicator) findViewById(R.id.exchange_data_indicator);
		mExchangeHistoryListView = (ListView) findViewById(R.id.ingot_exchange_history_lv);
		mExchangeHistoryLL = (LinearLayout) findViewById(R.id.ingot_exchange_history_data_ll);
		mNodataTipTV = (TextView) findViewById(R.id.nodata_tip_tv);

		mExchangeListBtn = (Button) findViewById(R.id.exchange_data_btn);
		mExchangeHistoryBtn = (Button) findViewById(R.id.exchange_history_btn);

		mBcoinTV = (TextView) findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView) findViewById(R.id.ingot_tv);

		mExchangeHistoryAdapter = new ExchangeHistoryAdapter();
		mExchangeHistoryListView.setAdapter(mExchangeHistoryAdapter);
	}

	private void addListener() {
		mBackBtn.setOnClickListener(this);
		mExchangeListBtn.setOnClickListener(this);
		mExchangeHistoryBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.exchange_data_btn) {
			mTitleIV.setImageResource(R.drawable.rkgk_title_blue_diamonds_exchange);
			mExchangeListLL.setVisibility(View.VISIBLE);
			mExchangeHistoryLL.setVisibility(View.GONE);
			mExchangeListBtn.setSelected(true);
			mExchangeHistoryBtn.setSelected(false);
		} else if (v.getId() == R.id.exchange_history_btn) {
			mTitleIV.setImageResource(R.drawable.rkgk_title_blue_diamonds_exchange_history);
			mExchangeListLL.setVisibility(View.GONE);
			mExchangeHistoryLL.setVisibility(View.VISIBLE);
			mExchangeListBtn.setSelected(false);
			mExchangeHistoryBtn.setSelected(true);
			// Requested on every switch to the history tab so it reflects recent orders; a null
			// list keeps the earlier rows and tip state.
			StoreModule
					.getIngotExhangeHistoryList(new DefaultHttpRequestCallback<IngotExchangeHistroyList>() {
						@Override
						public void onSuccess(IngotExchangeHistroyList result) {
							if (result.getRewardList() == null) {
								return;
							}
							mExchangeHistoryList = result.getRewardList();
							// The adapter reads the field directly, so it must be told to redraw
							// after the reference is replaced.
							mExchangeHistoryAdapter.notifyDataSetChanged();
							// The no-data tip shows only when the server returns an empty list,
							// not while the request is pending.
							if (mExchangeHistoryList.size() == 0) {
								mNodataTipTV.setVisibility(View.VISIBLE);
							} else {
								mNodataTipTV.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	private void initExchangeViewPager() {
		// 每页显示3个item
		int size = (int) Math.ceil(mExchangeList.size() / 3.0);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(size);
		for (int i = 0; i < size; i++) {
			// Each page receives only its index.
			Fragment fragment = ExchangeViewPagerItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		mExchangeViewPager.setAdapter(new ExchangeViewPagerAdpater(
				getSupportFragmentManager(), fragmentsList));
		// Must follow setAdapter, since the indicator takes its page count from the pager's
		// adapter.
		mExchangeIndicator.setViewPager(mExchangeViewPager);
	}

	class ExchangeHistoryAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// View holder: the child lookups run once per inflated row, and recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.rkgk_ingot_exchange_history_item, null);
				viewHolder.nameTV = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.timeTV = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.orderIdTV = (TextView) convertView
						.findViewById(R.id.order_id_tv);
				viewHolder.statusTV = (TextView) convertView
						.findViewById(R.id.status_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			IngotExchangeHistroy ingotExchangeHistroy = mExchangeHistoryList.get(position);
			viewHolder.nameTV.setText(ingotExchangeHistroy.getRewardName());
			// The time is in seconds and is scaled to milliseconds; the L suffix makes the product
			// long, so large values don't overflow int.
			viewHolder.timeTV.setText(DateUtils.formatDate(ingotExchangeHistroy.getTime()*1000L,  "MM-dd HH:mm:ss"));
			viewHolder.orderIdTV.setText(ingotExchangeHistroy.getOrderId());
			// This default colour covers statuses 0 and 1 and any value outside 0 to 4.
			String color="#2B942B";
			int status=ingotExchangeHistroy.getStatus();
			if(status==0||status==1){
				color="#2B942B";
			}else if(status==2){
				color="#D8687B";
			}else if(status==3){
				color="#176393";
			}else if(status==4){
				color="#D7687B";
			}
			viewHolder.statusTV.setTextColor(Color.parseColor(color));
			viewHolder.statusTV.setText(ingotExchangeHistroy.getStatusDesc());
			// Rows with reward type 2 aren't clickable. The listener is cleared explicitly because
			// a recycled convertView would otherwise keep the previous row's listener and open
			// that row's order.
			if (ingotExchangeHistroy.getRewardType() != 2) {
				// Captured as a final local so the listener keeps this row's order id even after
				// the view is rebound.
				final String orderId = ingotExchangeHistroy.getOrderId();
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadReward(orderId);
					}
				});
			} else {
				convertView.setOnClickListener(null);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameTV;
			TextView timeTV;
			TextView orderIdTV;
			TextView statusTV;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mExchangeHistoryList.get(position);
		}

		@Override
		public int getCount() {
			return mExchangeHistoryList.size();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_INGOT) {
				mIngotTV.setText(String.valueOf((Integer) item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_BCOIN) {
				mBcoinTV.setText(String.valueOf((Integer) item.getMessage()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	private void loadReward(String orderId) {
		// The dialog is dismissed on both the success and the failure path, so it never stays on
		// screen.
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setTips("获取数据中");
		pDialog.show();
		PersonalCenterModule.getRewardDetail(orderId,
				new RestCallback<RewardBaseInfo>() {
					@Override
					public void onSuccess(RewardBaseInfo result) {
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						RealPrideDialogFragment newFragment = RealPrideDialogFragment
								.newInstance();
						newFragment.setData(result);
						newFragment.show(ft, "real_pride");
						pDialog.dismiss();
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						ToastUtils.showToast("获取数据失败，请重试", ExchangeActivity.this);
						pDialog.dismiss();
					}
				});
	}

}
