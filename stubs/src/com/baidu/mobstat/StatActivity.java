/*
 * Stand-in for the Baidu mobile statistics SDK's activity base (analytics that can't be had
 * here): an Activity that reports its page views to StatService.
 */
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
