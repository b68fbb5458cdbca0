/*
 * Sends three kinds of statistics: queued item logs, the user's region and a one-time device
 * profile. Callers queue logs with addLog; init starts a LocationHelper whose callback keeps the
 * latest fix and loads the user info; reportAll then schedules the uploads on TaskExecutor and
 * stops location updates. The queues are guarded by the instance lock, since addLog runs on
 * callers' threads and uploadLogs on the executor's. A SharedPreferences flag marks the device
 * profile as sent so later reports skip it.
 */
package com.prinotix.turn.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.api.okhttp.OkHttpUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Queues item log ids, tracks location, and uploads both, with the device info, on a background
 * task. getInstance uses the no-arg constructor, so setContext must be called before isReported or
 * setReported.
 */
public class StatisticsReporter {
	private static final String TAG = "AppStatistics";
	private static final String SERVER_URL = "http://stats.example/app/HandlerAppInfo.ashx";
	/**
	 * Preference file and flag key share one name.
	 */
	private static final String PREFS_NAME = "APPINFO_NAME";
	private static final String PREFS_KEY = "APPINFO_NAME";
	private LocationHelper locationHelper = null;
	/**
	 * Latest accepted fix; while null, uploadRegion returns early and the device profile is sent
	 * with empty location fields.
	 */
	private LocationInfo location = null;
	/**
	 * Read once in init; while null, uploadRegion does nothing.
	 */
	private UserInfo userInfo;
	private Context context = null;
	/**
	 * ids holds distinct log ids; dxhs and sids only get non-empty values, so they can be shorter
	 * than ids and are not aligned with it by index.
	 */
	private ArrayList<String> ids;
	private ArrayList<String> dxhs;
	private ArrayList<String> sids;
	
	public StatisticsReporter() {
		ids = new ArrayList<String>();
		dxhs = new ArrayList<String>();
		sids = new ArrayList<String>();
	}

	public StatisticsReporter(Context context) {
		this.context = context;
		ids = new ArrayList<String>();
		dxhs = new ArrayList<String>();
		sids = new ArrayList<String>();
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public static StatisticsReporter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * False when the flag has never been written.
	 */
	public boolean isReported() {
		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFS_KEY, false);
	}

	public void setReported(boolean isReported) {
		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_KEY, isReported);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();
	}

	/**
	 * Location tracking starts here and location stays null until a fix arrives; the user info is
	 * read once, now.
	 */
	public void init(Context context) {
		locationHelper = new LocationHelper(context, new LocationCallback() {
			@Override
			public void onLocation(LocationInfo info) {
				location = info;
			}
		});
		locationHelper.start();
		userInfo = DataAccessDao.getInstance().getUserInfo();
	}

	private void post(Runnable task) {
		TaskExecutor.getInstance().execute(task);
	}
	
	public void addId(int id) {
		if (id != -1 && !ids.contains(id)) {
		}
	}
	
	/**
	 * Duplicate or empty ids are ignored along with their dxh and sid. Example:
	 * addLog("12","a","") then addLog("12","b","x") leaves ids [12], dxhs [a], sids [].
	 */
	public synchronized void addLog(String id, String dxh, String sid) {
		if (!TextUtils.isEmpty(id) && !ids.contains("" + id)) {
			ids.add("" + id);
			if (!TextUtils.isEmpty(dxh)) {
				dxhs.add(dxh);
			}
			if (!TextUtils.isEmpty(sid)) {
				sids.add(sid);
			}
		}
	}

	/**
	 * Posted only while the flag is false; it is set only after httpPostForm returns without
	 * throwing, so a failed post can be retried on a later reportAll.
	 */
	private void uploadDeviceInfo() throws Exception {
		if (!isReported()) {
			DeviceInfo info = new DeviceInfo(context);
			if (location != null) {
				info.setLat("" + location.getLatitude());
				info.setLng("" + location.getLongitude());
				info.setProvince(location.getProvince());
				info.setCity(location.getCity());
			}
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("device_id", info.getDeviceId()));
			parameters.add(new BasicNameValuePair("resolution", info.getResolution()));
			parameters.add(new BasicNameValuePair("access", info.getAccess()));
			parameters.add(new BasicNameValuePair("os_version", info.getOsVersion()));
			parameters.add(new BasicNameValuePair("cpu", info.getCpu()));
			parameters.add(new BasicNameValuePair("device_model", info.getDeviceModel()));
			parameters.add(new BasicNameValuePair("lng", info.getLng()));
			parameters.add(new BasicNameValuePair("lat", info.getLat()));
			parameters.add(new BasicNameValuePair("province", info.getProvince()));
			parameters.add(new BasicNameValuePair("city", info.getCity()));
			parameters.add(new BasicNameValuePair("access_subtype", info.getAccessSubtype()));
			Log.d(TAG, OkHttpUtils.getInstance().httpPostForm(SERVER_URL, parameters));
			setReported(true);
		}
	}
	
	/**
	 * Sends the three queues as comma-joined strings. A null result or an exception leaves them
	 * queued for the next report; ids that addLog queues meanwhile stay queued as well.
	 */
	private void uploadLogs() throws Exception {
		int idCount, dxhCount, sidCount;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		synchronized (this) {
			if (ids.size() == 0)
				return;

			parameters.add(new BasicNameValuePair("ids", join(ids)));
			parameters.add(new BasicNameValuePair("dxhs", join(dxhs)));
			parameters.add(new BasicNameValuePair("sids", join(sids)));
			// Counts are taken under the same lock as the joins, so they match exactly what was
			// sent.
			idCount = ids.size();
			dxhCount = dxhs.size();
			sidCount = sids.size();
		}
		
		JSONObject result = HttpRequest.getInstance().editDXHLog(parameters);
		  
		// Only what was sent is cleared, and only after the server has answered.
		if (result != null) {
			Log.d(TAG, result.toString());
			synchronized (this) {
				// New entries go to the end, so clearing the first idCount removes only sent ones:
				// 3 sent and 2 added meanwhile leaves the 2 new ids.
				ids.subList(0, idCount).clear();
				dxhs.subList(0, dxhCount).clear();
				sids.subList(0, sidCount).clear();
			}
		}
	}
	
	/**
	 * Joins with commas and no trailing one: [4, 7, 9] gives "4,7,9"; an empty list gives "".
	 */
	private String join(ArrayList<String> strs) {
		String result = "";
		for (int i = 0; i < strs.size(); i++) {
			if (i == strs.size() - 1) {
				result += strs.get(i);
			} else {
				result += strs.get(i) + ",";
			}
		}
		
		return result;
	}

	/**
	 * Needs both a fix and user info; without either it returns without sending anything.
	 */
	private void uploadRegion() throws Exception {
		if (location == null) {
			return;
		}
		if (userInfo == null) {
			return;
		}
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		// userId is filled from the user's open id.
		parameters.add(new BasicNameValuePair("userId", "" + userInfo.getOpenId()));
		parameters.add(new BasicNameValuePair("city", location.getCity()));
		parameters.add(new BasicNameValuePair("cityCode", location.getCityCode()));
		parameters.add(new BasicNameValuePair("country", location.getCountry()));
		parameters.add(new BasicNameValuePair("countryCode", location.getCountryCode()));
		parameters.add(new BasicNameValuePair("province", location.getProvince()));
		parameters.add(new BasicNameValuePair("coorType", location.getCoorType()));
		parameters.add(new BasicNameValuePair("latitude", "" + location.getLatitude()));
		parameters.add(new BasicNameValuePair("longitude", "" + location.getLongitude()));
		parameters.add(new BasicNameValuePair("district", location.getDistrict()));
		
		JSONObject result = HttpRequest.getInstance().addUserRegion(parameters);
		  
		if (result != null) {
			Log.d(TAG, result.toString());
		}
	}
	
	/**
	 * All three uploads run on TaskExecutor's thread. An exception in uploadLogs also skips
	 * uploadRegion and uploadDeviceInfo, and is only logged.
	 */
	public void reportAll() {
		this.post(new Runnable() {
			@Override
			public void run() {
				try {
					uploadLogs();
					uploadRegion();
					uploadDeviceInfo();
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
		});
		// Runs right after scheduling, not after the uploads, so location updates stop before the
		// task reads location.
		stopLocation();
	}
	
	private void stopLocation() {
		if (locationHelper != null) {
			locationHelper.stop();
		}
	}

	/**
	 * Creates the instance on the first getInstance call, through class initialisation; it starts
	 * with no context.
	 */
	private static class SingletonHolder {
		public static final StatisticsReporter INSTANCE = new StatisticsReporter();
	}
}
