package com.tencent.itlogin.utils;

/**
 * Codec of the credential store's hidden literals and stored value. Not rebuilt: it passes text
 * through unchanged, so the store's key name (parsed from a hidden literal) cannot be formed.
 */
final class TextCodec {
	static String decode(String text) {
		return text;
	}

	static String encode(String text) {
		return text;
	}

	static String encode(String text, int seed) {
		return text;
	}
}
