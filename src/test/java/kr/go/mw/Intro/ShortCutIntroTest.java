/*
 * Tests the service picker that comes before the map. A service button finishes the picker and
 * starts MapSearch with the device position, and that MapSearch then sends its first nearby search
 * with the chosen service's type. The second test covers the checkbox stored as
 * view_select_shortcut in the AppConfig preferences, which decides whether MovetoMain opens the
 * picker again or goes straight to MapSearch.
 */
package kr.go.mw.Intro;

import static kr.go.mw.Map.MapSearchTest.AROUND;
import static kr.go.mw.Map.MapSearchTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Map.MapSearchTest;

/** The service picker shown before the map (ShortCutIntro). */
public class ShortCutIntroTest extends AppTest {

    /**
     * Each test starts outside the holiday period with the device near City Hall, which is why the
     * lat extra checked below is 37.5668.
     */
    @Before
    public void near() {
        MapSearchTest.fresh();
    }

    @Test
    public void aServiceButtonOpensTheMapWithThatType() {
        ShortCutIntro intro = Robolectric.buildActivity(ShortCutIntro.class).setup().get();
        click(intro, R.id.btnpharm);
        assertTrue(intro.isFinishing());
        Intent next = nextStarted(intro);
        assertEquals(MapSearch.class.getName(), next.getComponent().getClassName());
        assertEquals(37.5668, next.getDoubleExtra("lat", 0), 1e-9);

        // The log size is taken before MapSearch is built, so only the searches that this new
        // screen sends are read; the pharmacy button must make the first of them carry searchType
        // P.
        int mark = server.log.size();
        Robolectric.buildActivity(MapSearch.class, next).setup();
        waitFor(() -> !MapSearchTest.sent(AROUND, mark).isEmpty());
        assertEquals("P", MapSearchTest.sent(AROUND, mark).get(0).get("searchType"));
    }

    @Test
    public void closingWithDontShowAgainSendsTheNextStartToTheMap() {
        ShortCutIntro intro = Robolectric.buildActivity(ShortCutIntro.class).setup().get();
        // While the checkbox is still unchecked, MovetoMain leads back to ShortCutIntro itself.
        intro.MovetoMain();
        assertEquals(ShortCutIntro.class.getName(), nextStarted(intro).getComponent().getClassName());

        intro = Robolectric.buildActivity(ShortCutIntro.class).setup().get();
        ((CheckBox) intro.findViewById(R.id.chkview)).setChecked(true);
        click(intro, R.id.btn_close);
        assertEquals(MapSearch.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertFalse(intro.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getBoolean("view_select_shortcut", true));

        // A new picker reads the stored false flag, so this time MovetoMain goes to MapSearch.
        ShortCutIntro later = Robolectric.buildActivity(ShortCutIntro.class).setup().get();
        later.MovetoMain();
        assertEquals(MapSearch.class.getName(), nextStarted(later).getComponent().getClassName());
    }
}
