/*
 * Map backend; zoomLevel picks its zoom-span table by this value.
 */
package com.dalterex.app.core.libs.maps.modle;

public enum MapType {
	BAIDU, GOOGLE
}
