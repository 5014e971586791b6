package com.mp.android.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for the danmu area.
 */
public class ScreenUtils {

	/** 屏幕宽度（像素） */
	public static int getScreenW(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** dp转px */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 10 dp at density 1.75 is 17.5, giving 18 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
