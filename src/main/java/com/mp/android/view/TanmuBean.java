package com.mp.android.view;

import android.graphics.Color;

/**
 * Danmu settings: the lines to show, their colour and text size. A line's size is chosen
 * between minTextSize and minTextSize * (1 + range).
 */
public class TanmuBean {
	/**
	 * Null until setItems is called.
	 */
	private String[] items;
	private int color;
	private int minTextSize;
	private float range;

	public TanmuBean() {
		color = Color.WHITE;
		minTextSize = 16;
		// With 16 and 0.5 a line's size lies between 16 and 24 sp.
		range = 0.5f;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public int getColor() {
		return color;
	}

	/** 最小字号（sp） */
	public int getMinTextSize() {
		return minTextSize;
	}

	public float getRange() {
		return range;
	}
}
