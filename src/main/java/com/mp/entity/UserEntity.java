/*
 * Carries one user record as a mutable JavaBean: twenty-one String fields, two String arrays and
 * one int, read and written only through plain getters and setters, with no validation or
 * conversion. Callers either fill it through the twenty-argument constructor or start from the
 * empty constructor and use setters. Fields the constructor does not take (date_time, mail,
 * purpose) always need a separate setter call. Because it implements Serializable, instances can
 * be written out whole by Java serialization.
 */
package com.mp.entity;

import java.io.Serializable;
import java.util.Arrays;

public class UserEntity implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4L;
	private String user_id;
	private String password;
	private String level;
	private String hollyname;
	private String family;
	private String gender;
	private String identity;
	private String income;
	private String fans;
	private String user_account;
	private String alipay_account;
	private String weixinpay_account;
	private String name;
	private String user_picture;

	private String ip_address;
	private String vitual_gold;

	/**
	 * Array fields are kept by reference: the setter and constructor store the caller's array and
	 * the getter hands back the same array, so changing its elements later changes this object
	 * too.
	 */
	private String[] temper;
	private String age;
	private String salary;
	private String[] position;
	private String date_time;
	private String mail;
	/**
	 * Primitive, so it reads 0 until setPurpose is called; no constructor sets it.
	 */
	private int purpose;

	public int getPurpose() {
		return purpose;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	/**
	 * Assigns twenty fields in declaration order; date_time and mail stay null and purpose stays
	 * 0, so callers set those afterwards if they need them.
	 */
	public UserEntity(String user_id, String password, String level,
			String hollyname, String family, String gender, String identity,
			String income, String fans, String user_account,
			String alipay_account, String weixinpay_account, String name,
			String user_picture, String ip_address, String vitual_gold,
			String[] temper, String age, String salary, String[] position) {
		super();
		this.user_id = user_id;
		this.password = password;
		this.level = level;
		this.hollyname = hollyname;
		this.family = family;
		this.gender = gender;
		this.identity = identity;
		this.income = income;
		this.fans = fans;
		this.user_account = user_account;
		this.alipay_account = alipay_account;
		this.weixinpay_account = weixinpay_account;
		this.name = name;
		this.user_picture = user_picture;
		this.ip_address = ip_address;
		this.vitual_gold = vitual_gold;
		this.temper = temper;
		this.age = age;
		this.salary = salary;
		this.position = position;
	}

	/**
	 * Leaves every reference field null and purpose at 0, for filling field by field through
	 * setters.
	 */
	public UserEntity() {
		super();
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getHollyname() {
		return hollyname;
	}

	public void setHollyname(String hollyname) {
		this.hollyname = hollyname;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public void setAlipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getWeixinpay_account() {
		return weixinpay_account;
	}

	public void setWeixinpay_account(String weixinpay_account) {
		this.weixinpay_account = weixinpay_account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_picture() {
		return user_picture;
	}

	public void setUser_picture(String user_picture) {
		this.user_picture = user_picture;
	}

	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public String getVitual_gold() {
		return vitual_gold;
	}

	public void setVitual_gold(String vitual_gold) {
		this.vitual_gold = vitual_gold;
	}

	public String[] getTemper() {
		return temper;
	}

	/**
	 * Stores the given array itself, not a copy; a null here makes toString print "temper=null".
	 */
	public void setTemper(String[] temper) {
		this.temper = temper;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String[] getPosition() {
		return position;
	}

	/**
	 * Same reference rule as setTemper: later edits to the passed array show through getPosition.
	 */
	public void setPosition(String[] position) {
		this.position = position;
	}

	/**
	 * Arrays are rendered with Arrays.toString, so a position of {"a","b"} appears as
	 * "position=[a, b]" rather than an array identity string; mail and purpose are not part of the
	 * output.
	 */
	@Override
	public String toString() {
		return "UserEntity [user_id=" + user_id + ", password=" + password
				+ ", level=" + level + ", hollyname=" + hollyname + ", family="
				+ family + ", gender=" + gender + ", identity=" + identity
				+ ", income=" + income + ", fans=" + fans + ", user_account="
				+ user_account + ", alipay_account=" + alipay_account
				+ ", weixinpay_account=" + weixinpay_account + ", name=" + name
				+ ", user_picture=" + user_picture + ", ip_address="
				+ ip_address + ", vitual_gold=" + vitual_gold
				+ ", persional_pic="
				+ ", temper=" + Arrays.toString(temper) + ", age=" + age
				+ ", salary=" + salary + ", position="
				+ Arrays.toString(position) + ", date_time=" + date_time + "]";
	}

	/**
	 * The int argument goes straight into purpose, with no range check, so any int, negative
	 * included, is kept.
	 */
	public void setPurpose(int type) {
		this.purpose = type;
	}

}
