/*
 * Keeps static province and city lists that callers only ever receive as copies, and converts
 * Baidu map view states to and from a JSON string. formatMapStatus and parseMapStatus use the same
 * seven keys, so a string written by one can be read back by the other. isMapStatusEquals compares
 * two states by zoom and target point only. The lists are shared static state, and the getters
 * copy them so callers cannot change them.
 */
package com.dalterex.app.core.libs.maps.utils;

import android.content.Context;
import android.graphics.Point;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.localtion.BdCity;
import com.dalterex.app.core.libs.maps.localtion.BdProvince;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduUtils {
	public final static String TAG = "BaiduUtils";
	public final static LatLng VYOU_LOCATION = new LatLng(22.618195,114.071076);
	
	public final static String BAIDU_PROVINCE_FILE = "vyou_baidu_provinces";
	public final static String BAIDU_CITY_FILE = "vyou_baidu_cities";
	
	private final static ArrayList<BdProvince> provinceList = new ArrayList<BdProvince>();
	private final static ArrayList<BdCity> cityList = new ArrayList<BdCity>();
	
	
	public static void init(Context ctx) {
	}
	
	/**
	 * Returns a new list holding the same elements, so adding to or removing from the result
	 * leaves the shared list untouched.
	 */
	public static List<BdProvince> getProvinceList() {
		ArrayList<BdProvince> result = new ArrayList<BdProvince>();
		result.addAll(provinceList);
		return result;
	}
	
	public static List<BdCity> getCityList() {
		ArrayList<BdCity> result = new ArrayList<BdCity>();
		result.addAll(cityList);
		return result;
	}
	
	/**
	 * Same reference, including both null, counts as equal, and exactly one null counts as
	 * unequal. Otherwise only zoom, latitude and longitude are compared, with exact floating-point
	 * equality, so overlook, rotate and targetScreen differences are ignored.
	 */
	public static boolean isMapStatusEquals(MapStatus s1, MapStatus s2) {
		if (s1 == s2) return true;
		if (s1 == null || s2 == null) return false;
		if (s1.zoom != s2.zoom) return false;
		if (s1.target.latitude != s2.target.latitude
				|| s1.target.longitude != s2.target.longitude) {
			return false;
		}
		return true;
	}
	
	/**
	 * A non-finite number such as NaN makes JSONObject.put throw, and the method then returns an
	 * empty string instead of JSON.
	 */
	public static String formatMapStatus(MapStatus status) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("overlook", status.overlook);
			json.put("rotate", status.rotate);
			json.put("zoom", status.zoom);
			json.put("latitude", status.target.latitude);
			json.put("longitude", status.target.longitude);
			json.put("x", status.targetScreen.x);
			json.put("y", status.targetScreen.y);
			return json.toString();
		}catch (JSONException e) {
			
		}
		return "";
	}
	
	/**
	 * A null or empty string, or text that is not valid JSON, yields null. A missing numeric key
	 * becomes NaN through optDouble, or 0 through optInt for the screen point.
	 */
	public static MapStatus parseMapStatus(String ss) {
		if ( ss == null || ss.equals("")) return null;
		
		try {
			JSONObject json = new JSONObject(ss);
			float overlook = (float)json.optDouble("overlook");
			float rotate = (float)json.optDouble("rotate");
			float zoom = (float)json.optDouble("zoom");
			LatLng target = new LatLng(json.optDouble("latitude"), json.optDouble("longitude"));
			Point targetScreen = new Point(json.optInt("x"), json.optInt("y"));
			
			MapStatus status = new MapStatus.Builder()
			.overlook(overlook)
			.rotate(rotate)
			.zoom(zoom)
			.target(target)
			.targetScreen(targetScreen)
			.build();
			return status;
		}catch (JSONException e) {
			
		}
		return null;
	}
	
	
}
