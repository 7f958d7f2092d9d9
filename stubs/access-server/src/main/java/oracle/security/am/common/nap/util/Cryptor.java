/*
 * Stand-in for the access server API's cryptor: AES-GCM under a key derived (SHA-256) from an agent
 * key; the cipher text travels as URL-safe Base64 text, IV first.
 */
package oracle.security.am.common.nap.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptor {

    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Encrypts plain bytes; returns the Base64 text as bytes. */
    public byte[] encrypt(byte[] plain, byte[] key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        return Base64.getUrlEncoder().withoutPadding().encode(out);
    }

    /** Decrypts the Base64 text bytes made by encrypt under the same key. */
    public byte[] decrypt(byte[] text, byte[] key) throws GeneralSecurityException {
        byte[] in = Base64.getUrlDecoder().decode(new String(text, StandardCharsets.UTF_8).trim());
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH));
        return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
