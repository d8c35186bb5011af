/*
 * Stores the signed-in user's account and game-progress values in one private SharedPreferences
 * file, reached through a single lazily created instance. Most profile setters write their key and
 * then post a NotificationItem through NotificationCenter so listeners can refresh; getters read
 * the stored value back and fall back to a default for each key. prePars takes a server response
 * and applies its parts in a fixed order: the open-status check, which can end the process, then
 * user updates, the alms toast, bulletins, tips and medals. Login token fields are written by
 * saveThirdPartLoginInfo and removed by clearUserLoginInfo or clearDataCenter. Every write uses
 * commit, so it is synchronous.
 */
package com.valtaren.gk.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.app.BulletinWindow;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.medal.NewMedalDialogManage;
import com.valtaren.gk.battle.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {
	/**
	 * Created on the first getDataCenter call and reused for every later one.
	 */
	private static DataCenter dataCenter;
	/**
	 * Name of the preferences file that holds every key written by this class.
	 */
	private static final String DATA_CENTER = "data_center";
	private static final String AVATAR_TAG = "avatar";
	private static final String NICKNAME_TAG = "nickname";
	/**
	 * The server's "gold" field is stored under this key and read back through getIngot.
	 */
	private static final String INGOT_TAG = "gold";
	private static final String BCOIN_TAG = "bCoin";
	private static final String USER_EXP_TAG = "user_exp";
	private static final String USER_CEIL_LEVEL_EXP_TAG = "user_ceil_level_exp";
	private static final String USER_LEVEL_TITLE_TAG = "user_level_title_exp";
	private static final String CURR_GAME_EXP_TAG = "curr_game_exp";
	private static final String CURR_GAME_CEIL_LEVEL_TAG = "curr_game_ceil_level_exp";
	private static final String CURR_GAME_LEVEL_TITLE_TAG = "curr_game_level_title";
	private static final String MASTER_SCORE_TAG = "master_score";
	private static final String FEEDBACK_TAG = "feedback";
	private static final String DIVISION_VERSION_TAG = "division_version";
	private static final String DIVISIONS_TAG = "divisions";
	private static final String GAME_IQ_TAG = "game_iq";
	private SharedPreferences sharePreferences;
	/**
	 * These public keys serve both as JSON field names read by saveThirdPartLoginInfo and as the
	 * preference keys they are stored under.
	 */
	public static final String USER_ACCESS_TOKEN = "access_token";
	public static final String USER_RK_UID = "rk_uid";
	public static final String USER_LOGIN_TYPE = "login_type";

	/**
	 * Needs GKClient's application context to be available, because the preferences file is opened
	 * once here.
	 */
	private DataCenter() {
		sharePreferences = GKClient.getInstance().getApplicationContext()
				.getSharedPreferences(DATA_CENTER, Context.MODE_PRIVATE);
	}

	public static DataCenter getDataCenter() {
		if (null == dataCenter) {
			dataCenter = new DataCenter();
		}

		return dataCenter;
	}

	/**
	 * Stores each of the three fields only when it is present and not JSON null. A field of the
	 * wrong type, such as login_type "abc", makes getInt throw to the caller, and any fields saved
	 * before it stay saved. The login-type notification is posted after the value is stored, so
	 * listeners that call getLoginType see the new value.
	 */
	public void saveThirdPartLoginInfo(JSONObject objLogin)
			throws JSONException {
		if (null == objLogin) {
			return;
		}

		if (!objLogin.isNull(USER_ACCESS_TOKEN)) {
			String accessToken = objLogin.getString(USER_ACCESS_TOKEN);
			saveString2XML(USER_ACCESS_TOKEN, accessToken);
		}

		if (!objLogin.isNull(USER_RK_UID)) {
			String rkUID = objLogin.getString(USER_RK_UID);
			saveString2XML(USER_RK_UID, rkUID);
		}

		if (!objLogin.isNull(USER_LOGIN_TYPE)) {
			int loginType = objLogin.getInt(USER_LOGIN_TYPE);
			saveInt2XML(USER_LOGIN_TYPE, loginType);
			
			NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_THIRD_PART_ACCOUNT_LOGIN, loginType));
		}
	}

	/**
	 * open_status is checked first, so a closed app exits before any other part is applied. Each
	 * step catches its own JSON errors, so a malformed field in one part does not stop the later
	 * parts.
	 */
	public void prePars(JSONObject obj) {
		preParseOpenStatus(obj);
		preParseUpdateData(obj);
		preParseAlms(obj);
		preParseBulletin(obj);
		preParseTips(obj);
		preParseMedal(obj);
	}

	/**
	 * An entry is queued only when both achieve_id and icon are present. If a queued entry has no
	 * name, getString throws, the loop stops, and the catch also skips show(). When all entries
	 * parse, show() runs after the loop even if nothing was queued.
	 */
	private void preParseMedal(JSONObject obj) {
		try {
			if (obj.has("achieves_get")) {
				JSONArray array = obj.getJSONArray("achieves_get");
				for(int i = 0; i < array.length(); i++){
					JSONObject o = array.getJSONObject(i);
					if(!o.isNull("achieve_id")){
						if(!o.isNull("icon")){
							String id = o.getString("achieve_id");
							String icon = o.getString("icon");
							String name = o.getString("name");
							NewMedalDialogManage.getInstance().addNewMedal(id, icon, name);
						}
					}
				}
				NewMedalDialogManage.getInstance().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each prompt becomes a long toast. If at least one prompt was shown, tips is skipped. For
	 * example, prompts ["a","b"] with tips "c" shows two toasts and no "c". tips is shown only
	 * when prompts is absent or an empty array.
	 */
	private void preParseTips(JSONObject obj) {
		try {
			if (obj.has("prompts")) {
				JSONArray array = obj.getJSONArray("prompts");
				for (int i = 0; i < array.length(); i++) {
					ToastUtils.showToast(array.getString(i), GKClient
									.getInstance().getApplicationContext(),
							Toast.LENGTH_LONG);

				}
				if(array.length() > 0){
					return;
				}
			}
			if (obj.has("tips")) {
				String tips = obj.getString("tips");
				ToastUtils.showToast(tips, GKClient
								.getInstance().getApplicationContext(),
						Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void preParseOpenStatus(JSONObject obj) {
		try {
			// A missing open_status key leaves the app running.
			if (obj.has("open_status")) {
				boolean open_status = obj.getBoolean("open_status");
				if (!open_status) { // server closed the app: notify and quit
					Intent intent = new Intent("com.valtaren.close.app");
					intent.setData(Uri.parse("package:abc"));
					// Depends on MainActivity.mainAct having been set, because the broadcast is
					// sent through that activity before the process exits.
					MainActivity.mainAct.sendBroadcast(intent);
					System.exit(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bulletins are added to BulletinWindow in array order. An absent or null new_notice adds
	 * nothing.
	 */
	private void preParseBulletin(JSONObject obj) {
		if (!obj.isNull("new_notice")) {
			try {
				JSONArray jsonArray=obj.getJSONArray("new_notice");
				for (int i = 0; i < jsonArray.length(); i++) {
					BulletinWindow.getInstance().addBulletin(jsonArray.getString(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the tips, this uses ToastUtils' overload without an explicit duration.
	 */
	private void preParseAlms(JSONObject obj) {
		if (!obj.isNull("alms")) {
			try {
				ToastUtils.showToast(obj.getString("alms"),
						GKClient.getInstance().getApplicationContext());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each present field goes through its public setter, so one response can post several
	 * notifications, one for each value changed.
	 */
	private void preParseUpdateData(JSONObject obj) {
		try {
			if (!obj.isNull("user_update")) {
				JSONObject userUpdate = obj.getJSONObject("user_update");
				if (!userUpdate.isNull("bcoin")) {
					int bCoin = userUpdate.getInt("bcoin");
					setBcoin(bCoin);
				}

				if (!userUpdate.isNull("gold")) {
					int ingot = userUpdate.getInt("gold");
					setIngot(ingot);
				}
				if (!userUpdate.isNull("bcoin")) {
					int bCoin = userUpdate.getInt("bcoin");
					setBcoin(bCoin);
				}

				// User experience is saved only when both exp and ceil_level_exp are present, so
				// the stored pair comes from one response. For example, exp 40 with ceiling 100
				// posts {40, 100}.
				if (!userUpdate.isNull("exp") && !userUpdate.isNull("ceil_level_exp")) {
					int userExp = userUpdate.getInt("exp");
					int ceilExp = userUpdate.getInt("ceil_level_exp");
					setUserExp(userExp, ceilExp);
				}

				if (!userUpdate.isNull("level_title")) {
					String userLevelTitle = userUpdate.getString("level_title");
					setUserLevelTitle(userLevelTitle);
				}

				if (!userUpdate.isNull("game_level_title")) {
					String iqLevelTitle = userUpdate
							.getString("game_level_title");
					setCurrGameLevelTitle(iqLevelTitle);
				}

				// setGameExp pairs the new value with the ceiling already stored, and game_exp is
				// applied before game_ceil_level_exp. With a stored ceiling of 100 and a response
				// giving 150 and 200, listeners get {150, 100} and then {150, 200}.
				if (!userUpdate.isNull("game_exp")) {
					int iqExp = userUpdate.getInt("game_exp");
					setGameExp(iqExp);
				}

				if (!userUpdate.isNull("game_ceil_level_exp")) {
					int iqCeilExp = userUpdate.getInt("game_ceil_level_exp");
					setGameCeilLevelExp(iqCeilExp);
				}

				if (!userUpdate.isNull("game_level_title")) {
					String iqLevelTitle = userUpdate
							.getString("game_level_title");
					setCurrGameLevelTitle(iqLevelTitle);
				}

				if (!userUpdate.isNull("game_master_score")) {
					int score = userUpdate.getInt("game_master_score");
					setMasterScore(score);
				}

				if (!userUpdate.isNull("game_iq")) {
					int IQ = userUpdate.getInt("game_iq");
					setGameIQ(IQ);
				}

				if (!userUpdate.isNull("nickname")) {
					String nickName = userUpdate.getString("nickname");
					setNickname(nickName);
				}
				
				if (!userUpdate.isNull("avatar")) {
					String avatar = userUpdate.getString("avatar");
					setAvatar(avatar);
				}
				// Only the value 1 posts the upgrade notification; any other value does nothing.
				if(!userUpdate.isNull("compulsory_upgrade")){
					if(userUpdate.getInt("compulsory_upgrade") == 1){
						NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_APPLICATION_UPGRADE, 1));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONObject userUpdate = obj.getJSONObject("user_update");
			if (!userUpdate.isNull("bcoin")) {
				int bCoin = userUpdate.getInt("bcoin");
				setBcoin(bCoin);
			}
			if (!userUpdate.isNull("exp") && !userUpdate.isNull("ceil_level_exp")) {
				int userExp = userUpdate.getInt("exp");
				int ceilExp = userUpdate.getInt("ceil_level_exp");
				setUserExp(userExp, ceilExp);
			}

			if (!userUpdate.isNull("level_title")) {
				String userLevelTitle = userUpdate.getString("level_title");
				setUserLevelTitle(userLevelTitle);
			}

			if (!userUpdate.isNull("game_level_title")) {
				String iqLevelTitle = userUpdate
						.getString("game_level_title");
				setCurrGameLevelTitle(iqLevelTitle);
			}

			if (!userUpdate.isNull("game_exp")) {
				int iqExp = userUpdate.getInt("game_exp");
				setGameExp(iqExp);
			}

			if (!userUpdate.isNull("game_ceil_level_exp")) {
				int iqCeilExp = userUpdate.getInt("game_ceil_level_exp");
				setGameCeilLevelExp(iqCeilExp);
			}

			if (!userUpdate.isNull("game_level_title")) {
				String iqLevelTitle = userUpdate
						.getString("game_level_title");
				setCurrGameLevelTitle(iqLevelTitle);
			}

			if (!userUpdate.isNull("game_master_score")) {
				int score = userUpdate.getInt("game_master_score");
				setMasterScore(score);
			}

			if (!userUpdate.isNull("game_iq")) {
				int IQ = userUpdate.getInt("game_iq");
				setGameIQ(IQ);
			}

			if (!userUpdate.isNull("nickname")) {
				String nickName = userUpdate.getString("nickname");
				setNickname(nickName);
			}
			
			if (!userUpdate.isNull("avatar")) {
				String avatar = userUpdate.getString("avatar");
				setAvatar(avatar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a new editor for each value and commits right away, so the call blocks until the write
	 * is done. Per SharedPreferences, a null value removes the key instead of storing null.
	 */
	private void saveString2XML(String tag, String value) {

		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString(tag, value);

		editor.commit();
	}

	private void saveInt2XML(String tag, int value) {

		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putInt(tag, value);

		editor.commit();
	}

	public String getAccessToken() {

		return sharePreferences
				.getString(USER_ACCESS_TOKEN, "");
	}

	/**
	 * Returns 2 when no login type has been stored.
	 */
	public int getLoginType() {

		return sharePreferences.getInt(USER_LOGIN_TYPE, 2);
	}

	public String getRKUid() {

		return sharePreferences
				.getString(USER_RK_UID, "");
	}

	/**
	 * Passing null removes each key. This works for the int login_type too, so afterwards
	 * getLoginType returns its default of 2 and the string getters return "".
	 */
	public void clearUserLoginInfo() {
		saveString2XML(USER_ACCESS_TOKEN, null);
		saveString2XML(USER_LOGIN_TYPE, null);
		saveString2XML(USER_RK_UID, null);
	}

	public String getNickname() {
		return sharePreferences.getString(NICKNAME_TAG, "");
	}

	/**
	 * Saves the value first and then posts it, so a listener that reads getNickname gets the same
	 * value the notification carries.
	 */
	public void setNickname(String nickname) {
		saveString2XML(NICKNAME_TAG, nickname);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_NICKNAME, nickname));
	}
	
	public String getAvatar() {
		return sharePreferences.getString(AVATAR_TAG, "");
	}

	public void setAvatar(String avatar) {
		saveString2XML(AVATAR_TAG, avatar);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_AVATAR, avatar));
	}
	public int getbCoin() {
		return sharePreferences.getInt(BCOIN_TAG, 0);
	}

	public void setBcoin(int bCoin) {
		saveInt2XML(BCOIN_TAG, bCoin);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_BCOIN, bCoin));
	}
	
	public int getIngot() {
		return sharePreferences.getInt(INGOT_TAG, 0);
	}

	public void setIngot(int ingot) {
		saveInt2XML(INGOT_TAG, ingot);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_INGOT, ingot));
	}

	public String getUserLevelTilte() {
		return sharePreferences.getString(USER_LEVEL_TITLE_TAG,
				"");
	}

	public void setUserLevelTitle(String userLevelTitle) {
		saveString2XML(USER_LEVEL_TITLE_TAG, userLevelTitle);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_USER_LEVEL_TITLE, userLevelTitle));
	}

	public int getUserExp() {
		return sharePreferences.getInt(USER_EXP_TAG, 0);
	}

	/**
	 * Both values are committed before the single notification, which carries them as {userExp,
	 * ceilNumber}.
	 */
	public void setUserExp(int userExp, int ceilNumber) {
		saveInt2XML(USER_EXP_TAG, userExp);
		saveInt2XML(USER_CEIL_LEVEL_EXP_TAG, ceilNumber);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_USER_EXP, new int[]{userExp, ceilNumber}));
	}

	public String getCurrGameLevelTitle() {
		return sharePreferences.getString(CURR_GAME_LEVEL_TITLE_TAG,
				"");
	}

	public void setCurrGameLevelTitle(String currLevelTitle) {
		saveString2XML(CURR_GAME_LEVEL_TITLE_TAG, currLevelTitle);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_CURR_GAME_LEVEL_TITLE, currLevelTitle));
	}

	public int getCurrGameExp() {
		return sharePreferences.getInt(CURR_GAME_EXP_TAG, 0);
	}

	/**
	 * The ceiling is read back from storage, so the posted pair mixes this new value with whatever
	 * ceiling was last saved.
	 */
	public void setGameExp(int currGameExp) {
		saveInt2XML(CURR_GAME_EXP_TAG, currGameExp);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_CURR_GAME_EXP, new int[]{currGameExp, getCurrGameCeilLevelExp()}));
	}

	/**
	 * Mirrors setGameExp: the new ceiling is paired with the stored game experience.
	 */
	public void setGameCeilLevelExp(int currGameCeilLevelExp) {
		saveInt2XML(CURR_GAME_CEIL_LEVEL_TAG, currGameCeilLevelExp);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_CURR_GAME_EXP, new int[]{getCurrGameExp(), currGameCeilLevelExp}));
	}
	
	/**
	 * Writes both values before posting once, so listeners get a single pair built from the two
	 * new values.
	 */
	public void setCurrExpAndCeilExp(int currGameExp, int currGameCeilLevelExp){
		saveInt2XML(CURR_GAME_EXP_TAG, currGameExp);
		saveInt2XML(CURR_GAME_CEIL_LEVEL_TAG, currGameCeilLevelExp);
		 NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_CURR_GAME_EXP, new int[]{currGameExp, currGameCeilLevelExp}));
	}

	public int getCurrGameCeilLevelExp() {
		return sharePreferences.getInt(CURR_GAME_CEIL_LEVEL_TAG, 0);
	}

	public int getMasterScore() {
		return sharePreferences.getInt(MASTER_SCORE_TAG, 0);
	}

	public void setMasterScore(int masterScore) {
		saveInt2XML(MASTER_SCORE_TAG, masterScore);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_CURR_GAME_MASTER_SCORE, masterScore));
	}

	/**
	 * Returns -99999 when no IQ has been stored, unlike the other int getters, which default to 0.
	 */
	public int getGameIQ() {
		return sharePreferences.getInt(GAME_IQ_TAG, -99999);
	}

	public void setGameIQ(int iq) {
		saveInt2XML(GAME_IQ_TAG, iq);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_GAME_IQ, iq));
	}

	public int getFeedback() {
		return sharePreferences.getInt(FEEDBACK_TAG, 0);
	}

	public void setFeedback(int feedback) {
		saveInt2XML(FEEDBACK_TAG, feedback);
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_FEEDBACK, feedback));
	}

	public String getDivisionVersion() {
		return sharePreferences.getString(DIVISION_VERSION_TAG, "");
	}

	/**
	 * Division data is only stored; these setters post no notification.
	 */
	public void setDivisionVersion(String divisionVersion) {
		saveString2XML(DIVISION_VERSION_TAG, divisionVersion);
	}

	public String getDivisions() {
		return sharePreferences.getString(DIVISIONS_TAG, "");
	}

	public void setDivisions(String divisions) {
		saveString2XML(DIVISIONS_TAG, divisions);
	}
	
	/**
	 * divisionId is used directly as the preference key, so it must not equal any other key used
	 * in this class or it would replace that value.
	 */
	public void setMatchList(String divisionId,String matchList){
		saveString2XML(divisionId, matchList);
	}
	
	public String getMatchList(String divisionId){
		return sharePreferences.getString(divisionId, "");
	}
	
	
	public void setLoginFlag(String flag){
		saveString2XML("loginflag", flag);
	}
	
	/**
	 * Returns "guest" until a flag has been saved.
	 */
	public String getLoginFlag(){
		return sharePreferences.getString("loginflag", "guest");
	}	
	
	public void deleteMatchListById(String divisionId){
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.remove(divisionId);
		editor.commit();
	}
	
	/**
	 * Logs appID and stores the three strings under fixed keys that the getters below read.
	 */
	public void setGameComponentInfo(String gamePackageName,String gameActivityPath,String appID){
		XLog.d("appID: " + appID);
		saveString2XML("gamePackage", gamePackageName);
		saveString2XML("gameActivity", gameActivityPath);
		saveString2XML("appID", appID);
	}
	
	/**
	 * Returns null when no package has been stored or the stored package is empty. Otherwise it
	 * returns [package, activity, appID], with any missing entry as "".
	 */
	public String[] getGameComponentInfo(){
		String gamePackage = sharePreferences.getString("gamePackage", "");
		if (gamePackage.equals("")){
			return null;
		}
		else{
			String[] result = new String[3];
			result[0] = gamePackage;
			result[1] = sharePreferences.getString("gameActivity", "");
			result[2] = sharePreferences.getString("appID", "");
			return result;
		}
	}
	
	public String getGamePackage(){
		return sharePreferences.getString("gamePackage", "");
	}

	public String getGameActivity(){
		return sharePreferences.getString("gameActivity", "");
	}

	public String getAppID(){
		return sharePreferences.getString("appID", "");
	}
	
	/**
	 * Removes every key in the file, including login info and match lists, so each getter then
	 * returns its default: for example, getGameIQ gives -99999 and getLoginFlag gives "guest".
	 */
	public void clearDataCenter() {
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.clear();
		editor.commit();
	}
}
