/*
 * Tests the nearby list pages of HomeActivity against the backend: paging by distance, say-hi, and
 * loads that fail or come back late. Users are placed north of the HomeSteps place, so distances
 * and their rounded km labels are known in advance. Backend failures come from pointing
 * TApplication.address at a path that answers 404 and restoring it afterwards, and
 * HomeSteps.settle() is used wherever every queued serial load must be finished before checking.
 */
package com.mp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.utils.RandomUtil;
import com.mp.view.GetTamperActivity;
import com.mp.view.HomeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyRulesTest {

	/** The end of the list merges the next page without duplicates, in km order; refresh reloads. */
	@Test
	public void pagesMergeWithoutDuplicatesInKmOrder() throws Exception {
		HomeSteps.me();
		ArrayList<String> km = new ArrayList<String>();
		for (int i = 0; i < 10; i++) { // more rows than the screen shows
			HomeSteps.user("n", 1.2 + 0.5 * i, 1);
			// The labels are rounded distances: 1.2, 1.7, 2.2 and so on to 5.7 give 1, 2, 2, 3, 3,
			// 4, 4, 5, 5 and 6 km.
			km.add(Math.round(1.2 + 0.5 * i) + "km");
		}
		HomeActivity home = HomeSteps.home(0);
		ListView list = HomeSteps.list(home, R.id.lv_fragment_eat);
		assertTrue(TestSupport.waitFor(() -> list.getCount() >= 10, 10000));
		// All first-page loads must finish, so count is final and the near user added next can
		// only come in through the more load.
		HomeSteps.settle();
		int count = list.getCount();
		// At 0.2 km the new user sorts first and shows 0km, even though it arrives with the next
		// page.
		String near = HomeSteps.user("near", 0.2, 1);
		km.add(0, "0km");
		// Selecting the last row reaches the list end and starts the more load.
		list.setSelection(count - 1);
		assertTrue(TestSupport.waitFor(() -> list.getCount() == count + 1, 10000));
		ArrayList<String> names = HomeSteps.texts(list, R.id.tv_eat_item_name);
		// Exactly one row is added and no name repeats, so the merge did not add rows already
		// shown.
		assertEquals(count + 1, new HashSet<String>(names).size());
		assertEquals("H" + near, names.get(0));
		assertEquals(km, HomeSteps.texts(list, R.id.tv_eat_item_distance).subList(0, 11));
		// The visible children must show the same names the adapter gives at their positions, so
		// the views were refreshed after the merge.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(names.get(list.getFirstVisiblePosition() + i),
					HomeSteps.text(list.getChildAt(i), R.id.tv_eat_item_name));
		}
		HomeSteps.user("new", 20.2, 1);
		// A refresh reloads from the start and picks up the user at 20.2 km, giving two rows more
		// than count.
		HomeSteps.page(home, 0).onRefresh();
		assertTrue(TestSupport.waitFor(() -> list.getCount() == count + 2, 10000));
	}

	/** Say-hi stores greeting and reply, goes to Messages; logged out it asks to log in. */
	@Test
	public void sayHiPair() throws Exception {
		String me = HomeSteps.me();
		String mm = HomeSteps.user("hi", 1.2, 1);
		HomeActivity home = HomeSteps.home(0);
		ListView list = HomeSteps.list(home, R.id.lv_fragment_eat);
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0, 10000));
		// bt_eat_item_look is the first row's say-hi button; the history is checked right after
		// the click, with no wait.
		View sayHi = list.getChildAt(0).findViewById(R.id.bt_eat_item_look);
		sayHi.performClick();
		ArrayList<Message> talk = new MessageDAO(home).queryHistory(me, mm);
		assertEquals(2, talk.size());
		assertEquals(me, talk.get(0).getFrom());
		// The greeting body is RandomUtil.getRandomBody(0), stored as sent by me.
		assertEquals(RandomUtil.getRandomBody(0), talk.get(0).getBody());
		assertEquals(mm, talk.get(1).getFrom());
		// The reply from mm is stored with read 1 and a time at least 1000 ms after the greeting.
		assertEquals(1, talk.get(1).getRead());
		assertTrue(talk.get(1).getTime() >= talk.get(0).getTime() + 1000);
		assertEquals(2, HomeActivity.viewPager.getCurrentItem());
		assertEquals("打招呼成功,快去聊天吧", ShadowToast.getTextOfLatestToast());

		TApplication.currentUser = null; // logged out
		// Clears the intents started so far, so the next one read is the one the login dialog
		// starts.
		Shadows.shadowOf(home).clearNextStartedActivities();
		sayHi.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请您先登录", Shadows.shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so that work posted by the click runs before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(GetTamperActivity.class.getName(),
				Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The pager moves to page 5, and no further greeting is stored while logged out.
		assertEquals(5, HomeActivity.viewPager.getCurrentItem());
		assertEquals(2, new MessageDAO(home).queryHistory(me, mm).size());
	}

	/** A load the backend fails leaves the list as it was. */
	@Test
	public void failedLoadLeavesTheList() throws Exception {
		HomeSteps.me();
		HomeSteps.user("f", 1.2, 1);
		HomeSteps.user("f", 2.2, 1);
		HomeActivity home = HomeSteps.home(0);
		ListView list = HomeSteps.list(home, R.id.lv_fragment_eat);
		assertTrue(TestSupport.waitFor(() -> list.getCount() >= 2, 10000));
		HomeSteps.settle();
		ArrayList<String> before = HomeSteps.texts(list, R.id.tv_eat_item_name);
		String address = TApplication.address;
		TApplication.address = address + "/gone"; // the backend answers 404 there
		try {
			HomeSteps.page(home, 0).onRefresh();
			// settle waits for the refresh's failing load to finish before the list is compared.
			HomeSteps.settle();
		} finally {
			// Restored in finally so later tests do not keep the failing address.
			TApplication.address = address;
		}
		assertEquals(before, HomeSteps.texts(list, R.id.tv_eat_item_name));
	}

	/** On each nearby page the next page keeps the rows shown in their order (all 2km here). */
	@Test
	public void moreKeepsTheShownOrder() throws Exception {
		HomeSteps.me();
		int[] pages = { 0, 3, 5 };
		int[] lists = { R.id.lv_fragment_eat, R.id.lv_fragment_love, R.id.lv_fragment_marry };
		HashSet<String> mine = new HashSet<String>(); // pages 3 and 5 reach other tests' users too
		for (int i = 0; i < 30; i++) {
			// i / 10 gives purposes 1, 2 and 3 to ten users each, all between 2.00 and 2.27 km, so
			// every label reads 2km.
			mine.add("H" + HomeSteps.user("o", 2.0 + 0.03 * (i % 10), 1 + i / 10));
		}
		HomeActivity home = HomeSteps.home(0);
		for (int i = 0; i < 3; i++) {
			HomeActivity.viewPager.setCurrentItem(pages[i]);
			ListView list = HomeSteps.list(home, lists[i]);
			assertTrue(TestSupport.waitFor(() -> list.getCount() >= 10, 10000));
			HomeSteps.settle();
			ArrayList<String> shown = HomeSteps.texts(list, R.id.tv_eat_item_name);
			// retainAll keeps only this test's users, in list order.
			shown.retainAll(mine);
			assertEquals(10, shown.size());
			// Each round adds a near user with purpose i + 1, one per page in turn, and the more
			// load must put it on top.
			String near = "H" + HomeSteps.user("near", 0.2, i + 1);
			int count = list.getCount();
			list.setSelection(count - 1);
			assertTrue(TestSupport.waitFor(() -> list.getCount() > count, 10000));
			ArrayList<String> names = HomeSteps.texts(list, R.id.tv_eat_item_name);
			assertEquals(near, names.get(0));
			names.retainAll(mine);
			// After the more load the test's own rows must keep exactly their earlier order.
			assertEquals(shown, names);
		}
	}

	/** A first load the backend fails ends with a message, its dialog and header gone, on each list page. */
	@Test
	public void failedFirstLoadEndsLoading() throws Exception {
		HomeSteps.me();
		String address = TApplication.address;
		TApplication.address = address + "/gone";
		try {
			// The failing address is set before Home is built, so every load it starts fails.
			HomeActivity home = HomeSteps.home(2);
			int[] pages = { 0, 1, 3, 5 };
			int[] lists = { R.id.lv_fragment_eat, R.id.lv_fragment_friends, R.id.lv_fragment_love,
					R.id.lv_fragment_marry };
			for (int i = 0; i < 4; i++) {
				// Pending loads finish and toasts are cleared before each switch, so the toast
				// checked belongs to this page.
				HomeSteps.settle();
				ShadowToast.reset();
				HomeActivity.viewPager.setCurrentItem(pages[i]);
				HomeSteps.settle();
				assertTrue(ShadowToast.showedToast("数据获取失败！"));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// Child 0 of the page's pull-down view must be GONE once loading has ended.
				assertEquals(View.GONE, ((ViewGroup) home.findViewById(lists[i])).getChildAt(0).getVisibility());
			}
		} finally {
			TApplication.address = address;
		}
	}

	/** Home closed while its lists wait for the backend: each late reply is dropped, not sent again as an error. */
	@Test
	public void lateRepliesAfterLeaving() throws Exception {
		HomeSteps.me();
		CountDownLatch hold = new CountDownLatch(1); // the replies come after Home is gone
		// Holds the serial executor until hold is released, so the loads Home queues cannot run
		// while it is open.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("getCurrent", 0)).setup();
		// Selecting pages 1, 3 and 5 queues their loads behind the blocker.
		for (int page : new int[] { 1, 3, 5 }) {
			HomeActivity.viewPager.setCurrentItem(page);
		}
		home.pause().stop().destroy();
		hold.countDown();
		HomeSteps.settle();
		// A late reply must not make the HTTP client log a retry.
		assertFalse(ShadowLog.getLogsForTag("AsyncHttpResponseHandler").stream()
				.anyMatch(log -> log.msg.startsWith("Request retry")));
	}
}
