/*
 * Parses one violation-query response into totals and a list of per-record string maps for
 * display. The constructor reads count first, and only when it is positive does it walk
 * data.record_list, copying six fields per record while summing points, fines and untreated
 * records. A parsing error is printed and leaves whatever was set up to that point.
 */
package com.dalritor.dealer.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenceRecordData implements Serializable {
	private static final long serialVersionUID = 1502595512199166524L;
	private int count;
	private int forfeit;
	private int fen = 0;
	private int unDealt;
	private int totalmoney = 0;
	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private String plateNumber;

	public LicenceRecordData(String plateNumber, JSONObject json) {
		try {
			this.plateNumber = plateNumber;
			count = json.getInt("count");
			// A zero or negative count skips the data object entirely, so forfeit, fen, unDealt
			// and totalmoney all stay 0 and the list is empty.
			if (count <= 0) {
				recordList = new ArrayList<Map<String, String>>();
			} else {
				JSONObject data = json.getJSONObject("data");
				forfeit = data.getInt("forfeit");
				JSONArray records = data.getJSONArray("record_list");
				recordList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < records.length(); i++) {
					JSONObject record = records.getJSONObject(i);
					Map<String, String> recordMap = new HashMap<String, String>();
					String chuli = record.getString("chuli");
					// Exact match on the literal status string; records with any other chuli value
					// are not counted.
					if (chuli.equals("未处理")) {
						unDealt++;
					}
					recordMap.put("chuli", chuli);
					recordMap.put("area", record.getString("area"));
					recordMap.put("fen", record.getString("fen"));
					recordMap.put("money", record.getString("money"));
					recordMap.put("act", record.getString("act"));
					recordMap.put("date", record.getString("date"));
					// fen and money are stored as strings in the map but also summed as ints; for
					// example, records with fen 3 and 6 and money 200 and 100 give fen 9 and
					// totalmoney 300.
					fen += record.getInt("fen");
					totalmoney += record.getInt("money");
					recordList.add(recordMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public int getCount() {
		return count;
	}
	public int getForfeit() {
		return forfeit;
	}
	public int getFen() {
		return fen;
	}

	public List<Map<String, String>> getRecordList() {
		return recordList;
	}

	public int getUnDealt() {
		return unDealt;
	}
	public int getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(int totalmoney) {
		this.totalmoney = totalmoney;
	}

}
