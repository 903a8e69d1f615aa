/*
 * Hashes text or a file's bytes with MD5 into a 32-character lower-case hex string, and
 * Base64-encodes UTF-8 text with the URL-safe alphabet and no line breaks. Both hash paths share
 * newMd5 and toHex, so a string and a file holding the same bytes give the same digest.
 */
package com.zalteza.android.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature (MD5 in lower-case hex) and the URL-safe Base64 that request values use.
 */
public class SignUtil {

	public static String md5(String text) {
		MessageDigest digest = newMd5();
		return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getFileMd5(File file) throws IOException {
		MessageDigest digest = newMd5();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Only the n bytes actually read are fed to the digest, so a short last chunk adds no
			// leftover buffer bytes.
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	/** URL-safe Base64 of the UTF-8 text, on one line. */
	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	private static MessageDigest newMd5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0..255, so every byte gives exactly two
			// digits, e.g. -1 becomes ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
