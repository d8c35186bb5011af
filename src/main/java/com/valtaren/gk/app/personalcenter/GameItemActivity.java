/*
 * Shows the user's bag items in a grid. onCreate inflates the layout, wires the back button and
 * then asks the server for the bag list with method bag.bag_list. On success each JSON entry
 * becomes a String[] of five fields. That list feeds both a GameItemAdapter and the detail popup,
 * which reads fields back by index when a grid cell is tapped. The empty tip is shown when the
 * request fails, when the list is missing or empty, or when any entry cannot be parsed.
 */
package com.valtaren.gk.app.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.GameItemAdapter;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameItemActivity extends FatherFragmentActivity {
	
	GridView mGridView;
	
	Button mBackBtn;
	
	/**
	 * Root of the inflated layout; besides the grid and buttons, the popup and its text views are
	 * looked up from it again on every tap.
	 */
	ViewGroup mContainer;
	
	TextView mEmptyTip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContainer = (ViewGroup)getLayoutInflater().inflate(R.layout.rkgk_game_item_layout, null);
		mGridView = (GridView)mContainer.findViewById(R.id.rkgk_game_item_gv);
		mBackBtn = (Button)mContainer.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEmptyTip = (TextView)mContainer.findViewById(R.id.rkgk_real_reward_empty_tv);
		
		setContentView(mContainer);
		// Called last, after mEmptyTip and mGridView are assigned, because every callback path
		// writes to one of them.
		getGameItemFromServer();
	}
	
	private void getGameItemFromServer() {
		RequestParams params = new RequestParams();
		params.put("method", "bag.bag_list");
		GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mEmptyTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(GacRestObject result) {
				JSONArray list;
				try {
					list = result.getInnerJSONObject().getJSONArray("bag_list");
					if(list != null && list.length() > 0) {
						// Final so the item click listener can read it later. A single malformed
						// entry throws JSONException, which skips the grid entirely and shows the
						// empty tip instead.
						final ArrayList<String[]> rawData = new ArrayList<String[]>();
						for(int i = 0;i < list.length(); i ++) {
							JSONObject object = list.getJSONObject(i);
							// order: function, num, expired, name, icon
							String[] data = {object.getString("function"), String.valueOf(object.getInt("num")), object.getString("expired"), object.getString("name"), object.getString("icon")};
							rawData.add(data);
						}
						GameItemAdapter adapter = new GameItemAdapter();
						adapter.setData(rawData);
						adapter.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								View container = mContainer.findViewById(R.id.rkgk_game_item_popup_include);
								container.setVisibility(View.VISIBLE);
								// The tapped view's tag is read as an Integer index into rawData,
								// so index 2 fills the popup from the third row: name from slot 3,
								// num from slot 1, function from slot 0 and expiry from slot 2.
								int index = (Integer)v.getTag();
								TextView name_tv = (TextView)mContainer.findViewById(R.id.rkgk_game_item_name_tv);
								name_tv.setText("名  称：");
								name_tv.append(rawData.get(index)[3]);
								
								TextView num_tv = (TextView)mContainer.findViewById(R.id.rkgk_game_item_num_tv);
								num_tv.setText("数  量：");
								num_tv.append(rawData.get(index)[1]);
								
								TextView function_tv = (TextView)mContainer.findViewById(R.id.rkgk_game_item_function_tv);
								function_tv.setText("功  能：");
								function_tv.append(rawData.get(index)[0]);
								
								TextView expired_tv = (TextView)mContainer.findViewById(R.id.rkgk_game_item_expire_tv);
								expired_tv.setText("有 效 期：");
								expired_tv.append(rawData.get(index)[2]);
								
								// Registered on every tap; setOnClickListener replaces the earlier
								// listener, so the close icon only ever hides the popup again.
								mContainer.findViewById(R.id.rkgk_game_item_close_iv).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mContainer.findViewById(R.id.rkgk_game_item_popup_include).setVisibility(View.GONE);
									}
								});
							}
						});
						mGridView.setAdapter(adapter);
					} else {
						mEmptyTip.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mEmptyTip.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
	
}
