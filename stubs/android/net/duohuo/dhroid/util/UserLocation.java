// Replacement for part of the dhroid library: the device's last known location, with its province and city from a Geocoder.
package net.duohuo.dhroid.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class UserLocation {
	private static UserLocation instance;

	private boolean islocation = false;
	private String provice = "";
	private String city = "";

	public static UserLocation getInstance() {
		if (instance == null) {
			instance = new UserLocation();
		}
		return instance;
	}

	/** Reads the newest last known location of any provider; without one nothing is located. */
	public void init(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (best == null) {
			return;
		}
		try {
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
					best.getLatitude(), best.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				provice = shortName(a.getAdminArea());
				city = shortName(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
				islocation = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** "江苏省" gives "江苏", "南京市" "南京", "广西壮族自治区" "广西", "内蒙古自治区" "内蒙古". */
	private static String shortName(String name) {
		if (name == null) {
			return "";
		}
		if (name.endsWith("自治区") || name.endsWith("特别行政区")) {
			return name.substring(0, name.startsWith("内蒙古") ? 3 : 2);
		}
		if (name.length() > 2 && (name.endsWith("省") || name.endsWith("市"))) {
			return name.substring(0, name.length() - 1);
		}
		return name;
	}

	public boolean isIslocation() {
		return islocation;
	}

	public String getProvice() {
		return provice;
	}

	public String getCity() {
		return city;
	}
}
