/*
 * Holds per-user counts of ten kinds of items, keyed by a record id and a user id, as a mutable
 * bean. Counts are plain ints with no bounds, so setters and the constructor accept negatives and
 * the class never adds to or subtracts from them itself. Unlike the other entities it does not
 * implement Serializable.
 */
package com.mp.entity;

public class VirtuaWealth {
	private String virtual_wealth_id;

	public String getVirtual_wealth_id() {
		return virtual_wealth_id;
	}

	public void setVirtual_wealth_id(String virtual_wealth_id) {
		this.virtual_wealth_id = virtual_wealth_id;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	/**
	 * Declared after the accessors that use it; in Java field position within the class does not
	 * affect access.
	 */
	private String user_Id;
	/**
	 * The ten counters default to 0 when the no-arg constructor is used, so an unset counter reads
	 * the same as an explicit zero.
	 */
	private int rose;
	private int lily;
	private int car1;
	private int car2;
	private int tool5;
	private int tool6;
	private int tool7;
	private int tool8;
	private int tool9;
	private int tool10;

	public int getRose() {
		return rose;
	}

	public void setRose(int rose) {
		this.rose = rose;
	}

	public int getLily() {
		return lily;
	}

	public void setLily(int lily) {
		this.lily = lily;
	}

	public int getCar1() {
		return car1;
	}

	public void setCar1(int car1) {
		this.car1 = car1;
	}

	public int getCar2() {
		return car2;
	}

	public void setCar2(int car2) {
		this.car2 = car2;
	}

	public int getTool5() {
		return tool5;
	}

	public void setTool5(int tool5) {
		this.tool5 = tool5;
	}

	public int getTool6() {
		return tool6;
	}

	public void setTool6(int tool6) {
		this.tool6 = tool6;
	}

	public int getTool7() {
		return tool7;
	}

	public void setTool7(int tool7) {
		this.tool7 = tool7;
	}

	public int getTool8() {
		return tool8;
	}

	public void setTool8(int tool8) {
		this.tool8 = tool8;
	}

	public int getTool9() {
		return tool9;
	}

	public void setTool9(int tool9) {
		this.tool9 = tool9;
	}

	public int getTool10() {
		return tool10;
	}

	public void setTool10(int tool10) {
		this.tool10 = tool10;
	}

	/**
	 * Ten consecutive int parameters follow field order exactly, so a misplaced argument silently
	 * lands in the wrong counter.
	 */
	public VirtuaWealth(String virtual_wealth_id, String user_Id, int rose,
			int lily, int car1, int car2, int tool5, int tool6, int tool7,
			int tool8, int tool9, int tool10) {
		super();
		this.virtual_wealth_id = virtual_wealth_id;
		this.user_Id = user_Id;
		this.rose = rose;
		this.lily = lily;
		this.car1 = car1;
		this.car2 = car2;
		this.tool5 = tool5;
		this.tool6 = tool6;
		this.tool7 = tool7;
		this.tool8 = tool8;
		this.tool9 = tool9;
		this.tool10 = tool10;
	}

	public VirtuaWealth() {
		super();
	}

	/**
	 * Prints every field, both ids and all ten counts, in declaration order.
	 */
	@Override
	public String toString() {
		return "VirtuaWealth [virtual_wealth_id=" + virtual_wealth_id
				+ ", user_Id=" + user_Id + ", rose=" + rose + ", lily=" + lily
				+ ", car1=" + car1 + ", car2=" + car2 + ", tool5=" + tool5
				+ ", tool6=" + tool6 + ", tool7=" + tool7 + ", tool8=" + tool8
				+ ", tool9=" + tool9 + ", tool10=" + tool10 + "]";
	}

}
