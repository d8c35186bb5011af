/*
 * Handles the payment dialog's cancel button: reports cancelPay to the callback, then dismisses
 * the dialog.
 */
package com.valtaren.single.sms;

import android.content.DialogInterface;

import com.valtaren.listener.SmsResultCallback;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final SmsResultCallback callback;

    CancelClickListener(SmsResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.cancelPay();
        dialog.dismiss();
    }
}
