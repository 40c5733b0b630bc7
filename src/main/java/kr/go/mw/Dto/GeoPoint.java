/*
 * Latitude and longitude as doubles; both stay 0 until assigned.
 */
package kr.go.mw.Dto;

public class GeoPoint {
    public double lat = 0; //위도
    public double lon = 0; //경도
}
