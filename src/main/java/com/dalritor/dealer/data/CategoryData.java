/*
 * Holds the car catalogue from the server as lists of string maps for brands, hot brands and
 * models, each filled by its Load method from a JSON array. Models point to their brand through
 * the parent slug; getModelsByBrand, search and autocomplete use that slug to group results and to
 * look up brand names in mBrandList. The Load methods only append, so calling one twice duplicates
 * entries.
 */
package com.dalritor.dealer.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalritor.dealer.bean.HotBrand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryData implements Parcelable {
	
	/**
	 * One search hit: either a brand (mIsBrand true, only the brand fields set) or a model with
	 * its parent brand's slug and, when found, that brand's name.
	 */
	public static class SearchResult implements Serializable{
		public String mBrandName = null;
		public String mBrandSlug = null; 
		public String mModelName = null;
		public String mModelSlug = null;
		public String mModelThumbnail = null;
		public boolean mIsBrand = false; 
	}
	
	public List<Map<String, String>> mBrandList = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> mModelList = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> mHotBrandList = new ArrayList<Map<String, String>>();
	
	public Map<String, List<Map<String, String>>> mBrandModelMap = new HashMap<String, List<Map<String,String>>>();
	public Map<String, Bitmap> mBrandLogoImg = new HashMap<String, Bitmap>();
	public Map<String, Bitmap> mModelLogoImg = new HashMap<String, Bitmap>();
	public List<HotBrand> hotBrand = new ArrayList<HotBrand>();
	
	public CategoryData () {
	}
	
	/**
	 * A fixed placeholder entry with slug ulimtd_slug and logo localimage is always added first,
	 * so index 0 is never a server brand. A malformed item stops the loop, and the items read
	 * before it stay in the list.
	 */
	public void LoadBrandData(JSONArray json) {
		try {
			HashMap<String, String> ulmtdBrandMap = new HashMap<String, String>();
			ulmtdBrandMap.put("name", "不限品牌");
			ulmtdBrandMap.put("slug", "ulimtd_slug");
			ulmtdBrandMap.put("first_letter", "热门品牌");
			ulmtdBrandMap.put("logo_img", "localimage");
			mBrandList.add(ulmtdBrandMap);
			
			for (int i = 0; i < json.length(); i++) {
				JSONObject brandItem = json.getJSONObject(i);
				HashMap<String, String> brandMap = new HashMap<String, String>();
				brandMap.put("name", brandItem.getString("name"));
				brandMap.put("slug", brandItem.getString("slug"));
				brandMap.put("first_letter", brandItem.getString("first_letter"));
				brandMap.put("logo_img", brandItem.getString("logo_img"));
				mBrandList.add(brandMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan over mBrandList; if several entries share the slug the last one wins, and an
	 * unknown or null brand returns the empty string.
	 */
	public String getLogoByBrand(String brand){
		String url = "";
		for (int i = 0; i < mBrandList.size(); i++) {
			if(mBrandList.get(i).get("slug").equals(brand)){
				url = mBrandList.get(i).get("logo_img");
			}
		}
		
		return url;	
	}
	
	/**
	 * Fills two views of the same items in the same order, a map list and HotBrand objects. Any
	 * exception, not only a JSON one, ends the loop, and both keep the items read so far.
	 */
	public void LoadHotBrandData(JSONArray json) {
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject brandItem = json.getJSONObject(i);
				HashMap<String, String> brandMap = new HashMap<String, String>();
				brandMap.put("name", brandItem.getString("name"));
				brandMap.put("slug", brandItem.getString("slug"));
				brandMap.put("logo_img", brandItem.getString("logo_img"));
				mHotBrandList.add(brandMap);
				HotBrand brand = new HotBrand();
				brand.setName(brandItem.getString("name"));
				brand.setSlug(brandItem.getString("slug"));
				brand.setLogo_img(brandItem.getString("logo_img"));
				hotBrand.add(brand);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Every field, including keywords and thumbnail, must be present in each item; the first item
	 * that lacks one ends loading and keeps the models read before it.
	 */
	public void LoadModelData(JSONArray json) {
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject modelItem = json.getJSONObject(i);
				HashMap<String, String> modelMap = new HashMap<String, String>();
				modelMap.put("name", modelItem.getString("name"));
				modelMap.put("slug", modelItem.getString("slug"));
				modelMap.put("parent", modelItem.getString("parent"));
				modelMap.put("logo_img", modelItem.getString("logo_img"));
				modelMap.put("thumbnail", modelItem.getString("thumbnail"));
				modelMap.put("keywords", modelItem.getString("keywords"));
				mModelList.add(modelMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only brands, hot brands and mBrandModelMap are written; models, logo bitmaps and the
		// hotBrand objects are not carried through the parcel.
		dest.writeList(mBrandList);
		dest.writeList(mHotBrandList);
		dest.writeMap(mBrandModelMap);
	}
	
	/**
	 * Returns a new list that starts with a placeholder model (slug ulimtd_slug) and then holds
	 * every model whose parent equals the brand slug, in mModelList order; with no matches it
	 * holds only the placeholder.
	 */
	public List<Map<String, String>> getModelsByBrand(String brand){
		List<Map<String, String>> modelsUnderBrand = new LinkedList<Map<String,String>>();
		HashMap<String, String> modelMap = new HashMap<String, String>();
		modelMap.put("name", "不限车型");
		modelMap.put("slug", "ulimtd_slug");
		modelMap.put("logo_img", "localimage");
		modelsUnderBrand.add(modelMap);
		for(int i = 0;i<mModelList.size();i++){
			if(mModelList.get(i).get("parent").equals(brand)){
			modelsUnderBrand.add(mModelList.get(i));
			}
		}
		return modelsUnderBrand;
	}
	
	/**
	 * Substring match against the keywords, name or slug of each model entry, with no limit on
	 * results; an empty query matches every entry.
	 */
	public List<SearchResult> search(String keywords) {
		List<SearchResult> results = new ArrayList<SearchResult>();
		Iterator<Map<String, String>> iter = mModelList.iterator();
		
		while (iter.hasNext()) {
			Map<String, String> key = iter.next();			
			if (key.get("keywords").contains(keywords)
					|| key.get("name").contains(keywords)
					|| key.get("slug").contains(keywords)) {	
				SearchResult rlt = new SearchResult();
				// A parent that is missing or is the text null marks the entry as a brand rather
				// than a model.
				if (key.get("parent") != null && !key.get("parent").equals("null")) {
					rlt.mIsBrand = false;
					rlt.mBrandSlug = key.get("parent"); 
					rlt.mModelSlug = key.get("slug");
					rlt.mModelName = key.get("name");
					rlt.mModelThumbnail = key.get("thumbnail");
					
					Iterator<Map<String, String>> brandIter = mBrandList.iterator();
					while (brandIter.hasNext()) {
						Map<String, String> brand = brandIter.next();
						// mBrandName stays null when the parent slug is not in mBrandList, for
						// example before LoadBrandData has run.
						if (brand.get("slug").equals(rlt.mBrandSlug)) {
							rlt.mBrandName = brand.get("name");
							break;
						}
					}
				} else {
					rlt.mIsBrand = true;
					rlt.mBrandSlug = key.get("slug");
					rlt.mBrandName = key.get("name");
				}
				
				results.add(rlt);
			}
		}
		
		return results;
	}
	
	/**
	 * Same classification as search, but matching by prefix, leaving thumbnails unset and stopping
	 * after ten hits; for example, an empty query returns the first ten model entries in list
	 * order.
	 */
	public List<SearchResult> autocomplete(String keywords) {
		List<SearchResult> results = new ArrayList<SearchResult>();
		Iterator<Map<String, String>> iter = mModelList.iterator();
		int count = 0;
		int max = 10;
		
		while (iter.hasNext()) {
			Map<String, String> key = iter.next();
			if (key.get("name").startsWith(keywords)
					|| key.get("keywords").startsWith(keywords)
					|| key.get("slug").startsWith(keywords)) {								
				SearchResult rlt = new SearchResult();
				if (key.get("parent") != null && !key.get("parent").equals("null")) {
					rlt.mIsBrand = false;
					rlt.mBrandSlug = key.get("parent"); 
					rlt.mModelSlug = key.get("slug");
					rlt.mModelName = key.get("name");
					
					Iterator<Map<String, String>> brandIter = mBrandList.iterator();
					while (brandIter.hasNext()) {
						Map<String, String> brand = brandIter.next();
						if (brand.get("slug").equals(rlt.mBrandSlug)) {
							rlt.mBrandName = brand.get("name");
							break;
						}
					}
				} else {
					rlt.mIsBrand = true;
					rlt.mBrandSlug = key.get("slug");
					rlt.mBrandName = key.get("name");
				}
				
				results.add(rlt);
				
				if (++count >= max) {
					break;
				}
			}
		}
		
		return results;
	}
}
