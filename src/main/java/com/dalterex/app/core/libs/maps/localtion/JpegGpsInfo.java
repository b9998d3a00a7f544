/*
 * Holds a latitude and longitude as text together with a timestamp. It reports validity when both
 * strings fit a fixed digit pattern and the time is positive.
 */
package com.dalterex.app.core.libs.maps.localtion;

import com.dalterex.app.core.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JpegGpsInfo {

	public static final String TAG = "JpegGpsInfo";
	/**
	 * Leading minus signs, 4 or 5 digits, then any single character (the dot is unescaped) and
	 * further digits; the defaults match, but time 0 still fails.
	 */
	private static final String GPS_PATTERN = "(-{0,})([0-9]{4,5}).([0-9]{0,})";
	private static Pattern pattern = Pattern.compile(GPS_PATTERN);
	public String latitude = "0000.00000";
	public String longitude = "00000.00000";
	public int gpsType = 0;
	public long time = 0;

	public JpegGpsInfo() {
	}

	public JpegGpsInfo(String latitude, String longitude, long time) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public boolean isValid() {
		if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
			return false;
		}
		Matcher m_lat = pattern.matcher(latitude);
		Matcher m_lon = pattern.matcher(longitude);
		return (m_lat.matches() && m_lon.matches() && time > 0);
	}

	@Override
	public String toString() {
		return "JpegGpsInfo [latitude=" + latitude + ", longitude=" + longitude
				+ ", time=" + time + "]";
	}

}
