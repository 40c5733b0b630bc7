/*
 * Drives the FirstAid screen through Robolectric. Clicking the first two entries yields
 * ACTION_VIEW intents whose data are pages under AppConfig.SERVER. The third entry's intent is fed
 * to FirstAidWeb, whose title and WebView must then show the toxic-chemicals page.
 */
package kr.go.mw.FirstAid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.config.AppConfig;

public class FirstAidTest extends AppTest {

    @Test
    public void basicsInBrowserAndPoisonPageInApp() {
        FirstAid firstAid = Robolectric.buildActivity(FirstAid.class).setup().get();
        firstAid.findViewById(R.id.layout_firshtaid1).performClick();
        // nextStarted takes the intent the click started, so each click is checked against its own
        // intent rather than an earlier one.
        Intent basics = nextStarted(firstAid);
        assertEquals(Intent.ACTION_VIEW, basics.getAction());
        assertEquals(AppConfig.SERVER + "/app/contents1Basics.do", basics.getDataString());
        firstAid.findViewById(R.id.layout_firshtaid2).performClick();
        assertEquals(AppConfig.SERVER + "/app/contents2Basics.do", nextStarted(firstAid).getDataString());

        firstAid.findViewById(R.id.layout_firshtaid3).performClick();
        Intent poison = nextStarted(firstAid);
        FirstAidWeb web = Robolectric.buildActivity(FirstAidWeb.class, poison).setup().get();
        assertEquals("독극물 정보", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(AppConfig.SERVER + "/app/toxic_chemicals.do", shadowOf(web.wv_view).getLastLoadedUrl());
        // a link of the page opens in the same view
        String link = AppConfig.SERVER + "/app/toxic_chemicals.do?no=2";
        // A true result from shouldOverrideUrlLoading, plus the last loaded URL becoming the link,
        // shows that FirstAidWeb's client loads the link in its own WebView.
        assertTrue(shadowOf(web.wv_view).getWebViewClient().shouldOverrideUrlLoading(web.wv_view, link));
        assertEquals(link, shadowOf(web.wv_view).getLastLoadedUrl());
    }
}
