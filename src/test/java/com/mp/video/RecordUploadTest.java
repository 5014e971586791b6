/*
 * Checks the recorder-to-upload flow under Robolectric by clicking the recorder screen's buttons
 * and asserting on its toasts, the path stored through SharePreferenceUtils and the Intent it
 * starts. A fresh user is registered and logged in through TestSupport first. The upload screen is
 * then built from that Intent and polled until it reports success. A second recording on the same
 * screen must give a new path, and that path must be the one handed on.
 */
package com.mp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mp.TestSupport;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.RecorderActivity;
import com.mp.view.UpLoadActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {

	@Test
	public void recordsAndUploadsTheVideo() throws Exception {
		String name = TestSupport.uniqueName("rec");
		TestSupport.registerUser(name, "pw1");
		assertTrue(TestSupport.login(name, "pw1"));
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		recorder.findViewById(R.id.bt_record_view_upload).performClick();
		// Before anything has been recorded, the upload button only shows a toast.
		assertEquals("您还没有录制视屏哦", ShadowToast.getTextOfLatestToast());

		// Two clicks on the same start button begin and then finish one recording, after which the
		// file's path is read back from "myself"/"vediopath".
		recorder.findViewById(R.id.bt_record_view_start).performClick();
		recorder.findViewById(R.id.bt_record_view_start).performClick();
		assertEquals("录制完成", ShadowToast.getTextOfLatestToast());
		String path = SharePreferenceUtils.getString("myself", "vediopath");
		assertTrue(new File(path).exists());

		recorder.findViewById(R.id.bt_record_view_upload).performClick();
		// getNextStartedActivity removes the Intent it returns, so the check after the second
		// recording sees only the newer Intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UpLoadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("fileName"));
		// The upload screen is built from that same Intent, so it receives the "fileName" extra
		// the recorder set.
		UpLoadActivity upload = Robolectric.buildActivity(UpLoadActivity.class, next).setup().get();
		TextView state = (TextView) upload.findViewById(R.id.tv_upload_vedio_state);
		// The state text changes only when the upload is done, so waitFor polls it for up to 10000
		// ms.
		assertTrue(TestSupport.waitFor(() -> "上传成功".equals(state.getText().toString()), 10000));

		// a second recording in the same screen is the one uploaded next
		recorder.findViewById(R.id.bt_record_view_start).performClick();
		recorder.findViewById(R.id.bt_record_view_start).performClick();
		String second = SharePreferenceUtils.getString("myself", "vediopath");
		// Each recording must be written to its own path.
		assertTrue(!second.equals(path));
		recorder.findViewById(R.id.bt_record_view_upload).performClick();
		assertEquals(second, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("fileName"));
	}
}
