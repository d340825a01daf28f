/*
 * Computes HMAC-MD5 signatures and renders them as lowercase hex. hmacMd5 builds a key from the
 * key string's bytes and runs the MAC over the given bytes. toHex turns each byte into two hex
 * digits. hmacMd5Hex chains the two for string input and returns null if the MAC step throws.
 */
package com.cmcm.onionlive.net.util;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

    /**
     * 使用 HMAC-MD5 签名方法对对encryptText进行签名
     *
     * @param encryptText 被签名的字符串
     * @param encryptKey  密钥
     */
    public static byte[] hmacMd5(byte[] encryptText, String encryptKey) throws Exception {
        byte[] data = encryptKey.getBytes();
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, "HmacMD5");
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);

        // 完成 Mac 操作
        return mac.doFinal(encryptText);
    }

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints ff
            // rather than ffffffff.
            int b = buf[i] & 0xFF;
            // toHexString drops leading zeros, so values below 16 get a '0' pad: 10 becomes 0a,
            // keeping every byte two characters wide.
            if (b < 16)
                result.append('0');
            result.append(Integer.toHexString(b));
        }

        return result.toString();
    }

    public static String hmacMd5Hex(String encryptText, String encryptKey) {
        byte[] text = encryptText.getBytes();
        try {
            return toHex(hmacMd5(text, encryptKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
