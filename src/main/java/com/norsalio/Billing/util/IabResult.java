/*
 * Pairs a response code with a message. Success means exactly code 0, and every other code,
 * including 1 for a user cancel, is a failure.
 */
package com.norsalio.Billing.util;

/** The outcome of an in-app billing operation: the store's response code and a message. */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return mMessage + " (response: " + mResponse + ")";
    }
}
