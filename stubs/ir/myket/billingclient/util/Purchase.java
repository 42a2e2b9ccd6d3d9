package ir.myket.billingclient.util;

/** Part of the stand-in for the Myket billing client (see IabHelper): a paid purchase. */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;

    public Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + " orderId:" + orderId + " token:" + token + ")";
    }
}
