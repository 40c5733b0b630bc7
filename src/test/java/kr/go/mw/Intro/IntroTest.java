/*
 * Starts Intro under Robolectric and follows it through the root check, the AppVerChk.do version
 * call, the update and holiday popups, and the consent prompts. It also covers the screen it opens
 * next and the detail deep links it forwards. Tests change the version answer by adding properties
 * to PlaceApis.app or by answering every call with fixed text. They drive popups by waiting for a
 * dialog whose texts hold a title and clicking a button by label. Before each test the app record
 * is copied, and afterwards it is written back and Intro's location thread is joined.
 */
package kr.go.mw.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Holiday.HolidaySearch;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.Popup.OneButtonPopup;
import kr.go.mw.Popup.UpdatePopup;
import kr.go.mw.config.AppConfig;
import standin.PlaceApis;
import standin.StandInServer;

public class IntroTest extends AppTest {

    /**
     * A copy of the version answer taken before the test, used to undo the properties the test
     * adds.
     */
    private JsonObject savedApp;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void keepServerState() {
        // deepCopy keeps the saved values apart from the live record that tests change with
        // addProperty.
        savedApp = PlaceApis.app.deepCopy();
    }

    @After
    public void restoreServerState() throws InterruptedException {
        // Writes every saved key back into the live record, undoing changed values such as
        // sdkVersion or retCode.
        for (String key : savedApp.keySet()) PlaceApis.app.add(key, savedApp.get(key));
        // The main step's location wait polls for up to 10 s and writes AppConfig's position:
        // let it end here, so it does not move the position under later tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == Intro.class) thread.join(15000);
        }
        AppConfig.ClearLocationInfo();
    }

    private static Intro start() {
        return Robolectric.buildActivity(Intro.class).setup().get();
    }

    /** Waits for the popup whose texts hold the title and gives it. */
    private static Dialog popup(String title) {
        // Popups can come after server calls and earlier popups, so this waits for the dialog with
        // the title, not just any dialog.
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains(title));
        return shownDialog();
    }

    private static void answer(String title, String button) {
        clickText(popup(title).getWindow().getDecorView(), button);
    }

    private static Intent started(Intro intro) {
        // Intro starts its next screen after asynchronous steps, so this waits until an intent has
        // been started before taking it.
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return nextStarted(intro);
    }

    /** The consents as a returning user has them saved. */
    private void agreedBefore() {
        AppConfig.INFO_NETWORK = true;
        AppConfig.INFO_LOCATION = true;
        AppConfig.ACESS_PUSH = true;
        // SAVE_ACESS writes the three flags so a new Intro finds the consents already given.
        AppConfig.SAVE_ACESS(app);
    }

    private SharedPreferences prefs() {
        // The preferences file named AppConfig is where the consent and push flags are checked.
        return app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    @Test
    public void versionCheckThenDataNotice() {
        Intro intro = start();
        waitFor(() -> shownDialog() instanceof MessagePopup);
        Dialog popup = shownDialog();
        assertTrue(texts(popup), texts(popup).contains("데이터 사용 알림"));
        StandInServer.Request sent = server.last("AppVerChk.do");
        assertNotNull(sent);
        // The version call reports OS type A, the stored token, and the ANDROID_ID under macAddr,
        // sent as an empty string when the id is null.
        assertEquals("A", sent.get("osType"));
        assertEquals(AppConfig.getToken(intro), sent.get("tokenId"));
        String androidId = Settings.Secure.getString(intro.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId == null ? "" : androidId, sent.get("macAddr"));
    }

    @Test
    public void newerServerVersionAsksForUpdate() throws Exception {
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // A server sdkVersion one above the installed versionCode makes Intro offer an update.
        PlaceApis.app.addProperty("sdkVersion", String.valueOf(versionCode + 1));

        Intro intro = start();
        waitFor(() -> shownDialog() instanceof UpdatePopup);
        shownDialog().findViewById(R.id.btn_updatepopup_ok).performClick();
        Intent store = nextStarted(intro);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id="));

        Intro second = start();
        waitFor(() -> shownDialog() instanceof UpdatePopup);
        shownDialog().findViewById(R.id.btn_updatepopup_cancel).performClick();
        // Cancelling the update finishes Intro.
        assertTrue(second.isFinishing());
    }

    @Test
    public void firstStartAnswersAreSavedAndSkippedNextTime() {
        // With the shortcut option off, the consents lead to MapSearch with type 1.
        AppConfig.save_isView_Select_shortcut(app, false);
        Intro intro = start();
        answer("데이터 사용 알림", "동의");
        answer("위치정보 수집 안내", "확인");
        answer("푸시", "거부");
        Intent main = started(intro);
        assertEquals(MapSearch.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("type", 0));
        assertTrue(prefs().getBoolean("INFO_NETWORK", false));
        assertTrue(prefs().getBoolean("INFO_LOCATION", false));
        assertTrue(prefs().getBoolean("ACESS_PUSH", false));
        // Refusing push still records that the push question was answered (ACESS_PUSH true), while
        // PUSH_ENABLE is saved false.
        assertFalse(prefs().getBoolean("PUSH_ENABLE", true));

        // The saved shortcut option opens the shortcut screen; the notices are not asked again.
        AppConfig.save_isView_Select_shortcut(app, true);
        Intro second = start();
        assertEquals(ShortCutIntro.class.getName(), started(second).getComponent().getClassName());
        // The consents saved by the first start mean no popup is shown the second time.
        assertNull(shownDialog());
    }

    @Test
    public void refusingDataNoticeEndsApp() {
        Intro intro = start();
        answer("데이터 사용 알림", "비동의");
        assertTrue(intro.isFinishing());
        // Refusing the data notice finishes Intro and leaves AppConfig.actList empty.
        assertTrue(AppConfig.actList.isEmpty());
    }

    @Test
    public void holidayFlagsShowHolidayPopup() {
        // With emrChk Y, the holiday popup follows the consents and its button leads to
        // HolidaySearch.
        PlaceApis.app.addProperty("emrChk", "Y");
        Intro intro = start();
        answer("데이터 사용 알림", "동의");
        answer("위치정보 수집 안내", "확인");
        answer("푸시", "허용");
        assertTrue(prefs().getBoolean("PUSH_ENABLE", false));
        waitFor(() -> shownDialog() instanceof OneButtonPopup);
        clickText(shownDialog().getWindow().getDecorView(), "확인");
        assertEquals(HolidaySearch.class.getName(), started(intro).getComponent().getClassName());

        PlaceApis.app.addProperty("emrChk", "N");
        PlaceApis.app.addProperty("holidayChk", "Y");
        // The consents were saved by the first start, so here the holiday popup comes straight
        // away, this time from holidayChk Y alone.
        Intro second = start();
        waitFor(() -> shownDialog() instanceof OneButtonPopup);
        clickText(shownDialog().getWindow().getDecorView(), "확인");
        assertEquals(HolidaySearch.class.getName(), started(second).getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsBusyDialog() throws Exception {
        String api = AppConfig.SERVER_IP;
        int closed;
        // Binding port 0 gets a free port; closing the socket at once leaves nothing listening, so
        // the version call cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppConfig.SERVER_IP = "http://127.0.0.1:" + closed + "/api/";
        try {
            Intro intro = start();
            waitFor(() -> shownDialog() instanceof AlertDialog);
            AlertDialog busy = (AlertDialog) shownDialog();
            assertTrue(texts(busy), texts(busy).contains("서비스 연결이 지연되고 있습니다"));
            clickText(busy.getWindow().getDecorView(), "확인");
            // The delay dialog's confirm button finishes Intro.
            assertTrue(intro.isFinishing());
        } finally {
            // Restored in finally so later tests reach the server even if an assertion fails.
            AppConfig.SERVER_IP = api;
        }
    }

    @Test
    public void otherRetCodeShowsNoPopup() {
        PlaceApis.app.addProperty("retCode", "9999");
        Intro intro = start();
        // An unknown retCode is only logged, so the test waits for that log line and then checks
        // that nothing else happened.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("retCode : 9999")));
        assertNull(shownDialog());
        assertFalse(intro.isFinishing());
        assertNull(nextStarted(intro));
    }

    @Test
    public void brokenVersionAnswersLeaveIntroWaiting() {
        // Each pair holds an answer and a fragment of the log line it must produce: an empty body,
        // a non-JSON body that fails the JSON parse, and a 0000 answer without data.
        String[][] answers = {{"", "retCode : null"}, {"<html>점검 중</html>", "BEGIN_OBJECT"},
                {"{\"retCode\":\"0000\",\"msg\":\"정상\"}", "retCode : 0000"}};
        for (String[] answer : answers) {
            answerEveryCall(answer[0]);
            Intro intro = start();
            waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(answer[1])));
            assertNull(shownDialog());
            // None of the broken answers shows a popup or finishes Intro.
            assertFalse(intro.isFinishing());
        }

        // an answer without holidayChk goes on to the main screen
        agreedBefore();
        AppConfig.save_isView_Select_shortcut(app, false);
        // Consents are already saved and the answer has data with sdkVersion 1 but no holidayChk
        // or emrChk, so Intro goes on to MapSearch.
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"정상\",\"data\":{\"sdkVersion\":\"1\"}}");
        Intro intro = start();
        assertEquals(MapSearch.class.getName(), started(intro).getComponent().getClassName());
    }

    @Test
    public void deepLinkOpensDetail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drarenex://detail?service=detail&emogcode=E1100001"
                + "&type=1&title=" + Uri.encode("서울중앙의료원") + "&addrroad=" + Uri.encode("서울특별시 종로구 율곡로 101")
                + "&addrlage=" + Uri.encode("서울특별시 종로구 원남동 28") + "&lat=37.5785&lon=126.988"));
        link.setPackage(app.getPackageName());
        assertEquals(Intro.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // A detail link opens DetailHospital straight away, with the query's name, addresses and
        // coordinates as extras, and Intro finishes.
        Intro intro = Robolectric.buildActivity(Intro.class, link).setup().get();
        Intent detail = nextStarted(intro);
        assertEquals(DetailHospital.class.getName(), detail.getComponent().getClassName());
        assertEquals("E1100001", detail.getStringExtra("emogcode"));
        assertEquals("서울중앙의료원", detail.getStringExtra("name"));
        assertEquals("서울특별시 종로구 율곡로 101", detail.getStringExtra("addrroad"));
        assertEquals("서울특별시 종로구 원남동 28", detail.getStringExtra("addrlage"));
        assertEquals(37.5785, detail.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(126.988, detail.getDoubleExtra("lon", 0), 1e-9);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void detailLinkWithoutTypeOrCoordinatesStillOpensDetail() {
        // The first query lacks lon and the second has a non-numeric lat; in both cases no
        // coordinates are passed on.
        for (String query : new String[] {"type=1&lat=37.5785", "lat=north&lon=126.988"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drarenex://detail?service=detail&emogcode=E1100001&" + query));
            Intro intro = Robolectric.buildActivity(Intro.class, link).setup().get();
            Intent detail = nextStarted(intro);
            assertEquals(DetailHospital.class.getName(), detail.getComponent().getClassName());
            assertEquals("E1100001", detail.getStringExtra("emogcode"));
            // DetailHospital falls back to type 1 and the last stored location
            assertFalse(detail.hasExtra("lat") || detail.hasExtra("lon"));
            assertTrue(intro.isFinishing());
        }
    }

    @Test
    public void linkOfAnotherServiceGoesOnWithStartAfterResume() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drarenex://detail?service=notice"));
        ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class, link).setup();
        // A link for another service is dropped on resume, clearing the intent's data, and the
        // normal start goes on with the data notice.
        controller.pause().resume();
        Intro intro = controller.get();
        assertNull(intro.getIntent().getData());
        answer("데이터 사용 알림", "동의");
        assertFalse(intro.isFinishing());
        // After agreeing, no screen has been started yet, so Intro is still waiting.
        assertNull(nextStarted(intro));
    }

    @Test
    public void rootedDeviceEnds() {
        // Build tags of test-keys mark the device as rooted: Intro shows the toast and finishes
        // without sending any request.
        ShadowBuild.setTags("test-keys");
        int before = server.log.size();
        Intro intro = start();
        assertEquals("루팅된 기기에서는 서비스를 이용할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        assertEquals(before, server.log.size());
    }
}
