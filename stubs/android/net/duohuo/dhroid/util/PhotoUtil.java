// Replacement for part of the dhroid library: camera, gallery and crop intents, and reading, squaring and saving photos.
package net.duohuo.dhroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {
	/** The longest side of a bitmap read by getLocalImage. */
	private static final int MAX_SIDE = 1280;

	/** Asks whether to take a photo (into file, answered to takeCode) or pick one (pickCode). */
	public static void getPhoto(final Activity activity, final int takeCode, final int pickCode,
			final File file) {
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto(activity, takeCode, file);
						} else {
							pickPhoto(activity, pickCode);
						}
					}
				}).show();
	}

	/** Starts the camera writing its photo into file. */
	public static void takePhoto(Activity activity, int requestCode, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts the gallery; the answer's data is the picked image's uri. */
	private static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Crops the picked image (data of a pick answer) into outPath. */
	public static void onPhotoFromPick(Activity activity, int requestCode, String outPath,
			Intent data, int aspectX, int aspectY, int outputX) {
		cropImage(activity, requestCode, data.getData(), new File(outPath), aspectX, aspectY, outputX);
	}

	/** Crops the photo the camera wrote to path into the same file. */
	public static void onPhotoFromCamera(Activity activity, int requestCode, String path,
			int aspectX, int aspectY, int outputX) {
		File file = new File(path);
		cropImage(activity, requestCode, Uri.fromFile(file), file, aspectX, aspectY, outputX);
	}

	/** Starts the crop of uri at aspectX:aspectY, outputX pixels wide, written to out. */
	private static void cropImage(Activity activity, int requestCode, Uri uri, File out,
			int aspectX, int aspectY, int outputX) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputX * aspectY / aspectX);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/** Reads an image file, scaled down so its longest side is at most 1280 (null when unreadable). */
	public static Bitmap getLocalImage(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** The centre square of bitmap. */
	private static Bitmap toSquare(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
	}

	/** Writes bitmap to file as JPEG; false when it could not be written. */
	private static boolean saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Writes the centre square of bitmap to file; nothing for a null bitmap. */
	public static boolean saveLocalImageSquare(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		return saveBitmap(toSquare(bitmap), file);
	}
}
