/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 with no line breaks. Both directions build the same 16-byte key. They pass
 * the native key() value through AESHelper.decrypt with Init(context).k(), copy the UTF-8 bytes of
 * the result into the key array, and use those same bytes as the IV. So Decrypt can only read text
 * that Encrypt produced from the same key material.
 */
package com.tortavia.rozonline.aes;

import android.content.Context;
import android.util.Base64;

import com.tortavia.rozonline.utils.AESHelper;
import com.tortavia.rozonline.utils.Init;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    /**
     * Reverses Encrypt: it Base64-decodes the text, then decrypts it. A wrong key or bad padding
     * surfaces as an exception from doFinal, which is rethrown to the caller.
     */
    public static String Decrypt(String text, Context context) throws Exception {
        String key = Crypto.getOriginalURL(Crypto.key(), context);
        Cipher cipher;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A key longer than 16 bytes is cut to its first 16, and a shorter one leaves the rest
        // zero. For example, a 10-byte key gets six trailing zero bytes.
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) {
            len = keyBytes.length;
        }
        System.arraycopy(b, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] results = new byte[text.length()];
        try {
            results = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        }catch (Exception e){
            throw e;
        }
        return new String(results, "UTF-8");
    }


    public static String Encrypt(String text, Context context) throws Exception {
        String key = Crypto.getOriginalURL(Crypto.key(), context);
        Cipher cipher;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) {
            len = keyBytes.length;
        }
        System.arraycopy(b, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] results = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(results, Base64.NO_WRAP);
    }

    static {
        // Loads the library that supplies the native key() method used by both directions.
        System.loadLibrary("native-lib");
    }
    /**
     * Returns null when decryption throws, and the getBytes call in Encrypt or Decrypt then throws
     * a NullPointerException.
     */
    private static String getOriginalURL(String key,Context context){
        String decoded = null;
        try {
            decoded = AESHelper.decrypt(new Init(context).k(), key);
        }catch (Exception e){
        }
        return decoded;
    }
    public static native String key();

}
