package kr.go.mw.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.mw.AppTest;
import kr.go.mw.Popup.MessagePopup;
import standin.StandInServer;

public class IntroTest extends AppTest {

    @Test
    public void versionCheckThenDataNotice() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        waitFor(() -> shownDialog() instanceof MessagePopup);
        Dialog popup = shownDialog();
        assertTrue(texts(popup), texts(popup).contains("데이터 사용 알림"));
        StandInServer.Request sent = server.last("AppVerChk.do");
        assertNotNull(sent);
        assertEquals("A", sent.get("osType"));
    }
}
