/*
 * Exercises the friends page of HomeActivity against the backend, with users that HomeSteps places
 * at known distances from a random test location. The tests cover the row fields and gold gifting,
 * clearing an avatar when a row view is reused, loading more rows at the list end, and the gold
 * polling timer tied to the activity's lifecycle. Each test calls HomeSteps.me() first, since it
 * sets the place that user() offsets from and logs a fresh user in.
 */
package com.mp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.TestSupport;
import com.mp.haoyou.R;
import com.mp.service.GoldService;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.HomeActivity;
import com.mp.view.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/** Friends with the gold line; a rose goes, then gold runs out; a friend added reloads the list. */
	@Test
	public void friendsGoldAndGifts() throws Exception {
		String me = HomeSteps.me();
		// user("fr", 2.2, 1) registers age 21 (a 2 followed by the purpose), the province shown,
		// the hollyname H plus the name, 2.2 km north: the source of the row's name, base and 2km
		// checked below.
		String friend = HomeSteps.user("fr", 2.2, 1);
		TestSupport.post("/Friends/saveFriends", "username", me, "friendsname", friend);
		HomeActivity home = HomeSteps.home(1);
		ListView list = HomeSteps.list(home, R.id.lv_fragment_friends);
		TextView gold = (TextView) home.findViewById(R.id.tv_tl_gold);
		// Waits for both the single friend row and the title bar gold of 1000 before reading the
		// row.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1
				&& gold.getText().toString().equals("1000"), 10000));
		View row = list.getChildAt(0);
		assertEquals("H" + friend, HomeSteps.text(row, R.id.tv_friends_item_name));
		assertEquals("21岁广东", HomeSteps.text(row, R.id.tv_friends_item_base));
		assertEquals("2km", HomeSteps.text(row, R.id.tv_friends_item_distance));
		assertEquals("1000G", HomeSteps.text(row, R.id.tv_friends_virtual_gold));

		View gift = row.findViewById(R.id.bt_friends_item_gift);
		// One rose costs 100 here: after the success toast the title gold drops from 1000 to 900.
		gift.performClick();
		assertTrue(TestSupport.waitFor(() -> "赠送成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("900", gold.getText().toString());
		// Nine more roses sent straight to the backend use up the other 900 while the app still
		// shows 900, so the next tap is refused with the not-enough-gold toast and opens
		// RechargeActivity.
		TestSupport.post("/wealth/usewealth", "user_id", HomeSteps.ids.get(me),
				"addwealth_userid", HomeSteps.ids.get(friend), "rose", "9");
		gift.performClick();
		assertTrue(TestSupport.waitFor(() -> "金币不足，赠送失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Intent recharge = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
		// Running GoldService once stores the backend's 0 gold under vitualgold, so the third tap
		// is refused on the device and its toast is checked without waiting.
		Robolectric.buildService(GoldService.class).create().startCommand(0, 1);
		assertTrue(TestSupport.waitFor(() -> SharePreferenceUtils.getString(me, "vitualgold").equals("0"), 10000));
		gift.performClick();
		assertEquals("亲，您的金币不够哦！", ShadowToast.getTextOfLatestToast());

		TestSupport.post("/Friends/saveFriends", "username", me, "friendsname", HomeSteps.user("fr", 3.2, 1));
		// The broadcast makes the page reload, picking up the second friend saved just before.
		home.sendBroadcast(new Intent("ACTION_ADD_FRIEND_REFLASH"));
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 2, 10000));
	}

	/** A row recycled from a friend with a picture to one without drops that picture. */
	@Test
	public void recycledRowDropsLastPicture() throws Exception {
		String me = HomeSteps.me();
		String pictured = HomeSteps.user("fp", 1, 1), plain = HomeSteps.user("fn", 2, 1);
		TestSupport.picture(pictured);
		TestSupport.post("/Friends/saveFriends", "username", me, "friendsname", pictured);
		TestSupport.post("/Friends/saveFriends", "username", me, "friendsname", plain);
		ListView list = HomeSteps.list(HomeSteps.home(1), R.id.lv_fragment_friends);
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 2, 10000));
		// Row order is not assumed: p is found by the pictured friend's display name, and 1 - p is
		// the other of the two rows.
		int p = HomeSteps.texts(list, R.id.tv_friends_item_name).indexOf("H" + pictured);
		View row = list.getAdapter().getView(p, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.civ_friends_item_pic);
		// The drawable from before the picture arrives, kept so the wait can tell when the
		// download has set a new one.
		Drawable none = avatar.getDrawable();
		assertTrue(TestSupport.waitFor(() -> avatar.getDrawable() != none, 10000));
		Drawable picture = avatar.getDrawable();
		// Rebinding the same row view to the friend without a picture must replace the drawable,
		// not keep the downloaded one.
		list.getAdapter().getView(1 - p, row, list);
		assertNotSame(picture, avatar.getDrawable());
	}

	/** The end of a long friend list adds the friends not yet shown and ends its "more". */
	@Test
	public void moreAddsNewFriends() throws Exception {
		String me = HomeSteps.me();
		// Ten friends at the same 2.2 km fill the first page.
		for (int i = 0; i < 10; i++) {
			TestSupport.post("/Friends/saveFriends", "username", me, "friendsname", HomeSteps.user("fm", 2.2, 1));
		}
		HomeActivity home = HomeSteps.home(1);
		ListView list = HomeSteps.list(home, R.id.lv_fragment_friends);
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 10, 10000));
		// Lets every queued load finish, so the late friend can only come in through the more load
		// started below.
		HomeSteps.settle();
		String late = HomeSteps.user("fm", 3.2, 1);
		TestSupport.post("/Friends/saveFriends", "username", me, "friendsname", late);
		// Selecting row 9, the last, reaches the list end and starts loading more.
		list.setSelection(9);
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 11, 10000));
		assertTrue(HomeSteps.texts(list, R.id.tv_friends_item_name).contains("H" + late));
		// After that load the pull-down view's child at index 2 must be GONE.
		assertEquals(View.GONE, ((ViewGroup) home.findViewById(R.id.lv_fragment_friends)).getChildAt(2).getVisibility());
	}

	/** Resumed again and again the page keeps one gold poller; once Home is gone, none. */
	@Test
	public void oneGoldPoller() throws Exception {
		HomeSteps.me();
		// Threads are counted before Home exists, so the checks compare against this count rather
		// than zero.
		long before = HomeSteps.timers();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("getCurrent", 1)).setup();
		// Three pause and resume cycles must still leave exactly one more Timer thread than
		// before, so a resume must not add a second poller.
		for (int i = 0; i < 3; i++) {
			c.pause().resume();
		}
		assertTrue(TestSupport.waitFor(() -> HomeSteps.timers() == before + 1, 5000));
		// Destroying Home must end its Timer thread and bring the count back to the starting
		// value.
		c.pause().stop().destroy();
		assertTrue(TestSupport.waitFor(() -> HomeSteps.timers() == before, 5000));
	}
}
