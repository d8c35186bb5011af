/*
 * Process-wide entry point, created once by init and fetched afterwards through getInstance, which
 * throws until init has run. Setup configures Universal Image Loader with memory and disc caching,
 * registers this object with NotificationCenter, loads the server address and starts the battle
 * client, bulletin popup, battle center and battle data. startGKActivity opens MainActivity on a
 * tab chosen by flag. update clears the stored login when a notification reports an expired access
 * token.
 */
package com.valtaren.gk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valtaren.gk.app.BulletinWindow;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.exception.GacException;
import com.valtaren.gk.net.GKHttpWrapper;
import com.valtaren.gk.statistics.StatisticsUtils;
import com.valtaren.gk.storage.DataCenter;

import java.util.Observable;
import java.util.Observer;

public class GKClient implements Observer{
	
	private static final String TAG = GKClient.class.getSimpleName();
	
	/** 对战 */
	public static final int GK_ACTIVITY_MATCH_FLAG = 0x00;
	
	/** 商店 */
	public static final int GK_ACTIVITY_STORE_FLAG = 0x01;
	
	/** 用户信息 */
	public static final int GK_ACTIVITY_USER_CENTER_FLAG = 0x02;
	
	/** 消息 */
	public static final int GK_ACTIVITY_MESSAGE_FLAG = 0x03;
	
	/** 更多 */
	public static final int GK_ACTIVITY_MORE_FLAG = 0x04;
	
	/**
	 * Set once by init; getInstance throws while it is null.
	 */
	private static GKClient mInstance = null;
	
	private Context mApplicationContext = null;
	
	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that runs init.
	 */
	private Handler mHandler = new Handler();
	
	private GKClient(Context applicationContext) {
		this.mApplicationContext = applicationContext;
		
		// Images are cached in memory and on disc by default; ImageLoader.init must run before any
		// image is loaded.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);  
		// From here on, every NotificationCenter post reaches update.
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	
	public static GKClient init(Context applicationContext) {
		// A second init throws instead of replacing the existing instance.
		if(mInstance != null) {
			throw new GacException("GacClient has been inited");
		}
		
		// The instance is assigned before the remaining setup, so getInstance already works in
		// code called from initUrl and the battle setup.
		mInstance = new GKClient(applicationContext);
		// The server address is read at start, so that calls made before the hub opens reach it.
		GKHttpWrapper.initUrl(applicationContext);
		
		initBattleClient(applicationContext);
		
		return mInstance;
	}
	
	/**
	 * Battle setup runs in a fixed order: client, bulletin popup, battle center, then battle data.
	 */
	private static void initBattleClient(Context applicationContext) {
		BattleClient.init(applicationContext);
		
		//init battle bulletin window
		BulletinWindow.getInstance().attachPop();
		
		//init battle core
		BattleCenter.init();
		
		// init battle data
		BattleData.init();
	}
	
	public static GKClient getInstance() {
		if(mInstance == null) {
			throw new GacException("GacClient must be inited first");
		}
		return mInstance;
	}
	
	public Handler getUIThreadHandler() {
		return mHandler;
	}
	
	public Context getApplicationContext() {
		if(mApplicationContext == null) {
			throw new GacException("GacClient must be inited first");
		}
		return mApplicationContext;
	}
	
	public void startGKActivity(int activityFlag) throws GacException {
		
		// Accepts 0 through GK_ACTIVITY_MORE_FLAG + 1, six values (0..5), and 5 has no named
		// constant here. Any other value throws with a message from resources.
		if(activityFlag >= GK_ACTIVITY_MATCH_FLAG && activityFlag <= GK_ACTIVITY_MORE_FLAG + 1) {
			
			Intent intent = new Intent(mApplicationContext, MainActivity.class);
			intent.putExtra("index", activityFlag);
			// Needed because the activity is started from an application Context, not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mApplicationContext.startActivity(intent);
			
			//登陆事件
			StatisticsUtils.loginEvent();
		}else {
			throw new GacException(mApplicationContext.getResources().getString(R.string.rkgk_activity_not_exist));
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}


	@Override
	public void update(Observable observable, Object data) {
		// Only TYPE_TOKEN_EXPIRED is handled, and its message is unboxed as an Integer, so a null
		// or non-Integer message throws. Login info is cleared only when the code is
		// RET_CODE_ACCESS_TOKEN_EXPIRED.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			switch (item.getType()) {
			case NotificationItem.TYPE_TOKEN_EXPIRED:
				int code = (Integer) item.getMessage();
				if (code == Constants.RET_CODE_ACCESS_TOKEN_EXPIRED) {
					Log.i(TAG, "remove UserLoginData");
					DataCenter.getDataCenter().clearUserLoginInfo();
				}
				break;
			}
		}
	}
	
}
