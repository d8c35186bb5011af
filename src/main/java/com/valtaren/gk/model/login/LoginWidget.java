/*
 * Shows the third-party login dialog and routes each choice. The close icon and a back press
 * dismiss it. The QQ button runs AccountModule.tencentLogin and, on success, stores a login_type,
 * token and rk uid in DataCenter and marks the login flag as qq before closing. The Weibo button
 * starts WebViewActivity from the given activity and closes the dialog at once, so the rest of
 * that flow happens outside this class.
 */
package com.valtaren.gk.model.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.R;
import com.valtaren.gk.app.WebViewActivity;
import com.valtaren.gk.callback.QqLoginCallback;
import com.valtaren.gk.logic.AccountModule;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录框：QQ 登录或新浪微博登录（WebViewActivity 以 flags 0 打开授权网页）
 */
public class LoginWidget {

    /**
     * 弹出登录框。登录成功或转去微博登录时关闭登录框但不通知 listener，
     * 只有用户自己关闭时才通知
     */
    public static void popUpThirdPartLoginDialog(final FragmentActivity activity, final DialogInterface.OnDismissListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.RkGacMainMenuTheme);
        dialog.setContentView(R.layout.rkgk_third_part_login_dialog);
        // The listener is attached before any handler runs, so a close-icon tap or a back press
        // reaches it; the two success paths detach it again.
        dialog.setOnDismissListener(listener);
        dialog.findViewById(R.id.rkgk_login_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.qq_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountModule.tencentLogin(activity, new QqLoginCallback() {
                    @Override
                    public void onSuccess(QqLoginResult result) {
                        JSONObject resultJson = result.getInnerJSONObject();
                        try {
                            JSONObject loginInfo = new JSONObject();
                            // The QQ path stores login_type 0 alongside the token and uid.
                            loginInfo.put("login_type", 0);
                            // getString throws JSONException when access_token or rk_uid is
                            // absent. In that case nothing is saved, the login flag is left
                            // unchanged, the failure toast is shown and the dialog stays open.
                            loginInfo.put("access_token", resultJson.getString("access_token"));
                            loginInfo.put("rk_uid", resultJson.getString("rk_uid"));
                            DataCenter.getDataCenter().saveThirdPartLoginInfo(loginInfo);
                            DataCenter.getDataCenter().setLoginFlag("qq");
                            // The tips text is optional and is shown only when the reply carries
                            // it.
                            if (resultJson.has("tips")) {
                                ToastUtils.showToast(resultJson.getString("tips"), GKClient.getInstance().getApplicationContext());
                            }
                            // This must come before dismiss, because dismiss would otherwise call
                            // the caller's listener as if the user had cancelled.
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();
                        } catch (JSONException e) {
                            ToastUtils.showToast("QQ登录失败", GKClient.getInstance().getApplicationContext());
                        }
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        // After a failure the dialog stays open, so the user can retry or close
                        // it.
                        ToastUtils.showToast(throwable.getMessage(), GKClient.getInstance().getApplicationContext());
                    }
                });
            }
        });
        dialog.findViewById(R.id.sina_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.setFlags(0);
                activity.startActivity(intent);
                // As on the QQ path, the listener is cleared before dismiss, because closing here
                // hands off to WebViewActivity rather than cancelling.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });
        // show comes last, so every handler is attached before the user can tap anything.
        dialog.show();
    }

    /**
     * FatherFragmentActivity 把非支付的 onActivityResult 交到这里，QQ 授权结果由 AccountModule 处理
     */
    public static void onQQActivityResult(int requestCode, int resultCode, Intent data) {
        // Every forwarded result is handed to AccountModule unchanged; this class does no
        // requestCode filtering of its own.
        AccountModule.onQQLoginResult(requestCode, resultCode, data);
    }
}
