package com.evvenor.nukkadshops.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.evvenor.nukkadshops.modules.stores.OtherStoresFragment;

/**
 * Current location from the GPS and network providers of the LocationManager. The provider flags
 * and the last known fix are read on creation and again whenever a listener is set; the listener
 * is told of the next fix once, or of a failure when no provider can be asked.
 */
public class GpsLocator implements LocationListener {

    public boolean isGPSEnabled;
    public boolean isNetworkEnabled;
    public boolean canGetLocation;

    private final LocationManager locationManager;
    private Location location;
    private OtherStoresFragment.LocationListener listener;

    public GpsLocator(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestLocation();
    }

    public void setLocationListener(OtherStoresFragment.LocationListener aListener) {
        listener = aListener;
        requestLocation();
    }

    /**
     * 0 until a fix is known.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    private void requestLocation() {
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        boolean requested = false;
        try {
            locationManager.removeUpdates(this);
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null) {
                        location = lastKnown;
                    }
                    locationManager.requestLocationUpdates(provider, 0, 0, this);
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            // No location permission yet: the screen sets a listener again once it is granted.
        }
        if (!requested && listener != null) {
            listener.onLocationFailed();
        }
    }

    @Override
    public void onLocationChanged(Location aLocation) {
        location = aLocation;
        locationManager.removeUpdates(this);
        if (listener != null) {
            listener.onLocationFound(aLocation);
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
}
