/*
 * Checks that purchase data was signed with the RSA key matching a given Base64-encoded public
 * key. verifyPurchase rejects any empty argument, decodes the key through decodePublicKey, then
 * passes key, data and signature to verifySignature, which checks an SHA1withRSA signature. A
 * malformed key ends in an unchecked exception, while any failure during signature checking comes
 * back as false.
 */
package billing.iab;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security { //Class for verifying signed purchase data.
	
	/**
	 * Decodes the Base64 text to X.509 key bytes and builds an RSA PublicKey; bad Base64 or an
	 * invalid key encoding becomes IllegalArgumentException, and a missing RSA algorithm becomes
	 * RuntimeException.
	 */
	public static PublicKey decodePublicKey(String base64PublicKey) {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike, so a null argument returns false here
        // instead of reaching decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

    /**
     * Returns true only when the signature decodes and verifies; an unavailable algorithm,
     * unusable key, signature error or bad Base64 falls through the empty catches to false.
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (Base64DecodingException e) {
        }
        return false;
    }
}
