package com.valnonor.sdk.domain;

/** The logged-in user, as the SDK server answered the login. */
public class LogincallBack {
    public String username;
    public long logintime;
    public String RealNameType;
    public String sign;
}
