/*
 * Shows one medal's details from the "MedalInfo" bundle that MedalActivity puts in the intent:
 * icon, description, name, and either the award date or a progress bar. Earned medals get star and
 * light images, an enabled name background and a slowly rotating background. Unearned ones hide
 * these and, when a goal is set, show a bar scaled to the player's progress. initView must run
 * before initData, which writes into the views it finds.
 */
package com.valtaren.gk.app.medal;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.tools.DateUtils;
import com.valtaren.gk.tools.GKTools;

public class MedalDetailActivity extends FatherFragmentActivity implements
		OnClickListener {
	private ImageView imageIV;
	private ImageView bgLightIV;
	private ImageView bgStarIV;
	private ImageView bgIV;
	private TextView nameTV;
	private TextView contentTV;
	private TextView timeTV;
	private TextView progressMsgTV;
	private DisplayImageOptions mGVItemImageOptions;
	private FrameLayout progressFL;
	private ImageView progressFgIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_medal_detail_layout);
		initView();
		initData();
	}

	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		bgIV = (ImageView) findViewById(R.id.medal_detail_bg_iv);
		bgStarIV = (ImageView) findViewById(R.id.medal_detail_bg_star);
		bgLightIV = (ImageView) findViewById(R.id.medal_detail_bg_light);
		imageIV = (ImageView) findViewById(R.id.medal_detail_image_iv);
		nameTV = (TextView) findViewById(R.id.medal_detail_medalname_tv);
		contentTV = (TextView) findViewById(R.id.medal_detail_medalcontent_tv);
		timeTV = (TextView) findViewById(R.id.medal_detail_medaltime_tv);
		progressFL = (FrameLayout) findViewById(R.id.medal_detail_progress);
		progressFgIV = (ImageView) findViewById(R.id.medal_detail_progress_fg);
		progressMsgTV = (TextView) findViewById(R.id.medal_detail_progress_msg);
		GKTools.setShadow(nameTV);
		GKTools.setShadow(contentTV);
		GKTools.setShadow(timeTV);
		GKTools.setShadow(progressMsgTV);
	}

	private void initData() {
		mGVItemImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		// Missing keys fall back to false and 0 for the boolean and the ints; missing strings come
		// back null.
		Bundle value = getIntent().getExtras().getBundle("MedalInfo");
		String name = value.getString("name");
		String icon = value.getString("icon");
		boolean isGet = value.getBoolean("is_get", false);
		String desc = value.getString("desc");
		String getTime = value.getString("get_time");
		int progressBarMax = value.getInt("progress_bar_max", 0);
		int progressBarMy = value.getInt("progress_bar_my", 0);
		ImageLoader.getInstance().displayImage(icon, imageIV,
				mGVItemImageOptions);
		contentTV.setText(desc);
		if (isGet) {
			bgStarIV.setVisibility(View.VISIBLE);
			bgLightIV.setVisibility(View.VISIBLE);
			nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_enable);
			// 72000 degrees over 1,000,000 ms is 200 turns, about 5 seconds per turn around the
			// view's center, repeated without end.
			RotateAnimation bgAnim = new RotateAnimation(0, 72000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			bgAnim.setDuration(1000000);
			bgAnim.setRepeatCount(Animation.INFINITE);
			bgAnim.setInterpolator(new LinearInterpolator());
			bgIV.setAnimation(bgAnim);
			bgAnim.start();
			// get_time is read as seconds and scaled to milliseconds; Long.parseLong throws
			// NumberFormatException if it is null or not a number.
			final long time = Long.parseLong(getTime) * 1000L;
			timeTV.setText("授予时间:" + DateUtils.formatDate(time, "yyyy年MM月dd日"));
			timeTV.setVisibility(View.VISIBLE);
			progressFL.setVisibility(View.INVISIBLE);
		} else {
			bgStarIV.setVisibility(View.INVISIBLE);
			bgLightIV.setVisibility(View.INVISIBLE);
			nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_disable);
			bgIV.setVisibility(View.INVISIBLE);
			timeTV.setVisibility(View.INVISIBLE);
			// Checking max > 0 avoids dividing by zero; a zero or missing max hides the bar.
			if(progressBarMax>0){
				ViewGroup.LayoutParams layoutParams = progressFgIV.getLayoutParams();
				// Integer math on a full length of 200 before GKTools.getPixels: 3 of 4 gives 150,
				// and 1 of 3 gives 66.
				layoutParams.width = GKTools.getPixels(this,progressBarMy*200/progressBarMax);
				progressFgIV.setLayoutParams(layoutParams);
				progressMsgTV.setText(progressBarMy+"/"+progressBarMax);
				progressFL.setVisibility(View.VISIBLE);
			}else{
				progressFL.setVisibility(View.INVISIBLE);
			}
		}
		nameTV.setText(name);
		// Keeps the left and right padding and sets top and bottom to 1 through GKTools.getPixels.
		nameTV.setPadding(nameTV.getPaddingLeft(),GKTools.getPixels(this, 1), nameTV.getPaddingRight(), GKTools.getPixels(this, 1));
		nameTV.requestLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
