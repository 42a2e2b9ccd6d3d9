package ir.myket.billingclient;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Purchase;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Myket billing client, which can't be had here; billing is not rebuilt. Setup
 * needs a key. A purchase flow answers unpaid unless a test's own call of setPaid(true) has set
 * it to pay; then it issues a purchase of its own, which can be consumed once.
 */
public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final String base64Key;
    private final Set<String> issued = new HashSet<>();
    private boolean setUp;
    private boolean debug;
    private boolean paid;

    public IabHelper(Context context, String base64Key) {
        this.base64Key = base64Key;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Only a test's own call sets this: the purchase flows that follow are paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setUp = base64Key != null && !base64Key.isEmpty();
        listener.onIabSetupFinished(result(setUp, setUp ? "Setup successful." : "No public key given."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        if (!setUp) {
            throw new IllegalStateException("Billing is not set up: can't launch a purchase flow.");
        }
        if (!paid) {
            listener.onIabPurchaseFinished(result(false, "Not paid: " + sku), null);
            return;
        }
        String id = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(sku, "order-" + id, "token-" + id);
        issued.add(purchase.getToken());
        listener.onIabPurchaseFinished(result(true, "Paid: " + sku), purchase);
    }

    /** Consumes a purchase that this helper issued and hasn't consumed yet. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = purchase != null && issued.remove(purchase.getToken());
        listener.onConsumeFinished(purchase, result(owned, owned ? "Consumed." : "Item not owned."));
    }

    private IabResult result(boolean success, String message) {
        IabResult result = new IabResult(success, message);
        if (debug) {
            Log.d("IabHelper", result.toString());
        }
        return result;
    }
}
