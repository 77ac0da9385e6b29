package com.quadara.yogrt.android;

import java.io.Serializable;

import lombok.Data;

/**
 * The logged-in user's credentials as the login requests store them. Serializable, so it can go
 * into an Intent extra.
 */
@Data
public class AccessToken implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String token;
    private String password;
    private String countryCode;
    private String phoneNum;
    private String type;
    private String name;
}
