/*
 * Tests the private ambulance screen against the test server. The screen opens from the side-menu
 * intent, loads regions into a spinner and cars into a list, and queries again with the chosen
 * region's code. That code is kept in shared preferences, so a reopened screen sends it and
 * preselects its region. Answers without data leave the shown rows alone. The open helper waits
 * until the screen's request has been served and both the spinner and the list are filled.
 */
package kr.go.mw.EmgCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.TotalBoard.TotalBoardTest;
import standin.StandInServer;

/** Private ambulances: regions, rows, the query saving the region. */
@Config(qualifiers = "w400dp-h3000dp")
public class EmgCarTest extends AppTest {

    static EmgCar open() {
        // Counting the log first lets served match only a request made after this point, not one
        // left over from an earlier screen.
        int asked = server.log.size();
        EmgCar cars = Robolectric.buildActivity(EmgCar.class, TotalBoardTest.fromSideMenu(R.id.btn_emgcar)).setup().get();
        waitFor(() -> TotalBoardTest.served(asked, "InquiryEmgCarList.do") && cars.sidSpinner.getCount() > 0
                && ((ListView) cars.findViewById(R.id.lv_emgcar)).getChildCount() > 0);
        return cars;
    }

    static List<String> rows(EmgCar cars) {
        ListView list = cars.findViewById(R.id.lv_emgcar);
        List<String> rows = new ArrayList<>();
        // Each row's texts are joined with spaces into one line: name, car type, plate, then
        // phone.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).replace('\n', ' ').trim());
        return rows;
    }

    @Test
    public void regionsRowsAndQuerySavingTheRegion() {
        EmgCar cars = open();
        StandInServer.Request sent = server.last("InquiryEmgCarList.do");
        assertEquals("A", sent.get("osType"));
        // A first open with nothing saved sends no region code, and the spinner shows its prompt
        // item.
        assertNull(sent.get("sidCod"));
        assertEquals("시/도", cars.sidSpinner.getSelectedItem());
        assertEquals(6, cars.sidSpinner.getCount());
        assertEquals("경기도", cars.sidSpinner.getAdapter().getItem(3));
        assertEquals(7, rows(cars).size());
        assertTrue(rows(cars).toString(), rows(cars).contains("서울한빛응급환자이송단 특수구급차 서울70바1234 02-771-1190"));

        // Position 3 is 경기도; selecting it and querying sends that region's code.
        cars.sidSpinner.setSelection(3);
        int asked = server.log.size();
        clickText(cars.getWindow().getDecorView(), "조회");
        waitFor(() -> TotalBoardTest.served(asked, "InquiryEmgCarList.do") && rows(cars).size() == 2);
        // 경기도's code 41 is sent, and the answer narrows the list to two rows.
        assertEquals("41", server.last("InquiryEmgCarList.do").get("sidCod"));
        assertEquals("분당응급이송센터 특수구급차 경기70사1357 031-711-1199", rows(cars).get(0));
        // The chosen code is saved under emgcar_option1 in the AppConfig preferences, which the
        // next open reads.
        assertEquals("41", RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
                .getString("emgcar_option1", ""));

        EmgCar again = open();
        assertEquals("41", server.last("InquiryEmgCarList.do").get("sidCod"));
        assertEquals("경기도", again.sidSpinner.getSelectedItem());
        assertEquals(2, rows(again).size());

        clickText(again.getWindow().getDecorView(), "뒤로");
        assertTrue(again.isFinishing());
    }

    @Test
    public void answersWithoutMessageOrData() {
        EmgCar cars = open();
        String car = "{\"carsequence\":\"서울70바1234\",\"cartypename\":\"특수구급차\",\"tel\":\"02-771-1190\",\"emogdesc\":\"서울한빛응급환자이송단\"}";
        // An answer listing one region gives a spinner of two entries: the prompt and that region.
        answerEveryCall("{\"retCode\":\"0000\",\"data\":{\"locList\":[{\"bscddesc\":\"서울특별시\",\"sidCod\":\"11\"}],\"emgCarList\":[" + car + "]}}");
        clickText(cars.getWindow().getDecorView(), "조회");
        waitFor(() -> rows(cars).size() == 1);
        assertEquals("서울한빛응급환자이송단 특수구급차 서울70바1234 02-771-1190", rows(cars).get(0));
        assertEquals(2, cars.sidSpinner.getCount());

        // An answer with retCode 0000 but no data must change nothing. settle waits until no
        // request has come for half a second, and then the single earlier row is still there.
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"정상\"}");
        int asked = server.log.size();
        clickText(cars.getWindow().getDecorView(), "조회");
        waitFor(() -> TotalBoardTest.served(asked, "InquiryEmgCarList.do"));
        settle();
        assertEquals(1, rows(cars).size());
    }
}
