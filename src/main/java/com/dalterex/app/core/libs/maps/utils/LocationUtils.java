/*
 * Reverse-geocodes a VLatlng into a Locinfo by querying either the Baidu or the Google geocoding
 * web service over HTTP. getLocation chooses the provider, transLocationByBaidu or
 * transLocationByGoogle builds and sends the request, and the matching phrase method turns the
 * JSON result into a Locinfo. Every failure path returns null rather than throwing. The Baidu
 * request reads the static BAIDU_GEOCODING_AK at call time.
 */
package com.dalterex.app.core.libs.maps.utils;

import com.google.android.gms.maps.model.LatLng;
import com.dalterex.app.core.libs.maps.localtion.Locinfo;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.impl.http.HttpDevRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtils {
	public final static String TAG = "LocationUtils";
	
	public static String BAIDU_AK = "YOUR_BAIDU_AK";
	public static String BAIDU_GEOCODING_AK = "YOUR_BAIDU_GEOCODING_AK";
	public static String BAIDU_TRANS_APP_ID = "YOUR_BAIDU_TRANS_APP_ID";
	public static String BAIDU_TRANS_SECRET = "YOUR_BAIDU_TRANS_SECRET";
	
	public static Locinfo getLocation(VLatlng latlng) {
		// Uses the app's current locale, lets the locale and position decide the provider, and
		// allows falling back to Google.
		return getLocation(null, false, true, latlng);
	}
	
	/**
	 * Google is used when forced, when the locale is not zh_CN, or when the point is outside
	 * China. Otherwise Baidu is tried first. If Baidu yields null or an invalid address and auto
	 * choice is on, the call repeats with useGoogle true, which goes straight to the Google
	 * branch, so the recursion is only one level deep. For example, a zh_CN locale with a point
	 * inside China whose Baidu lookup fails leads to exactly one Google request.
	 */
	private static Locinfo getLocation(Locale locale, boolean useGoogle, boolean useAutoChoice, VLatlng latlng) {
		if (latlng == null || !latlng.isValid()) return null;
		
		locale = locale != null ? locale : ConfigMgr.appInfo.curLocale;
		Locinfo info = null;
		if(useGoogle || !locale.equals(Locale.SIMPLIFIED_CHINESE)
				|| latlng.outOfChina()) {
			info = LocationUtils.transLocationByGoogle(locale, latlng);
		}else {
			info = LocationUtils.transLocationByBaidu(locale, latlng);
			if (useAutoChoice &&
					(info == null || !info.isAddressValid())) {
				info = getLocation(locale, true, true,latlng);
			}
		}
		return info;
	}
	
	private static Locinfo transLocationByBaidu(Locale locale, VLatlng latlng) {
		try {
			
			if (locale == null) locale = ConfigMgr.appInfo.curLocale;
			Map<String, String> params = new HashMap<String, String>();
			params.put("output", "json");
			params.put("location", latlng.latitude+","+latlng.longitude);
			// coordtype tells the service which datum the query point is in. Any gpsType other
			// than WGS84 or GCJ02 is sent as bd09ll.
			params.put("ak", LocationUtils.BAIDU_GEOCODING_AK);
			// gpsType 0: WGS-84, 2: GCJ-02, otherwise BD-09
			if (latlng.gpsType == VLatlng.WGS84) {
				params.put("coordtype", "wgs84ll");
			}else if (latlng.gpsType == VLatlng.GCJ02){
				params.put("coordtype", "gcj02ll");
			}else {
				params.put("coordtype", "bd09ll");
			}
			
			HttpDevRequest request = HttpDevRequest.get(HttpDevRequest.append(
					"https://api.map.baidu.com/reverse_geocoding/v3/"
					, params));
			// A non-2xx response falls through to the final null.
			int code = request.code();
			if (code >= 200 && code < 300) {
				String reStr = request.body();
				VLog.v(TAG, " query baidu result:"+reStr);
				if (StringUtils.isEmpty(reStr)) return null;
				JSONObject json = new JSONObject(reStr);
				// A response whose status is the string "OK" or the number 0 is accepted. A body
				// without a status key also passes, because optInt then yields 0.
				if (json.optString("status").equalsIgnoreCase("OK")
						|| json.optInt("status") == 0) {
					Locinfo info = phraseBaiduResultAddrs(json
							.optJSONObject("result"));
					if (info == null) return info;
					// Replaces the point parsed from the response with one built from the query
					// point, and stamps the locale used.
					info.latlng = new VLatlng(latlng);
					info.locale = locale;
					return info;
				}
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return null;
	}
	
	
	private static Locinfo transLocationByGoogle(Locale locale, VLatlng latlng) {
		try {
			// The request uses the coordinates returned by getGoogle, not the raw fields of
			// latlng.
			LatLng g = latlng.getGoogle();
			double latitude = g.latitude;
			double longitude = g.longitude;
			locale = locale == null ? ConfigMgr.appInfo.curLocale : locale;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("latlng", latitude+","+longitude);
			params.put("sensor", "false");
			// The locale is sent in its toString form, for example zh_CN.
			params.put("language", locale.toString());
			
			HttpDevRequest request = HttpDevRequest.get(HttpDevRequest.append(
					"https://maps.googleapis.com/maps/api/geocode/json"
					, params));
			int code = request.code();
			if (code >= 200 && code < 300) {
				String reStr = request.body();
				VLog.v(TAG, " query google result:"+reStr);
				if (StringUtils.isEmpty(reStr)) return null;
				JSONObject json = new JSONObject(reStr);
				if (json.optString("status").equalsIgnoreCase("OK")) {
					JSONArray results = json.optJSONArray("results");
					// Only the first result is parsed. The Google path does not set info.locale.
					if (results.length() > 0) {
						JSONObject infoJson = results.getJSONObject(0);
						Locinfo info = phraseGoogleResultAddrs(infoJson);
						if (info != null) {
							info.latlng = new VLatlng(latlng);
						}
						return info;
					}
				}
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return null;
	}
	
	
	/**
	 * Returns the filled Locinfo only when isAddressValid accepts it, otherwise null. A null json
	 * gives an empty Locinfo that goes through the same check.
	 */
	private static Locinfo phraseBaiduResultAddrs(JSONObject json) {
		Locinfo info = new Locinfo();
		if (json != null) {
			info.address = StringUtils.removeNull(json.optString("formatted_address"));
			String address = StringUtils.removeNull(json.optString("business"));
			if (!StringUtils.isEmpty(address)) {
				info.business = new ArrayList<String>();
				// Empty pieces are dropped, so "A,,B" gives the two entries A and B.
				String sub[] = address.split(",");
				for (String i : sub) {
					if (!StringUtils.isEmpty(i)) {
						info.business.add(i);
					}
				}
			}
			
			JSONArray poiRegions = json.optJSONArray("poiRegions");
			if (poiRegions != null && poiRegions.length() > 0) {
				info.poiname = new ArrayList<String>();
				for (int i = 0; i < poiRegions.length(); i++) {
					info.poiname.add(poiRegions.optJSONObject(i).optString("name"));
				}
			}else {
				// Unlike business, the pieces here are kept even when empty, so an empty
				// description adds one empty name.
				address = StringUtils.removeNull(json.optString("sematic_description"));
				String sub[] = address.split(",");
				info.poiname = new ArrayList<String>();
				for (String i : sub) {
					info.poiname.add(i);
				}
			}
			
			info.cityCode = json.optInt("cityCode");
			
			JSONObject acJson = json.optJSONObject("addressComponent");
			if (acJson != null) {
				info.country = StringUtils.removeNull(acJson.optString("country"));
				info.province = StringUtils.removeNull(acJson.optString("province"));
				info.city = StringUtils.removeNull(acJson.optString("city"));
				info.district = StringUtils.removeNull(acJson.optString("district"));
				info.street = StringUtils.removeNull(acJson.optString("street"));
				info.street_number = StringUtils.removeNull(acJson.optString("street_number"));
				// postal_code holds the Baidu adcode value.
				info.postal_code = StringUtils.removeNull(acJson.optString("adcode"));
			}
			
			JSONObject latloJson = json.optJSONObject("location");
			if (latloJson != null) {
				// This point is tagged BD09LL, but transLocationByBaidu overwrites it with the
				// query point when the result is valid.
				info.latlng = new VLatlng(latloJson.optDouble("lat"),
						latloJson.optDouble("lng"), VLatlng.BD09LL);
			}
		}
		
		if (info.isAddressValid()) return info;
		return null;
	}
	
	/**
	 * Maps address components by the first entry of each component's types array. A later
	 * component of the same type overwrites an earlier one. Like the Baidu parser, it returns null
	 * when isAddressValid rejects the result.
	 */
	private static Locinfo phraseGoogleResultAddrs(JSONObject json) {
		Locinfo info = new Locinfo();
		if (json != null) {
			info.address = StringUtils.removeNull(json.optString("formatted_address"));
			JSONArray addrJsons = json.optJSONArray("address_components");
			for (int i = 0; i < addrJsons.length(); i++) {
				JSONObject areaJson = addrJsons.optJSONObject(i);
				JSONArray typeJson = areaJson.optJSONArray("types");
				String type = typeJson.optString(0);
				if ("street_number".equals(type)) {
					info.street_number = StringUtils.removeNull(areaJson.optString("short_name"));
				}
				if ("route".equals(type)) {
					info.street = StringUtils.removeNull(areaJson.optString("short_name"));
				}else if ("sublocality_level_1".equals(type)) {
					info.district = StringUtils.removeNull(areaJson.optString("short_name"));
				}else if ("locality".equals(type)) {
					info.city = StringUtils.removeNull(areaJson.optString("short_name"));
				}else if ("administrative_area_level_1".equals(type)) {
					info.province = StringUtils.removeNull(areaJson.optString("short_name"));
				}if ("postal_code".equals(type)) {
					info.postal_code = StringUtils.removeNull(areaJson.optString("short_name"));
				}else if ("country".equals(type)) {
					info.country = StringUtils.removeNull(areaJson.optString("long_name"));
					// A long country name is swapped for its short form. For example, "United
					// States" has 13 characters, so "US" is stored instead.
					if (info.country.length() > 10) {
						info.country = StringUtils.removeNull(areaJson.optString("short_name"));
					}
				}
			}
			
			if (StringUtils.isEmpty(info.province)) {
				info.province += " "+info.postal_code;
			}
		}
		
		if (info.isAddressValid()) return info;
		return null;
	}
}
