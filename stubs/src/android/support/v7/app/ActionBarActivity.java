/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves as a plain jar:
 * the app's screens draw their own action bar, so this is the support-v4 FragmentActivity the
 * real class extends.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Has no getSupportActionBar(), unlike appcompat's ActionBarActivity.
 */
public class ActionBarActivity extends FragmentActivity {
}
