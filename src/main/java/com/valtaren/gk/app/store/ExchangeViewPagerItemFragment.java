/*
 * Shows one page of an exchange pager: up to three exchange items taken from the list held by the
 * hosting ExchangeActivity, in positions index*3 to index*3+2. Each item gets its name, icon,
 * optional limit progress, remaining count and cost. Its background is grayed when the item cannot
 * be exchanged now. A tap re-checks the conditions and either explains the refusal with a toast or
 * opens a confirm dialog. Confirming sends the exchange request through StoreModule; for rewards
 * whose type is not 2, it then fetches the reward detail by order id and shows it in a
 * RealPrideDialogFragment.
 */
package com.valtaren.gk.app.store;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.app.personalcenter.RealPrideDialogFragment;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.model.store.IngotExchange;
import com.valtaren.gk.model.store.IngotExchangeResult;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

public class ExchangeViewPagerItemFragment extends Fragment {

	private int index;
	private LayoutInflater mInflater;

	public static ExchangeViewPagerItemFragment newInstance(int index) {
		ExchangeViewPagerItemFragment newFragment = new ExchangeViewPagerItemFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page number comes from the arguments set by newInstance; if the key is absent the
		// first page (0) is used.
		index = getArguments().getInt("index", 0);
		// Kept because showWindow inflates the confirm dialog layout outside onCreateView, where
		// no inflater is passed in.
		mInflater = getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_exchange_data_viewpager_layout,
				container, false);
		initData(view);
		return view;
	}

	private void initData(View view) {
		ExchangeActivity main = (ExchangeActivity) getActivity();
		GacObjectList<IngotExchange> exchangeList = main.getExchangeList();
		// Empty only for a page the system restores before the activity has its list again: it is
		// left as the layout gives it.
		if (exchangeList.size() == 0) {
			return;
		}
		// Slot k on this page shows list item index*3+k. For 7 items, pages 0 and 1 fill three
		// slots and page 2 fills one (item 6); unfilled slots keep the visibility the layout gives
		// them.
		int tabCount = canDisplayCount(exchangeList);
		View laytoutItem1, laytoutItem2, laytoutItem3;
		if (tabCount == 1) {
			laytoutItem1 = view.findViewById(R.id.match_item1);
			laytoutItem1.setVisibility(View.VISIBLE);
			initItemData(laytoutItem1, exchangeList.get(index * 3));
		} else if (tabCount == 2) {
			laytoutItem1 = view.findViewById(R.id.match_item1);
			laytoutItem2 = view.findViewById(R.id.match_item2);
			initItemData(laytoutItem1, exchangeList.get(index * 3));
			initItemData(laytoutItem2, exchangeList.get(index * 3 + 1));
		} else if (tabCount == 3) {
			laytoutItem1 = view.findViewById(R.id.match_item1);
			laytoutItem2 = view.findViewById(R.id.match_item2);
			laytoutItem3 = view.findViewById(R.id.match_item3);
			initItemData(laytoutItem1, exchangeList.get(index * 3));
			initItemData(laytoutItem2, exchangeList.get(index * 3 + 1));
			initItemData(laytoutItem3, exchangeList.get(index * 3 + 2));
		}
	}

	private void initItemData(View laytoutItem, final IngotExchange ingotExchange) {
		laytoutItem.setVisibility(View.VISIBLE);
		TextView titleTV = (TextView) laytoutItem.findViewById(R.id.title_tv);
		ImageView rewardIconIV = (ImageView) laytoutItem
				.findViewById(R.id.reward_icon_iv);
		TextView remainingQtyTV = (TextView) laytoutItem
				.findViewById(R.id.remaining_qty_tv);
		TextView blueDiamondsRequireTV = (TextView) laytoutItem
				.findViewById(R.id.blue_diamonds_require_tv1);
		ProgressBar limitProgressBar = (ProgressBar) laytoutItem
				.findViewById(R.id.limit_progressbar);
		RelativeLayout limitRL = (RelativeLayout) laytoutItem
				.findViewById(R.id.limit_rl);
		ImageView limitIconIV = (ImageView) laytoutItem
				.findViewById(R.id.limit_icon_iv);
		TextView limitRateTV = (TextView) laytoutItem
				.findViewById(R.id.limit_rate_tv);
		LinearLayout exchangeBtn = (LinearLayout) laytoutItem
				.findViewById(R.id.exchagne_ll);

		titleTV.setText(ingotExchange.getRewardName());
		ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(),
				rewardIconIV);

		// Limit types other than the three checked here leave the limit row as the layout gives
		// it.
		if ("not".equals(ingotExchange.getLimitType())) {
			// 无限制，隐藏进度条;
			limitRL.setVisibility(View.GONE);
		} else if ("exp".equals(ingotExchange.getLimitType())) {
			limitRL.setVisibility(View.VISIBLE);
			limitIconIV.setImageResource(R.drawable.rkgk_exchange_exp_icon);
			// Integer percentage of the requirement reached: limitNum 3 of limitMinNum 10 gives
			// 3*100/10 = 30, and the text below reads "3/10".
			int progress = ingotExchange.getLimitNum() * 100
					/ ingotExchange.getLimitMinNum();
			limitProgressBar.setProgress(progress);
			limitRateTV.setText(ingotExchange.getLimitNum() + "/"
					+ ingotExchange.getLimitMinNum());
		} else if ("match_num".equals(ingotExchange.getLimitType())) {
			limitRL.setVisibility(View.VISIBLE);
			limitIconIV.setImageResource(R.drawable.rkgk_exchange_match_num_icon);
			int progress = ingotExchange.getLimitNum() * 100
					/ ingotExchange.getLimitMinNum();
			limitProgressBar.setProgress(progress);
			limitRateTV.setText(ingotExchange.getLimitNum() + "/"
					+ ingotExchange.getLimitMinNum());
		}

		remainingQtyTV.setText("(剩余" + ingotExchange.getRemainNum() + "个)");
		blueDiamondsRequireTV.setText(String.valueOf(ingotExchange.getNeedGold()));
		XLog.i("store_dev", ingotExchange.getRemainNum() + " " +ingotExchange.getLimitFlag()  + " " +DataCenter.getDataCenter().getIngot() + " " +ingotExchange.getNeedGold() );
		// Only the background changes, so the item stays clickable; onClick repeats these checks
		// and explains which one failed.
		if (ingotExchange.getRemainNum() <= 0 ||!ingotExchange.getLimitFlag() || DataCenter.getDataCenter().getIngot() < ingotExchange.getNeedGold()) {
			exchangeBtn
					.setBackgroundResource(R.drawable.rkgk_exchange_gray_disable_btn);
		} 
		// The whole item is the tap target. The checks run in a fixed order (stock, then balance,
		// then limit flag), so only the first failing reason is shown. The balance is read from
		// DataCenter at tap time, not when the page was drawn.
		laytoutItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ingotExchange.getRemainNum() <= 0) {
					ToastUtils.showToast("已经兑换完鸟！", getActivity());
				} else if (DataCenter.getDataCenter().getIngot() < ingotExchange
						.getNeedGold()) {
					ToastUtils.showToast("亲，蓝钻不够鸟！", getActivity());
				} else if (!ingotExchange.getLimitFlag()) {
					// This toast includes the limit description and uses the overload with an
					// explicit 2000 duration.
					ToastUtils.showToast("请确认满足" + ingotExchange.getLimitDesc()
							+ "条件！", getActivity(), 2000);
				} else {
					showWindow(ingotExchange, index);
				}
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private int canDisplayCount(GacObjectList<IngotExchange> exchangeList) {
		// Number of pages for the whole list, rounded up: 7 items / 3 = 2.33, giving 3 pages.
		int count = (int) Math.ceil(exchangeList.size() / 3d);
		// Only the last page can be short, and only when the size is not a multiple of three. With
		// 7 items, page 2 returns 7 % 3 = 1; with 6 items every page returns 3.
		if (index >= count - 1 && exchangeList.size() % 3 != 0) {
			return exchangeList.size() % 3;
		}
		return 3;
	}

	private void showWindow(final IngotExchange ingotExchange, int index) {
		final LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.rkgk_ingot_exchange_confirm_layout, null);
		final Dialog dialog = new Dialog(getActivity(),
				R.style.RkGacMainMenuTheme);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Fixed 280 by 220 size, passed through AppUtils.getPixels with the current activity
		// before being written back to the window attributes.
		lp.width = AppUtils.getPixels(
				280, getActivity()); // 宽高
		lp.height = AppUtils.getPixels(
				220, getActivity());
		dialogWindow.setAttributes(lp);

		final Button confrimBtn = (Button) view.findViewById(R.id.confrim_btn);
		ImageView colseIV = (ImageView) view.findViewById(R.id.rkgk_login_close_iv);
		TextView needIngotTV = (TextView) view
				.findViewById(R.id.dialog_need_ingot_tv);
		TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
		nameTV.setText(ingotExchange.getRewardName());
		needIngotTV.setText("需" + ingotExchange.getNeedGold() + "个蓝钻");
		ImageView iconIV = (ImageView) view.findViewById(R.id.dialog_icon_iv);
		ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(),
				iconIV);

		confrimBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The confirm dialog is closed before the request starts, so only the progress
				// dialog stays on screen while waiting.
				if (dialog != null) {
					dialog.dismiss();
				}
				final ProgressDialog pDialog = new ProgressDialog(v.getContext());
				pDialog.setTips("获取数据中");
				pDialog.show();
				// The exchange is keyed by the reward id alone; the callback decides success from
				// the result's ret field.
				StoreModule.ingotExhange(ingotExchange.getRewardId(),
						new DefaultHttpRequestCallback<IngotExchangeResult>() {
							@Override
							public void onSuccess(final IngotExchangeResult result) {
								// Ret 0 is success. Type 2 rewards end with a toast naming the
								// reward; other types show a generic toast and then load the
								// order's reward detail.
								if (result.getRet() == 0) {
									// 兑换成功
									if (ingotExchange.getRewardType() == 2) {
										pDialog.dismiss();
										ToastUtils.showToast(
												ingotExchange.getRewardName() + "兑换成功！",
												v.getContext());
									} else {
										ToastUtils.showToast("兑换成功！", v.getContext());
										// 获取实体奖品详情
										PersonalCenterModule.getRewardDetail(
												result.getOrderId(),
												new RestCallback<RewardBaseInfo>() {

													@Override
													public void onSuccess(
															RewardBaseInfo result) {
														// The detail arrives asynchronously; if the fragment
														// has been detached by then there is no activity to
														// host the detail dialog, so the progress dialog is
														// closed and nothing else is shown.
														if (getActivity() == null) {
															pDialog.dismiss();
															return;
														}
														// 弹出实体奖品详情框
														FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
														RealPrideDialogFragment newFragment = RealPrideDialogFragment
																.newInstance();
														newFragment.setData(result);
														// The detail dialog is shown through the activity's
														// support fragment manager under the tag
														// "real_pride".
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
							};

							@Override
							public void onFailure(int restCode, Throwable throwable) {
								// 兑换失败
								ToastUtils.showToast(throwable.getMessage(),
										v.getContext());
								pDialog.dismiss();
							}
						});
			}
		});

		// Closing sends no request; it only dismisses the confirm dialog.
		colseIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
}
