/*
 * Splash screen that counts app launches, fades in the installed version name and, after a
 * two-second wait off the UI thread, picks the next screen. onCreate raises the "openCount" value
 * in the "Open" preferences, binds the version label, starts the timer thread and creates an
 * httpGetOn with this activity. gotoMain reads "total" from the "myself" preferences. On the UI
 * thread it opens HomeActivity when the user is registered and total is at least 3, and otherwise
 * opens GetTamperActivity.
 */
package com.mp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.mp.TApplication;
import com.mp.dao.httpGetOn;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;

public class WelcomeActivity extends StatActivity {
	TextView textView;
	private int openCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The count defaults to 1 when absent, so the first launch stores 2.
		openCount = getSharedPreferences("Open", MODE_PRIVATE).getInt(
				"openCount", 1);
		SharedPreferences preferences = getSharedPreferences("Open",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("openCount", openCount + 1);
		editor.commit();
		setView();
		setVersion();
		// Sleeping on a worker thread keeps the splash visible for two seconds without blocking
		// the UI; if the sleep is interrupted, gotoMain is never called.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					gotoMain();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		new httpGetOn(this);
	}

	private void setView() {
		textView = (TextView) findViewById(R.id.tv_welcome_version);
	}

	private void setVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			textView.setText(version);
			AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(4000);
			textView.setAnimation(animation);
			animation.start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void gotoMain() {
		// Read on the timer thread and captured as final so the posted Runnable can use it.
		final int total = TApplication.instance.getSharedPreferences("myself",
				MODE_PRIVATE).getInt("total", 0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean haveRegist = SharePreferenceUtils
						.getBoolean("myself", "haveRegist");
				// Both conditions must hold: total 3 with haveRegist false still takes the
				// registration branch.
				if (total >= 3 && haveRegist) {
					Log.i("TAG", "firsttotal=" + total);
					startActivity(new Intent(WelcomeActivity.this,
							HomeActivity.class));
					finish();
				} else {
					Toast.makeText(WelcomeActivity.this, "请您完成注册信息",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(WelcomeActivity.this,
							GetTamperActivity.class));
				}
				finish();
			}
		});

	}
}
