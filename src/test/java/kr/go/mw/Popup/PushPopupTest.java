/*
 * Checks how PushPopup's two buttons close the popup, depending on whether another app screen is
 * recorded in AppConfig.actList. Each case builds a new popup, taps a button by its label, and
 * runs the main looper for 20 ms so that work posted after the tap can finish.
 */
package kr.go.mw.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.AppTest;
import kr.go.mw.Intro.Intro;
import kr.go.mw.config.AppConfig;

public class PushPopupTest extends AppTest {

    @Before
    public void setUp() {
        // actList is static and shared between tests. Clearing it means the first popup sees no
        // other screen, so its 확인 button restarts the app through Intro.
        AppConfig.actList.clear();
        PushPopup.title = "알림";
        PushPopup.msg = "내용";
    }

    private PushPopup click(String button) {
        PushPopup popup = Robolectric.buildActivity(PushPopup.class).setup().get();
        clickText(popup.getWindow().getDecorView(), button);
        // The tap may post delayed work. Advancing the looper clock 20 ms lets that work run
        // before the test checks the finish state and the next started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return popup;
    }

    @Test
    public void okRestartsOnlyWhenAloneCancelCloses() {
        PushPopup alone = click("확인");
        Intent next = nextStarted(alone);
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(alone.isFinishing());

        AppConfig.actList.clear();
        // The test relies on creating a BaseActivity putting it into actList. With that screen
        // present, 확인 only closes the popup and leaves the running screen open.
        BaseActivity running = Robolectric.buildActivity(BaseActivity.class).create().get();
        PushPopup over = click("확인");
        assertNull(nextStarted(over));
        assertTrue(over.isFinishing());
        assertFalse(running.isFinishing());

        PushPopup cancelled = click("닫기");
        assertNull(nextStarted(cancelled));
        assertTrue(cancelled.isFinishing());
        assertFalse(running.isFinishing());
    }
}
