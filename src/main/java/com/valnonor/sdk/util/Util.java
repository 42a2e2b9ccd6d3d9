package com.valnonor.sdk.util;

import android.content.Context;

import java.util.Locale;

public final class Util {
    private Util() {}

    /** Shows an amount with two decimals: "6.0" shows "6.00". */
    public static String formatMoney(String money) {
        return String.format(Locale.US, "%.2f", Double.parseDouble(money));
    }

    /** The string resource of that name. */
    public static String getString(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }
}
