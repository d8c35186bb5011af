package com.valtaren.gk.model.login;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.Constants;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;

import org.json.JSONObject;

/**
 * 新浪微博网页授权登录：网页授权拿到 code，换取 access_token 和 uid，
 * 再组成 login.auth（platform=weibo）的请求参数交给回调
 */
public class LoginFactory {

    private static final String TAG = LoginFactory.class.getSimpleName();

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAILED = -1;

    /**
     * @param activity
     * @param loginType 登录方式（1 为新浪微博）
     * @param callback
     * @return 授权网页
     */
    public View getLoginWebView(final Activity activity, int loginType, final ThirdPartLoginResultCallback callback) {
        XLog.d(TAG, "login type: " + loginType);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 授权完成后跳到回调地址，地址里带着 code
                if (url.startsWith(Constants.WEIBO_REDIRECT_URL)) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    if (code == null) {
                        callback.LoginResultCallBack(STATUS_FAILED, null);
                    } else {
                        requestAccessToken(activity, code, callback);
                    }
                    return true;
                }
                return false;
            }
        });
        String authorizeUrl = "https://api.weibo.com/oauth2/authorize?display=mobile&response_type=code"
                + "&client_id=" + Constants.WEIBO_APP_KEY
                + "&redirect_uri=" + Uri.encode(Constants.WEIBO_REDIRECT_URL)
                + "&scope=" + Uri.encode(Constants.WEIBO_SCOPE);
        webView.loadUrl(authorizeUrl);
        return webView;
    }

    private void requestAccessToken(final Activity activity, String code, final ThirdPartLoginResultCallback callback) {
        RequestParams tokenParams = new RequestParams();
        tokenParams.put("client_id", Constants.WEIBO_APP_KEY);
        tokenParams.put("client_secret", Constants.WEIBO_CLIENT_SECRET);
        tokenParams.put("grant_type", "authorization_code");
        tokenParams.put("code", code);
        tokenParams.put("redirect_uri", Constants.WEIBO_REDIRECT_URL);
        new AsyncHttpClient().post(Constants.WEIBO_TOKEN_URL, tokenParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String accessToken = response.optString("access_token", "");
                String uid = response.optString("uid", "");
                if ("".equals(accessToken)) {
                    callback.LoginResultCallBack(STATUS_FAILED, null);
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("platform", "weibo");
                params.put("mac", AppUtils.getMyUUID(activity));
                params.put("weibo_access_token", accessToken);
                params.put("uid", uid);
                params.put("method", "login.auth");
                callback.LoginResultCallBack(STATUS_SUCCESS, params);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject response) {
                callback.LoginResultCallBack(STATUS_FAILED, null);
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                callback.LoginResultCallBack(STATUS_FAILED, null);
            }
        });
    }
}
