package com.gu.appapplication.view;

/**
 * Told by MyScollView how much its height shrank (positive: the soft keyboard opened) or grew
 * (negative: it closed).
 */
public interface SizeChangeListener {
	void onHeightChange(int size);
}
