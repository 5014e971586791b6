/*
 * Drives one MediaPlayer that draws into the given SurfaceView's holder. playUrl resets the
 * player, sets the new source and prepares it; when the player reports it is prepared, onPrepared
 * hides the loading bar and calls play, which starts playback and a main-thread loop that moves
 * the seek bar once a second. Buffering fills the seek bar's secondary progress, completion fills
 * it and shows the start text, and a failed load hides the loading bar and shows the start text.
 */
package com.mp.android.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Plays a video on a SurfaceView with Android's MediaPlayer. The seek bar follows the playback,
 * the loading bar shows until the video is ready, and the start text comes back at the end.
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private SeekBar skbProgress;
	private TextView tv_start;
	private ProgressBar progress;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** Moves the seek bar to the playing position once a second while playing. */
	private Runnable followProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Multiplying as long keeps max times position from overflowing int: a max of
					// 100 at 5000 ms of a 20000 ms video gives 25.
					skbProgress.setProgress((int) ((long) skbProgress.getMax()
							* mediaPlayer.getCurrentPosition() / duration));
				}
				// The loop posts itself again only while playing, so a pause or the end stops it
				// until play posts it anew.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(SurfaceView surfaceView, SeekBar skbProgress,
			TextView tv_start, ProgressBar progress) {
		this.skbProgress = skbProgress;
		this.tv_start = tv_start;
		this.progress = progress;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	public void play() {
		mediaPlayer.start();
		// Removing before posting keeps a second play call from running two loops at once.
		handler.removeCallbacks(followProgress);
		handler.post(followProgress);
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/** 播放视频（在子线程中调用），准备好后开始播放 */
	public void playUrl(String videoUrl) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
			}
			// reset returns a reused player to its idle state so that a new data source can be
			// set.
			mediaPlayer.reset();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(videoUrl);
			// prepare blocks until the source is ready.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// Views may only be changed on the main thread, so the failure handling is posted to
			// the main looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					progress.setVisibility(View.GONE);
					tv_start.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progress.setVisibility(View.GONE);
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(followProgress);
		skbProgress.setProgress(skbProgress.getMax());
		tv_start.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// bufferingProgress is a percentage: at 40 on a max of 100 the secondary progress is 40,
		// on a max of 1000 it is 400.
		skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface made after the player exists is attached to it again.
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
