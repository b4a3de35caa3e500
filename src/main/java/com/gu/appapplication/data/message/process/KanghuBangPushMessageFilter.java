/*
 * Decides whether a parsed Kanghubang push gets handled, which requires the data and a non-empty
 * channel id.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;

import com.gu.appapplication.data.kanghubang.KanghubangData;

/**
 * 康护帮点对点推送的过滤：只处理解析成功且带有频道id的数据。
 */
public class KanghuBangPushMessageFilter {

	private KanghubangData data;

	public KanghuBangPushMessageFilter(Context context, KanghubangData data) {
		this.data = data;
	}

	/** 返回true表示这条推送需要处理 */
	public boolean filter() {
		// The checks stop at the first null, so getChannelId is never called on null data.
		return data != null && data.getChannelId() != null && !data.getChannelId().equals("");
	}
}
