/*
 * Handles the payment dialog's confirm button by starting the SMS send for the prepared text.
 */
package com.valtaren.single.sms;

import android.content.Context;
import android.content.DialogInterface;

import com.valtaren.listener.SmsResultCallback;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final String smsContent;
    final Context context;
    final SmsResultCallback callback;

    ConfirmClickListener(Context context, SmsResultCallback callback, String smsContent) {
        this.context = context;
        this.callback = callback;
        this.smsContent = smsContent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The receiver is registered before the SMS is sent, so the sent broadcast cannot arrive
        // before anything is listening.
        PaymentForSms.doReceiver(context, callback);
        PaymentForSms.sendSMS(context, smsContent);

    }
}
