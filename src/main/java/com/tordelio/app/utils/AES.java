/*
 * Encrypts bytes with AES in ECB mode using PKCS5 padding and a fixed key, and returns the result
 * as single-line Base64 text.
 */
package com.tordelio.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密(AES/ECB/PKCS5Padding)，用于登录时传送密码；服务器用同一密钥解密。
 */
public class AES {

	// 16字节密钥，须与服务器一致
	private static final String KEY = "Td1e2l3i4o5App67";

	/**
	 * 加密，返回Base64文本
	 */
	public String encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		// NO_WRAP keeps the Base64 output free of line breaks, so it can be sent as one value.
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
