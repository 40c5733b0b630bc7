/*
 * Tests the open-now list screen. It is started from the map with the map's coordinates, asks the
 * server for nearby institutions, and lists them by name, with tabs switching between hospitals
 * and pharmacies. open builds the screen, then waits in answered until a nearby request has been
 * sent since a mark and no loading popup is showing. rows renders each list row to read its name.
 * The last tests check that a late reply to an abandoned tab is dropped, and that rows without
 * usable coordinates are left out.
 */
package kr.go.mw.SimpleSearch;

import static kr.go.mw.Map.MapSearchTest.AROUND;
import static kr.go.mw.Map.MapSearchTest.assertDetail;
import static kr.go.mw.Map.MapSearchTest.click;
import static kr.go.mw.Map.MapSearchTest.sent;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Map.MapSearchTest;
import kr.go.mw.Popup.LoadingPopup;
import standin.StandInServer.Request;

/** "Open now" search (SimpleSearch) from the map. */
public class SimpleSearchTest extends AppTest {

    @Before
    public void near() {
        MapSearchTest.fresh();
    }

    static List<View> rowViews(SimpleSearch screen) {
        ListView list = screen.findViewById(R.id.lv_simplesearch);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    static List<String> rows(SimpleSearch screen) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(screen)) out.add(((TextView) row.findViewById(R.id.tv_searchresult_row_org)).getText().toString());
        return out;
    }

    /** Waits for the answer of the search sent since mark. */
    static Request answered(int mark) {
        // Waiting also for no LoadingPopup to be shown keeps the test from reading the list while
        // a reply may still be pending.
        waitFor(() -> !sent(AROUND, mark).isEmpty() && !(shownDialog() instanceof LoadingPopup));
        // Only the first nearby request sent since the mark is returned.
        return sent(AROUND, mark).get(0);
    }

    static SimpleSearch open(Intent intent) {
        int mark = server.log.size();
        SimpleSearch screen = Robolectric.buildActivity(SimpleSearch.class, intent).setup().get();
        answered(mark);
        return screen;
    }

    @Test
    public void listsHospitalsAndPharmaciesOpenNowAroundTheMapCentre() {
        MapSearch map = MapSearchTest.start();
        click(map, R.id.layout_simple_search);
        Intent intent = nextStarted(map);
        assertEquals(SimpleSearch.class.getName(), intent.getComponent().getClassName());
        assertEquals(126.9785, intent.getDoubleExtra("lon", 0), 1e-9);

        SimpleSearch screen = open(intent);
        Request hospitals = server.last(AROUND);
        assertEquals("H", hospitals.get("searchType"));
        // The hospital request sends radius 5, operationYn Y, and the latitude formatted to seven
        // decimals: 37.5668 becomes 37.5668000.
        assertEquals("5", hospitals.get("radius"));
        assertEquals("Y", hospitals.get("operationYn"));
        assertEquals("37.5668000", hospitals.get("lat"));
        assertEquals(List.of("튼튼내과의원", "서울정형외과의원", "종로이비인후과의원"), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_simplesearch_empty).getVisibility());

        int mark = server.log.size();
        click(screen, R.id.btn_simplesearch_sort2);
        // The pharmacy tab sends a new request with searchType P, and the list is replaced by its
        // answer.
        assertEquals("P", answered(mark).get("searchType"));
        assertEquals(List.of("시청온누리약국", "광화문공공심야약국", "을지로365약국"), rows(screen));
        rowViews(screen).get(1).findViewById(R.id.layout_searchresult_row_row).performClick();
        // Row 1 is the second pharmacy. assertDetail checks the started DetailHospital intent
        // against 3 and P1100003.
        assertDetail(nextStarted(screen), DetailHospital.class, 3, "P1100003");

        // far from every institution: the empty view
        intent.putExtra("lat", 35.1796).putExtra("lon", 129.0756);
        // The same intent is reused with the new coordinates. Nothing lies nearby, so the list is
        // empty and the empty view shows.
        SimpleSearch far = open(intent);
        assertEquals(List.of(), rows(far));
        assertEquals(View.VISIBLE, far.findViewById(R.id.layout_simplesearch_empty).getVisibility());
    }

    @Test
    public void aReplyToTheEarlierTabIsDropped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleSearch.class)
                .putExtra("lat", 37.5668).putExtra("lon", 126.9785);
        SimpleSearch screen = open(intent);
        int mark = server.log.size();
        // the pharmacy tab, then back to hospitals before the pharmacies' answer is handled
        screen.findViewById(R.id.btn_simplesearch_sort2).performClick();
        screen.findViewById(R.id.btn_simplesearch_sort1).performClick();
        // Two requests go out, pharmacies then hospitals. The list must end with the hospitals, so
        // the pharmacy answer did not overwrite it.
        waitFor(() -> sent(AROUND, mark).size() == 2 && !(shownDialog() instanceof LoadingPopup));
        assertEquals(List.of("튼튼내과의원", "서울정형외과의원", "종로이비인후과의원"), rows(screen));
    }

    /**
     * Template for one list entry in the answer. The first %s is the title and the second the
     * latitude, so an empty second argument gives a row without a usable latitude.
     */
    static final String ROW = "{\"emogcode\":\"H1\",\"title\":\"%s\",\"lat\":\"%s\",\"lon\":\"126.9785\",\"addrroad\":\"\","
            + "\"addrlage\":\"\",\"operationyn\":\"Y\",\"distance\":\"0\",\"operationMsg\":\"\",\"emoggdyn\":\"N\","
            + "\"emogeryn\":\"N\",\"emogpryn\":\"N\",\"emogprMsg\":\"\",\"nightcareyn\":\"N\",\"nightcareMsg\":\"\"}";

    @Test
    public void anAnswerWithoutDataOrWithBadCoordinatesShowsWhatIsUsable() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleSearch.class)
                .putExtra("lat", 37.5668).putExtra("lon", 126.9785);
        // answerEveryCall gives every request this reply. A data object with no list and no msg
        // still leads to the empty view.
        answerEveryCall("{\"retCode\":\"0000\",\"data\":{}}");
        SimpleSearch noMsg = open(intent);
        assertEquals(View.VISIBLE, noMsg.findViewById(R.id.layout_simplesearch_empty).getVisibility());

        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"\",\"data\":{\"hospitalList\":["
                + String.format(ROW, "좌표없음의원", "") + "," + String.format(ROW, "좌표있음의원", "37.5668") + "]}}");
        SimpleSearch badRow = open(intent);
        assertEquals(List.of("좌표있음의원"), rows(badRow));
    }
}
