/*
 * Converts text to pinyin with pinyin4j, one character at a time, using a single shared output
 * format set up in the static block. Each character yields its first reading, or stays as itself
 * when pinyin4j gives none or the format is rejected.
 */
package com.zalteza.android.base;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (lower case, no tones); other characters stay as they are.
 */
public class CharSpelling {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v; for example, 绿 becomes lv.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String spell(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (py != null && py.length > 0) {
				// A character with several readings contributes only the first one in pinyin4j's
				// array.
				return py[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			AppLog.error("CharSpelling", e.getMessage(), e);
		}
		return String.valueOf(c);
	}

	public static String spell(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Syllables are joined with no separator, so 张三 becomes zhangsan, and mixed text such
			// as A张 becomes Azhang.
			sb.append(spell(s.charAt(i)));
		}
		return sb.toString();
	}
}
