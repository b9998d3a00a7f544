/*
 * Describes a map marker (position, anchor, optional rotation and one image source) through
 * chained setters and converts it into Google Maps or Baidu MarkerOptions. Each getter sets
 * position, anchor and visibility, applies rotation only when one was given, then picks the icon
 * by a fixed precedence. position must be set before either getter, since both dereference it.
 */
package com.dalterex.app.core.libs.maps.options;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalterex.app.core.libs.maps.IOption;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.libs.comnutils.utils.ViewUtils;

public class OptionMarker implements IOption<MarkerOptions, com.baidu.mapapi.map.MarkerOptions > {

     VLatlng position;
     /**
      * Anchor fractions with 0.5 defaults. The fields are package-visible, so code in the same
      * package that writes them directly skips the clamping in anchor.
      */
     float anchorY = 0.5f;
     float anchorX = 0.5f;
     Bitmap iconBitmap;
     int iconDrawable = -1;
     String iconFile;
     String iconAsset;
     View iconView;
     /**
      * Boxed so that null can mean no rotation was given; the getters call the SDK rotation setter
      * only when it is non-null.
      */
     Float rotate;

    public OptionMarker() {
    }

    @Override
    public MarkerOptions getGoogle() {
        MarkerOptions options = new MarkerOptions();
        options.position(position.getGoogle());
        options.anchor(anchorX,anchorY);
        options.visible(true);

        if(rotate!=null){
            options.rotation(rotate);
        }

        // Icon precedence is bitmap, drawable id (only above zero, so the -1 default is skipped),
        // file, asset, then view; the first one set wins and the rest are ignored. With none set,
        // no icon is assigned.
        if (iconBitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
        } else if (iconDrawable > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(iconDrawable));
        } else if (iconFile != null) {
            options.icon(BitmapDescriptorFactory.fromFile(iconFile));
        } else if (iconAsset != null) {
            options.icon(BitmapDescriptorFactory.fromAsset(iconAsset));
        } else if (iconView != null) {
            // The view is rendered to a bitmap; a null result leaves the icon unset.
            Bitmap b = ViewUtils.makeBitmapFromView(iconView);
            if (b != null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(b));
            }
        }
        return options;
    }

    @Override
    public com.baidu.mapapi.map.MarkerOptions getBaidu() {
        com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions();
        options.position(position.getBaidu());
        options.anchor(anchorX,anchorY);
        options.visible(true);

        if(rotate!=null){
            options.rotate(rotate);
        }

        if (iconBitmap != null) {
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(iconBitmap));
        } else if (iconDrawable > 0) {
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(iconDrawable));
        } else if (iconFile != null) {
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromFile(iconFile));
        } else if (iconAsset != null) {
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromAsset(iconAsset));
        } else if (iconView != null) {
            // Baidu's factory takes the view directly, with no bitmap step or null check.
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(iconView));
        }
        return options;
    }

    public OptionMarker position(VLatlng position) {
        this.position = position;
        return this;
    }


    public OptionMarker iconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
        return this;
    }

    public OptionMarker iconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public OptionMarker iconFile(String iconFile) {
        this.iconFile = iconFile;
        return this;
    }

    public OptionMarker iconAsset(String iconAsset) {
        this.iconAsset = iconAsset;
        return this;
    }

    public OptionMarker iconView(View iconView) {
        this.iconView = iconView;
        return this;
    }

    public OptionMarker rotate(Float rotate){
        this.rotate = rotate;
        return this;
    }

    /**
     * Clamps each coordinate into 0..1 before storing, e.g. anchor(1.5f, -0.2f) stores anchorX 1
     * and anchorY 0; values already in range pass through unchanged.
     */
    public OptionMarker anchor(float x,float y){
        if(x>1)
            x = 1;
        if(x<0)
            x =0;
        if(y>1)
            y = 1;
        if(y<0)
            y=0;
        this.anchorX = x;
        this.anchorY = y;
        return this;
    }
}
