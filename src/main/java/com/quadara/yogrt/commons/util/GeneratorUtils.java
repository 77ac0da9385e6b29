package com.quadara.yogrt.commons.util;

import java.util.UUID;

public class GeneratorUtils {

    /**
     * A fresh random value on every call, after the given prefix.
     */
    public static String nonce(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }
}
