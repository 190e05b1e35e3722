/*
 * Computes keyed HMAC digests of strings as lowercase hex and makes random password strings.
 * encrypt builds a Mac for the algorithm, initializes it with the key's UTF-8 bytes and hashes the
 * ASCII bytes of the input; a failure in either step is logged and yields null.
 */
package com.dorvano.utilities;

import com.dorvano.logs.Logger;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class Security {

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private static final String HMAC_KEY = "HMAC_KEY_PLACEHOLDER";

    private static final Charset HMAC_KEY_CHARSET = StandardCharsets.UTF_8;

    private static final Charset HMAC_STRING_CHARSET = StandardCharsets.US_ASCII;

    public static String encrypt(String string) {
        return encrypt(string, HMAC_KEY, HMAC_ALGORITHM);
    }

    public static String encrypt(String string, String key, String algorithm) {
        Mac mac = newMac(algorithm);
        if (mac == null) {
            return null;
        }

        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(HMAC_KEY_CHARSET), algorithm);
        if (!initMac(mac, secretKey)) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        // Characters outside ASCII are replaced by '?' before hashing.
        byte[] blob = mac.doFinal(string.getBytes(HMAC_STRING_CHARSET));
        // b & 0xff maps a negative byte such as -1 to 255, giving "ff", and a lone digit such as
        // "a" for 10 is padded to "0a"; a 32-byte HmacSHA256 result thus yields 64 characters.
        for (byte b : blob) {
            String hexString = Integer.toHexString(b & 0xff);
            if (hexString.length() == 1) {
                result.append('0');
            }
            result.append(hexString);
        }
        return result.toString();
    }

    public static String newRandomPassword() {
        // 130 random bits printed in base 32, five bits per digit, give at most 26 digits; leading
        // zero digits are dropped, so shorter strings occur.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    private static boolean initMac(Mac mac, SecretKeySpec key) {
        boolean result;
        try {
            mac.init(key);
            result = true;
        } catch (InvalidKeyException e) {
            Logger.logError(Security.class, "HMAC initialization failed.", e);
            result = false;
        }
        return result;
    }

    private static Mac newMac(String algorithm) {
        Mac mac;
        try {
            mac = Mac.getInstance(algorithm);
        } catch(NoSuchAlgorithmException e) {
            Logger.logError(Security.class, String.format(Locale.US, "HMAC algorithm not accepted. [algorithm = '%s']", algorithm), e);
            mac = null;
        }
        return mac;
    }
}
