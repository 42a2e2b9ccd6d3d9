package com.valnonor.sdk.util;

import android.util.Log;

/** The SDK's log, under one tag. */
public final class Logger {
    public static final String TAG = "ValnonorSDK";

    private Logger() {}

    public static void msg(String msg) {
        Log.d(TAG, msg);
    }
}
