package com.gu.appapplication.controller;

import android.content.Context;
import android.text.SpannableString;

import com.gu.appapplication.data.DataManager;

/**
 * String helpers: version comparison, the contacts refresh check and message text display.
 */
public class StringUtil {

	/**
	 * True when dotted version a is lower than b, part by part as numbers: "1.2" &lt; "1.10",
	 * "1.2" equals "1.2.0". A part without digits counts as 0.
	 */
	public static boolean leftSmaller(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			long l = i < left.length ? number(left[i]) : 0;
			long r = i < right.length ? number(right[i]) : 0;
			if (l != r) {
				return l < r;
			}
		}
		return false;
	}

	private static long number(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.equals("") ? 0 : Long.parseLong(digits);
	}

	/** 通讯录标记请求成功，且返回的时间戳与本地保存的不同时，需要重新下载联系人 */
	public static boolean needUpdate(Context context, String flagReply) {
		return HttpController.checkStatus(flagReply)
				&& !HttpController.getMessage(flagReply).equals(DataManager.getInstance().getTimestamp(context));
	}

	/** 消息文字转为可显示的文本（没有表情表，原样显示） */
	public static SpannableString makeFaceText(Context context, String text) {
		return new SpannableString(text);
	}
}
