/*
 * Wraps the Baidu LocationClient to obtain one address-level location fix per start. The
 * constructor builds the client, registers the receiver and then sets options; start and stop pass
 * through to the client. The receiver drops fixes whose type is not accepted, copies an accepted
 * one into a new LocationInfo, stops the client and hands the result to the callback; getLocation
 * returns it afterwards.
 */
package com.prinotix.turn.app;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private LocationClient client;
	private LocationReceiver receiver;
	private LocationInfo location = null;
	private LocationCallback callback;

	public LocationHelper(Context context, LocationCallback callback) {
		// initClient must run first, because initOptions sets options on the client it creates.
		initClient(context);
		initOptions();
		this.callback = callback;
	}

	public void start() {
		if (client != null) {
			client.start();
		}
	}

	public void stop() {
		if (client != null) {
			client.stop();
		}
	}

	public LocationInfo getLocation() {
		return this.location;
	}

	private void initOptions() {
		LocationClientOption option = new LocationClientOption();
		// Requests repeat every 10,000 ms, that is 10 seconds, until a fix is accepted.
		option.setScanSpan(1000 * 10);
		option.setIsNeedAddress(true);
		option.setOpenGps(false);
		option.setLocationNotify(false);
		option.setIgnoreKillProcess(true);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		client.setLocOption(option);
	}

	private void initClient(Context context) {
		// The application context is used so the client does not hold on to the passed context.
		client = new LocationClient(context.getApplicationContext());
		receiver = new LocationReceiver();
		client.registerLocationListener(receiver);
	}

	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only location types 61, 161 and 66 are accepted as a usable result.
			boolean success;
			if ((location.getLocType() != 61) && (location.getLocType() != 161)
					&& (location.getLocType() != 66)) {
				// Every branch here sets false, so these listed codes are rejected like any other.
				if (location.getLocType() == 167)
					success = false;
				else if (location.getLocType() == 63)
					success = false;
				else if (location.getLocType() == 62)
					success = false;
				else
					success = false;
			} else
				success = true;

			if (!success) return;

			LocationHelper.this.location = new LocationInfo();
			LocationHelper.this.location.setCity(location.getCity());
			LocationHelper.this.location.setCityCode(location.getCityCode());
			LocationHelper.this.location.setCountry(location.getCountry());
			LocationHelper.this.location.setCountryCode(location.getCountryCode());
			LocationHelper.this.location.setDistrict(location.getDistrict());
			LocationHelper.this.location.setProvince(location.getProvince());
			LocationHelper.this.location.setCoorType(location.getCoorType());
			LocationHelper.this.location.setLatitude(location.getLatitude());
			LocationHelper.this.location.setLongitude(location.getLongitude());
			// Stopping before the callback gives one accepted fix per start call; start must be
			// called again for a fresh one.
			client.stop();
			LocationHelper.this.callback.onLocation(LocationHelper.this.location);
		}
	}
}
