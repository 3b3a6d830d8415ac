/*
 * Holds a hot brand's name, slug and logo_img as they are set; nothing in this class reads them
 * back.
 */
package com.dalritor.dealer.bean;

/**
 * 热门品牌
 */
public class HotBrand {
	private String name;
	private String slug;
	private String logo_img;

	public void setName(String name) {
		this.name = name;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setLogo_img(String logo_img) {
		this.logo_img = logo_img;
	}
}
