// Stand-in for the in-app billing result (IabResult): a response code and a message. Only the billing
// stand-in makes one, and it never makes an "owned" one.
package com.android.vending.billing.util;

public class IabResult {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isOwned() {
        return response == RESULT_ITEM_ALREADY_OWNED;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
