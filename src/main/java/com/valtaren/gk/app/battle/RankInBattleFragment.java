/*
 * Shows a full-screen dialog listing players' rankings in the current battle. onCreateView
 * inflates the list and wires the close button. onActivityCreated then calls loadData, which shows
 * a progress dialog and asks BattleModule for the ranking. On success it turns each
 * match_rank_list entry into a string array for RankInBattleAdapter, and on failure it only closes
 * the progress dialog.
 */
package com.valtaren.gk.app.battle;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtaren.gk.R;
import com.valtaren.gk.adpter.RankInBattleAdapter;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.widget.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankInBattleFragment extends DialogFragment {

	private ListView mContent;
	private ViewGroup mContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar plus a translucent full-screen theme, so the ranking layout covers the
		// screen over the battle view.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the dialog fragment attaches the returned view itself.
		mContainer = (ViewGroup) inflater.inflate(R.layout.rkgk_rank_in_battle_layout, container, false);
		mContent = (ListView) mContainer.findViewById(R.id.rkgk_in_battle_rank_lv);
		mContent.setDividerHeight(5);
		mContainer.findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		return mContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading here, after onCreateView, guarantees mContent exists when the success callback
		// sets the adapter.
		loadData();
	}

	/**
	 * 从服务器拉取排名数据
	 */
	private void loadData() {
		final ProgressDialog dialog = ProgressDialog.newInstance();
		dialog.show();
		RestCallback<GacRestObject> callback = new RestCallback<GacRestObject>() {
			@Override
			public void onSuccess(GacRestObject restDataBase) {
				try {
					JSONArray jsonArr = restDataBase.getInnerJSONObject().getJSONArray("match_rank_list");
					JSONObject jsonObj;
					ArrayList<String[]> mRawDataList = new ArrayList<String[]>();
					for (int i = 0; i < jsonArr.length(); i++) {
						jsonObj = (JSONObject) jsonArr.get(i);
						// Only slots 0 to 2 are filled, with avatar, nickname and status, so slots
						// 3 and 4 stay null in each row the adapter receives.
						String[] one = new String[5];
						// TODO 下面三个参数的位置最好使用某种映射的方式以取代目前这种确定顺序的方式
						one[0] = jsonObj.getString("avatar");
						one[1] = jsonObj.getString("nickname");
						// getInt throws JSONException if status is missing or not numeric; that
						// aborts the whole loop, and no adapter is set.
						one[2] = String.valueOf(jsonObj.getInt("status"));
						mRawDataList.add(one);
					}
					RankInBattleAdapter adpter = new RankInBattleAdapter();
					adpter.setData(mRawDataList);
					mContent.setAdapter(adpter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try/catch so the progress dialog closes even when parsing fails.
				dialog.dismiss();
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				dialog.dismiss();
			}
		};
		BattleModule.getRankInBattle(callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
