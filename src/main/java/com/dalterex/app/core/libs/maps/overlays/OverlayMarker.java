/*
 * Wraps one map marker from Google Maps or Baidu Maps behind IOverlay. It forwards removal,
 * visibility, position, rotation and icon changes to whichever object the constructor received.
 * Icons can come from a Bitmap or from a View rendered to one. Z-index is applied only to Baidu
 * markers. equals and hashCode compare the wrapped objects, so two wrappers of the same native
 * marker match.
 */
package com.dalterex.app.core.libs.maps.overlays;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.dalterex.app.core.libs.maps.IOverlay;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.libs.comnutils.utils.ViewUtils;

/**
 *  地图面板覆盖物图标包装类
 */
public class OverlayMarker<Google extends Marker, Baidu extends com.baidu.mapapi.map.Marker>
        implements IOverlay<Google, Baidu> {
    private Google google;
    private Baidu baidu;

    public OverlayMarker(Google google) {
        this.google = google;
    }

    public OverlayMarker(Baidu baidu) {
        this.baidu = baidu;
    }

    @Override
    public Google getGoogle() {
        return google;
    }

    @Override
    public Baidu getBaidu() {
        return baidu;
    }

    @Override
    public void remove() {
        if (google != null)
            google.remove();
        else if (baidu != null)
            baidu.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        if (google != null)
            google.setVisible(visible);
        else if (baidu != null)
            baidu.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        if (google != null)
            return google.isVisible();
        else if (baidu != null)
            return baidu.isVisible();
        return false;
    }

    // 仅百度标记设置层级
    @Override
    public void setIndex(int index) {
        if (google == null && baidu != null)
            baidu.setZIndex(index);
    }

    @Override
    public int getIndex() {
        // A Google marker always reports 0 here, matching setIndex, which never changes it.
        if (google == null && baidu != null)
            return baidu.getZIndex();
        return 0;
    }

    public VLatlng getPosition() {
        if (google != null)
            return new VLatlng(google.getPosition());
        else if (baidu != null)
            return new VLatlng(baidu.getPosition());
        return null;
    }

    public void setPosition(VLatlng latlng) {
        // Keeps the marker's current rotation by reading it from the wrapped object and passing it
        // to the two-argument overload.
        if (google != null)
            setPosition(latlng, google.getRotation());
        else if (baidu != null)
            setPosition(latlng, baidu.getRotate());
    }

    public void setPosition(VLatlng latlng, float rotate) {
        // Rotation is set before position on both maps; latlng must not be null while a marker is
        // wrapped.
        if (google != null) {
            google.setRotation(rotate);
            google.setPosition(latlng.getGoogle());
        } else if (baidu != null) {
            baidu.setRotate(rotate);
            baidu.setPosition(latlng.getBaidu());
        }
    }

    public void setMarkerIcon(View icon) {
        // Renders the view to a bitmap with ViewUtils; if that yields null, the Bitmap overload
        // below does nothing.
        setMarkerIcon(ViewUtils.makeBitmapFromView(icon));
    }

    public void setMarkerIcon(Bitmap bitmap) {
        // A null or recycled bitmap is skipped silently, leaving the current icon unchanged.
        if (bitmap == null || bitmap.isRecycled())
            return;
        if (google != null)
            google.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        else if (baidu != null)
            baidu.setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // OverlayMarker.
        if (o == null || getClass() != o.getClass()) return false;

        OverlayMarker<?, ?> marker = (OverlayMarker<?, ?>) o;

        // Equal when the Google objects are equal or both null, and likewise the Baidu objects;
        // two wrappers of the same native marker therefore match.
        return !(google != null ? !google.equals(marker.google) : marker.google != null)
                && !(baidu != null ? !baidu.equals(marker.baidu) : marker.baidu != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal markers share a hash; a
        // wrapper holding neither object hashes to 0.
        int result = google != null ? google.hashCode() : 0;
        result = 31 * result + (baidu != null ? baidu.hashCode() : 0);
        return result;
    }
}
