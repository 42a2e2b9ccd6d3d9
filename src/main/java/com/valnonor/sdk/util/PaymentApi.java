/*
 * Sends a paid purchase, with its order details, to the SDK server's /pay and turns the JSON
 * answer into a ResultCode for the caller. Each getInstance call builds a new object that holds
 * the application context and not the activity passed in.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.valnonor.sdk.domain.ResultCode;

import org.json.JSONObject;

import ir.myket.billingclient.util.Purchase;

/** The SDK server's purchase check. */
public class PaymentApi {
    private final Context context;

    private PaymentApi(Context context) {
        // The application context outlives any activity, so a request still running does not hold
        // a finished screen.
        this.context = context.getApplicationContext();
    }

    public static PaymentApi getInstance(Context context) {
        return new PaymentApi(context);
    }

    /** Has the server check the purchase; answers with its ResultCode, or the exception. */
    public void submitPurchase(double money, String roleId, String serverId, String productName, String productDesc,
                               String attach, Purchase purchase, ResultCallback<ResultCode> callback) {
        // money goes as String.valueOf: 6.0 is sent as "6.0", along with the purchase's sku, order
        // id and token.
        HttpUtil.post(context, "/pay", new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                ResultCode result = new ResultCode();
                // A missing code reads as 0, so the caller must check for code 1 itself. A failed
                // request is passed on unchanged.
                result.code = answer.optInt("code");
                result.msg = answer.optString("msg");
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        }, "money", String.valueOf(money), "roleId", roleId, "serverId", serverId, "productName", productName,
                "productDesc", productDesc, "attach", attach, "sku", purchase.getSku(),
                "orderId", purchase.getOrderId(), "token", purchase.getToken());
    }
}
