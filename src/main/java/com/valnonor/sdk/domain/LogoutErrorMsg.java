package com.valnonor.sdk.domain;

/** Why a logout failed; callers print it whole. */
public class LogoutErrorMsg {
    public String msg;

    @Override
    public String toString() {
        return msg;
    }
}
