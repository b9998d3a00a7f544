/*
 * Checks VLatlng conversions between WGS-84, GCJ-02 and Baidu's BD-09 at a point inside China and
 * at one outside it. near asserts that latitude and longitude each lie within a tolerance in
 * degrees. Inside China each forward step is compared with fixed coordinates and the way back to
 * WGS-84 is checked more loosely; outside China the WGS-84 and GCJ-02 points must agree to 1e-9.
 */
package com.dalterex.app.core.libs.maps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import org.junit.Test;

public class PositionUtilTest {

    private static void near(double lat, double lng, double gotLat, double gotLng, double tolerance) {
        assertEquals(lat, gotLat, tolerance);
        assertEquals(lng, gotLng, tolerance);
    }

    /** Tiananmen: WGS-84 39.915,116.404 is GCJ-02 39.916404,116.410244; GCJ-02 39.915,116.404 is BD-09 39.921337,116.410369. */
    @Test
    public void insideChinaWgs84GoesToGcj02AndBd09AndComesBack() {
        VLatlng wgs = new VLatlng(39.915, 116.404, VLatlng.WGS84);
        assertFalse(wgs.outOfChina());
        VLatlng gcj = wgs.getByGpsType(VLatlng.GCJ02);
        near(39.916404, 116.410244, gcj.latitude, gcj.longitude, 1e-4);
        LatLng bd = new VLatlng(39.915, 116.404, VLatlng.GCJ02).getBaidu();
        near(39.921337, 116.410369, bd.latitude, bd.longitude, 1e-6);
        bd = wgs.getBaidu();
        near(39.922700, 116.416627, bd.latitude, bd.longitude, 1e-6);

        // back to WGS-84, as the app does for a point of the Baidu map or of a GCJ-02 track
        VLatlng fromMap = new VLatlng(bd);
        assertFalse(fromMap.outOfChina());
        near(39.915, 116.404, fromMap.getGoogle().latitude, fromMap.getGoogle().longitude, 3e-4);
        VLatlng again = gcj.getByGpsType(VLatlng.WGS84);
        near(39.915, 116.404, again.latitude, again.longitude, 1e-4);
    }

    @Test
    public void outsideChinaWgs84AndGcj02AreTheSamePoint() {
        VLatlng london = new VLatlng(51.5007, -0.1246, VLatlng.WGS84);
        assertTrue(london.outOfChina());
        VLatlng gcj = london.getByGpsType(VLatlng.GCJ02);
        near(51.5007, -0.1246, gcj.latitude, gcj.longitude, 1e-9);
        VLatlng wgs = new VLatlng(51.5007, -0.1246, VLatlng.GCJ02).getByGpsType(VLatlng.WGS84);
        near(51.5007, -0.1246, wgs.latitude, wgs.longitude, 1e-9);
        VLatlng fromMap = new VLatlng(london.getBaidu());
        // The Baidu round trip here is held to 1e-5 rather than the 1e-9 used for GCJ-02.
        near(51.5007, -0.1246, fromMap.getGoogle().latitude, fromMap.getGoogle().longitude, 1e-5);
    }
}
