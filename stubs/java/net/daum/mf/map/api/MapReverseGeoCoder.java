// Stand-in for the Daum map SDK's MapReverseGeoCoder (not served; answers on the main thread with
// an address text made from the point's coordinates, or fails for a point outside Korea).
package net.daum.mf.map.api;

import android.app.Activity;
import android.os.Handler;

import java.util.Locale;

public class MapReverseGeoCoder {

    public interface ReverseGeoCodingResultListener {

        void onReverseGeoCoderFoundAddress(MapReverseGeoCoder mapReverseGeoCoder, String address);

        void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder mapReverseGeoCoder);
    }

    private final MapPoint mapPoint;
    private final ReverseGeoCodingResultListener listener;
    private final Activity activity;

    /**
     * Ignores the API key and looks nothing up. The SDK asks the map service for a real address,
     * while this stub's answer only repeats the coordinates.
     */
    public MapReverseGeoCoder(String apiKey, MapPoint mapPoint, ReverseGeoCodingResultListener listener, Activity activity) {
        this.mapPoint = mapPoint;
        this.listener = listener;
        this.activity = activity;
    }

    public void startFindingAddress() {
        final MapPoint.GeoCoordinate geo = mapPoint.getMapPointGeoCoord();
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (geo.latitude < 33.0 || geo.latitude > 39.0 || geo.longitude < 124.0 || geo.longitude > 132.0) {
                    listener.onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder.this);
                } else {
                    listener.onReverseGeoCoderFoundAddress(MapReverseGeoCoder.this,
                            String.format(Locale.US, "위도 %.6f 경도 %.6f", geo.latitude, geo.longitude));
                }
            }
        });
    }
}
