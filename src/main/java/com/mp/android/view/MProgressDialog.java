/*
 * Builds a Dialog without a title holding one horizontal row of a spinner and the message, padded
 * 16 dp on every side with 16 dp more between spinner and text. The dialog is returned unshown, so
 * the caller shows and dismisses it.
 */
package com.mp.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small loading dialog: a spinning progress and a text.
 */
public class MProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		// density turns dp into pixels: at density 2.0 the padding is 32 px, at 1.5 it is 24 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView tvMsg = new TextView(context);
		tvMsg.setPadding(padding, 0, 0, 0);
		tvMsg.setText(msg);
		layout.addView(tvMsg);

		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}
}
