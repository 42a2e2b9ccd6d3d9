/*
 * Robolectric tests of pay as Unity drives it. ShowPay starts PayActivity, whose button runs the
 * billing purchase flow, and verifyPurchase has the SDK server check a purchase before it tells
 * the payment listener. Tests that need the server start it themselves; the test without one
 * checks the failure when the connection is refused. The listener-based tests hand the manager a
 * listener of their own after Unity's ShowPay, and because showPay keeps only the latest listener,
 * theirs is the one told.
 */
package com.talvolio.chengshidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.PayActivity;

import ir.myket.billingclient.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkServer server;

    @After
    public void stopServer() {
        // Null when the test never started a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Unity's ShowPay and the PayActivity it starts. With heard, the SDK is then handed a listener of
     * the test's own, since Unity's hears no message.
     */
    private static PayActivity showPay(List<String> heard) {
        UnityPlayerActivity unity = TestSupport.startUnity();
        // Money "6.0" is what the price field shows as "6.00" and what a success reports as 6.0.
        unity.ShowPay("gem_60", "60 gems", "6.0", "role-1", "Hero", "server-1", "extra-1");
        if (heard != null) {
            // Both calls pass the same extras, so whichever started intent is taken next builds
            // the same screen.
            ValnonorSDKManager.getInstance(unity, null).showPay(unity, "gem_60", "60 gems", "6.0", "role-1", "Hero",
                    "server-1", "extra-1", new OnPaymentListener() {
                        @Override
                        public void paymentSuccess(PaymentCallbackInfo info) {
                            heard.add("success " + info.msg + " " + info.money);
                        }

                        @Override
                        public void paymentError(PaymentErrorMsg error) {
                            heard.add("error " + error.msg);
                        }
                    });
        }
        // setup runs the activity through create, start and resume, so its views and billing are
        // ready.
        return Robolectric.buildActivity(PayActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void unpaidEndsInPaymentErrorAndASecondTapStartsNoFlow() {
        PayActivity pay = showPay(null);
        assertEquals("gem_60", ((TextView) pay.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("6.00", ((TextView) pay.findViewById(R.id.price)).getText().toString());

        // The second tap follows at once, and Unity still gets exactly one paymentError, so only
        // one purchase flow ran.
        pay.getBtnPay().performClick();
        pay.getBtnPay().performClick();
        assertEquals(1, TestSupport.toUnity("ThirdManager.paymentError").size());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidPurchaseIsConsumedCheckedByTheServerAndSucceeds() throws Exception {
        server = TestSupport.startServer();
        PayActivity pay = showPay(null);
        // With paid set, the flow returns a purchase that can be consumed and checked by the
        // server.
        pay.getBillingHelper().setPaid(true);
        pay.getBtnPay().performClick();
        TestSupport.await(() -> !TestSupport.toUnity("ThirdManager.paymentSuccess").isEmpty());
        assertTrue(TestSupport.toUnity("ThirdManager.paymentError").isEmpty());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theSameOrderCheckedAgainIsRefusedWithTheServersMessage() throws Exception {
        server = TestSupport.startServer();
        List<String> heard = new ArrayList<>();
        PayActivity pay = showPay(heard);
        // The same order and token are checked twice: the server accepts the first and refuses the
        // repeat with its own message.
        Purchase purchase = new Purchase("gem_60", "order-1", "token-1");
        pay.verifyPurchase(purchase);
        TestSupport.await(() -> heard.size() == 1);
        pay.verifyPurchase(purchase);
        TestSupport.await(() -> heard.size() == 2);
        // The success carries 6.0 from the money extra.
        assertEquals(List.of("success 支付成功 6.0", "error 支付失败订单已处理过"), heard);
    }

    @Test
    public void withTheServerDownTheFailureCarriesTheExceptionsMessage() throws Exception {
        List<String> heard = new ArrayList<>();
        // No server is started, so the request fails with the connection refused, and the error
        // message carries the exception's text after the failure prefix.
        showPay(heard).verifyPurchase(new Purchase("gem_60", "order-2", "token-2"));
        TestSupport.await(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).matches("error 支付失败.*Connection refused.*"));
    }
}
