/*
 * Mutable holder for the user's city, province and an image-loading flag; the no-argument form
 * starts with the same default string for city and province and with the flag off.
 */
package com.dalritor.dealer.data;

public class ProfileData {
	private String city = "北京";
	private String province = "北京";
	public ProfileData() {
		
	}
	
	private boolean isloadPic = false;
	public ProfileData( String city ,String province ,boolean isloadPic) {
		this.city = city;
		this.province =  province;
		this.isloadPic = isloadPic;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getProv() {
		return province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setProv(String prov) {
		this.province = prov;
	}
	
	public boolean isloadPic() {
		return isloadPic;
	}

	public void setisloadPic(boolean isloadPic) {
		this.isloadPic = isloadPic;
	}

	
	
}
