/*
 * Describes an image laid over a rectangular map area and converts it into Google Maps or Baidu
 * ground-overlay options. Callers set the two corners with position and one or more image sources;
 * each getter then picks one image by a fixed precedence and derives the bounds from the corners.
 * position must be called before either getter, since both dereference p1 and p2.
 */
package com.dalterex.app.core.libs.maps.options;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dalterex.app.core.libs.maps.IOption;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.libs.comnutils.utils.ViewUtils;

public class OptionGround implements IOption<GroundOverlayOptions, com.baidu.mapapi.map.GroundOverlayOptions> {
    VLatlng p1;
    VLatlng p2;
    float alpha = 1.0f;
    Bitmap iconBitmap;
    /**
     * -1 marks no drawable; only ids above zero are used, so 0 or a negative id falls through to
     * the file, asset and view sources.
     */
    int iconDrawable = -1;
    String iconFile;
    String iconAsset;
    View iconView;
    @Override
    public GroundOverlayOptions getGoogle() {
        GroundOverlayOptions options = new GroundOverlayOptions();
        options.visible(true);
        options.transparency(alpha);

        // Image precedence is bitmap, then drawable id, then file, then asset, then view; only the
        // first one set is used, so setting both iconBitmap and iconAsset shows the bitmap. If
        // none is set, no image is assigned.
        if (iconBitmap != null) {
            options.image(BitmapDescriptorFactory.fromBitmap(iconBitmap));
        } else if (iconDrawable > 0) {
            options.image(BitmapDescriptorFactory.fromResource(iconDrawable));
        } else if (iconFile != null) {
            options.image(BitmapDescriptorFactory.fromFile(iconFile));
        } else if (iconAsset != null) {
            options.image(BitmapDescriptorFactory.fromAsset(iconAsset));
        } else if (iconView != null) {
            // The view is rendered to a bitmap first; if that returns null the image is left unset
            // instead of failing.
            Bitmap b = ViewUtils.makeBitmapFromView(iconView);
            if (b != null) {
                options.image(BitmapDescriptorFactory.fromBitmap(b));
            }
        }

        // Google's LatLngBounds constructor takes southwest then northeast and rejects a southwest
        // latitude above the northeast one, so p1 must be the south-west corner here.
        options.positionFromBounds(new LatLngBounds(p1.getGoogle(), p2.getGoogle()));
        return options;
    }

    @Override
    public com.baidu.mapapi.map.GroundOverlayOptions getBaidu() {
        com.baidu.mapapi.map.GroundOverlayOptions options = new com.baidu.mapapi.map.GroundOverlayOptions();
        options.transparency(alpha);

        if (iconBitmap != null) {
            options.image(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(iconBitmap));
        } else if (iconDrawable > 0) {
            options.image(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(iconDrawable));
        } else if (iconFile != null) {
            options.image(com.baidu.mapapi.map.BitmapDescriptorFactory.fromFile(iconFile));
        } else if (iconAsset != null) {
            options.image(com.baidu.mapapi.map.BitmapDescriptorFactory.fromAsset(iconAsset));
        } else if (iconView != null) {
            // Baidu's factory takes the view directly, with no bitmap step or null check.
            options.image(com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(iconView));
        }


        // The builder widens the bounds to contain each included point, so on this path the two
        // corners may be given in either order.
        com.baidu.mapapi.model.LatLngBounds.Builder builder = new com.baidu.mapapi.model.LatLngBounds.Builder();
        builder.include(p1.getBaidu());
        builder.include(p2.getBaidu());
        options.positionFromBounds(builder.build());
        return options;
    }

    public OptionGround position(VLatlng p1,VLatlng p2) {
        this.p1 = p1;
        this.p2 = p2;
        return this;
    }

    public OptionGround alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public OptionGround iconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
        return this;
    }

    public OptionGround iconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public OptionGround iconFile(String iconFile) {
        this.iconFile = iconFile;
        return this;
    }

    public OptionGround iconAsset(String iconAsset) {
        this.iconAsset = iconAsset;
        return this;
    }

    public OptionGround iconView(View iconView) {
        this.iconView = iconView;
        return this;
    }
}
