/*
 * One shared instance, made on the first getInstance call, carries the car's details from screen
 * to screen. These are its brand, model and detail choice, year, month, mileage and city, up to
 * three photo paths, and the selling fields. Nothing in this class resets it, so each value stays
 * until a setter replaces it.
 */
package com.dalritor.dealer.data;

/**
 * The car being valued or sold: AssessmentActivity and SellCarActivity fill it in, the valuation
 * screens read it.
 */
public class AssessmentData {
	private static AssessmentData instance;

	private String brandName;
	private String brandSlug;
	/**
	 * modelName and modelDetailName are public and can be read without a getter; every other field
	 * goes through an accessor.
	 */
	public String modelName;
	private String modelSlug;
	public String modelDetailName;
	private String modelDetailSlug;
	private String modelThumbnail;
	/**
	 * Year, month and mileage are kept as strings, exactly as set, and are never parsed here.
	 */
	private String year;
	private String month;
	private String mile;
	private String city;
	private String car_id;
	private String intent;
	private String message;
	/**
	 * Three separate photo slots, each a path string and null until set.
	 */
	private String firstPath;
	private String secondPath;
	private String thirdPath;
	private String pricetype;
	private String dealers;
	private String new_model;
	private String new_model_detail;
	private String new_brand;
	/**
	 * An int, so it reads 0 until setType is called.
	 */
	private int type;

	/**
	 * synchronized so that the first calls, even from two threads, share one instance.
	 */
	public static synchronized AssessmentData getInstance() {
		if (instance == null) {
			instance = new AssessmentData();
		}
		return instance;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandSlug() {
		return brandSlug;
	}

	public void setBrandSlug(String brandSlug) {
		this.brandSlug = brandSlug;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelSlug() {
		return modelSlug;
	}

	public void setModelSlug(String modelSlug) {
		this.modelSlug = modelSlug;
	}

	public void setModelDetailName(String modelDetailName) {
		this.modelDetailName = modelDetailName;
	}

	public String getModelDetailSlug() {
		return modelDetailSlug;
	}

	public void setModelDetailSlug(String modelDetailSlug) {
		this.modelDetailSlug = modelDetailSlug;
	}

	public void setModelThumbnail(String modelThumbnail) {
		this.modelThumbnail = modelThumbnail;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFirstPath() {
		return firstPath;
	}

	public void setFirstPath(String firstPath) {
		this.firstPath = firstPath;
	}

	public String getSecondPath() {
		return secondPath;
	}

	public void setSecondPath(String secondPath) {
		this.secondPath = secondPath;
	}

	public String getThirdPath() {
		return thirdPath;
	}

	public void setThirdPath(String thirdPath) {
		this.thirdPath = thirdPath;
	}

	public String getPricetype() {
		return pricetype;
	}

	public String getDealers() {
		return dealers;
	}

	public String getNew_model() {
		return new_model;
	}

	public String getNew_model_detail() {
		return new_model_detail;
	}

	public String getNew_brand() {
		return new_brand;
	}

	public void setType(int type) {
		this.type = type;
	}
}
