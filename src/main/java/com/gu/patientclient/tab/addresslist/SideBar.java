/*
 * Splits its height into one equal slot per label. onDraw centres each label in its slot, and
 * dispatchTouchEvent maps the finger's y to a slot, marks it with the choose index and reports it.
 */
package com.gu.patientclient.tab.addresslist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index beside the contacts list (顶, A–Z, 其他, 底). Touching or dragging over
 * it reports the letter under the finger and shows it in the large hint TextView.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "顶", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"其他", "底" };

	private OnTouchingLetterChangedListener listener;
	private TextView hintView;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 触摸时显示当前字母的提示框 */
	public void setTextView(TextView hintView) {
		this.hintView = hintView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = (float) getHeight() / LETTERS.length;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// Uses 80% of the slot height or 60% of the width, whichever is smaller. The
			// two-character labels are divided by 1.6 so they fit the same slot.
			paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.6f) / (LETTERS[i].length() > 1 ? 1.6f : 1f));
			paint.setFakeBoldText(i == choose);
			paint.setColor(i == choose ? Color.parseColor("#2BB673") : Color.parseColor("#666666"));
			// The baseline sits three quarters of the way down the slot; with 20-pixel slots, slot
			// 2 draws at y = 55.
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On a 580-pixel bar, y = 45 gives 45 / 580 × 29 = 2.25, truncated to 2, which is "B". A y
		// past the bottom gives 29 or more and is skipped below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#22000000"));
			// Reports only when the finger enters a new slot, so dragging within one letter fires
			// once.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (hintView != null) {
					hintView.setText(LETTERS[index]);
					hintView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Consuming every event keeps the rest of the gesture, up to the up event, coming to this
		// view.
		return true;
	}
}
