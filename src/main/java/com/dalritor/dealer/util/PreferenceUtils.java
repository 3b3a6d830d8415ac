/*
 * Copies an object's own non-static fields of five exact types into a private preferences file
 * named after the class, and builds a new instance from that file. saveObject and loadObject walk
 * getDeclaredFields the same way and use each field's name as its key. So only a load of the same
 * class reads a save, and renaming a field loses its stored value.
 */
package com.dalritor.dealer.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps an object's own String, int, long, float and boolean fields in the SharedPreferences
 * named after its class. Other fields (contexts, helpers) are not kept.
 */
public class PreferenceUtils {
	private Context mContext;

	public PreferenceUtils(Context context) {
		mContext = context;
	}

	public void saveObject(Object obj) {
		// Every field is staged on this one editor, and the single commit at the end writes them
		// together.
		SharedPreferences.Editor editor = getPreferences(obj.getClass()).edit();
		try {
			for (Field field : obj.getClass().getDeclaredFields()) {
				// Static fields belong to the class, not the object, so save and load both skip
				// them.
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				// Without this, get and set throw on private fields.
				field.setAccessible(true);
				Class<?> type = field.getType();
				String key = field.getName();
				// Only exact types match, so Integer, Long, Date or any other object field falls
				// through and is not stored. A null String field comes back from loadObject as ""
				// because that is loadObject's default.
				if (type == String.class) {
					editor.putString(key, (String) field.get(obj));
				} else if (type == int.class) {
					editor.putInt(key, field.getInt(obj));
				} else if (type == long.class) {
					editor.putLong(key, field.getLong(obj));
				} else if (type == float.class) {
					editor.putFloat(key, field.getFloat(obj));
				} else if (type == boolean.class) {
					editor.putBoolean(key, field.getBoolean(obj));
				}
			}
		} catch (IllegalAccessException e) {
			// The catch is outside the loop, so an access failure stops the loop, but the fields
			// staged before it are still committed below.
			e.printStackTrace();
		}
		// commit writes synchronously, so a loadObject right after this returns sees the values.
		editor.commit();
	}

	/**
	 * Always returns an instance (made with the no-argument constructor). A String field never
	 * saved reads as "".
	 */
	public <T> T loadObject(Class<T> clazz) {
		SharedPreferences sp = getPreferences(clazz);
		try {
			// This needs a no-argument constructor that reflection can reach; any failure here or
			// below surfaces as a RuntimeException.
			T obj = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				String key = field.getName();
				if (type == String.class) {
					// Unlike the other types, a missing String key does not keep the constructor's
					// value: it always becomes "".
					field.set(obj, sp.getString(key, ""));
				} else if (type == int.class) {
					// The default is the value the new instance already holds, so a key that was
					// never saved leaves the field's initializer in place. For example, an int
					// field initialised to 5 stays 5.
					field.setInt(obj, sp.getInt(key, field.getInt(obj)));
				} else if (type == long.class) {
					field.setLong(obj, sp.getLong(key, field.getLong(obj)));
				} else if (type == float.class) {
					field.setFloat(obj, sp.getFloat(key, field.getFloat(obj)));
				} else if (type == boolean.class) {
					field.setBoolean(obj, sp.getBoolean(key, field.getBoolean(obj)));
				}
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The file name is the class's full name, so two classes never share a file, and a class moved
	 * to another package starts with an empty file.
	 */
	private SharedPreferences getPreferences(Class<?> clazz) {
		return mContext.getSharedPreferences(clazz.getName(), Context.MODE_PRIVATE);
	}
}
