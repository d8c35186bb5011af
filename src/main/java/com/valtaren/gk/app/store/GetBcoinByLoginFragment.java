/*
 * Shows a full-screen dialog of daily login-reward tiles and lets the user claim the reward for a
 * day. setDataIntoView stores the day list and, once onCreateView has inflated the layout and set
 * the context, fills one tile per entry according to that entry's status. A claimable tile's
 * button sends a claim request; on success it redraws the tiles from the returned list and
 * dismisses. onDismiss then opens HotEventFragment while the fragment is still resumed.
 * GetBcoinAdapter is a separate list adapter over mList that claims through StoreModule instead.
 */
package com.valtaren.gk.app.store;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.HotEventFragment;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.GetBcoinByLoginStatus;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.store.LoginGetBcoin;
import com.valtaren.gk.model.store.LoginGetBcoinResult;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.widget.ToastUtils;

import java.io.IOException;

/**
 * 商城连续登陆领取金币页面
 */
public class GetBcoinByLoginFragment extends DialogFragment {

	/**
	 * Set in onCreateView from the inflated root. getBitmapDrawableFromRes reads it, so tiles can
	 * only be drawn after inflation, which the mContainer check in setDataIntoView ensures.
	 */
	private Context mContext;
	/**
	 * Backing list for GetBcoinAdapter; it starts empty.
	 */
	private GacObjectList<LoginGetBcoin> mList = GacObject.Factory
			.createList(LoginGetBcoin.class);
	private final int DAYS = 7;
	private LayoutInflater mInflater;
	private ViewGroup mContainer;
	/**
	 * Holds the last list given to setDataIntoView, so onCreateView can draw a list supplied
	 * before the view existed.
	 */
	GacObjectList<LoginGetBcoin> mDaysList;
	public static GetBcoinByLoginFragment newInstance() {
		return new GetBcoinByLoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Used only by GetBcoinAdapter.getView when inflating rows.
		mInflater = getLayoutInflater(savedInstanceState);
	}
	
	/**
	 * Can be called before or after onCreateView. Before inflation it only stores the list; after,
	 * it also redraws each tile. A null list draws nothing.
	 */
	public void setDataIntoView(GacObjectList<LoginGetBcoin> daysList) throws IOException{
		mDaysList = daysList;
		if(mContainer!=null && daysList!=null){
			for (int i = 0; i < daysList.size(); i++) {
				LoginGetBcoin one = daysList.get(i);
				// Child 1 of the root holds rows of four tiles, so entry i goes to row i/4, column
				// i%4; for example, i=5 lands in row 1, column 1. The list must not have more
				// entries than the layout has tiles.
				ViewGroup childContainer = (ViewGroup) ((ViewGroup) mContainer.getChildAt(1)).getChildAt(i / 4);
				ViewGroup oneDay = (ViewGroup) childContainer.getChildAt(i % 4);
				// Tiles with no matching entry keep the visibility set in the layout.
				oneDay.setVisibility(View.VISIBLE);
				ImageView iv = (ImageView) oneDay.findViewById(R.id.rkgk_mall_login_get_coin_oneday_iv);
				TextView tv = (TextView) oneDay.findViewById(R.id.rkgk_mall_login_get_coin_oneday_tv);
				Button btn = (Button) oneDay.findViewById(R.id.rkgk_mall_login_get_coin_oneday_btn);
				
				
				int status = one.getStatus(); // 1:可领取 0:已领取 2:未领取
				// A status other than 0, 1 or 2 falls to default and leaves the tile as the layout
				// defines it.
				switch (status) {
				case 0: // 已领取
				{
					BitmapDrawable background = getBitmapDrawableFromRes(R.drawable.rkgk_mall_already_get_coin_bg_img);
					// day number drawables are consecutive resource ids
					BitmapDrawable dayNum = getBitmapDrawableFromRes(2130837736 + i);
					dayNum.setGravity(Gravity.TOP | Gravity.LEFT);
					dayNum.setBounds(0, 0, background.getBounds().width() / 2, background.getBounds().height() / 2);
					// The background is the bottom layer and the day number is drawn above it at
					// top-left.
					LayerDrawable layer = new LayerDrawable(new Drawable[] { background, dayNum });
					iv.setImageDrawable(layer);
					
					tv.setText(String.valueOf(one.getBcoin()));
					tv.setTextColor(0xff787878);
					
					btn.setClickable(false);
					btn.setText("已领取");
					btn.setTextColor(0xffcfcfcf);
					btn.setShadowLayer(2, 2, 2, 0xff676767);
					btn.setBackgroundResource(R.drawable.rkgk_gray_button_layer_list);
				}
				break;
				
				case 1: // 可领取
				{
					final BitmapDrawable cur_background = getBitmapDrawableFromRes(R.drawable.rkgk_mall_can_get_coin_bg_img);
					// Claimable and upcoming tiles take the day number from a different
					// consecutive series than claimed tiles. In every series, entry i uses the
					// i-th drawable.
					final BitmapDrawable cur_dayNum = getBitmapDrawableFromRes(2130837745 + i);
					final LayerDrawable cur_layer = new LayerDrawable(new Drawable[] { cur_background, cur_dayNum });
					cur_dayNum.setGravity(Gravity.TOP | Gravity.LEFT);
					cur_dayNum.setBounds(0, 0, cur_background.getBounds().width() / 2, cur_background.getBounds().height() / 2);
					iv.setImageDrawable(cur_layer);
					
					// The image keeps its button as its tag, so tapping the picture runs the same
					// claim click as the button.
					iv.setTag(btn);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Button b = (Button) v.getTag();
							
							b.performClick();
						}
					});
					
					tv.setText(String.valueOf(one.getBcoin()));
					tv.setTextColor(0xfff3c62d);
					
					// The tag holds the 1-based day sent as login_days; for example, i=2 sends
					// "3".
					btn.setTag(i + 1);
					btn.setText("领取");
					btn.setBackgroundResource(R.drawable.rkgk_yellow_button_layer_list);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							RequestParams params = new RequestParams();
							params.put("method", "activity.get_continue_login_bcoin");
							params.put("login_days", String.valueOf((Integer) v.getTag()));
							
							// A ret of 0 shows success, redraws from the returned list and closes
							// the dialog. Any other ret, or a failed request, only shows the
							// failure toast and leaves the tiles unchanged.
							GKHttpWrapper.get(params, LoginGetBcoinResult.class, new RestCallback<LoginGetBcoinResult>() {
								@Override
								public void onSuccess(LoginGetBcoinResult result) {
									int ret = result.getRet();
									if(ret==0){
										ToastUtils.showToast("领取成功", mContainer.getContext());
										GacObjectList<LoginGetBcoin> daysList = result.getLoginRewardList();
										try {
											// The redraw also replaces mDaysList, so a later
											// onCreateView on this instance draws the updated
											// statuses.
											setDataIntoView(daysList);
										} catch (IOException e) {
											e.printStackTrace();
										}
										
										dismiss();
									}else{
										ToastUtils.showToast("领取失败", mContainer.getContext());
									}
								}
								@Override
								public void onFailure(int restCode, Throwable throwable) {
									ToastUtils.showToast("领取失败", mContainer.getContext());
								}
							});
						}
					});
				}
				break;
				
				case 2: // 未领取
				{
					BitmapDrawable next_background = getBitmapDrawableFromRes(R.drawable.rkgk_mall_can_get_coin_bg_img);
					BitmapDrawable next_dayNum = getBitmapDrawableFromRes(2130837745 + i);
					Drawable mask = getResources().getDrawable(R.drawable.rkgk_mask_shape_drawable);
					// The mask is a third layer over the background and day number.
					LayerDrawable next_layer = new LayerDrawable(new Drawable[] { next_background, next_dayNum, mask });
					next_dayNum.setGravity(Gravity.TOP | Gravity.LEFT);
					next_dayNum.setBounds(0, 0, next_background.getBounds().width() / 2, next_background.getBounds().height() / 2);
					iv.setImageDrawable(next_layer);
					
					tv.setText(String.valueOf(one.getBcoin()));
					tv.setTextColor(0xffe2ce6f);
					
					// This case sets no listener, so the button has no claim action.
					btn.setClickable(false);
					btn.setText("未领取");
					btn.setTextColor(0x55fff4e2);
					btn.setShadowLayer(2, 2, 2, 0xffca681d);
					btn.setBackgroundResource(R.drawable.rkgk_yellow_button_layer_mask_list);
				}
				break;
				
				default:
					break;
				}
			}
		}
		
	}
	
	private BitmapDrawable getBitmapDrawableFromRes(int id) throws IOException {
		// With inScaled off, the bitmap keeps the pixel size of the resource file rather than
		// being scaled for screen density.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id, opts);
		BitmapDrawable background = new BitmapDrawable(bitmap);
		return background;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the dialog attaches the returned view
		// itself.
		mContainer = (ViewGroup) inflater.inflate(R.layout.rkgk_mall_online_get_coin_layout, container, false);
		mContext = mContainer.getContext();
		
		try {
			// Draws any list stored before the view existed; a null mDaysList is skipped by the
			// check in setDataIntoView.
			setDataIntoView(mDaysList);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Closing through dismiss() reaches onDismiss, which may open HotEventFragment.
		mContainer.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return mContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// A dismissal from the close icon or a successful claim opens HotEventFragment; one that
		// comes with the host's teardown (the fragment no longer resumed) opens nothing.
		if (!isResumed()) {
			return;
		}
		// Each qualifying dismissal begins a new transaction and shows a new HotEventFragment
		// under the tag "hotEvent".
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		new HotEventFragment().show(ft, "hotEvent");
	}

	/**
	 * Binds each LoginGetBcoin in mList to a row showing its login days and coin amount, with a
	 * button that claims through StoreModule.getBcoinByLogin.
	 */
	class GetBcoinAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their view lookups cached in a ViewHolder, which is
			// reused when Android hands back a recycled row.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.rkgk_match_gridview_item, null);
				viewHolder.nameTV = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.bcoinTV = (TextView) convertView
						.findViewById(R.id.bcoin_tv);
				viewHolder.getBcoinBtn = (Button) convertView
						.findViewById(R.id.get_bcoin_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LoginGetBcoin loginGetBcoin = mList.get(position);

			viewHolder.nameTV.setText(String.valueOf(loginGetBcoin.getLoginDays()));
			viewHolder.bcoinTV.setText(String.valueOf(loginGetBcoin.getBcoin()));
			// The listener is replaced on every bind. When the response status is 0 it disables
			// the tapped button; any other status leaves it enabled.
			viewHolder.getBcoinBtn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							final Button button = (Button) view;
							StoreModule.getBcoinByLogin(new DefaultHttpRequestCallback<GetBcoinByLoginStatus>() {

								@Override
								public void onSuccess(GetBcoinByLoginStatus result) {
									int status = result.getStatus();
									if (status == 0) {
										button.setEnabled(false);
									}
								}
							});
						}
					});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// The position indexes mList directly, like getView and getCount.
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		class ViewHolder {
			TextView nameTV;
			TextView bcoinTV;
			Button getBcoinBtn;
		}

	}

}
