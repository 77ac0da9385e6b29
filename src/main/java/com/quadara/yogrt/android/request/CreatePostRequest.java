package com.quadara.yogrt.android.request;

/**
 * Payload types of the timeline post call.
 */
public class CreatePostRequest {

    public static class Request {
    }

    public static class Response {
    }
}
