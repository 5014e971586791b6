/*
 * Stand-in for Vitamio's VideoView (a native video player with no JVM build): a SurfaceView
 * that plays the given path or URL through Android's MediaPlayer and tells the listener when it
 * is prepared.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;

public class VideoView extends SurfaceView {
	private android.media.MediaPlayer player;
	private MediaPlayer.OnPreparedListener onPreparedListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		if (player != null) {
			player.release();
		}
		player = new android.media.MediaPlayer();
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(new MediaPlayer(mp));
				}
				// Plays once prepared without any start() call; Vitamio's VideoView waits for
				// start().
				mp.start();
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("VideoView", "can't play " + path + ": " + e);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}
}
