/*
 * Opens as a full-screen dialog without a title, asks MatchModule for the match info of one
 * competition and fills a list from it. The competition id travels in the fragment arguments, so
 * it survives the fragment being recreated. Rows come from LastRankAdapter, which compares each
 * result with the player's own uid from DataCenter, and the close button dismisses.
 */
package com.valtaren.gk.app.battle;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.ActivityMatchInfo;
import com.valtaren.gk.model.match.ActivityMatchResult;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.ProgressDialog;

/**
 * 上次排名
 * 
 * Full-screen dialog with the final ranking of the last session of an activity match. Before a
 * session starts (status 1), the match info of the competition carries that ranking as its
 * activity_match_result list, with the player's own rank.
 */
public class ActvityMatchLastRankFragment extends DialogFragment {

	private String mCompetitionSystemId;
	private View view;
	private ListView mRankLV;
	private TextView mMyRankTV;

	/**
	 * This is how the id gets in: onCreate reads it back from the arguments, and a fragment built
	 * with the bare constructor has no arguments to read.
	 */
	public static ActvityMatchLastRankFragment newInstance(String competitionSystemId) {
		ActvityMatchLastRankFragment fragment = new ActvityMatchLastRankFragment();
		Bundle args = new Bundle();
		args.putString("competitionSystemId", competitionSystemId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate because the dialog's style must be fixed before the dialog is created.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mCompetitionSystemId = getArguments().getString("competitionSystemId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rkgk_activity_match_last_rank, container, false);
		mRankLV = (ListView) view.findViewById(R.id.last_rank_lv);
		mMyRankTV = (TextView) view.findViewById(R.id.my_rank_tv);
		view.findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		// Runs on every onCreateView, so a recreated view fetches the data again.
		loadData();
		return view;
	}

	private void loadData() {
		// Stays up until a callback runs; both paths dismiss it first.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTips(getString(R.string.rkgk_wait));
		dialog.show();
		MatchModule.getActivityMatchInfo(mCompetitionSystemId, new DefaultHttpRequestCallback<ActivityMatchInfo>() {
			@Override
			public void onSuccess(ActivityMatchInfo result) {
				dialog.dismiss();
				// The response can arrive after the fragment has left its activity. The adapter
				// inflates rows with getActivity, so in that case the list is not filled.
				if (getActivity() == null) {
					return;
				}
				mMyRankTV.setText(String.valueOf(result.getMyRank()));
				mRankLV.setAdapter(new LastRankAdapter(result.getActivityMatchResult()));
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				dialog.dismiss();
				// Once the progress dialog is gone, the rest of the failure handling is left to
				// DefaultHttpRequestCallback.
				super.onFailure(restCode, throwable);
			}
		});
	}

	/**
	 * Rows in rank order: the rank shown is position + 1, the player's own row is highlighted.
	 */
	private class LastRankAdapter extends BaseAdapter {
		private GacObjectList<ActivityMatchResult> results;
		/**
		 * Read once, when the adapter is built, and compared with every row.
		 */
		private String myRkUid = DataCenter.getDataCenter().getRKUid();

		LastRankAdapter(GacObjectList<ActivityMatchResult> results) {
			this.results = results;
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_activity_match_final_result_item,
						null);
			}
			TextView rankTV = (TextView) convertView.findViewById(R.id.rank_tv);
			TextView nicknameTV = (TextView) convertView.findViewById(R.id.nickname_tv);
			TextView rewardTV = (TextView) convertView.findViewById(R.id.reward_tv);
			ActivityMatchResult result = results.get(position);
			// Colors are set on every call, not only for new rows, so a recycled row that was
			// highlighted turns white again.
			int color = result.getRkUid().equals(myRkUid) ? Color.parseColor("#EE99DA") : Color.WHITE;
			rankTV.setTextColor(color);
			nicknameTV.setTextColor(color);
			rewardTV.setTextColor(color);
			// The rank comes from the row's position, not from the data: the first row shows 1 and
			// the tenth shows 10, so the server list must already be in rank order.
			rankTV.setText(String.valueOf(position + 1));
			nicknameTV.setText(result.getNickname());
			rewardTV.setText(result.getGotReward());
			return convertView;
		}
	}
}
