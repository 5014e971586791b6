/*
 * Covers buying gold and the life photo album against the live server. recharge() logs a fresh
 * user in, opens the recharge screen from the personal page, picks an amount and a payment choice,
 * and presses the button. shows() and serverGold() then read the result from the screen and from
 * the server. A static flag on PaySdk decides whether payment succeeds, so the test that sets it
 * resets it in a finally block. addPhoto() feeds a picked and cropped PNG through the album's
 * result handling and waits for the grid to grow.
 */
package com.mp.persional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.entity.RechargeOrderEntity;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.HomeActivity;
import com.mp.view.LifePhotoActivity;
import com.mp.view.RechargeActivity;
import com.mp.view.ShowPhotoActivity;
import com.pay.sdk.PaySdk;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge with its payment, life photos. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndPhotoTest {

	/**
	 * amount and way are radio button ids. The method returns right after the click, so callers
	 * poll for the outcome.
	 */
	static RechargeActivity recharge(String name, int amount, int way) throws Exception {
		RechargeActivity r = PersionalTest.open(PersionalTest.loggedInHome(name), R.id.ll_frament_persional_rechrgeGold,
				RechargeActivity.class);
		r.findViewById(amount).performClick();
		r.findViewById(way).performClick();
		r.findViewById(R.id.bt_recharge).performClick();
		return r;
	}

	/**
	 * Polls the text view for up to 15 s. It is false if the exact text never appears.
	 */
	static boolean shows(Activity a, int id, String text) {
		TextView view = (TextView) a.findViewById(id);
		return TestSupport.waitFor(() -> text.equals(view.getText().toString()), 15000);
	}

	static String serverGold(String name) throws Exception {
		// Parses the server's user record with the app's own parser and returns the gold as text,
		// for example "1000" for a new user.
		return JsonParser.parserUserJson(new JSONObject(TestSupport.post("/user/userSearchNoPassworld", "name", name)))
				.getVitual_gold();
	}

	@Test
	public void rechargeRunAsUserStaysUnpaid() throws Exception {
		String name = PersionalTest.newUser("ru");
		RechargeActivity r = recharge(name, R.id.rb_recharge_100, R.id.rb_recharge_ali);
		// Without the paid flag, payment stays incomplete and the gold stays at 1000.
		assertTrue(shows(r, R.id.tv_recharge_result, "支付未完成，金币未到账"));
		assertEquals("1000", serverGold(name));
		r.findViewById(R.id.btn_back).performClick();
		Intent back = shadowOf(r).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// Back returns to Home on page 4.
		assertEquals(4, back.getIntExtra("getCurrent", -1));
	}

	@Test
	public void rechargePaidRaisesGoldByAmount() throws Exception {
		String name = PersionalTest.newUser("rp");
		// The flag is static, so the finally block resets it. Otherwise later tests would see paid
		// orders.
		PaySdk.setPaidForTest(true);
		try {
			RechargeActivity r = recharge(name, R.id.rb_recharge_50, R.id.rb_recharge_weixin);
			assertTrue(shows(r, R.id.tv_recharge_result, "充值成功，50金币已到账"));
			// 1000 starting gold plus 50 bought gives 1050. That value must show on screen, in
			// shared preferences and on the server.
			assertEquals("当前金币：1050", ((TextView) r.findViewById(R.id.tv_recharge_gold)).getText().toString());
			assertEquals("1050", SharePreferenceUtils.getString(name, "vitualgold"));
			assertEquals("1050", serverGold(name));
		} finally {
			PaySdk.setPaidForTest(false);
		}
	}

	@Test
	public void lifePhotosAddListAndOpen() throws Exception {
		String name = PersionalTest.newUser("lp");
		LifePhotoActivity album = PersionalTest.open(PersionalTest.loggedInHome(name), R.id.ll_frament_persional_photo,
				LifePhotoActivity.class);
		addPhoto(album);
		addPhoto(album);
		GridView grid = (GridView) album.findViewById(R.id.gv_lifephoto);
		assertEquals(2, grid.getAdapter().getCount());

		// A second screen built from the same intent must load both photos again, this time from
		// the server.
		LifePhotoActivity again = Robolectric.buildActivity(LifePhotoActivity.class, album.getIntent()).setup().get();
		GridView grid2 = (GridView) again.findViewById(R.id.gv_lifephoto);
		assertTrue(TestSupport.waitFor(() -> grid2.getAdapter().getCount() == 2, 10000));
		String picture = TApplication.listphoto.get(1).getPicture();
		// The thumbnail path puts "narrow" before the file name. For example "/files/p/a.png"
		// becomes "/files/p/narrowa.png".
		int cut = picture.lastIndexOf('/') + 1;
		URL thumb = new URL(TApplication.address + picture.substring(0, cut) + "narrow" + picture.substring(cut));
		// The server must serve that thumbnail with HTTP status 200.
		assertEquals(200, ((HttpURLConnection) thumb.openConnection()).getResponseCode());

		// Clicking the second photo opens the viewer. The viewer must select position 1 and show
		// that photo's path as its caption.
		grid2.getAdapter().getView(1, null, grid2).findViewById(R.id.iv_photo_item).performClick();
		Intent show = shadowOf(again).getNextStartedActivity();
		ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, show).setup().get();
		Gallery gallery = (Gallery) photo.findViewById(R.id.myGallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(picture, ((TextView) gallery.getSelectedView().findViewById(R.id.gallery_text)).getText().toString());
	}

	/**
	 * Picks a picture from the gallery, crops it and waits for the upload. (The camera choice
	 * can't run here: Android turns its file:// output into a MediaStore entry, which Robolectric
	 * lacks.)
	 */
	static void addPhoto(LifePhotoActivity album) throws Exception {
		GridView grid = (GridView) album.findViewById(R.id.gv_lifephoto);
		// Counts the grid entries first, so the wait below expects exactly one more.
		int before = grid.getAdapter().getCount();
		album.findViewById(R.id.bt_lifephoto_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content2).performClick();
		ShadowActivity shadow = shadowOf(album);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// The returned URI only triggers the crop step. The uploaded bytes come from the PNG
		// copied to the crop output.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/2")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		PersionalTest.copyPng(album, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == before + 1, 15000));
		// Read right after the grid grows. A later toast would change the latest toast text.
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderAndAlbumRules() throws Exception {
		// order parsing: missing state and money read as unpaid and "0"; a refused reply gives no order
		RechargeOrderEntity o = JsonParser.parserDealOrder(new JSONObject(
				"{\"statusCode\":\"0000\",\"addDatas\":{\"resultlist\":[{\"content_no\":\"MP1\"}]}}"));
		// A reply whose entry lacks state and money reads as state 1 and money "0".
		assertEquals(1, o.getContent_states());
		assertEquals("0", o.getMoney());
		assertEquals("MP1", o.getContent_no());
		// A refused reply still yields an order object, only with a null order number.
		assertEquals(null, JsonParser.parserDealOrder(new JSONObject("{\"statusCode\":\"1111\"}")).getContent_no());

		// unpaid never credits gold: the order stays unpaid however often it is paid and checked
		String name = PersionalTest.newUser("ro");
		RechargeActivity r = recharge(name, R.id.rb_recharge_500, R.id.rb_recharge_weixin);
		assertTrue(shows(r, R.id.tv_recharge_result, "支付未完成，金币未到账"));
		// Pressing recharge again on the same screen must still leave the order unpaid and the
		// gold at 1000.
		r.findViewById(R.id.bt_recharge).performClick();
		assertTrue(shows(r, R.id.tv_recharge_result, "支付未完成，金币未到账"));
		assertEquals("1000", serverGold(name));

		// an empty album of another user: nothing listed, the empty text shown, no add button
		String other = PersionalTest.newUser("re");
		LifePhotoActivity album = Robolectric.buildActivity(LifePhotoActivity.class,
				new Intent().putExtra("name", other).putExtra("getCurrent", 3)).setup().get();
		// The condition is never true, so this waits the full second, and its result is ignored.
		TestSupport.waitFor(() -> false, 1000); // lets the (empty) reply arrive
		assertEquals(0, ((GridView) album.findViewById(R.id.gv_lifephoto)).getAdapter().getCount());
		assertEquals(View.VISIBLE, album.findViewById(R.id.tv_lifephoto_empty).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.bt_lifephoto_add).getVisibility());
	}
}
