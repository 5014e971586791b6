/*
 * Draws eight flowers that rise from below the bottom edge and fade out over three seconds.
 * startAnimation picks random positions and speeds, then runs a ValueAnimator whose updates store
 * fraction and redraw. onDraw reads fraction and the arrays, and the end listener sets fraction
 * back to -1.
 */
package com.mp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Gift animation: a handful of flowers rise from the bottom of the view and fade out. Draws
 * nothing while it is not running.
 */
public class FllowerAnimation extends View {
	private static final int FLOWER_COUNT = 8;
	private static final long DURATION = 3000;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Each flower's x as a share of the width, and its speed. */
	private float[] startX = new float[FLOWER_COUNT];
	private float[] speed = new float[FLOWER_COUNT];
	/** 动画进度 0..1，-1 表示没有动画 */
	private float fraction = -1;
	private ValueAnimator animator;

	public FllowerAnimation(Context context) {
		super(context);
	}

	/** 送花动画 */
	public void startAnimation() {
		for (int i = 0; i < FLOWER_COUNT; i++) {
			startX[i] = (float) Math.random();
			// Speeds fall between 0.6 and 1.0; only a speed near 1 carries a flower fully past the
			// top edge.
			speed[i] = 0.6f + (float) Math.random() * 0.4f;
		}
		if (animator != null) {
			// Cancelling also runs the old end listener, which resets fraction before the new run
			// starts.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fraction = -1;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fraction < 0) {
			return;
		}
		// Flower size scales with width: a 400 px wide view gives r = 14.
		float r = getWidth() / 40f + 4;
		int alpha = (int) (255 * (1 - fraction));
		for (int i = 0; i < FLOWER_COUNT; i++) {
			float x = startX[i] * getWidth();
			// With height 800, r 14 and speed 1, y goes from 842 (3r below the bottom) to -42 (3r
			// above the top).
			float y = getHeight() + r * 3 - fraction * speed[i] * (getHeight() + r * 6);
			paint.setColor(Color.rgb(255, 105, 180));
			// setAlpha comes after setColor because setColor resets alpha to the colour's own,
			// here 255.
			paint.setAlpha(alpha);
			// 五片花瓣
			for (int p = 0; p < 5; p++) {
				double angle = Math.PI * 2 * p / 5 + fraction * Math.PI;
				canvas.drawCircle(x + (float) Math.cos(angle) * r, y
						+ (float) Math.sin(angle) * r, r * 0.8f, paint);
			}
			paint.setColor(Color.YELLOW);
			paint.setAlpha(alpha);
			canvas.drawCircle(x, y, r * 0.6f, paint);
		}
	}
}
