/*
 * Drives the report consent screen the way a hospital detail screen and the side menu launch it,
 * then checks what pressing agree, reject or back leads to. The private open helper builds the
 * activity from an intent that carries name and emogcode only when they are given. Each test
 * clicks a button by its visible label, then inspects the next started activity and whether the
 * screen is finishing.
 */
package kr.go.mw.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;

public class Report_AgreeViewTest extends AppTest {

    /** Opened as the screens open it: a detail screen hands name and emogcode, the side menu none. */
    private static Report_AgreeView open(String name, String emogcode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Report_AgreeView.class);
        if (name != null) intent.putExtra("name", name);
        if (emogcode != null) intent.putExtra("emogcode", emogcode);
        // setup() runs create, start and resume, so the buttons are laid out and clickable before
        // a test clicks them by label.
        return Robolectric.buildActivity(Report_AgreeView.class, intent).setup().get();
    }

    @Test
    public void agreeOpensReportForTheHospital() {
        Report_AgreeView agree = open("튼튼내과의원", "H1100001");
        clickText(agree.getWindow().getDecorView(), "동의");
        Intent next = nextStarted(agree);
        assertEquals(Report.class.getName(), next.getComponent().getClassName());
        assertEquals("튼튼내과의원", next.getStringExtra("name"));
        assertEquals("H1100001", next.getStringExtra("emogcode"));
        assertTrue(agree.isFinishing());
    }

    @Test
    public void handsOnOnlyBothAndRejectOrBackCloses() {
        Report_AgreeView menu = open(null, null);
        clickText(menu.getWindow().getDecorView(), "동의");
        Intent next = nextStarted(menu);
        assertEquals(Report.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("name"));

        // An empty emogcode counts as missing: with only the name present, agree still opens
        // Report but hands on no name, as the next assertion shows.
        Report_AgreeView half = open("튼튼내과의원", "");
        clickText(half.getWindow().getDecorView(), "동의");
        assertNull(nextStarted(half).getStringExtra("name"));

        Report_AgreeView reject = open(null, null);
        clickText(reject.getWindow().getDecorView(), "동의 안함");
        assertTrue(reject.isFinishing());
        // Rejecting finishes the screen without starting anything, so nextStarted gives null.
        assertNull(nextStarted(reject));

        Report_AgreeView back = open(null, null);
        back.findViewById(R.id.btn_back).performClick();
        assertTrue(back.isFinishing());
        assertNull(nextStarted(back));
    }
}
