/*
 * Feeds hand-built replies in the server's statusCode/addDatas.resultlist shape to JsonParser and
 * checks the entities it builds, then checks Tools.getDistance against known distances.
 */
package com.mp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mp.entity.MMEntity;
import com.mp.entity.TopicCommentEntity;
import com.mp.entity.TopicEntity;
import com.mp.entity.UserEntity;
import com.mp.utils.JsonParser;
import com.mp.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading server replies onto entities, and the distance the lists show. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

	/**
	 * Wraps items in the reply shape the parsers read; status "0000" is the success code these
	 * tests use.
	 */
	private static String reply(String status, String items) {
		return "{\"statusCode\":\"" + status + "\",\"message\":\"\",\"addDatas\":{\"resultlist\":[" + items + "]}}";
	}

	@Test
	public void topicsAreMappedByFieldName() throws Exception {
		// The first topic has an extra "other" field; the second gives its id as a string and a
		// null title.
		ArrayList<TopicEntity> topics = JsonParser.parserMXSSJson(new JSONObject(reply("0000",
				"{\"gossip_id\":7,\"user_id\":3,\"gossip_title\":\"标题\",\"gossip_article\":\"正文\","
						+ "\"gossip_photo\":\"/files/1.png\",\"date_time\":\"2015-06-01\",\"other\":1},"
						+ "{\"gossip_id\":\"8\",\"gossip_title\":null}")));
		assertEquals(2, topics.size());
		TopicEntity first = topics.get(0);
		assertEquals(7, first.getGossip_id());
		// A numeric user_id becomes the string "3".
		assertEquals("3", first.getUser_id());
		assertEquals("标题", first.getGossip_title());
		assertEquals("正文", first.getGossip_article());
		assertEquals("/files/1.png", first.getGossip_photo());
		// The string "8" is read into the int id.
		assertEquals(8, topics.get(1).getGossip_id());
		assertEquals(null, topics.get(1).getGossip_title());
		// Any status other than "0000" yields an empty list even when items are present.
		assertTrue(JsonParser.parserMXSSJson(new JSONObject(reply("1111", "{\"gossip_id\":9}"))).isEmpty());
	}

	@Test
	public void repliesGoUnderTheCommentTheyAnswer() {
		String parents = reply("0000", "{\"review_id\":1,\"comments_id\":0,\"review_str\":\"a\"},"
				+ "{\"review_id\":2,\"comments_id\":0,\"review_str\":\"b\",\"userlike\":4}");
		// Child ids and parent links come as both numbers and strings: "4" under "2" still matches
		// review 2.
		String children = reply("0000", "{\"review_id\":3,\"comments_id\":1},{\"review_id\":\"4\",\"comments_id\":\"2\"},"
				+ "{\"review_id\":5,\"comments_id\":1}");
		ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> groups = JsonParser
				.parseTextJson(parents + "#" + children, TopicCommentEntity.class, "review_id", "comments_id");
		assertEquals(2, groups.size());
		TopicCommentEntity a = groups.get(0).keySet().iterator().next();
		assertEquals("a", a.getReview_str());
		ArrayList<TopicCommentEntity> underA = groups.get(0).get(a);
		assertEquals(2, underA.size());
		assertEquals(3, underA.get(0).getReview_id());
		// Children keep their reply order, 3 before 5, under the same parent.
		assertEquals(5, underA.get(1).getReview_id());
		TopicCommentEntity b = groups.get(1).keySet().iterator().next();
		assertEquals(4, b.getUserlike());
		assertEquals(1, groups.get(1).get(b).size());
		assertEquals(4, groups.get(1).get(b).get(0).getReview_id());
	}

	@Test
	public void usersAndNearbyItemsKeepEveryField() throws Exception {
		String users = reply("0000", "{\"user_id\":\"1\",\"name\":\"u1\",\"purpose\":2,"
				+ "\"date_time\":\"2015-06-01\",\"mail\":\"u1@example.com\"},{\"user_id\":\"2\",\"name\":\"u2\",\"purpose\":3}");
		UserEntity u1 = JsonParser.parserUsersJson(new JSONObject(users)).get(0);
		assertEquals("2015-06-01", u1.getDate_time());
		assertEquals("u1@example.com", u1.getMail());

		// the first item has no position
		ArrayList<MMEntity> items = JsonParser.parserMMJson(reply("0000", "{\"user_id\":\"1\",\"age\":\"20\"},"
				+ "{\"user_id\":\"2\",\"gps\":\"22.6203,114.034092\"}") + "######" + users);
		assertEquals(2, items.size());
		assertEquals("u1", items.get(0).getName());
		assertEquals(2, items.get(0).getPurpose());
		assertEquals("u2", items.get(1).getName());
		assertEquals(3, items.get(1).getPurpose());
	}

	@Test
	public void distanceIsInMetres() {
		// one degree along a meridian is 111.19 km on a 6371 km sphere
		assertEquals(111195, Tools.getDistance(0, 0, 1, 0), 1);
		assertEquals(0, Tools.getDistance(22.6203, 114.034092, 22.6203, 114.034092), 0.001);
		// Beijing to Shanghai, about 1067 km
		double d = Tools.getDistance(39.9042, 116.4074, 31.2304, 121.4737);
		// A window of 1060 to 1075 km around the expected distance.
		assertTrue(d > 1060000 && d < 1075000);
	}
}
