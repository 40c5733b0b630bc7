// Stand-in for the Daum map SDK's MapPOIItem (not served; a marker that keeps its name, tag, point,
// marker types, custom image and user object).
package net.daum.mf.map.api;

import android.graphics.Bitmap;

public class MapPOIItem {

    public enum MarkerType { BluePin, RedPin, CustomImage }

    public enum CalloutBalloonButtonType { MainButton }

    private String itemName;
    private int tag;
    private MapPoint mapPoint;
    private MarkerType markerType = MarkerType.BluePin;
    /**
     * The selected marker type, autoscale flag and anchor are only stored here, and this stub
     * draws no marker. The SDK uses them to draw the pin and to place its image on the point.
     */
    private MarkerType selectedMarkerType;
    private Bitmap customImageBitmap;
    private boolean customImageAutoscale;
    private float customImageAnchorX = 0.5f;
    private float customImageAnchorY = 1.0f;
    private boolean showCalloutBalloonOnTouch = true;
    private Object userObject;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setSelectedMarkerType(MarkerType selectedMarkerType) {
        this.selectedMarkerType = selectedMarkerType;
    }

    public Bitmap getCustomImageBitmap() {
        return customImageBitmap;
    }

    public void setCustomImageBitmap(Bitmap customImageBitmap) {
        this.customImageBitmap = customImageBitmap;
    }

    public void setCustomImageAutoscale(boolean customImageAutoscale) {
        this.customImageAutoscale = customImageAutoscale;
    }

    public void setCustomImageAnchor(float x, float y) {
        this.customImageAnchorX = x;
        this.customImageAnchorY = y;
    }

    public boolean isShowCalloutBalloonOnTouch() {
        return showCalloutBalloonOnTouch;
    }

    public void setShowCalloutBalloonOnTouch(boolean showCalloutBalloonOnTouch) {
        this.showCalloutBalloonOnTouch = showCalloutBalloonOnTouch;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
}
