package com.gu.appapplication.view;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that animates the page views registered with setObjectForPosition while they are
 * dragged (FlipHorizontal: each page turns about its vertical axis), and tells a ScrollFinish
 * listener the current page once scrolling has settled.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, FlipHorizontal
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private HashMap<Integer, View> pages = new HashMap<Integer, View>();
	private ScrollFinish scrollFinish;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE && scrollFinish != null) {
					scrollFinish.onFinish(getCurrentItem());
				}
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/** 登记某一页的根视图，翻页时对它做动画 */
	public void setObjectForPosition(View view, int position) {
		pages.put(position, view);
	}

	public void setScrollFinishListener(ScrollFinish scrollFinish) {
		this.scrollFinish = scrollFinish;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.FlipHorizontal) {
			flip(pages.get(position), offset, offsetPixels);
			flip(pages.get(position + 1), offset - 1, offsetPixels - getWidth() - getPageMargin());
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * offset runs from -1 (page entering from the right) through 0 (page in place) to 1 (page
	 * leaving to the left). The page is held in the middle and turned by 180° × offset, hidden
	 * once turned past 90°.
	 */
	private void flip(View page, float offset, int offsetPixels) {
		if (page == null) {
			return;
		}
		page.setVisibility(Math.abs(offset) < 0.5f ? View.VISIBLE : View.INVISIBLE);
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setTranslationX(offsetPixels);
		page.setRotationY(180 * offset);
	}
}
