package com.mp.biz;

import android.graphics.Bitmap;

/**
 * ClassName: LocalBiz <br/>
 * Function: 获取本地图片. <br/>
 * 
 */
public interface LocalBiz {
	/**
	 * The image location is passed as a string.
	 */
	Bitmap getBitmap(String url);

}
