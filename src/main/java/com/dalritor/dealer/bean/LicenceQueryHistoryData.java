/*
 * ORMLite-mapped record of a past violation query, holding plate, engine number, city and province
 * short name. plateNumber is the table id, so each plate number is a unique key in the table.
 */
package com.dalritor.dealer.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LicenceQueryHistoryData {
	/**
	 * No-argument constructor, which ORMLite requires to build objects from rows read back from
	 * the table.
	 */
	public LicenceQueryHistoryData() {
	}

	public LicenceQueryHistoryData(String plateNumber, String enginenNumber,
			String city, String provNameForShort) {
		this.plateNumber = plateNumber;
		this.engineNumber = enginenNumber;
		this.city = city;
		this.provNameForShort = provNameForShort;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvNameForShort() {
		return provNameForShort;
	}

	public void setProvNameForShort(String provNameForShort) {
		this.provNameForShort = provNameForShort;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	@DatabaseField(id = true)
	private String plateNumber;
	@DatabaseField
	private String engineNumber;
	@DatabaseField
	private String city;
	@DatabaseField
	private String provNameForShort;

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getEngineNumber() {
		return engineNumber;
	}
}
