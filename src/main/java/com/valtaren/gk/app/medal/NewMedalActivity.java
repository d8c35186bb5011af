/*
 * Shows a single newly earned medal, with its icon and name, and lets the user claim the medal's
 * awards. The medal's id, name and icon are read from the launching intent's "newMedal" bundle.
 * Tapping the claim button hides the medal view and asks MatchModule for the awards. On success, a
 * dialog lays out the award icons in one or two rows. Dismissing that dialog, or a failed request,
 * finishes the activity, and finish() then asks NewMedalDialogManage to show the next queued
 * medal.
 */
package com.valtaren.gk.app.medal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.medal.MedalAward;
import com.valtaren.gk.model.medal.MedalAwardInfo;
import com.valtaren.gk.model.medal.NewMedalInfo;
import com.valtaren.gk.tools.GKTools;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

public class NewMedalActivity extends FatherFragmentActivity {
	private ImageView medalIcon;
	private TextView medalName;
	private Dialog dialog;
	/**
	 * Null until the award request succeeds; initDialog and both layout methods read it, so they
	 * must only run from the success path.
	 */
	private MedalAward medalAward;
	private NewMedalInfo newMedalInfo;
	/**
	 * Award container taken from the dialog view in initDialog; the row-building methods add their
	 * rows into it.
	 */
	private RelativeLayout layout;
	/**
	 * Root view that plays the opening animation and is hidden once the claim button is tapped.
	 */
	private View animLayout;
	private DisplayImageOptions mImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set first, because the findViewById calls below and in the init
		// methods look up views in it.
		this.setContentView(R.layout.rkgk_medal_dialog_view);
		Animation openAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rkgk_medal_activity_open_enter);
		animLayout = findViewById(R.id.layout);
		animLayout.setAnimation(openAnimation);
		openAnimation.start();
		initView();
		// initView must run first, because initData fills medalIcon and medalName, which initView
		// assigns.
		initData();
	}

	private void initView() {
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout_fl);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		// Offsets the frame so its left edge sits 195 scaled units left of screen centre, using
		// the inherited screenWidth; for example, with a screenWidth of 1080 and getPixels
		// returning 585, the margin is 540 - 585 = -45.
		lp.leftMargin = (int) (screenWidth / 2.0F - GKTools.getPixels(
				NewMedalActivity.this, 195));

		layout.requestLayout();

		medalIcon = (ImageView) findViewById(R.id.medal_dialog_image);
		medalName = (TextView) findViewById(R.id.medal_dialog_name);
	}

	private void initData() {
		mImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		// The keys read here ("newMedal", then "id", "name" and "icon") must match the ones
		// NewMedalDialogManage writes into the intent.
		Bundle bundle = getIntent().getExtras().getBundle("newMedal");
		newMedalInfo = new NewMedalInfo(bundle.getString("id"),
				bundle.getString("name"), bundle.getString("icon"));
		ImageLoader.getInstance().displayImage(newMedalInfo.getIcon(),
				medalIcon, mImageOptions);
		GKTools.setShadow(medalName);
		// Concatenating "" makes a null name display as the text "null" rather than being passed
		// to setText as null.
		medalName.setText(newMedalInfo.getName() + "");

		ImageView getMedalBtn = (ImageView) findViewById(R.id.medal_dialog_btn);
		getMedalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The medal view is hidden before the request is made, so while the reply is
				// pending nothing is shown.
				animLayout.setVisibility(View.INVISIBLE);
				MatchModule.getNewMedalAward(newMedalInfo.getId(),
						new RestCallback<MedalAward>() {
							@Override
							public void onSuccess(MedalAward result) {
								// The result is stored before showAwardsDialog runs, because
								// initDialog reads the award list from this field.
								medalAward = result;
								showAwardsDialog();
							}

							@Override
							public void onFailure(int restCode,
									Throwable throwable) {

								XLog.e("msg", "restCode:  " + restCode);
								ToastUtils.showToast("领取奖励失败！", GKClient
										.getInstance()
										.getApplicationContext());
								// Finishing here also triggers the override of finish(), so a
								// failed claim still moves on to the next queued medal.
								finish();
							}
						});

			}
		});
	}

	private void showAwardsDialog() {
		try {
			View dialog_view = View.inflate(NewMedalActivity.this,
					R.layout.rkgk_medal_check_dialog_view, null);
			// initDialog runs before the Dialog is created; this works because its click listener
			// reads the dialog field only when clicked, after it has been assigned below.
			initDialog(dialog_view);
			dialog = new Dialog(NewMedalActivity.this, R.style.MedalAwardDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题

			android.view.WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			// Setting windowAnimations to 0 turns off the window enter and exit animations for
			// this dialog.
			lp.windowAnimations = 0;
			lp.width = GKTools.getPixels(NewMedalActivity.this, 300);
			// Height is the match_title_height dimension plus 230 scaled units, and width is 300
			// scaled units, which is wide enough for three award cells of 86 plus 10 margin each
			// (288).
			lp.height = getResources().getDimensionPixelSize(
					R.dimen.match_title_height)
					+ GKTools.getPixels(NewMedalActivity.this, 230);

			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(dialog_view);
			// dialog透明
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			// Any dismissal, including the check button below, closes the activity, and through
			// finish() the next medal is shown.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					NewMedalActivity.this.finish();
				}
			});
			dialog.show();

		} catch (Exception e) {
		}
	}

	private void initDialog(View dialog_view) {
		Button checkBtn = (Button) dialog_view
				.findViewById(R.id.medal_dialog_check_btn);
		layout = (RelativeLayout) dialog_view
				.findViewById(R.id.medal_dialog_check_rl);
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// One to three awards go in a single row and four to six go in two rows; with zero awards,
		// or more than six, no award cells are added.
		if (medalAward.getAwards().size() > 0
				&& medalAward.getAwards().size() <= 3) {
			layout2OneRow();
		} else if (3 < medalAward.getAwards().size()
				&& medalAward.getAwards().size() <= 6) {
			layout2TwoRow();

		}
	}

	private void layout2OneRow() {
		LinearLayout layout01 = new LinearLayout(NewMedalActivity.this);

		for (MedalAwardInfo medalAwardInfo : medalAward.getAwards()) {
			LinearLayout view = (LinearLayout) LinearLayout.inflate(
					NewMedalActivity.this, R.layout.rkgk_medal_check_item, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.medal_check_image);
			TextView name = (TextView) view.findViewById(R.id.medal_check_name);
			ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
					image, mImageOptions);
			GKTools.setShadow(name);
			name.setText("X" + medalAwardInfo.getNum());

			// Each cell is 86 by 110 scaled units, with 5 units of margin on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					GKTools.getPixels(NewMedalActivity.this, 86),
					GKTools.getPixels(NewMedalActivity.this, 110));
			params.leftMargin = GKTools.getPixels(NewMedalActivity.this, 5);
			params.rightMargin = GKTools.getPixels(NewMedalActivity.this, 5);
			layout01.addView(view, params);
		}

		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The single row is centred both horizontally and vertically in the container.
		rlparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(layout01, rlparams);
	}

	private void layout2TwoRow() {
		MedalAwardInfo medalAwardInfo;

		LinearLayout layout01 = new LinearLayout(NewMedalActivity.this);

		LinearLayout layout02 = new LinearLayout(NewMedalActivity.this);

		// Four awards split 2 and 2; five or six fill the first row with three and put the rest (2
		// or 3) on the second.
		if (medalAward.getAwards().size() == 4) {
			for (int i = 0; i < 2; i++) {
				medalAwardInfo = medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(
						NewMedalActivity.this, R.layout.rkgk_medal_check_item,
						null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view
						.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(NewMedalActivity.this, 86),
						GKTools.getPixels(NewMedalActivity.this, 110));
				params.leftMargin = GKTools.getPixels(NewMedalActivity.this, 5);
				params.rightMargin = GKTools
						.getPixels(NewMedalActivity.this, 5);
				layout01.addView(view, params);
			}

			for (int i = 2; i < 4; i++) {
				medalAwardInfo = medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(
						NewMedalActivity.this, R.layout.rkgk_medal_check_item,
						null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view
						.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(NewMedalActivity.this, 86),
						GKTools.getPixels(NewMedalActivity.this, 110));
				params.leftMargin = GKTools.getPixels(NewMedalActivity.this, 5);
				params.rightMargin = GKTools
						.getPixels(NewMedalActivity.this, 5);
				layout02.addView(view, params);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				medalAwardInfo = medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(
						NewMedalActivity.this, R.layout.rkgk_medal_check_item,
						null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view
						.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(NewMedalActivity.this, 86),
						GKTools.getPixels(NewMedalActivity.this, 110));
				params.leftMargin = GKTools.getPixels(NewMedalActivity.this, 5);
				params.rightMargin = GKTools
						.getPixels(NewMedalActivity.this, 5);
				layout01.addView(view, params);
			}
			// Runs to the end of the list, so five awards leave two cells in the second row and
			// six leave three.
			for (int i = 3; i < medalAward.getAwards().size(); i++) {
				medalAwardInfo = medalAward.getAwards().get(i);
				LinearLayout view = (LinearLayout) LinearLayout.inflate(
						NewMedalActivity.this, R.layout.rkgk_medal_check_item,
						null);
				ImageView image = (ImageView) view
						.findViewById(R.id.medal_check_image);
				TextView name = (TextView) view
						.findViewById(R.id.medal_check_name);
				ImageLoader.getInstance().displayImage(medalAwardInfo.getUrl(),
						image, mImageOptions);
				GKTools.setShadow(name);
				name.setText("X" + medalAwardInfo.getNum());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						GKTools.getPixels(NewMedalActivity.this, 86),
						GKTools.getPixels(NewMedalActivity.this, 110));
				params.leftMargin = GKTools.getPixels(NewMedalActivity.this, 5);
				params.rightMargin = GKTools
						.getPixels(NewMedalActivity.this, 5);
				layout02.addView(view, params);
			}
		}
		// The id is given so that the second row can be placed under this one; the same value is
		// used in the BELOW rule below.
		layout01.setId(32509714);
		RelativeLayout.LayoutParams rlparams01 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, GKTools.getPixels(
						NewMedalActivity.this, 110));
		rlparams01
				.setMargins(0, GKTools.getPixels(NewMedalActivity.this, 10), 0,
						0);
		rlparams01.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The first row sits 10 scaled units below the container's top edge and is centred
		// horizontally.
		layout.addView(layout01, rlparams01);

		RelativeLayout.LayoutParams rlparams02 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, GKTools.getPixels(
						NewMedalActivity.this, 110));
		rlparams02.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlparams02.addRule(RelativeLayout.BELOW, 32509714);
		layout.addView(layout02, rlparams02);
	}

	@Override
	public void finish() {
		// Every exit path of this screen passes through here, so each close leads the manager to
		// display the next queued medal.
		super.finish();
		NewMedalDialogManage.getInstance().show();
	}
}
