package com.quadara.yogrt.android.request;

/**
 * Payload type of the transaction id call; the id comes back as a plain string.
 */
public class GetTransactionIdRequest {

    public static class Request {
    }
}
