package com.valnonor.sdk.domain;

/** Told how a login ended. */
public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg loginErrorMsg);
}
