/*
 * Shows one page of up to three recharge cards, taken from the recharge info held by the hosting
 * RechargeActivity and picked by the page index passed to newInstance. Each card gets a
 * ClickListener. For type 0 items it starts a money payment through PaymentModule. For type 1
 * items it checks the cached ingot balance and opens a confirmation dialog, which calls
 * StoreModule.ingotExhange behind a progress dialog. The fragment keeps no item data of its own
 * and reads the activity's RechargeInfo each time a view is built.
 */
package com.valtaren.gk.app.store;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.PaymentModule;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.store.IngotExchangeResult;
import com.valtaren.gk.model.store.RechargeInfo;
import com.valtaren.gk.model.store.RechargeInfoItem;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

public class RechargeItemFragment extends Fragment {

	/**
	 * Zero-based page number, read from the arguments in onCreate; page n shows items 3n to 3n+2.
	 */
	private int index;

	/**
	 * The cast means attaching this fragment to any other activity throws ClassCastException; the
	 * returned info may be null.
	 */
	private RechargeInfo getRechargeInfo() {
		RechargeActivity activity = (RechargeActivity) getActivity();
		return activity.getRechargeInfo();
	}

	/**
	 * The index travels in the arguments bundle rather than a constructor, so it is still there
	 * when the system re-creates the fragment.
	 */
	public static RechargeItemFragment newInstance(int index) {
		RechargeItemFragment newFragment = new RechargeItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to page 0 when the key is missing; getArguments() must be non-null, which
		// holds for instances made by newInstance.
		index = getArguments().getInt("index", 0);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.rkgk_bargain_exchange_item, container, false);
		initData(view);
		return view;
	}

	/**
	 * Page `index` covers items index*3 to index*3+2. Unused slots are set INVISIBLE rather than
	 * GONE, so the filled cards keep their positions in the layout. A page the system restores
	 * before the activity has its recharge info is left as the layout gives it.
	 */
	private void initData(View view) {
		if (getRechargeInfo() == null) {
			return;
		}
		GacObjectList<RechargeInfoItem> rechargeInfoItems = getRechargeInfo().getInfo();

		// For 7 items, pages 0 and 1 get 3 and page 2 gets 7 % 3 = 1, so only item 6 fills the
		// first slot.
		int itemCount = canDisplayCount(rechargeInfoItems);

		View laytoutItem1 = view.findViewById(R.id.item1);
		View laytoutItem2 = view.findViewById(R.id.item2);
		View laytoutItem3 = view.findViewById(R.id.item3);
		if (itemCount == 1) {
			initItemData(laytoutItem1, rechargeInfoItems.get(index * 3), index * 3);
			laytoutItem2.setVisibility(View.INVISIBLE);
			laytoutItem3.setVisibility(View.INVISIBLE);
		} else if (itemCount == 2) {
			initItemData(laytoutItem1, rechargeInfoItems.get(index * 3), index * 3);
			initItemData(laytoutItem2, rechargeInfoItems.get(index * 3 + 1), index * 3 + 1);
			laytoutItem3.setVisibility(View.INVISIBLE);
		} else if (itemCount == 3) {
			initItemData(laytoutItem1, rechargeInfoItems.get(index * 3), index * 3);
			initItemData(laytoutItem2, rechargeInfoItems.get(index * 3 + 1), index * 3 + 1);
			initItemData(laytoutItem3, rechargeInfoItems.get(index * 3 + 2), index * 3 + 2);
		}
	}

	/**
	 * Keeps the tapped card's item and routes by its type: 0 pays with money, 1 spends ingots, and
	 * any other type does nothing.
	 */
	private class ClickListener implements View.OnClickListener {
		private RechargeInfoItem item;

		public ClickListener(RechargeInfoItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item.getType() == 0) {
				// Login type 2 only adds an advisory toast; the payment below still starts.
				if (DataCenter.getDataCenter().getLoginType() == 2) {
					ToastUtils.showToast("为了你的财产安全，建议您登录后再进行充值操作！",
							getActivity(), 1);
				}


				// The product name is the coin amount plus the coin label, the price is the item's
				// rmb value as text, and the tapped view is handed to PaymentModule.
				PaymentModule.getInstance().gotoPayment(getActivity(), item.getBcoin() + "金币",
						String.valueOf(item.getRmb()), v);
			} else if (item.getType() == 1) {

				// Type 1 items use the rmb field as the ingot price, checked against the balance
				// cached in DataCenter; for example, a price of 60 against 50 ingots shows the
				// shortage toast and opens no dialog.
				if (item.getRmb() > DataCenter.getDataCenter().getIngot()) {
					ToastUtils.showToast("亲，蓝钻不足啦！", getActivity());
				} else {
					showExchangeDailog(item);
				}

			}
		}
	}

	/**
	 * Both the pay area and the whole card get the same listener, so either tap acts the same;
	 * position is not read here.
	 */
	private void initItemData(View laytoutItem, final RechargeInfoItem rechargeInfoItem, int position) {
		ClickListener payListener = new ClickListener(rechargeInfoItem);

		TextView bcoin = (TextView) laytoutItem.findViewById(R.id.bcoin);

		ImageView bcoin_icon = (ImageView) laytoutItem.findViewById(R.id.bcoin_icon);

		LinearLayout pay = (LinearLayout) laytoutItem.findViewById(R.id.pay_ll);
		ImageView payIcon = (ImageView) laytoutItem.findViewById(R.id.pay_icon);
		TextView require = (TextView) laytoutItem.findViewById(R.id.require);
		ImageView label = (ImageView) laytoutItem.findViewById(R.id.label);

		// A null or empty label URL skips loading and leaves the layout's default label image.
		if (rechargeInfoItem.getLabelUrl() != null && !rechargeInfoItem.getLabelUrl().equals("")) {
			ImageLoader.getInstance().displayImage(rechargeInfoItem.getLabelUrl(), label);
		}

		bcoin.setText(rechargeInfoItem.getBcoin() + "金币");
		require.setText(String.valueOf(rechargeInfoItem.getRmb()));

		// Only type 1 cards are restyled; other types keep the layout's default pay button.
		if (rechargeInfoItem.getType() == 1) {
			// 蓝钻兑换
			pay.setBackgroundResource(R.drawable.rkgk_exchange_btn_selector);
			require.setTextColor(Color.parseColor("#F8F0D4"));
			payIcon.setImageResource(R.drawable.rkgk_recharge_diamond_icon);
		}

		pay.setOnClickListener(payListener);
		laytoutItem.setOnClickListener(payListener);

		bcoin_icon.setImageResource(getImg(rechargeInfoItem.getBcoin()));

	}

	/**
	 * Maps a coin amount to one of four icons by band: up to 10000, 10001 to 50000, 50001 to
	 * 100000, and above. For example, 30000 gives the second icon, and zero or negative amounts
	 * fall in the first band.
	 */
	private int getImg(int bcoin) {
		int bcoinIcon = 0;
		if (bcoin <= 10000) {
			bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_1;
		} else if (bcoin <= 50000 && bcoin > 10000) {
			bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_2;
		} else if (bcoin <= 100000 && bcoin > 50000) {
			bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_3;
		} else {
			bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_4;
		}
		return bcoinIcon;
	}

	/**
	 * count is the page total, ceil(size / 3), so 8 items give 3 pages. The last page, or any
	 * index past it, returns the remainder 8 % 3 = 2 when size is not a multiple of 3; every other
	 * page returns 3.
	 */
	private int canDisplayCount(GacObjectList<RechargeInfoItem> rechargeInfoItems) {
		int count = (int) Math.ceil(rechargeInfoItems.size() / 3.0);
		if (index >= count - 1 && rechargeInfoItems.size() % 3 != 0) {
			return rechargeInfoItems.size() % 3;
		} else {
			return 3;
		}
	}

	private void showExchangeDailog(final RechargeInfoItem item) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.rkgk_ingot_exchange_confirm_layout, null);
		final Dialog dialog = new Dialog(
				getActivity(), R.style.RkGacMainMenuTheme);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// The window size is set after setContentView and before show, so it applies when the
		// dialog first appears.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = AppUtils.getPixels(280,
				getActivity());
		lp.height = AppUtils.getPixels(220,
				getActivity());
		dialogWindow.setAttributes(lp);

		Button confrimBtn = (Button) view.findViewById(R.id.confrim_btn);
		ImageView colseIV = (ImageView) view.findViewById(R.id.rkgk_login_close_iv);
		TextView needIngotTV = (TextView) view.findViewById(R.id.dialog_need_ingot_tv);
		TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
		nameTV.setText(item.getBcoin() +"金币");
		needIngotTV.setText("需" + item.getRmb() + "蓝钻");
		ImageView iconIV = (ImageView)view.findViewById(R.id.dialog_icon_iv);
		// Uses the same icon banding as the card, so the dialog matches the tapped item.
		iconIV.setImageResource(getImg(item.getBcoin()));

		colseIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		confrimBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation closes before the request, so the same dialog cannot be
				// confirmed again while the exchange is running.
				if (dialog != null) {
					dialog.dismiss();
				}
				final ProgressDialog mProgressDialog = new ProgressDialog(
						getActivity());
				mProgressDialog
						.setTips(getActivity().getString(R.string.rkgk_wait));
				mProgressDialog.show();

				// The exchange is identified by the item's reward id. Both callbacks dismiss the
				// progress dialog; success toasts the coin amount and failure toasts the
				// throwable's message.
				StoreModule.ingotExhange(item.getRewardId(),
						new DefaultHttpRequestCallback<IngotExchangeResult>() {

					@Override
					public void onSuccess(IngotExchangeResult result) {
						mProgressDialog.dismiss();
						ToastUtils.showToast(item.getBcoin() + "金币兑换成功", getActivity());

					}

					@Override
					public void onFailure(int restCode,
										  Throwable throwable) {
						mProgressDialog.dismiss();
						ToastUtils.showToast(throwable.getMessage(), getActivity());
					}
				});
			}
		});

		dialog.show();

	}

}
