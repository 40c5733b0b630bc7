/*
 * Tests the favourites screen and the FavoriteUtils storage behind it. Saved places are loaded,
 * and each is refreshed through a detail request chosen by its type and the holiday flag. Rows
 * then open detail screens, the map app or the dialer. The tests also check the stored list's
 * newest-first order, its cap and removal. They check that answers arriving after the list changed
 * do not bring back removed places, and that answers without data keep the stored names. Request
 * timing is controlled by holding AsyncTasks in a list and running them when the test chooses.
 */
package kr.go.mw.Favorite;

import static kr.go.mw.Map.DetailHospitalTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Holiday.HolidayHospital;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.config.AppConfig;

public class FavoriteTest extends AppTest {

    /**
     * A saved place with only type, code and name set. Here type 2 opens DetailHospital and type 4
     * opens DetailAED, as the clicks below show.
     */
    static Hospital_Info place(int type, String emogcode, String name) {
        Hospital_Info info = new Hospital_Info();
        info.type = type;
        info.emogcode = emogcode;
        info.emogdesc = name;
        return info;
    }

    /** Opens the favourites screen as the side menu does and waits for its rows. */
    static ListView open(int rows) {
        // Rows appear only after the refresh answers arrive, so the helper waits for exactly rows
        // children.
        Favorite screen = Robolectric.buildActivity(Favorite.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_favorite);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    static Intent click(ListView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        // The list's context is the Favorite activity, so its shadow reports the intent the click
        // started.
        return nextStarted((Favorite) list.getContext());
    }

    @Test
    public void savedFavouritesAreRefreshedAndOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        Favorite empty = Robolectric.buildActivity(Favorite.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_favorite_empty).getVisibility());

        FavoriteUtils.add(app, place(4, "A1100001", "옛 이름"));
        FavoriteUtils.add(app, place(2, "H1100001", "옛 이름"));
        ListView list = open(2);
        // Both stored names were 옛 이름, so seeing the server's names and address shows that each
        // row was refreshed.
        waitFor(() -> texts(list).contains("튼튼내과의원\n서울특별시 중구 세종대로 135\n현재 진료중")
                && texts(list).contains("서울시청 서소문청사"));
        // A type-2 place refreshes through InquiryDetail.do and a type-4 place through
        // InquiryAedDetail.do, each sending its emogcode.
        assertEquals("H1100001", server.last("InquiryDetail.do").get("emogcode"));
        assertEquals("A1100001", server.last("InquiryAedDetail.do").get("emogcode"));
        // The refreshed name is written back to storage. The hospital is at index 0 because it was
        // added last and the list is newest first.
        assertEquals("튼튼내과의원", FavoriteUtils.LoadFAVORITE_list(app).get(0).emogdesc);

        Intent hospital = click(list, 0, R.id.layout_favorite_row);
        assertEquals(DetailHospital.class.getName(), hospital.getComponent().getClassName());
        // The detail intent carries the type, name, code and latitude taken from the refreshed
        // place.
        assertEquals(2, hospital.getIntExtra("type", 0));
        assertEquals("튼튼내과의원", hospital.getStringExtra("name"));
        assertEquals("H1100001", hospital.getStringExtra("emogcode"));
        assertEquals(37.569, hospital.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(DetailAED.class.getName(), click(list, 1, R.id.layout_favorite_row).getComponent().getClassName());

        assertEquals("daummaps://look?p=37.569000,126.981000", click(list, 0, R.id.btn_favorite_row_map).getDataString());
        assertEquals("tel:02-3100-1001", click(list, 0, R.id.btn_favorite_row_call).getDataString());
        // The route link starts at AppConfig's current position and ends at the place's
        // coordinates.
        assertEquals("daummaps://route?sp=" + AppConfig.getLat(app) + "," + AppConfig.getLon(app) + "&ep=37.569,126.981&by=CAR",
                click(list, 0, R.id.btn_favorite_row_findpath).getDataString());
    }

    @Test
    public void holidayPeriodAndNoMapApp() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteUtils.add(app, place(2, "H1100001", "튼튼내과의원"));
        // HOLIDAY "Y" sends the refresh to InquiryHolidayDetail.do and makes a row open
        // HolidayHospital. The field is static, so finally sets it back to "N".
        AppConfig.HOLIDAY = "Y";
        try {
            // The holiday requests are counted first, so the wait below sees exactly the one new
            // request.
            int holiday = count("InquiryHolidayDetail.do");
            ListView list = open(1);
            waitFor(() -> count("InquiryHolidayDetail.do") == holiday + 1);
            assertEquals("H1100001", server.last("InquiryHolidayDetail.do").get("emogcode"));
            assertEquals(HolidayHospital.class.getName(), click(list, 0, R.id.layout_favorite_row).getComponent().getClassName());

            // without a map app, the map and route buttons open the map app's store page
            shadowOf(app).checkActivities(true);
            // Only the store link resolves, to a made-up store activity. With checkActivities on,
            // the buttons must fall back to that link, because the map link would fail to start.
            ResolveInfo store = new ResolveInfo();
            store.activityInfo = new ActivityInfo();
            store.activityInfo.packageName = "com.android.vending";
            store.activityInfo.name = "Store";
            String storeLink = "market://details?id=net.daum.android.map";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)), store);
            assertEquals(storeLink, click(list, 0, R.id.btn_favorite_row_map).getDataString());
            assertEquals(storeLink, click(list, 0, R.id.btn_favorite_row_findpath).getDataString());
        } finally {
            AppConfig.HOLIDAY = "N";
        }
    }

    @Test
    public void favouritesKeepNewestFirstAtMostTheMaximumAndRemove() {
        Application app = RuntimeEnvironment.getApplication();
        // FAVORITE_MAX + 1 places are added, F0 through F{max}; the oldest, F0, is dropped and the
        // newest comes first.
        for (int i = 0; i <= AppConfig.FAVORITE_MAX; i++) FavoriteUtils.add(app, place(2, "F" + i, "곳 " + i));
        ArrayList<Hospital_Info> list = FavoriteUtils.LoadFAVORITE_list(app);
        assertEquals(AppConfig.FAVORITE_MAX, list.size());
        assertEquals("F" + AppConfig.FAVORITE_MAX, list.get(0).emogcode);
        assertFalse(FavoriteUtils.CheckFavorite(app, "F0"));

        // Re-adding a saved code moves it to the front without growing the list, so F1 is still
        // kept.
        FavoriteUtils.add(app, place(2, "F5", "곳 5"));
        list = FavoriteUtils.LoadFAVORITE_list(app);
        assertEquals(AppConfig.FAVORITE_MAX, list.size());
        assertEquals("F5", list.get(0).emogcode);
        assertTrue(FavoriteUtils.CheckFavorite(app, "F1"));

        // Removal matches by code; the empty name passed here does not matter.
        FavoriteUtils.del(app, place(2, "F5", ""));
        assertFalse(FavoriteUtils.CheckFavorite(app, "F5"));
        assertEquals(AppConfig.FAVORITE_MAX - 1, FavoriteUtils.LoadFAVORITE_list(app).size());
    }

    /** Holds the screen's requests (AsyncTasks) until the test runs them. */
    public static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        // In Robolectric's paused AsyncTask mode, each task the screen executes is handed to
        // held::add instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    @Test
    public void answersOfAnEarlierResumeLeaveTheReloadedFavouritesAlone() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteUtils.add(app, place(2, "H1100001", "옛 이름"));
        FavoriteUtils.add(app, place(4, "A1100001", "옛 이름"));
        List<Runnable> held = holdRequests();
        ActivityController<Favorite> controller = Robolectric.buildActivity(Favorite.class).setup();
        // the AED is taken away on another screen before the first answers arrive
        FavoriteUtils.del(app, place(4, "A1100001", ""));
        // Pause and resume start a second round of refresh requests after the AED was removed.
        // Running the held tasks then delivers both rounds, including the first round's AED
        // answer.
        controller.pause().resume();
        held.forEach(Runnable::run);
        ListView list = controller.get().findViewById(R.id.lv_favorite);
        waitFor(() -> texts(list).contains("튼튼내과의원"));
        ArrayList<Hospital_Info> stored = FavoriteUtils.LoadFAVORITE_list(app);
        assertEquals(1, stored.size());
        // Only the hospital remains, with its refreshed name and type, so the first round's AED
        // answer did not re-add the removed place.
        assertEquals("H1100001 튼튼내과의원 2", stored.get(0).emogcode + " " + stored.get(0).emogdesc + " " + stored.get(0).type);
    }

    @Test
    public void anAnswerWithoutDataKeepsTheStoredFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteUtils.add(app, place(4, "A1100001", "서울시청 서소문청사"));
        FavoriteUtils.add(app, place(2, "H1100001", "튼튼내과의원"));
        // Every answer lacks data, so the refresh must keep both stored names in their stored
        // order.
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"정상\"}");
        List<Runnable> held = holdRequests();
        open(2);
        held.forEach(Runnable::run);
        // Runs the results the held tasks posted to the main looper before storage is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("튼튼내과의원", FavoriteUtils.LoadFAVORITE_list(app).get(0).emogdesc);
        assertEquals("서울시청 서소문청사", FavoriteUtils.LoadFAVORITE_list(app).get(1).emogdesc);
    }
}
