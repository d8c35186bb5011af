/*
 * Backs the IQ leaderboard list, one row per JSON player entry. setData must run before the list
 * is shown: it stores the array and best rank and copies each entry's avatar, nickname, rank, IQ
 * and user id into a string table that getView reads by position. getView marks the first three
 * rows with crown images and highlights the current user's row with the distance between its
 * position and the best rank.
 */
package com.valtaren.gk.app.match;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.TopBoardBgView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopBoardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mCount;
	/**
	 * A row-by-column table: column 0 is the avatar URL, 1 the nickname, 2 the rank text, 3 the
	 * game IQ and 4 the user id.
	 */
	private String[][] mDataArray;
	private int mPlayerIndex;
	private int mBestRank;
	private JSONArray mArrayData;

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView is reused as-is; the resets below undo its previous row's state.
		if (view == null)
			view = mInflater.inflate(R.layout.rkgk_topboard_item_layout, null);

		try {
			// JSONArray.get is the call the catch covers; if it throws, the row is returned as
			// inflated or recycled.
			JSONObject object = (JSONObject) mArrayData.get(position);
			ImageView crown = (ImageView) view.findViewById(R.id.rkgk_topboard_item_crown_iv);
			ImageView avatar = (ImageView) view.findViewById(R.id.rkgk_topboard_item_avatar_iv);
			TextView name = (TextView) view.findViewById(R.id.rkgk_topboard_item_name_tv);
			TextView score = (TextView) view.findViewById(R.id.rkgk_topboard_item_score_tv);
			TextView rank = (TextView) view.findViewById(R.id.rkgk_topboard_rank_tv);
			TextView bestRank = (TextView) view.findViewById(R.id.rkgk_topboard_item_updown_tv);
			ImageLoader.getInstance().displayImage(mDataArray[position][0], avatar);
			name.setText(mDataArray[position][1]);
			rank.setText(mDataArray[position][2]);
			score.setText(mDataArray[position][3]);
			String uid = mDataArray[position][4];
			// Every row first resets visibility and background type, because a recycled view may
			// still carry another row's crown or highlight.
			rank.setVisibility(View.INVISIBLE);
			bestRank.setVisibility(View.INVISIBLE);
			((TopBoardBgView)(view.findViewById(R.id.rkgk_topboard_item_bg))).setType(0);
			view.findViewById(R.id.rkgk_topboard_item_bg).setVisibility(View.INVISIBLE);
			
			// Positions 0 to 2 get a crown and a visible background, while every later row hides
			// the crown and shows its rank text instead.
			switch (position) {
			case 0:
				crown.setVisibility(View.VISIBLE);
				crown.setImageResource(R.drawable.rkgk_topboard_first_img);
				view.findViewById(R.id.rkgk_topboard_item_bg).setVisibility(View.VISIBLE);
				break;

			case 1:
				crown.setVisibility(View.VISIBLE);
				crown.setImageResource(R.drawable.rkgk_topboard_second_img);
				view.findViewById(R.id.rkgk_topboard_item_bg).setVisibility(View.VISIBLE);
				break;

			case 2:
				crown.setVisibility(View.VISIBLE);
				crown.setImageResource(R.drawable.rkgk_topboard_third_img);
				view.findViewById(R.id.rkgk_topboard_item_bg).setVisibility(View.VISIBLE);
				break;

			default:
				crown.setVisibility(View.INVISIBLE);
				rank.setVisibility(View.VISIBLE);
				break;
			}

			if (uid.equals(DataCenter.getDataCenter().getRKUid())) {
				view.findViewById(R.id.rkgk_topboard_item_bg).setVisibility(View.VISIBLE);
				((TopBoardBgView)(view.findViewById(R.id.rkgk_topboard_item_bg))).setType(1);
				bestRank.setVisibility(View.VISIBLE);
				// Example: at position 5 with best rank 2, updown is 3 and shows the down image
				// with "3". At position 1 with best rank 4 it is -3 and shows the up image with
				// "3". Equal values hide the label.
				int updown = position - mBestRank;
				if (updown == 0) {
					bestRank.setVisibility(View.INVISIBLE);
				} else {
					if (updown > 0) {
						bestRank.setBackgroundResource(R.drawable.rkgk_rank_down_img);
						bestRank.setText(String.valueOf(updown));
					} else {
						bestRank.setBackgroundResource(R.drawable.rkgk_rank_up_img);
						bestRank.setText(String.valueOf(Math.abs(updown)));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	public void setData(JSONArray jsonArray,int best) throws JSONException {
		mArrayData = jsonArray;
		mBestRank = best;
		// mCount is set before the copy loop, so a missing key throws with the count already
		// updated; TopBoardFragment then leaves the list without an adapter.
		mCount = jsonArray.length();
		mDataArray = new String[mCount][5];
		for (int i = 0; i < mCount; i++) {
			JSONObject jsonObject = (JSONObject) mArrayData.get(i);
			mDataArray[i][0] = jsonObject.getString("avatar");
			mDataArray[i][1] = jsonObject.getString("nickname");
			mDataArray[i][2] = jsonObject.getString("rank");
			mDataArray[i][3] = String.valueOf(jsonObject.getInt("game_iq"));
			mDataArray[i][4] = jsonObject.getString("rk_uid");
		}
	}

	public void setPlayerIndex(int index) {
		this.mPlayerIndex = index;
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		mInflater = inflater;
	}
}
