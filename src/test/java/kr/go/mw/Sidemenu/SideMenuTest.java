/*
 * Opens the side menu from the map's menu button and checks where each item leads. It also checks
 * how the holiday flag switches between nearby search and holiday search, and how the push switch
 * and closing behave. openOn clears earlier started activities, clicks the button, and asserts the
 * menu is open and visible. tap clicks an item, drains the main looper so posted work runs, and
 * returns the next started activity or null. Each test starts its own map with MapSearchTest.start
 * after the fresh reset.
 */
package kr.go.mw.Sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AED.AED;
import kr.go.mw.AppTest;
import kr.go.mw.EmgCar.EmgCar;
import kr.go.mw.Favorite.Favorite;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.Holiday.HolidaySearch;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Map.MapSearchTest;
import kr.go.mw.Notice.Notice;
import kr.go.mw.Policy.Policy;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.TotalBoard.TotalBoard;
import kr.go.mw.config.AppConfig;

/** The side menu opened from the map's menu button. */
public class SideMenuTest extends AppTest {

    @Before
    public void near() {
        MapSearchTest.fresh();
    }

    static SideMenu openOn(MapSearch map) {
        // Clearing first ensures the next started activity that tap reads comes from the menu, not
        // from the map's own start.
        shadowOf(map).clearNextStartedActivities();
        MapSearchTest.click(map, R.id.btn_menu);
        assertTrue(map.menubar_sidemenu.opened);
        assertEquals(View.VISIBLE, map.menubar_sidemenu.getVisibility());
        return map.menubar_sidemenu;
    }

    static Intent tap(MapSearch map, SideMenu menu, int id) {
        menu.findViewById(id).performClick();
        // Idling lets click handling that was posted to the main looper finish before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(map);
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachItemStartsItsScreen() {
        MapSearch map = MapSearchTest.start();
        SideMenu menu = openOn(map);
        assertEquals("v1.0.10", ((TextView) menu.findViewById(R.id.tv_version)).getText().toString());
        // Pairs of item id and the screen it must start, checked in one loop. Items that also pass
        // extras are checked one by one below.
        Object[][] items = {{R.id.btn_main, Favorite.class}, {R.id.btn_cpr, AED.class}, {R.id.btn_emgcar, EmgCar.class},
                {R.id.btn_report, Report_AgreeView.class}, {R.id.btn_policy, Policy.class}, {R.id.btn_notice, Notice.class}};
        for (Object[] item : items) assertEquals(((Class<?>) item[1]).getName(), screen(tap(map, menu, (Integer) item[0])));
        Intent firstAid = tap(map, menu, R.id.btn_firstaid);
        assertEquals(FirstAid.class.getName(), screen(firstAid));
        // FirstAid, TotalBoard, the nearby MapSearch and HolidaySearch are each started from the
        // menu with type 1.
        assertEquals(1, firstAid.getIntExtra("type", 0));
        Intent board = tap(map, menu, R.id.btn_totalboard);
        assertEquals(TotalBoard.class.getName(), screen(board));
        assertEquals(1, board.getIntExtra("type", 0));
        Intent portal = tap(map, menu, R.id.btn_potal);
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // The portal item opens a VIEW intent with an https address rather than an app screen.
        assertEquals("https", portal.getData().getScheme());

        // outside the holiday period: a notice instead of the holiday screen
        assertNull(tap(map, menu, R.id.btn_search_holiday));
        assertTrue(texts(shownDialog()).contains("현재 비상진료기관을 운영하지 않습니다."));
        clickText(shownDialog().getWindow().getDecorView(), "확인");

        // Nearby search starts a new MapSearch at latitude 37.5668, and the current map_view
        // container is left with no children.
        Intent nearby = tap(map, menu, R.id.btn_aroundsearch);
        assertEquals(MapSearch.class.getName(), screen(nearby));
        assertEquals(1, nearby.getIntExtra("type", 0));
        assertEquals(37.5668, nearby.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(0, ((android.view.ViewGroup) map.findViewById(R.id.map_view)).getChildCount());
    }

    @Test
    public void inTheHolidayPeriodOnlyTheHolidaySearchOpens() {
        MapSearch map = MapSearchTest.start();
        // Setting HOLIDAY after the map starts but before the menu opens is enough for the menu
        // items to follow it.
        AppConfig.HOLIDAY = "Y";
        SideMenu menu = openOn(map);
        assertNull(tap(map, menu, R.id.btn_aroundsearch));
        assertTrue(texts(shownDialog()).contains("해당 메뉴는 비상진료 기간 동안에는 사용이 불가합니다."));
        clickText(shownDialog().getWindow().getDecorView(), "확인");
        Intent holiday = tap(map, menu, R.id.btn_search_holiday);
        assertEquals(HolidaySearch.class.getName(), screen(holiday));
        assertEquals(1, holiday.getIntExtra("type", 0));
        assertEquals(126.9785, holiday.getDoubleExtra("lon", 0), 1e-9);

        // the holiday screen has the same menu
        HolidaySearch search = Robolectric.buildActivity(HolidaySearch.class, holiday).setup().get();
        MapSearchTest.click(search, R.id.btn_menu);
        assertTrue(search.menubar_sidemenu.opened);
        search.menubar_sidemenu.findViewById(R.id.btn_emgcar).performClick();
        assertEquals(EmgCar.class.getName(), screen(nextStarted(search)));
    }

    @Test
    public void pushSwitchIsSavedAndTheMenuClosesByBackgroundOrButton() {
        MapSearch map = MapSearchTest.start();
        SideMenu menu = openOn(map);
        // Push starts off in the fixtures, so the off button shows. Each tap flips both the
        // visible button and the saved PUSH_ENABLE preference.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_push_off).getVisibility());
        tap(map, menu, R.id.btn_push);
        assertTrue(AppConfig.PUSH_ENABLE);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_push_on).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_push_off).getVisibility());
        assertTrue(map.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getBoolean("PUSH_ENABLE", false));
        tap(map, menu, R.id.btn_push);
        assertFalse(map.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getBoolean("PUSH_ENABLE", true));

        tap(map, menu, R.id.layout_sidemenu_bg);
        assertFalse(menu.opened);
        // The menu reports closed at once but becomes GONE only after time passes, so the clock is
        // advanced two seconds before checking.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, menu.getVisibility());
        openOn(map);
        // The close button closes the menu just as the background does.
        tap(map, menu, R.id.layout_sidemenu_close);
        assertFalse(menu.opened);
    }
}
