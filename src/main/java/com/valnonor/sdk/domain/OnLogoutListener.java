package com.valnonor.sdk.domain;

/** Told how a logout from the float ball ended. */
public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack logoutcallBack);

    void logoutError(LogoutErrorMsg logoutErrorMsg);
}
