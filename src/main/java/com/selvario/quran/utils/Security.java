package com.selvario.quran.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks an RSA signature over purchase data against a Base64 public key.
 */
public class Security {

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key must be Base64 of X.509 SubjectPublicKeyInfo bytes. Malformed Base64 throws
        // IllegalArgumentException, which the caller catches.
        var decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        var keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key used for verification
     * @param signedData signed data
     * @param signature  Base64-encoded signature
     * @return true if the data and signature match
     */
    private static boolean verify(PublicKey publicKey, String signedData, String signature)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {

        var sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        // getBytes() uses the platform default charset, which is UTF-8 on Android. The signature
        // must cover exactly these bytes.
        sig.update(signedData.getBytes());

        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    public static boolean verifyPurchaseSignature(String encodedPublicKey, String signedData, String signature) {
        // Null data or signature gives false without throwing. A null key fails inside the try
        // instead.
        if (signedData == null || signature == null)
            return false;

        PublicKey key;
        boolean result;
        try {
            key = generatePublicKey(encodedPublicKey);
            result = verify(key, signedData, signature);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
