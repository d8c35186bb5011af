/*
 * Fetches the player's medal list from MatchModule behind a progress dialog and, on success,
 * builds the screen: a tip line with the earned count, the total and the percentile, then one tile
 * per medal split across two horizontal rows. Tapping a tile clears its new badge, reporting this
 * through MatchModule.setMedalChecked when the medal is flagged new, and opens MedalDetailActivity
 * with the medal's fields packed into a Bundle. Views are looked up only once the list arrives, so
 * the scroll step and the tile width both come from the container width at that moment.
 */
package com.valtaren.gk.app.medal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.medal.MedalInfo;
import com.valtaren.gk.model.medal.MedalListResult;
import com.valtaren.gk.tools.GKTools;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.CustomHScrollView;
import com.valtaren.gk.widget.ProgressDialog;

public class MedalActivity extends FatherFragmentActivity implements
		OnClickListener {
	private GacObjectList<MedalInfo> medalList;
	private LinearLayout layout01, layout02;
	private CustomHScrollView horizontalScrollView;
	private TextView mMedalTipTv;
	private DisplayImageOptions mGVItemImageOptions;
	private GridView mMedalGV;
	private int width;
	View mContainer;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_medal_layout);
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mContainer = findViewById(R.id.rkgk_real_reward_list_ll);
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		layout01 = (LinearLayout) findViewById(R.id.medal_content1);
		layout02 = (LinearLayout) findViewById(R.id.medal_content2);
		XLog.i("msg","width: "+width);
		horizontalScrollView = (CustomHScrollView) findViewById(R.id.horizontal_list_view);
		// A quarter of the container width, the same width each tile gets in processView: a 720 px
		// container gives 180 px.
		horizontalScrollView.setEquelWidth(mContainer.getWidth() / 4);
		mMedalTipTv = (TextView) findViewById(R.id.medal_tip_tv);
	}

	private void initData() {
		mGVItemImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTips(getString(R.string.rkgk_wait));
		mProgressDialog.show();
		MatchModule.getMedalList(new RestCallback<MedalListResult>() {

			@Override
			public void onSuccess(MedalListResult result) {
				mProgressDialog.dismiss();
				// The only call to initView; on failure the dialog just closes and no views are
				// looked up.
				initView();
				String tips = "已经获得了" + result.getAchieveMyNum() + "/"
						+ result.getAchieveMaxNum() + ",超过了"
						+ result.getAchieveRankPer() + "%的玩家";
				TextPaint tp = mMedalTipTv.getPaint();
				tp.setFakeBoldText(true);
				tp.setShadowLayer(0.5f, 1.5f, 1.5f,
						Color.parseColor("#BD7200")); // 设置阴影
				mMedalTipTv.setText(tips);
				medalList = result.getAchieves();
				// A null or empty list leaves both rows empty.
				if (medalList != null && medalList.size() > 0) {
					int numColumns = medalList.size();
					// split the medals into two rows, the first row taking the extra one
					if (numColumns % 2 == 1) {
						numColumns = numColumns / 2 + 1;
					} else {
						numColumns = numColumns / 2;
					}
					for (int i = 0; i < numColumns; i++) {
						processView(medalList.get(i), true);
					}
					for (int i = numColumns; i < medalList.size(); i++) {
						processView(medalList.get(i), false);
					}
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mProgressDialog.dismiss();
				XLog.e("msg", "restCode:" + restCode);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void processView(final MedalInfo medalInfo, boolean isFirstRow) {
		// Null entries are skipped, so a row can end up with fewer tiles than counted.
		if (medalInfo != null) {
			FrameLayout view = (FrameLayout) FrameLayout.inflate(this,
					R.layout.rkgk_medal_gridview_item, null);
			final ImageView newIV = (ImageView) view
					.findViewById(R.id.medal_gridview_item_new);
			ImageView imageIV = (ImageView) view
					.findViewById(R.id.medal_gridview_item_image);
			TextView nameTV = (TextView) view
					.findViewById(R.id.medal_gridview_item_text);

			ImageLoader.getInstance().displayImage(medalInfo.getIcon(), imageIV,
					mGVItemImageOptions);
			GKTools.setShadow(nameTV);
			nameTV.setText(medalInfo.getName());
			// The new badge shows only for a medal that is both new and earned.
			if (medalInfo.getNew() && medalInfo.getIsGet()) {
				newIV.setVisibility(View.VISIBLE);
			} else {
				newIV.setVisibility(View.INVISIBLE);
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both callbacks ignore the reply, and the badge is hidden locally right away.
					if (medalInfo.getNew()) {
						MatchModule.setMedalChecked(medalInfo.getAchieveId(),
								new RestCallback<GacRestObject>() {

									@Override
									public void onSuccess(GacRestObject result) {

									}

									@Override
									public void onFailure(int restCode,
											Throwable throwable) {

									}
								});
						newIV.setVisibility(View.INVISIBLE);
					}
					Intent intent = new Intent();
					intent.setClass(MedalActivity.this,
							MedalDetailActivity.class);
					// These keys must match the ones MedalDetailActivity reads from the
					// "MedalInfo" bundle.
					Bundle value = new Bundle();
					value.putString("name", medalInfo.getName());
					value.putString("icon", medalInfo.getIcon());
					value.putBoolean("is_get", medalInfo.getIsGet());
					value.putString("desc", medalInfo.getDesc());
					value.putString("get_time", medalInfo.getGetTime());
					value.putInt("progress_bar_max",
							medalInfo.getProgressBarMax());
					value.putInt("progress_bar_my",
							medalInfo.getProgressBarMy());
					intent.putExtra("MedalInfo", value);
					startActivity(intent);
				}
			});
			// A quarter of the container width per tile, so four tiles span the container.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mContainer.getWidth() / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (isFirstRow) {
				layout01.addView(view, params);
			} else {
				layout02.addView(view, params);
			}
		}
	}
}
