package com.gu.appapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its height (old height minus new height) to a
 * SizeChangeListener, so screens notice the soft keyboard opening and closing. The first report
 * comes from the initial layout.
 */
public class MyScollView extends ScrollView {
	private SizeChangeListener listener;

	public MyScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizeChangeListener(SizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onHeightChange(oldh - h);
		}
	}
}
