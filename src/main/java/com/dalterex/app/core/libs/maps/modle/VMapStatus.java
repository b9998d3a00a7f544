/*
 * Holds a map camera state (center, zoom, rotation and tilt) apart from Google or Baidu maps, and
 * converts it both ways. A constructor copies a provider camera object, bulid() plus the fluent
 * setters build one by hand, and getGoogle()/getBaidu() turn it back into a provider object.
 * Numeric fields start at INVALID, meaning unset: the converters leave an unset value out, and the
 * getters report it as 0.
 */
package com.dalterex.app.core.libs.maps.modle;

import com.baidu.mapapi.map.MapStatus;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class VMapStatus<Google extends CameraPosition, Baidu extends MapStatus> implements Cloneable {
	/**
	 * Each float field is compared with == against this sentinel, so an explicit zoom(-9999) also
	 * counts as unset.
	 */
	public static final int INVALID = -9999;// 设置视野无效

	private float zoom = INVALID; // 地图缩放因子
	private float rotate = INVALID; // 旋转角
	private float overlook = INVALID; // 俯角值[0,90]
	private VLatlng position; // 视角中心位置

	private VMapStatus() {
	}

	public VMapStatus(Baidu mapStatus) {
		position = new VLatlng(mapStatus.target);
		zoom = mapStatus.zoom;
		rotate = mapStatus.rotate;
		overlook = mapStatus.overlook;
	}

	/**
	 * Google's bearing is stored as rotate and its tilt as overlook.
	 */
	public VMapStatus(Google status) {
		CameraPosition cameraPosition = status;
		position = new VLatlng(cameraPosition.target);
		zoom = cameraPosition.zoom;
		rotate = cameraPosition.bearing;
		overlook = cameraPosition.tilt;

	}

	public CameraPosition getGoogle() {
		try {
			CameraPosition.Builder builder = new CameraPosition.Builder();
			// Without a center no camera is built, and the method returns null; it also returns
			// null when anything in the build throws.
			LatLng latlng = position != null ? position.getGoogle() : null;
			if (latlng != null) {
				builder.target(latlng);
			}
			if (zoom != INVALID) {
				builder.zoom(zoom);
			}
			if (rotate != INVALID) {
				builder.bearing(rotate);
			}
			// A tilt outside 0 to 90, for example 95, is not passed on.
			if (overlook != INVALID && 0 <= overlook && overlook <= 90) {
				builder.tilt(overlook);
			}
			return latlng != null ? builder.build() : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public MapStatus getBaidu() {
		// Unlike getGoogle, this always builds, with or without a center, and passes overlook
		// without a range check.
		MapStatus.Builder builder = new MapStatus.Builder();
		if (position != null) {
			builder.target(position.getBaidu());
		}
		if (zoom != INVALID) {
			builder.zoom(zoom);
		}
		if (rotate != INVALID) {
			builder.rotate(rotate);
		}
		if (overlook != INVALID) {
			builder.overlook(overlook);
		}
		return builder.build();
	}

	public float getZoom() {
		return zoom == INVALID ? 0.0f : zoom;
	}

	public VMapStatus zoom(float zoom) {
		this.zoom = zoom;
		return this;
	}

	public float getRotate() {
		return rotate == INVALID ? 0.0f : rotate;
	}

	public VMapStatus rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public float getOverlook() {
		return overlook == INVALID ? 0.0f : overlook;
	}

	public VMapStatus overlook(float overlook) {
		this.overlook = overlook;
		return this;
	}

	public VLatlng getPosition() {
		// A missing center yields a fresh WGS84 (0, 0) point that is not stored back.
		return position == null ? new VLatlng(0.0, 0.0, VLatlng.WGS84) : position;
	}

	public VMapStatus position(VLatlng position) {
		this.position = position;
		return this;
	}

	@Override
	public VMapStatus clone() {
		return bulid(this);
	}

	public static VMapStatus bulid() {
		return new VMapStatus();
	}

	public static VMapStatus bulid(VMapStatus mapStatus) {
		// Copies the three numbers but shares the same VLatlng reference, so both instances see
		// changes to that position object.
		return bulid().overlook(mapStatus.overlook)
				.rotate(mapStatus.rotate).zoom(mapStatus.zoom)
				.position(mapStatus.position);
	}

}
