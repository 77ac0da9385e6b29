/*
 * Checks that getAuthorizationHeaders signs with the token, a colon and the SHA-256 of app, token
 * and id joined with "$", "%", "/", "#" and "^" around a nonce, and that each call draws a new
 * nonce.
 */
package com.quadara.yogrt.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class ServerManagerTest {

    @Test
    public void authorizationIsTheTokenAndTheSha256OfTheSignedFields() throws Exception {
        Map<String, String> headers = ServerManager.getAuthorizationHeaders("app", "tok", "42");
        String nonce = headers.get("X-abn-nonce");
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("$app%tok/42#" + nonce + "^").getBytes(StandardCharsets.UTF_8));

        // "%064x" pads the hex of the unsigned digest with leading zeros to 64 digits, so a digest
        // starting with byte 0x0f is still written as "0f…" and not cut short.
        assertEquals("tok:" + String.format("%064x", new BigInteger(1, digest)), headers.get("Authorization"));
        assertNotEquals(nonce, ServerManager.getAuthorizationHeaders("app", "tok", "42").get("X-abn-nonce"));
    }
}
