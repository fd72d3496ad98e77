/*
 * Checks an RSA signature with the named algorithm. The key, given as Base64 X.509 text, is turned
 * into a PublicKey on every call.
 */
package com.weltanor.libs.encrypt_decrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSASignature {

    /**
     * 验签：sign (Base64) 是否是 content 在 publicKey (X.509, Base64) 下的有效签名
     */
    public static boolean doCheckalg(String algorithm, String content, String sign, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
