/*
 * Grows a bounding box over the points added to it, always in BD09LL, and derives spans, edge
 * distances, a center and a zoom level from that box. Points enter only through putLagLng, and
 * until one valid point has been added, isValid is false and the getters return 0 or null.
 * zoomLevel compares the box spans with the per-zoom span table that VMapZoomBound gives for a map
 * type, scaled to the size of the view.
 */
package com.dalterex.app.core.libs.maps.modle;

import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.utils.PositionUtil;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;

public class VLatLngBounds {

	/**
	 * A copy owned by this object, with the largest latitude and longitude seen so far; putLagLng
	 * widens it in place.
	 */
	private VLatlng northeast;
	
	private VLatlng southwest;
	
	/**
	 * Counts the accepted points; zoomLevel treats a count of exactly 1 in a special way.
	 */
	private int boundsNum;
	
	private static final float DFT_BDMAP_ZOOM = 15f;
	
	public boolean isValid(){
		return this.northeast!=null?true:false;
	}
	

	public VLatlng getNorthEast() {
		return northeast;
	}
	
	public VLatlng getSouthWest() {
		return southwest;
	}
	
	/**X轴距离*/
	public double getXDistance(){
		if(!isValid())return 0;
		// The top edge, from a northwest corner built here to northeast, measured with
		// PositionUtil.getDistance.
		VLatlng northwest = new  VLatlng(northeast.latitude, southwest.longitude, this.northeast.gpsType);
		return PositionUtil.getDistance(northwest, this.northeast);
	}
	
	/**Y轴距离*/
	public double getYDistance(){
		if(!isValid())return 0;
		VLatlng southeast = new  VLatlng(southwest.latitude, northeast.longitude, this.northeast.gpsType);
		return PositionUtil.getDistance(southeast, this.northeast);
	}

	public double getLatitudeSpan(){
		if(!isValid())return 0;
		return northeast.latitude - southwest.latitude;
	}
	
	public double getLongitudeSpan(){
		if(!isValid())return 0;
		return northeast.longitude - southwest.longitude;
	}
	
	public VLatlng getCenter(){
		if(!isValid())return null;
		return new VLatlng((northeast.latitude+southwest.latitude)/2, (northeast.longitude+southwest.longitude)/2, northeast.gpsType);
	}
	

	/**
	 * 添加一个节点,将节点转换为百度地图节点进行运算
	 * @param point
	 */
	public void putLagLng(VLatlng point) {
		// Null points, and points that fail VLatlng.isValid (for example any point with a zero
		// coordinate), are dropped without being counted.
		if (point == null || !(point.isValid()))
			return;
		// Converting first keeps all the corners in one system, so their plain numeric min and max
		// can be compared.
		point = point.getByGpsType(VLatlng.BD09LL);
		boundsNum++;
		if (northeast == null) {
			// Copies, so that later min and max updates never change the caller's point.
			northeast = new VLatlng(point);
			southwest = new VLatlng(point);
		} else {
			northeast.latitude = Math.max(northeast.latitude, point.latitude);
			northeast.longitude = Math.max(northeast.longitude,
					point.longitude);
			southwest.latitude = Math.min(southwest.latitude, point.latitude);
			southwest.longitude = Math.min(southwest.longitude,
					point.longitude);
		}
	}
	
	/**
	 * 获取zoom
	 * @param adapter 地图适配器
	 */
	public float getZoomLevel(IMapAdapter adapter){
		VMapZoomBound bounder = adapter.getZoomBound();
		return zoomLevel(bounder.mapW, bounder.mapH, this,adapter.getMapType());
	}
	
	/**
	 * 
	 * @param mapW 地图view-width
	 * @param mapH 地图view-height
	 * @param bdBounds 一个集合路线节点信息
	 * @param type 地图类型
	 */
	public static float zoomLevel(int mapW,int mapH, VLatLngBounds bdBounds,MapType type){
		// Invalid view sizes or an empty box return the default zoom of 15 at once.
		float zoom = DFT_BDMAP_ZOOM;
		if(mapW<=0 || mapH<=0 ){
			return zoom;
		}
		if(bdBounds == null || !bdBounds.isValid()){
			return zoom;
		}
		ArrayList<VMapZoomBound> boundSpans = VMapZoomBound.getBounds(type);
		// If even the first table entry cannot hold the box, its zoom is still kept as the result.
		zoom = boundSpans.get(0).zoom;
		boolean xyIsFull = true;
		for (VMapZoomBound vMapZoomBound : boundSpans) {
			// 按当前view尺寸换算该级别可显示的经纬度跨度
			boolean isXFull = vMapZoomBound.lngSpan * mapW / vMapZoomBound.mapW > bdBounds.getLongitudeSpan();
			boolean isYFull = vMapZoomBound.latSpan * mapH / vMapZoomBound.mapH > bdBounds.getLatitudeSpan();
			// Entries are walked in list order, and each zoom is kept while both scaled spans
			// exceed the box; the walk stops at the first entry where either one does not.
			// Example: a 0.1 lngSpan measured at a map width of 1000 shows 0.05 on a 500-wide
			// view.
			xyIsFull = isXFull && isYFull;
			if(xyIsFull){
				zoom  = vMapZoomBound.zoom;
			}else{
				break;
			}
		}
		// 单个节点且已到最大级别时，使用默认级别
		if(bdBounds.boundsNum == 1 && zoom==boundSpans.get(boundSpans.size()-1).zoom){
			zoom = DFT_BDMAP_ZOOM;
		}else{
			// The result is lowered by half a level, so the box sits slightly zoomed out from the
			// tightest entry that fits.
			zoom = zoom-0.5f;
		}
		// This checks the default map type from VMapView, not the type argument, and takes a
		// further 1.8 off for Google.
		if(VMapView.getDefaultMapType() == MapType.GOOGLE){
			zoom = zoom-1.8f;
		}else{
			VLog.v("VLatLngBounds", "zoom = "+zoom);
		}

		return zoom;
	}
}
