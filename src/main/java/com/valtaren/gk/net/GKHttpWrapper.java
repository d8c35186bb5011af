/*
 * Sends every API call of the client through one shared asynchronous HTTP client and turns JSON
 * replies into typed GacRestObject results for a RestCallback. initUrl or setCustomUrl must set
 * API_URL before any request, since every get and post builds on it. Each JSON reply goes first to
 * DataCenter.prePars, is then built by GacObject.Factory, and reaches onSuccess or onFailure
 * depending on its ret. A ret from 9017 to 9049 also posts a token-expired notification and shows
 * the server message. The user agent is built from device, app and current game data.
 */
package com.valtaren.gk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valtaren.gk.Constants;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.exception.GacException;
import com.valtaren.gk.logic.AccountModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacRestObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.UpgradeUtil;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.GKDialog;
import com.valtaren.gk.widget.ToastUtils;

import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKHttpWrapper {

	private static final String TAG = GKHttpWrapper.class.getSimpleName();

	/**
	 * Default base address; initUrl replaces it with any saved custom address. API_URL is derived
	 * from it only once, so reassigning it later does not change where requests go.
	 */
	public static String SERVER_URL = "http://server.example/";

	public static String getSERVER_URL() {
		return SERVER_URL;
	}

	public static String getApiURL() {
		return API_URL;
	}

	/**
	 * Null until initUrl or setCustomUrl sets it, so one of them must run before any request; it
	 * always ends in "api/".
	 */
	private static String API_URL = null;

	public static void initUrl(Context applicationContext) {

		if (API_URL == null) {
			SharedPreferences sp = applicationContext.getSharedPreferences("CustomUrl", Context.MODE_PRIVATE);
			SERVER_URL = sp.getString("url", SERVER_URL);
			API_URL = SERVER_URL + "api/";
		}
	}

	/**
	 * One client for the whole process, so the user agent and gzip header set on it apply to every
	 * request this class sends.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
			// Each request its own context over the shared one: in the shared one, requests in flight
			// together read each other's released connection ("Connection has been shut down").
			super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	/**
	 * Last user agent built by getUserAgent, readable from outside this class; empty until the
	 * first build.
	 */
	public static String mUserAgent = "";
	static {
		Context context;
		// Runs once at class load. Any failure, such as no application context yet, is only
		// printed, and the client keeps its default agent until addRequestParams sets one.
		try {
			context = GKClient.getInstance().getApplicationContext();
			String userAgent = getUserAgent(context);
			client.setUserAgent(userAgent);
			client.addHeader("Accept-Encoding", "gzip");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Cached game version: null until getUserAgent first sees a channel, then either "test" or the
	 * versionCode of the installed game package. Declared as Object because it can hold either a
	 * String or an Integer.
	 */
	private static Object mGameVersionCode;

	/**
	 * Sends a GET to API_URL plus url. The url must already hold a query string, since rk_uid and
	 * appid are appended with "&": "?m=a" becomes API_URL + "?m=a&rk_uid=&appid=<id>" when no uid
	 * is known. Unlike the RequestParams variant, this adds no access_token or device fields. A
	 * null url sends nothing and never calls the callback.
	 */
	public static <T extends GacRestObject> void get(String url, final Class<T> restObjectClass, final RestCallback<T> callback) {

		if (url != null) {
			/* 请求参数 */
			String rk_uid = DataCenter.getDataCenter().getRKUid() == null ? "" : DataCenter.getDataCenter().getRKUid();
			String appid = DataCenter.getDataCenter().getAppID();

			url = url + "&rk_uid=" + rk_uid + "&appid=" + appid;
			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable throwable, String s) {
					// Network or parse failures report ret -1 with the raw throwable.
					callback.onFailure(-1, throwable);
				}

				@Override
				public void onSuccess(JSONObject response) {

					XLog.i(TAG, response.toString());
					// DataCenter sees every JSON reply before the result is built, whatever its
					// ret.
					DataCenter.getDataCenter().prePars(response);

					T result = GacObject.Factory.create(response, restObjectClass);
					// A ret of 0 is the only success. Any other ret goes to onFailure with the
					// server message, or with a fixed unknown-error text when msg is null.
					if (result.getRet() == 0) {
						callback.onSuccess(result);
					} else {

						if (result.getMsg() == null) {
							callback.onFailure(result.getRet(), new GacException("服务器未知错误信息"));
						} else {
							callback.onFailure(result.getRet(), new GacException(result.getMsg()));
						}
						// The token-expired range is 9017 to 9049: ret 9017 posts the
						// notification, 9050 does not. This runs after onFailure, so the callback
						// sees the error before the notification goes out.
						if (result.getRet() >= 9017 && result.getRet() < 9050) {
							NotificationCenter.defaultCenter().postNotification(
									new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, result.getRet()));
							if (result.getMsg() != null) {
				    			   ToastUtils.showToast(result.getMsg(),GKClient.getInstance().getApplicationContext());
				    		   }
						}

					}
				}

			};
			client.get(API_URL + url, jsonHttpResponseHandler);
		}
	}

	/**
	 * GET with params. The caller's params are logged first, then addRequestParams adds uid,
	 * token, appid, API version, device id and version code before the request goes to API_URL.
	 */
	public static <T extends GacRestObject> void get(RequestParams requestParams, final Class<T> restObjectClass,
			final RestCallback<T> callback) {
		// 在加入 access_token 之前记录参数
		XLog.i("http-request", "request params:" + requestParams);
		addRequestParams(requestParams);
		client.get(API_URL, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String s) {
				callback.onFailure(-1, throwable);
			}

			@Override
			public void onSuccess(JSONObject response) {
				XLog.i(TAG, response.toString());
				DataCenter.getDataCenter().prePars(response);
				T result = GacObject.Factory.create(response, restObjectClass);
				if (result.getRet() == 0) {
					callback.onSuccess(result);
				} else {
					if (result.getMsg() == null) {
						callback.onFailure(result.getRet(), new GacException("服务器未知错误信息"));
					} else {
						// When msg is present and the reply has switch_competition_system_id, that
						// field's value becomes the exception message instead of msg, so the
						// callback reads it from the error.
						if (response.has("switch_competition_system_id")) {
							try {
								callback.onFailure(result.getRet(),
										new GacException(response.getString("switch_competition_system_id")));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							callback.onFailure(result.getRet(), new GacException(result.getMsg()));
						}
					}

					if (result.getRet() >= 9017 && result.getRet() < 9050) {
						NotificationCenter.defaultCenter().postNotification(
								new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, result.getRet()));
						if (result.getMsg() != null) {
			    			   ToastUtils.showToast(result.getMsg(),GKClient.getInstance().getApplicationContext());
			    		   }
					}

				}

			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				XLog.i(TAG, "回来的数据是jsonArray，出错了！！！！！！");
			}

		});
	}

	/**
	 * Like the params GET, but without addRequestParams, so only the caller's params are sent with
	 * no uid or token. Both ret 12023 and ret 0 count as success.
	 */
	public static <T extends GacRestObject> void getWithoutUID(RequestParams requestParams, final Class<T> restObjectClass,
			final RestCallback<T> callback) {
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		XLog.i("http-request", "request params:" + requestParams);
		client.get(API_URL, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String s) {
				callback.onFailure(-1, throwable);
			}

			@Override
			public void onSuccess(JSONObject response) {

				XLog.i(TAG, response.toString());
				DataCenter.getDataCenter().prePars(response);

				T result = GacObject.Factory.create(response, restObjectClass);

				// A ret of 12023 reaches onSuccess here, while the other request paths would
				// report it as a failure.
				if (result.getRet() == 0 || result.getRet() == 12023) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(result.getRet(), new GacException(result.getMsg()));
					if (result.getRet() >= 9017 && result.getRet() < 9050) {
						NotificationCenter.defaultCenter().postNotification(
								new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, result.getRet()));
						if (result.getMsg() != null) {
			    			   ToastUtils.showToast(result.getMsg(),GKClient.getInstance().getApplicationContext());
			    		   }
					}

				}
			}

		});
	}

	/**
	 * POST to API_URL with the common params added. Unlike the GET paths, every transport failure
	 * is wrapped in a GacException before it reaches onFailure with ret -1.
	 */
	public static <T extends GacRestObject> void post(RequestParams requestParams, final Class<T> restObjectClass,
			final RestCallback<T> callback) {
		// 在加入 access_token 之前记录参数
		XLog.e("http-request", "request params:" + requestParams);
		// 添加公共请求参数
		addRequestParams(requestParams);
		client.post(API_URL, requestParams, new JsonHttpResponseHandler() {

			// The failure overloads for JSON object, JSON array and text bodies all report the
			// same way, so the callback never needs to know the body type.
			@Override
			public void onFailure(Throwable throwable, JSONObject json) {
				XLog.e(TAG, throwable.getMessage());
				callback.onFailure(-1, new GacException(throwable));
			}

			@Override
			public void onFailure(Throwable throwable, JSONArray json) {
				XLog.e(TAG, throwable.getMessage());
				callback.onFailure(-1, new GacException(throwable));

			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				// A network error or a body that is not JSON.
				XLog.e(TAG, throwable.getMessage());
				callback.onFailure(-1, new GacException(throwable));
			}

			@Override
			public void onSuccess(JSONObject response) {
				// prePars runs before logging and before the result is built, as it does in the
				// GET paths.
				DataCenter.getDataCenter().prePars(response);

				XLog.i(TAG, response.toString());
				T result = GacObject.Factory.create(response, restObjectClass);
				if (result.getRet() == 0) {
					callback.onSuccess(result);
				} else {

					if (result.getMsg() == null) {
						callback.onFailure(result.getRet(), new GacException("服务器未知错误信息"));
					} else {

						callback.onFailure(result.getRet(), new GacException(result.getMsg()));
					}

					if (result.getRet() >= 9017 && result.getRet() < 9050) {

						NotificationCenter.defaultCenter().postNotification(
								new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, result.getRet()));
						if (result.getMsg() != null) {
			    			   ToastUtils.showToast(result.getMsg(),GKClient.getInstance().getApplicationContext());
			    		   }
					}
				}
			}
		});
	}

	/**
	 * Sends the url as given, without API_URL or any common params, through the shared client and
	 * its headers.
	 */
	public static void getBinaryData(String url, BinaryHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}

	/**
	 * Rebuilds the user agent on every call, so channel and game version changes apply to later
	 * requests. Null params get no fields added.
	 */
	private static void addRequestParams(RequestParams requestParams) {
		String userAgent = getUserAgent(GKClient.getInstance().getApplicationContext());
		client.setUserAgent(userAgent);
		if (requestParams != null) {

			/* 请求参数 */
			String rk_uid = DataCenter.getDataCenter().getRKUid() == null ? "" : DataCenter.getDataCenter().getRKUid();
			String access_token = DataCenter.getDataCenter().getAccessToken() == null ? "" : DataCenter.getDataCenter()
					.getAccessToken();
			String appid = AppUtils.getAppid(GKClient.getInstance().getApplicationContext());

			requestParams.put("rk_uid", rk_uid);
			requestParams.put("access_token", access_token);
			requestParams.put("appid", appid);
			requestParams.put("APIVersion", String.valueOf(Constants.SERVER_API_VERSION));
			// mac_addr carries AppUtils.getMyUUID, the same value that fills the Mac/ slot of the
			// user agent.
			requestParams.put("mac_addr", AppUtils.getMyUUID(GKClient.getInstance().getApplicationContext()));
			requestParams.put("version_code", String.valueOf(UpgradeUtil.getVerCode(GKClient.getInstance().getApplicationContext())));
		}

	}

	/**
	 * Fills the nine slots of the format with a fixed "1.0.0", the Android release, model, build
	 * display, package name, this app's versionCode, channel, device id and game version. If
	 * package info is missing, Version/ is left empty. With no channel, Channel/ reads test. With
	 * no game info, GameVersion/ reads null. The result is also stored in mUserAgent.
	 */
	private static String getUserAgent(Context applicationContext) {

		String format = "Gac/%s (Android/%s; %s/%s) Package/%s Version/%s Channel/%s Mac/%s GameVersion/%s";

		String androidVersion = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MODEL;
		String display = android.os.Build.DISPLAY;

		String packageName = applicationContext.getPackageName();
		PackageManager pm = applicationContext.getPackageManager();
		PackageInfo packageInfo;
		String version = "";
		String channel = "";

		String mac = "";
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			version = String.valueOf(packageInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			XLog.e(TAG, e.getMessage());
		}

		// mCurrentGameInfo needs at least four entries: index 3 holds the channel and index 0 the
		// game package name matched below.
		if (MainActivity.mCurrentGameInfo != null && MainActivity.mCurrentGameInfo.length > 3) {
			if (MainActivity.mCurrentGameInfo[3] != null) {
				channel = MainActivity.mCurrentGameInfo[3];
				// The game version is looked up once per process; later calls reuse it even if the
				// current game changes.
				if (mGameVersionCode == null) {
					/* 获取游戏版本 */
					mGameVersionCode = "test";
					// Starts as "test" and is replaced by the versionCode of the installed package
					// whose name equals the game package. With several matches the last one wins,
					// and any error leaves the last value set.
					List<PackageInfo> installedPackages = applicationContext.getPackageManager().getInstalledPackages(
							PackageManager.GET_SIGNATURES);
					try {
						for (PackageInfo app : installedPackages) {
							if (app.packageName.equals(MainActivity.mCurrentGameInfo[0])) {
								mGameVersionCode = app.versionCode;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// Covers an empty channel entry as well as a missing one: both become "test".
		if (channel == null || channel.equals("")) {
			channel = "test";
		}

		mac = AppUtils.getMyUUID(applicationContext);

		StringBuilder userAgent = new StringBuilder();
		userAgent.append(String.format(format, "1.0.0", androidVersion, model, display, packageName, version, channel, mac,
				mGameVersionCode));
		mUserAgent = userAgent.toString();

		return userAgent.toString();
	}

	/**
	 * Switches the server: closes any dialog, sets API_URL to url + "api/", saves url under the
	 * same CustomUrl key that initUrl reads, clears DataCenter and ends the process, so the next
	 * start uses the new address.
	 */
	public static void setCustomUrl(String url) {
		GKDialog.closeDialog();
		API_URL = url + "api/";

		SharedPreferences sp = MainActivity.mainAct.getSharedPreferences("CustomUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("url", url);
		// commit writes synchronously, so the saved url is stored before System.exit ends the
		// process.
		edit.commit();

		DataCenter.getDataCenter().clearDataCenter();
		System.exit(0);
		AccountModule.anonymousLogin(true);
	}
}
