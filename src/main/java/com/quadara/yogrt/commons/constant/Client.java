package com.quadara.yogrt.commons.constant;

/**
 * Client platforms, sent by name in the X-abn-client header.
 */
public enum Client {
    ANDROID
}
