package com.gu.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows a piece of HTML (forum post contents) as styled text.
 */
public class RichText extends TextView {

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String html) {
		setText(Html.fromHtml(html));
	}
}
