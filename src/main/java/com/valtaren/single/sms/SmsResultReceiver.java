/*
 * Turns the sent-SMS broadcast into a callback. It ignores broadcasts whose token does not match
 * the pending send, then reports award or failure and unregisters itself.
 */
package com.valtaren.single.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class SmsResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra(PaymentForSms.EXTRA_TOKEN);
        String expected = PaymentForSms.sentToken;
        if (token == null || expected == null || !token.equals(expected)) {
            return;
        }
        // Cleared first, so a repeat broadcast for the same send is ignored.
        PaymentForSms.sentToken = null;
        // Only RESULT_OK counts as paid; every other result code reports paymentFail.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                PaymentForSms.successCallback.getAward();
                context.unregisterReceiver(this);
                Log.i("PaymentForSms.java", "send sms-ok");
                break;
            default:
                PaymentForSms.successCallback.paymentFail();
                context.unregisterReceiver(this);
                Log.e("PaymentForSms.java", "send sms-fail");
        }
    }

}
