package com.mp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does (its application, then the launcher activity), lets the
 * splash delay pass, opens the screen it asks for and prints what each screen shows. Run by the
 * README's start command with prosody and the stub server running; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
		print(splash);
		// The splash starts its next screen only after a delay, so the looper is run for up to 10
		// seconds until it does.
		TestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 10000);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (next == null) {
			System.out.println("no next screen");
			return;
		}
		// Robolectric only records the started intent, so the next screen is built here from the
		// class that intent names.
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		// The condition never holds. This just runs the main looper for 3 seconds so the screen's
		// loading can fill its views before printing.
		TestSupport.waitFor(() -> false, 3000);
		print(screen);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden group hides its children too, so none of them are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
