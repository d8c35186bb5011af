package com.valtaren.gk.app.battle;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.RewardInfo;

/**
 * 获得奖励
 * 
 * Full-screen dialog showing the rewards just won in a battle, one row each with its icon and
 * name.
 */
public class RewardFragment extends DialogFragment {

	private GacObjectList<RewardInfo> mRewardInfo;

	/**
	 * The rewards are held only in this field, so the list must not be null.
	 */
	public static RewardFragment newInstance(GacObjectList<RewardInfo> rewardInfo) {
		RewardFragment fragment = new RewardFragment();
		fragment.mRewardInfo = rewardInfo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_reward, container, false);
		LinearLayout rewardLL = (LinearLayout) view.findViewById(R.id.reward_ll);
		for (RewardInfo info : mRewardInfo) {
			View item = inflater.inflate(R.layout.rkgk_reward_item, rewardLL, false);
			ImageLoader.getInstance().displayImage(info.getIcon(), (ImageView) item.findViewById(R.id.reward_iv));
			((TextView) item.findViewById(R.id.reward_tv)).setText(info.getName());
			rewardLL.addView(item);
		}
		view.findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
