/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It hands on to
 * Android's LocationManager (GPS and network providers) and reports each fix in the coordinate type
 * asked for: Android gives WGS-84, which is turned into GCJ-02 (and from there BD-09) inside China.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {

    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    // The stub passes scanSpan as the minimum interval between updates, so fixes
                    // keep arriving even when scanSpan is 0. In the Baidu SDK, a scanSpan of 0
                    // asks for a single fix, and only values of 1000 ms or more set a repeat
                    // interval.
                    manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // No location permission: no fix arrives, as with the SDK.
            }
        }
    }

    public void stop() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @SuppressLint("MissingPermission")
    public BDLocation getLastKnownLocation() {
        try {
            Location last = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null && manager != null) {
                last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return last == null ? null : toBDLocation(last);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation bdLocation = toBDLocation(location);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private BDLocation toBDLocation(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double[] latLng = {location.getLatitude(), location.getLongitude()};
        if (!"wgs84".equalsIgnoreCase(option.coorType)) {
            latLng = Coordinates.wgs84ToGcj02(latLng[0], latLng[1]);
            if ("bd09ll".equalsIgnoreCase(option.coorType)) {
                latLng = Coordinates.gcj02ToBd09(latLng[0], latLng[1]);
            }
        }
        return new BDLocation(latLng[0], latLng[1], type);
    }
}
