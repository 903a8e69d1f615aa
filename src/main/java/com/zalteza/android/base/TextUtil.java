/*
 * Turns contact names into search keys: a full lower-case spelling, a short spelling of initials,
 * and the phone-keypad digits that type either one. Spellings come from CharSpelling.spell,
 * applied character by character, and toKeyCode maps the result to digits.
 */
package com.zalteza.android.base;

/**
 * Contact name helpers: spellings for the search and their T9 key codes.
 */
public class TextUtil {
	/**
	 * Key digit for each letter a to z by index, in the standard phone keypad layout; e.g. 's' at
	 * index 18 gives '7'.
	 */
	private static final String KEYS = "22233344455566677778889999";

	public static String trimName(String name) {
		return name == null ? "" : name.trim();
	}

	public static boolean hasIndexLetter(String sortKey) {
		if (sortKey == null || sortKey.length() == 0) {
			return false;
		}
		char c = Character.toLowerCase(sortKey.charAt(0));
		// e.g. "Zhang" gives true and "#" gives false.
		return c >= 'a' && c <= 'z';
	}

	/** The whole spelling in lower-case letters and digits: "张三 A" gives "zhangsana". */
	public static String toFullSpelling(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			for (char c : CharSpelling.spell(name.charAt(i)).toCharArray()) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toLowerCase(c));
				}
			}
		}
		return sb.toString();
	}

	/** The first letter of each Chinese character and of each other word: "张三 Tom" gives "zst". */
	public static String toShortSpelling(String name) {
		StringBuilder sb = new StringBuilder();
		boolean inWord = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String py = CharSpelling.spell(c);
			// A character whose spelling differs from itself adds the spelling's first character
			// and ends any word. Otherwise a letter or digit adds itself only at a word start. So
			// when spell returns characters unchanged, "ab cd" gives "ac".
			if (!py.equals(String.valueOf(c))) {
				sb.append(py.charAt(0));
				inWord = false;
			} else if (Character.isLetterOrDigit(c)) {
				if (!inWord) {
					sb.append(Character.toLowerCase(c));
				}
				inWord = true;
			} else {
				inWord = false;
			}
		}
		return sb.toString();
	}

	/** The T9 digits that type a spelling: letters map to their key, digits stay, the rest drops. */
	public static String toKeyCode(String spelling) {
		StringBuilder sb = new StringBuilder();
		for (char c : spelling.toLowerCase().toCharArray()) {
			if (c >= 'a' && c <= 'z') {
				// e.g. "zst" gives "978": z is index 25 and maps to 9, s maps to 7, t maps to 8.
				sb.append(KEYS.charAt(c - 'a'));
			} else if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
