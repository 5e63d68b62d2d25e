package com.pelnefen.game.base.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last known position as "longitude,latitude"; "0,0" when none is known or allowed. */
public class LocationUtil {
    public static String getLngAndLat(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return l.getLongitude() + "," + l.getLatitude();
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return "0,0";
    }
}
