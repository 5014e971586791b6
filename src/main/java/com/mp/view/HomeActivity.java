/*
 * Hosts six fragment pages in a ViewPager with a row of radio-button tabs, keeping the pager, the
 * checked tab and the title in step. A tab click moves the pager through onCheckedChanged, and a
 * page change checks the tab through onPageSelected. The static currentPage remembers the last
 * page, so a later launch without getCurrent reopens it.
 */
package com.mp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.fragemt.chat.Fragment_Eat;
import com.mp.fragemt.chat.Fragment_Friends;
import com.mp.fragemt.chat.Fragment_Love;
import com.mp.fragemt.chat.Fragment_Marry;
import com.mp.fragemt.chat.Fragment_Message;
import com.mp.fragemt.home.Fragment_Persional;
import com.mp.haoyou.R;

import java.util.ArrayList;

/**
 * 主界面: 六个页面放在ViewPager里, 下方一排标签切换. 页面顺序 0约饭 1好友 2消息 3恋爱 4我的 5结婚,
 * 打开时显示"getCurrent"指定的页面, 没有时显示currentPage.
 */
public class HomeActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * These static fields are shared across the process and point to the latest instance.
	 */
	public static ViewPager viewPager;
	public static int currentPage = 0;
	public static Context context;

	private MyActionBar actionBar;
	private RadioGroup rgHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		context = this;
		// 屏幕宽高, 相册的适配器按它摆放图片
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TApplication.Phonewidth = dm.widthPixels;
		TApplication.Phoneheight = dm.heightPixels;
		setViews();
		// The extra wins; otherwise the page from the last visit is used, or 0 on the first launch
		// in the process.
		currentPage = getIntent().getIntExtra("getCurrent", currentPage);
		viewPager.setCurrentItem(currentPage);
		// setCurrentItem does not report a page that is already current, such as 0 on a new pager,
		// so this call sets the tab and title directly.
		onPageSelected(currentPage);
	}

	private void setViews() {
		actionBar = (MyActionBar) findViewById(R.id.home_actionBar);
		rgHome = (RadioGroup) findViewById(R.id.rg_home);
		viewPager = (ViewPager) findViewById(R.id.vp_home);
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new Fragment_Eat());
		list.add(new Fragment_Friends());
		list.add(new Fragment_Message());
		list.add(new Fragment_Love());
		list.add(new Fragment_Persional());
		list.add(new Fragment_Marry());
		viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), list));
		viewPager.setOnPageChangeListener(this);
		rgHome.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab order in the group must match the page order, since the child index is used as the
		// page number.
		viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
	}

	/**
	 * 记下当前页, 选中对应标签, 标题栏显示标签的文字.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// Checking the tab calls onCheckedChanged, which asks for the page already shown, so the
		// two listeners do not loop.
		RadioButton tab = (RadioButton) rgHome.getChildAt(position);
		tab.setChecked(true);
		((TextView) actionBar.findViewById(R.id.tv_title)).setText(tab.getText());
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

}
