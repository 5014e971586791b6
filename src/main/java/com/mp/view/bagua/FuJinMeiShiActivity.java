/*
 * Shows the layout activity_fujinmeishi on an ActionBarActivity, registers it with AppManager, and
 * shows a white title on the custom action bar with its loading bar hidden.
 */
package com.mp.view.bagua;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.mp.AppManager;
import com.mp.haoyou.R;
import com.mp.view.MyActionBar;

/**
 * 附近美事
 * 
 */
public class FuJinMeiShiActivity extends ActionBarActivity {

	MyActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fujinmeishi);
		// setViews assigns bar, so it must run before the bar calls below.
		setViews();
		AppManager.getInstance().addActivity(this);
		bar.hideLoadingProgessBar();
		bar.setTitleText(R.string.tv_tl_fujinmeishi, R.color.white);
	}

	private void setViews() {
		bar = (MyActionBar) findViewById(R.id.ab_fujinmeishi_actionBar);
	}


}
