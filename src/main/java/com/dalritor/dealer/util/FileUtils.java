/*
 * Reads and writes whole files as UTF-8 text and turns failures into return values. A write
 * returns false on failure. A read returns null for a missing, unreadable or unparsable file, so
 * callers test for null instead of catching. Each call opens and closes its own stream.
 */
package com.dalritor.dealer.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the data files kept in the app's root path.
 */
public class FileUtils {

	/**
	 * Writes content to dir/name in UTF-8, replacing the file. Returns false when it can't.
	 */
	public boolean writeFile(String dir, String name, String content) {
		FileOutputStream out = null;
		try {
			// The result of mkdirs is ignored; a folder that cannot be made shows up when the
			// stream below fails to open.
			new File(dir).mkdirs();
			// A FileOutputStream opened without append truncates any existing file.
			out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both the success and failure paths. close swallows its own errors, so a
			// failed close does not change the returned value.
			close(out);
		}
	}

	/**
	 * Returns null when the file is absent or does not hold a JSON object.
	 */
	public JSONObject readFile2JsonObject(String dir, String name) {
		String text = readFile(dir, name);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns null when the file is absent or does not hold a JSON array.
	 */
	public JSONArray readFile2JsonArray(String dir, String name) {
		String text = readFile(dir, name);
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	private String readFile(String dir, String name) {
		File file = new File(dir, name);
		// isFile is false both for a missing path and for a directory, and both read as null.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two 4096-byte reads still decodes whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Accepts null, so a finally block can call it even when the stream was never opened.
	 */
	private void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
