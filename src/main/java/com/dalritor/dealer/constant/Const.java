/*
 * Upload result codes, an upload endpoint on a host separate from API.Baseurl, and the database
 * file name and schema version.
 */
package com.dalritor.dealer.constant;

public class Const {

	public static final int UPLOAD_SUCCESS = 10000;
	public static final int UPLOAD_FAIL = 10001;
	public static final String UPLOAD_URL = "http://api6.usedcar.example/mobile/sell-car/img/upload/";
	public static String DataBaseName = "dalritor.db";
	public static int DBVersion = 7;
}
