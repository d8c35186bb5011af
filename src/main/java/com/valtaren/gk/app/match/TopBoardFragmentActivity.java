/*
 * Shows a ranking board screen. onCreate takes the first board's JSON, a rank value and a footer
 * text from the launching intent, inflates the layout and passes them to initDataAndView.
 * initDataAndView swaps in a new ListView, turns each JSON entry into a five-string row for
 * TopBoardAdapter, and makes a row tap position a floating player panel and fill it from
 * MatchModule.getTopBoardPlayerInfo. The shared listener switches board types and restores the
 * previous button from its tag. intoTopboardByType then fetches the chosen board, stores its
 * footer text in mFootContent and re-enters initDataAndView, which reads that field.
 */
package com.valtaren.gk.app.match;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.TopBoardAdapter;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.app.store.ExchangeActivity;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.match.TopBoard;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.GKTools;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ShaderTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜fragment
 */
public class TopBoardFragmentActivity extends FatherFragmentActivity {

	/**
	 * Inflated root layout; every view lookup in this class goes through it or through
	 * findViewById.
	 */
	private ViewGroup mContainer; //根容器
	/**
	 * Replaced by a new ListView on each initDataAndView call, so it always points at the list
	 * currently shown.
	 */
	private ListView mContent; //具体排行榜数据
	private TextView mMyInfo;  //我自己的排名

	/**
	 * Floating detail panel; it is hidden by list touches and by any click routed through the
	 * listener.
	 */
	private ViewGroup mPlayerInfoView; //用户详细信息界面

	private JSONArray mDataArray; //用户原始数据
	private TopBoardAdapter adapter;


	private LayoutInflater mInflater;

	/**
	 * Id of the last view handled by the listener; it starts as the bcoin button, matching the
	 * board given in the intent.
	 */
	private int currentID; //当前显示排行榜ID
	/**
	 * Button drawn as selected; its tag holds the unselected drawable id used to restore it when
	 * another board is picked.
	 */
	private ImageView mSelectButton;

	private int mBestRank;
	private String mFootContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();

		String data = getIntent().getStringExtra("data");
		// -1 when the extra is absent; passed to the adapter as its rank value.
		mBestRank = getIntent().getIntExtra("history_highest_iq_rank", -1);
		mFootContent = getIntent().getStringExtra("my_rank_desc");
		mContainer = (ViewGroup) mInflater.inflate(R.layout.rkgk_topboard_layout, null);

		//初始化List
		mContent = (ListView) mContainer.findViewById(R.id.rkgk_topboard_listview);
		mMyInfo = (TextView) mContainer.findViewById(R.id.rkgk_topboard_myinfo);
		mPlayerInfoView = (ViewGroup) mContainer.findViewById(R.id.rkgk_topboard_player_info);

		//返回按钮
		mContainer.findViewById(R.id.rkgk_topboard_back).setOnClickListener(new SoundClickListener() {
			public void onSoundClick(View v) {
				finish();
			}
		});


		setContentView(mContainer);


		mSelectButton =  (ImageView)mContainer.findViewById(R.id.rkgk_topboard_bcoin_botton);
		// Seeds the tag that the listener casts to Integer when restoring this button, so this
		// must happen before any board switch.
		mSelectButton.setTag(R.drawable.rkgk_topboard_bcoin_botton_img);
		currentID= R.id.rkgk_topboard_bcoin_botton;
		
		// The coin and ingot rows are wired only when the layout contains ingot_rl; bcoin_rl and
		// both text views are then looked up as well.
		if(findViewById(R.id.ingot_rl) != null){
			findViewById(R.id.ingot_rl).setOnClickListener(listener);
			findViewById(R.id.bcoin_rl).setOnClickListener(listener);
			((TextView)findViewById(R.id.bcoin_tv)).setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
			((TextView)findViewById(R.id.ingot_tv)).setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}

		initDataAndView(data, mBestRank);
	}


	/**
	 * 初始化List数据
	 */
	private void initDataAndView(String data, int mBestRank){
		ViewGroup mContentParent = (ViewGroup) mContainer.findViewById(R.id.rkgk_topboard_listview_parent);
		// Removes the current list and adds a fresh one at the same place with the same
		// RelativeLayout params and the old divider. Each reload therefore starts from a new list
		// with no previous adapter or listeners.
		mContentParent.removeView(mContent);
		RelativeLayout.LayoutParams lllp = (RelativeLayout.LayoutParams)mContent.getLayoutParams();
		
		ListView tempLv = new ListView(this);
		tempLv.setDivider(mContent.getDivider());
		tempLv.setDrawingCacheBackgroundColor(0xffffff);
		tempLv.setDividerHeight(1);
		tempLv.setCacheColorHint(0);
		tempLv.setSelector(android.R.color.transparent);
		tempLv.setVerticalScrollBarEnabled(false);
		
		mContentParent.addView(tempLv, lllp);
		mContent = tempLv;

		// With null data the new list keeps no adapter and shows nothing, and the footer is left
		// as it was.
		mContent.setAdapter(null);
		if(data != null){
			try {
				// An empty footer string hides the footer line; any other text is shown as HTML.
				if(!mFootContent.equals("")){
					mMyInfo.setVisibility(View.VISIBLE);
					mMyInfo.setText(Html.fromHtml(mFootContent));
				}else{
					mMyInfo.setVisibility(View.INVISIBLE);
				}

				mDataArray = new JSONArray(data);
				ArrayList<String[]> mRawDataList = new ArrayList<String[]>();
				for(int i = 0; i < mDataArray.length(); i++){
					JSONObject json = ((JSONObject)mDataArray.get(i));
					// Row layout expected by the adapter: avatar, nickname, rank, number as text,
					// uid. The uid is what getPlayerUID returns later.
					String[] one = {
							json.getString("avatar"),
							json.getString("nickname"),
							json.getString("rank"),
							String.valueOf(json.getInt("number")),
							json.getString("rk_uid")
							
					};
					mRawDataList.add(one);	
				}

				adapter = new TopBoardAdapter();
				adapter.setLayoutInflater(mInflater);
				mContent.setAdapter(adapter);
				adapter.setData(mRawDataList, mBestRank);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		// Returning false leaves the touch unconsumed, so scrolling and item clicks still work
		// after the panel is hidden.
		tempLv.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				mPlayerInfoView.setVisibility(View.INVISIBLE);
				return false;
			}
		});


		tempLv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

			// Labels are reset to bare prefixes first, because onSuccess appends the values
			// instead of replacing the text.
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				View avatar = itemView.findViewById(R.id.rkgk_topboard_item_avatar_iv);
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_name)).setText("昵称：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_level)).setText("等级：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_bcoin)).setText("酷币：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_iq)).setText("智商：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_match)).setText("比赛：");

				// Places the panel beside the tapped avatar's vertical middle. For example, list
				// parent top 100, item top 240 and avatar height 60 give topMargin 100+240+30 =
				// 370. The left margin is the parent's left plus the avatar's right edge plus 50.
				int top = mContainer.findViewById(R.id.rkgk_topboard_listview_parent).getTop() +  
							itemView.getTop() + 
							(avatar.getBottom() - avatar.getTop()) / 2;
				int left =  mContainer.findViewById(R.id.rkgk_topboard_listview_parent).getLeft() + avatar.getRight() + 50;
				RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)mPlayerInfoView.getLayoutParams();
				rllp.leftMargin = left;
				rllp.topMargin = top;
				mPlayerInfoView.setLayoutParams(rllp);

				mPlayerInfoView.setVisibility(View.VISIBLE);
				// Raises the panel above the list in z-order so it is drawn over the rows.
				mPlayerInfoView.bringToFront();
				

				MatchModule.getTopBoardPlayerInfo(adapter.getPlayerUID(position), new RestCallback<GacRestObject>() {

					public void onSuccess(GacRestObject result) {
						JSONObject json = result.getInnerJSONObject();
						try {
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_name)).append(json.getString("nickname"));
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_level)).append(json.getString("game_level_title"));
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_bcoin)).append(json.getInt("bcoin")+"");
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_iq)).append(json.getInt("game_iq")+"");
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_match)).append(json.getInt("champion_num")+"胜/"+json.getInt("non_champion_num")+"败"); 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure the panel stays visible showing only the label prefixes.
					public void onFailure(int restCode, Throwable throwable) {
					}


				});
			}
		});
	}

	private SoundClickListener listener = new SoundClickListener(){

		public void onSoundClick(View v) {
			// Every click routed here hides the player panel first, including store and back
			// clicks.
			mPlayerInfoView.setVisibility(View.INVISIBLE);

			if(v.getId() == R.id.back_game){
				finish();
				
			}else if(v.getId() == R.id.ingot_rl){
				Intent i= new Intent(TopBoardFragmentActivity.this, ExchangeActivity.class);
				startActivity(i);
				
			}else if(v.getId() == R.id.bcoin_rl){
				Intent i= new Intent(TopBoardFragmentActivity.this, RechargeActivity.class);
				startActivity(i);
			}
			
			// Set for every click, even after the store screens were started. For those ids no
			// board branch below matches, but the previous button is still restored and the list
			// is scrolled to the top.
			currentID = v.getId();
			// This id only hides the shadow and info layers and returns before any board handling.
			if(v.getId() == R.id.rkgk_topboard_back){
				mContainer.findViewById(R.id.rkgk_topboard_shadow).setVisibility(View.GONE);
				mContainer.findViewById(R.id.rkgk_topboard_info_rl).setVisibility(View.GONE);
				return;

			}else{
				// Restores the previously selected button using the drawable id in its tag.
				mSelectButton.setBackgroundResource((Integer)mSelectButton.getTag());
				mContent.setSelectionFromTop(0, 0);
				if(currentID == R.id.rkgk_topboard_iq_botton){
					((ShaderTextView)mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("智商榜");
					// The fetch is asynchronous, so the title, button image and description below
					// change right away and the list refreshes when the response arrives.
					intoTopboardByType(v,"iq");

					((ImageView)v).setBackgroundResource(R.drawable.rkgk_topboard_iq_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_iq_botton_img);
					((TextView)mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("胜局+1，负局-1，净胜局的数量排行");
					mSelectButton = (ImageView) v;
				}else if(currentID == R.id.rkgk_topboard_bcoin_botton){
					((ShaderTextView)mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("土豪榜");
					intoTopboardByType(v,"bcoin");

					((ImageView)v).setBackgroundResource(R.drawable.rkgk_topboard_bcoin_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_bcoin_botton_img);
					((TextView)mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("账户金币总数的排行");
					mSelectButton = (ImageView) v;
				}else if(currentID == R.id.rkgk_topboard_bcoin_week_botton){
					((ShaderTextView)mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("赚金榜");
					intoTopboardByType(v,"bcoin_week");

					((ImageView)v).setBackgroundResource(R.drawable.rkgk_topboard_bcoin_week_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_bcoin_week_botton_img);
					((TextView)mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("赢取的金币总数排行，榜单每周日0点刷新");
					mSelectButton = (ImageView) v;
				}else if(currentID == R.id.rkgk_topboard_match_win_week_botton){
					((ShaderTextView)mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("夺冠榜");
					intoTopboardByType(v,"match_win_week");

					((ImageView)v).setBackgroundResource(R.drawable.rkgk_topboard_match_win_week_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_match_win_week_botton_img);
					((TextView)mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("参加比赛获得冠军的次数排行，榜单每周日0点刷新");
					mSelectButton = (ImageView) v;
				}

			}
		}
	};
	/**
	 * Sends any view given to onClick through the same listener, so it gets the same branching.
	 */
	public void onClick(View v) {
		listener.onClick(v);
	}
	
	private void intoTopboardByType(View v,String type) {
		// The dialog is dismissed on both success and failure. A null result closes it and leaves
		// the current list unchanged.
		final ProgressDialog dialog = ProgressDialog.newInstance();
		dialog.show();
		
		RequestParams params = new RequestParams();
		// Board requests name the rank.rank_list method and pass the type string chosen by the
		// listener.
		params.put("method","rank.rank_list");
		params.put("rank_type", type);
		
		GKHttpWrapper.get(params, TopBoard.class, new RestCallback<TopBoard>(){

			public void onSuccess(TopBoard result) {
				dialog.dismiss();
				if(result != null){
					try {
						// Assigned before initDataAndView because that method reads mFootContent
						// to fill the footer.
						mFootContent = result.getInnerJSONObject().getString("my_rank_desc");
						// my_trend from the response is passed as the adapter's rank value here,
						// in place of the intent's history_highest_iq_rank.
						initDataAndView(result.getAllPlayers().toString(),result.getInnerJSONObject().getInt("my_trend"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void onFailure(int restCode, Throwable throwable) {
				dialog.dismiss();
			}
		});
	}

}
