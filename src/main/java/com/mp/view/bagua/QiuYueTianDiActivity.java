/*
 * Shows a screen made of its layout and an action bar whose loading bar is hidden and whose title
 * is tv_tl_qiuyuetiandi in white, and registers itself with AppManager.
 */
package com.mp.view.bagua;

import android.os.Bundle;

import com.baidu.mobstat.StatActivity;
import com.mp.AppManager;
import com.mp.haoyou.R;
import com.mp.view.MyActionBar;

public class QiuYueTianDiActivity extends StatActivity {

	private MyActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuyuetiandi);
		// The bar must be bound here before it is used below.
		setViews();
		AppManager.getInstance().addActivity(this);
		bar.hideLoadingProgessBar();
		bar.setTitleText(R.string.tv_tl_qiuyuetiandi, R.color.white);
		
	}

	private void setViews() {
		bar = (MyActionBar) findViewById(R.id.ab_qiuyuetiandi_actionBar);
	}
}
