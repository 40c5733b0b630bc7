/*
 * Wraps a Kakao/Daum MapView inside an activity so callers can build the map once, place and clear
 * markers, move the camera and zoom it. InitDaumMap creates the view and attaches it to the
 * R.id.map_view container, and every other map method works on that one shared mapView field until
 * ReleaseMap clears it. SetHospitalMarker picks an icon from a type code, open state and bookmark
 * flag, and getMarkerImg scales it to a screen-based height limit. setZoomLevelDistance turns a
 * distance in metres into a zoom level and adjusts it for screen density. Most map event callbacks
 * only write a log line.
 */
package kr.go.drarenex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.config.AppConfig;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

public class DaumMapActivity extends BaseActivity
        implements MapView.MapViewEventListener, MapView.POIItemEventListener {
    /**
     * Set by InitDaumMap to the R.id.map_view group the MapView is added to; ReleaseMap removes
     * all of its children.
     */
    ViewGroup mapContainer = null;
    /**
     * Null until InitDaumMap runs and again after ReleaseMap; the methods without a null check or
     * try block need it to be set.
     */
    private MapView mapView = null;
    /**
     * Set to true only once the MapView has been attached to its container.
     */
    public boolean initmap = false;

    /**
     * Animates the camera to the point; a RuntimeException from the map is logged instead of
     * thrown.
     */
    private void moveCenter(MapPoint mapPoint) {
        try {
            this.mapView.setMapCenterPoint(mapPoint, true);
        } catch (RuntimeException e) {
            AppConfig.vlog(2, "MoveCenter Error : " + e.getMessage());
        }
    }

    public void ClearMap() {
        try {
            MapView mapView = this.mapView;
            // Only calls removeAllPOIItems when a map exists and holds at least one marker.
            if (mapView != null && mapView.getPOIItems().length > 0) {
                this.mapView.removeAllPOIItems();
            }
        } catch (RuntimeException e) {
            AppConfig.vlog(1, "ClearMap Error : " + e.getMessage());
        }
    }

    /**
     * None of the map and marker callbacks below react to events; each one only logs its own name
     * at level 2.
     */
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        AppConfig.vlog(2, "onCalloutBalloonOfPOIItemTouched");
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {
        AppConfig.vlog(2, "onCalloutBalloonOfPOIItemTouched");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // No map is built here; InitDaumMap has to be called after the layout holding
        // R.id.map_view is set.
        super.onCreate(bundle);
    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {
        AppConfig.vlog(2, "onDraggablePOIItemMoved");
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewCenterPointMoved");
    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewDoubleTapped");
    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewDragEnded");
    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewDragStarted");
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        AppConfig.vlog(2, "onMapViewInitialized");
    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewLongPressed");
    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewMoveFinished");
    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
        AppConfig.vlog(2, "onMapViewSingleTapped");
    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {
        AppConfig.vlog(2, "onMapViewZoomLevelChanged");
    }

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        AppConfig.vlog(2, "onPOIItemSelected");
    }

    public void selectPOIItem(MapPOIItem mapPOIItem, boolean animated) {
        this.mapView.selectPOIItem(mapPOIItem, animated);
    }

    /**
     * Passing true puts back the default touch handling by clearing the listener; false swallows
     * every touch. Both do nothing when no map exists.
     */
    public void setMapMoveable(boolean moveable) {
        View.OnTouchListener onTouchListener;
        MapView mapView;
        if (moveable) {
            mapView = this.mapView;
            if (mapView == null) {
                return;
            }
            onTouchListener = null;
        } else {
            mapView = this.mapView;
            if (mapView == null) {
                return;
            }
            // Consume every touch so the map cannot be moved
            onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            };
        }
        mapView.setOnTouchListener(onTouchListener);
    }

    public void setZoomLevel(int level, boolean animated) {
        this.mapView.setZoomLevel(level, animated);
    }

    public void zoomIn() {
        this.mapView.zoomIn(true);
    }

    public void zoomOut() {
        this.mapView.zoomOut(true);
    }

    /**
     * Builds the MapView only when none exists, so repeated calls reuse the same view. The given
     * activity receives both map and marker events, and tiles are cached persistently.
     */
    public void InitDaumMap(DaumMapActivity daumMapActivity) {
        AppConfig.vlog(2, "EgenActivity InitDaumMap");
        try {
            if (this.mapView == null) {
                this.mapView = new MapView(daumMapActivity);
                AppConfig.vlog(2, "EgenActivity InitDaumMap3");
                this.mapView.setMapViewEventListener(daumMapActivity);
                this.mapView.setPOIItemEventListener(daumMapActivity);
                MapView.setMapTilePersistentCacheEnabled(true);
                // Tapped markers show a balloon built by HospitalCalloutBalloonAdapter, which gets
                // this activity.
                this.mapView.setCalloutBalloonAdapter(new HospitalCalloutBalloonAdapter(this));
                AppConfig.vlog(2, "EgenActivity InitDaumMap4 ");
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.map_view);
                this.mapContainer = viewGroup;
                // Attaching the view to the layout container is what makes the map visible.
                viewGroup.addView(this.mapView);
                this.initmap = true;
                AppConfig.vlog(2, "EgenActivity InitDaumMap5 ");
            }
        } catch (Exception e) {
            AppConfig.vlog(2, "EgenActivity InitDaumMap Exception " + e.getMessage());
        } catch (Throwable th) {
            AppConfig.vlog(2, "오류 : " + th.getMessage());
        }
        AppConfig.vlog(2, "EgenActivity DaumMap init Sucess ");
    }

    /**
     * Converts latitude and longitude to a MapPoint and animates the map centre there.
     */
    public void MapMoveCenter(double lat, double lon) {
        moveCenter(MapPoint.mapPointWithGeoCoord(lat, lon));
    }

    public void ReleaseMap() {
        AppConfig.vlog(2, "ReleaseMap");
        try {
            ViewGroup viewGroup = this.mapContainer;
            if (viewGroup != null) {
                // Detaching the view first takes it out of the layout before its markers and lines
                // are cleared.
                viewGroup.removeAllViews();
            }
            MapView mapView = this.mapView;
            if (mapView != null) {
                mapView.removeAllPOIItems();
                this.mapView.removeAllPolylines();
                // Clearing the field lets a later InitDaumMap call build a fresh MapView.
                this.mapView = null;
            }
        } catch (RuntimeException e) {
            AppConfig.vlog(2, "ReleaseMap Error : " + e.getMessage());
        }
    }

    /**
     * Works like SetMyMarker but also selects the new marker and zooms for a 1000 m radius, which
     * gives level 3, or level 4 on screens of 250 dpi or less.
     */
    public void SelectMyMarker(double lat, double lon) {
        try {
            MapPoint mapPointWithGeoCoord = MapPoint.mapPointWithGeoCoord(lat, lon);
            MapPOIItem mapPOIItem = new MapPOIItem();
            mapPOIItem.setItemName("내위치");
            mapPOIItem.setTag(0);
            mapPOIItem.setMapPoint(mapPointWithGeoCoord);
            mapPOIItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
            mapPOIItem.setCustomImageBitmap(getMarkerImg(R.drawable.ico_my_place));
            mapPOIItem.setCustomImageAutoscale(true);
            // A centre anchor puts the middle of the icon on the position, while hospital markers
            // anchor at the bottom centre.
            mapPOIItem.setCustomImageAnchor(0.5f, 0.5f);
            this.mapView.addPOIItem(mapPOIItem);
            this.mapView.selectPOIItem(mapPOIItem, true);
            setZoomLevelDistance(1000.0d);
        } catch (RuntimeException e) {
            AppConfig.vlog(1, "SetMyMarker Error : " + e.getMessage());
        }
    }

    /**
     * Adds one hospital marker, or one cluster marker when obj is an ArrayList of Hospital_Info.
     * Returns null only when obj is null. The type code (1 to 5) picks the icon set, and other
     * values keep the my-place icon.
     */
    public MapPOIItem SetHospitalMarker(MapPoint mapPoint, int type, String name, Object obj) {
        ArrayList arrayList;
        // Null input returns before any marker is built, so callers must check for null.
        if (obj == null) {
            return null;
        }
        Object item = obj;
        MapPOIItem mapPOIItem = null;
        int iconRes = R.drawable.ico_my_place;
        // A list is treated as a cluster: it must hold at least one element, and its first element
        // supplies the identity used in the duplicate check.
        if (obj instanceof ArrayList) {
            arrayList = (ArrayList) obj;
            item = arrayList.get(0);
            if (type == 1) {
                iconRes = R.drawable.btn_map_position_er_clust;
            } else if (type == 2) {
                iconRes = R.drawable.btn_map_position_hosp_clust;
            } else if (type == 3) {
                iconRes = R.drawable.btn_map_position_pharmacy_clust;
            } else if (type == 4) {
                iconRes = R.drawable.btn_map_aed_available_clust_a;
            } else if (type == 5) {
                iconRes = R.drawable.btn_map_position_childhosp_clust;
            }
            // Bookmark status of the first hospital takes priority over the type icon for the
            // whole cluster.
            if (((Hospital_Info) item).bookmark == 1) {
                iconRes = R.drawable.btn_map_position_bookmark_clust;
            }
        } else {
            Hospital_Info hospital = (Hospital_Info) obj;
            // operationYn must not be null, because equals is called on it here outside the try
            // block.
            boolean isOpen = hospital.operationYn.equals("Y");
            if (hospital.bookmark == 1) {
                if (isOpen) {
                    iconRes = R.drawable.btn_map_position_bookmark_open;
                } else {
                    iconRes = R.drawable.btn_map_position_bookmark_close;
                }
            } else if (type == 1) {
                if (isOpen) {
                    iconRes = R.drawable.btn_map_position_er_open;
                } else {
                    iconRes = R.drawable.btn_map_position_er_close;
                }
            } else if (type == 2) {
                if (isOpen) {
                    iconRes = R.drawable.btn_map_position_hosp_open;
                } else {
                    iconRes = R.drawable.btn_map_position_hosp_close;
                }
            } else if (type == 3) {
                // A public night pharmacy takes priority over a plain night one, so emogplnp "Y"
                // wins even when isNight is also "Y".
                boolean isPublicNight = hospital.emogplnp.equals("Y");
                if (isOpen) {
                    if (isPublicNight) {
                        iconRes = R.drawable.btn_map_position_publicnight_open;
                    } else if (hospital.isNight.equals("Y")) {
                        iconRes = R.drawable.btn_map_position_night_open;
                    } else {
                        iconRes = R.drawable.btn_map_position_pharmacy_open;
                    }
                } else if (isPublicNight) {
                    iconRes = R.drawable.btn_map_position_publicnight_close;
                } else if (hospital.isNight.equals("Y")) {
                    iconRes = R.drawable.btn_map_position_night_close;
                } else {
                    iconRes = R.drawable.btn_map_position_pharmacy_close;
                }
            } else if (type == 4) {
                if (hospital.operationYn.equals("Y")) {
                    iconRes = R.drawable.btn_position_aed_available;
                } else {
                    iconRes = R.drawable.btn_position_aed_unavailable;
                }
            } else if (type == 5) {
                if (isOpen) {
                    iconRes = R.drawable.btn_map_position_childhosp_open;
                } else {
                    iconRes = R.drawable.btn_map_position_childhosp_close;
                }
            }
            arrayList = null;
        }
        try {
            mapPOIItem = new MapPOIItem();
            mapPOIItem.setItemName(name);
            mapPOIItem.setTag(0);
            mapPOIItem.setMapPoint(mapPoint);
            mapPOIItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
            mapPOIItem.setCustomImageAnchor(0.5f, 1.0f);
            // A list with one element is drawn as a plain marker whose user object is that
            // element, not the list.
            if (arrayList == null || arrayList.size() <= 1) {
                mapPOIItem.setCustomImageBitmap(getMarkerImg(iconRes));
                mapPOIItem.setUserObject(item);
            } else {
                // Cluster markers show no balloon on tap and carry the whole list, with the count
                // drawn on the icon.
                mapPOIItem.setShowCalloutBalloonOnTouch(false);
                mapPOIItem.setCustomImageBitmap(getMarkerImg(iconRes, String.valueOf(arrayList.size())));
                mapPOIItem.setUserObject(arrayList);
            }
            MapPOIItem[] pOIItems = this.mapView.getPOIItems();
            // Keep the marker count bounded by dropping the oldest one
            if (pOIItems.length > 100) {
                this.mapView.removePOIItem(pOIItems[0]);
            }
            // The list is read again because the oldest marker may have been removed just before.
            MapPOIItem[] currentItems = this.mapView.getPOIItems();
            int length = currentItems.length;
            for (int i = 0; i < length; i++) {
                // Only single-hospital markers are compared; cluster markers and markers with no
                // user object are skipped.
                if (!(currentItems[i].getUserObject() instanceof ArrayList)) {
                    Hospital_Info shown = (Hospital_Info) currentItems[i].getUserObject();
                    // Duplicates are matched by emogcode alone, so the same emogcode at a new name
                    // or point still counts as already shown.
                    if (shown != null && shown.emogcode.equals(((Hospital_Info) item).emogcode)) {
                        AppConfig.vlog(2, "이미 있는 병원 : " + name);
                        // The new marker is returned unadded under this fixed name, which tells
                        // the caller it was a duplicate.
                        mapPOIItem.setItemName("이미 있는 병원");
                        return mapPOIItem;
                    }
                }
            }
            AppConfig.vlog(2, "병원 추가 : " + mapPOIItem.getItemName());
            try {
                this.mapView.addPOIItem(mapPOIItem);
            } catch (RuntimeException e) {
                AppConfig.vlog(2, "SetHospitalMarker DaumapView.addPOIItem error : " + e.getMessage());
            }
            return mapPOIItem;
        } catch (RuntimeException e2) {
            AppConfig.vlog(2, "SetHospitalMarker Error : " + e2.getMessage());
        }
        return mapPOIItem;
    }

    /**
     * Adds a named blue pin that turns red when selected.
     */
    public void SetMarker(String name, double lat, double lon) {
        try {
            MapPoint mapPointWithGeoCoord = MapPoint.mapPointWithGeoCoord(lat, lon);
            MapPOIItem mapPOIItem = new MapPOIItem();
            mapPOIItem.setItemName(name);
            mapPOIItem.setTag(0);
            mapPOIItem.setMapPoint(mapPointWithGeoCoord);
            mapPOIItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
            mapPOIItem.setSelectedMarkerType(MapPOIItem.MarkerType.RedPin);
            this.mapView.addPOIItem(mapPOIItem);
        } catch (RuntimeException e) {
            AppConfig.vlog(1, "SetMarker Error : " + e.getMessage());
        }
    }

    /**
     * Adds the my-location icon centred on the point, with autoscaling, without selecting it or
     * changing the zoom.
     */
    public void SetMyMarker(double lat, double lon) {
        try {
            MapPoint mapPointWithGeoCoord = MapPoint.mapPointWithGeoCoord(lat, lon);
            MapPOIItem mapPOIItem = new MapPOIItem();
            mapPOIItem.setItemName("내위치");
            mapPOIItem.setTag(0);
            mapPOIItem.setMapPoint(mapPointWithGeoCoord);
            mapPOIItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
            mapPOIItem.setCustomImageBitmap(getMarkerImg(R.drawable.ico_my_place));
            mapPOIItem.setCustomImageAutoscale(true);
            mapPOIItem.setCustomImageAnchor(0.5f, 0.5f);
            this.mapView.addPOIItem(mapPOIItem);
        } catch (RuntimeException e) {
            AppConfig.vlog(1, "SetMyMarker Error : " + e.getMessage());
        }
    }

    /**
     * The map getters below read straight from mapView and need InitDaumMap to have run.
     */
    public MapPoint getMapCenterPoint() {
        return this.mapView.getMapCenterPoint();
    }

    public int getMapHeight() {
        return this.mapView.getHeight();
    }

    public int getMapWidth() {
        return this.mapView.getWidth();
    }

    /**
     * Decodes the drawable and, only if it is taller than 90 times APP_SCREEN_RATE, shrinks both
     * sides by the same factor; shorter images keep their size.
     */
    public Bitmap getMarkerImg(int resId) {
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), resId);
        int maxHeight = (int) (AppConfig.APP_SCREEN_RATE * 90.0f);
        float width = (float) decodeResource.getWidth();
        float height = (float) decodeResource.getHeight();
        if (height > ((float) maxHeight)) {
            // The factor works out to maxHeight / height. For example, with APP_SCREEN_RATE 1.5 the
            // limit is 135, so a 120x180 image gets scale = 0.75 and becomes 90x135.
            float scale = ((float) maxHeight) / (height / 100.0f) / 100.0f;
            height *= scale;
            width *= scale;
        }
        return Bitmap.createScaledBitmap(decodeResource, (int) width, (int) height, true);
    }

    /**
     * Same scaling as the single-argument overload, then draws count (the cluster count) in white
     * bold 30 px text over the centre of the icon.
     */
    public Bitmap getMarkerImg(int resId, String count) {
        // Decoded mutable, so the canvas below can draw on it when no scaling makes a copy.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable decode lets the canvas draw on the bitmap when createScaledBitmap hands back
        // the same object at unchanged size.
        options.inMutable = true;
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), resId, options);
        int maxHeight = (int) (AppConfig.APP_SCREEN_RATE * 90.0f);
        float width = (float) decodeResource.getWidth();
        float height = (float) decodeResource.getHeight();
        if (height > ((float) maxHeight)) {
            float scale = ((float) maxHeight) / (height / 100.0f) / 100.0f;
            height *= scale;
            width *= scale;
        }
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeResource, (int) width, (int) height, true);
        Canvas canvas = new Canvas(createScaledBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30.0f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFakeBoldText(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        Rect rect = new Rect();
        // The text bounds are measured so the number can be centred on both axes.
        paint.getTextBounds(count, 0, count.length(), rect);
        // Integer division sets the position. For a 90x135 bitmap and text bounds of 34x22, x is
        // (90-34)/2 = 28 and the baseline y is (135+22)/2 - 5 = 73.
        canvas.drawText(count, (createScaledBitmap.getWidth() - rect.width()) / 2, (createScaledBitmap.getHeight() + rect.height()) / 2 - 5, paint);
        return createScaledBitmap;
    }

    /**
     * Maps a distance in metres to a zoom level by steps: up to 500 m gives 2, 1000 gives 3, 2000
     * gives 4, 4000 gives 5, 10000 gives 6, 20000 gives 7, 40000 gives 8, and anything larger
     * gives 12.
     */
    public void setZoomLevelDistance(double distance) {
        int level;
        AppConfig.vlog(2, "setZoomLevel ditance : " + distance);
        if (distance <= 500.0d) {
            level = 2;
        } else if (distance <= 1000.0d) {
            level = 3;
        } else if (distance <= 2000.0d) {
            level = 4;
        } else if (distance <= 4000.0d) {
            level = 5;
        } else if (distance <= 10000.0d) {
            level = 6;
        } else if (distance <= 20000.0d) {
            level = 7;
        } else if (distance <= 40000.0d) {
            level = 8;
        } else {
            level = 12;
        }
        AppConfig.vlog(2, "setZoomLevel level : " + level);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;
        AppConfig.vlog(2, "setZoomLevel dpi : " + dpi);
        // Screens of 250 dpi or less go one level higher; for example 1500 m gives level 4, then 5
        // at 240 dpi.
        if (dpi <= 250) {
            level++;
        }
        if (level < 0) {
            level = 0;
        }
        try {
            AppConfig.vlog(2, "setZoomLevel : " + level);
            // The level changes with animation, and a RuntimeException from the map is only
            // logged.
            this.mapView.setZoomLevel(level, true);
        } catch (RuntimeException e) {
            AppConfig.vlog(2, "setZoomLevel Error : " + e.getMessage());
        }
    }
}
