/*
 * Produces a raw RSA signature over a UTF-8 string from a Base64 PKCS8 private key. The signature
 * bytes are returned without any encoding.
 */
package com.alipay.kabaoprod.alipass_sdk.utils;

import com.alipay.kabaoprod.alipass_sdk.enums.Constants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

public class SignatureUtils {

	/** sign_type RSA 对应的签名算法 */
	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	/**
	 * 用 PKCS8 Base64 私钥对 UTF-8 内容签名
	 * 
	 * @throws IllegalArgumentException 私钥缺失或无效时
	 */
	public static byte[] sign(String content, String privateKey) {
		try {
			// Signature objects hold per-use state, so a new one is created on each call.
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(KeyFactory.getInstance(Constants.KEY_ALGORITHM.getValue())
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(privateKey))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.sign();
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new IllegalArgumentException("cannot sign with this private key", e);
		}
	}
}
