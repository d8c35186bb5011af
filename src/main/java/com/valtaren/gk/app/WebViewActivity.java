/*
 * Hosts one of two full-screen WebViews, chosen by the launching intent's flags: 0 gives a Sina
 * Weibo login view built by LoginFactory, and 1 gives an Alipay payment page. The payment view
 * watches navigations for the Alipay callback URL, verifies success through StoreModule and closes
 * itself. The login view forwards the third-party result to the server through GKHttpWrapper. It
 * then saves the returned token and uid in DataCenter, records "sina" as the login flag, and
 * closes.
 */
package com.valtaren.gk.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.login.LoginFactory;
import com.valtaren.gk.model.login.ThirdPartLoginResultCallback;
import com.valtaren.gk.model.login.WeiboLoginResult;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.GKDialog;
import com.valtaren.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends FatherFragmentActivity {
	WebView wv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent's flags field doubles as the view selector. Any value other than 0 or 1 sets
		// no content view.
		int type = getIntent().getFlags();
		switch (type) {
		case 0:
			setContentView(sinaLoginWebView());
			break;
		case 1:
			setContentView(alipayWebView());
			break;

		}

	}

	private View alipayWebView() {
		String productPrice = getIntent().getStringExtra("productprice");
		// The subclass makes the back key step through WebView history first and leave the
		// activity only when there is no page to go back to.
		wv = new WebView(this) {
			/**
			 * 返回键拦截
			 */
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
					wv.goBack();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		// Built by deleting every "api/" from the API base URL, then appending the pay path, the
		// amount and the client uid. With price "6" and uid "u1", the suffix is
		// "alipay/pay/?amount=6&client=u1". The "productprice" extra is required, since concat
		// throws NullPointerException on null.
		String url = GKHttpWrapper.getApiURL().replace("api/", "").concat( "alipay/pay/?").concat("amount=".concat(productPrice))
				.concat("&client=".concat(DataCenter.getDataCenter().getRKUid()));
		wv.loadUrl(url);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any navigation whose URL contains the callback path ends the flow. A
				// "result=success" marker triggers a server-side check, and anything else is
				// reported as a failed payment.
				if (url.contains("alipay/call_back")) {
					if (url.contains("result=success")) {
						StoreModule
								.checkPaymentResultAlipay(new RestCallback<GacRestObject>() {

									@Override
									public void onSuccess(GacRestObject result) {
										ToastUtils.showToast(
												"充值成功，祝您游戏愉快",
												WebViewActivity.this);
									}

									@Override
									public void onFailure(int restCode,
											Throwable throwable) {
										ToastUtils.showToast("支付失败",
												WebViewActivity.this, 2000);
									}
								});
					} else {
						ToastUtils.showToast("支付失败", WebViewActivity.this,
								2000);
					}
					// The activity finishes without waiting for the asynchronous check, so its
					// toast appears after this screen has closed.
					WebViewActivity.this.finish();
				}
				// Returning the default result lets the WebView load the callback URL as usual.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		WebSettings webSettings = wv.getSettings();
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true);
		// 设置出现缩放工具
		webSettings.setSupportZoom(true);
		// 设置不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		return wv;
	}

	private View sinaLoginWebView() {
		String url = (String) getIntent().getCharSequenceExtra("url");
		LoginFactory thirdPartLogin = new LoginFactory();
		View view = thirdPartLogin.getLoginWebView(this,
				1,
				new ThirdPartLoginResultCallback() {
					@Override
					public void LoginResultCallBack(int status,
							RequestParams params) {
						// The progress dialog is closed first, on every outcome. A null params
						// object means the third-party login itself failed and no request is sent.
						GKDialog.closeDialog();
						if (params == null) {
							ToastUtils.showToast("新浪微博登录失败",
									GKClient.getInstance()
											.getApplicationContext());
						} else {
							// The current uid is attached as "ex_uid", so the server can link the
							// Weibo account to it.
							params.put("ex_uid", DataCenter.getDataCenter()
									.getRKUid());
							GKHttpWrapper
									.get(params,
											WeiboLoginResult.class,
											new RestCallback<WeiboLoginResult>() {
												@Override
												public void onFailure(
														int restCode,
														Throwable throwable) {
													ToastUtils
															.showToast(
																	"新浪微博登录失败",
																	GKClient.getInstance()
																			.getApplicationContext());
													WebViewActivity.this.finish();
												}

												@Override
												public void onSuccess(
														WeiboLoginResult result) {
													// Stores the login type, token and uid as one JSON
													// object in DataCenter before any optional tips
													// toast, and marks the login as "sina" before
													// finishing.
													JSONObject json = new JSONObject();
													try {
														json.put(
																"login_type",
																1);
														json.put(
																"access_token",
																result.getAccessToken());
														json.put(
																"rk_uid",
																result.getRkUid());
														DataCenter
																.getDataCenter()
																.saveThirdPartLoginInfo(
																		json);
														JSONObject resultJson = result
																.getInnerJSONObject();
														// Tips are optional in the response and are shown
														// only when present.
														if (resultJson
																.has("tips")) {
															String tips = resultJson
																	.getString("tips");
															ToastUtils
																	.showToast(
																			tips,
																			GKClient.getInstance()
																					.getApplicationContext());
														}
														DataCenter
																.getDataCenter()
																.setLoginFlag(
																		"sina");
														WebViewActivity.this
																.finish();
													} catch (JSONException e) {
														e.printStackTrace();
														WebViewActivity.this
																.finish();
														ToastUtils
																.showToast(
																		"新浪微博登录失败",
																		GKClient.getInstance()
																				.getApplicationContext());
													}
												}
											});
						}
					}
				});
		return view;
	}

}
