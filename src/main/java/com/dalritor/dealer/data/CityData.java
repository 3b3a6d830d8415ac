/*
 * Parses the city JSON into two lists indexed by province and also holds mCurrentCity, which
 * starts empty.
 */
package com.dalritor.dealer.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provinces and their cities. mCityList.get(i) holds the cities of mProvList.get(i). The data is
 * an array of {"name": province, "cities": [city, ...]}.
 */
public class CityData {
	public List<String> mProvList = new ArrayList<String>();
	public List<List<String>> mCityList = new ArrayList<List<String>>();
	public String mCurrentCity = "";

	/**
	 * Replaces the provinces and cities held with those of json.
	 */
	public void LoadCityData(JSONArray json) {
		List<String> provList = new ArrayList<String>();
		List<List<String>> cityList = new ArrayList<List<String>>();
		// The new lists are built locally and assigned only at the end, so both fields change
		// together and keep the same indexes.
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject provItem = json.getJSONObject(i);
				JSONArray cities = provItem.getJSONArray("cities");
				List<String> provCities = new ArrayList<String>();
				for (int j = 0; j < cities.length(); j++) {
					provCities.add(cities.getString(j));
				}
				// The name is added only after all its cities are read. A province whose cities
				// fail to parse is added to neither list, so the two lists keep equal length.
				provList.add(provItem.getString("name"));
				cityList.add(provCities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mProvList = provList;
		mCityList = cityList;
	}
}
