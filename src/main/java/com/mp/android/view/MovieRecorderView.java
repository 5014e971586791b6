package com.mp.android.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.mp.utils.Consts;
import com.mp.utils.SharePreferenceUtils;

import java.io.File;

/**
 * Records a short video from the camera into a file under SD_CARD_ROOT/video, with a preview on
 * its SurfaceView. A recording ends on stop() or by itself after RECORD_MAX_TIME; either way the
 * file's path is stored as "myself"/"vediopath".
 */
public class MovieRecorderView extends FrameLayout implements MediaRecorder.OnErrorListener {
	/** 最长录制时间（毫秒） */
	private static final long RECORD_MAX_TIME = 10 * 1000;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	private File recordFile;
	private OnRecordFinishListener onRecordFinishListener;
	/**
	 * Main looper, so timeUp runs on the UI thread whichever thread called record.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** Ends the recording when the longest time is up and tells the listener. */
	private Runnable timeUp = new Runnable() {
		@Override
		public void run() {
			stop();
			if (onRecordFinishListener != null) {
				onRecordFinishListener.onRecordFinish();
			}
		}
	};

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		surfaceHolder = surfaceView.getHolder();
	}

	/** 开始录制 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		this.onRecordFinishListener = onRecordFinishListener;
		try {
			File dir = new File(Consts.SD_CARD_ROOT + "/video");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// createTempFile adds a unique part between prefix and suffix, so recordings never
			// overwrite one another.
			recordFile = File.createTempFile("recording", ".mp4", dir);
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOnErrorListener(this);
			// MediaRecorder needs this order: sources, output format, then size, bit rate and
			// encoders, then output file, prepare and start.
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoSize(640, 480);
			// 1 Mbit/s: 1024 * 1024 bits per second.
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Posted only after start() succeeded; a failure earlier releases the recorder and
			// schedules nothing.
			handler.postDelayed(timeUp, RECORD_MAX_TIME);
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecord();
		}
	}

	/** 停止录制，保存视频路径 */
	public void stop() {
		// Removed first so a manual stop is not followed by the time-up stop and a second finish
		// call.
		handler.removeCallbacks(timeUp);
		// Nothing to do if recording never started, already stopped or ended by an error; no path
		// is stored then.
		if (mediaRecorder == null) {
			return;
		}
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() has nothing recorded: the file is no video
			e.printStackTrace();
			releaseRecord();
			recordFile.delete();
			return;
		}
		releaseRecord();
		// The path is stored only after a successful stop.
		SharePreferenceUtils.putString("myself", "vediopath", recordFile.getAbsolutePath());
	}

	private void releaseRecord() {
		if (mediaRecorder != null) {
			// Cleared before release so no error arrives for a released recorder.
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// An error ends the recording without storing the path or calling the finish listener.
		handler.removeCallbacks(timeUp);
		releaseRecord();
	}

	/** 录制完成的回调 */
	public interface OnRecordFinishListener {
		void onRecordFinish();
	}
}
