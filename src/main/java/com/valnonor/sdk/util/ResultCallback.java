package com.valnonor.sdk.util;

/** The answer of a call to the SDK server, given on the main thread. */
public interface ResultCallback<T> {
    void onSuccess(T response);

    void onError(Exception e);
}
