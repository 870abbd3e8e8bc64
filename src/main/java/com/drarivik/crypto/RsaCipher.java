/*
 * Encrypts text with an RSA public key that is deserialized from a raw resource on every call.
 * Both encrypt methods pass the UTF-8 bytes through a single doFinal call and hand the ciphertext
 * to ByteEncoder; they differ only in the transformation string. If the key cannot be loaded, both
 * return null instead of throwing.
 */
package com.drarivik.crypto;

import android.content.Context;

import com.alterel.security_qrcode.R;

import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ks.cm.antivirus.antiharass.codec.ByteEncoder;

public final class RsaCipher {
    private static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
    private static final String RSA = "RSA";

    private static final String TAG = RsaCipher.class.getSimpleName();

    public static String encryptPkcs1(Context context, String plainText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The cast throws ClassCastException if the stored key is not an RSA public key.
        RSAPublicKey publicKey = (RSAPublicKey)loadPublicKey(context);
        String encoded = null;
        if (publicKey != null) {
            // With PKCS#1 padding, the input can be at most the modulus size in bytes minus 11,
            // and longer input makes doFinal throw IllegalBlockSizeException; ChunkedCipher keeps
            // each chunk to 24 characters.
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            final byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            encoded = ByteEncoder.encode(encrypted);
        }
        return encoded;
    }

    public static String encryptRaw(Context context, String plainText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey publicKey = (RSAPublicKey)loadPublicKey(context);
        String encoded = null;
        if (publicKey != null) {
            // Plain "RSA" leaves the mode and padding to the provider's default, so the output can
            // differ between providers.
            Cipher cipher = Cipher.getInstance(RSA);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            final byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            encoded = ByteEncoder.encode(encrypted);
        }
        return encoded;
    }
    /**
     * Reads the serialized public key from the raw resource; returns null on failure.
     */
    private static Key loadPublicKey(Context context) {
        ObjectInputStream oin;
        Key publicKey = null;
        try {
            // Any exception while opening or reading leaves publicKey null.
            oin = new ObjectInputStream(context.getResources().openRawResource(R.raw.pub));
            publicKey = (Key)oin.readObject();
            oin.close();
        } catch (Exception e) {
        }
        return publicKey;
    }
}
