/*
 * A latitude and longitude tagged with the coordinate system they are in, convertible to the other
 * systems and to the Baidu and Google LatLng types. Conversions go through PositionUtil.transfrom,
 * whose result is read as latitude at index 0 and longitude at index 1. flag, the text "lat/lon",
 * is the only input to equals and hashCode, and obj lets a caller attach any object to a point.
 */
package com.dalterex.app.core.libs.maps.modle;

import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.utils.PositionUtil;
import com.dalterex.libs.comnutils.utils.VLog;

/**
 * 坐标
 * 
 */
public class VLatlng implements GpsType, Cloneable {

	private static final String TAG = "VLatlng";
	/**
	 * Set on the first call to getBaidu, from the latitude and longitude at that moment, and
	 * reused after that.
	 */
	private LatLng baiduLatlng;
	private com.google.android.gms.maps.model.LatLng googleLatlng;

	public double latitude;
	public double longitude;
	/**
	 * Fixed at construction; converting to another system always gives a new instance.
	 */
	public final int gpsType;
	public String flag;
	public Object obj;// 绑定一个对象

	public VLatlng() {
		// (0, 0) in WGS84, which isValid rejects because both coordinates are zero.
		this(0, 0, WGS84);
	}

	public VLatlng(double latitude, double longitude, int gpsType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.gpsType = gpsType;
		updateFlag();
	}

	public VLatlng(String latitude, String longitude, int gpsType) {
		// Both texts are parsed into numbers by PositionUtil.format before they are stored.
		double[] ll = PositionUtil.format(new String[] { latitude, longitude },
				null);
		this.latitude = ll[0];
		this.longitude = ll[1];
		this.gpsType = gpsType;
		updateFlag();
	}

	public VLatlng(VLatlng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;
		this.gpsType = latLng.gpsType;
		updateFlag();
	}

	public VLatlng(com.google.android.gms.maps.model.LatLng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;
		// The system comes from PositionUtil.getGpsType on the library object, not from the
		// caller.
		this.gpsType = PositionUtil.getGpsType(latLng);
		updateFlag();
	}

	public VLatlng(LatLng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;
		this.gpsType = PositionUtil.getGpsType(latLng);
		updateFlag();
	}

	public VLatlng updateFlag() {
		// Example: (30.5, 120.25) gives "30.5/120.25". Because equals and hashCode read only flag,
		// this must run again after the public fields are changed.
		flag = this.latitude + "/" + this.longitude;
		return this;
	}

	/**绑定一个对象**/
	public VLatlng binded(Object obj) {
		this.obj = obj;
		return this;
	}

	public boolean outOfChina() {
		return PositionUtil.outOfChina(this.latitude, this.longitude,
				this.gpsType);
	}

	public boolean isValid() {
		double latitude = Math.abs(this.latitude);
		double longitude = Math.abs(this.longitude);
		// Both absolute values must be strictly inside the ranges: (0, 120) is invalid, and so are
		// a latitude of 90 or beyond and a longitude of 180 or beyond.
		return latitude > 0 && latitude < 90 && longitude > 0
				&& longitude < 180;
	}

	public VLatlng getByGpsType(int gpsType) {
		// Returns this same object, not a copy, so changing the result changes the receiver.
		if (this.gpsType == gpsType)
			return this;
		double[] lontlatArr = PositionUtil.transfrom(this.latitude,
				this.longitude, this.gpsType, gpsType);
		return new VLatlng(lontlatArr[0], lontlatArr[1], gpsType);
	}

	public LatLng getBaidu() {
		if (baiduLatlng == null) {
			double[] lontlatArr = PositionUtil.transfrom(this.latitude,
					this.longitude, this.gpsType, VLatlng.BD09LL);
			baiduLatlng = new LatLng(lontlatArr[0], lontlatArr[1]);
		}
		return baiduLatlng;
	}

	public com.google.android.gms.maps.model.LatLng getGoogle() {
		// Converts to WGS84 on the first call and caches the result, like getBaidu.
		if (googleLatlng == null) {
			double[] lontlatArr = PositionUtil.transfrom(this.latitude,
					this.longitude, this.gpsType, WGS84);
			googleLatlng = new com.google.android.gms.maps.model.LatLng(
					lontlatArr[0], lontlatArr[1]);
		}
		return googleLatlng;
	}

	@Override
	public VLatlng clone() {
		VLatlng item = null;
		try {
			// A shallow copy, so obj and both cached LatLng references are shared; if cloning
			// fails, this object itself is returned.
			item = (VLatlng) super.clone();
		} catch (Exception e) {
			VLog.e("vLatLng.clone()", e);
		}
		if (item == null) {
			item = this;
		}
		return item;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((flag == null) ? 0 : flag.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VLatlng other = (VLatlng) obj;
		// Only the flag text is compared, so gpsType and obj take no part in equality.
		if (flag == null) {
			if (other.flag != null)
				return false;
		} else if (!flag.equals(other.flag))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "VLatlng [latitude=" + latitude + ", longitude=" + longitude
				+ ", gpsType=" + gpsType + "]";
	}
}
