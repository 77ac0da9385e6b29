package com.quadara.yogrt.android.entity;

/**
 * Payload of the /config call.
 */
public class ApplicationConfig {
}
