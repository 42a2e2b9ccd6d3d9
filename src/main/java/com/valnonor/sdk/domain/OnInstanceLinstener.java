package com.valnonor.sdk.domain;

/** Told when the SDK is set up. */
public interface OnInstanceLinstener {
    void InstanceSuccess();
}
