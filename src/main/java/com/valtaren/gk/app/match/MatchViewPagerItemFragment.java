/*
 * Builds one page of a pager of match cards. Page number index covers positions index*3 to
 * index*3+2 of the match list held by the host MainActivity. Each visible card is filled from one
 * Match: its title, its entry requirement, a category background, its reward or entry limit, and a
 * click listener chosen by match type and by the activity-match flag. Activity matches first fetch
 * extra info behind a progress dialog and then open ActivityMatchActivity. An empty list shows a
 * tip that reloads data through the host when tapped.
 */
package com.valtaren.gk.app.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.battle.ActivityMatchActivity;
import com.valtaren.gk.battle.SignUpComplianceListener;
import com.valtaren.gk.battle.SignUpFreeListener;
import com.valtaren.gk.battle.SignUpNonFreeListener;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.ActivityMatchInfo;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.DigitView;
import com.valtaren.gk.widget.ProgressDialog;

public class MatchViewPagerItemFragment extends Fragment {
	
	/**
	 * Zero-based page number, read from the arguments in onCreate, that selects which block of
	 * three matches this page shows.
	 */
	private int index;
	private final String tag = "MatchViewPagerItemFragment";
	
	/**
	 * Create pages through this factory so the "index" argument exists, because onCreate reads it
	 * from getArguments().
	 */
	public static MatchViewPagerItemFragment newInstance(int index){
		MatchViewPagerItemFragment matchViewPagerItemFragment =  new MatchViewPagerItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		matchViewPagerItemFragment.setArguments(bundle);
		return matchViewPagerItemFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getArguments().getInt("index", 0);
		XLog.i("wanges", "MatchViewPagerItemFragment onCreate");
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		XLog.i("wanges", "MatchViewPagerItemFragment onHiddenChanged");
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.rkgk_match_viewpager_layout, container,false);
		initData(view);
		XLog.i("wanges", "MatchViewPagerItemFragment onCreateView");
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		XLog.i("wanges", "MatchViewPagerItemFragment onActivityCreated");
	}
	@Override
	public void onStart() {
		super.onStart();
		XLog.i("wanges", "MatchViewPagerItemFragment onStart");
	}
	@Override
	public void onDestroyView() {
		XLog.i("wanges", "MatchViewPagerItemFragment onDestroyView");
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		XLog.i("wanges", "MatchViewPagerItemFragment onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		XLog.i("wanges", "MatchViewPagerItemFragment onDetach");
	}
	
	/**
	 * The cast requires the host to be MainActivity, and the match list is read from it each time
	 * the view is created.
	 */
	private void initData(View view) {
		final MainActivity main = (MainActivity)getActivity();
		GacObjectList<Match> matchList = main.getMatchList();
		XLog.i("wanges", "MatchViewPagerItemFragment matchList:"+(matchList == null ? 0 : matchList.size()));
		if(matchList!=null&&matchList.size()!=0){
			// For example, with 7 matches the pages show 3, 3 and 1 cards, and page 2 fills only
			// match_item1 with position 6.
			int tabCount = canDisplayCount(matchList);
			XLog.i(tag, "tabCount: " + tabCount);
			if(tabCount==1){
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				laytoutItem1.setVisibility(View.VISIBLE);
				initItemData(laytoutItem1,matchList.get(index*3));
			}else if(tabCount==2){
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				View laytoutItem2 = view.findViewById(R.id.match_item2);
				initItemData(laytoutItem1,matchList.get(index*3));
				initItemData(laytoutItem2,matchList.get(index*3+1));
			}else if(tabCount==3){
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				View laytoutItem2 = view.findViewById(R.id.match_item2);
				View laytoutItem3 = view.findViewById(R.id.match_item3);
				initItemData(laytoutItem1,matchList.get(index*3));
				initItemData(laytoutItem2,matchList.get(index*3+1));
				initItemData(laytoutItem3,matchList.get(index*3+2));
			}
		}else {
			// A null or empty list leads here, and tapping the tip asks the host to load again
			// instead of refreshing this page.
			TextView nodataTipTV = (TextView) view.findViewById(R.id.nodata_tip_tv);
			nodataTipTV.setVisibility(View.VISIBLE);
			nodataTipTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					main.loadMatchData();
					XLog.i("wanges", "MatchViewPagerItemFragment main.loadMatchData()");
				}
			});
			
		}
	}
	/**
	 * Makes the card visible and binds its widgets, and the final locals are kept for the touch
	 * listener below.
	 */
	private void initItemData(View laytoutItem,final Match match) {
		XLog.d(tag,"initItemData");
		laytoutItem.setVisibility(View.VISIBLE);
		final TextView titleTV = (TextView) laytoutItem.findViewById(R.id.title_tv);
		ImageView freeMatchIV = (ImageView) laytoutItem.findViewById(R.id.free_match_iv);
		LinearLayout singupDemandLL = (LinearLayout) laytoutItem.findViewById(R.id.signin_demand_ll);
		DigitView digitView = (DigitView) laytoutItem.findViewById(R.id.signup_demand_tv);
		LinearLayout matchCategrayLL = (LinearLayout) laytoutItem.findViewById(R.id.match_categray_ll);
		final LinearLayout matchItemBottomLL = (LinearLayout) laytoutItem.findViewById(R.id.match_item_bottom_ll);
		Button signupBtn = (Button) laytoutItem.findViewById(R.id.signup_btn);
		TextView signupLimitTV = (TextView) laytoutItem.findViewById(R.id.signin_limit_tv);
		final LinearLayout rewardLL = (LinearLayout) laytoutItem.findViewById(R.id.reward_item_ll);
		TextView view = (TextView) laytoutItem.findViewById(R.id.signin_demand_pre_tv);
		
		titleTV.setText(match.getMatchName());
		
		// The requirement gets digits only when it names one of these two units, and otherwise the
		// whole requirement row is hidden.
		if (match.getMatchDemand().contains("金币") || match.getMatchDemand().contains("大师分")) {
			// The unit at the end (two characters for 金币, three for 大师分) is dropped so the digit
			// view gets only the number. For example, "500金币" becomes "500".
			String demand = match.getMatchDemand();
			String matchDemand = demand.substring(0, demand.length() - (demand.contains("金币") ? 2 : 3));
			freeMatchIV.setVisibility(View.GONE);
			digitView.setContent(matchDemand, R.drawable.rkgk_match_item_num_0);
		}else {
			singupDemandLL.setVisibility(View.GONE);
		}
		
		// The listener stays null for an unhandled type, so the button and the card then get no
		// click action.
		View.OnClickListener listener = null;
		// Type 2 shows the entry limit text in place of the reward row and uses the free sign-up
		// flow unless it is an activity match.
		if(match.getMatchType()==2){
			matchCategrayLL.setBackgroundResource(R.drawable.rkgk_pk_match_icon);
			rewardLL.setVisibility(View.GONE);
			signupLimitTV.setVisibility(View.VISIBLE);
			signupLimitTV.setText(match.getMatchLimit());
			listener = switchListener(match,
					new SignUpFreeListener(getActivity(),match.getCompetitionSystemId()));
		}else if(match.getMatchType()==0){
			matchCategrayLL.setBackgroundResource(R.drawable.rkgk_immeditate_match_icon);
			rewardLL.setVisibility(View.VISIBLE);
			signupLimitTV.setVisibility(View.GONE);
			TextView reward = (TextView) rewardLL.findViewById(R.id.reward_tv);
			ImageView NO1RewardIV = (ImageView) rewardLL.findViewById(R.id.NO1_reward_iv);
			reward.setText(match.getMatchReward().getReward());
			
			int icon = match.getMatchReward().getIcon();
			if(icon==1){
				NO1RewardIV.setImageResource(R.drawable.rkgk_compliance_bcoin_icon);
			}else if(icon==2){
				NO1RewardIV.setImageResource(R.drawable.rkgk_master_score_icon);
			}else if(icon==3){
				NO1RewardIV.setImageResource(R.drawable.rkgk_blue_diamonds_icon);
			}else if(icon==0){
				ImageLoader.getInstance().displayImage(match.getMatchReward().getUrl(), NO1RewardIV);
			}
			listener = switchListener(match,
					new SignUpNonFreeListener(getActivity(),match.getCompetitionSystemId()));
		}else if(match.getMatchType()==3){
			// Type 3 uses the compliance sign-up listener directly, without the activity-match
			// check.
			listener = new SignUpComplianceListener(getActivity(),match.getCompetitionSystemId());
		}else {
			Toast.makeText(getActivity(), "该类型暂不支持！", 1000).show();
		}
		signupBtn.setOnClickListener(listener);
		// pressed look for the whole item while it is touched
		laytoutItem.setOnClickListener(listener);
		laytoutItem.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					titleTV.setBackgroundResource(R.drawable.rkgk_match_item_title_press);
					matchItemBottomLL.setBackgroundResource(R.drawable.rkgk_match_item_bottom_press);
				}else if(event.getAction()==MotionEvent.ACTION_UP
						||event.getAction()==MotionEvent.ACTION_CANCEL
						||event.getAction()==MotionEvent.ACTION_CANCEL){
					titleTV.setBackgroundResource(R.drawable.rkgk_match_item_title_normal);
					matchItemBottomLL.setBackgroundResource(R.drawable.rkgk_match_item_bottom_normal);
				}
				// Returning false leaves the event unconsumed, so the card's click listener still
				// fires after the pressed backgrounds are swapped.
				return false;
			}
		});
	}
	
	/**
	 * The activity-match flag overrides the type-specific listener, so such matches always go
	 * through the info request and ActivityMatchActivity.
	 */
	private View.OnClickListener switchListener(Match match, View.OnClickListener orignalListener) {
		if (match.getIsActivityMatch()) {
			return new AcitivityMatchClickListener(match.getCompetitionSystemId());
		} else {
			return orignalListener;
		}
	}
	
	/**
	 * Every page before the last holds 3 cards, and the last holds the remainder. For example,
	 * size 7 gives count ceil(7/3)=3, and index 2 (>= 2) gets 7%3=1. Size 6 gives count 2, and
	 * index 1 gets 3 because the remainder is 0.
	 */
	private int canDisplayCount(GacObjectList<Match> matchList){
		int count = (int)Math.ceil(matchList.size()/3.0);
		if(index>=(count-1)){
			if(matchList.size()%3!=0){
				return matchList.size()%3;
			}else {
				return 3;
			}
		}else {
			return 3;
		}
	}
	
	/**
	 * Click handler for activity matches, which shows a progress dialog until the info request for
	 * the stored competition id finishes.
	 */
	private class AcitivityMatchClickListener implements View.OnClickListener {
		private String competitionSystemId = "";
		
		public AcitivityMatchClickListener(String competitionSystemId) {
			this.competitionSystemId = competitionSystemId;
		}
		
		@Override
		public void onClick(View v) {
			final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTips(getString(R.string.rkgk_wait));
			mProgressDialog.show();
			MatchModule.getActivityMatchInfo(competitionSystemId, new DefaultHttpRequestCallback<ActivityMatchInfo>() {
				@Override
				public void onSuccess(final ActivityMatchInfo result) {
					mProgressDialog.dismiss();
					// The response can arrive after the fragment is detached, when getActivity()
					// is null, so the dialog is dismissed first and navigation is skipped.
					if (getActivity() == null) {
						return;
					}
					
					Intent intent = new Intent(getActivity(), ActivityMatchActivity.class);
					intent.putExtra("competitionSystemId", competitionSystemId);
					// The info result is passed on as its JSON text so the next screen can rebuild
					// it from the extra.
					intent.putExtra("activity_match_info", result.getInnerJSONObject().toString());
					getActivity().startActivity(intent);
				}
				
				@Override
				public void onFailure(int restCode, Throwable throwable) {
					// On failure the dialog is closed after the default callback handling, and the
					// user stays on this page.
					super.onFailure(restCode, throwable);
					mProgressDialog.dismiss();
				}
			});
		}
	}
}
