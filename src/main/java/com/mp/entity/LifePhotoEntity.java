/*
 * Serializable holder for one life photo entry; every field is a string, set and read through
 * plain accessors. It has no equals or hashCode, so two instances are equal only when they are the
 * same object.
 */
package com.mp.entity;

import java.io.Serializable;

public class LifePhotoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nearbylife_id;
	private String user_id;
	private String picture;
	private String date_time;

	public String getNearbylife_id() {
		return nearbylife_id;
	}

	public void setNearbylife_id(String nearbylife_id) {
		this.nearbylife_id = nearbylife_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
}
