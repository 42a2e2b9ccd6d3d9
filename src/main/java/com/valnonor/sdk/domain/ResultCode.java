package com.valnonor.sdk.domain;

/** The SDK server's answer: code 1 is success, msg says why otherwise. */
public class ResultCode {
    public int code;
    public String msg;
}
