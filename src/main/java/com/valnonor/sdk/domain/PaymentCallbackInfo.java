package com.valnonor.sdk.domain;

/** A payment that the server accepted: its message and amount. */
public class PaymentCallbackInfo {
    public String msg;
    public double money;
}
