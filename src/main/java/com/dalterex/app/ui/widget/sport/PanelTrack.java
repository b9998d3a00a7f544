/*
 * Projects a recorded GPS track onto the panel and draws it over a background as two polylines,
 * the part up to the current fix and the part after it, plus a rotated direction marker and a
 * heading label. setTrack takes the bounding box of the valid fixes, centres it and scales its
 * larger span to rectLen pixels; compute applies that scale and centring to every fix. onLayout
 * sets rectLen from the panel size and then re-runs setTrack and setPosition, so the scale follows
 * the layout. setPosition picks the current fix, which getPaths uses to split the track and onDraw
 * uses to place the marker.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PanelTrack extends AbsPanel {
    /**
     * Fraction of the square's side that the track's larger span fills.
     */
    static final float FILL_RATIO = 0.9f;
    Bitmap          background;
    Bitmap          marker;
    /**
     * Side in pixels of the square the track is scaled into.
     */
    int             rectLen;
    int             sizeText;
    int             sizeLine;
    int             sizePadding;

    int             colorLinePass;
    int             colorLineNext;

    String          markerText = "0°";
    int             markerDirec;

    /**
     * Pixels per degree; zero when the track has no extent, which puts every fix at (cx, cy).
     */
    double          ratio;
    /**
     * Longitude and latitude of the track's bounding-box centre, drawn at (cx, cy).
     */
    double          offsetX;
    double          offsetY;

    Gnrmc        curr;
    /**
     * All fixes as passed to setTrack, including ones setTrack skipped for the bounds.
     */
    List<Gnrmc>  points = new ArrayList<>();

    public PanelTrack(Context context) {
        super(context);
    }

    public PanelTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelTrack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // sqrt(2·cr²)·0.9 is cr·√2 scaled by FILL_RATIO: cr = 100 gives sqrt(20000) ≈ 141.42, ×
        // 0.9 → 127.
        rectLen = (int)(Math.sqrt(cr*2*cr) * FILL_RATIO);
        // setTrack read rectLen for its scale, so both calls are repeated once rectLen is known; a
        // null curr is ignored.
        setTrack(points);
        setPosition(curr);
    }

    @Override
    protected void initParam(Context context) {
        sizeText     = getPixel(R.dimen.sp_10);
        sizePadding  = getPixel(R.dimen.dp_20);
        sizeLine     = getPixel(R.dimen.dp_1_5);
        colorLinePass   = getColor(R.color.color_FFD200);
        colorLineNext   = getColor(R.color.color_55FFD200);
        paintText.setTextSize(sizeText);
        paintComm.setStrokeWidth(sizeLine);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if( marker == null )return;
        // 背景
        Matrix matrix = new Matrix();
        // Stretches the background to the panel's width and height independently.
        matrix.setScale((float)width / background.getWidth(), (float) height / background.getHeight());
        canvas.drawBitmap(background, matrix, paintFill);
        // 足迹

        Path path[] = getPaths();
        // Travelled part first, then the remainder in colorLineNext.
        if( path[0] != null ) {
            paintComm.setColor(colorLinePass);
            canvas.drawPath(path[0], paintComm);
        }
        if( path[1] != null ) {
            paintComm.setColor(colorLineNext);
            canvas.drawPath(path[1], paintComm);
        }
        // 小车
        matrix = new Matrix();
        matrix.preRotate(markerDirec, marker.getWidth() / 2, marker.getHeight() / 2);
        // Without a current fix the marker sits at (cx, cy).
        if( curr != null ) {
            float [] xy = compute(curr.latlng, null);
            matrix.postTranslate(xy[0] - marker.getWidth() / 2, xy[1] - marker.getHeight() / 2);
        } else {
            matrix.postTranslate(cx - marker.getWidth() / 2, cy - marker.getHeight() / 2);
        }
        canvas.drawBitmap(marker, matrix, paintFill);
        // 角度
        canvas.drawText(markerText, cx, sizePadding, paintText);
    }

    /**
     * Fixes before the one equal to curr go to path[0]; that fix ends path[0] and starts path[1],
     * so the lines join, and later fixes go to path[1]. If curr is null or absent, path[1] stays
     * null; with no fixes both are null.
     */
    Path[] getPaths() {
        Path[] path = new Path[2];

        float[] xy = new float[2];
        for( Gnrmc gnrmc : points ) {
            xy = compute(gnrmc.latlng, xy);
            if( path[0] == null ) {
                path[0] = new Path();
                path[0].moveTo(xy[0], xy[1]);
                // The zero-length segment starts the line at the first fix.
                path[0].lineTo(xy[0], xy[1]);
            }

            if( path[1] == null ) {
                if( gnrmc.equals(curr) ) {
                    path[1] = new Path();
                    path[1].moveTo(xy[0], xy[1]);
                    path[1].lineTo(xy[0], xy[1]);
                    path[0].lineTo(xy[0], xy[1]);
                    continue;
                }
                path[0].lineTo(xy[0], xy[1]);
            } else {
                path[1].lineTo(xy[0], xy[1]);
            }
        }
        return path;
    }

    /**
     * Reuses xy when it holds two slots, saving an allocation per fix in getPaths; otherwise
     * returns a new array.
     */
    private  float[] compute( VLatlng latlng, float[] xy ) {
        if( xy == null || xy.length < 2 ) {
            xy = new float[2];
        }

        xy[0] = (float) ((latlng.longitude - offsetX) * ratio + cx);
        // Latitude is subtracted from offsetY so that north points up on screen.
        xy[1] = (float) ((offsetY - latlng.latitude) * ratio + cy);
        return xy;
    }

    public void setTrack( List<Gnrmc> list ) {
        // Fewer than two fixes keeps the previous track and scale.
        if( list == null || list.size() < 2)return ;
        double minLat = 0, maxLat = 0;
        double minLon = 0, maxLon = 0;
        boolean first = true;
        // 范围
        for( Gnrmc gnrmc : list ) {
            // Invalid fixes neither set nor widen the bounds.
            if( !gnrmc.latlng.isValid() )continue;
            if( first ) {
                first = false;
                minLon = maxLon = gnrmc.latlng.longitude;
                minLat = maxLat = gnrmc.latlng.latitude;
                continue;
            }
            minLon = Math.min(minLon, gnrmc.latlng.longitude);
            maxLon = Math.max(maxLon, gnrmc.latlng.longitude);
            minLat = Math.min(minLat, gnrmc.latlng.latitude);
            maxLat = Math.max(maxLat, gnrmc.latlng.latitude);
        }
        // 点数据
        points = new ArrayList<>(list);
        // 缩放比例
        double data = Math.max(maxLon - minLon, maxLat - minLat);
        // If no fix is valid the bounds stay at zero, the span is zero and ratio becomes 0.
        offsetX = (maxLon + minLon) / 2;
        offsetY = (maxLat + minLat) / 2;
        // The larger span maps to rectLen: spans 0.01° and 0.004° with rectLen 127 give 12700
        // px/°, so longitude edges land 63.5 px either side of cx.
        ratio   = data > 0 ? rectLen  / data : 0;

        postInvalidate();
    }

    public void setPosition( int pos ) {
        // Out-of-range indexes are ignored.
        if( points != null && pos >= 0 && pos < points.size() ) {
            setPosition(points.get(pos));
        }
    }

    public void setPosition( Gnrmc gnrmc  ) {
        if( gnrmc != null ) {
            curr = gnrmc;
            // Rounds to the nearest degree; 359.7 becomes 360.
            int direc = (int)(gnrmc.direc+0.5);
            makeDirce(direc);
            postInvalidate();
        }
    }

    private void makeDirce( int direc ) {
        // Wraps 360 to 0, so the example above takes the north string.
        markerDirec = direc%360;
        if( markerDirec > 270 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_west_north), markerDirec);
        } else if( markerDirec == 270 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_west_front), markerDirec);
        } else if( markerDirec > 180 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_west_south), markerDirec);
        } else if( markerDirec == 180 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_south_front), markerDirec);
        } else if( markerDirec >  90 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_east_south), markerDirec);
        } else if( markerDirec ==  90 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_east_front), markerDirec);
        } else if( markerDirec >   0 ) {
            markerText = MessageFormat.format(getString(R.string.sport_direc_east_north), markerDirec);
        } else {
            markerText = MessageFormat.format(getString(R.string.sport_direc_north_front), markerDirec);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recycles bitmaps decoded on an earlier attach before decoding new ones.
        release();

        background = BitmapFactory.decodeResource(getResources(), R.drawable.data_bg_02);
        marker = BitmapFactory.decodeResource(getResources(), R.drawable.data_icon_direction);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void release() {
        if( background != null ) {
            background.recycle();
            marker.recycle();
            background = null;
            marker = null;
        }
    }
}
