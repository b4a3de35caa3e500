/*
 * Sorts contact entries by their letter group and puts the "其他" group after all the others.
 */
package com.gu.appapplication.pinyin;

import java.util.Comparator;

/**
 * 通讯录按首字母排序：A-Z，"其他"排在最后。
 */
public class PinyinComparator implements Comparator<SortModel> {

	private static final String OTHER = "其他";

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals(OTHER);
		boolean other2 = o2.getSortLetters().equals(OTHER);
		if (other1 || other2) {
			// Example: "其他" against "B" gives Boolean.compare(true, false), which is 1, so "其他"
			// goes after; two "其他" entries compare equal.
			return Boolean.compare(other1, other2);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
