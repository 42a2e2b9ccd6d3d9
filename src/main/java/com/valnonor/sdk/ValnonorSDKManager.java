/*
 * Holds the one SDK manager that the game drives for login, the float ball, role data and pay. A
 * login posts the dialog's fields to the server's /login; an answer with code 1 stores the user
 * and the activity, and only then can showFloatView attach its ball to that activity. A tap on the
 * ball or a call of recycle removes the ball and clears the user. showPay stores the payment
 * listener, which getOnPaymentListener returns later, and setRoleDate sends the stored username,
 * or an empty one before login.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.HttpUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;
import com.valnonor.sdk.util.Util;

import org.json.JSONObject;

/** The game's SDK: login, float ball, role data and pay, all through the one manager. */
public class ValnonorSDKManager {
    /**
     * Created on the first getInstance call and never reset, so every later call returns this same
     * object.
     */
    private static ValnonorSDKManager instance;
    /**
     * Held for the caller and returned as given; nothing here checks it.
     */
    private String myKetKey;
    /**
     * Replaced on each showPay, so only the latest payment's listener can be fetched.
     */
    private OnPaymentListener onPaymentListener;
    /**
     * Set by a successful login and null before it and after recycle.
     */
    private LogincallBack user;
    /**
     * The activity of the last successful login; showFloatView adds the ball to this activity's
     * content.
     */
    private Activity loginActivity;
    /**
     * The ball that is attached now, or null when none is shown.
     */
    private View floatView;

    private ValnonorSDKManager() {}

    /** Makes the one manager at the first call; a non-null listener is told that it is set up. */
    public static synchronized ValnonorSDKManager getInstance(Context context, OnInstanceLinstener listener) {
        // The method is synchronized, so two threads calling it together cannot both see null and
        // build two managers.
        if (instance == null) {
            instance = new ValnonorSDKManager();
        }
        // The listener is told on every call, not only on the one that creates the manager.
        if (listener != null) {
            listener.InstanceSuccess();
        }
        return instance;
    }

    public void setMyKetKey(String myKetKey) {
        this.myKetKey = myKetKey;
    }

    public String getMyKetKey() {
        return myKetKey;
    }

    public OnPaymentListener getOnPaymentListener() {
        return onPaymentListener;
    }

    /** Opens PayActivity for the product; the listener hears how the payment ends. */
    public void showPay(Activity activity, String productName, String productDesc, String money, String roleId,
                        String roleName, String serverId, String extra, OnPaymentListener listener) {
        // Stored before the activity starts, and a later showPay replaces it. The money string
        // must parse as a double, or parseDouble throws NumberFormatException before anything
        // starts: "6.0" goes on as 6.0.
        onPaymentListener = listener;
        // Unity passes no product id: the product name is the Myket sku.
        activity.startActivity(new Intent(activity, PayActivity.class)
                .putExtra("productId", productName)
                .putExtra("productname", productName)
                .putExtra("productdesc", productDesc)
                .putExtra("money", Double.parseDouble(money))
                .putExtra("roleid", roleId)
                .putExtra("serverid", serverId)
                .putExtra("attach", extra)
                .putExtra("fcallbackurl", Util.getString(activity, "fcallbackurl")));
    }

    /** Shows the login dialog; it closes on success and stays for another try on an error. */
    public void showLogin(Activity activity, OnLoginListener listener) {
        // Each call builds a new dialog.
        Dialog dialog = new Dialog(activity);
        // The layout is looked up by name in the app's package, so the app must ship a layout
        // named ttw_login.
        dialog.setContentView(MResource.getIdByName(activity, "layout", "ttw_login"));
        TextView account = dialog.findViewById(R.id.account);
        TextView password = dialog.findViewById(R.id.password);
        // The fields are read when the button is tapped, and each tap posts its own request.
        dialog.findViewById(R.id.btn_login).setOnClickListener(v -> HttpUtil.post(activity, "/login",
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject answer) {
                        // optInt gives 0 when code is missing, so a missing code counts as a
                        // refusal, like any code other than 1; the dialog stays open for another
                        // try.
                        if (answer.optInt("code") != 1) {
                            loginError(listener, answer.optString("msg"));
                            return;
                        }
                        // Keys missing from the answer come through as "" or 0, from optString and
                        // optLong.
                        user = new LogincallBack();
                        user.username = answer.optString("username");
                        user.logintime = answer.optLong("logintime");
                        user.RealNameType = answer.optString("RealNameType");
                        user.sign = answer.optString("sign");
                        // Stored so that showFloatView can attach the ball to the screen the user
                        // logged in from.
                        loginActivity = activity;
                        // The dialog is dismissed before the listener hears of the success.
                        dialog.dismiss();
                        listener.loginSuccess(user);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network, HTTP or JSON failure ends here, and getMessage may be null.
                        loginError(listener, e.getMessage());
                    }
                }, "account", account.getText().toString(), "password", password.getText().toString()));
        // The answers come on the main thread, which HttpUtil posts them to, so the dialog can be
        // touched from inside them.
        dialog.show();
    }

    /**
     * Used by both the refused answer and the failed request, so the listener sees the same type
     * for both.
     */
    private static void loginError(OnLoginListener listener, String msg) {
        LoginErrorMsg error = new LoginErrorMsg();
        error.msg = msg;
        listener.loginError(error);
    }

    /** Shows the float ball over the activity the user logged in from; tapping it logs out. */
    public void showFloatView(OnLogoutListener listener) {
        // Any earlier ball is removed first, so repeated calls leave exactly one ball.
        hideFloatView();
        // The ball goes into the content frame, which requires a successful login before this
        // call.
        ViewGroup content = loginActivity.findViewById(android.R.id.content);
        floatView = LayoutInflater.from(loginActivity)
                .inflate(MResource.getIdByName(loginActivity, "layout", "ttw_float_ball"), content, false);
        // The username is copied before recycle clears user; in the opposite order the read would
        // hit null.
        floatView.setOnClickListener(v -> {
            LogoutcallBack logout = new LogoutcallBack();
            logout.username = user.username;
            recycle();
            listener.logoutSuccess(logout);
        });
        // The view is inflated without being attached and added here, so the content frame's
        // layout params apply to it.
        content.addView(floatView);
    }

    /**
     * Detaches the ball from its parent and forgets it; it does nothing when no ball is shown.
     */
    private void hideFloatView() {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            floatView = null;
        }
    }

    /** Sends the role of the logged-in user to the SDK server and logs its answer. */
    public void setRoleDate(Activity activity, String areaName, String roleId, String roleName, String roleLevel,
                            String serverId, JSONObject extData) {
        // Only the log hears the answer, so the caller is never told whether the role arrived.
        // extData is sent as its JSON text, so an empty object goes as "{}".
        HttpUtil.post(activity, "/role", new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                Logger.msg("setRoleDate: " + answer);
            }

            @Override
            public void onError(Exception e) {
                Logger.msg("setRoleDate failed: " + e);
            }
        }, "username", user == null ? "" : user.username, "areaName", areaName, "roleId", roleId,
                "roleName", roleName, "roleLevel", roleLevel, "serverId", serverId, "extData", extData.toString());
    }

    /** Logs out: the float ball goes and the user is forgotten. */
    public void recycle() {
        // Only local state is cleared; no call reaches the server.
        hideFloatView();
        user = null;
    }
}
