/*
 * Builds request signing values: hmacSha1 computes a raw HMAC-SHA1, hmacSha1Base64Url turns the
 * HMAC of UTF-8 inputs into unpadded URL-safe Base64, and md5Nonce hashes a random number, a
 * random UUID, the device Android ID and the app secret into a hex string. The methods share no
 * state, so they can be called in any order.
 */
package com.cmcm.cloud.user.core.sdk.sign;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cmcm.cloud.common.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signer {
    public static byte[] hmacSha1(byte[] value, byte[] keyBytes)
            throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);

        return mac.doFinal(value);
    }

    public static String md5Nonce(Context ctx, String appSecret) {
        final char[] DIGITS_LOWER =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String uid = UUID.randomUUID().toString();

        Random r = new Random();

        // nextInt(90000) gives 0 to 89999, so the prefix is always a five-digit number from 10000
        // to 99999.
        int random = r.nextInt(90000) + 10000;
        String androidID = DeviceUtils.getAndroidId(ctx);
        // A missing Android ID is replaced by a fixed marker so the hashed string always has a
        // device part.
        if (TextUtils.isEmpty(androidID)) {
            androidID = "NoAndroidId";
        }
        String keyString = random + uid + androidID + appSecret;

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        try {
            messageDigest.update(keyString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        byte[] data = messageDigest.digest();

        final int l = data.length;
        final char[] out = new char[l << 1];

        // Each digest byte yields two characters, high nibble first, so MD5's 16 bytes give a
        // 32-character string of digits and A to F.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }

        return new String(out);
    }

    public static String hmacSha1Base64Url(String src, String key) {
        if ("".equals(src)) {
            return "";
        }

        byte[] macBytes = null;

        try {
            macBytes = Signer.hmacSha1(
                    src.getBytes("UTF-8"), key.getBytes("UTF-8"));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String signature = null;

        if (macBytes != null) {
            signature = Base64.encodeToString(macBytes, Base64.NO_WRAP);
            // Maps Base64 to its URL-safe alphabet and drops padding: a 20-byte HMAC-SHA1 encodes
            // to 28 characters with one '=', leaving 27.
            signature = signature.replace('+', '-').replace('/', '_').replace("=", "");
        }

        // Returns null when any signing step threw, unlike the empty string returned for an empty
        // src.
        return signature;
    }

}
