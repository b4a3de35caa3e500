package com.gu.appapplication.view;

/**
 * Told by JazzyViewPager which page it rests on once a scroll has settled.
 */
public interface ScrollFinish {
	void onFinish(int position);
}
