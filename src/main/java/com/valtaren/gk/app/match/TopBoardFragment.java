package com.valtaren.gk.app.match;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtaren.gk.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Full-screen translucent dialog listing the IQ leaderboard.
 */
public class TopBoardFragment extends DialogFragment {

	private LayoutInflater mInflater;

	private ViewGroup mContainer;
	
	private JSONArray mDataArray;
	private int mBestRank;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = (ViewGroup) inflater.inflate(R.layout.rkgk_topboard_layout,
				null);
		
		ListView content = (ListView) mContainer.findViewById(R.id.rkgk_topboard_listview);
		TopBoardAdapter adapter = new TopBoardAdapter();
		adapter.setLayoutInflater(inflater);
		try {
			// Reads the fields stored by setData, so setData must be called before show(). A dialog
			// the system recreates has no array, and an array with a bad entry throws, so both keep
			// an empty list.
			if (mDataArray != null) {
				adapter.setData(mDataArray, mBestRank);
				content.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mContainer;
	}
	
	/**
	 * Only stores the array and best rank. The adapter is built from them in onCreateView.
	 */
	public void setData(JSONArray jsonArray,int best) {
		mDataArray = jsonArray;
		mBestRank = best;
	}
}
