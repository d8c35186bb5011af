/*
 * Shows the matches of one division in a grid, where each cell has a sign-up button whose listener
 * depends on the match type and an info area that opens a match description. The list comes from a
 * cache lookup in onActivityCreated or from a network request in loadData. A successful request
 * replaces matchList, refreshes the adapter and rewrites this division's rows in the local "match"
 * table. Each time the page becomes visible to the user, a delayed request fetches player counts.
 * Those counts are written, by position, into the visible cells and into matchList, guarded by the
 * attach flag. The adapter reads the shared matchList field directly, so every reassignment of it
 * is followed by notifyDataSetChanged.
 */
package com.valtaren.gk.app.match;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.R;
import com.valtaren.gk.battle.SignUpFixedTimeListener;
import com.valtaren.gk.battle.SignUpFreeListener;
import com.valtaren.gk.battle.SignUpListener;
import com.valtaren.gk.battle.SignUpNonFreeListener;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.db.DBOpenHelper;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.MacthPlayerCount;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.model.match.MatchListResult;
import com.valtaren.gk.model.match.MatchPlayerCountResult;
import com.valtaren.gk.tools.AppUtils;

import java.util.HashMap;

public class DivisionsListFragment extends Fragment implements View.OnClickListener {

	private GridView mGridView;
	/**
	 * Starts as an empty list so the adapter's getCount works before any data arrives; later it is
	 * replaced as a whole by the cache lookup or a successful load, not filled in place.
	 */
	private GacObjectList<Match> matchList = GacObject.Factory.createList(Match.class);
	private MatchListAdapter matchListAdapter;
	/**
	 * Key for the cache lookup, both network requests and the delete of this division's cached
	 * rows.
	 */
	private String divisionId = "";
	/**
	 * Tab position; onActivityCreated delays the first load of a non-first tab by index * 300 ms,
	 * e.g. index 3 waits 900 ms.
	 */
	private int index;
	private LayoutInflater mInflater;
	private View view;
	private boolean attach = false;
	private ProgressBar mProgressBar;
	private LinearLayout mLoadDataFailLL;
	private Button mReloadBtn;
	
	/**
	 * Arguments go through a Bundle so they are kept when the system recreates the fragment;
	 * onCreate reads them back under the same two keys.
	 */
	public static DivisionsListFragment newInstance(String divisionId, int index){
		DivisionsListFragment newFragment = new DivisionsListFragment();
		// Supply division id and index as arguments.
		Bundle args = new Bundle();
		args.putString("divisionId", divisionId);
		args.putInt("index", index);
		newFragment.setArguments(args);
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		divisionId = args != null ? args.getString("divisionId") : "";
		index = args.getInt("index", 0);
		// Taken from the activity once and reused by the adapter to inflate every new cell.
		mInflater = LayoutInflater.from(getActivity());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here and in onCreateView, and cleared in onDetach, onDestroyView and onDestroy; the
		// player count callback checks it before touching views.
		attach = true;
	}
	
	@Override 
	public void onHiddenChanged(boolean hidden) { 
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) { 
		super.setUserVisibleHint(isVisibleToUser); 
		if (isVisibleToUser) {
			// A new delayed post is queued on each change to visible, and none is removed when the
			// page is hidden again, so quick tab switching can queue several count requests.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MatchModule.getMatchPlayerCount(divisionId, new RestCallback<MatchPlayerCountResult>() {

						@Override
						public void onSuccess(MatchPlayerCountResult result) {
							// After onDestroyView or onDetach the grid's cells may be gone, so the
							// result is dropped; a null result or null list also ends quietly.
							if (!attach || result == null || result.getMatchList() == null) {
								return;
							}
							GacObjectList<MacthPlayerCount> macthPlayerCounts = result.getMatchList();
							// Visible cells are patched directly instead of by
							// notifyDataSetChanged; matchList is updated too, so cells bound later
							// by getView show the new counts.
							updateView(macthPlayerCounts);
							updateMatchListRelatedPlayerNum(macthPlayerCounts);
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
						}
					});
					
				}
			}, 2000);
		}
	}
	
	/**
	 * Counts are paired with matches by position only, not by match id; when the sizes differ,
	 * e.g. 5 matches and 4 counts, nothing is copied.
	 */
	private void updateMatchListRelatedPlayerNum(GacObjectList<MacthPlayerCount> macthPlayerCounts) {
		if (matchList != null) {
			int count = matchList.size();
			if (macthPlayerCounts.size() == count) {
				for (int i = 0; i < count; i++) {
					matchList.get(i).setMatchRelatedPlayerNum(macthPlayerCounts.get(i).getMatchRelatedPlayerNum());
				}
			}
		}
	}
	
	/**
	 * Maps each visible adapter position to a grid child by subtracting the first visible
	 * position, e.g. first 4 and last 7 give children 0 to 3 the counts at positions 4 to 7; the
	 * same size check as the model update applies.
	 */
	private void updateView(GacObjectList<MacthPlayerCount> macthPlayerCounts) {
		int firstPos = mGridView.getFirstVisiblePosition();
		int lastPos = mGridView.getLastVisiblePosition();
		if (matchList != null) {
			int count = matchList.size();
			if (macthPlayerCounts.size() == count) {
				TextView mMatchRelatedNumTV;
				for (int i = firstPos; i <= lastPos; i++) {
					View convertView = mGridView.getChildAt(i - firstPos);
					mMatchRelatedNumTV = (TextView) convertView.findViewById(R.id.match_related_num_tv);
					int relatedNum = macthPlayerCounts.get(i).getMatchRelatedPlayerNum();
					mMatchRelatedNumTV.setText(relatedNum + getString(R.string.rkgk_people_unit));
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs again whenever the view is recreated, so all view fields and the adapter are
		// rebuilt here, and attach is set again so later count results are not dropped.
		view = inflater.inflate(R.layout.rkgk_match_gridview, container, false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.match_load_progressbar);
		mLoadDataFailLL = (LinearLayout) view.findViewById(R.id.load_data_fail_ll);
		mReloadBtn = (Button) view.findViewById(R.id.reload_btn);
		mGridView = (GridView) view.findViewById(R.id.match_gridview);
		matchListAdapter = new MatchListAdapter();
		mGridView.setAdapter(matchListAdapter);
		mReloadBtn.setOnClickListener(this);
		attach = true;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first tab reads the cache at once; a non-empty cached list only refreshes the
		// adapter with no network request, otherwise loadData fetches it.
		if (index == 0) {
			matchList = MatchModule.getMatchByDivisionIdCache(divisionId);
			if (matchList != null && matchList.size() > 0) {
				matchListAdapter.notifyDataSetChanged();
			} else {
				loadData();
			}
		} else {
			// Stagger loading of later tabs by their index
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					matchList = MatchModule.getMatchByDivisionIdCache(divisionId);
					if (matchList != null && matchList.size() > 0) {
						matchListAdapter.notifyDataSetChanged();
					} else {
						loadData();
					}
				}
			}, index * 300);
		}	
	}
	
	interface Callback{
		public void callback(Object data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			loadData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows only the progress bar, then requests the list. A non-null list brings the grid back. A
	 * null list leaves the progress bar showing. A failure shows the reload panel, whose button
	 * calls loadData again through onClick.
	 */
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadDataFailLL.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
		MatchModule.getMatchByDivisionId(divisionId, new DefaultHttpRequestCallback<MatchListResult>() { 
			@Override
			public void onSuccess(MatchListResult result) {
				GacObjectList<Match> matchListTmp = result.getMatchList();
				if (matchListTmp != null) {
					matchList = matchListTmp;
					matchListAdapter.notifyDataSetChanged();
					mProgressBar.setVisibility(View.GONE);
					mLoadDataFailLL.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					// The grid is already updated before this block, so a storage error is only
					// printed and leaves the shown list unchanged.
					try {
						DBOpenHelper dbHelper = new DBOpenHelper(GKClient.getInstance().getApplicationContext());
						// Removes the division's old rows first so the table holds only the latest
						// list; each match then becomes one inserted row.
						dbHelper.delete("division_id", divisionId, "match");
						for (int i = 0; i < matchList.size(); i++) {
							Match match = matchList.get(i);
							HashMap<String, String> fields = new HashMap<String, String>();
							fields.put("division_id", match.getDivisionId());
							fields.put("match_id", match.getMatchId());
							fields.put("competition_system_id", match.getCompetitionSystemId());
							fields.put("match_name", match.getMatchName());
							fields.put("match_min_player_num", String.valueOf(match.getMatchMinPlayerNum()));
							fields.put("match_max_player_num", String.valueOf(match.getMatchMaxPlayerNum()));
							fields.put("match_related_player_num", String.valueOf(match.getMatchRelatedPlayerNum()));
							fields.put("primary_flag", match.getPrimary()?"1":"0");
							fields.put("match_type", String.valueOf(match.getMatchType()));
							fields.put("match_time", String.valueOf(match.getMatchTime()));
							fields.put("match_demand", match.getMatchDemand());
							// Type 2 rows store the limit text and all other types store the three
							// reward fields; a null reward would throw here and be caught below,
							// leaving the remaining matches unsaved.
							if (match.getMatchType() == 2) {
								fields.put("match_limit", match.getMatchLimit());
							} else {
								fields.put("match_reward_icon", String.valueOf(match.getMatchReward().getIcon()));
								fields.put("match_reward", match.getMatchReward().getReward());
								fields.put("match_reward_icon_url", match.getMatchReward().getUrl());
							} 
							fields.put("match_status", String.valueOf(match.getMatchStatus()));
							dbHelper.insert(fields, "match");
						}
						dbHelper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				super.onFailure(restCode, throwable);
				mProgressBar.setVisibility(View.GONE);
				mLoadDataFailLL.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Every method reads the matchList field at call time, so the adapter follows a reassignment
	 * once notifyDataSetChanged is called.
	 */
	class MatchListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return matchList.size();
		}

		@Override
		public Object getItem(int position) {
			return matchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchListAdapter.ViewHolder viewHolder;
			// A new cell gets a fixed 250 by 100 size converted by AppUtils.getPixels, and its
			// child views are found once and kept in the tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rkgk_match_gridview_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(250, getActivity()), 
						AppUtils.getPixels(100, getActivity())));
				viewHolder.matchidentificationIV = (ImageView) convertView.findViewById(R.id.match_identification_iv);
				viewHolder.matchNameTV = (TextView) convertView.findViewById(R.id.match_name_tv);
				viewHolder.matchRelatedNumTV = (TextView) convertView.findViewById(R.id.match_related_num_tv);
				viewHolder.signUpTipTV = (TextView) convertView.findViewById(R.id.sign_up_tip_tv);
				viewHolder.signUpDemandTV = (TextView) convertView.findViewById(R.id.sign_up_demand_tv);
				viewHolder.winRewardTV = (TextView) convertView.findViewById(R.id.win_reward_tv);
				viewHolder.winRewardLL = (LinearLayout) convertView.findViewById(R.id.win_reward_ll);
				viewHolder.rewardIconUrlIV = (ImageView) convertView.findViewById(R.id.reward_icon_url_iv);
				viewHolder.signUpLimitTV = (TextView) convertView.findViewById(R.id.sign_up_limit_tv);
				viewHolder.matchSignupBtn = (Button) convertView.findViewById(R.id.match_signup_btn);
				viewHolder.matchInfoLL = (LinearLayout) convertView.findViewById(R.id.match_info_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Match match = matchList.get(position);
			// Kept in a final local so the fixed-period success callback can relabel this same
			// button later.
			final Button signBtn = viewHolder.matchSignupBtn;
			viewHolder.matchNameTV.setText(match.getMatchName());
			viewHolder.signUpDemandTV.setText(match.getMatchDemand());
			// Cells are recycled, so the count and the button label are set on every bind, and the
			// free, non-free and fixed-period branches set the visibility of the reward and limit
			// parts again.
			viewHolder.matchRelatedNumTV.setText(match.getMatchRelatedPlayerNum() + getString(R.string.rkgk_people_unit));
			signBtn.setText("报名");
			// Type 2, 0 and 1 each choose a different SignUpListener and toggle the icon, reward
			// and limit parts; any other type shows a toast and clears the button's listener.
			if (match.getMatchType() == 2) { //free
				viewHolder.matchidentificationIV.setVisibility(View.GONE);
				viewHolder.winRewardLL.setVisibility(View.GONE);
				viewHolder.signUpLimitTV.setVisibility(View.VISIBLE);
				viewHolder.signUpTipTV.setText(getString(R.string.rkgk_sign_up_bottom_cost_colon));
				viewHolder.signUpLimitTV.setText(match.getMatchLimit());
				SignUpListener signUpListener = new SignUpFreeListener(getActivity(), match.getCompetitionSystemId());
				viewHolder.matchSignupBtn.setOnClickListener(signUpListener);
			} else if (match.getMatchType() == 0) { //non-free
				viewHolder.matchidentificationIV.setVisibility(View.VISIBLE);
				viewHolder.winRewardLL.setVisibility(View.VISIBLE);
				viewHolder.signUpLimitTV.setVisibility(View.GONE);
				viewHolder.signUpTipTV.setText(getString(R.string.rkgk_sign_up_cost_colon));
				String reward = match.getMatchReward().getReward();
				viewHolder.winRewardTV.setText(reward);
				int rewardIcon = match.getMatchReward().getIcon();
				// Icon code 0 loads the reward image from its URL; codes 1, 2 and 3 pick bundled
				// drawables, and any other code falls back to the same drawable as 1.
				if (rewardIcon == 0){
					try {
						ImageLoader.getInstance().displayImage(match.getMatchReward().getUrl(), viewHolder.rewardIconUrlIV); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (rewardIcon == 1){
					viewHolder.rewardIconUrlIV.setImageResource(R.drawable.rkgk_division_tab_big_coin);
				} else if (rewardIcon == 2){
					viewHolder.rewardIconUrlIV.setImageResource(R.drawable.rkgk_master_score_icon);
				} else if (rewardIcon == 3){
					viewHolder.rewardIconUrlIV.setImageResource(R.drawable.rkgk_ingot_icon_nowith_bg);
				} else {
					viewHolder.rewardIconUrlIV.setImageResource(R.drawable.rkgk_division_tab_big_coin);
				}
				SignUpListener signUpListener = new SignUpNonFreeListener(getActivity(), match.getCompetitionSystemId());
				viewHolder.matchSignupBtn.setOnClickListener(signUpListener);
			} else if (match.getMatchType() == 1) { //fixed period
				viewHolder.matchidentificationIV.setVisibility(View.VISIBLE);
				viewHolder.winRewardLL.setVisibility(View.GONE);
				viewHolder.signUpLimitTV.setVisibility(View.GONE);
				SignUpListener signUpListener = new SignUpFixedTimeListener(getActivity(), 
						match.getCompetitionSystemId(), new SignUpFixedTimeListener.SignUpFixedTimeSuccessListener() {
					
							@Override
							public void onSuccess() {
								// The new label lasts until this cell is bound again, since
								// getView resets the label on every bind.
								signBtn.setText("退赛");
							}
						});
				viewHolder.matchSignupBtn.setOnClickListener(signUpListener);
			} else {
				Toast.makeText(getActivity(), "该类型暂不支持！", 1000).show();
				viewHolder.matchSignupBtn.setOnClickListener(null);
			}
			// A new listener is set on each bind so the dialog opens for the match now shown in
			// this recycled cell.
			viewHolder.matchInfoLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The description is shown with a transaction from the activity's support
					// fragment manager, under the tag "matchDesc".
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					MatchDescFragment.newInstance(match.getCompetitionSystemId()).show(ft, "matchDesc");
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			private ImageView matchidentificationIV;
			private TextView matchNameTV;
			private TextView matchRelatedNumTV;
			private TextView signUpTipTV;
			private TextView signUpDemandTV;
			private TextView winRewardTV;
			private LinearLayout winRewardLL;
			private ImageView rewardIconUrlIV;
			private TextView signUpLimitTV;
			private Button matchSignupBtn;
			private LinearLayout matchInfoLL;
		}
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A detached fragment has no activity for getString or toasts, so later count results must
		// be ignored.
		attach = false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mGridView still refers to the old grid after this, so clearing attach here is what keeps
		// the count callback from reading its cells.
		attach = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		attach = false;
	}

}
