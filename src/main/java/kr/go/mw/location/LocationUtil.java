/*
 * getLocation fetches the LocationManager, records whether the GPS and network providers are
 * enabled, and calls getLastKnownPosition, which keeps the newer of the two fixes. The chosen
 * point is stored through AppConfig.setPosition, with AppConfig's base coordinates used when no
 * fix qualifies. Location_From_GPS and Location_From_Network each read one provider using the same
 * shared manager and flags. Static helpers compute the distance between coordinate pairs, and
 * findAddress_old turns a coordinate into an address line through Geocoder. The listener callbacks
 * have empty bodies, so delivered updates go unused.
 */
package kr.go.mw.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import kr.go.mw.Dto.GeoPoint;
import kr.go.mw.config.AppConfig;

/**
 * Reads last known positions from the GPS and network providers, registering this class for
 * updates at 5 s and 10 m until removeUpdates. Call getLocation first so the manager and provider
 * flags are set.
 */
public class LocationUtil implements LocationListener {

    public String TAG = "LocationUtil";

    protected LocationManager locationManager = null;
    /**
     * These flags are written by getLocation on every call and read by the three position readers;
     * until then both are false and no provider is queried.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    //현재 위치를리턴한다.
    private GeoPoint getLastKnownPosition() {

        GeoPoint gp = new GeoPoint();

        Location lastKnownLocationGPS = null;
        Location lastKnownLocationNetwork = null;

        //GPS값을 확독한다.
        if (gpsEnabled) {

            try {
                // Updates are registered on the main looper, so this works from a thread that has
                // no Looper of its own. A missing location permission surfaces as a
                // SecurityException and is only logged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) 5 * 1000, 10, this, Looper.getMainLooper());
            } catch (SecurityException e) {
                AppConfig.vlog(2, "[위치찾기 ]Location_From_GPS SecurityException : " + e.getMessage());
            }

            if (locationManager != null) {
                try {
                    lastKnownLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {
                    AppConfig.vlog(2, "2-2 error : " + e.getMessage());
                }
            }
        }

        // A missing fix counts as time 0, so any real fix wins the comparison below.
        long lastKnownLocationGPSTime = 0;

        if (lastKnownLocationGPS != null)
            lastKnownLocationGPSTime = lastKnownLocationGPS.getTime();

        //Network값을 확독한다.
        if (networkEnabled) {

            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        (long)5 * 1000, 10, this, Looper.getMainLooper());
            } catch (SecurityException e) {
                AppConfig.vlog(2, "오류 : " + e.getMessage());
            }

            if (locationManager != null) {
                try {
                    lastKnownLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (SecurityException e) {
                    vlog(2, "2-1 error : " + e.getMessage());
                }
            }
        }

        long lastKnownLocationNetworkTime = 0;
        if (lastKnownLocationNetwork != null)
            lastKnownLocationNetworkTime = lastKnownLocationNetwork.getTime();

        //GPS가 NetWork보다 큰 경우 (새로운값을 가져왔을 경우)
        if(0 < (lastKnownLocationGPSTime -lastKnownLocationNetworkTime) )
        {
                // This branch runs only when the GPS fix is strictly newer, which implies it is
                // non-null. A latitude of 0 or below counts as no fix and is replaced by the base
                // position.
                if (lastKnownLocationGPS.getLatitude() > 0) {
                    gp.lat = lastKnownLocationGPS.getLatitude();
                    gp.lon = lastKnownLocationGPS.getLongitude();
                } else {
                    gp.lat = AppConfig.POSITION_BASE_LAT;
                    gp.lon = AppConfig.POSITION_BASE_LON;
                }
        }
        else
        {
            // Ties, including the case where neither fix exists (both times 0), come here. For
            // example, a GPS time of 1000 and a network time of 2000 picks the network reading,
            // and with no usable network fix the base position is used.
            if (lastKnownLocationNetwork != null && lastKnownLocationNetwork.getLatitude() > 0) {
                gp.lat = lastKnownLocationNetwork.getLatitude();
                gp.lon = lastKnownLocationNetwork.getLongitude();
            } else {
                gp.lat = AppConfig.POSITION_BASE_LAT;
                gp.lon = AppConfig.POSITION_BASE_LON;
            }
        }

        return gp;
    }

    /**
     * The angle between the points in radians, times the radius, is rounded to whole metres. For
     * example, one degree of longitude along the equator gives 111195.
     */
    public static double calcDistance(double lat1, double lon1, double lat2, double lon2) {

        double radius = 6371000; // 지구 반지름. 미터 단위
        double toRadian = Math.PI / 180;

        double radLat1 = lat1 * toRadian;
        double radLat2 = lat2 * toRadian;
        double radTheta = (lon1 - lon2) * toRadian;

        // 구면 코사인 법칙
        return Math.round(Math.round(Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radTheta)) * radius));
    }

    /**
     * This uses Location.distanceTo, which works on the WGS84 ellipsoid, so results can differ
     * slightly from calcDistance. Any RuntimeException leaves the result at 0.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {

        double distance = 0;

        try {

            Location locationA = new Location("A");
            locationA.setLatitude(lat1);
            locationA.setLongitude(lon1);

            Location locationB = new Location("B");
            locationB.setLatitude(lat2);
            locationB.setLongitude(lon2);

            distance = locationA.distanceTo(locationB);

        } catch (RuntimeException e) {

        }

        return distance;
    }

    public static String getDistanceStr(double lat1, double lon1, double lat2, double lon2) {

        double distance = getDistance(lat1, lon1, lat2, lon2);
        String strDistance;
        // The unit is chosen from the unrounded value: below 1000 it shows whole metres, otherwise
        // kilometres with one decimal. For example, 850.4 gives 850m and 1234 gives 1.2km, while
        // 999.6 shows as 1000m.
        if (distance < 1000) {

            DecimalFormat form = new DecimalFormat("#0");
            strDistance = form.format(distance) + "m";
        } else {

            DecimalFormat form = new DecimalFormat("#0.0");
            strDistance = form.format(distance / 1000) + "km";
        }

        return strDistance;
    }

    // 이 클래스를 부르는곳에서 gps provider가 켜져있어야함. gps사용하기 전에 체크하는게 좋음.
    public GeoPoint Location_From_GPS() {

        // The GeoPoint is returned as constructed when the provider is off, the manager is null,
        // no fix exists or the latitude is 0 or below. Unlike getLastKnownPosition, there is no
        // fallback to the base position.
        GeoPoint gp = new GeoPoint();

        if (gpsEnabled) {

            try {
                if (locationManager != null) {
                    // Each call registers for GPS updates again; removeUpdates is what stops them.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) 5 * 1000, 10, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                AppConfig.vlog(2, "[위치찾기 ]Location_From_GPS SecurityException : " + e.getMessage());
            }

            if (locationManager != null) {
                Location lastKnownLocation = null;

                try {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {
                    AppConfig.vlog(2, "2-2 error : " + e.getMessage());
                }
                if (lastKnownLocation != null) {
                    double lat = lastKnownLocation.getLatitude();
                    double lon = lastKnownLocation.getLongitude();

                    if (lat > 0) {
                        gp.lat = lat;
                        gp.lon = lon;
                    }
                }
            }
        }
        return gp;
    }

    // 이 클래스를 부르는곳에서 network provider가 켜져있어야함. network사용하기 전에 체크하는게 좋음.
    public GeoPoint Location_From_Network() {

        // Mirrors Location_From_GPS for the network provider, with the same rule that a latitude
        // of 0 or below leaves the GeoPoint untouched.
        GeoPoint gp = new GeoPoint();

        if (networkEnabled) {

            try {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long) 5 * 1000, 10, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                AppConfig.vlog(2, "오류 : " + e.getMessage());
            }

            if (locationManager != null) {
                Location lastKnownLocation = null;

                try {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (SecurityException e) {
                    vlog(2, "2-1 error : " + e.getMessage());
                }
                if (lastKnownLocation != null) {
                    double lat = lastKnownLocation.getLatitude();
                    double lon = lastKnownLocation.getLongitude();

                    if (lat > 0) {
                        gp.lat = lat;
                        gp.lon = lon;
                    }

                }
            }
        }
        return gp;
    }

    /**
     * The body is empty, so the network-branch error calls to this method write nothing, while the
     * other paths log through AppConfig.vlog.
     */
    public void vlog(int level, String log) {
    }

    public String findAddress_old(Context context, double latitude, double longitude)
    {
        String result = "";

        // Locale.KOREA requests Korean-language results. Only the first match's first address line
        // is used, and an IOException or an empty result leaves the empty string.
        Geocoder geocoder = new Geocoder(context, Locale.KOREA);

        List<Address> address;

        try
        {
            address = geocoder.getFromLocation(latitude, longitude, 1);
            AppConfig.vlog(1, "[주소찾기] address.size : " + (address != null ? address.size() : 0));

            // 주소정보를 얻어온다.
            if (address != null && address.size() > 0) {

                result = address.get(0).getAddressLine(0).toString();
                result = result.replace("대한민국 ", "");//대한민국을 제거
            }
        }
        catch (IOException e)
        {
            AppConfig.vlog(1, "[주소찾기]IOException : "+e.getMessage());
        }

        AppConfig.vlog(1, "[주소찾기] Result: " + result);

        return result;
    }

    public void getLocation(Context context) {

        AppConfig.vlog(2, "getLocation");
        // The manager is fetched once and kept, so a later call with a null context reuses it.
        if (locationManager == null && context != null) {

            locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        }

        try {

            // GPS 정보 가져오기
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // 현재 네트워크 상태 값 알아오기
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Both flags were refreshed just above, so a provider switched off since the last call
            // is skipped when the position is read.
            GeoPoint gp = getLastKnownPosition();
            AppConfig.setPosition(context, gp.lat, gp.lon);

            AppConfig.vlog(2, "getLocation location : " + gp.lat + "," + gp.lon);


        } catch (IllegalArgumentException ex) {
            // The exception is only logged, and the previously stored position stays as it was.
            AppConfig.vlog(2, "getLocation Exception : " + ex.getMessage());
        }
    }

    /**
     * Stops the updates registered by getLocation, Location_From_GPS and Location_From_Network.
     */
    public void removeUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * GPS 와 네트워크 위치 제공자가 두가지 다 켜져 있으면 TRUE
     * 둘중에 하나라도 꺼져 있으면 FALSE
     */
    public boolean getLocation_Enable(Context context) {

        // The setting holds a comma-separated provider list, and both names must appear. For
        // example, "gps,network" gives true and "network" alone gives false.
        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (locationProviders.matches(".*gps.*") && locationProviders.matches(".*network.*")) { // 두가지 다 켜져 있으면 TRUE
            return true;
        }
        return false;
    }

    /**
     * Updates are requested but ignored; every position used comes from getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
