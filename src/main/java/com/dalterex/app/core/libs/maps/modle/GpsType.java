/*
 * Integer codes for coordinate systems, stored in VLatlng.gpsType.
 */
package com.dalterex.app.core.libs.maps.modle;

/**
 * GPS类型
 * 
 */
public interface GpsType {

	int WGS84 = 0;
	int BD09LL = 1;
	int GCJ02 = 2;
}
