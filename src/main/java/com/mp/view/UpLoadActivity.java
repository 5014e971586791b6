/*
 * Takes the video path passed in the "fileName" intent extra and posts it as multipart field
 * "myfile", with TApplication.currentUser as "name", through the shared async client. Upload
 * progress callbacks move the bar as a percentage. A JSON reply whose "statusCode" is "0000"
 * counts as success, any other code shows the server's "message", and transport failures show a
 * plain failure text. Every outcome goes through showResult, which writes both to the state view
 * and to a toast.
 */
package com.mp.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.AppManager;
import com.mp.TApplication;
import com.mp.haoyou.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Uploads the recorded video (extra "fileName", its path) to /video/upload as the current user,
 * showing the progress and how it went.
 */
public class UpLoadActivity extends Activity {
	private ProgressBar pb_upload;
	private TextView tv_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_upload);
		MyActionBar aBar = (MyActionBar) findViewById(R.id.upload_vedio_actionBar);
		aBar.hideActionButton();
		aBar.hideLoadingProgessBar();
		((TextView) aBar.findViewById(R.id.tv_title)).setText("上传视频");
		pb_upload = (ProgressBar) findViewById(R.id.pb_upload_vedio);
		tv_state = (TextView) findViewById(R.id.tv_upload_vedio_state);
		AppManager.getInstance().addActivity(this);
		// The upload starts right in onCreate, so the views must already be found above: every
		// callback writes to pb_upload or tv_state.
		upLoad(getIntent().getStringExtra("fileName"));
	}

	private void upLoad(String fileName) {
		RequestParams params = new RequestParams();
		try {
			// loopj's RequestParams.put(String, File) throws FileNotFoundException when the file
			// does not exist; then no request is sent and only the message is shown.
			params.put("myfile", new File(fileName));
		} catch (FileNotFoundException e) {
			showResult("找不到视频文件");
			return;
		}
		params.put("name", TApplication.currentUser);
		tv_state.setText("正在上传...");
		TApplication.asyncHttpClient.post(TApplication.address + "/video/upload", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						// When the total size is unknown (0 or less), the bar is left alone, which
						// also avoids dividing by zero.
						if (totalSize > 0) {
							// 100L makes the product a long. For example, with 30,000,000 of
							// 60,000,000 bytes written, 100 × 30,000,000 = 3,000,000,000, which is
							// past the int maximum; in long it gives 50.
							pb_upload.setProgress((int) (100L * bytesWritten / totalSize));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// optString returns "" when "statusCode" is absent, so a reply without it
						// takes the failure branch.
						if ("0000".equals(response.optString("statusCode"))) {
							// The progress percentage is truncated, so the last onProgress can
							// leave the bar below 100; success sets it to 100 outright.
							pb_upload.setProgress(100);
							showResult("上传成功");
						} else {
							showResult("上传失败：" + response.optString("message"));
						}
					}

					// loopj calls this overload when the error body is not JSON. The next one gets
					// a parsed JSON error body. Both show the same text.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showResult("上传失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						showResult("上传失败");
					}
				});
	}

	/**
	 * Sets the state view and shows a short toast with the same text.
	 */
	private void showResult(String text) {
		tv_state.setText(text);
		Toast.makeText(UpLoadActivity.this, text, Toast.LENGTH_SHORT).show();
	}
}
