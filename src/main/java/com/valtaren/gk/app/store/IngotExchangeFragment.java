/*
 * Shows a full-screen dialog where the user trades ingots for rewards, with one tab for the reward
 * list and one for past exchanges. On activity creation it fills the nickname and two balances
 * from DataCenter and fetches the reward list; the history is fetched again each time its tab is
 * tapped. A row's exchange button checks stock, ingot balance and the limit flag, then opens a
 * confirmation popup; confirming sends the exchange request, patches the matching item and its
 * visible row, and for any reward type but 2 loads the reward detail into a
 * RealPrideDialogFragment. Balance and nickname changes arrive through NotificationCenter, which
 * the fragment joins in onCreate and leaves in onDestroyView.
 */
package com.valtaren.gk.app.store;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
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
import com.valtaren.gk.model.store.IngotExchangeResult;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.DateUtils;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class IngotExchangeFragment extends DialogFragment implements OnClickListener, Observer {

	/**
	 * Taken in onCreate and shared by both adapters and showWindow, so it must be set before any
	 * row or popup is inflated.
	 */
	private LayoutInflater mInflater;
	private TextView mUsernameTV;
	private TextView mBcoinTV;
	private TextView mIngotTV;
	private LinearLayout mIngotExchangeLL;
	private LinearLayout mIngotExchangeHistoryLL;
	private ListView mIngotListView;
	private ListView mExchangeHistoryListView;
	private LinearLayout mExchangeHistoryDataLL;
	private IngotExchangeAdapter mIngotExchangeAdapter;
	private ExchangeHistoryAdapter mExchangeHistoryAdapter;
	/**
	 * Holds the most recent confirmation popup so the confirm and close buttons can dismiss it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Starts as an empty list from the factory, so getCount returns 0 and the list draws nothing
	 * until the server response replaces it.
	 */
	private GacObjectList<IngotExchange> mIngotExchangeList = GacObject.Factory.createList(IngotExchange.class);
	/**
	 * Empty until the history tab is first opened and its request succeeds.
	 */
	private GacObjectList<IngotExchangeHistroy> mIngotExchangeHistoryList = GacObject.Factory.createList(IngotExchangeHistroy.class);

	
	public static IngotExchangeFragment newInstance() {
		return new IngotExchangeFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here, before the dialog is built, for the full-screen no-title
		// theme to apply.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mInflater = getLayoutInflater(savedInstanceState);
		// Paired with deleteObserver in onDestroyView; update writes to the views found in
		// onCreateView.
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_ingot_exchange_layout, container, false);
		mUsernameTV = (TextView) view.findViewById(R.id.username_tv);
		mBcoinTV = (TextView) view.findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView) view.findViewById(R.id.ingot_tv);
		mIngotExchangeLL = (LinearLayout) view.findViewById(R.id.ingot_exchange_ll);
		mIngotExchangeHistoryLL = (LinearLayout) view.findViewById(R.id.ingot_exchange_history_ll);
		mIngotListView = (ListView) view.findViewById(R.id.ingot_exchange_lv);
		mExchangeHistoryListView = (ListView) view.findViewById(R.id.ingot_exchange_history_lv);
		mExchangeHistoryDataLL = (LinearLayout) view.findViewById(R.id.ingot_exchange_history_data_ll);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Balances are read once here; later changes come only through update.
		mUsernameTV.setText(DataCenter.getDataCenter().getNickname());
		mIngotTV.setText(String.valueOf(DataCenter.getDataCenter().getIngot()));
		mBcoinTV.setText(String.valueOf(DataCenter.getDataCenter().getbCoin()));
		mIngotExchangeLL.setOnClickListener(this);
		// Marks the exchange tab as selected to match the layout, where the reward list starts
		// visible.
		mIngotExchangeLL.setSelected(true);
		mIngotExchangeHistoryLL.setOnClickListener(this);
		
		mIngotExchangeAdapter = new IngotExchangeAdapter();
		mIngotListView.setAdapter(mIngotExchangeAdapter);
		
		mExchangeHistoryAdapter = new ExchangeHistoryAdapter();
		mExchangeHistoryListView.setAdapter(mExchangeHistoryAdapter);
		
		StoreModule.getIngotExhangeListInfo(new DefaultHttpRequestCallback<IngotExchangeList>() {
			
			@Override
			public void onSuccess(IngotExchangeList result) {
				// The whole list is replaced, not merged. updateItemData and the adapter read the
				// new list from here on. A null list leaves the one shown.
				if(result.getRewardList() == null) {
					return;
				}
				mIngotExchangeList = result.getRewardList();
				mIngotExchangeAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Switching tabs toggles the selected state of both headers and swaps which of the two
		// containers is visible; the list view and the history container are never shown together.
		if(v.getId() == R.id.ingot_exchange_ll) {
			mIngotExchangeLL.setSelected(true);
			mIngotExchangeHistoryLL.setSelected(false);
			mExchangeHistoryDataLL.setVisibility(View.GONE);
			mIngotListView.setVisibility(View.VISIBLE);
		} else if(v.getId() == R.id.ingot_exchange_history_ll) {
			mIngotExchangeLL.setSelected(false);
			mIngotExchangeHistoryLL.setSelected(true);
			mExchangeHistoryDataLL.setVisibility(View.VISIBLE);
			mIngotListView.setVisibility(View.GONE);
			
			// Requested on every tap, so the history is refreshed each time the tab is opened
			// rather than cached from the first load.
			StoreModule.getIngotExhangeHistoryList(new DefaultHttpRequestCallback<IngotExchangeHistroyList>() {
				
				@Override
				public void onSuccess(IngotExchangeHistroyList result) {
					// A null list keeps the rows already shown; a non-null one replaces the whole
					// list.
					if(result.getRewardList() != null) {
						mIngotExchangeHistoryList = result.getRewardList();
						mExchangeHistoryAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only NotificationItem payloads are handled; anything else from the observable is
		// ignored.
		if(!(data instanceof NotificationItem)) {
			return;
		}
		
		NotificationItem item = (NotificationItem)data;
		
		// The message class is taken to follow the type: a String for the nickname and an Integer
		// for each balance.
		if(item.getType() == NotificationItem.TYPE_NICKNAME) {
			mUsernameTV.setText((String) item.getMessage());
		} else if(item.getType() == NotificationItem.TYPE_INGOT) {
			mIngotTV.setText(String.valueOf((Integer)item.getMessage()));
		} else if(item.getType() == NotificationItem.TYPE_BCOIN) {
			mBcoinTV.setText(String.valueOf((Integer)item.getMessage()));
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NotificationCenter.defaultCenter().deleteObserver(this);
	}
	
	private void showWindow(IngotExchange ingotExchange, int index) {
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.rkgk_ingot_exchange_confirm_layout, null);
        // The popup size is 320 by 280 passed through AppUtils.getPixels for this activity.
        mPopupWindow = new PopupWindow(view, AppUtils.getPixels(320,getActivity()), AppUtils.getPixels(280,getActivity()));
        Button confrimBtn = (Button) view.findViewById(R.id.confrim_btn);
        ImageView colseIV = (ImageView) view.findViewById(R.id.rkgk_login_close_iv);
        TextView needIngotTV = (TextView) view.findViewById(R.id.dialog_need_ingot_tv);
        TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
        nameTV.setText(ingotExchange.getRewardName());
        needIngotTV.setText("x" + ingotExchange.getNeedGold());
        ImageView iconIV = (ImageView) view.findViewById(R.id.dialog_icon_iv);
        ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(), iconIV);
        // Focusable together with outside-touchable lets a tap outside the popup close it.
        mPopupWindow.setFocusable(true); 
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        // Centered over the fragment's root view, which exists here because this runs from a row
        // click.
        mPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        confrimBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is closed before the request starts, so only the progress dialog shows
				// while waiting.
				if(mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				final ProgressDialog pDialog = new ProgressDialog(v.getContext());
				pDialog.setTips("获取数据中");
				pDialog.show();
				StoreModule.ingotExhange(ingotExchange.getRewardId(), new DefaultHttpRequestCallback<IngotExchangeResult>() {

					@Override
					public void onSuccess(IngotExchangeResult result) {
						// Only a ret of 0 counts as success; the item and its row are updated from
						// the result's remaining count before any follow-up.
						if(result.getRet() == 0) {
							updateItemData(ingotExchange.getRewardId(), result);
							updateView(index, result.getRemainNum());
							
							// Reward type 2 ends with a toast naming the reward; every other type
							// shows a general toast and then fetches the order's detail to open
							// the reward dialog.
							if(ingotExchange.getRewardType() == 2) {
								pDialog.dismiss();
								ToastUtils.showToast(ingotExchange.getRewardName() + "兑换成功！", v.getContext());
							} else {
								ToastUtils.showToast("兑换成功！", v.getContext());
								PersonalCenterModule.getRewardDetail(result.getOrderId(), new RestCallback<RewardBaseInfo>() {

									@Override
									public void onSuccess(
											RewardBaseInfo result) {
										// The fragment may have been detached while waiting; the
										// progress dialog is closed and no transaction is started.
										if (getActivity() == null) {
											pDialog.dismiss();
											return;
										}
										FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
										RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
										newFragment.setData(result);
										newFragment.show(ft, "real_pride");
										pDialog.dismiss();
									}
									
									@Override
									public void onFailure(int restCode,
											Throwable throwable) {
										pDialog.dismiss();
									}
								});	
							}
						}
					}
					
					@Override
					public void onFailure(int restcode,Throwable throwable) {
						// The failure text comes from the throwable's message.
						ToastUtils.showToast(throwable.getMessage(), v.getContext());
						pDialog.dismiss();
					}
				});
			}
		});	
       colseIV.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});	
	}
	
	/**
	 * Linear search by reward id that updates only the first match; if the list was replaced and
	 * no item has this id, nothing changes. For example, with items A, B, C and id "B", only B's
	 * remaining count is set and the loop stops at index 1.
	 */
	private void updateItemData(String rewardId, IngotExchangeResult ingotExchangeResult) {
		for(int i=0; i<mIngotExchangeList.size(); i++) {
			IngotExchange ingotExchange = mIngotExchangeList.get(i);
			if(ingotExchange.getRewardId().equals(rewardId)) {
				ingotExchange.setRemainNum(ingotExchangeResult.getRemainNum());
				break;
			}
		}
	}
	
	/**
	 * Finds the row by the view id getView gave it. If that row is scrolled out of sight the
	 * lookup returns null and nothing is drawn, but updateItemData has already changed the stored
	 * item, so the next bind of that row shows the new count.
	 */
	private void updateView(int index, int remainNum) {
		View view = mIngotListView.findViewById(index);
		if(view != null) {
			TextView textView = (TextView)view.findViewById(R.id.count_tv);
			textView.setText("x" + remainNum);
		}
	}
	
	/**
	 * Opened from a history row; does the same detail lookup as the confirm flow but shows its own
	 * progress dialog and a failure toast.
	 */
	private void loadReward(String orderId) {
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setTips("获取数据中");
		pDialog.show();
		
		PersonalCenterModule.getRewardDetail(orderId, new RestCallback<RewardBaseInfo>() {

			@Override
			public void onSuccess(RewardBaseInfo result) {
				if (getActivity() == null) {
					pDialog.dismiss();
					return;
				}
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
				newFragment.setData(result);
				newFragment.show(ft, "real_pride");
				pDialog.dismiss();
			}
			
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				// The toast uses the progress dialog's context because the fragment may no longer
				// have an activity.
				ToastUtils.showToast("获取数据失败，请重试", pDialog.getContext());
				pDialog.dismiss();
			}
		});
	}
	
	/**
	 * Binds each IngotExchange in mIngotExchangeList to a row, reusing recycled views through the
	 * ViewHolder stored in the tag.
	 */
	class IngotExchangeAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rkgk_ingot_exchange_item, null);
				viewHolder.iconIV = (ImageView)convertView.findViewById(R.id.icon_iv);
				viewHolder.nameTV = (TextView)convertView.findViewById(R.id.name_tv);
				viewHolder.countTV = (TextView)convertView.findViewById(R.id.count_tv);
				viewHolder.needIngotTV = (TextView)convertView.findViewById(R.id.need_ingot_tv);
				viewHolder.limitTV = (TextView)convertView.findViewById(R.id.limit_tv);
				viewHolder.exchangeBtn = (Button)convertView.findViewById(R.id.exchange_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// the row id is its position, so updateView can find the row later
			convertView.setId(position);
			final IngotExchange ingotExchange = mIngotExchangeList.get(position);
			// Clears the recycled image first so a previous row's icon does not stay visible while
			// the new one loads.
			viewHolder.iconIV.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(), viewHolder.iconIV);
			viewHolder.nameTV.setText(ingotExchange.getRewardName());
			
			viewHolder.countTV.setText(String.valueOf(ingotExchange.getRemainNum()));
			viewHolder.needIngotTV.setText("x" + ingotExchange.getNeedGold());
			// Hidden by default on every bind so a recycled row does not keep a limit line; a null
			// description also fails the empty-string check and is shown.
			viewHolder.limitTV.setVisibility(View.GONE);
			if(!"".equals(ingotExchange.getLimitDesc())) {
				viewHolder.limitTV.setVisibility(View.VISIBLE);
				viewHolder.limitTV.setText(ingotExchange.getLimitDesc());
			}
			
			final int index = position;
			viewHolder.exchangeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first failure: stock, then balance, then
					// limit flag. With 3 left, a balance of 50 ingots and a cost of 80, the
					// balance toast appears and no popup opens.
					if(ingotExchange.getRemainNum() <= 0) {
						ToastUtils.showToast("该物品已兑完！", getActivity());
					} else if(DataCenter.getDataCenter().getIngot() < ingotExchange.getNeedGold()) {
						ToastUtils.showToast("亲，蓝钻不足！", getActivity());
					} else if(!ingotExchange.getLimitFlag()){
						ToastUtils.showToast("请确认满足" + ingotExchange.getLimitDesc() + "条件！", getActivity(), 2000);
					} else {
						showWindow(ingotExchange, index);
					}
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are found through their view ids instead.
			return 0;
		}

		@Override
		public int getCount() {
			return mIngotExchangeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mIngotExchangeList.get(position);
		}
		
		class ViewHolder {
			ImageView iconIV;
			TextView nameTV;
			TextView countTV;
			TextView needIngotTV;
			TextView limitTV;
			Button exchangeBtn;
		}
		
	}
	
	/**
	 * Binds each IngotExchangeHistroy to a row showing name, time, order id and a colored status.
	 */
	class ExchangeHistoryAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rkgk_ingot_exchange_history_item, null);
				viewHolder.nameTV = (TextView)convertView.findViewById(R.id.name_tv);
				viewHolder.timeTV = (TextView)convertView.findViewById(R.id.time_tv);
				viewHolder.orderIdTV = (TextView)convertView.findViewById(R.id.order_id_tv);
				viewHolder.statusTV = (TextView)convertView.findViewById(R.id.status_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			IngotExchangeHistroy ingotExchangeHistroy = mIngotExchangeHistoryList.get(position);
			viewHolder.nameTV.setText(ingotExchangeHistroy.getRewardName());
			// The time is multiplied by a long literal, so a value of 90 becomes 90000 as a long
			// before formatting and the product cannot overflow an int.
			viewHolder.timeTV.setText(DateUtils.formatDate(ingotExchangeHistroy.getTime() * 1000L, "MM-dd HH:mm:ss"));
			viewHolder.orderIdTV.setText(ingotExchangeHistroy.getOrderId());
			// Statuses outside 0 to 4 fall through the switch and keep this default color.
			String color = "#2B942B";
			switch(ingotExchangeHistroy.getStatus()) {
				case 0:
				case 1:
					color = "#2B942B";
					break;
				case 2:
					color = "#D8687B";
					break;
				case 3:
					color = "#176393";
					break;
				case 4:
					color = "#D7687B";
					break;	
			}
			
			viewHolder.statusTV.setTextColor(Color.parseColor(color));
			viewHolder.statusTV.setText(ingotExchangeHistroy.getStatusDesc());
			
			// The listener is set or cleared on each bind because rows are recycled; otherwise a
			// reused row could keep another order's click handler. Type 2 rows are not clickable.
			if(ingotExchangeHistroy.getRewardType() != 2) {
				final String orderId = ingotExchangeHistroy.getOrderId();
				convertView.setOnClickListener(new OnClickListener() {
					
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

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mIngotExchangeHistoryList.get(position);
		}

		@Override
		public int getCount() {
			return mIngotExchangeHistoryList.size();
		}
		
		class ViewHolder {
			TextView nameTV;
			TextView timeTV;
			TextView orderIdTV;
			TextView statusTV;
		}
		
	}

}
