// Stand-in for com.cjj.MaterialRefreshLayout from the MaterialRefreshLayout library (not on Maven
// Central). It keeps the original's behaviour (refresh on autoRefresh() and on a pull down at the
// top of its list, load-more on a pull up at the bottom) without the animated header and footer.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * FrameLayout around a scrolling list. A pull down while the list is at its top calls
 * onRefresh; with load-more on, a pull up while it is at its bottom calls onRefreshLoadMore.
 * A pull counts once the finger has moved PULL_DP; pulls and autoRefresh() are ignored until the
 * running refresh or load-more is finished.
 */
public class MaterialRefreshLayout extends FrameLayout {
	private static final int PULL_DP = 60;
	private MaterialRefreshListener listener;
	private boolean loadMore;
	private boolean refreshing;
	private boolean loadingMore;
	private float downY;
	private final int touchSlop;

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.listener = listener;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/** Starts a refresh as if pulled down; runs after the current message (the original animates first). */
	public void autoRefresh() {
		if (refreshing || loadingMore) {
			return;
		}
		refreshing = true;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh(MaterialRefreshLayout.this);
			}
		});
	}

	public void finishRefresh() {
		if (refreshing) {
			refreshing = false;
			listener.onfinish();
		}
	}

	public void finishRefreshLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			listener.onfinish();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return isPull(ev.getY() - downY, touchSlop);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (isPull(dy, pull) && !refreshing && !loadingMore) {
				if (dy > 0) {
					refreshing = true;
					listener.onRefresh(this);
				} else {
					loadingMore = true;
					listener.onRefreshLoadMore(this);
				}
			}
		}
		return true;
	}

	/** Down past the distance with the list at its top, or (load-more on) up with it at its bottom. */
	private boolean isPull(float dy, float distance) {
		return (dy > distance && !getChildAt(0).canScrollVertically(-1))
				|| (loadMore && dy < -distance && !getChildAt(0).canScrollVertically(1));
	}
}
