/*
 * Holds one user's profile: names, gender, age, province, distance, avatar address, gold, purpose
 * and temper tags. Identity rests only on user_id and name. Two entries for the same user with
 * different distance or gold are therefore equal, and a set keeps whichever was added first.
 */
package com.mp.entity;

public class MMEntity {
	private String user_id;
	private String name;
	private String hollyName;
	private String gender;
	/**
	 * Age and virtualGold are strings, so nothing here checks that they are numbers.
	 */
	private String age;
	private String province;
	private double distance;
	private String bitMapAddress;
	private String virtualGold;
	private int purpose;
	/**
	 * The setter stores and the getter returns the same array reference, and the tags play no part
	 * in equality.
	 */
	private String[] temper;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHollyName() {
		return hollyName;
	}

	public void setHollyName(String hollyName) {
		this.hollyName = hollyName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getBitMapAddress() {
		return bitMapAddress;
	}

	public void setBitMapAddress(String bitMapAddress) {
		this.bitMapAddress = bitMapAddress;
	}

	public String getVirtualGold() {
		return virtualGold;
	}

	public void setVirtualGold(String virtualGold) {
		this.virtualGold = virtualGold;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	public String[] getTemper() {
		return temper;
	}

	public void setTemper(String[] temper) {
		this.temper = temper;
	}

	/**
	 * 同一个用户 (user_id 和 name 相同) 视为同一条, 列表合并时用它去重
	 */
	@Override
	public int hashCode() {
		// Example: with both fields null the result is 31 * 31 = 961. It uses the same two fields
		// as equals, so equal objects hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals an MMEntity.
		if (obj == null || getClass() != obj.getClass())
			return false;
		MMEntity other = (MMEntity) obj;
		// Two null names count as equal; a null on one side only does not.
		if (name == null ? other.name != null : !name.equals(other.name))
			return false;
		if (user_id == null ? other.user_id != null : !user_id.equals(other.user_id))
			return false;
		return true;
	}
}
