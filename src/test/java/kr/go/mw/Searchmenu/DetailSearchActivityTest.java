/*
 * Checks the tag search round trip. The map's search button starts DetailSearchActivity for a
 * result, the screen returns a keyword and a location choice, and the map turns that answer into a
 * location search whose request and result list are asserted. openFrom captures the
 * started-for-result intent, and searchFor captures the screen's answer. Each test then replays
 * that answer to the map through receiveResult inside MapSearchTest.search, whose returned request
 * the assertions read. The @Before step resets the shared map fixtures through MapSearchTest.fresh
 * before every test.
 */
package kr.go.mw.Searchmenu;

import static kr.go.mw.Map.MapSearchTest.click;
import static kr.go.mw.Map.MapSearchTest.rows;
import static kr.go.mw.Map.MapSearchTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.daum.mf.map.api.MapPoint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Map.MapSearchTest;
import kr.go.mw.SimpleSearch.SimpleSearch;
import standin.StandInServer.Request;

/** Tag search: DetailSearchActivity started from the map, and its answer searched on the map. */
public class DetailSearchActivityTest extends AppTest {

    @Before
    public void near() {
        MapSearchTest.fresh();
    }

    /** Opens the tag search from the map's search button. */
    static ShadowActivity.IntentForResult openFrom(MapSearch map) {
        click(map, R.id.btn_search);
        return shadowOf(map).getNextStartedActivityForResult();
    }

    /** Types the text and presses search; gives the screen's answer, or null while it stays open. */
    static Intent searchFor(DetailSearchActivity screen, String text) {
        ((TextView) screen.findViewById(R.id.edt_searchmenu_search)).setText(text);
        click(screen, R.id.btn_searchmenu_search);
        // Only a finishing screen has an answer. While it stays open, as after a too-short or
        // empty keyword, the helper returns null so tests can assert that no result was set.
        return screen.isFinishing() ? shadowOf(screen).getResultIntent() : null;
    }

    @Test
    public void tagSearchListsTheTaggedPlacesOpenNowAroundMe() {
        MapSearch map = MapSearchTest.start();
        ShadowActivity.IntentForResult asked = openFrom(map);
        assertEquals(DetailSearchActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The map is expected to ask with request code 2000, and receiveResult below replays this
        // same intent together with the answer.
        assertEquals(2000, asked.requestCode);
        DetailSearchActivity screen = Robolectric.buildActivity(DetailSearchActivity.class, asked.intent).setup().get();
        click(screen, R.id.btn_searchresult_option5);
        click(screen, R.id.btn_searchresult_option7);
        // A one-letter keyword keeps the screen open and gives a null answer; the two-letter
        // keyword then finishes it with RESULT_OK.
        assertEquals(null, searchFor(screen, "소"));
        Intent answer = searchFor(screen, "소아");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("소아", answer.getStringExtra("search_key"));
        assertTrue(answer.getBooleanExtra("search_location", false));

        // With search_location true, the request is placed at latitude 37.5668. In the second test
        // the flag is false, and the latitude follows the dragged map centre instead.
        Request tagged = search(() -> shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, answer));
        assertEquals("소아", tagged.get("emogTag"));
        assertEquals("M", tagged.get("searchType"));
        assertEquals(37.5668, Double.parseDouble(tagged.get("lat")), 1e-6);
        assertTrue(map.menubar_searchresultmenu.opened);
        assertEquals(List.of("서울아이달빛어린이병원"), rows(map.menubar_searchresultmenu));
    }

    @Test
    public void searchScreenOptionsKeyboardAndSampleSearch() {
        MapSearch map = MapSearchTest.start();
        ShadowActivity.IntentForResult asked = openFrom(map);
        DetailSearchActivity screen = Robolectric.buildActivity(DetailSearchActivity.class, asked.intent).setup().get();
        View close = screen.findViewById(R.id.detail_search_close);
        // Halving the display height and firing a global layout makes the screen look covered by
        // the keyboard, so the close view hides. Restoring the height and firing again shows it.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        display.setHeight(height / 2);
        close.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, close.getVisibility());
        display.setHeight(height);
        close.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, close.getVisibility());

        click(screen, R.id.btn_searchresult_sample_search);
        Intent sample = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleSearch.class.getName(), sample.getComponent().getClassName());
        assertEquals(37.5668, sample.getDoubleExtra("lat", 0), 1e-9);

        // An empty keyword opens a dialog instead of finishing, and that dialog is closed before
        // the next search.
        assertEquals(null, searchFor(screen, ""));
        assertTrue(texts(shownDialog()).contains("검색어를 입력하여 주시길 바랍니다."));
        clickText(shownDialog().getWindow().getDecorView(), "닫기");

        // closed ones too, around the map's centre
        click(screen, R.id.btn_searchresult_option5);
        click(screen, R.id.btn_searchresult_option6);
        // Clicking chk_maplocation turns search_location off, as the assertion on the answer
        // shows.
        click(screen, R.id.chk_maplocation);
        Intent answer = searchFor(screen, "소아");
        assertFalse(answer.getBooleanExtra("search_location", true));
        MapSearchTest.mapView(map).dragTo(MapPoint.mapPointWithGeoCoord(37.5700, 126.9700));
        // Idling the main looper lets the drag's handling run, so the map centre is at 37.57
        // before the answer is replayed.
        shadowOf(Looper.getMainLooper()).idle();
        Request tagged = search(() -> shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, answer));
        assertEquals(37.57, Double.parseDouble(tagged.get("lat")), 1e-6);
        // Both clinics are listed now, in this order, where the first test listed only one.
        assertEquals(List.of("서울아이달빛어린이병원", "마포달빛소아청소년과"), rows(map.menubar_searchresultmenu));
    }
}
