/*
 * Writes a byte array to a file under a directory, and measures the great-circle distance in
 * metres between two latitude/longitude points.
 */
package com.mp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tools {
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * 把数据写到 sdcard 的 dir/name, 目录不存在时先创建
	 */
	public static void writeToSdcard(Context context, String dir, String name,
			byte[] data) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(new File(folder, name));
		try {
			fos.write(data);
		} finally {
			// Closing in finally releases the file even when write throws; an existing file of
			// that name is overwritten.
			fos.close();
		}
	}

	/**
	 * 两个经纬度之间的距离, 单位米 (haversine)
	 */
	public static double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// Example: from (0,0) to (0,1), h is about 7.6e-5, giving about 111,195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
