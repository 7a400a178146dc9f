/*
 * AES helpers in ECB mode with PKCS7 padding: initkey makes a random key, toKey wraps raw bytes as
 * an AES key, encrypt turns a string into Base64 ciphertext and decrypt turns raw ciphertext bytes
 * back into plaintext bytes. One Bouncy Castle provider instance is created lazily and shared, and
 * initkey and encrypt register it before requesting "BC" algorithms.
 */
package com.dravinex.gamesdk.utils;

import android.util.Base64;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESCrypto {

    /**
     * * 数据加密算法
     */
    public static final String KEY_ALGORITHM = "AES";
    /**
     * * 默认的加密算法
     */
    public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";

    public static byte[] initkey() throws Exception {
        Security.addProvider(getBouncyCastleProvider());
        KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM, "BC");
        kg.init(128);//要生成多少位，只需要修改这里即可128, 192或256
        SecretKey sk = kg.generateKey();
        byte[] b = sk.getEncoded();
        return b;
    }

    public static Key toKey(byte[] key) throws Exception {
        Key k = new SecretKeySpec(key, KEY_ALGORITHM);//还原密钥
        return k;
    }

    private static BouncyCastleProvider sBouncyCastleProvider;
    private static BouncyCastleProvider getBouncyCastleProvider() {
        if (sBouncyCastleProvider == null)
            sBouncyCastleProvider = new BouncyCastleProvider();

        return sBouncyCastleProvider;
    }

    public static String encrypt(String data, String key) throws Exception {
        // The key string's bytes in the default charset are the raw key, so their length must be
        // 16, 24 or 32 or Cipher.init throws.
        Key k = toKey(key.getBytes());
        Security.addProvider(getBouncyCastleProvider());
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, k);
        byte[] result = cipher.doFinal(data.getBytes());
        // NO_WRAP keeps the Base64 output on a single line with no line breaks.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        // No provider is named here, so the platform picks one offering this transformation; input
        // must be raw ciphertext bytes, so Base64 text from encrypt has to be decoded first.
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }
}
