package ir.myket.billingclient.util;

/** Part of the stand-in for the Myket billing client (see IabHelper): how a billing call ended. */
public class IabResult {
    private final boolean success;
    private final String message;

    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + (success ? "success, " : "failure, ") + message;
    }
}
