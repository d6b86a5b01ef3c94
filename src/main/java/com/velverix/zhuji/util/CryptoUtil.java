/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as one
 * Base64 line.
 */
package com.velverix.zhuji.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * AES/CBC加密，结果为Base64字符串
     * key和iv按UTF-8取字节，补0（或截取）到16位
     */
    public static String encode(String content, String key, String iv) {
        try {
            // copyOf pads a short key with zero bytes and cuts a long one, so a 20-byte key keeps
            // its first 16 bytes and always yields AES-128.
            byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            byte[] ivBytes = Arrays.copyOf(iv.getBytes("UTF-8"), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is logged and returns an empty string instead of throwing, so callers
            // cannot tell it apart from a result.
            e.printStackTrace();
            return "";
        }
    }
}
