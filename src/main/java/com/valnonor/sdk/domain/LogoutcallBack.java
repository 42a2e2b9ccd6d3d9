package com.valnonor.sdk.domain;

/** The user who logged out. */
public class LogoutcallBack {
    public String username;
}
