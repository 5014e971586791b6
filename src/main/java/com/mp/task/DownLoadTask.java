/*
 * Downloads one file on a background thread and reports to the caller's Handler once it is done.
 * doInBackground returns true only if the whole body was copied, and onPostExecute turns that
 * result into the message.
 */
package com.mp.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 url 指向的文件 (头像包) 到 dir 目录, 完成后给 handler 发 arg1 0, obj 为结果文字
 */
public class DownLoadTask extends AsyncTask<Void, Integer, Boolean> {
	String url;
	String dir;
	Context context;
	Handler handler;

	public DownLoadTask(String url, String dir, Context context, Handler handler) {
		// Trimmed once here, so both the file name and the connection use the trimmed text.
		this.url = url.trim();
		this.dir = dir;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// The file name is the text after the last slash: ".../pack/faces.zip" gives
			// "faces.zip". An existing file of that name is overwritten.
			String name = url.substring(url.lastIndexOf("/") + 1);
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			// Five-second limits for connecting and for each read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Message msg = new Message();
		// arg1 is always 0, so the receiver tells success from failure only by the text in obj.
		msg.arg1 = 0;
		msg.obj = result ? "头像包下载完成" : "头像包下载失败";
		handler.sendMessage(msg);
	}
}
