package com.valnonor.sdk.domain;

/** Why a payment failed. */
public class PaymentErrorMsg {
    public String msg;
}
