/*
 * Pairs a contact bean with the letter group used to sort and group it.
 */
package com.gu.appapplication.pinyin;

import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

/**
 * 通讯录排序项：联系人和它的首字母（A-Z、"其他"，固定项为"顶"）。
 */
public class SortModel {

	private AddressListItemJsonBean bean;
	/**
	 * This is the text PinyinComparator compares, and it calls equals on it, so it must not be
	 * null.
	 */
	private String sortLetters;

	public AddressListItemJsonBean getBean() {
		return bean;
	}

	public void setBean(AddressListItemJsonBean bean) {
		this.bean = bean;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
