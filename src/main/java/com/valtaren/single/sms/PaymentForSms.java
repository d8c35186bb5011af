/*
 * Runs an SMS payment. doPay builds the message text, then asks the user to confirm in a dialog
 * that shows the item and price. Confirming registers the shared result receiver with the caller's
 * callback and sends the text through SmsManager, with a sent PendingIntent that carries a fresh
 * random token; cancelling reports cancelPay. State for the pending send lives in static fields,
 * so only one payment is tracked at a time, and a new send overwrites the earlier callback and
 * token.
 */
package com.valtaren.single.sms;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.valtaren.listener.SmsResultCallback;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 短信方式
 */
public class PaymentForSms {


    private static final String TAG = "PaymentForSms.java";
    static SmsResultCallback successCallback;
    static final String EXTRA_TOKEN = "token";
    /**
     * Token of the most recent send; SmsResultReceiver accepts only a broadcast carrying it, then
     * clears it.
     */
    static volatile String sentToken;

    public static void doPay(
            Context context, String cpTxCode,
            String paramName, String param,
            SmsResultCallback callback) {
        if (cpTxCode == null) {
            String macStr = com.valtaren.gk.tools.AppUtils.getMyUUID(context);
            com.valtaren.a.LogUtil.info(TAG, "macStr:" + macStr);
        }
        String smsContent = "ijoaa"
                + com.valtaren.a.MetaDataReader.getMetaData(context, "GAME_ID")
                + "_" + cpTxCode;
        
        com.valtaren.a.LogUtil.debug(TAG, "smsContent:" + smsContent);
        
        // Not cancelable, so the back key and outside taps do not close it.
        AlertDialog.Builder osb = new AlertDialog.Builder(context).setTitle("购买").setMessage("购买" + paramName + ",需扣除" + param + "元话费，您确定要支付吗?").setCancelable(false).setPositiveButton("确定",
                new ConfirmClickListener(context, callback, smsContent)
        ).setNegativeButton("取消",
                new CancelClickListener(callback)
        );

        osb.show();
        
    }

    
    
    public static BroadcastReceiver receiver = new SmsResultReceiver();

    
    static void doReceiver(Context context , SmsResultCallback successCallback){
        PaymentForSms.successCallback = successCallback;
        
        context.registerReceiver(receiver, new IntentFilter("SENT_SMS_ACTION"));

        
    }
    

    /**
     * 直接调用短信接口发短信
     */
    public static void sendSMS(Context context, String smstext) {
        com.valtaren.a.LogUtil.debug(TAG, "smstext=" + smstext);
        String token = new BigInteger(130, new SecureRandom()).toString(32);
        sentToken = token;
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        sentIntent.setPackage(context.getPackageName());
        sentIntent.putExtra(EXTRA_TOKEN, token);
        // FLAG_UPDATE_CURRENT with request code 0 makes the existing PendingIntent carry this
        // send's new token extra.
        PendingIntent e = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent e1 = PendingIntent.getBroadcast(context, 0, new Intent("DELIVERED_SMS_ACTION"), 0);

        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage("1065889919", null, smstext, e, e1);
    }

}
