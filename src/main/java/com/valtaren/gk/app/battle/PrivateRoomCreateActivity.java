/*
 * Shows a room dialog that toggles between a create-room view and a search-room view. The confirm
 * button then registers the user for a match and moves on to matching. The isCreate flag is the
 * state the listeners share: the switch button flips it and redraws the widgets, and the confirm
 * button reads it to pick a branch. Each branch copies the signed-in user's id, nickname and
 * avatar from DataCenter onto the BattleClient player. It then parses an embedded sign-up JSON
 * into a SignUp and stores it and its match info in BattleData before starting MatchingActivity
 * and closing this screen.
 */
package com.valtaren.gk.app.battle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.storage.DataCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateRoomCreateActivity extends FatherFragmentActivity{
	
	/**
	 * Starts true, so the confirm button takes the create branch until the switch button is first
	 * pressed; only the switch listener changes it.
	 */
	private boolean isCreate=true;
	private ImageView mCancel;
	private Button mOk;
	private ImageView mSwith;
	private TextView mRoomId;
	private LinearLayout mCreateLayout;
	private LinearLayout mSearchLayout;
	private EditText mSearchId;
	private CheckBox mIsBulletin;
	private TextView mTitle;
	private TextView mTips;
	private TextView mSearchTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_private_room_create);
		// findView must run before initUI, because initUI registers listeners on the fields that
		// findView fills; the reverse order would dereference null views.
		findView();
		initUI();
	}

	/**
	 * Each lookup only finds its widget because setContentView has already inflated the
	 * create-room layout; the ids must exist in that layout for the casts to succeed.
	 */
	private void findView(){
		mTitle = (TextView) findViewById(R.id.title);
		mRoomId = (TextView) findViewById(R.id.room_id);
		mTips = (TextView) findViewById(R.id.tips);
		mSearchTips = (TextView) findViewById(R.id.search_tips);
		mCreateLayout = (LinearLayout) findViewById(R.id.create_layout);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearchId = (EditText) findViewById(R.id.search_id);
		mIsBulletin = (CheckBox) findViewById(R.id.is_bulletin);
		mCancel = (ImageView) findViewById(R.id.cancel);
		mOk = (Button) findViewById(R.id.ok);
		mSwith = (ImageView) findViewById(R.id.switch_btn);
	}
	
	private void initUI(){
		// Cancel simply closes the screen, leaving BattleClient and BattleData untouched.
		mCancel.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});
		
		mOk.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				if(isCreate){//创建房间
					// The literal has the shape of a sign-up response: top-level connection and
					// reward fields plus a nested match_info object, which is what later becomes
					// the current match.
					String data="{"
							+"\"socket_port\":9001,"
							+"\"ret\":0,"
							+"\"match_id\":\"20204|1\","
							+"\"server_time\":1.393402835156347E9,"
							+"\"open_status\":true,"
							+"\"trumpet_message\":[],"
							+"\"msg\":\"ok\","
							+"\"match_reward\":[\"第1名: 9000金币+30经验值\",\"第2名: 30经验值\"],"
							+"\"enter_desc\":\"报名成功\","
							+"\"battle_player_num\":2,"
							+"\"reward_ext_desc\":\"\","
							+"\"is_activity_match\":false,"
							+"\"user_update\":{"
							+"        \"game_champion_num\":44"
							+"    },"
							+"    \"compulsory_upgrade\":0,"
							+"    \"socket_ip\":\"203.0.113.29\","
							+"    \"new_notice\":["
							+"        \"每日晚8点，10元话费赛，周四50元话费赛，手机话费送不停\","
							+"        \"抽奖赛魔法门已然开启，每日中午12点至2点，找到入口就可以获得抽奖券抽取实物大奖哦\""
							+"    ],"
							+"    \"match_info\":{"
							+"        \"match_min_player_num\":2,"
							+"        \"match_demand\":\"5000金币\","
							+"        \"match_level\":1,"
							+"        \"match_limit\":\"限额：5千以上\","
							+"        \"match_related_player_num\":537,"
							+"        \"match_name\":\"专家场\","
							+"        \"match_type\":2,"
							+"        \"match_id\":\"20204|1\","
							+"        \"match_reward\":{},"
							+"        \"match_max_player_num\":100000,"
							+"        \"competition_system_id\":\"10104\","
							+"        \"match_status\":0,"
							+"        \"match_demand_num\":5000,"
							+"        \"is_activity_match\":false,"
							+"        \"primary\":true,"
							+"        \"match_time\":0,"
							+"        \"match_icon\":\"http://static.example/static/img/match_icon/zhuanjia.png\","
							+"        \"is_common_free_match\":true"
							+"    }"
							+"}";
					// The player identity is set before parsing, so it is in place whichever way
					// the parse below ends.
					BattleClient.getInstance().getPlayer().setRkUid(DataCenter.getDataCenter().getRKUid());
					BattleClient.getInstance().getPlayer().setNickname(DataCenter.getDataCenter().getNickname());
					BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(DataCenter.getDataCenter().getAvatar()));
					SignUp mSignUp = null;
					try {
						// If the JSON fails to parse, the stack trace is printed and the three
						// BattleData setters are skipped, but the code after the catch still
						// starts MatchingActivity.
						mSignUp = GacObject.Factory.create(new JSONObject(data), SignUp.class);
						BattleData.getInstance().setCurrentMatch(mSignUp.getMatchInfo());
						BattleData.getInstance().setSignUp(mSignUp);
						// Resets the battle counter to 0 so the match starts counting from its
						// first battle.
						BattleData.getInstance().setmCurrentBattleNum(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// finish follows startActivity so that pressing back from the matching screen
					// does not return to this dialog.
					startActivity(new Intent(PrivateRoomCreateActivity.this, MatchingActivity.class));
					finish();
				}else{//搜索房间
					// Builds the same JSON, copies the same identity and stores the same
					// BattleData as the create branch, so both modes reach MatchingActivity with
					// identical match data.
					String data="{"
							+"\"socket_port\":9001,"
							+"\"ret\":0,"
							+"\"match_id\":\"20204|1\","
							+"\"server_time\":1.393402835156347E9,"
							+"\"open_status\":true,"
							+"\"trumpet_message\":[],"
							+"\"msg\":\"ok\","
							+"\"match_reward\":[\"第1名: 9000金币+30经验值\",\"第2名: 30经验值\"],"
							+"\"enter_desc\":\"报名成功\","
							+"\"battle_player_num\":2,"
							+"\"reward_ext_desc\":\"\","
							+"\"is_activity_match\":false,"
							+"\"user_update\":{"
							+"        \"game_champion_num\":44"
							+"    },"
							+"    \"compulsory_upgrade\":0,"
							+"    \"socket_ip\":\"203.0.113.29\","
							+"    \"new_notice\":["
							+"        \"每日晚8点，10元话费赛，周四50元话费赛，手机话费送不停\","
							+"        \"抽奖赛魔法门已然开启，每日中午12点至2点，找到入口就可以获得抽奖券抽取实物大奖哦\""
							+"    ],"
							+"    \"match_info\":{"
							+"        \"match_min_player_num\":2,"
							+"        \"match_demand\":\"5000金币\","
							+"        \"match_level\":1,"
							+"        \"match_limit\":\"限额：5千以上\","
							+"        \"match_related_player_num\":537,"
							+"        \"match_name\":\"专家场\","
							+"        \"match_type\":2,"
							+"        \"match_id\":\"20204|1\","
							+"        \"match_reward\":{},"
							+"        \"match_max_player_num\":100000,"
							+"        \"competition_system_id\":\"10104\","
							+"        \"match_status\":0,"
							+"        \"match_demand_num\":5000,"
							+"        \"is_activity_match\":false,"
							+"        \"primary\":true,"
							+"        \"match_time\":0,"
							+"        \"match_icon\":\"http://static.example/static/img/match_icon/zhuanjia.png\","
							+"        \"is_common_free_match\":true"
							+"    }"
							+"}";
					BattleClient.getInstance().getPlayer().setRkUid(DataCenter.getDataCenter().getRKUid());
					BattleClient.getInstance().getPlayer().setNickname(DataCenter.getDataCenter().getNickname());
					BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(DataCenter.getDataCenter().getAvatar()));
					SignUp mSignUp = null;
					try {
						mSignUp = GacObject.Factory.create(new JSONObject(data), SignUp.class);
						BattleData.getInstance().setCurrentMatch(mSignUp.getMatchInfo());
						BattleData.getInstance().setSignUp(mSignUp);
						BattleData.getInstance().setmCurrentBattleNum(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(PrivateRoomCreateActivity.this, MatchingActivity.class));
					finish();
				}
				
			}
		});
		
		// The flag is flipped before the redraw, so the branch taken describes the new mode. Each
		// branch sets all five widgets, so the screen ends up consistent whatever state it was in
		// before.
		mSwith.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				isCreate=!isCreate;
				if(isCreate){//创建房间
					mTitle.setText("创建房间");
					// The switch icon shows the other mode, the one a further tap would switch to;
					// the search branch below does the mirror image.
					mSwith.setImageResource(R.drawable.rkgk_search_room);
					mTips.setVisibility(View.VISIBLE);
					mCreateLayout.setVisibility(View.VISIBLE);
					mIsBulletin.setVisibility(View.VISIBLE);
					mSearchLayout.setVisibility(View.GONE);
					mSearchTips.setVisibility(View.GONE);
				}else{//搜索房间
					mTitle.setText("搜索房间");
					mSwith.setImageResource(R.drawable.rkgk_create_room);
					mTips.setVisibility(View.GONE);
					mCreateLayout.setVisibility(View.GONE);
					mIsBulletin.setVisibility(View.GONE);
					mSearchLayout.setVisibility(View.VISIBLE);
					mSearchTips.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
