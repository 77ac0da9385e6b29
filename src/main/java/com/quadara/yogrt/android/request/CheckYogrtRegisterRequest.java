package com.quadara.yogrt.android.request;

/**
 * Payload types of the registration check call.
 */
public class CheckYogrtRegisterRequest {

    public static class Request {
    }

    public static class Response {
    }
}
