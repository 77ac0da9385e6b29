// Stand-in for the Google Play in-app billing helper's result of an operation.
package com.example.android.trivialdrivesample.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The message is kept exactly as given here, whereas the billing helper's own IabResult
        // falls back to, or appends, a description of the response code.
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
