// Replacement for part of the dhroid library: the static settings the app assigns at start.
package net.duohuo.dhroid;

import java.util.HashMap;
import java.util.Map;

public class Const {
	// Names of the paging parameters a list request sends.
	public static String netadapter_page_no = "page";
	public static String netadapter_step = "step";
	public static int netadapter_step_default = 10;
	// Names of the members of an answer that lists read.
	public static String response_total = "total";
	public static String response_data = "data";
	// An answer succeeds when its member response_success equals response_result_status.
	public static String response_success = "status";
	public static String response_result_status = "success";
	public static int DATABASE_VERSION = 1;
	// Headers sent with every request.
	public static Map<String, String> headMap = new HashMap<String, String>();
}
