package com.quadara.yogrt.android.entity;

/**
 * An image part of a timeline post.
 */
public class TypedMedia {
}
