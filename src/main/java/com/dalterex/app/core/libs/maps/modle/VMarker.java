/*
 * Clusters map markers whose on-screen boxes would overlap at a given zoom. updateBound turns a
 * marker's pixel width and height into a box in WGS84 degrees using a VMapZoomBound row. isOverlap
 * compares two such boxes, and merge decides by marker type whether two markers may combine.
 * mergeMarkers groups a list greedily, collecting each group's bound objects in a MergeInfo.
 */
package com.dalterex.app.core.libs.maps.modle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMarker {
	/**
	 * These type codes are static but not final, so they can be reassigned at runtime.
	 */
	public static int MARKER_TYPE_STORY = 0;
	// 商家，视频，拍客,急加速,急转弯,体验能力,急刹车,抓拍,直播
	public static int MARKER_TYPE_SHOP = 1, MARKER_TYPE_VIDEO = 2,
			MARKER_TYPE_TRAEVENT = 3, MARKER_TYPE_SPEED_UP = 4,
			MARKER_TYPE_TURN_CORNER = 5, MARKER_TYPE_CAPABILITY = 6,
			MARKER_TYPE_BRAKE = 7, MARKER_TYPE_CAPTURE = 8,MARKER_TYPE_LIVEBROADCAST  = 9;

	public final VLatlng lg;
	public int markerType = MARKER_TYPE_STORY;
	/**
	 * The spans and corner points are overwritten by every updateBound call; isOverlap reads them
	 * right after computing them.
	 */
	private double latSpan, lngSpan;
	private LatlngPoint rtPoint = new LatlngPoint();
	private LatlngPoint lbPoint = new LatlngPoint();
	private int w, h;
	public Object obj;

	public VMarker(int markerType, VLatlng lg, int w, int h) {
		this.lg = lg;
		this.h = h;
		this.w = w;
		this.markerType = markerType;
	}

	public VMarker(VLatlng lg, int w, int h) {
		this(MARKER_TYPE_STORY, lg, w, h);
	}

	public VMarker bind(Object obj) {
		this.obj = obj;
		return this;
	}

	public boolean updateBound(VMapZoomBound bound) {
		if (lg == null || bound == null)
			return false;
		// Example: Google zoom 10 row, w 72: 0.557346 * 72 / 720 = 0.0557346 degrees of longitude.
		lngSpan = bound.lngSpan * w / bound.mapW;
		latSpan = bound.latSpan * h / bound.mapH;

		// Both markers are converted to WGS84 so their boxes share one coordinate system. The box
		// is anchored at the bottom center: it extends latSpan upward and half of lngSpan to each
		// side.
		VLatlng latlng = lg.getByGpsType(VLatlng.WGS84);
		rtPoint.y = latlng.latitude + latSpan;
		rtPoint.x = latlng.longitude + lngSpan / 2.0f;
		lbPoint.y = latlng.latitude;
		lbPoint.x = latlng.longitude - lngSpan / 2.0f;
		return true;
	}

	public static boolean isOverlap(VMapZoomBound bound, VMarker markerA,
			VMarker markerB) {
		boolean ret = markerA != null && markerB != null
				&& markerA.updateBound(bound) && markerB.updateBound(bound);
		if (ret) {
			// Two ranges overlap when their combined extent is less than the sum of their widths.
			// The test is strict, so boxes spanning 0 to 2 and 2 to 4 (extent 4, sum 4) do not
			// overlap.
			boolean xOverlap = Math.max(markerA.rtPoint.x,
					markerB.rtPoint.x) - Math.min(markerA.lbPoint.x,
					markerB.lbPoint.x) < markerA.lngSpan + markerB.lngSpan;
			boolean yOverlap = Math.max(markerA.rtPoint.y,
					markerB.rtPoint.y) - Math.min(markerA.lbPoint.y,
					markerB.lbPoint.y) < markerA.latSpan + markerB.latSpan;
			ret = xOverlap && yOverlap;
		}
		return ret;
	}

	public static class LatlngPoint {
		double x, y;
	}

	public static VMarker merge(VMapZoomBound bound, VMarker markerA,
			VMarker markerB) {
		if (markerA == null && markerB == null)
			return null;
		if (markerA == null)
			return markerB;
		else if (markerB == null)
			return markerA;

		// A null result means the two markers cannot merge. SHOP and TRAEVENT merge only with
		// their own type, while types 4 to 7 never merge. STORY, VIDEO, CAPTURE and LIVEBROADCAST
		// may merge with one another.
		if ((markerA.markerType == MARKER_TYPE_SHOP
				|| markerB.markerType == MARKER_TYPE_SHOP || markerA.markerType == MARKER_TYPE_TRAEVENT||markerB.markerType == MARKER_TYPE_TRAEVENT)
				&& markerA.markerType != markerB.markerType)// 商家不可以with 行为抓拍
			return null;
		if (markerA.markerType == MARKER_TYPE_SPEED_UP|| markerB.markerType==MARKER_TYPE_SPEED_UP
				|| markerA.markerType == MARKER_TYPE_TURN_CORNER|| markerB.markerType==MARKER_TYPE_TURN_CORNER
				|| markerA.markerType == MARKER_TYPE_CAPABILITY|| markerB.markerType==MARKER_TYPE_CAPABILITY
				|| markerA.markerType == MARKER_TYPE_BRAKE|| markerB.markerType==MARKER_TYPE_BRAKE)// 急救加速,体验能力,急转弯,急刹车,不可以合并
			return null;

		if (isOverlap(bound, markerA, markerB)) {
			// 合并marker
			double lat = (markerA.lg.latitude + markerB.lg.latitude) / 2.0f;
			double lng = (markerA.lg.longitude + markerB.lg.longitude) / 2.0f;
			int w = (markerA.w + markerB.w) / 2;
			int h = (markerA.h + markerB.h) / 2;
			return new VMarker(markerA.markerType, new VLatlng(lat,
					lng, markerA.lg.gpsType), w, h);
		}
		return null;
	}

	public static class MergeInfo {
		public int num;
		public final ArrayList<Object> objs = new ArrayList<Object>();

		MergeInfo addObj(Object obj) {
			num++;
			objs.add(obj);
			return this;
		}

		public Object lastObj() {
			if (objs.isEmpty())
				return null;
			return objs.get(objs.size() - 1);
		}

		public Object firstObj() {
			if (objs.isEmpty())
				return null;
			return objs.get(0);
		}
	}

	public static HashMap<VMarker, MergeInfo> mergeMarkers(
			VMapZoomBound bound, List<VMarker> markers) {
		HashMap<VMarker, MergeInfo> ret = new HashMap<VMarker, VMarker.MergeInfo>();
		List<VMarker> copyToMerge = new ArrayList<VMarker>();
		copyToMerge.addAll(markers);
		VMarker mergeMarker;
		// Each marker is tested only against the existing group keys, which stay the original
		// markers; merge's result serves only as a yes/no signal. A marker joins the first group
		// it fits in HashMap iteration order, otherwise it starts a new group.
		for(VMarker toMergeMarker : copyToMerge){
			mergeMarker=null;
			for(Map.Entry<VMarker,MergeInfo> entry:ret.entrySet()){
				VMarker exist=entry.getKey();
				mergeMarker=merge(bound, exist, toMergeMarker);
				if(mergeMarker!=null){
					entry.getValue().addObj(toMergeMarker.obj);
					break;
				}
			}
			if(mergeMarker==null){
				ret.put(toMergeMarker, new MergeInfo().addObj(toMergeMarker.obj));
			}
		}
		return ret;
	}
}
