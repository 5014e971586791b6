/*
 * Shows the layout activity_huazhuangmeirong as a screen, registers it with AppManager, and shows
 * a white title on the action bar with its loading bar hidden.
 */
package com.mp.view.bagua;

import android.os.Bundle;

import com.baidu.mobstat.StatActivity;
import com.mp.AppManager;
import com.mp.haoyou.R;
import com.mp.view.MyActionBar;

/**
 * 化装美容
 * 
 */
public class HuaZhuangMeiRongActivity extends StatActivity {

	private MyActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huazhuangmeirong);
		// setViews assigns bar, so it must run before the bar calls below.
		setViews();
		AppManager.getInstance().addActivity(this);
		bar.hideLoadingProgessBar();
		bar.setTitleText(R.string.tv_tl_huazhuangmeirong, R.color.white);
	}

	private void setViews() {
		bar = (MyActionBar) findViewById(R.id.ab_huazhuangmeirong_actionBar);
	}
}
