package com.quadara.yogrt.commons.http.entity;

/**
 * Server reply with a payload: {"code":int,"message":String,"data":{...}}.
 */
public class DataResponse<T> extends StatusResponse {
    private T data;

    public T getData() {
        return data;
    }
}
