package com.mp.android.view;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data only once it is shown to the user (in a ViewPager only the
 * current page is visible).
 */
public abstract class LazyFragment extends Fragment {

	/** whether the fragment is shown to the user now */
	protected boolean isVisible;
	private boolean isStopped;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// onVisible, and with it lazyLoad, runs every time the fragment becomes visible, not only
		// the first time.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * Loads the data; called when the fragment becomes visible.
	 */
	protected abstract void lazyLoad();

	@Override
	public void onStart() {
		super.onStart();
		// The first onStart finds isStopped false, so onRestart runs only after an onStop.
		if (isStopped) {
			isStopped = false;
			onRestart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isStopped = true;
	}

	/**
	 * Called when the fragment starts again after it was stopped.
	 */
	public void onRestart() {
	}
}
