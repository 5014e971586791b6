/*
 * Replaces the ListView that PullDownView builds in its own constructor with an
 * ExpandableListView, so the pull to refresh and load more handling works over grouped rows;
 * getListView narrows the return type to match.
 */
package com.mp.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * PullDownView around an ExpandableListView.
 */
public class ExpandablePullDownView extends PullDownView {

	public ExpandablePullDownView(Context context) {
		super(context);
	}

	public ExpandablePullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createListView(Context context) {
		return new ExpandableListView(context);
	}

	@Override
	public ExpandableListView getListView() {
		return (ExpandableListView) super.getListView();
	}
}
