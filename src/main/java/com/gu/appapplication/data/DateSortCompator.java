/*
 * Orders conversation rows by showdate with the latest first, and counts a missing time as zero.
 */
package com.gu.appapplication.data;

import java.util.Comparator;

/**
 * 会话按时间排序，最新的在前；没有时间的排在最后。
 */
public class DateSortCompator implements Comparator<MessageTabListItemData> {

	@Override
	public int compare(MessageTabListItemData lhs, MessageTabListItemData rhs) {
		long l = lhs.getShowdate() == null ? 0 : lhs.getShowdate();
		long r = rhs.getShowdate() == null ? 0 : rhs.getShowdate();
		// The swapped arguments give descending order: with times 9 and 5, the row with 9 comes
		// first.
		return Long.compare(r, l);
	}
}
