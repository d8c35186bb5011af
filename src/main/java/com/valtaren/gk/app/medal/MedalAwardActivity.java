/*
 * Builds a reward screen from a JSON string passed in the intent extra "result", turned into a
 * MedalAward by GacObject.Factory. Each award becomes an inflated item with its image, loaded by
 * ImageLoader, and an "X" plus count label, sized 86 by 110 with margins of 5 on each side, all
 * through GKTools.getPixels. One to three awards form a single row centered in the layout; four to
 * six form two horizontally centered rows, the second placed below the first. The confirm button
 * finishes the screen, and finishing also calls show on the NewMedalDialogManage singleton.
 */
package com.valtaren.gk.app.medal;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.medal.MedalAward;
import com.valtaren.gk.model.medal.MedalAwardInfo;
import com.valtaren.gk.tools.GKTools;
import com.valtaren.gk.tools.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalAwardActivity extends FatherFragmentActivity {
	private DisplayImageOptions mImageOptions;
	private MedalAward medalAward;
	/**
	 * Container from the layout that receives the rows built in code.
	 */
	private RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_medal_check_dialog_view);
		// initView must run first so layout is set before initData adds rows to it.
		initView();
		initData();
	}

	private void initView() {
		Button checkBtn = (Button) findViewById(R.id.medal_dialog_check_btn);
		checkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout = (RelativeLayout) findViewById(R.id.medal_dialog_check_rl);
	}

	private void initData() {
		mImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		try {
			Bundle bundle=getIntent().getExtras();
			XLog.i("msg","data: "+bundle.getString("result"));
			JSONObject json = new JSONObject(bundle.getString("result"));
			medalAward = GacObject.Factory.create(json, MedalAward.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Counts of zero or above six match neither branch, so no award items are added.
		if (medalAward.getAwards().size()>0&&medalAward.getAwards().size()<=3) {
			layout2OneRow();
		}else if (3<medalAward.getAwards().size()&&medalAward.getAwards().size()<=6) {
			layout2TwoRow();
		}
	}

	private void layout2OneRow() {
		LinearLayout layout01 = new LinearLayout(this);
		for (MedalAwardInfo medalAwardInfo : medalAward.getAwards()) {
			LinearLayout view = (LinearLayout) LinearLayout.inflate(this,
					R.layout.rkgk_medal_check_item, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.medal_check_image);
			TextView name = (TextView) view.findViewById(R.id.medal_check_name);
			ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
					image, mImageOptions);
			GKTools.setShadow(name);
			// A count of 3 shows as "X3".
			name.setText("X" + medalAwardInfo.getNum());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					GKTools.getPixels(this, 86), GKTools.getPixels(
							MedalAwardActivity.this, 110));
			params.leftMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
			params.rightMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
			layout01.addView(view, params);
		}
		// The single row is centered both ways in the RelativeLayout.
		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(layout01, rlparams);
	}
	private void layout2TwoRow(){
		LinearLayout layout01 = new LinearLayout(this);
		LinearLayout layout02 = new LinearLayout(this);
		// Four awards split 2 and 2; five or six put three in the first row and the remaining two
		// or three in the second.
		if (medalAward.getAwards().size()==4) {
			for (int i = 0;i<2; i++) {
				MedalAwardInfo medalAwardInfo =medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(this,
						R.layout.rkgk_medal_check_item, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(this, 86), GKTools.getPixels(
								MedalAwardActivity.this, 110));
				params.leftMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				params.rightMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				layout01.addView(view, params);
			}
			for (int i = 2;i<4; i++) {
				MedalAwardInfo medalAwardInfo =medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(this,
						R.layout.rkgk_medal_check_item, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(this, 86), GKTools.getPixels(
								MedalAwardActivity.this, 110));
				params.leftMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				params.rightMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				layout02.addView(view, params);
			}
		}else {
			for (int i = 0;i<3; i++) {
				MedalAwardInfo medalAwardInfo =medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(this,
						R.layout.rkgk_medal_check_item, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(this, 86), GKTools.getPixels(
								MedalAwardActivity.this, 110));
				params.leftMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				params.rightMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				layout01.addView(view, params);
			}
			// Runs to the list size rather than a fixed bound, relying on initData to call this
			// only for at most six awards.
			for (int i = 3;i<medalAward.getAwards().size(); i++) {
				MedalAwardInfo medalAwardInfo =medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(this,
						R.layout.rkgk_medal_check_item, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(this, 86), GKTools.getPixels(
								MedalAwardActivity.this, 110));
				params.leftMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				params.rightMargin = GKTools.getPixels(MedalAwardActivity.this, 5);
				layout02.addView(view, params);
			}
		}
		// RelativeLayout.BELOW finds its anchor by id, so layout01 needs one before rlparams02 can
		// place layout02 under it.
		layout01.setId(0x01f00f12);
		RelativeLayout.LayoutParams rlparams01 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, GKTools.getPixels(this, 110));
		// Only the first row gets a top margin; both rows have a fixed height of 110, the same as
		// each item.
		rlparams01.topMargin=GKTools.getPixels(this, 10);
		rlparams01.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.addView(layout01, rlparams01);
		RelativeLayout.LayoutParams rlparams02 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, GKTools.getPixels(this, 110));
		rlparams02.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlparams02.addRule(RelativeLayout.BELOW,layout01.getId());
		layout.addView(layout02, rlparams02);
		
	}

	@Override
	public void finish() {
		super.finish();
		NewMedalDialogManage.getInstance().show();
	}
}
