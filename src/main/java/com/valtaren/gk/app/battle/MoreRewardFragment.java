package com.valtaren.gk.app.battle;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.ActivityMatchReward;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更多奖励信息
 * 
 * Full-screen dialog listing the rewards of an activity match beyond the first three places. The
 * rewards come as the JSON array text of the match info's more_match_reward.
 */
public class MoreRewardFragment extends DialogFragment {

	private GacObjectList<ActivityMatchReward> mRewards;

	public static MoreRewardFragment newInstance(String rewards) {
		MoreRewardFragment fragment = new MoreRewardFragment();
		Bundle args = new Bundle();
		args.putString("rewards", rewards);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		try {
			mRewards = GacObject.Factory.createList(new JSONArray(getArguments().getString("rewards")),
					ActivityMatchReward.class);
		} catch (JSONException e) {
			e.printStackTrace();
			mRewards = GacObject.Factory.createList(ActivityMatchReward.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_more_reward, container, false);
		ListView rewardLV = (ListView) view.findViewById(R.id.more_reward_lv);
		rewardLV.setAdapter(new RewardAdapter());
		view.findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	private class RewardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRewards.size();
		}

		@Override
		public Object getItem(int position) {
			return mRewards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_reward_item, null);
			}
			ActivityMatchReward reward = mRewards.get(position);
			ImageLoader.getInstance().displayImage(reward.getRewardIcon(),
					(ImageView) convertView.findViewById(R.id.reward_iv));
			((TextView) convertView.findViewById(R.id.reward_tv)).setText(reward.getRewardDesc());
			return convertView;
		}
	}
}
