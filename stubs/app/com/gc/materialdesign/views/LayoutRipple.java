// Stand-in for com.gc.materialdesign.views.LayoutRipple from the MaterialDesignLibrary (not on
// Maven Central). The app only inflates it as a RelativeLayout row container; the ripple drawing
// of the original is left out.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout used as a clickable list row.
 */
public class LayoutRipple extends RelativeLayout {

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
