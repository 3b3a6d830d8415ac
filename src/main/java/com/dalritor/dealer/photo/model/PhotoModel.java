/*
 * Wraps one file path so a list of picked photos can travel through an Intent as a Serializable
 * extra. The path is fixed when the object is made.
 */
package com.dalritor.dealer.photo.model;

import java.io.Serializable;

/**
 * A photo picked from the device, passed between screens by its original file path.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
