/*
 * Runs one in-app purchase through the Myket billing helper for a product whose details arrive as
 * Intent extras. onCreate shows the product and starts billing setup, and the pay button is
 * enabled only if setup succeeds. A click then goes through launchPurchase, onPurchaseFinished,
 * consumeAsync and onConsumeFinished to verifyPurchase, which submits the purchase to PaymentApi.
 * Whatever the outcome, the result goes to the SDK manager's payment listener through
 * notifyPaySuccess or notifyPayFailed, and each of these then finishes the activity. The fields
 * filled from the extras are shared by the display, the purchase call and the server submission,
 * and getters and setters also expose them.
 */
package com.valnonor.sdk.ui

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.valnonor.sdk.R
import com.valnonor.sdk.ValnonorSDKManager
import com.valnonor.sdk.domain.PaymentCallbackInfo
import com.valnonor.sdk.domain.PaymentErrorMsg
import com.valnonor.sdk.domain.ResultCode
import com.valnonor.sdk.util.Logger
import com.valnonor.sdk.util.MResource
import com.valnonor.sdk.util.PaymentApi
import com.valnonor.sdk.util.ResultCallback
import com.valnonor.sdk.util.Util
import com.valnonor.sdk.view.LoadingDialog
import ir.myket.billingclient.IabHelper
import ir.myket.billingclient.util.IabResult
import ir.myket.billingclient.util.Purchase

/**
 * Holds the purchase state for a single payment. The lateinit fields must be assigned, by
 * initViews, setupBilling or a setter, before anything reads them.
 */
class PayActivity : BaseActivity() {
    private lateinit var productId: String
    private lateinit var productName: String
    private lateinit var productDesc: String
    private lateinit var roleId: String
    private lateinit var serverId: String
    private var money: Double = 0.0
    private lateinit var callbackUrl: String
    private lateinit var attach: String
    private var discount: Double = 1.0
    private lateinit var btnPay: Button
    private lateinit var statusView: TextView
    private lateinit var loadDialog: LoadingDialog
    private lateinit var context: FragmentActivity
    /**
     * Time in milliseconds of the last click that isRepeatClick accepted. It starts at 0, so the
     * first click is always accepted.
     */
    private var lastClickTime: Long = 0
    private lateinit var billingHelper: IabHelper

    fun getLayoutName(): String {
        return "ttw_charge"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // The layout id is looked up by passing the name from getLayoutName to
        // MResource.getIdByName, not taken from an R constant.
        setContentView(MResource.getIdByName(this, "layout", getLayoutName()))
        statusView = findViewById(R.id.tvvv)
        initViews()
        // Setup runs after initViews because onSetupFinished writes btnPay.isEnabled, and btnPay
        // is only assigned in initViews.
        setupBilling()
    }

    fun initViews() {
        findViewById<ImageView>(R.id.clear).setOnClickListener { finish() }
        // The string extras are read with !!, so a missing productId, productname, roleid,
        // serverid, productdesc, fcallbackurl or attach throws here and the activity fails to
        // start.
        productId = intent.getStringExtra("productId")!!
        Logger.msg("sku:$productId")
        productName = intent.getStringExtra("productname")!!
        roleId = intent.getStringExtra("roleid")!!
        serverId = intent.getStringExtra("serverid")!!
        // Defaults to 1.00 when the extra is absent. This value is shown, sent to the server and
        // reported on success.
        money = intent.getDoubleExtra("money", 1.00)
        productDesc = intent.getStringExtra("productdesc")!!
        callbackUrl = intent.getStringExtra("fcallbackurl")!!
        attach = intent.getStringExtra("attach")!!
        discount = intent.getDoubleExtra("discount", 1.0)
        findViewById<TextView>(R.id.tv_name).text = productName
        // The same money value fills both the price and values views.
        findViewById<TextView>(R.id.price).text = Util.formatMoney(money.toString())
        findViewById<TextView>(R.id.values).text = Util.formatMoney(money.toString())
        btnPay = findViewById(R.id.btn_pay)
        btnPay.setOnClickListener {
            // A click counts only if at least 2 seconds have passed since the last accepted click,
            // so a double tap cannot start two purchase flows.
            if (!isRepeatClick(2)) {
                launchPurchase()
            }
        }
    }

    fun setLoadDialog(dialog: LoadingDialog) {
        this.loadDialog = dialog
    }

    fun setCallbackUrl(url: String) {
        this.callbackUrl = url
    }

    fun setAttach(attach: String) {
        this.attach = attach
    }

    fun setStatusView(view: TextView) {
        this.statusView = view
    }

    fun getAttach(): String {
        return this.attach
    }

    fun getBtnPay(): Button {
        return btnPay
    }

    fun setBtnPay(btn: Button) {
        this.btnPay = btn
    }

    fun setProductId(productId: String) {
        this.productId = productId
    }

    fun setProductName(productName: String) {
        this.productName = productName
    }

    fun setProductDesc(productDesc: String) {
        this.productDesc = productDesc
    }

    fun setRoleId(roleId: String) {
        this.roleId = roleId
    }

    fun setServerId(serverId: String) {
        this.serverId = serverId
    }

    fun setContext(ctx: FragmentActivity) {
        this.context = ctx
    }

    fun getProductId(): String {
        return productId
    }

    fun getProductName(): String {
        return productName
    }

    fun getProductDesc(): String {
        return productDesc
    }

    fun getRoleId(): String {
        return roleId
    }

    fun getServerId(): String {
        return serverId
    }

    fun getContext(): FragmentActivity {
        return context
    }

    fun getBillingHelper(): IabHelper {
        return billingHelper
    }

    fun getLoadDialog(): LoadingDialog {
        return loadDialog
    }

    fun setBillingHelper(helper: IabHelper) {
        this.billingHelper = helper
    }

    fun launchPurchase() {
        try {
            // The callback passes this activity on, so the later steps in the chain all work on
            // the same instance.
            billingHelper.launchPurchaseFlow(this, productId) { result, purchase ->
                onPurchaseFinished(this, result, purchase)
            }
        } catch (e: IllegalStateException) {
            // If launchPurchaseFlow throws IllegalStateException, the user sees a toast and the
            // activity stays open. Nothing is reported to the payment listener in this case.
            Toast.makeText(context, Util.getString(this, "支付打开提示"), Toast.LENGTH_SHORT).show()
            Logger.msg("正在运行" + e.localizedMessage)
        }
    }

    fun setupBilling() {
        // The key comes from the SDK manager and is passed unchanged to the IabHelper constructor.
        val key = ValnonorSDKManager.getInstance(this, null).getMyKetKey()
        setBillingHelper(IabHelper(this, key))
        billingHelper.enableDebugLogging(true)
        billingHelper.startSetup { onSetupFinished(this, it) }
    }

    fun onSetupFinished(activity: PayActivity, result: IabResult) {
        if (result.isSuccess) {
            // The pay button is enabled only here, once setup succeeds. A failed setup reports a
            // failure and closes the activity instead.
            activity.btnPay.isEnabled = true
        } else {
            activity.notifyPayFailed("Problem setting up in-app billing: ${result.message}")
        }
    }

    fun onPurchaseFinished(activity: PayActivity, result: IabResult, purchase: Purchase?) {
        Logger.msg("Purchase finished: $result  purchase:$purchase")
        if (result.isSuccess) {
            Logger.msg("Purchase Success")
            // Consume the purchase so it can be bought again, then verify it on the server
            activity.billingHelper.consumeAsync(purchase) { consumedPurchase, consumeResult ->
                onConsumeFinished(activity, result, consumedPurchase, consumeResult)
            }
        } else {
            // A failed or cancelled purchase is reported with the helper's message and closes the
            // activity without calling the server.
            activity.notifyPayFailed(result.message)
        }
    }

    /**
     * result is the original purchase result and consumeResult is the consume result. Only a
     * successful consume leads to server verification.
     */
    fun onConsumeFinished(activity: PayActivity, result: IabResult, purchase: Purchase?, consumeResult: IabResult) {
        if (consumeResult.isSuccess) {
            // Only a consumed purchase reaches the server, and it is passed as a non-null
            // Purchase.
            activity.verifyPurchase(purchase!!)
        } else {
            // The failure message combines the original purchase result, the purchase and the
            // consume error.
            activity.notifyPayFailed("Purchase finished: $result\npurchase:$purchase\n${consumeResult.message}")
        }
    }

    fun verifyPurchase(purchase: Purchase) {
        // The dialog cannot be cancelled by the user, so it stays up until one of the two
        // callbacks below dismisses it.
        loadDialog = LoadingDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        PaymentApi.getInstance(this).submitPurchase(money, roleId, serverId, productName, productDesc, attach, purchase, object : ResultCallback<ResultCode> {
            override fun onSuccess(response: ResultCode) {
                loadDialog.dismiss()
                // Only code 1 counts as success. Any other code is reported as a failure using the
                // server's msg.
                if (response.code == 1) {
                    deliverSuccess(this@PayActivity, response)
                } else {
                    deliverFailure(this@PayActivity, response.msg)
                }
            }
            override fun onError(e: Exception?) {
                loadDialog.dismiss()
                // Uses the exception's message when there is one, otherwise the localized
                // "net_error" string.
                deliverFailure(this@PayActivity, e?.localizedMessage ?: Util.getString(this@PayActivity, "net_error"))
            }
        })
    }

    private fun deliverSuccess(activity: PayActivity, result: ResultCode) {
        activity.notifyPaySuccess(result)
    }

    fun notifyPaySuccess(result: ResultCode) {
        Logger.msg("purchaseSucceed")
        val paymentInfos = PaymentCallbackInfo().apply {
            msg = result.msg
            // Reports the activity's money field, not a value returned by the server.
            money = this@PayActivity.money
        }
        ValnonorSDKManager.getInstance(context, null).getOnPaymentListener().paymentSuccess(paymentInfos)
        finish()
    }

    private fun deliverFailure(activity: PayActivity, msg: String) {
        activity.notifyPayFailed(msg)
    }

    fun notifyPayFailed(message: String) {
        Logger.msg("purchaseFailed")
        val paymentErrorMsg = PaymentErrorMsg().apply {
            // The fixed Chinese prefix is always placed directly before the given message.
            msg = "支付失败$message"
        }
        ValnonorSDKManager.getInstance(context, null).getOnPaymentListener().paymentError(paymentErrorMsg)
        finish()
    }

    // Returns true when called again within the given number of seconds
    override fun isRepeatClick(sec: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        // With sec = 2 the window is 2000 ms. With lastClickTime = 9000 and a click at 10000, the
        // gap of 1000 is under the window, so the click is rejected. lastClickTime is not updated
        // on a rejection, so the window is always measured from the last accepted click.
        if ((currentTime - lastClickTime) < (sec * 1000)) {
            return true
        }
        lastClickTime = currentTime
        return false
    }
}
