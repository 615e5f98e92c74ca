/*
 * Collects string parameters, joins them into a URL-encoded query string, then encrypts that
 * string with AES in CFB mode and appends the last 16 bytes of its HMAC-SHA256 signature. Both
 * steps use the one 16-byte key given to the constructor. The combined bytes come back as URL-safe
 * Base64 without padding or line wrapping. Callers add parameters with addParameter and then call
 * encodeParameters. The static encrypt and sign helpers also work on their own with any key.
 */
package com.alrarel.client.api.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ObscuredQueryParameters {

	/**
	 * Used as UTF-8 bytes for the cipher's initialization vector, so AES requires it to stay
	 * exactly 16 bytes.
	 */
	static final String    IV = "k9c1rA#Sg1YlEdw*";
	static final char      encryptPaddingChar = (char)0;
	/**
	 * Number of trailing HMAC bytes kept in the encoded output; the 32-byte SHA-256 tag is cut to
	 * its last 16.
	 */
	static final int       signature_bytes = 16;

	private String encrypt_key;
	private HashMap<String,String> parametersAdded;

	public static String to_base64(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
	}

	public ObscuredQueryParameters(String encrypt_key) {
		// Rejects keys other than 16 bytes, the AES-128 key size, before any parameter can be
		// added.
		if (encrypt_key.getBytes().length != 16) {
			throw new RuntimeException("Encryption key must be exactly 16 bytes long.");
		}

		this.encrypt_key = encrypt_key;
		this.parametersAdded = new HashMap<String,String>();
	}

	public void addParameter(String key, String value) {
		// Null values are dropped; a repeated key replaces its earlier value.
		if (value != null)
			this.parametersAdded.put(key, value);
	}

	/**
	 * Encrypts plainText in AES using the secret key
	 */
	private static byte[] encryptString(String plainText, String encryptionKey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
		SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES");
		IvParameterSpec init_vec = new IvParameterSpec(IV.getBytes("UTF-8"));

		//Pad plain text up to a multiple of 16 characters:
		int pad = ( 16 - (plainText.length() % 16) ) % 16;
		// Pads with NUL characters up to the next multiple of 16 characters, e.g. a 20-character
		// text gets (16 - 4) % 16 = 12, and a 32-character text gets none.
		String padding = "";
		for (int i=0; i<pad; i++) {
			padding = padding + encryptPaddingChar;
		}
		String paddedPlainText = plainText + padding;

		cipher.init(Cipher.ENCRYPT_MODE, key, init_vec);

		return cipher.doFinal(paddedPlainText.getBytes("UTF-8"));
	}

	/**
	 * AES encrypted Base64 URL Safe Base64 string.
	 */
	public static String encryptStringBase64(String plainText, String encryptionKey) throws Exception {
		byte[] encrypted = encryptString(plainText, encryptionKey);
		return to_base64(encrypted);
	}

	/**
	 * Signs plainText with the secret key using HMAC-SHA256.
	 */
	private static byte[] signString(String plainText, String signingKey) throws Exception {
		Key hmac_key  = new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA256");
		Mac hmac256_mac = Mac.getInstance(hmac_key.getAlgorithm());
		hmac256_mac.init(hmac_key);
		return hmac256_mac.doFinal(plainText.getBytes("UTF-8"));
	}

	/**
	 * HMAC-SHA256 signature of plainText
	 * as a Base64 URL Safe Base64 string.
	 */
	public static String signStringBase64(String plainText, String signingKey) throws Exception {
		byte[] signature = signString(plainText, signingKey);
		return to_base64(signature);
	}

	/**
	 * Returns a packaged query string
	 */
	public String packedAsQueryString() {
		String packedValue = "";
		// Follows HashMap iteration order, not insertion order; each key and value is URL-encoded
		// as UTF-8.
		for (Map.Entry<String, String> entry : this.parametersAdded.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (packedValue.length() > 0) {
				packedValue = packedValue + "&";
			}

			try {
				packedValue = packedValue + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException("VM does not support UTF-8");
			}
		}
		return packedValue;
	}

	/**
	 * Encodes the parameters in a encrypted / signed Base64 Safe Url String 
	 */
	public String encodeParameters() throws Exception {
		String packedValue = this.packedAsQueryString();
		// With no parameters the packed string is empty and the method returns null rather than
		// encoding nothing.
		if (packedValue.length() > 0) {
			byte[] content = encryptString(packedValue, this.encrypt_key);
			// The signature covers the plain packed string, not the ciphertext, and uses the same
			// key as the encryption.
			byte[] signature = signString(packedValue, this.encrypt_key);
			if ((content != null) && (signature != null) && (signature.length >= signature_bytes)) {
				// Layout is ciphertext then the last 16 signature bytes, e.g. a 40-character query
				// padded to 48 bytes yields 48 + 16 = 64 bytes before Base64.
				byte[] combined = new byte[content.length + signature_bytes];
				System.arraycopy(content, 0, combined, 0, content.length);
				System.arraycopy(signature, signature.length-signature_bytes, combined, content.length, signature_bytes);

				return to_base64(combined);
			}
		}
		return null;
	}

}
