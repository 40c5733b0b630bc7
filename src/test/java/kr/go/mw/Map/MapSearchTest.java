/*
 * Tests MapSearch, the nearby search on the map, and provides helpers that the other search tests
 * import statically. fresh places the device, open starts the screen with Intro's extras and waits
 * for the first search and the department list, and search, drag and click drive the screen while
 * sent picks requests out of the server log from a mark onward. The map is read through the
 * MapView inside map_view and the result lists through their adapters. Job tests cover searching,
 * switching types, markers and rows, favourites and back handling. Rule tests cover shared
 * markers, radii, the night filter, sorting, recycled rows and departments.
 */
package kr.go.mw.Map;

import static kr.go.mw.Favorite.FavoriteTest.holdRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import com.google.gson.JsonObject;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.Intro.ShortCutIntro;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.TotalBoard.TotalBoard;
import kr.go.mw.config.AppConfig;
import standin.PlaceApis;
import standin.StandInServer.Request;

/** Nearby search on the map (MapSearch) with the map stand-in, and the helpers the other search tests share. */
public class MapSearchTest extends AppTest {

    /**
     * This is the path suffix of the nearby search request, matched by sent and by server.last.
     */
    public static final String AROUND = "ArroundLocationInfo.do";

    @Before
    public void near() {
        fresh();
    }

    @After
    public void data() {
        // PlaceApis keeps its data and likes in shared state that tests change, for example
        // through addHospital, so it is reset after each test.
        PlaceApis.reset();
    }

    /** A fresh start outside the holiday period with the device near Seoul City Hall. */
    public static void fresh() {
        // HOLIDAY N keeps holiday handling out of the results, and actList is cleared so that it
        // holds only screens started in this test.
        AppConfig.HOLIDAY = "N";
        AppConfig.actList.clear();
        deviceAt(37.5668, 126.9785);
    }

    /** The device's position as the location manager gives it. */
    public static void deviceAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and GPS is enabled so the app can read this
        // position without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        // simulateLocation passes the fix to the location manager, where the screen reads the
        // device position.
        shadowOf(manager).simulateLocation(here);
    }

    /** MapSearch started with the intent Intro's openSearchScreen builds, after its first search and departments. */
    public static ActivityController<MapSearch> open() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MapSearch.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "내주변찾기");
        intent.putExtra("name", "내위치");
        intent.putExtra("lat", 37.5668);
        intent.putExtra("lon", 126.9785);
        // The mark is taken before the screen starts, so the waits see only the requests this
        // screen sends.
        int mark = server.log.size();
        ActivityController<MapSearch> controller = Robolectric.buildActivity(MapSearch.class, intent).setup();
        MapSearch map = controller.get();
        // There are five conditions: a nearby search, a department request, a spinner with more
        // than its first entry, no loading popup, and a result list with an adapter. Once they all
        // hold, callers can read markers and rows at once.
        waitFor(() -> !sent(AROUND, mark).isEmpty() && !sent("MedicalDeparts.do", mark).isEmpty()
                && ((Spinner) map.findViewById(R.id.spinner_item)).getAdapter().getCount() > 1 && !loading()
                && ((ListView) map.menubar_searchresultmenu.findViewById(R.id.lv_findhosptial)).getAdapter() != null);
        return controller;
    }

    public static MapSearch start() {
        return open().get();
    }

    public static MapView mapView(Activity map) {
        // The MapView is the first child of the map_view container.
        return (MapView) ((ViewGroup) map.findViewById(R.id.map_view)).getChildAt(0);
    }

    /** The names of the markers on the map, sorted. */
    public static List<String> markers(Activity map) {
        // The TreeSet sorts the names and drops duplicates, so each name appears once whatever the
        // marker order.
        TreeSet<String> names = new TreeSet<>();
        for (MapPOIItem item : mapView(map).getPOIItems()) names.add(item.getItemName());
        return new ArrayList<>(names);
    }

    public static MapPOIItem marker(Activity map, String name) {
        // The first item with that name is taken, and a name with no marker makes the indexing
        // fail.
        return mapView(map).findPOIItemByName(name)[0];
    }

    /**
     * Collects, in log order, the requests from index mark onward whose path ends with path; mark
     * is a log size taken earlier by the caller.
     */
    public static List<Request> sent(String path, int mark) {
        List<Request> out = new ArrayList<>();
        // The lock is held while the log is read, so a request logged at the same moment cannot
        // change the loop's bounds midway.
        synchronized (server) {
            for (int i = mark; i < server.log.size(); i++) {
                if (server.log.get(i).path.endsWith(path)) out.add(server.log.get(i));
            }
        }
        return out;
    }

    static boolean loading() {
        return shownDialog() instanceof LoadingPopup;
    }

    /** Runs the action and waits until the search it sends is answered and drawn; gives that request. */
    public static Request search(Runnable action) {
        // The mark is taken before the action so that only its requests count; if the action sends
        // several searches, the last one is returned.
        int mark = server.log.size();
        action.run();
        // Waiting for the loading popup to close means the answer has been drawn, not only sent.
        waitFor(() -> !sent(AROUND, mark).isEmpty() && !loading());
        List<Request> all = sent(AROUND, mark);
        return all.get(all.size() - 1);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so checks made right after see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row views of a result list (SearchResultmenu or PoiResult), as its adapter makes them. */
    public static List<View> rowViews(View panel) {
        ListView list = panel.findViewById(R.id.lv_findhosptial);
        List<View> out = new ArrayList<>();
        // getView gets no view to recycle, so each row is a fresh view built the adapter's way; a
        // list without an adapter gives an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    public static List<String> rows(View panel) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(panel)) out.add(((TextView) row.findViewById(R.id.tv_searchresult_row_org)).getText().toString());
        return out;
    }

    public static void clickRow(View panel, String name) {
        for (View row : rowViews(panel)) {
            if (name.equals(((TextView) row.findViewById(R.id.tv_searchresult_row_org)).getText().toString())) {
                row.findViewById(R.id.layout_searchresult_row_row).performClick();
                return;
            }
        }
        // The rows that are present are listed so that a failed lookup shows what was there.
        throw new AssertionError("no row " + name + " in " + rows(panel));
    }

    /** Checks a detail screen's intent: the screen and the extras of the institution. */
    public static void assertDetail(Intent intent, Class<?> screen, int type, String emogcode) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // inst is not null-checked, so emogcode must exist in PlaceApis.
        JsonObject inst = PlaceApis.institution(emogcode);
        assertEquals(type, intent.getIntExtra("type", 0));
        assertEquals(emogcode, intent.getStringExtra("emogcode"));
        assertEquals(inst.get("title").getAsString(), intent.getStringExtra("name"));
        assertEquals(inst.get("addrroad").getAsString(), intent.getStringExtra("addrroad"));
        assertEquals(inst.get("addrlage").getAsString(), intent.getStringExtra("addrlage"));
        assertEquals(inst.get("lat").getAsDouble(), intent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(inst.get("lon").getAsDouble(), intent.getDoubleExtra("lon", 0), 1e-9);
    }

    static void drag(MapSearch map, double lat, double lon) {
        // dragTo moves the map centre the way a user drag would, and idling then lets MapSearch
        // react, for example by searching again after a long enough move.
        mapView(map).dragTo(MapPoint.mapPointWithGeoCoord(lat, lon));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void settleAnimations() {
        // Two seconds of looper time lets panel and option-bar animations finish before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static List<String> list(String... names) {
        return Arrays.asList(names);
    }

    // ---------------------------------------------------------------------------------------- jobs

    @Test
    public void searchesAroundThePointByTypeAndAgainAfterMoving() {
        // start has already searched for emergency rooms with radius 10 around the position passed
        // in the intent.
        MapSearch map = start();
        Request first = server.last(AROUND);
        assertEquals("E", first.get("searchType"));
        assertEquals("10", first.get("radius"));
        assertEquals(37.5668, Double.parseDouble(first.get("lat")), 1e-6);
        assertEquals(126.9785, Double.parseDouble(first.get("lon")), 1e-6);
        // The sorted markers include the device's own marker, while the panel lists only the four
        // places, in its own order.
        assertEquals(list("남산연세병원", "내위치", "마포연세병원", "서울중앙의료원", "한강성심병원"), markers(map));
        click(map, R.id.btn_searchresultmenu);
        assertTrue(map.menubar_searchresultmenu.opened);
        assertEquals(list("서울중앙의료원", "한강성심병원", "남산연세병원", "마포연세병원"), rows(map.menubar_searchresultmenu));
        click(map, R.id.btn_searchresultmenu);
        assertFalse(map.menubar_searchresultmenu.opened);

        // a drag past the emergency rooms' 3 km searches around the new centre
        Request moved = search(() -> drag(map, 37.5400, 126.9950));
        assertEquals(37.54, Double.parseDouble(moved.get("lat")), 1e-6);
        assertEquals(126.995, Double.parseDouble(moved.get("lon")), 1e-6);

        // zoomIn lowers the MapView's zoom level by one, and zoomOut brings it back.
        int level = mapView(map).getZoomLevel();
        click(map, R.id.zoomIn);
        assertEquals(level - 1, mapView(map).getZoomLevel());
        click(map, R.id.zoomOut);
        assertEquals(level, mapView(map).getZoomLevel());

        // my location: back to where the device now is, and a search there
        deviceAt(37.5547, 126.9707);
        Request mine = search(() -> click(map, R.id.layout_movecenter));
        assertEquals(37.5547, Double.parseDouble(mine.get("lat")), 1e-6);
        assertEquals(126.9707, Double.parseDouble(mine.get("lon")), 1e-6);
        // The map is also recentred on that fix.
        assertEquals(37.5547, mapView(map).getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);
    }

    @Test
    public void optionBarSwitchesTypeAndOpensItsScreens() {
        MapSearch map = start();
        // The emergency link starts a view intent whose host is checked below.
        click(map, R.id.layout_emergency_link);
        Intent browser = nextStarted(map);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("www.e-gen.or.kr", browser.getData().getHost());

        // The pharmacy button searches with P and radius 1, stores 3 as the type in the AppConfig
        // preferences, and hides the emergency link.
        Request pharmacies = search(() -> click(map, R.id.btn_mapsearch_option_par));
        assertEquals("P", pharmacies.get("searchType"));
        assertEquals("1", pharmacies.get("radius"));
        assertEquals(3, map.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getInt("arround_option_SearchType", 0));
        assertEquals(View.GONE, map.findViewById(R.id.layout_emergency_link).getVisibility());
        assertEquals(list("광화문공공심야약국", "내위치", "서소문약국", "시청온누리약국", "을지로365약국"), markers(map));

        // The night toggle reduces both the markers and the rows to the two night pharmacies,
        // while the device's marker stays.
        click(map, R.id.layout_night_search);
        assertEquals(list("광화문공공심야약국", "내위치", "을지로365약국"), markers(map));
        assertEquals(list("광화문공공심야약국", "을지로365약국"), rows(map.menubar_searchresultmenu));

        // Closing the option bar is animated, so settleAnimations runs before GONE is checked;
        // opening it hides the open button.
        click(map, R.id.btn_mapsearch_option_close);
        settleAnimations();
        assertEquals(View.GONE, map.findViewById(R.id.layout_mapsearch_option).getVisibility());
        click(map, R.id.btn_mapsearch_option_open);
        assertEquals(View.VISIBLE, map.findViewById(R.id.layout_mapsearch_option).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.btn_mapsearch_option_open).getVisibility());

        // The first-aid and total-board buttons both pass type 2 to their screens.
        click(map, R.id.btn_mapsearch_option_emg);
        Intent firstAid = nextStarted(map);
        assertEquals(FirstAid.class.getName(), firstAid.getComponent().getClassName());
        assertEquals(2, firstAid.getIntExtra("type", 0));
        click(map, R.id.btn_mapsearch_option_totalboard);
        Intent board = nextStarted(map);
        assertEquals(TotalBoard.class.getName(), board.getComponent().getClassName());
        assertEquals(2, board.getIntExtra("type", 0));
    }

    @Test
    public void markersAndRowsOpenTheirDetailScreens() {
        MapSearch map = start();
        // Tapping this hospital marker opens the POI panel with two rows, the tapped place and
        // another place that shares its marker.
        search(() -> click(map, R.id.btn_mapsearch_option_hos));
        mapView(map).tapPOIItem(marker(map, "튼튼내과의원"));
        assertEquals(View.VISIBLE, map.menubar_poiresult.getVisibility());
        assertEquals(list("튼튼내과의원", "밝은안과의원"), rows(map.menubar_poiresult));
        clickRow(map.menubar_poiresult, "밝은안과의원");
        // A POI row opens DetailHospital with type 2 and the institution's extras.
        assertDetail(nextStarted(map), DetailHospital.class, 2, "H1100002");

        // This marker holds a single place, so tapping it shows a callout balloon, and touching
        // the balloon opens the detail.
        mapView(map).tapPOIItem(marker(map, "서울정형외과의원"));
        mapView(map).touchCalloutBalloon();
        assertDetail(nextStarted(map), DetailHospital.class, 2, "H1100003");

        // AED markers and rows open DetailAED and also pass the result's aedState.
        search(() -> click(map, R.id.btn_mapsearch_option_aed));
        mapView(map).tapPOIItem(marker(map, "서울시청 서소문청사"));
        mapView(map).touchCalloutBalloon();
        Intent balloon = nextStarted(map);
        assertDetail(balloon, DetailAED.class, 4, "A1100001");
        assertEquals("A", balloon.getStringExtra("aedState"));
        clickRow(map.menubar_searchresultmenu, "시청역 2호선");
        Intent row = nextStarted(map);
        assertDetail(row, DetailAED.class, 4, "A1100002");
        assertEquals("B", row.getStringExtra("aedState"));
    }

    @Test
    public void favouritesAreLoadedOnTheMapAndReloadedAfterADetailScreen() {
        ActivityController<MapSearch> controller = open();
        MapSearch map = controller.get();
        // With no favourites stored, the bookmark type shows no markers, not even the device's.
        // The result panel then refuses to open and a dialog says nothing is registered.
        click(map, R.id.btn_mapsearch_option_bookmark);
        assertEquals(list(), markers(map));
        click(map, R.id.btn_searchresultmenu);
        assertFalse(map.menubar_searchresultmenu.opened);
        assertTrue(texts(shownDialog()).contains("등록된 즐겨찾기 정보가 없습니다."));
        clickText(shownDialog().getWindow().getDecorView(), "확인");

        Context app = RuntimeEnvironment.getApplication();
        // add writes to the same stored list that the screen reads, so pressing bookmark again
        // loads these two.
        FavoriteUtils.add(app, favourite(2, "H1100004"));
        FavoriteUtils.add(app, favourite(4, "A1100002"));
        int mark = server.log.size();
        click(map, R.id.btn_mapsearch_option_bookmark);
        waitFor(() -> markers(map).contains("종로이비인후과의원"));
        // Each favourite is refreshed with its own detail request, through InquiryAedDetail.do for
        // the AED and InquiryDetail.do for the hospital.
        assertEquals("A1100002", sent("InquiryAedDetail.do", mark).get(0).get("emogcode"));
        assertEquals("H1100004", sent("InquiryDetail.do", mark).get(0).get("emogcode"));
        assertEquals(list("내위치", "시청역 2호선", "종로이비인후과의원"), markers(map));
        assertEquals(list("시청역 2호선", "종로이비인후과의원"), rows(map.menubar_searchresultmenu));
        // The result filter bar is hidden while favourites are shown.
        assertEquals(View.GONE, map.findViewById(R.id.layout_searchresultmenu_filter).getVisibility());

        // the detail screen took a favourite away and says so on its way back
        Hospital_Info aed = favourite(4, "A1100002");
        FavoriteUtils.del(app, aed);
        // Setting the detail flag and then pausing and resuming acts like a return from a detail
        // screen: MapSearch reloads the favourites without the removed AED and clears the flag.
        AppConfig.setIsDetail(app, true);
        int again = server.log.size();
        controller.pause().resume();
        waitFor(() -> !sent("InquiryDetail.do", again).isEmpty() && markers(map).contains("종로이비인후과의원"));
        assertEquals(list("내위치", "종로이비인후과의원"), markers(map));
        assertEquals(list("종로이비인후과의원"), rows(map.menubar_searchresultmenu));
        assertFalse(AppConfig.getIsDetail(app));
    }

    static Hospital_Info favourite(int type, String emogcode) {
        JsonObject inst = PlaceApis.institution(emogcode);
        Hospital_Info info = new Hospital_Info();
        info.type = type;
        info.emogcode = emogcode;
        info.emogdesc = inst.get("title").getAsString();
        info.lat = inst.get("lat").getAsDouble();
        info.lon = inst.get("lon").getAsDouble();
        return info;
    }

    @Test
    public void favouritesKeepTheAedStateAndIgnoreAnswersOfAnEarlierLoad() {
        ActivityController<MapSearch> controller = open();
        MapSearch map = controller.get();
        Context app = RuntimeEnvironment.getApplication();
        FavoriteUtils.add(app, favourite(2, "H1100004"));
        FavoriteUtils.add(app, favourite(4, "A1100002"));
        click(map, R.id.btn_mapsearch_option_bookmark);
        waitFor(() -> rows(map.menubar_searchresultmenu).size() == 2);
        Hospital_Info aed = FavoriteUtils.LoadFAVORITE_list(app).get(0);
        // After loading, the stored AED favourite carries operationYn Y.
        assertEquals("A1100002 Y", aed.emogcode + " " + aed.operationYn);

        // the favourites load again and a detail screen takes the AED away before those answers come
        List<Runnable> held = holdRequests();
        click(map, R.id.btn_mapsearch_option_bookmark);
        FavoriteUtils.del(app, favourite(4, "A1100002"));
        AppConfig.setIsDetail(app, true);
        controller.pause().resume();
        // The held answers belong to the earlier load and must be ignored, so the removed AED
        // neither comes back in the rows nor is written back to the stored list.
        held.forEach(Runnable::run);
        waitFor(() -> !rows(map.menubar_searchresultmenu).isEmpty());
        assertEquals(list("종로이비인후과의원"), rows(map.menubar_searchresultmenu));
        assertEquals("H1100004", FavoriteUtils.LoadFAVORITE_list(app).get(0).emogcode);
    }

    @Test
    public void backClosesWhatIsOpenThenAsksToEndTheApp() {
        MapSearch map = start();
        // A second activity is started so the test can check that ending the app finishes it too.
        Activity other = Robolectric.buildActivity(ShortCutIntro.class).setup().get();
        click(map, R.id.btn_searchresultmenu);
        // Back first closes whatever is open, one at a time: results, then the side menu, then the
        // search menu, which also empties the search text.
        map.onBackPressed();
        assertFalse(map.menubar_searchresultmenu.opened);
        click(map, R.id.btn_menu);
        assertTrue(map.menubar_sidemenu.opened);
        map.onBackPressed();
        assertFalse(map.menubar_sidemenu.opened);
        ((TextView) map.findViewById(R.id.edt_search)).setText("시청");
        click(map, R.id.btn_searchmenu_search);
        assertTrue(map.menubar_searchmenu.opened);
        map.onBackPressed();
        assertFalse(map.menubar_searchmenu.opened);
        assertEquals("", ((TextView) map.findViewById(R.id.edt_search)).getText().toString());
        assertFalse(map.isFinishing());

        // With nothing open, back asks whether to end the app; choosing to end finishes this
        // screen and the other one.
        map.onBackPressed();
        waitFor(() -> shownDialog() instanceof MessagePopup);
        assertTrue(texts(shownDialog()).contains("앱을 종료하시겠습니까?"));
        clickText(shownDialog().getWindow().getDecorView(), "종료");
        assertTrue(map.isFinishing());
        assertTrue(other.isFinishing());
    }

    // --------------------------------------------------------------------------------------- rules

    @Test
    public void itemsAtOnePlaceShareOneMarkerWithTheirCount() {
        // one more at the same place to five decimals, one just beside it
        addHospital("H1100009", "튼튼치과의원", 37.569004, 126.981004);
        // This entry lies just beside the group's position rather than on it, so it gets a marker
        // of its own.
        addHospital("H1100010", "옆건물의원", 37.56902, 126.9810);
        MapSearch map = start();
        search(() -> click(map, R.id.btn_mapsearch_option_hos));
        assertEquals(list("내위치", "서울정형외과의원", "옆건물의원", "튼튼내과의원"), markers(map));
        MapPOIItem group = marker(map, "튼튼내과의원");
        // A shared marker holds a List of its three places as its user object and shows no callout
        // on touch, while a lone marker holds its Hospital_Info.
        assertEquals(3, ((List<?>) group.getUserObject()).size());
        assertFalse(group.isShowCalloutBalloonOnTouch());
        assertTrue(marker(map, "옆건물의원").getUserObject() instanceof Hospital_Info);

        mapView(map).tapPOIItem(group);
        assertEquals(list("튼튼내과의원", "밝은안과의원", "튼튼치과의원"), rows(map.menubar_poiresult));
        // Dragging the map hides the POI panel again.
        drag(map, 37.5669, 126.9785);
        assertEquals(View.GONE, map.menubar_poiresult.getVisibility());
    }

    static void addHospital(String emogcode, String title, double lat, double lon) {
        // H1100002 is copied so the new entry has every field the answers need, and only the code,
        // title and position are overridden; the reset after the test removes it.
        JsonObject copy = PlaceApis.institution("H1100002").deepCopy();
        copy.addProperty("emogcode", emogcode);
        copy.addProperty("title", title);
        copy.addProperty("lat", lat);
        copy.addProperty("lon", lon);
        PlaceApis.data.getAsJsonArray("institutions").add(copy);
    }

    @Test
    public void eachTypeSearchesWithItsRadiusAndAgainPastItsDistance() {
        MapSearch map = start();
        // The arrays are read in parallel for each type: its button, its searchType, its radius
        // parameter, and how far in metres the map must move before a new search.
        int[] buttons = {R.id.btn_mapsearch_option_er, R.id.btn_mapsearch_option_hos, R.id.btn_mapsearch_option_par,
                R.id.btn_mapsearch_option_aed, R.id.btn_mapsearch_option_moon};
        String[] types = {"E", "H", "P", "A", "M"};
        String[] radius = {"10", "1", "1", "1", "10"};
        double[] metres = {3000, 300, 300, 300, 300000};
        double lat = 37.5668;
        for (int t = 0; t < 5; t++) {
            int button = buttons[t];
            // The first type, E, was already searched by start, so its request is taken from the
            // log instead of a click.
            Request typed = t == 0 ? server.last(AROUND) : search(() -> click(map, button));
            assertEquals(types[t], typed.get("searchType"));
            assertEquals(radius[t], typed.get("radius"));
            double from = lat;
            int mark = server.log.size();
            // The map is dragged north by 90% of the type's distance, with division by 111195
            // turning metres into degrees of latitude; for E, 3000 * 0.9 / 111195 ≈ 0.0243
            // degrees.
            drag(map, from + metres[t] * 0.9 / 111195, 126.9785);
            // The target is 110% of the distance from the same starting point, 0.0297 degrees for
            // E, and it becomes the next type's starting point.
            lat = from + metres[t] * 1.1 / 111195;
            double to = lat;
            Request moved = search(() -> drag(map, to, 126.9785));
            // Exactly one request since the mark shows that the 90% drag sent none and the 110%
            // drag sent one.
            assertEquals(types[t] + " searched before its distance", 1, sent(AROUND, mark).size());
            assertEquals(to, Double.parseDouble(moved.get("lat")), 1e-6);
        }
    }

    @Test
    public void nightToggleKeepsOnlyNightPharmacies() {
        MapSearch map = start();
        search(() -> click(map, R.id.btn_mapsearch_option_par));
        click(map, R.id.layout_night_search);
        // The first two night rows show the public night pharmacy label and the plain night
        // pharmacy label.
        List<View> night = rowViews(map.menubar_searchresultmenu);
        assertEquals("공공심야약국", ((TextView) night.get(0).findViewById(R.id.tv_searchresult_row_p)).getText().toString());
        assertEquals("심야약국", ((TextView) night.get(1).findViewById(R.id.tv_searchresult_row_p)).getText().toString());
        click(map, R.id.layout_night_search);
        // Turning the toggle off brings all four pharmacies back; they are compared as a sorted
        // set.
        assertEquals(list("광화문공공심야약국", "서소문약국", "시청온누리약국", "을지로365약국"), new ArrayList<>(new TreeSet<>(rows(map.menubar_searchresultmenu))));

        // still on: a new search is filtered too, another type is not
        click(map, R.id.layout_night_search);
        // With the toggle on again, a search after a drag is filtered as well.
        search(() -> drag(map, 37.5704, 126.9785));
        assertEquals(list("광화문공공심야약국", "을지로365약국"), rows(map.menubar_searchresultmenu));
        search(() -> click(map, R.id.btn_mapsearch_option_er));
        // Emergency rooms are not filtered by the night toggle, so all four show.
        assertEquals(4, rows(map.menubar_searchresultmenu).size());
    }

    @Test
    public void resultRowsSortByDistanceOpenOrNameWithGoodHospitalsFirst() {
        MapSearch map = start();
        search(() -> click(map, R.id.btn_mapsearch_option_hos));
        // The rows start in the default order, sort2 gives another order, and sort3 orders them by
        // name.
        click(map, R.id.btn_searchresultmenu);
        View panel = map.menubar_searchresultmenu;
        assertEquals(list("튼튼내과의원", "밝은안과의원", "서울정형외과의원"), rows(panel));
        click(map, R.id.btn_searchresultmenu_sort2);
        assertEquals(list("튼튼내과의원", "서울정형외과의원", "밝은안과의원"), rows(panel));
        click(map, R.id.btn_searchresultmenu_sort3);
        assertEquals(list("밝은안과의원", "서울정형외과의원", "튼튼내과의원"), rows(panel));
        // With the good-hospital switch on, 튼튼내과의원 moves to the top while the others keep the
        // chosen order, here by name.
        click(map, R.id.sw_searchresultmenu_goodhospital);
        assertEquals(list("튼튼내과의원", "밝은안과의원", "서울정형외과의원"), rows(panel));
        click(map, R.id.btn_searchresultmenu_sort2);
        assertEquals(list("튼튼내과의원", "서울정형외과의원", "밝은안과의원"), rows(panel));

        // the choice is kept for the next results
        click(map, R.id.btn_searchresultmenu);
        // Name order is chosen again with the switch still on, so the next search's rows keep both
        // choices, and sort type 3 is stored in the preferences.
        click(map, R.id.btn_searchresultmenu_sort3);
        search(() -> drag(map, 37.5668, 126.9745));
        assertEquals(list("튼튼내과의원", "밝은안과의원", "서울정형외과의원"), rows(panel));
        assertEquals(3, map.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getInt("arround_option_SortType", 0));
    }

    @Test
    public void aRowRecycledFromAWorkingAedShowsTheNextHospitalsHours() {
        MapSearch map = start();
        Hospital_Info aed = favourite(4, "A1100002");
        // Both items are marked operating, but only the hospital has an hours text.
        aed.operationYn = "Y";
        Hospital_Info hospital = favourite(2, "H1100004");
        hospital.operationYn = "Y";
        hospital.operationMsg = "진료중";
        ArrayList<Hospital_Info> both = new ArrayList<>(Arrays.asList(aed, hospital));
        // setData fills both panels directly with the two items, without a search.
        map.menubar_searchresultmenu.setData(both, false);
        map.menubar_poiresult.setData(both, false);
        for (View panel : new View[]{map.menubar_searchresultmenu, map.menubar_poiresult}) {
            ListView list = panel.findViewById(R.id.lv_findhosptial);
            // at is the AED's position in the adapter, and 1 - at is the hospital's.
            int at = ((Hospital_Info) list.getAdapter().getItem(0)).type == 4 ? 0 : 1;
            // The AED row is built first and then passed to getView as the view to reuse for the
            // hospital, as a ListView would recycle it; the hospital's hours must still show.
            View row = list.getAdapter().getView(1 - at, list.getAdapter().getView(at, null, list), list);
            TextView hours = row.findViewById(R.id.tv_searchresult_row_operation);
            assertEquals(View.VISIBLE, hours.getVisibility());
            assertEquals("진료중", hours.getText().toString());
        }
    }

    @Test
    public void departmentFilterKeepsHospitalsOfThatDepartment() {
        MapSearch map = start();
        Spinner departments = map.findViewById(R.id.spinner_item);
        click(map, R.id.btn_searchresultmenu);
        // The department spinner is hidden for emergency rooms and shown for hospitals.
        assertEquals(View.GONE, departments.getVisibility());
        click(map, R.id.btn_searchresultmenu);
        search(() -> click(map, R.id.btn_mapsearch_option_hos));
        click(map, R.id.btn_searchresultmenu);
        assertEquals(View.VISIBLE, departments.getVisibility());
        // Nine entries include the first entry, which stands for all departments.
        assertEquals(9, departments.getAdapter().getCount());
        View panel = map.menubar_searchresultmenu;
        select(departments, "안과");
        assertEquals(list("밝은안과의원"), rows(panel));
        select(departments, "정형외과");
        assertEquals(list("서울정형외과의원"), rows(panel));
        select(departments, "소아청소년과");
        assertEquals(list(), rows(panel));
        // Choosing that first entry removes the filter, so all three hospitals show again.
        select(departments, "진료과목");
        assertEquals(3, rows(panel).size());
        select(departments, "내과");
        // Changing the sort resets the spinner to its first entry, so the department filter is
        // dropped.
        click(map, R.id.btn_searchresultmenu_sort3);
        assertEquals(0, departments.getSelectedItemPosition());
        assertEquals(3, rows(panel).size());
    }

    static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are matched by the text of their spinnerText view, as the adapter draws them.
            View item = spinner.getAdapter().getView(i, null, spinner);
            if (name.equals(((TextView) item.findViewById(R.id.spinnerText)).getText().toString())) {
                spinner.setSelection(i);
                // Idling lets the selection's listener apply the filter before the rows are read.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no department " + name);
    }
}
