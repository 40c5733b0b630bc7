/*
 * Robolectric tests for the notice list screen and its detail web screen, run against the HTTP
 * answers set up in AppTest. Each test builds the activity, waits for the list to fill (loading is
 * asynchronous), then checks row text, request parameters, dialogs, toasts and started intents.
 * One test points AppConfig.SERVER_IP at a closed port to force a failed search. Another sets a
 * StrictMode VM policy and puts back LAX in a finally block.
 */
package kr.go.mw.Notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Custom.TextInputView;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;

public class NoticeTest extends AppTest {

    /**
     * Builds every row fresh with a null convertView and joins their texts in adapter order, so
     * assertions cover all rows, not only those laid out on screen.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    @Test
    public void listsNoticesAndOpensOne() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        ListView list = notice.findViewById(R.id.lv_notice);
        // Loading ends at five rows; asserting earlier would see an empty or partial adapter.
        waitFor(() -> list.getAdapter().getCount() == 5);
        String shown = rows(list);
        // The prefix covers the whole first row (label, title, date and author, view count) and
        // the start of the second, so it also checks row order.
        assertTrue(shown, shown.startsWith("공지\n응급의료포털 앱 이용 안내\n2024-01-02 | 관리자\n1520 조회\n"
                + "공지\n첨부파일\n명절"));
        // The list request must carry osType "A".
        assertEquals("A", server.last("NoticsList.do").get("osType"));

        // Position 3 is the fourth row; clicking its title must start the detail screen for notice
        // 202.
        clickText(list.getAdapter().getView(3, null, list), "달빛어린이병원 운영 시간 변경 안내");
        Intent next = nextStarted(notice);
        NoticeDetailWeb web = Robolectric.buildActivity(NoticeDetailWeb.class, next).setup().get();
        assertEquals(AppConfig.SERVER + "/nemc/notice_view_app.do?brdctsno=202", shadowOf(web.wv_view).getLastLoadedUrl());
        assertEquals("공지사항 상세", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // the page's "목록" link closes the screen; other links stay in it
        WebViewClient client = shadowOf(web.wv_view).getWebViewClient();
        // Returning false lets the WebView load another notice itself, so the screen stays open.
        assertFalse(client.shouldOverrideUrlLoading(web.wv_view, AppConfig.SERVER + "/nemc/notice_view_app.do?brdctsno=201"));
        assertFalse(web.isFinishing());
        // The notice list page is intercepted (true) and finishes the activity instead.
        assertTrue(client.shouldOverrideUrlLoading(web.wv_view, AppConfig.SERVER + "/nemc/notice_app.do"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void searchNeedsTwoLettersAndShowsOtherAnswersMessage() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        ListView list = notice.findViewById(R.id.lv_notice);
        waitFor(() -> list.getAdapter().getCount() == 5);
        TextInputView input = notice.findViewById(R.id.edt_notice_search);

        // A single letter is rejected before any request, so the last list request still has no
        // searchKeyword.
        input.setText("점");
        notice.findViewById(R.id.btn_notice_search).performClick();
        assertTrue(texts(shownDialog()).contains("검색어를 2글자이상 입력해주세요."));
        assertNull(server.last("NoticsList.do").get("searchKeyword"));
        // Dismissed so the later shownDialog checks see a new popup, not this one.
        shownDialog().dismiss();

        input.setText("점검");
        notice.findViewById(R.id.btn_notice_search).performClick();
        // A two-letter keyword is sent and narrows the list from five rows to one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("점검", server.last("NoticsList.do").get("searchKeyword"));
        assertTrue(rows(list).contains("서비스 정기 점검 안내"));

        input.setText("독감");
        notice.findViewById(R.id.btn_notice_search).performClick();
        // A keyword with no match shows a popup that quotes it, and the old rows are gone.
        waitFor(() -> shownDialog() instanceof MessagePopup);
        assertTrue(texts(shownDialog()), texts(shownDialog()).contains("'독감'(으)로 검색된 공지사항이 없습니다."));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void scrollAfterAFailedSearchFindsNoStaleRow() throws Exception {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        ListView list = notice.findViewById(R.id.lv_notice);
        waitFor(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 0);
        // Port 0 takes a free port, and the socket closes when the try block ends, so the new
        // address points at a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConfig.SERVER_IP = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        }
        ((TextInputView) notice.findViewById(R.id.edt_notice_search)).setText("점검");
        notice.findViewById(R.id.btn_notice_search).performClick();
        // The search fails on connect, which shows the communication-error toast.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("서버와 통신에 장애"));

        // the user drags the list up, where the old rows were
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 10;
        // DOWN near the bottom, then two MOVE events upward, make a drag over where the old rows
        // were drawn.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bottom, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, bottom - 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        // Runs the work the drag queued on the main looper before the adapter count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void answerWithoutDataShowsNoRows() {
        // A success code with no data field; the screen logs "noticeList 오류" and must show zero
        // rows.
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"정상\"}");
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("noticeList 오류")));
        assertEquals(0, ((ListView) notice.findViewById(R.id.lv_notice)).getAdapter().getCount());
    }

    @Test
    public void openFolderAfterDownloadGivesNoFileUri() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        // A download-complete broadcast brings up the toast and a dialog with a "폴더열기" button.
        notice.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        clickText(shownDialog().getWindow().getDecorView(), "폴더열기");
        Intent open = nextStarted(notice);
        // Android 7+ (target 24+) throws FileUriExposedException for a file:// URI leaving the app
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            ReflectionHelpers.callInstanceMethod(open, "prepareToLeaveProcess", ClassParameter.from(Context.class, notice));
        } finally {
            // Restored in finally so the strict policy cannot leak into later tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
