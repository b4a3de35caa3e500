/*
 * Turns text into pinyin through a single lazily created instance whose output format is set once
 * in the private constructor.
 */
package com.gu.appapplication.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（单例，pinyin4j）：汉字换成小写无声调的拼音，其他字符原样保留。
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Shared by every call; the constructor fixes lowercase output without tones.
	 */
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 文字的拼音，如 "张三" 为 "zhangsan" */
	public String getSelling(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Wrapped as unchecked so that callers need no try block.
				throw new IllegalStateException(e);
			}
			// No readings means the character is not a Han character, and it is copied as is.
			if (pinyin == null || pinyin.length == 0) {
				sb.append(c);
			} else {
				// For a character with several readings, the first reading is used. Example: "张三A"
				// gives "zhangsanA".
				sb.append(pinyin[0]);
			}
		}
		return sb.toString();
	}
}
