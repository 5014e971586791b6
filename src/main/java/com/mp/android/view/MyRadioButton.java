/*
 * A RadioButton subclass that adds only a Context-only constructor.
 */
package com.mp.android.view;

import android.content.Context;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton
{

	public MyRadioButton(Context context) {
		super(context);
	}

}
