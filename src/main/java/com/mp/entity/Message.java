/*
 * Serializable chat message, so it can travel in a Bundle as ReceiveMessageBizImpl sends it. Its
 * fields mirror MessageDAO's columns, plus fromHollyName and num, which that DAO never stores.
 */
package com.mp.entity;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private String from;
	private String to;
	private String body;
	/**
	 * Milliseconds or other long stamp; MessageDAO sorts conversations on it.
	 */
	private long time;
	/**
	 * Set by ReceiveMessageBizImpl to a ChatUtil.getTag value such as "chat" or "image".
	 */
	private String type;
	/**
	 * 1 means unread and 0 read, as MessageDAO counts them.
	 */
	private int read;
	private String bitMapAddress;
	private String fromHollyName;
	/**
	 * Unread count filled by MessageDAO.queryLast; 0 when unset.
	 */
	private int num;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getbitMapAddress() {
		return bitMapAddress;
	}

	public void setbitMapAddress(String bitMapAddress) {
		this.bitMapAddress = bitMapAddress;
	}

	public String getFromHollyName() {
		return fromHollyName;
	}

	public void setFromHollyName(String fromHollyName) {
		this.fromHollyName = fromHollyName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
