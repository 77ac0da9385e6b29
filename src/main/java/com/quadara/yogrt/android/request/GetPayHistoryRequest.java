package com.quadara.yogrt.android.request;

/**
 * Payload types of the pay history call.
 */
public class GetPayHistoryRequest {

    public static class Request {
    }

    public static class Response {
    }
}
