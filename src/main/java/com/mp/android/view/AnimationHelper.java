package com.mp.android.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animations for the danmu lines.
 */
public class AnimationHelper {

	/** A line takes this long to cross one screen width. */
	private static final long SCREEN_CROSS_TIME = 4000;

	/**
	 * Moves a view horizontally from fromX to toX at a steady speed, so longer ways take longer.
	 */
	public static Animation createTranslateAnim(Context context, int fromX, int toX) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		// Duration grows with distance: 1080 px on a 1080 px wide screen takes 4000 ms, 540 px
		// takes 2000 ms.
		long duration = (long) (Math.abs(toX - fromX) * 1.0f
				/ ScreenUtils.getScreenW(context) * SCREEN_CROSS_TIME);
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		// Keeps the view at toX once the animation ends.
		anim.setFillAfter(true);
		return anim;
	}
}
