/*
 * Checks ReportSearch, the hospital search that Report opens. A one-character keyword sends
 * nothing, a matching keyword fills the list and the total line, and a keyword with no matches or
 * a no-results answer empties the list. The back button closes with RESULT_CANCELED because
 * nothing was picked.
 */
package kr.go.mw.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;

public class ReportSearchTest extends AppTest {

    @Test
    public void shortKeyAsksNothingAndNoMatchEmptiesTheList() {
        ReportSearch search = Robolectric.buildActivity(ReportSearch.class, new Intent()).setup().get();
        ListView list = search.findViewById(R.id.lv_reportsearch);
        // server.log records every request, so an unchanged size shows that the one-character
        // keyword made no call.
        int asked = server.log.size();
        ReportTest.type(search, R.id.edt_reportsearch, "약");
        ReportTest.click(search, R.id.btn_reportsearch);
        assertEquals(asked, server.log.size());

        ReportTest.type(search, R.id.edt_reportsearch, "약국");
        ReportTest.click(search, R.id.btn_reportsearch);
        // 약국 matches four hospitals in the server's data, and both the list and the total text
        // reflect that.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("총 4건의 결과가 검색되었습니다.", ReportTest.text(search, R.id.tv_reportsearch_total));
        ReportTest.type(search, R.id.edt_reportsearch, "없는병원");
        ReportTest.click(search, R.id.btn_reportsearch);
        // The wait keys on the total text leaving the four-result message, which marks the point
        // where the new answer has been handled.
        waitFor(() -> !ReportTest.text(search, R.id.tv_reportsearch_total).startsWith("총 4건"));
        assertEquals(0, list.getAdapter().getCount());

        ReportTest.click(search, R.id.btn_back);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(search).getResultCode());
    }

    @Test
    public void newSearchEmptiesTheShownListAndNoResultsAnswerWithoutDataShowsNone() {
        ReportSearch search = Robolectric.buildActivity(ReportSearch.class, new Intent()).setup().get();
        ListView list = search.findViewById(R.id.lv_reportsearch);
        ReportTest.type(search, R.id.edt_reportsearch, "약국");
        ReportTest.click(search, R.id.btn_reportsearch);
        waitFor(() -> list.getChildCount() > 0);
        // The second search is tapped without idling, so the relayout below happens while the
        // request is still open. The answer must still leave four rows.
        search.findViewById(R.id.btn_reportsearch).performClick();
        // the list is laid out again (moved, not measured) before the answer arrives
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        waitFor(() -> list.getAdapter().getCount() == 4);

        // From here every call is answered with retCode 0001 and no data. The answer's msg then
        // becomes the total text.
        answerEveryCall("{\"retCode\":\"0001\",\"msg\":\"검색결과가 없습니다.\"}");
        ReportTest.click(search, R.id.btn_reportsearch);
        waitFor(() -> ReportTest.text(search, R.id.tv_reportsearch_total).equals("검색결과가 없습니다."));
        assertEquals(0, list.getAdapter().getCount());
    }
}
