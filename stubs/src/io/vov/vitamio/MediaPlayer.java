/*
 * Stand-in for Vitamio's MediaPlayer (a native video player with no JVM build): a wrapper over
 * Android's MediaPlayer with the members the app calls.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mediaPlayer);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}
}
