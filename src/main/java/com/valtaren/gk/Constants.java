/*
 * Shared constants: third-party app keys and endpoints, manifest meta-data keys, API version
 * values, bottom-tab ids, preference file and key names, and numeric server result codes.
 */
package com.valtaren.gk;

public interface Constants {

	/**
	 * app id
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * 渠道
	 */
	public static final String KEY_CHANNEL = "VALTAREN_CHANNEL";

	/**
	 * 游戏ID
	 */
	public static final String KEY_APPID = "VALTAREN_APPID";

	/**
	 * BiBi  API版本号
	 */
	public static final String GAC_VERSION = "1.0.0";

	/**
	 * 请求RESTful API参数
	 */
	public static final String METHOD_PARAM_NAME = "method";

	/**
	 * A server result code, in the same integer space as the RESTCODE values below.
	 */
	public static final int RET_CODE_ACCESS_TOKEN_EXPIRED = 9017;

	/**
	 * 服务器接口版本号
	 */
	public static final int SERVER_API_VERSION = 3;

	// 微博相关
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	// 微博Scope
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog";
	// 回调地址
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String WEIBO_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
	public static final String WEIBO_CLIENT_SECRET = "YOUR_WEIBO_CLIENT_SECRET";

	// 底部按钮的id
	public static final int TAB_MATCH = 0;
	/**
	 * Tab ids run consecutively from 0 to 5, one for each bottom button.
	 */
	public static final int TAB_STORE = 1;
	public static final int TAB_PERSONAL = 2;
	public static final int TAB_MESSAGE = 3;
	public static final int TAB_GAME = 4;
	public static final int TAB_MORE = 5;

    //设置
    public static final String SETTING_TAG = "setting";
    /**
     * Keys inside the SETTING_TAG preferences file; Config reads the sound key with a default of
     * true.
     */
    public static final String SETTING_BG_MUSIC_ON_OFF_TAG = "bg_music_on_off";
    public static final String SETTING_BG_SOUND_ON_OFF_TAG = "bg_sound_on_off";

	//当前版本升级提醒
	public static final String CURR_VERSION_UPGRADE_REMIND = "curr_version_upgrade_remind";

	//Banner 有限期
	public static final String TIME_AFTER = "time_after";

	/**
	 * Numeric result codes for match and B-coin requests; each trailing comment gives its meaning.
	 */
	public static final int RESTCODE_BEGIN_FIXEDTIME_MATCH = 30001;//定时单人匹配

	public static final int RESTCODE_NOT_ENOUGH_BCOIN = 10005;//B币不足

	public static final int RESTCODE_OVER_LIMIT_BCOIN = 12019;//超过B币获取上限

	public static final int RESTCODE_MATCHING_FAILED = 12021;//不符合Bi币获取条件

	/**
	 * Preference names and keys that record the state of the login B-coin reward.
	 */
	public static final String TAG_CAN_GET_BCOIN_BY_LOGIN = "can_get_bcoin_by_login";

	public static final String TAG_GET_BCOIN_BY_LOGIN_SP = "get_bcoin_by_login";

	public static final String TAG_GET_BCOIN_BY_LOGIN_LAST_TIME = "get_bcoin_by_login_last_time";
}
