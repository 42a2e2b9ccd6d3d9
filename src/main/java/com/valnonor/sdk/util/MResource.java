package com.valnonor.sdk.util;

import android.content.Context;

/** Finds the SDK's resources by name in the app's package. */
public final class MResource {
    private MResource() {}

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
