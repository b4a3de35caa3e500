/*
 * Static helpers that build and start short view animations in code, plus a factory for the layout
 * animation that lists apply to their rows. Each call creates a fresh animation and no state is
 * kept between calls.
 */
package com.gu.appapplication.controller;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations built in code: a shake for wrong input, scale-ins, a move-up and the
 * layout animation that lists use when their rows first appear.
 */
public class AnimationController {

	/** 左右抖动，提示输入有误 */
	public static void addAnimation(View view) {
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		// CycleInterpolator(4) plays the 0-to-10 pixel move as four sine cycles, so over 500 ms
		// the view swings right and left of its place four times and ends where it started.
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}

	/** 从无到有放大出现 */
	public static void addScaleAnimation(View view) {
		// Both axes grow from 0 to full size about the view's centre, with the pivot at 0.5 of its
		// own width and height.
		Animation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		view.startAnimation(scale);
	}

	/** 从大缩小到原尺寸 */
	public static void addScaleAnimationFromBigToSmall(View view) {
		Animation scale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		view.startAnimation(scale);
	}

	/** 从自身下方移上来 */
	public static void addMoveUpAnimation(View view) {
		// Y starts one full view height below (1 of its own height) and ends at the view's place;
		// X does not move.
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		move.setDuration(300);
		view.startAnimation(move);
	}

	/** 列表各行依次淡入并从上方滑下 */
	public static LayoutAnimationController getAnimationController() {
		AnimationSet set = new AnimationSet(true);
		Animation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(300);
		set.addAnimation(alpha);
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f);
		move.setDuration(300);
		set.addAnimation(move);
		// Each row starts its fade-and-slide 0.3 of the 300 ms animation (90 ms) after the row
		// before it, in list order.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
