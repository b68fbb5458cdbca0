/*
 * Collects device facts for a statistics upload: an identifier, screen size, network type and
 * mobile subtype, OS release, model and the first CPU line of /proc/cpuinfo. Each getter for these
 * re-reads its source on every call and stores the result in its field, so values are never stale
 * but each call costs a system query. Latitude, longitude, province and city are only set and read
 * back; toString leaves them out.
 */
package com.prinotix.turn.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	Context context;
	private String deviceId = "";
	private String resolution = "";
	private String access = "";
	private String osVersion = "";
	private String cpu = "";
	private String deviceModel = "";
	private String lng = "";
	private String lat = "";
	private String province = "";
	private String city = "";
	private String accessSubtype = "";

	public DeviceInfo(Context context) {
		this.context = context;
	}

	// Falls back to the Wi-Fi MAC address when the device id cannot be read.
	private String readDeviceId() {
		String id = "";
		try {
			id = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (Exception e) {
			try {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				id = wm.getConnectionInfo().getMacAddress();
			} catch (Exception e2) {
				id = "";
			}

		}

		return id;
	}

	private String readResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Height comes first: a display 1920 pixels high and 1080 wide gives "1920*1080".
		return String.valueOf(screenHeight) + "*" + String.valueOf(screenWidth);
	}

	/**
	 * Returns {type, subtype}: type is "Wi-Fi", "2G/3G" or "Unknown", and subtype stays "Unknown"
	 * unless a mobile network is connected. Wi-Fi is checked first, so with both connected the
	 * result is Wi-Fi.
	 */
	private String[] readNetworkState(Context context) {
		String state[] = { "Unknown", "Unknown" };
		// Without ACCESS_NETWORK_STATE the connectivity service is not queried at all.
		if (context.getPackageManager().checkPermission(
				android.Manifest.permission.ACCESS_NETWORK_STATE,
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
			state[0] = "Unknown";
		else {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				state[0] = "Unknown";
			} else {
				NetworkInfo wifiNetwork = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetwork != null && wifiNetwork.getState() == android.net.NetworkInfo.State.CONNECTED) {
					state[0] = "Wi-Fi";
				} else {
					NetworkInfo mobileNetwork = manager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (mobileNetwork != null && mobileNetwork.getState() == android.net.NetworkInfo.State.CONNECTED) {
						state[0] = "2G/3G";
						state[1] = mobileNetwork.getSubtypeName();
					}
				}
			}
		}
		return state;
	}

	/**
	 * Keeps only the first line, with everything up to its first colon removed and the rest
	 * trimmed: "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". A line without a colon is kept
	 * whole, since indexOf returns -1; any open or read failure is logged and yields "".
	 */
	public static String readCpuInfo() {
		String result = null;
		try {
			FileReader fstream = new FileReader("/proc/cpuinfo");
			if (fstream != null) {
				try {
					BufferedReader reader = new BufferedReader(
							fstream, 1024);
					result = reader.readLine();
					reader.close();
					fstream.close();
				} catch (IOException e) {
					Log.e("MobclickAgent", "Could not read from file /proc/cpuinfo", e);
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("MobclickAgent", "Could not open file /proc/cpuinfo", e);
		}
		if (result != null) {
			int istart = result.indexOf(':');
			result = result.substring(istart + 1).trim();
		}

		return result != null ? result : "";
	}

	public String getDeviceId() {
		deviceId = readDeviceId();
		return deviceId;
	}

	public String getResolution() {
		resolution = readResolution();
		return resolution;
	}

	public String getAccess() {
		access = readNetworkState(context)[0];
		return access;
	}

	public String getOsVersion() {
		osVersion = Build.VERSION.RELEASE;
		return osVersion;
	}

	public String getCpu() {
		cpu = readCpuInfo();
		return cpu;
	}

	public String getDeviceModel() {
		deviceModel = Build.MODEL;
		return deviceModel;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * accessSubtype keeps its last value when the device is not on mobile, so this returns the
	 * most recent mobile subtype seen by this object, or "" if none.
	 */
	public String getAccessSubtype() {
		String state[] = readNetworkState(context);
		if (state[0].equals("2G/3G")) {
			accessSubtype = state[1];
		}
		return accessSubtype;
	}

	/**
	 * Every getter called here re-queries the system; the result is one space-separated key=value
	 * line.
	 */
	public String toString() {
		String result = "";
		result += "device_id=" + getDeviceId() + " ";
		result += "resolution=" + getResolution() + " ";
		result += "access=" + getAccess() + " ";
		result += "os_version=" + getOsVersion() + " ";
		result += "cpu=" + getCpu() + " ";
		result += "device_model=" + getDeviceModel() + " ";
		result += "access_subtype=" + getAccessSubtype();
		return result;
	}

}
