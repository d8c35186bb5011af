/*
 * Receives the outcome of an SMS payment: award, failure or cancellation.
 */
package com.valtaren.listener;

public interface SmsResultCallback {

    public void getAward();

    public void paymentFail();

    public void cancelPay();
}
