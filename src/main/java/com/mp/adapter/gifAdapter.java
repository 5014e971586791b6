/*
 * Feeds a grid with one ImageView per asset file name; the item is the name itself and the id is
 * its position. A new view fills the cell width at a height of 50 dp and is scaled to fit the
 * center, and a recycled view is reused as it is. Every bind opens and decodes the asset again
 * into a new bitmap.
 */
package com.mp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mp.android.view.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The gift grid: one picture from assets for each file name.
 */
public class gifAdapter extends BaseAdapter {
	Context context;
	String[] giftFileName;

	public gifAdapter(Context context, String[] giftFileName) {
		this.context = context;
		this.giftFileName = giftFileName;
	}

	@Override
	public int getCount() {
		return giftFileName.length;
	}

	@Override
	public Object getItem(int position) {
		return giftFileName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 50)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// A failure to open or read the asset is printed and the view is returned without a new
		// bitmap.
		try {
			// 礼物图片在assets中
			InputStream in = context.getAssets().open(giftFileName[position]);
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageView;
	}
}
