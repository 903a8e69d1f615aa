/*
 * Two static helpers: encrypt delegates to SignUtil.encode, and decrypt decodes URL-safe Base64
 * and reads the bytes as UTF-8.
 */
package com.zalteza.android;

import android.util.Base64;

import com.zalteza.android.util.SignUtil;

import java.nio.charset.StandardCharsets;

/**
 * The reversible encoding of passwords and phone numbers in requests and answers: URL-safe Base64
 * of the UTF-8 text (SignUtil.encode), so it travels in a query string unescaped.
 */
public class Encryptor {

	public static String encrypt(String text) {
		return SignUtil.encode(text);
	}

	public static String decrypt(String text) {
		// Base64.decode throws IllegalArgumentException on malformed input, and nothing here
		// catches it, so callers see the exception.
		return new String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8);
	}
}
