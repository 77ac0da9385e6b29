package com.quadara.yogrt.android.request;

/**
 * Payload types of the order detail call.
 */
public class GetOrderDetailRequest {

    public static class Request {
    }

    public static class Response {
    }
}
