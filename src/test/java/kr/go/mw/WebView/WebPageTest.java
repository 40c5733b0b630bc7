/*
 * Checks the WebPage activity, which opens a URL and title taken from its intent. It covers the
 * JavaScript interface registered as "android", the chrome client's progress dialog and its alert
 * and confirm popups, and the download listener. Bridge calls answer the page by loading
 * javascript: URLs. loaded() runs the looper and reads the WebView's last loaded URL to see those
 * answers.
 */
package kr.go.mw.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.drarenex.WebActivity;
import kr.go.mw.AppTest;
import kr.go.mw.config.AppConfig;

public class WebPageTest extends AppTest {

    private static WebActivity.JsBridge bridge(WebActivity web) {
        // The shadow returns the interface as Object, so it is cast to the bridge type.
        return (WebActivity.JsBridge) shadowOf(web.wv_view).getJavascriptInterface("android");
    }

    private static WebPage open(String url, String title) {
        Intent intent = new Intent().putExtra("url", url).putExtra("title", title);
        return Robolectric.buildActivity(WebPage.class, intent).setup().get();
    }

    private static String loaded(WebActivity web) {
        // Loads posted by the bridge run only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web.wv_view).getLastLoadedUrl();
    }

    @Test
    public void pageOpensNewPageWithAppPopups() {
        WebPage list = open(AppConfig.SERVER + "/app/contents2Basics.do", "상황별 응급처치요령");
        // This bridge call starts a new WebPage activity rather than loading the URL in the same
        // view.
        bridge(list).callNewWebView(AppConfig.SERVER + "/app/contents2Detail.do?no=3", "기도 폐쇄");
        shadowOf(Looper.getMainLooper()).idle();
        WebPage page = Robolectric.buildActivity(WebPage.class, nextStarted(list)).setup().get();
        assertEquals("기도 폐쇄", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(AppConfig.SERVER + "/app/contents2Detail.do?no=3", loaded(page));
        assertTrue(shadowOf(page.wv_view).getWebViewClient() instanceof AssetWebViewClient);

        WebChromeClient chrome = shadowOf(page.wv_view).getWebChromeClient();
        // Progress below 100 shows the loading dialog and 100 dismisses it.
        chrome.onProgressChanged(page.wv_view, 40);
        assertTrue(page.dialog.isShowing());
        chrome.onProgressChanged(page.wv_view, 100);
        assertFalse(page.dialog.isShowing());

        // The JsResult listener does nothing; the test reads getResult to see whether the popup
        // confirmed or cancelled.
        JsResult alert = new JsResult(r -> { });
        // Returning true means the app shows its own popup instead of the default one.
        assertTrue(chrome.onJsAlert(page.wv_view, "", "저장되었습니다.", alert));
        assertEquals("알림\n저장되었습니다.\n확인\n", texts(shownDialog()));
        clickText(shownDialog().getWindow().getDecorView(), "확인");
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(page.wv_view, "", "삭제하시겠습니까?", confirm));
        assertTrue(texts(shownDialog()), texts(shownDialog()).startsWith("확인\n삭제하시겠습니까?\n"));
        clickText(shownDialog().getWindow().getDecorView(), "취소");
        // Cancelling sets a false result and dismisses the popup.
        assertFalse(confirm.getResult());
        assertFalse(shownDialog() != null && shownDialog().isShowing());
    }

    @Test
    public void bridgeAnswersThePage() {
        WebPage page = open(AppConfig.SERVER + "/app/contents1Basics.do", "기본 응급처치요령");
        // The token and position are stored first because the bridge answers with them.
        AppConfig.setToken(page, "token-11");
        AppConfig.setPosition(page, 37.5, 127.0);
        WebActivity.JsBridge bridge = bridge(page);

        bridge.getAppRegId();
        assertEquals("javascript:getAppRegIdForApp('token-11')", loaded(page));
        bridge.webGpsLocationSet();
        // The position is sent as latitude and longitude joined by a comma, each as a double.
        assertEquals("javascript:getLocation('37.5,127.0')", loaded(page));

        // webLogin stores the four user fields and then loads a page chosen by user type; types
        // 02, 03 and 01 each lead to a different page with the token appended.
        bridge.webLogin("02", "u-02", "홍길동", "key-02");
        assertEquals("02/u-02/홍길동/key-02", AppConfig.usertypcd + "/" + AppConfig.userId + "/" + AppConfig.userName + "/" + AppConfig.authkey);
        assertTrue(loaded(page), loaded(page).endsWith("/mobile/ambulance/mobile_ambulance_main.do?appRegId=token-11&userIdNo=u-02&appYn=Y"));
        bridge.webLogin("03", "u-03", "김철수", "key-03");
        assertTrue(loaded(page), loaded(page).endsWith("/mobile/aed/executeLogin.do?appRegId=token-11&yeaSno=u-03&appYn=Y"));
        bridge.webLogin("01", "u-01", "이영희", "key-01");
        assertTrue(loaded(page), loaded(page).contains("/app/edu/my_lecture.do?usertypcd=01&"));
        assertTrue(loaded(page), loaded(page).endsWith("&appRegId=token-11&userId=u-01&userType=01"));

        String file = AppConfig.SERVER + "/files/guide.pdf";
        // The download listener hands the file URL to an ACTION_VIEW intent instead of downloading
        // it itself.
        shadowOf(page.wv_view).getDownloadListener().onDownloadStart(file, "", "attachment; filename=guide.pdf", "application/pdf", 100);
        Intent browser = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(file, browser.getDataString());
    }
}
