/*
 * Opens the video screen for a local file, as the app does with getCurrent "bendi" and a
 * ShiPinEntity. The test checks the title, the introduction page, playback progress, and the
 * comment list the server returns for the video id. A comment is seeded on the server before the
 * screen opens, so one entry is expected at once. Sending a new comment must then make two. The
 * other test class reuses the open helper with video id "0" and an empty path.
 */
package com.mp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp.TestSupport;
import com.mp.entity.ShiPinEntity;
import com.mp.entity.VedioComment;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.ShowVedioActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {

	/** A local video as the app passes it: getCurrent "bendi", the ShiPinEntity in "vedioInfo". */
	static ShowVedioActivity open(String videoId, String path) {
		// The default uploader id is "3".
		return open(videoId, path, "3");
	}

	/** The same, uploaded by the user with the id ownerId. */
	static ShowVedioActivity open(String videoId, String path, String ownerId) {
		ShiPinEntity video = new ShiPinEntity();
		video.setId(videoId);
		video.setUserId(ownerId);
		video.setName("海边");
		video.setIntroduce("夏天的海边");
		video.setShiPinAddress(path);
		Bundle bundle = new Bundle();
		// The screen reads the video as a serializable extra under "vedioInfo".
		bundle.putSerializable("vedioInfo", video);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVedioActivity.class);
		intent.putExtra("getCurrent", "bendi");
		intent.putExtras(bundle);
		return Robolectric.buildActivity(ShowVedioActivity.class, intent).setup().get();
	}

	static ListView comments(ShowVedioActivity activity) {
		return (ListView) activity.findViewById(R.id.lv_showvedio_comment);
	}

	@Test
	public void playsTheVideoAndTakesComments() throws Exception {
		String name = TestSupport.uniqueName("lv");
		TestSupport.registerUser(name, "pw1");
		assertTrue(TestSupport.login(name, "pw1"));
		String videoId = TestSupport.uniqueName("v");
		// Seeds one comment for this video id directly on the server, so the screen is expected to
		// load one.
		TestSupport.post("/videoreview/savevideoreview", "video_id", videoId, "review_str", "第一条",
				"user_id", SharePreferenceUtils.getString(name, "userid"));
		File file = File.createTempFile("local", ".mp4");
		// Registers a 10 000 ms duration for the temp file's path, so the shadow media player can
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(10000, 0));

		ShowVedioActivity activity = open(videoId, file.getPath());
		assertEquals("海边", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(TestSupport.waitFor(() -> comments(activity).getCount() == 1, 10000));
		((ViewPager) activity.findViewById(R.id.vp_fragment_showvedio)).setCurrentItem(1);
		assertEquals(R.id.xiangqin, ((RadioGroup) activity.findViewById(R.id.rg_chat_title)).getCheckedRadioButtonId());
		assertEquals("夏天的海边", ((TextView) activity.findViewById(R.id.tv_room_detail_introduce))
				.getText().toString());

		activity.findViewById(R.id.tv_player).performClick();
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progressBar1);
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.pgb_loading).getVisibility() == View.GONE, 10000));
		// Advances the main looper by 3 s of playback. 3 000 ms of the 10 000 ms video is the
		// expected progress of 30.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(30, seekBar.getProgress());

		EditText et = (EditText) activity.findViewById(R.id.et_showvedio);
		et.setText("好看");
		activity.findViewById(R.id.iv_showvedio_send).performClick();
		// Sending polls for a second comment. The newest comment comes first, at position 0, and
		// the input field is cleared.
		assertTrue(TestSupport.waitFor(() -> comments(activity).getCount() == 2, 10000));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", et.getText().toString());
		assertEquals("好看", ((VedioComment) comments(activity).getItemAtPosition(0)).getReview_str());
	}
}
