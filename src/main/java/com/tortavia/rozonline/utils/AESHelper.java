package com.tortavia.rozonline.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a seed (the first 16 bytes of its SHA-256), Base64 text in and out.
 * It hides the body key (Crypto) and the stored ad ids (SplashActivity, Utils).
 */
public class AESHelper {

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8"));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] result = cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(result, "UTF-8");
    }

    private static Cipher cipher(int mode, String seed) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
