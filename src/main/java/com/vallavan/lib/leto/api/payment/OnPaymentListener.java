package com.vallavan.lib.leto.api.payment;

/** Listener type of PaymentModule's field; payment results reach the module as PayEvent. */
public interface OnPaymentListener {
}
