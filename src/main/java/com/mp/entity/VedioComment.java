/*
 * Represents one comment on a video as a serializable value object of eight String fields with no
 * validation. Equality is by value: equals and hashCode both cover all eight fields, treating null
 * fields as matching only null, so two separately built comments with the same strings are equal
 * and collapse to one entry in a HashSet or HashMap key. Instances are mutable, so changing a
 * field after the object is placed in a hash-based collection changes its hash and can make it
 * unreachable there.
 */
package com.mp.entity;

import java.io.Serializable;

public class VedioComment implements Serializable {

	/**
	 * Fixed serialization version; a changed value makes previously serialized comments fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 9142270499237416657L;
	private String review_id;
	private String video_id;
	private String review_str;
	private String status;
	private String userlike;
	private String date_time;
	private String user_nickname;
	private String user_photo;

	/**
	 * Leaves all eight fields null; such an instance equals any other all-null VedioComment.
	 */
	public VedioComment() {
		super();
	}

	/**
	 * Parameters are all Strings in field order, so swapped arguments compile without complaint;
	 * only their position tells them apart.
	 */
	public VedioComment(String review_id, String video_id, String review_str,
			String status, String userlike, String date_time,
			String user_nickname, String user_photo) {
		super();
		this.review_id = review_id;
		this.video_id = video_id;
		this.review_str = review_str;
		this.status = status;
		this.userlike = userlike;
		this.date_time = date_time;
		this.user_nickname = user_nickname;
		this.user_photo = user_photo;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getReview_id() {
		return review_id;
	}

	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public String getReview_str() {
		return review_str;
	}

	public void setReview_str(String review_str) {
		this.review_str = review_str;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserlike() {
		return userlike;
	}

	public void setUserlike(String userlike) {
		this.userlike = userlike;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	/**
	 * Folds each field's hash into a running value multiplied by 31, in a fixed field order, with
	 * null contributing 0; an all-null comment therefore hashes to 31 to the eighth power wrapped
	 * by int overflow. Any field added to equals must be added here too, or equal objects could
	 * hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((date_time == null) ? 0 : date_time.hashCode());
		result = prime * result
				+ ((review_id == null) ? 0 : review_id.hashCode());
		result = prime * result
				+ ((review_str == null) ? 0 : review_str.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result
				+ ((user_nickname == null) ? 0 : user_nickname.hashCode());
		result = prime * result
				+ ((user_photo == null) ? 0 : user_photo.hashCode());
		result = prime * result
				+ ((userlike == null) ? 0 : userlike.hashCode());
		result = prime * result
				+ ((video_id == null) ? 0 : video_id.hashCode());
		return result;
	}

	/**
	 * Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
	 * VedioComment even with identical fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The cast is safe only because the class check above has already rejected other types.
		VedioComment other = (VedioComment) obj;
		// Each field follows the same pattern: both null passes, one null fails, otherwise
		// String.equals decides; the first mismatch returns false without checking the rest.
		if (date_time == null) {
			if (other.date_time != null)
				return false;
		} else if (!date_time.equals(other.date_time))
			return false;
		if (review_id == null) {
			if (other.review_id != null)
				return false;
		} else if (!review_id.equals(other.review_id))
			return false;
		if (review_str == null) {
			if (other.review_str != null)
				return false;
		} else if (!review_str.equals(other.review_str))
			return false;
		if (status == null) {
			if (other.status != null)
				return false;
		} else if (!status.equals(other.status))
			return false;
		if (user_nickname == null) {
			if (other.user_nickname != null)
				return false;
		} else if (!user_nickname.equals(other.user_nickname))
			return false;
		if (user_photo == null) {
			if (other.user_photo != null)
				return false;
		} else if (!user_photo.equals(other.user_photo))
			return false;
		if (userlike == null) {
			if (other.userlike != null)
				return false;
		} else if (!userlike.equals(other.userlike))
			return false;
		if (video_id == null) {
			if (other.video_id != null)
				return false;
		} else if (!video_id.equals(other.video_id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ResultList [review_id=" + review_id + ", video_id=" + video_id
				+ ", review_str=" + review_str + ", status=" + status
				+ ", userlike=" + userlike + ", date_time=" + date_time
				+ ", user_nickname=" + user_nickname + ", user_photo="
				+ user_photo + "]";
	}

}
