/*
 * Provides blocking location queries on top of the Baidu LocationClient. getLocation registers a
 * LocStatus with a deadline, starts the client and polls until that request finishes.
 * onReceiveLocation, which runs under the same lock on the locs list, hands a good fix to every
 * waiting request, drops finished ones and stops the client when none remain. The last good fix is
 * cached, stored as JSON in VParams and restored by init.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.JsonUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import java.util.ArrayList;
import java.util.HashSet;

public class LocationMgr implements BDLocationListener {

	private static final String TAG = "LocationMgr";

	public static final String COOR_BD09LL = "bd09ll";
	public static final String COOR_GCJ02 = "gcj02";

	/**
	 * Milliseconds per second of waiting; it also sets the client timeout (2000 ms) and the poll
	 * interval (100 ms).
	 */
	private static final int TIME_SPAN = 1000;//1s
	public static final int MAX_SECOND = 20;

	private LocationClient client;
	/**
	 * A default BDLocation whose coordinates mark a result with no real fix.
	 */
	private final BDLocation errorLoc = new BDLocation();
	private VLatlng lastLatlng;

	private Context mContext;
	private ArrayList<LocStatus> locs = new ArrayList<>();
	/**
	 * Scratch set reused by each callback, guarded by the locs lock.
	 */
	private HashSet<LocStatus> oldLocs = new HashSet<>();

	private static class LocStatus {
		long endTime;
		VLatlng latLng;
		int time;

		public LocStatus(int second) {
			super();
			second = second > MAX_SECOND ? MAX_SECOND : second;
			// Example: second = 30 is capped to 20, giving endTime = now + 20000 ms.
			endTime = System.currentTimeMillis() + second * TIME_SPAN;
		}

		boolean isFinish() {
			return System.currentTimeMillis() > endTime || latLng != null;
		}
	}

	public LocationMgr(Context context) {
		this.mContext = context;
	}

	public void init() {
		try {
			String lastlatlng = VParams.getParam("app_last_location_tagstring", "");
			if (!StringUtils.isEmpty(lastlatlng)) {
				// A stored value that fails to parse is ignored, leaving lastLatlng null.
				lastLatlng = JsonUtils.getObjectMapper().readValue(lastlatlng, VLatlng.class);
			}
		} catch (Exception e) {
		}

		initLocation();

		// 先获取一次地址.
		new VRunnable("text_location") {
			@Override
			public void vrun() {
				getLocation(3);
			}
		}.start();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		// While started, the client reports about once a second, so waiting requests see repeated
		// callbacks.
		option.setScanSpan(1000);// 设置发起定位请求的间隔(ms)
		option.setNeedDeviceDirect(true);// 设置是否需要设备方向结果
		option.setTimeOut(TIME_SPAN * 2);
		option.setCoorType(COOR_GCJ02);// 设置返回的定位结果坐标系
		option.setIsNeedAddress(false);
		client = new LocationClient(mContext.getApplicationContext());
		client.registerLocationListener(this);
		client.setLocOption(option);
	}

	public VLatlng getLocation(int second) {
		// Non-positive waits return the cached location without starting the client.
		if (second <= 0) {
			VLog.i(TAG, "getLocation getLastLatlng() = "+getLastLatlng());
			return getLastLatlng();
		}

		// 1. 做定位.
		LocStatus status = new LocStatus(second);
		// Adding the request and starting the client happen under the lock the callback uses to
		// stop the client, so the two cannot interleave.
		synchronized (locs) {
			locs.add(status);
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}

		// 2. 等待, 并返回.
		while (!status.isFinish()) {
			// Blocks the calling thread, checking every 100 ms, for at most MAX_SECOND seconds.
			TimeUtils.sleep(TIME_SPAN * 1 / 10);
		}

		synchronized (locs) {
			// The callback may already have removed this request; removing it again changes
			// nothing.
			locs.remove(status);
		}

		VLog.i(TAG, "getLocation second = "+second+", status.location = "+status.latLng);
		if (status.latLng == null) {
			status.latLng = getLastLatlng();
		}
		return status.latLng;
	}

	/** 取得上一次成功定位的地址 */
	public VLatlng getLastLatlng() {
		// The client's last known fix is cached in memory only, and only when no fix is already
		// cached; it is not written to VParams.
		if (lastLatlng != null) {
			return lastLatlng;
		}
		if (client == null) {
			return null;
		}

		BDLocation location = client.getLastKnownLocation();
		if (location == null) {
			return null;
		}

		// 坐标与默认BDLocation相同时视为无效
		BDLocation temp = new BDLocation();
		if (location.getLatitude() == temp.getLatitude() && location.getLongitude() == temp.getLongitude()) {
			return null;
		}

		lastLatlng = new VLatlng(location.getLatitude(), location.getLongitude(), 2);
		VLog.i(TAG, "getLastLatlng() = "+lastLatlng.toString());
		return lastLatlng;
	}

	private boolean isBDLocationOk(BDLocation location) {
		VLog.i(TAG, "onReceiveLocation(BDLocation).isBDLocationOk= "+location);

		if (location == null) {
			return false;
		}
		// A result is rejected if either coordinate equals the default BDLocation's.
		if (errorLoc.getLatitude() == location.getLatitude() || errorLoc.getLongitude() == location.getLongitude()) {
			return false;
		}

		int locType = location.getLocType();
		// 61、161 视为定位成功
		return locType == 61 || locType == 161;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The fix is checked once per waiting request. With no requests waiting, even a good fix
		// is neither cached nor saved.
		synchronized (locs) {
			oldLocs.clear();
			for (LocStatus loc : locs) {
				if (isBDLocationOk(location)) {
					VLatlng latlng = new VLatlng(location.getLatitude(), location.getLongitude(), 2);
					saveLastLatlng(latlng);
					// A request keeps the first good fix it receives.
					if (loc.latLng == null) {
						loc.latLng = latlng;
					}
				}

				if (loc.isFinish()) {
					oldLocs.add(loc);
				}
			}
			locs.removeAll(oldLocs);
			if (locs.isEmpty()) {
				if (client != null) {
					client.stop();// 没有等待中的请求时停止定位
				}
			}
		}
	}

	void saveLastLatlng(VLatlng latlng) {
		try {
			// Only fixes that pass isValid replace the cache; a failed write is logged and the
			// in-memory value is still updated.
			if (latlng != null && latlng.isValid()) {
				lastLatlng = latlng;
				VParams.setParam("app_last_location_tagstring", JsonUtils.getObjectMapper().writeValueAsString(lastLatlng));
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}

	/** 检查定位服务(GPS或网络)是否可用 */
	public static boolean isLocServiceEnable(Context context) {
		// Returns true when either the GPS or the network provider is enabled.
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

}
