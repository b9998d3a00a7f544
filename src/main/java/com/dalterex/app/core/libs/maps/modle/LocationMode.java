package com.dalterex.app.core.libs.maps.modle;

/**
 * 当前地图状态
 */
public enum LocationMode {
	/**
	 * 普通头状态
	 */
	NORMAL,
	/**
	 *  跟随头状态
	 */
	FOLLOWING,
	/**
	 *  罗盘状态
	 *  */
	COMPASS
}
