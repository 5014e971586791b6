/*
 * Serializable comment on a topic. It carries the ids of the review, comment and gossip, the
 * author and reply names, photo, text, userlike and time. Equality rests on review_id alone.
 * Collections therefore treat two copies of one review as the same element even when the text or
 * other fields differ.
 */
package com.mp.entity;

import java.io.Serializable;

public class TopicCommentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 when never set, so all such comments are equal to one another.
	 */
	private int review_id;
	private int comments_id;
	private int gossip_id;
	private String user_id;
	private String user_name;
	private String reply_user_name;
	private String user_photo;
	private String review_str;
	private int userlike;
	private String date_time;

	public int getReview_id() {
		return review_id;
	}

	public void setReview_id(int review_id) {
		this.review_id = review_id;
	}

	public int getComments_id() {
		return comments_id;
	}

	public void setComments_id(int comments_id) {
		this.comments_id = comments_id;
	}

	public int getGossip_id() {
		return gossip_id;
	}

	public void setGossip_id(int gossip_id) {
		this.gossip_id = gossip_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getReview_str() {
		return review_str;
	}

	public void setReview_str(String review_str) {
		this.review_str = review_str;
	}

	public int getUserlike() {
		return userlike;
	}

	public void setUserlike(int userlike) {
		this.userlike = userlike;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	/**
	 * 同一个 review_id 视为同一条评论 (HashMap 的键, removeAll)
	 */
	@Override
	public int hashCode() {
		// Example: review_id 7 gives 38. Large ids wrap around in int arithmetic, which still
		// gives equal ids equal hashes.
		return 31 + review_id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The getClass check means a subclass instance never matches.
		if (obj == null || getClass() != obj.getClass())
			return false;
		TopicCommentEntity other = (TopicCommentEntity) obj;
		// Other fields, including userlike and review_str, are ignored here.
		return review_id == other.review_id;
	}
}
