/*
 * Builds a WebView that opens the Weibo OAuth authorize page in token mode and watches every
 * navigation. When the page redirects to Constants.WEIBO_REDIRECT_URL, the client reads
 * access_token and uid from the URL fragment and calls ThirdPartLoginResultCallback once for that
 * redirect, either with STATUS_FAILED and null or with STATUS_SUCCESS and ready login.auth
 * parameters. The caller must put the returned view on screen. The callback runs on the UI thread,
 * from the WebViewClient.
 */
package com.valtaren.gk.model.login;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.Constants;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;

/**
 * 新浪微博网页授权登录：授权网页跳到回调地址时，地址的 # 之后带着 access_token 和 uid，
 * 用它们组成 login.auth（platform=weibo）的请求参数交给回调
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
                // Any other URL, such as the authorize page and its own login steps, returns
                // false, so the WebView loads it normally.
                if (!url.startsWith(Constants.WEIBO_REDIRECT_URL)) {
                    return false;
                }
                // 回调地址形如 ...default.html#access_token=xx&expires_in=xx&uid=xx，出错时没有 access_token
                String fragment = Uri.parse(url).getEncodedFragment();
                // Prefixing ? turns the fragment into a query that getQueryParameter can parse.
                // For example, access_token=A&expires_in=N&uid=U becomes
                // ?access_token=A&expires_in=N&uid=U, which yields A and U. A missing fragment
                // gives a bare ? and both values come out null.
                Uri result = Uri.parse("?" + (fragment == null ? "" : fragment));
                String accessToken = result.getQueryParameter("access_token");
                String uid = result.getQueryParameter("uid");
                // Either value missing counts as a failure, and this covers error redirects.
                if (accessToken == null || uid == null) {
                    callback.LoginResultCallBack(STATUS_FAILED, null);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("platform", "weibo");
                    // The mac value is the persistent random id from AppUtils.getMyUUID.
                    params.put("mac", AppUtils.getMyUUID(activity));
                    params.put("weibo_access_token", accessToken);
                    params.put("uid", uid);
                    params.put("method", "login.auth");
                    callback.LoginResultCallBack(STATUS_SUCCESS, params);
                }
                // Both branches return true, so the WebView never loads the redirect page itself.
                return true;
            }
        });
        // The redirect URI and scope are percent-encoded because they sit inside this query; the
        // app key is appended as is.
        String authorizeUrl = "https://api.weibo.com/oauth2/authorize?display=mobile&response_type=token"
                + "&client_id=" + Constants.WEIBO_APP_KEY
                + "&redirect_uri=" + Uri.encode(Constants.WEIBO_REDIRECT_URL)
                + "&scope=" + Uri.encode(Constants.WEIBO_SCOPE);
        webView.loadUrl(authorizeUrl);
        // The view is returned while the page is still loading; the result arrives later through
        // callback.
        return webView;
    }
}
