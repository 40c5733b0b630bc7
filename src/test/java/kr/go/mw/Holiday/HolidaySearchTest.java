/*
 * Exercises HolidaySearch, the map search opened in the holiday period, over a Daum MapView whose
 * POI items hold the places found. The open helper gives the device a GPS fix and optionally
 * grants the permissions. It builds the intent Intro would send and waits for the first
 * emergency-room search to mark its places. Tests then pick types, drag, zoom, toggle the
 * night-pharmacy filter and use favourites. Each test is checked by the request the server logged
 * last, the marked names and the zoom level. PlaceApis records edited by a test are reset
 * afterwards.
 */
package kr.go.mw.Holiday;

import static kr.go.mw.Favorite.FavoriteTest.holdRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.SearchResultmenu.SearchResultmenu;
import kr.go.mw.Searchmenu.DetailSearchActivity;
import kr.go.mw.TotalBoard.TotalBoard;
import kr.go.mw.config.AppConfig;
import standin.PlaceApis;
import standin.StandInServer;

public class HolidaySearchTest extends AppTest {

    /** The device's fix, near Seoul City Hall. */
    private static final double LAT = 37.5668, LON = 126.9784;
    /**
     * open(true) grants this whole list at once. open(false) grants none, so the screen asks for
     * them with request code 100.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Kept so tests can pause and resume the activity to trigger its resume-time reloads.
     */
    private ActivityController<HolidaySearch> controller;
    private HolidaySearch screen;
    /**
     * The MapView is the first child of R.id.map_view; every place assertion reads its POI items.
     */
    private MapView map;

    @After
    public void restoreData() {
        PlaceApis.reset();
    }

    /** Opens HolidaySearch with the intent Intro's openSearchScreen builds in the holiday period. */
    private void open(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the build lets the screen use the device fix from the start.
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a fresh last-known fix at LAT/LON, so any location
        // lookup made by the screen returns that fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Clearing AppConfig first makes the intent's lat and lon depend only on whether the
        // position is stored on the next line.
        AppConfig.ClearLocationInfo();
        // Intro has stored the device's fix before it opens the search, where location is granted.
        if (granted) AppConfig.setPosition(app, LAT, LON);
        AppConfig.HOLIDAY = "Y";
        // The intent's lat and lon come from AppConfig, so without permission they are whatever
        // position remains after ClearLocationInfo.
        Intent intent = new Intent(app, HolidaySearch.class).putExtra("type", 1).putExtra("title", "내주변찾기")
                .putExtra("name", "내위치").putExtra("lat", AppConfig.getLat(app)).putExtra("lon", AppConfig.getLon(app));
        controller = Robolectric.buildActivity(HolidaySearch.class, intent).setup();
        screen = controller.get();
        map = (MapView) ((android.view.ViewGroup) screen.findViewById(R.id.map_view)).getChildAt(0);
        // The first emergency-room search is done once this name is marked; settle() then lets the
        // remaining work finish.
        waitFor(() -> names().contains("서울중앙의료원"));
        settle();
    }

    private void pick(String type) {
        // Type buttons are found by their label, then settle() lets the new search and the map
        // update complete.
        clickText(root(), type);
        settle();
    }

    private View root() {
        return screen.getWindow().getDecorView();
    }

    private List<Object> places() {
        List<Object> out = new ArrayList<>();
        // The device's own marker is named 내위치 and is skipped, so only places found by a search
        // are returned.
        for (MapPOIItem item : map.getPOIItems()) if (!"내위치".equals(item.getItemName())) out.add(item.getUserObject());
        return out;
    }

    private TreeSet<String> names() {
        // A TreeSet makes the comparisons independent of marker order and collapses repeated
        // names.
        TreeSet<String> out = new TreeSet<>();
        for (MapPOIItem item : map.getPOIItems()) if (!"내위치".equals(item.getItemName())) out.add(item.getItemName());
        return out;
    }

    private static TreeSet<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    private static String sent(StandInServer.Request r) {
        // Formats a logged request as "lat,lon radius searchType", the form every search assertion
        // compares against.
        return r.get("lat") + "," + r.get("lon") + " " + r.get("radius") + " " + r.get("searchType");
    }

    /**
     * Builds a favourite entry holding only type, code and coordinates. The favourites tests rely
     * on the screen fetching names and details for such entries.
     */
    private static Hospital_Info stored(int type, String code) {
        Hospital_Info info = new Hospital_Info();
        info.type = type;
        info.emogcode = code;
        info.lat = PlaceApis.institution(code).get("lat").getAsDouble();
        info.lon = PlaceApis.institution(code).get("lon").getAsDouble();
        return info;
    }

    @Test
    public void eachTypeSearchesAroundTheDeviceAndMarksItsHolidayPlaces() {
        open(true);
        // Opening sends an emergency-room search (type E, radius 10) around the fix formatted to
        // seven decimals, and shows four places at zoom 5.
        assertEquals("37.5668000,126.9784000 10 E", sent(server.last("ArroundLocationInfo.do")));
        assertEquals(set("서울중앙의료원", "한강성심병원", "남산연세병원", "마포연세병원"), names());
        for (Object place : places()) assertTrue(place instanceof Hospital_Info);
        assertEquals(5, map.getZoomLevel());

        // Each row holds a type button, the radius and searchType it must send, and the zoom level
        // it must leave the map at. For example, the pharmacy button sends radius 1 with type P
        // and zooms to 3.
        String[][] types = {{"병의원", "1 H", "3"}, {"약국", "1 P", "3"}, {"AED", "1 A", "3"}, {"달빛어린이병원", "10 M", "9"}};
        // The places expected for each row of types, in the same order.
        TreeSet<?>[] found = {set("튼튼내과의원"), set("시청온누리약국", "을지로365약국"), set("서울시청 서소문청사", "시청역 2호선"), set("서울아이달빛어린이병원")};
        for (int i = 0; i < types.length; i++) {
            pick(types[i][0]);
            // Type changes go to ArroundLocationHolidayInfo.do rather than the
            // ArroundLocationInfo.do used on opening.
            assertEquals("37.5668000,126.9784000 " + types[i][1], sent(server.last("ArroundLocationHolidayInfo.do")));
            assertEquals(found[i], names());
            assertEquals(Integer.parseInt(types[i][2]), map.getZoomLevel());
        }
    }

    @Test
    public void aRowOpensHolidayHospitalAndAnAedBalloonOpensDetailAed() {
        open(true);
        // Tapping the handle text opens the result list, whose rows are named after the places.
        clickText(root(), "누르면 목록이 나타납니다.");
        clickText(root(), "한강성심병원");
        Intent row = nextStarted(screen);
        assertEquals(HolidayHospital.class.getName(), row.getComponent().getClassName());
        // The row passes type, code, name, both addresses and the coordinates, all joined here to
        // check them in one comparison.
        assertEquals("1 E1100002 한강성심병원 서울특별시 중구 청파로 20 서울특별시 중구 만리동1가 62 37.554,126.962",
                row.getIntExtra("type", 0) + " " + row.getStringExtra("emogcode") + " " + row.getStringExtra("name") + " "
                        + row.getStringExtra("addrroad") + " " + row.getStringExtra("addrlage") + " "
                        + row.getDoubleExtra("lat", 0) + "," + row.getDoubleExtra("lon", 0));

        clickText(root(), "누르면 목록을 닫습니다.");
        pick("AED");
        // Selecting the AED's marker and then touching its callout balloon opens DetailAED with
        // type 4 and the AED's code.
        map.tapPOIItem(map.findPOIItemByName("시청역 2호선")[0]);
        map.touchCalloutBalloon();
        Intent aed = nextStarted(screen);
        assertEquals(DetailAED.class.getName(), aed.getComponent().getClassName());
        assertEquals("A1100002", aed.getStringExtra("emogcode"));
        assertEquals(4, aed.getIntExtra("type", 0));
    }

    @Test
    public void placesAtOnePointShareOneMarkerWhosePanelListsThemAll() {
        // Marking H1100002 open during the holiday puts it on the map at the same point as 튼튼내과의원.
        PlaceApis.institution("H1100002").addProperty("holidayOpen", true);
        open(true);
        pick("병의원");
        MapPOIItem[] shared = map.getPOIItems();
        // The two hospitals share one marker, so the map has only two POI items in all.
        assertEquals(2, shared.length);
        MapPOIItem building = map.findPOIItemByName("튼튼내과의원")[0];
        // The shared marker's user object is a list of both places rather than a single
        // Hospital_Info.
        assertEquals(2, ((List<?>) building.getUserObject()).size());

        map.tapPOIItem(building);
        View panel = screen.findViewById(R.id.menubar_poimenu);
        waitFor(() -> texts(panel).contains("튼튼내과의원"));
        ((android.widget.ListView) panel.findViewById(R.id.lv_findhosptial)).setSelection(1);   // scrolled on the small screen
        // The second row is created only after the list is scrolled to it, so the test waits for
        // its text.
        waitFor(() -> texts(panel).contains("밝은안과의원"));
        clickText(panel, "밝은안과의원");
        Intent row = nextStarted(screen);
        assertEquals(HolidayHospital.class.getName(), row.getComponent().getClassName());
        assertEquals("H1100002", row.getStringExtra("emogcode"));
    }

    @Test
    public void aLongDragSearchesAgainAroundTheNewCentreKeepingTheZoom() {
        open(true);
        pick("병의원");
        clickText(root(), "확대");
        int requests = server.log.size();
        // This move is less than 500 m, so no request is added to the server log.
        map.dragTo(MapPoint.mapPointWithGeoCoord(37.5690, 126.9800));   // under 500 m
        settle();
        assertEquals(requests, server.log.size());

        map.dragTo(MapPoint.mapPointWithGeoCoord(37.5720, 126.9920));
        settle();
        // The longer drag searches around the new centre with the hospital type's radius of 1.
        assertEquals("37.5720000,126.9920000 1 H", sent(server.last("ArroundLocationHolidayInfo.do")));
        assertEquals(set("종로이비인후과의원"), names());
        // The zoom stays at 2: picking hospitals set 3 and the zoom-in button stepped it to 2.
        assertEquals(2, map.getZoomLevel());
    }

    @Test
    public void zoomButtonsStepTheMap() {
        open(true);
        int level = map.getZoomLevel();
        clickText(root(), "확대");
        // One zoom-in lowers the level by one. The two zoom-outs that follow end one above the
        // starting level.
        assertEquals(level - 1, map.getZoomLevel());
        clickText(root(), "축소");
        clickText(root(), "축소");
        assertEquals(level + 1, map.getZoomLevel());
    }

    @Test
    public void myLocationBringsTheMapBackToTheDeviceAndSearchesThere() {
        open(true);
        pick("병의원");
        map.dragTo(MapPoint.mapPointWithGeoCoord(37.5720, 126.9920));
        settle();
        clickText(root(), "내 위치");
        settle();
        MapPoint.GeoCoordinate centre = map.getMapCenterPoint().getMapPointGeoCoord();
        // The button recentres exactly on the device fix and searches from there instead of from
        // the dragged centre.
        assertEquals(LAT + "," + LON, centre.latitude + "," + centre.longitude);
        assertEquals("37.5668000,126.9784000 1 H", sent(server.last("ArroundLocationHolidayInfo.do")));
        assertEquals(1, places().size());
        assertTrue(places().get(0) instanceof Hospital_Info);
        // Besides the one place found, the device's own marker is drawn exactly once.
        assertEquals(1, map.findPOIItemByName("내위치").length);
    }

    @Test
    public void nightButtonKeepsOnlyPublicNightPharmaciesWhileOn() {
        PlaceApis.institution("P1100003").addProperty("holidayOpen", true);
        open(true);
        View night = screen.findViewById(R.id.layout_night_search);
        // The night-pharmacy button is hidden while emergency rooms are shown.
        assertEquals(View.GONE, night.getVisibility());
        pick("약국");
        assertEquals(set("광화문공공심야약국", "시청온누리약국", "을지로365약국"), names());
        clickText(root(), "심야약국");
        // Turning the button on leaves only the public night pharmacy among the three pharmacies.
        assertEquals(set("광화문공공심야약국"), names());
        clickText(root(), "심야약국");
        // A second tap turns the filter off and brings back all three pharmacies.
        assertEquals(3, names().size());
    }

    @Test
    public void nightButtonAlsoNarrowsATagSearchOfPharmacies() {
        open(true);
        pick("약국");
        tagSearch("심야");
        // The tag search for 심야 returns two pharmacies; the night button then narrows these to the
        // public one.
        assertEquals(set("광화문공공심야약국", "을지로365약국"), names());
        clickText(root(), "심야약국");
        assertEquals(set("광화문공공심야약국"), names());
    }

    @Test
    public void erLinkOpensTheEmergencyRoomSiteOnlyForEmergencyRooms() {
        open(true);
        clickText(root(), "내손안에 응급실");
        Intent web = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link opens an external view of the e-gen.or.kr site. After switching to hospitals
        // the link's layout is gone.
        assertEquals("www.e-gen.or.kr", web.getData().getHost());
        pick("병의원");
        assertEquals(View.GONE, screen.findViewById(R.id.layout_emergency_link).getVisibility());
    }

    @Test
    public void firstAidAndBoardButtonsOpenTheirScreens() {
        open(true);
        clickText(root(), "응급처치");
        Intent aid = nextStarted(screen);
        assertEquals(FirstAid.class.getName(), aid.getComponent().getClassName());
        // Both buttons pass type 2 to the screen they open.
        assertEquals(2, aid.getIntExtra("type", 0));
        clickText(root(), "응급실 조건검색");
        Intent board = nextStarted(screen);
        assertEquals(TotalBoard.class.getName(), board.getComponent().getClassName());
        assertEquals(2, board.getIntExtra("type", 0));
    }

    @Test
    public void favouritesShowTheStoredPlacesWithTheirDetailsThenOtherTypesShowTheFilterAgain() {
        open(true);
        FavoriteUtils.add(screen, stored(4, "A1100001"));
        FavoriteUtils.add(screen, stored(2, "H1100004"));
        clickText(root(), "즐겨찾기");
        // Favourites are shown once both markers exist and both entries carry bookmark 1, which
        // they do only after their detail answers arrive.
        waitFor(() -> names().size() == 2 && ((Hospital_Info) places().get(0)).bookmark == 1
                && ((Hospital_Info) places().get(1)).bookmark == 1);
        assertEquals(set("서울시청 서소문청사", "종로이비인후과의원"), names());
        // Each favourite is looked up by its own kind: the clinic through InquiryHolidayDetail.do
        // and the AED through InquiryAedDetail.do.
        assertEquals("H1100004", server.last("InquiryHolidayDetail.do").get("emogcode"));
        assertEquals("A1100001", server.last("InquiryAedDetail.do").get("emogcode"));
        View filter = screen.findViewById(R.id.layout_searchresultmenu_filter);
        // The type filter is hidden while favourites are shown. Picking a type shows it again.
        assertEquals(View.GONE, filter.getVisibility());

        pick("병의원");
        assertEquals(set("튼튼내과의원"), names());
        assertEquals(View.VISIBLE, filter.getVisibility());
    }

    @Test
    public void favouritesReloadWhenADetailScreenClosesWithTheFavouriteItAdded() {
        open(true);
        FavoriteUtils.add(screen, stored(2, "H1100001"));
        pick("즐겨찾기");
        waitFor(() -> names().equals(set("튼튼내과의원")));

        Intent row = new Intent(screen, HolidayHospital.class).putExtra("type", 5).putExtra("name", "서울아이달빛어린이병원")
                .putExtra("emogcode", "M1100001").putExtra("lat", 37.58).putExtra("lon", 126.95);
        HolidayHospital detail = Robolectric.buildActivity(HolidayHospital.class, row).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.tv_holidayhospital_tel)).length() > 0);
        // The favourite is added from the detail screen, which is then closed with its back
        // button.
        detail.findViewById(R.id.btn_holidayhospital_favorite).performClick();
        detail.findViewById(R.id.btn_back2).performClick();
        // Pausing and resuming the search screen is what reloads the favourites, now with the
        // added place.
        controller.pause().resume();
        waitFor(() -> names().equals(set("튼튼내과의원", "서울아이달빛어린이병원")));
        // After the reload the stored detail flag is cleared.
        assertFalse(AppConfig.getIsDetail(screen));
    }

    @Test
    public void favouritesKeepTheAedStateAndIgnoreAnswersOfAnEarlierLoad() {
        open(true);
        FavoriteUtils.add(screen, stored(2, "H1100004"));
        FavoriteUtils.add(screen, stored(4, "A1100001"));
        pick("즐겨찾기");
        waitFor(() -> names().size() == 2);
        Hospital_Info aed = FavoriteUtils.LoadFAVORITE_list(screen).get(0);
        // The stored AED entry carries operationYn Y after the first load.
        assertEquals("A1100001 Y", aed.emogcode + " " + aed.operationYn);

        // the favourites load again and a detail screen takes the AED away before those answers come
        List<Runnable> held = holdRequests();
        clickText(root(), "즐겨찾기");
        FavoriteUtils.del(screen, stored(4, "A1100001"));
        AppConfig.setIsDetail(screen, true);
        controller.pause().resume();
        held.forEach(Runnable::run);
        waitFor(() -> !places().isEmpty());
        assertEquals(set("종로이비인후과의원"), names());
        // Only the clinic is marked: answers from the held load do not bring back the deleted AED.
        assertTrue(places().get(0) instanceof Hospital_Info);
        assertEquals("H1100004", FavoriteUtils.LoadFAVORITE_list(screen).get(0).emogcode);
    }

    /** Searches a tag on the detail search screen and hands its result back; gives the screen's request. */
    private ShadowActivity.IntentForResult tagSearch(String tag) {
        clickText(root(), "상세검색");
        // The detail search is started for a result, so the test builds that activity from the
        // captured intent.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        DetailSearchActivity search = Robolectric.buildActivity(DetailSearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.edt_searchmenu_search)).setText(tag);
        clickText(search.getWindow().getDecorView(), "검색");
        // The detail search's result code and intent are handed back to the search screen as its
        // activity result.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
        return asked;
    }

    @Test
    public void tagSearchFromDetailSearchListsTheTaggedPlacesAroundTheDevice() {
        open(true);
        pick("병의원");
        // The detail search is started with request code 2000.
        assertEquals(2000, tagSearch("주차가능").requestCode);

        StandInServer.Request sent = server.last("ArroundLocationInfo.do");
        // The tag search goes to ArroundLocationInfo.do around the device with the hospital radius
        // and type, plus the tag in emogTag.
        assertEquals("37.5668000,126.9784000 1 H 주차가능", sent(sent) + " " + sent.get("emogTag"));
        assertEquals(set("서울정형외과의원"), names());
        // Results of a tag search open the result list panel.
        assertTrue(((SearchResultmenu) screen.findViewById(R.id.menubar_searchresultmenu)).opened);
    }

    @Test
    public void placeSearchMovesTheSearchToThePickedPlace() {
        open(true);
        pick("병의원");
        ((EditText) screen.findViewById(R.id.edt_search)).setText("덕수궁");
        clickText(root(), "검색");
        View menu = screen.findViewById(R.id.menubar_searchmenu);
        // The place list appears in the search menu; the wait looks for the place name followed by
        // a newline.
        waitFor(() -> texts(menu).contains("덕수궁\n"));
        clickText(menu, "덕수궁");
        settle();
        MapPoint.GeoCoordinate centre = map.getMapCenterPoint().getMapPointGeoCoord();
        // Picking the place recentres the map on its coordinates, searches the current type there
        // and hides the menu.
        assertEquals("37.5658,126.9751", centre.latitude + "," + centre.longitude);
        assertEquals("37.5658000,126.9751000 1 H", sent(server.last("ArroundLocationHolidayInfo.do")));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void backClosesTheListThenAsksBeforeLeaving() {
        open(true);
        clickText(root(), "누르면 목록이 나타납니다.");
        // The first back press only closes the open list, so no dialog may appear.
        screen.onBackPressed();
        assertFalse(((SearchResultmenu) screen.findViewById(R.id.menubar_searchresultmenu)).opened);
        assertNull(shownDialog());
        // A second back press asks before leaving; pressing the exit button finishes the activity.
        screen.onBackPressed();
        Dialog exit = shownDialog();
        assertTrue(texts(exit).contains("앱을 종료하시겠습니까?"));
        clickText(exit.getWindow().getDecorView(), "종료");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantingThePermissionsRunsTheLocationTaskAgain() {
        open(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Without the permissions, the screen requests them with code 100 and searches around a
        // position other than the device fix.
        assertEquals(100, asked.requestCode);
        assertEquals("37.5665000,126.9780000 10 E", sent(server.last("ArroundLocationInfo.do")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Reporting every permission as granted makes the screen run its location lookup again and
        // search around the device fix.
        screen.onRequestPermissionsResult(100, asked.requestedPermissions, granted);
        settle();
        assertEquals("37.5668000,126.9784000 10 E", sent(server.last("ArroundLocationInfo.do")));
    }
}
