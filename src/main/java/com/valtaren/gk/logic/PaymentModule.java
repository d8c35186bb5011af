/*
 * Runs a purchase through SMS billing with PaymentForSms. When that fails inside an Activity, it
 * shows a dialog offering Alipay web payment instead. The singleton keeps the price of the last
 * gotoPayment call so that smsChargeFailed can pass it to the dialog; gotoPayment must therefore
 * run first, and a later call replaces the price. gotoAlipay opens WebViewActivity with the price
 * as the productprice extra.
 */
package com.valtaren.gk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valtaren.gk.app.WebViewActivity;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.PayFailedDialog;
import com.valtaren.gk.widget.ToastUtils;
import com.valtaren.listener.SmsResultCallback;
import com.valtaren.single.sms.PaymentForSms;

/**
 * 支付：先走运营商短信支付，失败后可改用支付宝网页支付
 */
public class PaymentModule {

    private static final String TAG = PaymentModule.class.getSimpleName();

    private static PaymentModule mInstance;

    /**
     * 当前支付的金额（元），短信支付失败后转支付宝时使用
     */
    private String mCurrentPrice;

    private PaymentModule() {
    }

    public static PaymentModule getInstance() {
        if (mInstance == null) {
            mInstance = new PaymentModule();
        }
        return mInstance;
    }

    /**
     * 短信支付
     *
     * @param context
     * @param name  商品名，如 "50000金币"
     * @param price 金额（元）
     * @param v     点击的按钮
     */
    public void gotoPayment(final Context context, String name, String price, View v) {
        XLog.d(TAG, "gotoPayment: " + name + " " + price);
        // Stored before paying so the failure dialog shows this price, including when
        // smsChargeFailed is called later from elsewhere.
        mCurrentPrice = price;
        // 计费代码用金额
        PaymentForSms.doPay(context, price, name, price, new SmsResultCallback() {
            @Override
            public void getAward() {
                ToastUtils.showToast("充值成功，祝您游戏愉快", context);
            }

            @Override
            public void paymentFail() {
                // Only an Activity can host the dialog; with any other Context, just the toast is
                // shown.
                if (context instanceof Activity) {
                    smsChargeFailed((Activity) context);
                }
                ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！", context);
            }

            @Override
            public void cancelPay() {
                XLog.d(TAG, "cancelPay");
            }
        });
    }

    /**
     * 短信支付失败：弹出失败对话框，可改用支付宝
     *
     * @param activity
     */
    public void smsChargeFailed(Activity activity) {
        // mCurrentPrice is still null if gotoPayment has not run on this instance.
        new PayFailedDialog(activity, mCurrentPrice, "短信支付失败，您可以使用支付宝支付").show();
    }

    /**
     * 支付宝网页支付（WebViewActivity 以 flags 1 打开支付页）
     *
     * @param context
     * @param price 金额（元）
     */
    public void gotoAlipay(Context context, String price) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(1);
        intent.putExtra("productprice", price);
        context.startActivity(intent);
    }
}
