/*
 * A reusable title bar that inflates R.layout.actionbar into itself and exposes calls to set the
 * title, swap it for a loading label while a spinner shows, and hide or bind the action button.
 * titleResId remembers the last title set, so hiding the spinner can put that title back.
 */
package com.mp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.AppManager;
import com.mp.haoyou.R;

public class MyActionBar extends RelativeLayout {
	
	private Context mContext;
	
	private TextView tv_title;
	private ProgressBar pgb_loading;
	private View layout_action;
	private ImageButton btn_action;
	
	private int titleResId;
	
	 public MyActionBar(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        mContext = context;
	        init();
	    }
	 
	 public MyActionBar(Context context) {
	        super(context);
	        mContext = context;
	        init();
	    }
	 
	 private void init() {
		  
		 // With attachToRoot true the returned view is this layout itself, so view.findViewById
		 // and findViewById search the same children.
		 View view = LayoutInflater.from(mContext).inflate(R.layout.actionbar, this, true);
		 
		 tv_title = (TextView) view.findViewById(R.id.tv_title);
		 pgb_loading = (ProgressBar) findViewById(R.id.pgb_loading);
		 layout_action = view.findViewById(R.id.layout_action);
		 btn_action = (ImageButton) view.findViewById(R.id.btn_action);
		 
		 view.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					
					// Finishes the hosting activity and calls killTopActivity unless the context
					// is the one HomeActivity stores, in which case a tap does nothing.
					if (mContext != HomeActivity.context) {
						((Activity)mContext).finish();
						AppManager.getInstance().killTopActivity();
					}
				}
			});
		 
	   }
	 
	 public void setTitleText(int textResId, int colorResId) {
		 
		 tv_title.setTextColor(getResources().getColor(colorResId));
		 
		 try {
			 tv_title.setText(getResources().getString(textResId));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		 
		 // Stored even when the string lookup failed, so later hide calls retry the same id.
		 titleResId = textResId;
	 }
	 
	 public void setActionButtonImage(int resId) {
		 btn_action.setImageResource(resId); 
	 }
	 
	 public void showLoadingProgessBar() {
		 
		 pgb_loading.setVisibility(VISIBLE);
		 
		 //show text--正在加载中
		 tv_title.setTextColor(getResources().getColor(R.color.orange));
		 tv_title.setText("正在加载中");
	 }
	 
	 public void hideLoadingProgessBar() {
		 pgb_loading.setVisibility(INVISIBLE);
		 
		 // 0 means setTitleText has not run yet, since Android never assigns resource id 0;
		 // RecorderActivity calls this before its title is set, so there it only hides the
		 // spinner.
		 if (titleResId != 0) {
			 setTitleText(titleResId, R.color.white);
		}
	 }
	 
	 public void hideLoadingProgessBar(int titleRes) {
		 pgb_loading.setVisibility(INVISIBLE);
		 setTitleText(titleRes, R.color.white);
	 }
	 
	 public void showProcessingProgessBar() {
		 
		 pgb_loading.setVisibility(VISIBLE);
		 
		 //show text--正在加载中
		 tv_title.setTextColor(getResources().getColor(R.color.orange));
		 tv_title.setText("正在加载中");
	 }
	 
	 public void hideProcessingProgessBar() {
		 pgb_loading.setVisibility(INVISIBLE);
		 // No 0 check here: with no title set, getString throws NotFoundException, which
		 // setTitleText catches and prints after the colour is already white.
		 setTitleText(titleResId, R.color.white);
		 
	 }
	 
	 public void bindAction(OnClickListener listener) {
		 btn_action.setOnClickListener(listener);
	 }
	 
	 public void hideActionButton() {
		 layout_action.setVisibility(GONE);
	 }
	 
}
