/*
 * Checks a purchase signature in three steps: verifyPurchase rejects empty input,
 * generatePublicKey turns the base64 X.509 key into an RSA PublicKey, and verify checks the base64
 * signature against the bytes of signedData. Each failure is logged and ends in false, except a
 * missing RSA key factory, which is rethrown unchecked.
 */
package com.garlenix.android.tmt.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: Google Play signs the purchase data with the app's private key,
 * and the base64 public key from the Play Console verifies it (RSA, SHA1withRSA).
 */
public class Security {

    private static final String TAG = "Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only if signature is a valid signature of signedData for the given public key. Missing
     * data or an unreadable key counts as not verified.
     */
    public static boolean verifyPurchase(String productId, String base64PublicKey,
                                         String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed for " + productId + ": missing data.");
            return false;
        }
        // generatePublicKey returns null for bad base64 or a malformed key, and the
        // short-circuiting && then keeps verify from running with a null key.
        PublicKey key = generatePublicKey(base64PublicKey);
        return key != null && verify(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Bad base64 makes Base64.decode throw IllegalArgumentException, which is caught below
            // together with InvalidKeySpecException.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Without an RSA key factory no key can be built at all, so this is not treated like a
            // bad key but thrown.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            Log.e(TAG, "Invalid key specification.");
            return null;
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, and the signature only verifies if
            // these bytes equal the ones that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        // Reached only through one of the caught exceptions, and each of them counts as not
        // verified.
        return false;
    }
}
