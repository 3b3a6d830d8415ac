/*
 * Each method passes its arguments unchanged to the dhroid PhotoUtil method of the same purpose,
 * so the app calls them in order: the camera shot first, then the crop on the returned result,
 * then reading the image back.
 */
package com.dalritor.dealer.util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The photo steps SellCarActivity takes, on dhroid's PhotoUtil: a camera shot to a path, its crop,
 * reading it back.
 */
public class PhotoUtil {

	/**
	 * Opens the camera; the shot is written to path and the result comes back as requestCode.
	 */
	public static void getPhotoFromCamera(Activity activity, int requestCode, String path) {
		// The path string becomes a File here, and the shot is written to that File.
		net.duohuo.dhroid.util.PhotoUtil.takePhoto(activity, requestCode, new File(path));
	}

	/**
	 * The path, aspect ratio and output width go to dhroid unchanged; the path is passed as a
	 * string.
	 */
	public static void onPhotoFromCamera(Activity activity, int requestCode, String path,
			int aspectX, int aspectY, int outputX) {
		net.duohuo.dhroid.util.PhotoUtil.onPhotoFromCamera(activity, requestCode, path, aspectX,
				aspectY, outputX);
	}

	public static Bitmap getLocalImage(File file) {
		return net.duohuo.dhroid.util.PhotoUtil.getLocalImage(file);
	}
}
