package com.quadara.yogrt.commons.http.entity;

/**
 * Server reply {"code":int,"message":String}; code 0 is success.
 */
public class StatusResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }
}
