/*
 * Hosts the Unity player view in an Activity and forwards lifecycle callbacks, memory warnings,
 * configuration changes and input events to it. It also wires a third-party SDK manager: onCreate
 * builds the manager and the payment listener, and the public Login, SetRoleDate, ShowPay and
 * LogOut methods use both. SDK results return to Unity through UnityPlayer.UnitySendMessage, which
 * names a game object, a method and a string payload. The methods that use the manager work only
 * after onCreate has run, because the manager is null before then.
 */
package com.talvolio.chengshidao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.LogoutErrorMsg;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    /**
     * Set in onCreate and never cleared, so getInstance returns null until the first onCreate.
     */
    public static UnityPlayerActivity instance;
    protected UnityPlayer mUnityPlayer;
    private ValnonorSDKManager manager;
    String TAG = "test";

    public static UnityPlayerActivity getInstance() {
        return instance;
    }

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before any content view is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;
        // The "unity" extra is rewritten before the UnityPlayer is built, so anything that reads
        // it during construction sees the updated value; a missing extra stays null.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();


        // The instance listener only logs, so nothing tells Unity that initialization finished.
        manager = ValnonorSDKManager.getInstance(this,new OnInstanceLinstener() {
            @Override
            public void InstanceSuccess() {
                Log.v(TAG, "初始化回调成功");
            }
        });

        // Built once here and reused by every ShowPay call; both outcomes send an empty payload to
        // the "ThirdManager" object, so Unity learns only whether payment succeeded or failed.
        paymentListener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                UnityPlayer.UnitySendMessage("ThirdManager", "paymentSuccess", "");
            }

            @Override
            public void paymentError(PaymentErrorMsg paymentErrorMsg) {
                UnityPlayer.UnitySendMessage("ThirdManager", "paymentError", "");
            }
        };
    }


    // Quit Unity
    @Override protected void onDestroy ()
    {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded as low memory; other trim levels reach only
        // the superclass.
        if (level == Application.TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity; other key events follow normal dispatch
        // into onKeyDown or onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns Unity's result, so the key counts as handled only if Unity consumes it.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }


    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent so later getIntent() calls see it
        setIntent(intent);
    }

    /**
     * Returns its input unchanged; a subclass can override it to change the arguments before the
     * player is created.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }


    //---------------------------------------------------------------
    //---------------------------------------------------------------提供给Unity调用的代码

    //登陆方法对外提供接口
    public void Login() {
        // Only a success result reaches Unity; loginError just logs, so the game gets no callback
        // on failure.
        manager.showLogin(this, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                Log.e(TAG, "loginSuccess username: " + logincallBack.username + " logintime: " + logincallBack.logintime + " RealNameType: " + logincallBack.RealNameType);

                // The payload carries four fields, for example
                // {"username":…,"logintime":…,"RealNameType":…,"sign":…}, and is sent as a string
                // to WelcomeView.LoginCallBack.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username",logincallBack.username);
                    jsonObject.put("logintime",logincallBack.logintime);
                    jsonObject.put("RealNameType",logincallBack.RealNameType);
                    jsonObject.put("sign",logincallBack.sign);
                } catch (JSONException e) {
                    // Any JSON error becomes unchecked, so it escapes the SDK callback instead of
                    // sending a partial payload.
                    throw new RuntimeException(e);
                }

                //登陆后游戏里的回调
                UnityPlayer.UnitySendMessage("WelcomeView", "LoginCallBack", jsonObject.toString());

                //登陆成功后，显示悬浮球。
                manager.showFloatView(new OnLogoutListener() {
                    // The float view takes a logout listener whose two callbacks only log and send
                    // nothing to Unity.
                    @Override
                    public void logoutSuccess(LogoutcallBack logoutcallBack) {
                        Log.e(TAG,"悬浮球调用成功");
                    }

                    @Override
                    public void logoutError(LogoutErrorMsg logoutErrorMsg) {
                        Log.e(TAG,"悬浮球调用失败：" + logoutErrorMsg);
                    }
                });
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                Log.e(TAG, "登录失败：" + loginErrorMsg.msg);
            }
        });
    }


    //提供游戏数据收集
    public void SetRoleDate(String areaName,String userRoleID,String userRoleName,String roleLevel,String serverID,String serverName) {

        // An empty JSON object is passed as the extra-data argument.
        JSONObject extData = new JSONObject();

        manager.setRoleDate(this,areaName,userRoleID,userRoleName,roleLevel,serverID,extData);
    }


    //--------------------
    private OnPaymentListener paymentListener;
    //游戏内支付
//    productName 商品名称
//    productDesc 商品描述
//    money 价格
    public void ShowPay( String productName,String productDesc, String money,String roleId, String roleName, String serverId,String extra) {

        manager.setMyKetKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVHvwZXTYFeCEbYTVN0zJnxpMa0qXD42jxXJVeBDylrDHZFYhp6ZwYvRRS/z1C34qOmFbOrX3826e7EZ30CiFxbIhiFNmJBVXveu8sSCaKAR2d7pZSJguP3j+DJPTb+S7k65LiYEIq7TN3Y0MNBHVG061EIVz7wYvCUk/HW8IZzQIDAQAB");

        // Passes the shared paymentListener from onCreate; results arrive asynchronously through
        // it rather than as a return value.
        manager.showPay(this,productName,productDesc,money,roleId,  roleName,  serverId,  extra,  paymentListener);
    }

    //游戏内注销
    public void LogOut() {
        // Only calls the manager; no message is sent back to Unity here.
        manager.recycle();
    }
    //---------------------------------------------------------------提供给Unity调用的代码
    //---------------------------------------------------------------

}
