package com.quadara.yogrt.commons.constant;

/**
 * How an account identifies its user.
 */
public enum UserType {
    MOBILE,
    EMAIL,
    FACEBOOK
}
