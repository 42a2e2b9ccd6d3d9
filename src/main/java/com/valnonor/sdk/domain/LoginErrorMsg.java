package com.valnonor.sdk.domain;

/** Why a login failed. */
public class LoginErrorMsg {
    public String msg;
}
