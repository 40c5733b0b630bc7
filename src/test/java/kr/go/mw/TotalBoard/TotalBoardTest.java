/*
 * Tests the emergency-room board activity from start to finish. Each test opens it through the
 * side menu's intent and waits for InquirySituation2.do rows to be bound to the ListView. It then
 * reads row texts, expands rows, presses row buttons, clears filter chips or serves bad answers.
 * It checks the logged requests, dialogs, toasts and saved preferences. Helpers find rows by their
 * displayed name, so they only see rows attached to the list. scrollOneRow shifts that window for
 * rows further down. reload combines a log mark with the adapter's identity, so a test waits for
 * the new answer instead of reading the old rows.
 */
package kr.go.mw.TotalBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.EmgCar.EmgCar;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.InputValidator;
import standin.StandInServer;

/** The emergency-room board: rows, beds, sorting, row buttons, option chips, no results. */
@Config(qualifiers = "w400dp-h3000dp")
public class TotalBoardTest extends AppTest {

    @Before
    public void freshProcess() {
        // open waits for this list to fill, so leftovers from another test would let the wait pass
        // before this board loads.
        AppConfig.totalboard_option4_list.clear();
        AppConfig.ClearLocationInfo();
    }

    /** The intent the side menu builds for one of its buttons. */
    public static Intent fromSideMenu(int button) {
        // The host activity is only built so its side menu can create the same intent a user's tap
        // would.
        EmgCar host = Robolectric.buildActivity(EmgCar.class).setup().get();
        host.findViewById(R.id.menubar_sidemenu).findViewById(button).performClick();
        return nextStarted(host);
    }

    /** Opens the board from the side menu and waits for its rows and filter lists. */
    static TotalBoard open() {
        TotalBoard board = Robolectric.buildActivity(TotalBoard.class, fromSideMenu(R.id.btn_totalboard)).setup().get();
        // Both are needed: the bed-type filter list and the row adapter arrive from separate
        // calls.
        waitFor(() -> !AppConfig.totalboard_option4_list.isEmpty() && list(board).getAdapter() != null);
        return board;
    }

    public static boolean served(int since, String api) {
        // The log is scanned under the server's lock so the list stays consistent while requests
        // may still be arriving.
        synchronized (server) {
            // Only entries from index since onward count, so requests made before the action are
            // ignored.
            for (int i = since; i < server.log.size(); i++) if (server.log.get(i).path.endsWith(api)) return true;
        }
        return false;
    }

    /** Runs an action that asks InquirySituation2.do again and waits until the rows are rebound. */
    static StandInServer.Request reload(TotalBoard board, Runnable action) {
        // The log size and the current adapter are both captured before the action, so the wait
        // below can only be satisfied by what the action causes.
        int asked = server.log.size();
        Object before = list(board).getAdapter();
        action.run();
        // A served request alone can pass before the rows are rebound, and a changed adapter shows
        // the new answer has been bound.
        waitFor(() -> served(asked, "InquirySituation2.do") && list(board).getAdapter() != before);
        return server.last("InquirySituation2.do");
    }

    static ListView list(TotalBoard board) {
        return board.findViewById(R.id.lv_totalboard);
    }

    static List<String> names(TotalBoard board) {
        List<String> names = new ArrayList<>();
        ListView list = list(board);
        // Only attached child views are read, not every adapter item; the tall screen qualifier on
        // this class lets all rows fit in most tests.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_totalboard_row_name)).getText().toString());
        }
        return names;
    }

    static View row(TotalBoard board, String name) {
        // An unknown name gives indexOf -1, and getChildAt(-1) returns null, so the caller fails
        // on its next call.
        return list(board).getChildAt(names(board).indexOf(name));
    }

    static View opened(TotalBoard board, String name) {
        // Tapping a row toggles its detail; the row is looked up again after idling because the
        // list may have rebound it to another child.
        row(board, name).findViewById(R.id.layout_totalboard_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return row(board, name);
    }

    static SharedPreferences prefs() {
        // Reads the same "AppConfig" preferences file the tests seed and assert on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void boardListsRowsWithBedGrid() {
        TotalBoard board = open();
        StandInServer.Request sent = server.last("InquirySituation2.do");
        assertEquals("A", sent.get("osType"));
        assertNull(sent.get("emogloca"));
        assertEquals("서울중앙의료원\n권역응급의료센터 | 응급실 일반 5/30\n", texts(row(board, "서울중앙의료원")));

        String shown = texts(opened(board, "서울중앙의료원"));
        assertTrue(shown, shown.contains("02-2000-1119"));
        assertTrue(shown, shown.contains("서울특별시 종로구 율곡로 101"));
        // The update time changes from run to run, so only its date-time shape is matched.
        assertTrue(shown, shown.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        assertTrue(shown, shown.contains("응급실 일반\n5/30\n응급실 소아\n1/6\n음압격리\n1/2"));
        assertTrue(shown, shown.contains("입원실\n14/120"));

        // scrolling rebinds recycled rows to hospitals with fewer beds
        Set<String> seen = new LinkedHashSet<>(names(board));
        // Scrolls one row at a time until the last adapter position is visible, collecting every
        // name seen; 13 distinct names means every row was bound.
        while (list(board).getLastVisiblePosition() < list(board).getCount() - 1) {
            scrollOneRow(board);
            seen.addAll(names(board));
        }
        assertEquals(13, seen.size());
        assertEquals("해운대바다병원", names(board).get(names(board).size() - 1));
        shown = texts(opened(board, "해운대바다병원"));
        assertTrue(shown, shown.contains("응급실 일반\n5/16\n응급실 소아\n1/4\n일반중환자실\n1/8\n부산광역시 해운대구"));
        shown = texts(opened(board, "유성온천병원"));
        assertTrue(shown, shown.startsWith("유성온천병원\n지역응급의료기관\n전송된 실시간 병상정보가 8시간이"));
    }

    @Test
    public void sortsByDeviceDistanceOrByName() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions plus a simulated GPS fix let the board sort by distance from that
        // point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location busan = new Location(LocationManager.GPS_PROVIDER);
        busan.setLatitude(35.16);
        busan.setLongitude(129.16);
        busan.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(busan);

        TotalBoard board = open();
        assertEquals(List.of("해운대바다병원", "부산중앙병원", "대전한빛병원"), names(board).subList(0, 3));

        clickText(board.getWindow().getDecorView(), "상세검색");
        TotalBoardSearchmenu menu = board.menubar_tbsearchmenu;
        clickText(menu, "가나다순");
        reload(board, () -> clickText(menu, "검색"));
        List<String> sorted = new ArrayList<>(names(board));
        // sort(null) uses String natural order, so the names are compared by UTF-16 code units.
        sorted.sort(null);
        assertEquals(sorted, names(board));
        assertEquals("고양덕양병원", names(board).get(0));
        // Choosing name order saves sort value 2.
        assertEquals(2, prefs().getInt("total_board_sort1", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rowButtonsAndMessages() {
        TotalBoard board = open();
        View row = opened(board, "서울중앙의료원");
        // The expanded row fetches its messages from InquiryEmgRoomMsg.do asynchronously, so the
        // text is waited for.
        waitFor(() -> texts(row).contains("[응급실] 정형외과 수지접합 수술 불가"));
        assertEquals("E1100001", server.last("InquiryEmgRoomMsg.do").get("emcOrgCod"));
        assertTrue(texts(row).contains("[응급실] 소아 환자 내원 시 사전 연락 바랍니다"));
        assertFalse(texts(row).contains("신생아 중환자실 병상 부족"));

        row.findViewById(R.id.btn_totalboard_row_tel).performClick();
        // Each button starts an activity; nextStarted reads the intent that was launched.
        Intent call = nextStarted(board);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02-2000-1119", call.getDataString());

        row.findViewById(R.id.btn_totalboard_row_path).performClick();
        // The whole route link is compared, so both coordinate pairs must match exactly as
        // formatted.
        assertEquals("daummaps://route?sp=37.5665,126.978&ep=37.5785,126.988&by=CAR", nextStarted(board).getDataString());

        row.findViewById(R.id.btn_totalboard_row_mapview).performClick();
        Intent detail = nextStarted(board);
        assertEquals(DetailHospital.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("type", 0));
        assertEquals("E1100001", detail.getStringExtra("emogcode"));
        assertEquals("서울중앙의료원", detail.getStringExtra("name"));
        assertEquals(37.5785, detail.getDoubleExtra("lat", 0), 1e-9);

        row.findViewById(R.id.layout_totalboard_row).performClick();
        // A second tap on the same row collapses the detail that opened() expanded.
        assertEquals(View.GONE, row.findViewById(R.id.layout_totalboard_row_detail).getVisibility());

        // a row that takes over this view after scrolling opens with its own messages only
        opened(board, "서울중앙의료원");
        waitFor(() -> texts(row).contains("[응급실] 정형외과 수지접합 수술 불가"));
        // Scrolls until this view object is still a child but bound to another institution; the
        // 13-step cap matches the row count, so the loop cannot run forever.
        for (int i = 0; i < 13 && (names(board).contains("서울중앙의료원") || list(board).indexOfChild(row) < 0); i++) {
            scrollOneRow(board);
        }
        assertTrue(list(board).indexOfChild(row) >= 0);
        String other = ((TextView) row.findViewById(R.id.tv_totalboard_row_name)).getText().toString();
        // The log mark keeps the wait below from matching the earlier message request.
        int asked = server.log.size();
        row.findViewById(R.id.layout_totalboard_row).performClick();
        waitFor(() -> served(asked, "InquiryEmgRoomMsg.do"));
        // The recycled view must not keep the previous institution's messages once it opens for
        // another one.
        assertFalse(other + "\n" + texts(row), texts(row).contains("수지접합"));

        // a row of an institution that no other screen opened: its messages and its detail
        TotalBoard fresh = open();
        View mapo = opened(fresh, "마포연세병원");
        waitFor(() -> texts(mapo).contains("[응급실] 신경외과 응급수술 불가\n[중환자실] 일반 중환자실 만실"));
        mapo.findViewById(R.id.btn_totalboard_row_mapview).performClick();
        // The detail screen is built from the intent the map button started and loads its data
        // through InquiryDetail.do.
        View page = Robolectric.buildActivity(DetailHospital.class, nextStarted(fresh)).setup().get().getWindow().getDecorView();
        waitFor(() -> texts(page).contains("02-3270-0119") && texts(page).contains("신경외과 응급수술 불가"));
        assertEquals("E1190001", server.last("InquiryDetail.do").get("emogcode"));
        String shown = texts(page);
        assertTrue(shown, shown.contains("서울특별시 마포구 신촌로 120\n02-3270-0119"));
        assertTrue(shown, shown.contains("[응급실] 신경외과 응급수술 불가"));
    }

    static void scrollOneRow(TotalBoard board) {
        // Moving the first visible position by one and idling lets the list lay out and rebind
        // rows before names are read again.
        list(board).setSelection(list(board).getFirstVisiblePosition() + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionChipsAndTheirClearButtons() {
        // apply updates the in-memory preferences at once, so the board built next sees these
        // values.
        prefs().edit().putString("total_board_option1", "11").putString("total_board_option1_txt", "서울특별시")
                .putString("total_board_option2", "11110").putString("total_board_option2_txt", "종로구")
                .putString("total_board_option3", "01").putString("total_board_option3_txt", "권역응급의료센터")
                .putString("total_board_option4", "O001,O012,").apply();
        TotalBoard board = open();
        View bar = board.findViewById(R.id.layout_totalboard_option);
        // Each active chip is followed by its "삭제" clear button.
        assertEquals("서울특별시 종로구\n삭제\n실시간 병상정보(일부)\n삭제\n권역응급의료센터\n삭제\n", texts(bar));
        assertEquals(List.of("서울중앙의료원"), names(board));

        // Clearing the region chip drops both region and district parameters while keeping the
        // type filter.
        StandInServer.Request sent = reload(board, () -> board.findViewById(R.id.btn_totalboard_option1_clear).performClick());
        assertNull(sent.get("emogloca"));
        assertNull(sent.get("emogdstr"));
        assertEquals("01", sent.get("emogTypCod"));
        // With no region the chip reads "전체" and has no clear button.
        assertEquals("전체\n실시간 병상정보(일부)\n삭제\n권역응급의료센터\n삭제\n", texts(bar));
        assertEquals("0", prefs().getString("total_board_option1", ""));
        assertEquals(List.of("서울중앙의료원", "분당새봄병원", "부산중앙병원"), names(board));

        sent = reload(board, () -> board.findViewById(R.id.btn_totalboard_option3_clear).performClick());
        assertNull(sent.get("emogTypCod"));
        assertEquals(13, names(board).size());
        assertEquals("전체\n실시간 병상정보(일부)\n삭제\n종별전체\n", texts(bar));

        // Clearing the bed-type chip saves an empty code list and unchecks the entries.
        reload(board, () -> board.findViewById(R.id.btn_totalboard_option2_clear).performClick());
        assertEquals("", prefs().getString("total_board_option4", null));
        assertFalse(AppConfig.totalboard_option4_list.get(12).checked);
    }

    @Test
    public void noResults() {
        TotalBoard board = open();
        clickText(board.getWindow().getDecorView(), "상세검색");
        TotalBoardSearchmenu menu = board.menubar_tbsearchmenu;
        ((EditText) menu.findViewById(R.id.et_textinputview_input)).setText("없는병원");
        StandInServer.Request sent = reload(board, () -> clickText(menu, "검색"));
        assertEquals("없는병원", sent.get("emogdesc"));
        // An empty result shows a MessagePopup, leaves an empty adapter and closes the menu.
        assertTrue(shownDialog() instanceof MessagePopup);
        assertTrue(texts(shownDialog()).contains("검색결과가 없습니다."));
        assertEquals(0, list(board).getAdapter().getCount());
        assertFalse(menu.opened);
    }

    @Test
    public void unreadableOrIncompleteAnswers() {
        TotalBoard board = open();
        // From here every call answers with HTML, so the message and district calls fail to parse
        // while the rows already bound stay.
        answerEveryCall("<html>점검 중</html>");
        int asked = server.log.size();
        View row = opened(board, "서울중앙의료원");
        TotalBoardSearchmenu menu = TotalBoardSearchmenuTest.openMenu(board);
        TotalBoardSearchmenuTest.choose(menu.option1Spinner, "서울특별시");
        settle();
        assertTrue(served(asked, "InquiryEmgRoomMsg.do") && served(asked, "SituationSearchFilter2.do"));
        assertEquals(View.GONE, row.findViewById(R.id.layout_totalboard_row_emgmsg).getVisibility());
        assertEquals(List.of("전체"), TotalBoardSearchmenuTest.items(menu.option2Spinner));

        // an empty body (what a failed call gives) and a success code without data
        for (String body : new String[] {"", "{\"retCode\":\"0000\"}"}) {
            // Each body gets its own new board, built without an intent, so the first list request
            // sees that body.
            answerEveryCall(body);
            TotalBoard fresh = Robolectric.buildActivity(TotalBoard.class).setup().get();
            waitFor(() -> list(fresh).getAdapter() != null);
            settle();
            assertEquals(0, list(fresh).getAdapter().getCount());
            assertTrue(texts(shownDialog()).contains("검색결과가 없습니다."));
        }
    }

    @Test
    public void failedReloadLeavesNoStaleRows() {
        prefs().edit().putString("total_board_option4", "O001,").apply();
        TotalBoard board = open();
        // Pointing the app at an address with nothing listening makes the reload fail; the toast
        // shows the failure has been handled.
        AppConfig.SERVER_IP = "http://127.0.0.1:1/api/";
        board.findViewById(R.id.btn_totalboard_option2_clear).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // rows still shown here would be tapped into an emptied list
        assertEquals(0, list(board).getChildCount());
    }

    @Test
    public void chipsClearWithoutTheFilterLists() {
        prefs().edit().putString("total_board_option1", "11").putString("total_board_option1_txt", "서울특별시")
                .putString("total_board_option3", "01").putString("total_board_option3_txt", "권역응급의료센터").apply();
        // The cached region and type lists are emptied and every call answers with a failure code,
        // so the chips' clear buttons must work without those lists.
        AppConfig.totalboard_option1_list.clear();
        AppConfig.totalboard_option3_list.clear();
        answerEveryCall("{\"retCode\":\"9999\",\"msg\":\"점검 중\"}");
        TotalBoard board = Robolectric.buildActivity(TotalBoard.class).setup().get();
        waitFor(() -> list(board).getAdapter() != null);

        StandInServer.Request sent = reload(board, () -> board.findViewById(R.id.btn_totalboard_option1_clear).performClick());
        assertNull(sent.get("emogloca"));
        assertEquals("01", sent.get("emogTypCod"));
        sent = reload(board, () -> board.findViewById(R.id.btn_totalboard_option3_clear).performClick());
        assertNull(sent.get("emogTypCod"));
        assertEquals("0", prefs().getString("total_board_option1", ""));
        // After clearing, the type label is saved as "종별전체".
        assertEquals("종별전체", prefs().getString("total_board_option3_txt", ""));
    }

    @Test
    public void hotLineCallButtonFollowsIsValidTEL() {
        // Area-code numbers pass with dash, parenthesis or space separators and surrounding
        // blanks, while a short nationwide number, a mobile number, a too-short number and null
        // are rejected.
        assertTrue(InputValidator.isValidTEL("02-3270-0119"));
        assertTrue(InputValidator.isValidTEL("031)787-2114"));
        assertTrue(InputValidator.isValidTEL(" 042 600 8000 "));
        assertFalse(InputValidator.isValidTEL("1588-7000"));
        assertFalse(InputValidator.isValidTEL("010-1234-5678"));
        assertFalse(InputValidator.isValidTEL("02-123-45"));
        assertFalse(InputValidator.isValidTEL(null));

        TotalBoard board = open();
        assertEquals(View.VISIBLE, row(board, "인천연수병원").findViewById(R.id.btn_totalboard_row_tel).getVisibility());
        View noCall = row(board, "부평중앙병원");
        // An invalid number hides only the call button; the number itself is still shown.
        assertEquals(View.GONE, noCall.findViewById(R.id.btn_totalboard_row_tel).getVisibility());
        assertEquals("1588-7000", ((TextView) noCall.findViewById(R.id.tv_totalboard_row_tel)).getText().toString());
    }

    @Test
    public void bedInfoShownOnlyWhenLiveAndValid() {
        // Only the first two bed types are chosen, which decides which extra bed entries appear
        // below.
        prefs().edit().putString("total_board_option4", "O001,O002,").apply();
        TotalBoard board = open();

        String stale = texts(opened(board, "마포연세병원"));
        assertTrue(stale, stale.contains("8시간이 경과된 정보는 외부 표출을 할 수 없습니다."));
        assertFalse(stale, stale.contains("4/14"));
        String notLive = texts(opened(board, "남산연세병원"));
        assertTrue(notLive, notLive.contains("실시간병상전송 미참여 병원입니다"));
        String live = texts(opened(board, "분당새봄병원"));
        assertFalse(live, live.contains("병원입니다"));
        assertTrue(live, live.contains("응급실 일반\n8/28"));
        // the first ten bed entries always show; the rest only when their type is chosen
        assertTrue(live, live.contains("흉부중환자실\n1/4"));
        assertFalse(live, live.contains("입원실"));
        String negative = texts(opened(board, "고양덕양병원"));
        // Negative counts are shown as they come, without clamping.
        assertTrue(negative, negative.contains("응급실 일반\n-2/12\n외상소생실\n1/3\n수술실\n1/4\n"));
    }
}
