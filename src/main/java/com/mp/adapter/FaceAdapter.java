/*
 * Supplies a list of animated face images, one per asset file name, each decoded into a freshly
 * created GifImageView.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FaceAdapter extends BaseAdapter {
	Context context;
	String[] faceFileName;

	public FaceAdapter(Context context, String[] faceFileName) {
		this.context = context;
		// A null array is replaced by an empty one, so getCount returns 0 rather than throwing.
		if (faceFileName == null) {
			this.faceFileName = new String[0];
		} else {
			this.faceFileName = faceFileName;
		}
	}

	@Override
	public int getCount() {
		return faceFileName.length;
	}

	@Override
	public Object getItem(int position) {
		return faceFileName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built for every call and convertView is never reused.
		GifImageView imageView = new GifImageView(context);
		try {
			String fileName = faceFileName[position];// 得到表情文件名
			GifDrawable gifDrawable = new GifDrawable(context.getAssets(), fileName);
			// 设置绘制区域的左、上、右、下边界
			gifDrawable.setBounds(50, 50, 50, 50);
			imageView.setImageDrawable(gifDrawable);
		} catch (Exception e) {

			// On a missing or unreadable asset the view is still returned, just without an image.
			e.printStackTrace();
		}

		return imageView;
	}

}
