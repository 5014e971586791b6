/*
 * Serializable record of one video, with every field a string. The shown fragments read it through
 * ShowVedioActivity.entity. The detail page shows its name and introduction. The comment page
 * sends its id as video_id when page is "bendi". It has no equals, so instances compare by
 * identity.
 */
package com.mp.entity;

import java.io.Serializable;

public class ShiPinEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String picAddress;
	private String shiPinAddress;
	private String introduce;
	private String userId;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicAddress() {
		return picAddress;
	}

	public void setPicAddress(String picAddress) {
		this.picAddress = picAddress;
	}

	public String getShiPinAddress() {
		return shiPinAddress;
	}

	public void setShiPinAddress(String shiPinAddress) {
		this.shiPinAddress = shiPinAddress;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
