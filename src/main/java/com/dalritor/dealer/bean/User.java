/*
 * There is one User per process, made on the first getInstance call. KmlGlobalCodeHandler turns
 * off its login flag when the server answers not_login.
 */
package com.dalritor.dealer.bean;

/**
 * 当前登录的用户
 */
public class User {
	private static User instance;

	/**
	 * The text fields start as empty strings, not null, so getUserId and getCompany return ""
	 * until they are set.
	 */
	private String userId = "";
	private boolean islogin = false;
	private String company = "";
	private String name = "";
	private String phone = "";
	private String headUrl = "";

	/**
	 * synchronized so two threads making the first call cannot build two instances.
	 */
	public static synchronized User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
