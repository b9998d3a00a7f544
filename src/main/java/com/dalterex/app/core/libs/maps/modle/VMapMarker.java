/*
 * Wraps either a Baidu map Marker or a Google Maps Marker behind one API, and each method
 * dispatches on the stored object with instanceof. Extra key/value data is kept in a Bundle on
 * Baidu markers, and in the snippet text on Google markers, as key##value pairs joined by &&,
 * which getExtraInfoString splits back apart. A null wrapped marker makes each method return at
 * once with null, false or nothing, and an object of neither type is left untouched by every
 * setter.
 */
package com.dalterex.app.core.libs.maps.modle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dalterex.libs.comnutils.utils.ViewUtils;

public class VMapMarker implements Cloneable {

	/**
	 * The wrapped marker object itself; getMarker returns it unchanged.
	 */
	private Object marker;

	public VMapMarker(Marker marker) {
		this.marker = marker;
	}

	public VMapMarker(com.google.android.gms.maps.model.Marker marker) {
		this.marker = marker;
	}

	/**
	 * Takes any object; only the two marker types respond to the setters.
	 */
	public VMapMarker(Object object) {
		this.marker = object;
	}

	public void remove() {
		if (marker == null)
			return;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			((com.google.android.gms.maps.model.Marker) marker).remove();
		} else if (marker instanceof Marker) {
			((Marker) marker).remove();
		}
	}
	
	/**
	 * 为marker附加信息
	 * @param key
	 * @param value
	 */
	public void putExtraInfoString(String key ,String value){
		// On Google the pair is added after any existing snippet: "a##1" plus ("b", "2") becomes
		// "a##1&&b##2". On Baidu the key is merged into the marker's current Bundle, or into a new
		// one.
		if(marker == null || key == null || key.equals(""))return ;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			String sni = ((com.google.android.gms.maps.model.Marker) marker)
					.getSnippet();
			if (sni != null && !sni.equals("")) {
				((com.google.android.gms.maps.model.Marker) marker)
						.setSnippet(sni + "&&" + key + "##" + value);
			} else {
				((com.google.android.gms.maps.model.Marker) marker)
						.setSnippet(key + "##" + value);
			}
		} else if (marker instanceof Marker) {
			Bundle extra = ((Marker) marker).getExtraInfo();
			if (extra == null)
				extra = new Bundle();
			extra.putString(key, value);
			((Marker) marker).setExtraInfo(extra);
		}
	}
	
	/**
	 * For Google this does the same as putExtraInfoString; for Baidu it replaces the extra info
	 * with a new Bundle that holds only this key.
	 */
	public void setMarkerExtraInfo(String key, String value) {
		if(marker == null || key == null || key.equals(""))return ;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			String sni = ((com.google.android.gms.maps.model.Marker) marker)
					.getSnippet();
			if (sni != null && !sni.equals("")) {
				((com.google.android.gms.maps.model.Marker) marker)
						.setSnippet(sni + "&&" + key + "##" + value);
			} else {
				((com.google.android.gms.maps.model.Marker) marker)
						.setSnippet(key + "##" + value);
			}
		} else if (marker instanceof Marker) {
			Bundle mBundle = new Bundle();
			mBundle.putString(key, value);

			((Marker) marker).setExtraInfo(mBundle);
		}
	}

	public void setMarkerExtraInfo(Bundle mBundle) {
		// Only Baidu markers take a Bundle; a Google marker is left as it is.
		if(marker == null||mBundle == null)return ;
		if (marker instanceof Marker) {
			((Marker) marker).setExtraInfo(mBundle);
		}
	}

	/**
	 * 设置是否可见
	 * @param isVisable
	 */
	public void setVisible(boolean isVisable) {
		if(marker == null)return ;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			((com.google.android.gms.maps.model.Marker) marker).setVisible(isVisable);
		} else if (marker instanceof Marker) {
			((Marker) marker).setVisible(isVisable);
		}
	}
	
	/**
	 * 是否可见
	 */
	public boolean isVisible(){
		if(marker == null)return false;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			return ((com.google.android.gms.maps.model.Marker) marker).isVisible();
		} else if (marker instanceof Marker) {
			return ((Marker) marker).isVisible();
		}
		return false;
	}
	
	/**
	 * 额外信息，google使用
	 * @param key
	 * @param value
	 */
	public static String extraInfoGoogle(String key, String value) {
		// Builds one key##value pair in the snippet format, for callers that set a Google snippet
		// themselves; an empty or null key gives "".
		if(key == null || key.equals(""))return "";
		return key + "##" + value;
	}

	public String getExtraInfoString(String key) {
		if(marker == null)return null;
		String result = null;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			String sni = ((com.google.android.gms.maps.model.Marker) marker)
					.getSnippet();
			if (sni == null || sni.equals(""))
				return null;
			String[] sArr = ((com.google.android.gms.maps.model.Marker) marker)
					.getSnippet().split("&&");
			// Every pair is checked and the last match wins: for "a##1&&b##2&&a##3", the key "a"
			// gives "3". A key or value that contains && or ## is split at that point when it is
			// read back.
			for (String svalue : sArr) {
				String[] s = svalue.split("##");
				if (s[0] != null && s[0].equals(key)) {
					result = s[1];
				}
			}

		} else if (marker instanceof Marker) {
			Bundle extra = ((Marker) marker).getExtraInfo();
			result = extra != null ? extra.getString(key) : null;
		}
		return result;

	}

	public boolean isHaveExtraInfoString() {
		if(marker == null)return false;
		boolean result = false;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			String sni = ((com.google.android.gms.maps.model.Marker) marker)
					.getSnippet();
			if (sni != null && !sni.equals(""))
				return true;
		} else if (marker instanceof Marker) {
			// Baidu counts any non-null Bundle, even an empty one. A non-null object of another
			// type is reported as having extra info.
			result = ((Marker) marker).getExtraInfo() != null ? true : false;
		} else {
			result = true;
		}
		return result;
	}

	public VLatlng getPosition() {
		if(marker == null)return null;
		VLatlng result = null;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			// The new VLatlng takes its system from PositionUtil.getGpsType on the marker's
			// LatLng.
			result = new VLatlng(((com.google.android.gms.maps.model.Marker) marker)
					.getPosition());
		} else if (marker instanceof Marker) {
			result = new VLatlng(((Marker) marker).getPosition());
		}
		return result;
	}

	public void setPosition(VLatlng latLng) {
		if(marker == null)return;
		if (latLng == null)
			return;
		// The point is converted to WGS84 for Google markers and to BD09LL for Baidu markers
		// through the cached getters.
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			((com.google.android.gms.maps.model.Marker) marker).setPosition(latLng
					.getGoogle());
		} else if (marker instanceof Marker) {
			((Marker) marker).setPosition(latLng.getBaidu());
		}
	}

	@SuppressWarnings("deprecation")
	public void setIcon(View view) {
		if(marker == null)return;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			// Google needs a bitmap, so the view is rendered into one, and that bitmap is recycled
			// after setIcon; Baidu builds its descriptor from the view directly.
			Bitmap googleBitmap = ViewUtils.makeBitmapFromView(view);
			((com.google.android.gms.maps.model.Marker) marker)
					.setIcon(BitmapDescriptorFactory
							.fromBitmap(googleBitmap));
			googleBitmap.recycle();
		} else if (marker instanceof Marker) {
			((Marker) marker).setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory
					.fromView(view));
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setIcon(int rid) {
		if(marker == null)return;
		if (marker instanceof com.google.android.gms.maps.model.Marker) {
			((com.google.android.gms.maps.model.Marker) marker)
					.setIcon(BitmapDescriptorFactory.fromResource(rid));
		} else if (marker instanceof Marker) {
			((Marker) marker).setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory
					.fromResource(rid));
		}
	}

	public Object getMarker() {
		return this.marker;
	}
}
