/*
 * Opens a live video room from the intent extras the app uses and checks it in one pass. The test
 * checks that the media player gets the stream URL, that danmu lines are added to the danmu view
 * and hidden or shown by a switch, and that sending a gift lowers the sender's gold on the server.
 * ShadowMediaPlayer is prepared with media info for the URL, and a create listener captures the
 * player's shadow. watchDanmu() hooks the danmu container to record each added line and the top
 * margins of all lines at that moment.
 */
package com.mp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.entity.danmuString;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.view.ShowVedioActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class LiveVideoTest {

	/**
	 * A live room as the app opens it: getCurrent "web" with url and rid. Its danmu starts 3 s after
	 * onCreate and needs the layout done by then: a local video screen first loads the classes.
	 */
	static ActivityController<ShowVedioActivity> open(String url, String rid) {
		// Builds and finishes a local video screen first, so the live screen's danmu can start 3 s
		// after onCreate as its comment requires.
		LocalVideoTest.open("0", "").finish();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVedioActivity.class);
		intent.putExtra("getCurrent", "web");
		intent.putExtra("url", url);
		intent.putExtra("rid", rid);
		return Robolectric.buildActivity(ShowVedioActivity.class, intent).setup();
	}

	/** Collects the danmu lines as they go up, and at each the top margins of all lines then up. */
	static List<TextView> watchDanmu(ViewGroup danmu, List<List<Integer>> tops) {
		List<TextView> shown = new ArrayList<TextView>();
		// A ViewGroup keeps a single hierarchy listener, so this replaces any listener already set
		// on the danmu view.
		danmu.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// Every child added to the danmu view is taken to be a TextView. Any other view
				// type would throw here.
				shown.add((TextView) child);
				List<Integer> now = new ArrayList<Integer>();
				for (int i = 0; i < danmu.getChildCount(); i++) {
					// The snapshot includes the line just added, so each entry of tops lists all
					// current margins in child order.
					now.add(((RelativeLayout.LayoutParams) danmu.getChildAt(i).getLayoutParams()).topMargin);
				}
				tops.add(now);
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return shown;
	}

	@Test
	public void showsTheStreamDanmuAndSendsGifts() throws Exception {
		String name = TestSupport.uniqueName("live");
		TestSupport.registerUser(name, "pw1");
		// the gift goes to user 3
		TestSupport.post("/user/register", "name", TestSupport.uniqueName("a"), "password", "x");
		TestSupport.post("/user/register", "name", TestSupport.uniqueName("b"), "password", "x");
		assertTrue(TestSupport.login(name, "pw1"));
		String url = TApplication.address + "/files/live.mp4";
		// Without media info for this exact data source, ShadowMediaPlayer does not know the
		// stream. The info gives a 60 000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// Stores the shadow of whichever player the activity creates, so the next lines can read
		// its data source.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);

		ActivityController<ShowVedioActivity> controller = open(url, "88");
		ShowVedioActivity activity = controller.get();
		assertEquals(DataSource.toDataSource(url), played[0].getDataSource());
		ViewGroup danmu = (ViewGroup) activity.findViewById(R.id.danmu);
		List<TextView> shown = watchDanmu(danmu, new ArrayList<List<Integer>>());
		assertTrue(TestSupport.waitFor(() -> shown.size() > 0, 10000));
		// The first line shown must be one of the app's built-in danmu texts.
		assertTrue(Arrays.asList(danmuString.danmus).contains(shown.get(0).getText().toString()));
		Switch dm = (Switch) activity.findViewById(R.id.open);
		// Each click of the switch toggles the danmu view, first to GONE and then back to VISIBLE.
		dm.performClick();
		assertEquals(View.GONE, danmu.getVisibility());
		dm.performClick();
		assertEquals(View.VISIBLE, danmu.getVisibility());

		activity.findViewById(R.id.iv_showvedio_gift).performClick();
		GridView gifts = (GridView) activity.findViewById(R.id.gridView_video);
		assertEquals(12, gifts.getCount());
		// Selects the first of the 12 gifts. After the toast, the grid is hidden again.
		gifts.performItemClick(gifts.getChildAt(0), 0, 0);
		assertTrue(TestSupport.waitFor(() -> "主播收到您一个礼物".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, gifts.getVisibility());
		// Gold drops from the 1000 a new user starts with to 800, so the first gift costs 200.
		assertEquals("800", JsonParser.parserUserJson(new JSONObject(
				TestSupport.post("/user/userSearchNoPassworld", "name", name))).getVitual_gold());
		controller.destroy();
	}
}
