/*
 * Exercises the map's place and address search. Text typed into the search field, sent by the
 * search button or the keyboard's enter key, should produce one keyword lookup and one address
 * lookup, whose answers fill the search menu list. The helpers note the size of the server's
 * request log before acting, so sent(...) returns only requests made since that mark. rowViews and
 * rows render every adapter row to read its name and address. Picking a row closes the menu and
 * starts a location search at that place.
 */
package kr.go.mw.Searchmenu;

import static kr.go.mw.Map.MapSearchTest.AROUND;
import static kr.go.mw.Map.MapSearchTest.click;
import static kr.go.mw.Map.MapSearchTest.mapView;
import static kr.go.mw.Map.MapSearchTest.search;
import static kr.go.mw.Map.MapSearchTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Map.MapSearchTest;
import standin.StandInServer.Request;

/** Place and address search from the map's search field (Searchmenu against the local-search paths). */
public class SearchmenuTest extends AppTest {

    @Before
    public void near() {
        MapSearchTest.fresh();
    }

    /** Types the text, presses the search button, and gives the keyword and address requests it sent. */
    static List<Request> searchFor(MapSearch map, String text) {
        // Marking the log size first leaves out requests from earlier steps. The returned list
        // holds the keyword requests first, then the address ones.
        int mark = server.log.size();
        ((TextView) map.findViewById(R.id.edt_search)).setText(text);
        click(map, R.id.btn_searchmenu_search);
        List<Request> out = new ArrayList<>(sent("keyword.json", mark));
        out.addAll(sent("address.json", mark));
        return out;
    }

    /** Types the text and presses the keyboard's enter key in the search field. */
    static void enter(MapSearch map, String text) {
        TextView field = map.findViewById(R.id.edt_search);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static List<View> rowViews(MapSearch map) {
        ListView list = map.menubar_searchmenu.findViewById(R.id.lv_searchmenu);
        List<View> out = new ArrayList<>();
        // getView with a null convertView builds a fresh row for each position, so every returned
        // view is separate and can be clicked on its own.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    static List<String> rows(MapSearch map) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(map)) {
            out.add(((TextView) row.findViewById(R.id.tv_searchmenu_row_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tv_searchmenu_row_addr)).getText());
        }
        return out;
    }

    @Test
    public void placeSearchListsPlacesAndAddressesAndPickingOneSearchesThere() {
        MapSearch map = MapSearchTest.start();
        // A single character sends no lookup, yet it still opens the menu with an empty list.
        assertTrue(searchFor(map, "시").isEmpty());
        assertTrue(map.menubar_searchmenu.opened);
        assertTrue(rows(map).isEmpty());

        int mark = server.log.size();
        searchFor(map, "세종대로 1");
        // Both lookups answer asynchronously, so the test waits until each was sent once and all 7
        // rows are shown: 3 addresses plus 4 places.
        waitFor(() -> sent("address.json", mark).size() == 1 && sent("keyword.json", mark).size() == 1 && rows(map).size() == 7);
        assertEquals("세종대로 1", sent("keyword.json", mark).get(0).get("query"));
        assertEquals("세종대로 1", sent("address.json", mark).get(0).get("query"));
        // addresses first, then places with their road address
        assertEquals(List.of("서울특별시 중구 세종대로 135 / ", "서울특별시 중구 세종대로 120 / ", "서울특별시 종로구 세종대로 170 / ",
                "튼튼내과의원 / 서울특별시 중구 세종대로 135", "밝은안과의원 / 서울특별시 중구 세종대로 135",
                "시청온누리약국 / 서울특별시 중구 세종대로 120", "광화문공공심야약국 / 서울특별시 종로구 세종대로 170"), rows(map));

        // Row 2 is the third address, 세종대로 170. The search that follows must use its coordinates,
        // 37.572 and 126.9768, and move the map centre there.
        View picked = rowViews(map).get(2).findViewById(R.id.layout_searchmenu_row);
        Request there = search(() -> picked.performClick());
        assertFalse(map.menubar_searchmenu.opened);
        assertEquals(37.572, Double.parseDouble(there.get("lat")), 1e-6);
        assertEquals(126.9768, Double.parseDouble(there.get("lon")), 1e-6);
        assertEquals(37.572, mapView(map).getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);
        assertEquals("E", there.get("searchType"));

        // opened again, the list shows none of the old rows
        map.menubar_searchmenu.show();
        assertEquals(0, ((ListView) map.menubar_searchmenu.findViewById(R.id.lv_searchmenu)).getCount());
    }

    @Test
    public void aSearchWaitsUntilItsLastLetterIsComplete() {
        MapSearch map = MapSearchTest.start();
        int mark = server.log.size();
        // Each of these ends in a lone jamo, an unfinished Hangul syllable, so pressing enter must
        // send nothing.
        for (String unfinished : new String[]{"시ㅊ", "서울ㅎ", "약국ㄲ", "병ㅐ", "AEDㅖ"}) enter(map, unfinished);
        for (String finished : new String[]{"시청", "AED", "119"}) {
            int before = server.log.size();
            enter(map, finished);
            // Waiting after each word keeps the three searches in order, so the keyword queries
            // can be compared as an ordered list.
            waitFor(() -> sent("address.json", before).size() == 1 && sent("keyword.json", before).size() == 1);
        }
        List<String> queries = new ArrayList<>();
        for (Request sent : sent("keyword.json", mark)) queries.add(sent.get("query"));
        assertEquals(List.of("시청", "AED", "119"), queries);
        // Only the three finished words sent address lookups too, one each.
        assertEquals(3, sent("address.json", mark).size());
    }
}
