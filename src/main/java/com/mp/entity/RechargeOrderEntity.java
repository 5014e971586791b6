/*
 * Plain holder for one recharge order: user, order number and name, state, amount and two times.
 * It is not Serializable and has no equals or hashCode. It cannot be put in a Bundle with
 * putSerializable, and instances compare by identity.
 */
package com.mp.entity;

public class RechargeOrderEntity {
	private String user_id;
	private String user_name;
	private String content_no;
	private String content_name;
	/**
	 * The only int field; it reads 0 until set.
	 */
	private int content_states;
	/**
	 * The amount and both times stay text; nothing here parses or checks them.
	 */
	private String money;
	private String create_time;
	private String payment_time;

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

	public String getContent_no() {
		return content_no;
	}

	public void setContent_no(String content_no) {
		this.content_no = content_no;
	}

	public String getContent_name() {
		return content_name;
	}

	public void setContent_name(String content_name) {
		this.content_name = content_name;
	}

	public int getContent_states() {
		return content_states;
	}

	public void setContent_states(int content_states) {
		this.content_states = content_states;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPayment_time() {
		return payment_time;
	}

	public void setPayment_time(String payment_time) {
		this.payment_time = payment_time;
	}
}
