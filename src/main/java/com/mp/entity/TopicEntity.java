/*
 * Serializable topic post holding id, author, title, article, photo and time. Only gossip_id
 * decides equality and hash, so sets, maps and removeAll match posts by id whatever their other
 * fields hold.
 */
package com.mp.entity;

import java.io.Serializable;

public class TopicEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Unset ids are 0, so all such posts count as one element.
	 */
	private int gossip_id;
	private String user_id;
	private String gossip_title;
	private String gossip_article;
	private String gossip_photo;
	private String date_time;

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

	public String getGossip_title() {
		return gossip_title;
	}

	public void setGossip_title(String gossip_title) {
		this.gossip_title = gossip_title;
	}

	public String getGossip_article() {
		return gossip_article;
	}

	public void setGossip_article(String gossip_article) {
		this.gossip_article = gossip_article;
	}

	public String getGossip_photo() {
		return gossip_photo;
	}

	public void setGossip_photo(String gossip_photo) {
		this.gossip_photo = gossip_photo;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	/**
	 * 同一个 gossip_id 视为同一条吐槽, 列表合并时用它去重
	 */
	@Override
	public int hashCode() {
		// Example: gossip_id 12 hashes to 43; equal ids always give equal hashes.
		return 31 + gossip_id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The getClass check means a subclass instance never matches.
		if (obj == null || getClass() != obj.getClass())
			return false;
		TopicEntity other = (TopicEntity) obj;
		return gossip_id == other.gossip_id;
	}
}
