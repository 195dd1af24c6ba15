/*
 * Checks a base64 SHA1withRSA signature over the UTF-8 bytes of a string, using a public key given
 * as base64 X.509 text, and returns false instead of throwing.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

class RsaVerifier {
    /**
     * @param content   String  原数据
     * @param signData  String  待验证数据
     * @param publicKey String  公钥
     * @RSA签名验证。
     */
    public static boolean verify(String content, String signData, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(
                    encodedKey));

            Signature signature = Signature
                    .getInstance("SHA1WithRSA");

            signature.initVerify(pubKey);
            signature.update(content.getBytes("UTF-8"));

            boolean bverify = signature.verify(Base64.decode(
                    signData, Base64.DEFAULT));
            return bverify;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A malformed key or signature text, or any other exception, ends here, so callers cannot
        // tell a bad signature from bad input.
        return false;
    }
}
