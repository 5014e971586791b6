/*
 * Drives a MovieRecorderView from one toggle button and hands the latest recording to
 * UpLoadActivity. The isChecked flag tracks whether a recording is in progress, and the upload
 * path comes from shared preferences rather than from the view.
 */
package com.mp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.mp.AppManager;
import com.mp.android.view.MovieRecorderView;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;

public class RecorderActivity extends StatActivity implements View.OnClickListener {
	
	ImageButton bt_start, bt_upLoad;
	MovieRecorderView mMoviewRecordView;

	private String uploadFilePath;

	/**
	 * False before the first tap; true from a start tap until the next tap.
	 */
	boolean isChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		setView();
		addListener();
		// Registers with AppManager, whose killTopActivity the action bar's back button calls.
		AppManager.getInstance().addActivity(this);
	}

	private void addListener() {
		bt_start.setOnClickListener(this);
		bt_upLoad.setOnClickListener(this);
	}
	
	private void setView() {
		bt_start = (ImageButton) findViewById(R.id.bt_record_view_start);
		bt_upLoad = (ImageButton) findViewById(R.id.bt_record_view_upload);
		mMoviewRecordView = (MovieRecorderView) findViewById(R.id.mr_record_view);
		MyActionBar aBar = (MyActionBar) findViewById(R.id.ab_recorder);
		aBar.hideActionButton();
		aBar.hideLoadingProgessBar();
		aBar.setTitleText(R.string.tv_tl_recorder, R.color.white);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_record_view_start:
			// When stopping, the finish listener is called here directly; when starting, the same
			// listener is passed to record.
			if (isChecked) {// 录制结束
				isChecked = false;
				mMoviewRecordView.stop();
				if (onRecordFinishListener != null) {
					onRecordFinishListener.onRecordFinish();
				}
			} else {// 开始录制
				isChecked = true;
				mMoviewRecordView.record(onRecordFinishListener);
			}
			break;
		case R.id.bt_record_view_upload:
			upLoadVedio();
			break;
		default:
			break;
		}
	}
	
	private MovieRecorderView.OnRecordFinishListener onRecordFinishListener = new MovieRecorderView.OnRecordFinishListener() {
		
		@Override
		public void onRecordFinish() {
			Toast.makeText(RecorderActivity.this, "录制完成", Toast.LENGTH_SHORT).show();
		}
	};
	
	private void upLoadVedio() {
		Intent intent = new Intent(RecorderActivity.this, UpLoadActivity.class);
		// Each upload reads the stored path again, so it takes the latest recording.
		uploadFilePath = SharePreferenceUtils.getString("myself", "vediopath");
		// An unset or empty path shows a toast and keeps the user on this screen.
		if (TextUtils.isEmpty(uploadFilePath)) {
			Toast.makeText(RecorderActivity.this, "您还没有录制视屏哦", Toast.LENGTH_SHORT).show();
			return;
		}
		// UpLoadActivity receives the path under the extra key fileName.
		intent.putExtra("fileName", uploadFilePath);
		startActivity(intent);
	}
}
