/*
 * Drives the board's detailed-search menu. Each test opens the menu from a text link, picks
 * spinner entries and bed rows, types a name, chooses a sort, and presses search or reset. It then
 * checks three things: the parameters of the list request, the rows shown, and the
 * SharedPreferences keys left behind. savedOptionsReloadedIntoANewBoard reads those saved keys
 * back into a newly created board. The helpers have package access so TotalBoardTest can reuse
 * them.
 */
package kr.go.mw.TotalBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.config.AppConfig;
import standin.StandInServer;

/** The board's search menu: region and districts, class, bed types, name, sort, query, reset. */
@Config(qualifiers = "w400dp-h3000dp")
public class TotalBoardSearchmenuTest extends AppTest {

    @Before
    public void freshProcess() {
        // TotalBoardTest.open waits for this list to become non-empty, so it must start empty for
        // that wait to prove the new board loaded it.
        AppConfig.totalboard_option4_list.clear();
        AppConfig.ClearLocationInfo();
    }

    static TotalBoardSearchmenu openMenu(TotalBoard board) {
        clickText(board.getWindow().getDecorView(), "상세검색");
        return board.menubar_tbsearchmenu;
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Labels come from the adapter and are cast to String, so a non-String adapter item fails
        // here.
        for (int i = 0; i < spinner.getCount(); i++) items.add((String) spinner.getAdapter().getItem(i));
        return items;
    }

    static void choose(Spinner spinner, String name) {
        spinner.setSelection(items(spinner).indexOf(name));
        // Idling the main looper lets the selection listener run before the caller reads the next
        // spinner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapBed(TotalBoardSearchmenu menu, int position) {
        ListView beds = menu.bedList;
        // performItemClick needs a row view; getView with a null convertView builds a fresh one
        // for that position.
        beds.performItemClick(beds.getAdapter().getView(position, null, beds), position, position);
    }

    /**
     * Uses commit rather than apply so the values are on disk before the board that reads them is
     * built; sort 2 is the value the name-order button saves in the first test.
     */
    static void savedSearch() {
        TotalBoardTest.prefs().edit().putString("total_board_option1", "11").putString("total_board_option1_txt", "서울특별시")
                .putString("total_board_option2", "11110").putString("total_board_option2_txt", "종로구")
                .putString("total_board_option3", "01").putString("total_board_option3_txt", "권역응급의료센터")
                .putString("total_board_option4", "O001,O002,").putString("total_board_option7", "중앙")
                .putInt("total_board_sort1", 2).commit();
    }

    @Test
    public void queryWithEveryOptionSavesAndReloads() {
        TotalBoard board = TotalBoardTest.open();
        TotalBoardSearchmenu menu = openMenu(board);
        assertTrue(menu.opened);
        // An open menu hides the result list; a completed search shows it again below.
        assertEquals(View.GONE, TotalBoardTest.list(board).getVisibility());
        assertEquals(List.of("전국", "서울특별시", "인천광역시", "경기도", "부산광역시", "대전광역시"), items(menu.option1Spinner));
        assertEquals(List.of("전체"), items(menu.option2Spinner));
        assertEquals("종별전체", items(menu.option3Spinner).get(0));
        assertEquals(13, menu.bedList.getAdapter().getCount());

        choose(menu.option1Spinner, "서울특별시");
        // Choosing a region asks SituationSearchFilter2.do for its districts, which arrive
        // asynchronously, so the wait is for more entries than the lone "전체".
        waitFor(() -> menu.option2Spinner.getCount() > 1);
        assertEquals("11", server.last("SituationSearchFilter2.do").get("sidCod"));
        assertEquals(List.of("전체", "종로구", "중구", "용산구", "마포구"), items(menu.option2Spinner));
        choose(menu.option2Spinner, "종로구");
        choose(menu.option3Spinner, "권역응급의료센터");
        tapBed(menu, 12);
        assertFalse(AppConfig.totalboard_option4_list.get(0).checked);
        ((EditText) menu.findViewById(R.id.et_textinputview_input)).setText("중앙");
        clickText(menu, "가나다순");

        // reload runs the click and returns the InquirySituation2.do request it caused, so the
        // asserts below check the parameters of this search.
        StandInServer.Request sent = TotalBoardTest.reload(board, () -> clickText(menu, "검색"));
        assertEquals("11", sent.get("emogloca"));
        assertEquals("11110", sent.get("emogdstr"));
        assertEquals("01", sent.get("emogTypCod"));
        assertEquals("중앙", sent.get("emogdesc"));
        assertEquals(List.of("서울중앙의료원"), TotalBoardTest.names(board));
        assertFalse(menu.opened);
        assertEquals(View.VISIBLE, TotalBoardTest.list(board).getVisibility());

        SharedPreferences saved = TotalBoardTest.prefs();
        assertEquals("서울특별시", saved.getString("total_board_option1_txt", ""));
        assertEquals("종로구", saved.getString("total_board_option2_txt", ""));
        assertEquals("권역응급의료센터", saved.getString("total_board_option3_txt", ""));
        // Eleven codes end up saved here, each followed by a comma.
        assertEquals("O001,O002,O003,O004,O005,O006,O007,O008,O009,O010,O011,", saved.getString("total_board_option4", ""));
        assertEquals("중앙", saved.getString("total_board_option7", ""));
        assertEquals(2, saved.getInt("total_board_sort1", 0));
    }

    @Test
    public void resetGoesBackToAll() {
        savedSearch();
        TotalBoard board = TotalBoardTest.open();
        assertEquals(List.of("서울중앙의료원"), TotalBoardTest.names(board));
        TotalBoardSearchmenu menu = openMenu(board);
        ((EditText) menu.findViewById(R.id.et_textinputview_input)).setText("중앙");

        // Reset drops every filter, so the name typed just before is not sent either.
        StandInServer.Request sent = TotalBoardTest.reload(board, () -> clickText(menu, "초기화"));
        assertNull(sent.get("emogloca"));
        assertNull(sent.get("emogdstr"));
        assertNull(sent.get("emogTypCod"));
        assertNull(sent.get("emogdesc"));
        assertEquals(13, TotalBoardTest.names(board).size());
        assertEquals("서울중앙의료원", TotalBoardTest.names(board).get(0));
        SharedPreferences saved = TotalBoardTest.prefs();
        // After reset each filter code is saved as "0" and the sort goes back to 1.
        assertEquals("0", saved.getString("total_board_option1", ""));
        assertEquals("0", saved.getString("total_board_option2", ""));
        assertEquals("0", saved.getString("total_board_option3", ""));
        assertEquals(1, saved.getInt("total_board_sort1", 0));
    }

    @Test
    public void savedOptionsReloadedIntoANewBoard() {
        savedSearch();
        // Static filter fields are set to their defaults so the request values below are checked
        // against the saved preferences rather than state from earlier tests.
        AppConfig.total_board_option1 = "0";
        AppConfig.total_board_option3 = "0";
        AppConfig.total_board_option4 = "all";
        TotalBoard board = TotalBoardTest.open();
        StandInServer.Request sent = server.last("InquirySituation2.do");
        assertEquals("11", sent.get("emogloca"));
        assertEquals("11110", sent.get("emogdstr"));
        assertEquals("01", sent.get("emogTypCod"));
        assertEquals("중앙", sent.get("emogdesc"));
        assertEquals("서울특별시 종로구\n삭제\n실시간 병상정보(일부)\n삭제\n권역응급의료센터\n삭제\n",
                texts(board.findViewById(R.id.layout_totalboard_option)));

        TotalBoardSearchmenu menu = openMenu(board);
        // The saved district can only be selected once the districts for the saved region have
        // arrived.
        waitFor(() -> menu.option2Spinner.getCount() > 1);
        assertEquals(1, menu.option1Spinner.getSelectedItemPosition());
        assertEquals("종로구", menu.option2Spinner.getSelectedItem());
        assertEquals("권역응급의료센터", menu.option3Spinner.getSelectedItem());
        assertEquals(2, menu.sortOption);
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < 4; i++) checks.add(AppConfig.totalboard_option4_list.get(i).checked);
        // With "O001,O002," saved, positions 1 and 2 are checked while positions 0 and 3 are not.
        assertEquals(List.of(false, true, true, false), checks);
    }
}
