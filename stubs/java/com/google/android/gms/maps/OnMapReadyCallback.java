// Stand-in for Google Maps' OnMapReadyCallback (the maps library needs Google Play services on the
// phone).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
