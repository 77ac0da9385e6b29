package com.quadara.yogrt.commons.constant;

/**
 * Server exception codes. USER_NOT_FOUND carries the same code as the SDK's
 * YogrtEventCode.ACCOUNT_NOT_FOUND.
 */
public enum ExceptionStatus {
    USER_NOT_FOUND(1101);

    private final int code;

    ExceptionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
