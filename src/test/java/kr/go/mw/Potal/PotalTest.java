/*
 * Checks the Potal web screen's first page, the device report it sends to BoardApis, and how the
 * back key walks WebView history before closing. FirstAidWeb, opened from FirstAid's third item,
 * is checked for the same back behaviour using raw key events.
 */
package kr.go.mw.Potal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import kr.go.drarenex.AesCipher;
import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.FirstAid.FirstAidWeb;
import kr.go.mw.config.AppConfig;
import standin.BoardApis;

public class PotalTest extends AppTest {

    @Test
    public void pageAndDeviceReport() throws Exception {
        // The token and ANDROID_ID are set before the activity is built, because the report sent
        // during setup carries both.
        AppConfig.setToken(RuntimeEnvironment.getApplication(), "token-potal");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e77");
        // devices only grows, so the new report is the entry at index before.
        int before = BoardApis.devices.size();
        Potal potal = Robolectric.buildActivity(Potal.class).setup().get();
        assertEquals("http://www.medinfo.example/app/member/login.do", shadowOf(potal.wv_view).getLastLoadedUrl());
        waitFor(() -> BoardApis.devices.size() > before);
        Map<String, String> sent = BoardApis.devices.get(before);
        assertEquals("token-potal", sent.get("appregId"));
        assertEquals("A", sent.get("osType"));
        assertEquals("03", sent.get("siteCode"));
        assertEquals("1.0.10", sent.get("appVersion"));
        assertEquals("N", sent.get("pushYn"));
        // DEVICE_ID has taken the secure ANDROID_ID set above.
        assertEquals("5e1f0c2a9b3d4e77", AppConfig.DEVICE_ID);   // this device's id, encrypted as deviceId
        assertEquals(AppConfig.mEncryptString, sent.get("deviceId"));
        assertEquals(AppConfig.mEncryptStringAuthKey, sent.get("authkey"));
        // Decoding with the same key shows that deviceId and authkey are the AES encryptions of
        // DEVICE_ID and authkey, not merely copies of AppConfig's cached strings.
        assertEquals(AppConfig.DEVICE_ID, AesCipher.AES_Decode(sent.get("deviceId"), "YOUR_AES_KEY_16B"));
        assertEquals(AppConfig.authkey, AesCipher.AES_Decode(sent.get("authkey"), "YOUR_AES_KEY_16B"));
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        Potal potal = Robolectric.buildActivity(Potal.class).setup().get();
        ShadowWebView view = shadowOf(potal.wv_view);
        // With two pages in history, the first back goes back one page and keeps the screen open.
        // The second back finds no earlier page and finishes the screen.
        view.pushEntryToHistory("http://www.medinfo.example/app/member/login.do");
        view.pushEntryToHistory("http://www.medinfo.example/app/member/main.do");
        potal.onBackPressed();
        assertEquals(1, view.getGoBackInvocations());
        assertFalse(potal.isFinishing());
        potal.onBackPressed();
        assertTrue(potal.isFinishing());

        FirstAid firstAid = Robolectric.buildActivity(FirstAid.class).setup().get();
        firstAid.findViewById(R.id.layout_firshtaid3).performClick();
        Intent poison = nextStarted(firstAid);
        // The intent that FirstAid started, with its url extra, opens FirstAidWeb as the app
        // itself would.
        FirstAidWeb web = Robolectric.buildActivity(FirstAidWeb.class, poison).setup().get();
        ShadowWebView page = shadowOf(web.wv_view);
        page.pushEntryToHistory(poison.getStringExtra("url"));
        page.pushEntryToHistory(poison.getStringExtra("url") + "?no=1");
        // A full press is sent as a DOWN then UP pair, so the test does not depend on which of the
        // two events the screen handles.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        web.dispatchKeyEvent(down);
        web.dispatchKeyEvent(up);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.dispatchKeyEvent(down);
        web.dispatchKeyEvent(up);
        assertTrue(web.isFinishing());
    }
}
