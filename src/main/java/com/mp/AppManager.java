/*
 * Keeps every Activity passed to addActivity on one static stack behind a lazily made single
 * instance. killTopActivity pops the newest one and finishes it unless it is already finishing,
 * and does nothing on an empty stack.
 */
package com.mp;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈: 打开的界面依次入栈, 返回时关闭栈顶的界面.
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束栈顶的界面并出栈
	 */
	public void killTopActivity() {
		if (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
