// Stand-in for the Daum map SDK's MapView (not served; a view that keeps its POI items, centre
// point and zoom level, shows the callout balloon of the selected item, and calls its
// MapViewEventListener and POIItemEventListener as a map would).
package net.daum.mf.map.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    public interface MapViewEventListener {

        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface POIItemEventListener {

        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint);
    }

    private static final int MIN_ZOOM_LEVEL = -2;
    private static final int MAX_ZOOM_LEVEL = 14;

    /**
     * Stored only in this stub, which draws no map tiles; in the SDK this setting turns on keeping
     * map tiles in a disk cache.
     */
    private static boolean mapTilePersistentCacheEnabled;

    private final List<MapPOIItem> poiItems = new ArrayList<>();
    private MapViewEventListener mapViewEventListener;
    private POIItemEventListener poiItemEventListener;
    private CalloutBalloonAdapter calloutBalloonAdapter;
    // Seoul City Hall until the app moves the map.
    private MapPoint mapCenterPoint = MapPoint.mapPointWithGeoCoord(37.566535, 126.977969);
    private int zoomLevel = 4;
    private boolean initialized;
    private MapPOIItem selectedItem;
    private View calloutBalloon;

    public MapView(Context context) {
        super(context);
    }

    public static void setMapTilePersistentCacheEnabled(boolean enabled) {
        mapTilePersistentCacheEnabled = enabled;
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public void setCalloutBalloonAdapter(CalloutBalloonAdapter adapter) {
        calloutBalloonAdapter = adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
            if (mapViewEventListener != null) {
                mapViewEventListener.onMapViewInitialized(this);
            }
        }
    }

    public MapPoint getMapCenterPoint() {
        return mapCenterPoint;
    }

    /**
     * The animated flag is ignored here, as it is in setZoomLevel. The centre jumps, and both
     * events fire at once, whereas the SDK animates the move when the flag is set.
     */
    public void setMapCenterPoint(MapPoint mapPoint, boolean animated) {
        mapCenterPoint = mapPoint;
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewCenterPointMoved(this, mapPoint);
            mapViewEventListener.onMapViewMoveFinished(this, mapPoint);
        }
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level, boolean animated) {
        level = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
        if (level == zoomLevel) {
            return;
        }
        zoomLevel = level;
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewZoomLevelChanged(this, level);
        }
    }

    public void zoomIn(boolean animated) {
        setZoomLevel(zoomLevel - 1, animated);
    }

    public void zoomOut(boolean animated) {
        setZoomLevel(zoomLevel + 1, animated);
    }

    public void addPOIItem(MapPOIItem poiItem) {
        if (!poiItems.contains(poiItem)) {
            poiItems.add(poiItem);
        }
    }

    public void removePOIItem(MapPOIItem poiItem) {
        poiItems.remove(poiItem);
        if (poiItem == selectedItem) {
            deselect();
        }
    }

    public void removeAllPOIItems() {
        poiItems.clear();
        deselect();
    }

    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    public MapPOIItem[] findPOIItemByName(String name) {
        List<MapPOIItem> found = new ArrayList<>();
        for (MapPOIItem item : poiItems) {
            if (name.equals(item.getItemName())) {
                found.add(item);
            }
        }
        return found.toArray(new MapPOIItem[0]);
    }

    // No polylines are ever added through this stand-in, so there is nothing to clear.
    public void removeAllPolylines() {
    }

    /**
     * Selects an item on the map and shows its callout balloon (from the adapter, or a plain
     * balloon with the item name). Unlike a tap, this does not call onPOIItemSelected.
     */
    public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
        if (!poiItems.contains(poiItem)) {
            return;
        }
        deselect();
        selectedItem = poiItem;
        if (poiItem.isShowCalloutBalloonOnTouch()) {
            View balloon = calloutBalloonAdapter != null ? calloutBalloonAdapter.getCalloutBalloon(poiItem) : null;
            if (balloon == null) {
                TextView text = new TextView(getContext());
                text.setText(poiItem.getItemName());
                balloon = text;
            }
            calloutBalloon = balloon;
            addView(balloon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void deselect() {
        if (calloutBalloon != null) {
            removeView(calloutBalloon);
            calloutBalloon = null;
        }
        selectedItem = null;
    }

    /** Test hook: the item selected now, or null. */
    public MapPOIItem getSelectedPOIItem() {
        return selectedItem;
    }

    /** Test hook: a user's drag that ends with the map centred on the given point. */
    public void dragTo(MapPoint mapPoint) {
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewDragStarted(this, mapCenterPoint);
        }
        mapCenterPoint = mapPoint;
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewCenterPointMoved(this, mapPoint);
            mapViewEventListener.onMapViewDragEnded(this, mapPoint);
            mapViewEventListener.onMapViewMoveFinished(this, mapPoint);
        }
    }

    /** Test hook: a user's tap on a marker, which selects it and tells the listener. */
    public void tapPOIItem(MapPOIItem poiItem) {
        selectPOIItem(poiItem, true);
        if (poiItemEventListener != null && poiItem == selectedItem) {
            poiItemEventListener.onPOIItemSelected(this, poiItem);
        }
    }

    /** Test hook: a user's tap on the callout balloon of the selected marker. */
    public void touchCalloutBalloon() {
        if (poiItemEventListener != null && calloutBalloon != null) {
            poiItemEventListener.onCalloutBalloonOfPOIItemTouched(this, selectedItem);
            poiItemEventListener.onCalloutBalloonOfPOIItemTouched(this, selectedItem, MapPOIItem.CalloutBalloonButtonType.MainButton);
        }
    }
}
