/*
 * Exercises the BaseActivity behaviour that screens share. It covers popups, ending screens
 * through the shared activity list, the uncaught-error toast and the loading dialog's timeout. It
 * also covers starting other screens and apps, sizing the layout to the display, reading the
 * position and registering location listeners across the lifecycle. Each test builds bare
 * BaseActivity instances through Robolectric and reads results from shadows or from the static
 * AppConfig fields the activity writes. Where a test changes those static fields, it puts them
 * back in a finally block so later tests start from the same values.
 */
package kr.go.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;

/** The shared parts of BaseActivity that every screen rests on. */
public class BaseActivityTest extends AppTest {

    /**
     * Runs a fresh BaseActivity through create, start and resume and returns it, so work done on
     * resume, such as the location read, has already happened.
     */
    private static BaseActivity screen() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs each delayed message that falls
     * due, so timeouts are reached without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void popupsAndEndingScreens() {
        // first is not used again until ClearTop, where it shows that screens opened before the
        // caller are finished too.
        BaseActivity first = screen();
        BaseActivity a = screen();
        a.ShowPopup("알림", "저장되었습니다.");
        Dialog popup = shownDialog();
        // The dialog's texts come out in view-tree order: title, message, then the single confirm
        // button.
        assertEquals("알림\n저장되었습니다.\n확인\n", texts(popup));
        clickText(popup.getWindow().getDecorView(), "확인");
        assertNull(shownDialog());
        // Plain ShowPopup's confirm only closes the dialog; the screen stays open, unlike
        // ShowPopupFinish below.
        assertFalse(a.isFinishing());

        a.ShowPopupFinish("알림", "정보가 없습니다.");
        clickText(shownDialog().getWindow().getDecorView(), "확인");
        assertTrue(a.isFinishing());
        // Finishing from the popup sets the slide-in-from-left animation as the entering
        // transition.
        assertEquals(R.anim.slide_center_from_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        Dialog last = ShadowDialog.getLatestDialog();
        // Once the screen is finishing, ShowPopup shows nothing new, so the latest dialog is still
        // the one recorded before the call.
        a.ShowPopup("알림", "finishing");
        assertSame(last, ShadowDialog.getLatestDialog());

        // ClearTop finishes the open screens but keeps them listed; APP_END also empties the list.
        BaseActivity b = screen();
        BaseActivity c = screen();
        c.ClearTop();
        assertTrue(first.isFinishing() && b.isFinishing() && c.isFinishing());
        assertTrue(AppConfig.actList.contains(b));
        BaseActivity d = screen();
        d.ShowAppEndDialog();
        clickText(shownDialog().getWindow().getDecorView(), "취소");
        // Cancel only closes the app-end dialog, so the same screen can show it again below.
        assertFalse(d.isFinishing());
        d.ShowAppEndDialog();
        assertTrue(texts(shownDialog()).contains("앱을 종료하시겠습니까?"));
        clickText(shownDialog().getWindow().getDecorView(), "종료");
        assertTrue(d.isFinishing());
        assertTrue(AppConfig.actList.isEmpty());
    }

    @Test
    public void uncaughtErrorShowsItsStackTrace() {
        screen();
        // Creating a screen installs the default uncaught-exception handler. Calling it directly
        // posts a toast, and idling the looper delivers it. The toast text starts with the
        // exception's toString form: the class name, then the message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("고장"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.IllegalStateException: 고장"));
    }

    @Test
    public void loadingDialogTimesOut() {
        ShadowChoreographer.setPaused(true);   // the spinning image must not move the clock on
        BaseActivity a = screen();
        // show_dialog takes its timeout in milliseconds; each call schedules its own close.
        a.show_dialog(1000);
        assertTrue(a.dialog.isShowing());
        idleFor(600);
        a.close_dialog();
        // Trace: the first show at 0 ms would time out at 1000. It is closed at 600 and shown
        // again, due at 1600. At 1200 the dialog must still show, so the first timeout has no
        // effect; at 1700 the second has fired.
        a.show_dialog(1000);
        idleFor(600);
        assertTrue("the first show's timeout must not close the second", a.dialog.isShowing());
        idleFor(500);
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void linksToOtherApps() {
        BaseActivity a = screen();
        Intent next = new Intent(a, BaseActivity.class);
        a.MoveToActivity(next);
        // MoveToActivity starts the very intent object it was given and sets the
        // slide-in-from-right entering animation. BackToActivity sets the slide-out-to-right exit
        // animation instead.
        assertSame(next, nextStarted(a));
        assertEquals(R.anim.slide_center_from_right, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        a.BackToActivity(next);
        assertSame(next, nextStarted(a));
        assertEquals(R.anim.slide_right_from_center, shadowOf(a).getPendingTransitionExitAnimationResourceId());

        // CallPhone opens the dialer with a tel: URI of the number as given, dashes kept, rather
        // than placing the call.
        a.CallPhone("02-119");
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-119", dial.getDataString());

        // With no map app the store page of the map app opens; with one, the daummaps:// link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity throws for an intent nothing resolves. After the
        // store scheme is installed, only the store link can start.
        answer("market", "store");
        a.FindPathFromDaumMap(37.5, 127.0, 37.6, 127.1);
        assertEquals("market://details?id=net.daum.android.map", nextStarted(a).getDataString());
        answer("daummaps", "map");
        a.FindPathFromDaumMap(37.5, 127.0, 37.6, 127.1);
        // Route link: sp is the start latitude and longitude, ep is the end, and by=CAR. The
        // doubles keep Java's default form, so 37.5 stays 37.5.
        assertEquals("daummaps://route?sp=37.5,127.0&ep=37.6,127.1&by=CAR", nextStarted(a).getDataString());
        a.LocFromDaumMap(37.5665, 126.978);
        // The look link is written with six decimals: 37.5665 becomes 37.566500 and 126.978
        // becomes 126.978000.
        assertEquals("daummaps://look?p=37.566500,126.978000", nextStarted(a).getDataString());
    }

    /** Installs an activity of another app that opens VIEW links of the scheme. */
    private static void answer(String scheme, String app) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The fake activity lives in a package named after app. addActivityIfNotPresent keeps a
        // repeated call from adding it twice.
        ComponentName name = new ComponentName("test." + app, "test." + app + ".Main");
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would not
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            pm.addIntentFilterForActivity(name, filter);
        } catch (Exception e) {
            // The checked exception from adding the filter is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizing() {
        // Sizing writes static AppConfig fields, so their values are saved here and restored in
        // finally for later tests.
        int height = AppConfig.APP_SCREEN_HEIGHT;
        float rate = AppConfig.APP_SCREEN_RATE;
        try {
            // The qualifier gives a usable height of 640 dp × 2 = 1280 px. A real height of 1376
            // px leaves 96 px for soft keys.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(1376);
            BaseActivity a = screen();
            a.setContentView(R.layout.notice);
            View statusbar = a.findViewById(R.id.layout_statusbar);
            int barHeight = statusbar.getLayoutParams().height;
            // init_autoscreen records the 1280 px height and a rate of 0.5. It scales the status
            // bar's layout height by that rate, so the bar becomes half its layout value.
            a.init_autoscreen();
            assertEquals(1280, AppConfig.APP_SCREEN_HEIGHT);
            assertEquals(0.5f, AppConfig.APP_SCREEN_RATE, 1e-6);
            assertEquals(barHeight / 2, statusbar.getLayoutParams().height);

            // init_fullscreen keeps the real height and computes the soft-key height as 1376 −
            // 1280 = 96. It shows the soft-key area at that height and fixes the main area at the
            // usable 1280.
            a.init_fullscreen();
            assertEquals(1376, a.realHeight);
            assertEquals(96, a.softkey_height);
            assertEquals(View.VISIBLE, statusbar.getVisibility());
            View softkeys = a.findViewById(R.id.layout_softkey_screen);
            assertEquals(View.VISIBLE, softkeys.getVisibility());
            assertEquals(96, softkeys.getLayoutParams().height);
            ViewGroup main = a.findViewById(R.id.layout_mainscreen);
            assertEquals(1280, main.getLayoutParams().height);
        } finally {
            AppConfig.APP_SCREEN_HEIGHT = height;
            AppConfig.APP_SCREEN_RATE = rate;
        }
    }

    @Test
    public void locationFromNewestFix() {
        // Both providers are enabled so that a fix can be read from each; the newer one by time is
        // used.
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        try {
            // The network fix at time 1000 is older than the GPS fix at 2000, so the GPS position
            // is read on resume.
            shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 35.0, 129.0, 1000));
            shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.1796, 129.0756, 2000));
            BaseActivity a = screen();     // a screen reads the position as it resumes
            assertEquals(35.1796, AppConfig.getLat(a), 1e-9);
            assertEquals(129.0756, AppConfig.getLon(a), 1e-9);

            // A network fix at 3000 is now the newest, so the next getLocation call takes it over
            // the GPS one.
            shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 36.35, 127.38, 3000));
            a.location.getLocation(a);
            assertEquals(36.35, AppConfig.getLat(a), 1e-9);

            // A fix without a northern latitude falls back to the base position.
            shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, -33.9, 151.2, 4000));
            a.location.getLocation(a);
            assertEquals(AppConfig.POSITION_BASE_LAT, AppConfig.getLat(a), 1e-9);
        } finally {
            // ClearLocationInfo resets the static position so these fixes do not carry into other
            // tests.
            AppConfig.ClearLocationInfo();
        }
    }

    @Test
    public void pausedScreenStopsLocationUpdatesAndDestroyedLeavesTheList() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup registers one location listener. Pause removes it and resume adds it back, so
        // listeners do not pile up across resumes.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        screen.pause();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        screen.resume();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Destroying also removes the screen from AppConfig.actList, the list that ClearTop and
        // the app-end dialog work through.
        assertFalse(AppConfig.actList.contains(screen.get()));
    }

    private static Location fix(String provider, double lat, double lon, long time) {
        // The time orders the fixes, larger being newer. The elapsed realtime is set from the
        // current clock so the fix counts as complete.
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
