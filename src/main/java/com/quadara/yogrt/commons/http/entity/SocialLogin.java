package com.quadara.yogrt.commons.http.entity;

/**
 * Payloads of the social id check.
 */
public class SocialLogin {

    public static class Request {
    }

    public static class Response {
    }
}
