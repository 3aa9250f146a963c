/*
 * Geographic helpers: great-circle distance and bearing between coordinates, a coordinate offset
 * applied inside a fixed latitude and longitude box when isDebugMode is set, an accuracy test,
 * permission checks and reading the freshest last-known fix. checkAndTransformLastLocation is the
 * shared gate for last-known fixes here and in both location engines: it drops fixes five minutes
 * old or more and runs the rest through transform, changing the Location object in place.
 */
package com.nortetia.roav.location;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationUtils {
    public static final String TAG = "LocationUtils";

    /**
     * SEMI_MAJOR_AXIS and ECCENTRICITY_SQUARED feed the latitude-dependent radius-of-curvature
     * terms in transform that turn the polynomial offsets into degrees.
     */
    final static double PI_VALUE = Math.PI;
    final static double ECCENTRICITY_SQUARED = 0.00669342162296594323;
    final static double SEMI_MAJOR_AXIS = 6378245.0;
    /**
     * While false, transform returns the input coordinates unchanged.
     */
    public static boolean isDebugMode = false;

    /**
     * DEFAULT_ACCURATE is a compile-time constant, so this reference to it is valid and acc starts
     * at 100; acc is public and mutable, and hasAccurateLocation compares against it.
     */
    public static float acc = LocationUtils.DEFAULT_ACCURATE;
    public static final int DEFAULT_ACCURATE = 100;
    private static final double EARTH_RADIUS = 6378137.0;//赤道半径(单位m)

    /**
     * 转化为弧度(rad)
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }


    /**
     * 通过经纬度获取距离(单位：米)
     *
     * @param lat1 点A纬度
     * @param lng1 点A精度
     * @param lat2 点B纬度
     * @param lng2 点B精度
     * @return 相距距离
     */
    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        // Haversine formula on a sphere of EARTH_RADIUS, rounded to four decimals. From (0, 0) to
        // (0, 1), b is 0.0174533 rad, s comes out as the same angle, and multiplied by 6378137
        // that is about 111319.4908 m.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * 通过经纬度获取方向角度
     *
     * @param bearing1 点1纬度
     * @param bearing2 点1经度
     * @param bearing3 点2纬度
     * @param bearing4 点2经度
     * @return 相对正北的角度
     */
    public static double getDegree(double bearing1, double bearing2, double bearing3, double bearing4) {
        // Shortcuts for shared coordinates: the same point gives 0; the same latitude gives 90
        // going east or -90 going west; the same longitude gives 0 going north or -180 going
        // south.
        if (bearing1 == bearing3) {
            if (bearing4 == bearing2) return 0;
            else if (bearing4 > bearing2) return 90;
            else return -90;
        } else if (bearing2 == bearing4) {
            if (bearing3 > bearing1) return 0;
            return -180;
        }
        double lng1, lat1, lng2, lat2;
        lat1 = bearing1 * Math.PI / 180;
        lng1 = bearing2 * Math.PI / 180;
        lat2 = bearing3 * Math.PI / 180;
        lng2 = bearing4 * Math.PI / 180;

        double sinLat1 = Math.sin(lat1), sinLat2 = Math.sin(lat2), cosLat1 = Math.cos(lat1), cosLat2 = Math.cos(lat2), sinDlon = Math.sin(lng2 - lng1), cosDlon = Math.cos(lng2 - lng1);

        // The spherical law of cosines gives the cosine of the central angle, sqrt(1 - a²) turns
        // it into its sine, and the law of sines then yields the sine of the initial bearing; asin
        // limits the result to -90..90.
        double a = sinLat1 * sinLat2 + cosLat1 * cosLat2 * cosDlon;

        a = Math.sqrt(1 - a * a);
        a = cosLat2 * sinDlon / a;

        a = Math.asin(a) * 180 / Math.PI;

        LocationLogs.i(TAG, "getDegree raw d:" + a);

        // 如果纬度相反则进行调整
        if (lat2 < lat1) {
            a = 180 - a;

        }
        LocationLogs.i(TAG, "getDegree final d:" + a);
        return a;
    }

    public static LatLngWrapper transform(double wgLat, double wgLon) {
        if (!isDebugMode) {
            return new LatLngWrapper(wgLat, wgLon);
        }
        if (notInChina(wgLat, wgLon)) {
            return new LatLngWrapper(wgLat, wgLon);
        } else {
            // Offsets are computed from coordinates relative to latitude 35 and longitude 105,
            // then converted to degrees using the radius of curvature along the meridian and along
            // the parallel, both of which depend on latitude.
            double latitude = wgLat - 35.0;
            double longitude = wgLon - 105.0;
            double dLat = transformLat(longitude, latitude);
            double dLon = transformLon(longitude, latitude);
            double radLat = wgLat / 180.0 * PI_VALUE;
            double magic = sin(radLat);
            magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
            double sqrtMagic = sqrt(magic);
            dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI_VALUE);
            dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * cos(radLat) * PI_VALUE);
            return new LatLngWrapper(wgLat + dLat, wgLon + dLon);
        }
    }

    static boolean notInChina(double lat, double lon) {
        LocationLogs.i(TAG, "lat:" + lat + "lon:" + lon);
       // True when the point lies outside the box of longitude 72.004 to 137.8347 and latitude
       // 0.8293 to 55.8271; every call is logged.
       return lon < 72.004 || lon > 137.8347 ||
                lat < 0.8293 || lat > 55.8271;
    }

    /**
     * Polynomial plus sine terms in the relative longitude x and latitude y; transformLon below
     * follows the same pattern with different coefficients.
     */
    static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI_VALUE) + 20.0 * sin(2.0 * x * PI_VALUE)) * 2.0 / 3.0;
        ret += (20.0 * sin(y * PI_VALUE) + 40.0 * sin(y / 3.0 * PI_VALUE)) * 2.0 / 3.0;
        ret += (160.0 * sin(y / 12.0 * PI_VALUE) + 320 * sin(y * PI_VALUE / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI_VALUE) + 20.0 * sin(2.0 * x * PI_VALUE)) * 2.0 / 3.0;
        ret += (20.0 * sin(x * PI_VALUE) + 40.0 * sin(x / 3.0 * PI_VALUE)) * 2.0 / 3.0;
        ret += (150.0 * sin(x / 12.0 * PI_VALUE) + 300.0 * sin(x / 30.0 * PI_VALUE)) * 2.0 / 3.0;
        return ret;
    }


    /**
     * A missing location yields a distance of 0, the same as two identical points.
     */
    public static double getDistance(Location loc1, Location loc2) {
        if (loc1 == null || loc2 == null)
            return 0;

        return getDistance(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude());
    }

    /**
     * Accuracy is in metres, so with the default acc a fix counts when its radius is 100 m or
     * less; a null fix never does.
     */
    public static boolean hasAccurateLocation(Location location) {
        return location != null && location.getAccuracy() <= acc;
    }

    public static boolean hasNotLocationPermission(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Nullable
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return null;
        // The GPS fix is always read, the network fix only when that provider exists. The newer by
        // getTime wins and ties go to GPS, and the winner still has to pass the age check, so the
        // result can be null.
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        List<String> providers = locationManager.getAllProviders();
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // When both fixes are present, the one with the newer timestamp is returned.
            if (gpsLocation == null) {
                return checkAndTransformLastLocation(networkLocation);
            } else {
                if (networkLocation == null) {
                    return checkAndTransformLastLocation(gpsLocation);
                } else {
                    if (networkLocation.getTime() > gpsLocation.getTime())
                        return checkAndTransformLastLocation(networkLocation);
                    else return checkAndTransformLastLocation(gpsLocation);
                }
            }
        } else {
            return checkAndTransformLastLocation(gpsLocation);
        }
    }

    public static Location checkAndTransformLastLocation(Location location) {
        // Age is measured in wall-clock time: a fix 299999 ms old passes, one 300000 ms old is
        // rejected.
        if (location == null || System.currentTimeMillis() - location.getTime() >= LocationManagerWrapper.LAST_TIME_OUT)
            return null;
        else {
            transformLocation(location);
            return location;
        }
    }


    /**
     * Mutates the given Location; in the default non-debug mode the coordinates are written back
     * unchanged.
     */
    public static void transformLocation(Location location) {
        LatLngWrapper latLngWrapper = LocationUtils.transform(location.getLatitude(), location.getLongitude());
        location.setLatitude(latLngWrapper.latitude);
        location.setLongitude(latLngWrapper.longitude);
    }
}
