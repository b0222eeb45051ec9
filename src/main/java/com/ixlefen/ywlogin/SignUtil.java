/*
 * A static, stateless helper: each call gets its own MessageDigest, so calls from different
 * threads share no state.
 */
package com.ixlefen.ywlogin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Signs the common request text (imei|qimei|seconds): the Base64 of its SHA-256 digest. */
public class SignUtil {

    public static String sign(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // String.valueOf turns null into "null", so a null text is signed rather than rejected.
        byte[] hash = digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        // The 32 digest bytes always give 44 Base64 characters, and NO_WRAP keeps out a trailing
        // newline.
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }
}
