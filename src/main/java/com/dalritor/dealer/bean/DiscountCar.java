/*
 * Plain holder for two remaining-time values kept as strings, with a getter and a setter each; no
 * parsing or checking happens here.
 */
package com.dalritor.dealer.bean;

public class DiscountCar {
	private String remain_time;
	private String remain_view_time;

	public String getRemain_view_time() {
		return remain_view_time;
	}

	public void setRemain_view_time(String remain_view_time) {
		this.remain_view_time = remain_view_time;
	}

	public String getRemain_time() {
		return remain_time;
	}

	public void setRemain_time(String remain_time) {
		this.remain_time = remain_time;
	}
}
