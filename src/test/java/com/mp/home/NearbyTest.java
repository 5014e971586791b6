/*
 * Checks that three pages of Home each list only the nearby user created with the matching
 * behavior, showing that user's name, age, place, gold and distance. It then checks that the
 * avatar and the body of the last row checked open the photo screen and the chat screen. Both
 * screens receive the user's bare name.
 */
package com.mp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mp.TestSupport;
import com.mp.haoyou.R;
import com.mp.view.HomeActivity;
import com.mp.view.LifePhotoActivity;
import com.mp.view.PrivateChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/** Pages 0, 3, 5 list the people of behavior 1, 2, 3; avatar and row open photos and chat. */
	@Test
	public void nearbyPagesListTheirPeople() throws Exception {
		HomeSteps.me();
		// Each call creates one user at the given distance and behavior and returns the name. A
		// row shows that name with an "H" in front.
		String[] names = { HomeSteps.user("eat", 2.2, 1), HomeSteps.user("love", 3.2, 2),
				HomeSteps.user("marry", 4.2, 3) };
		// The pages, list ids and names arrays are read in parallel: index i pairs page pages[i]
		// with list lists[i] and user names[i].
		int[] pages = { 0, 3, 5 };
		int[] lists = { R.id.lv_fragment_eat, R.id.lv_fragment_love, R.id.lv_fragment_marry };
		HomeActivity home = HomeSteps.home(0);
		// Each pass overwrites row with the first row of its list, so after the loop it holds the
		// row of the third user. The clicks below rely on that.
		View row = null;
		for (int i = 0; i < 3; i++) {
			HomeActivity.viewPager.setCurrentItem(pages[i]);
			ListView list = HomeSteps.list(home, lists[i]);
			// Polls up to 10 s, because a list may have no rows right after its page is selected.
			assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0, 10000));
			row = list.getChildAt(0);
			assertEquals("H" + names[i], HomeSteps.text(row, R.id.tv_eat_item_name));
			// The age is "2" followed by i + 1, so the expected ages are 21, 22 and 23 for the
			// three users.
			assertEquals("2" + (i + 1) + "岁   广东", HomeSteps.text(row, R.id.tv_eat_item_base));
			assertEquals("1000G", HomeSteps.text(row, R.id.tv_eat_item_gold));
			// Distances 2.2, 3.2 and 4.2 are expected as whole kilometres: 2km, 3km and 4km, that
			// is 2 + i.
			assertEquals((2 + i) + "km", HomeSteps.text(row, R.id.tv_eat_item_distance));
			for (int j = 0; j < 3; j++) {
				// A name must appear only on its own page: when i equals j it must be listed, and
				// otherwise it must be absent.
				assertEquals(i == j, HomeSteps.texts(list, R.id.tv_eat_item_name).contains("H" + names[j]));
			}
		}
		// The row belongs to the third user, so both intents must carry names[2]. Unlike the row
		// text, that name has no "H" prefix.
		row.findViewById(R.id.civ_eat_item_pic).performClick();
		Intent photos = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(LifePhotoActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(names[2], photos.getStringExtra("name"));
		row.performClick();
		Intent chat = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(names[2], chat.getStringExtra("KEY_DATA"));
	}
}
