/*
 * Exercises the Report screen's three tabs, from opening through the form checks to the
 * SaveOpinion.do results that BoardApis records: a hospital correction, another opinion, and
 * staff-entered hours with photos. Helpers type into TextInputViews, click and then idle the main
 * looper, fill the last opinion row, answer time pickers and day-cell popups, and answer the
 * gallery pick through the Gallery content provider. BoardApis and Gallery hold static state, so
 * both are reset before each test. Photo saves finish on a delayed hand-over, so waits keep
 * advancing the looper until a popup appears.
 */
package kr.go.mw.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Custom.TextInputView;
import kr.go.mw.config.AppConfig;
import standin.BoardApis;

public class ReportTest extends AppTest {

    @Before
    public void clean() {
        // Both are static, so each test starts with an empty BoardApis record and the gallery in
        // its _data mode.
        BoardApis.reset();
        Gallery.dataColumn = true;
    }

    /** Report as a detail screen opens it (name and emogcode) or the side menu (null), categories in. */
    static Report open(String name, String emogcode) {
        Intent intent = new Intent();
        // The two extras are set together or not at all. A null emogcode leaves the intent empty,
        // which is the side-menu case.
        if (emogcode != null) intent.putExtra("name", name).putExtra("emogcode", emogcode);
        Report report = Robolectric.buildActivity(Report.class, intent).setup().get();
        ViewGroup rows = report.findViewById(R.id.layout_report1_extra);
        // Waits until the categories answer has built the first opinion row of tab 1.
        waitFor(() -> rows.getChildCount() > 0);
        return report;
    }

    static void type(Activity a, int id, String text) {
        ((TextInputView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so its effect is visible when
        // click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks category pos and writes text in the last opinion row of a tab. */
    private static void opinion(Activity a, int rowsId, int pos, String text) {
        ViewGroup rows = a.findViewById(rowsId);
        // Only the last row is filled, because the add button appends a new row at the end.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((Spinner) row.findViewById(R.id.sp_report_extra_row)).setSelection(pos);
        ((EditText) row.findViewById(R.id.edt_report_extra_row)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the time picker that is showing and presses OK. */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day cell of tab 3 and a button of its ReportTimePopup. */
    private static void dayCell(Activity a, int id, String button) {
        click(a, id);
        // A day cell opens a ReportTimePopup, and the button label chooses between setting and
        // clearing that cell's time.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    private static String popup() {
        Dialog d = shownDialog();
        // Returns an empty string when no dialog is showing, so waits can poll on whether popup()
        // is empty.
        return d == null ? "" : texts(d);
    }

    private static int saved() {
        // Read under the BoardApis.class lock, the same lock the refused-save loop takes before it
        // touches uploads.
        synchronized (BoardApis.class) {
            return BoardApis.opinions.size();
        }
    }

    /** The gallery: a content Uri whose _data column is the path of the picked file, or whose content is the file when dataColumn is off. */
    public static class Gallery extends ContentProvider {
        static String path;
        static boolean dataColumn;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // With dataColumn on, the only column is _data, holding the file's path. With it off,
            // the only column is _display_name, so the app has to read the picture from the stream
            // registered in pickPhoto.
            MatrixCursor c = new MatrixCursor(new String[]{dataColumn ? "_data" : "_display_name"});
            c.addRow(new Object[]{dataColumn ? path : "photo.png"});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps a photo slot and answers the gallery's pick with a 1200x900 picture. */
    private static void pickPhoto(Report report, int buttonId) throws IOException {
        File photo = new File(report.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The source picture is 1200x900. The tab 3 test expects the uploaded copy to be
            // 600x400.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        Uri picked = Uri.parse("content://gallery/1");
        // The registered bytes are what opening the Uri returns, which the display-name mode
        // depends on.
        shadowOf(report.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Files.readAllBytes(photo.toPath())));
        click(report, buttonId);
        Intent pick = nextStarted(report);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick result straight to the screen, as if the gallery had answered.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Waits through ImageUploadTask's 100 ms hand-over for the answer of SaveOpinion.do. */
    private static void waitForSave() {
        waitFor(() -> {
            // Each poll advances the looper clock 100 ms so the delayed step can run. The save
            // counts as done once any popup shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !popup().isEmpty();
        });
    }

    @Test
    public void loadsCategoriesAndShowsTab1() {
        Report report = open(null, null);
        // Opening the screen asks InquiryOpinionCategory.do for the categories, with osType A.
        assertEquals("A", server.last("InquiryOpinionCategory.do").get("osType"));
        assertEquals(View.VISIBLE, report.findViewById(R.id.layout_report1).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.layout_report2).getVisibility());
        Spinner categories = report.findViewById(R.id.sp_report_extra_row);
        // There are six categories, and position 2 is 전화번호. opinion() picks categories by these
        // positions.
        assertEquals(6, categories.getCount());
        assertEquals("전화번호", categories.getAdapter().getItem(2));
    }

    @Test
    public void tab1SendsCorrectionOfHospitalPickedBySearch() {
        Report report = open(null, null);
        click(report, R.id.btn_report1_search);
        Intent pick = nextStarted(report);
        ReportSearch search = Robolectric.buildActivity(ReportSearch.class, pick).setup().get();
        type(search, R.id.edt_reportsearch, "내과");
        click(search, R.id.btn_reportsearch);
        ListView list = search.findViewById(R.id.lv_reportsearch);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("총 1건의 결과가 검색되었습니다.", text(search, R.id.tv_reportsearch_total));
        // The search sends the device's longitude as given by AppConfig.getLon.
        assertEquals(List.of(String.valueOf(AppConfig.getLon(search))), server.last("InquiryHsptName.do").all.get("lon"));
        clickText(list, "튼튼내과의원");
        assertTrue(search.isFinishing());
        // Hands ReportSearch's result code and intent back to Report, which then fills in the name
        // and phone of the picked hospital.
        shadowOf(report).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("튼튼내과의원", text(report, R.id.tv_report1_name));
        assertEquals("02-3100-1001", text(report, R.id.tv_report1_emogtel));

        // The second row, added by the button, carries its own category, and its text is expected
        // under category2Context.
        opinion(report, R.id.layout_report1_extra, 2, "전화번호가 바뀌었습니다.");
        click(report, R.id.btn_report1_extra_add);
        opinion(report, R.id.layout_report1_extra, 3, "진료시간이 다릅니다.");
        type(report, R.id.edt_report1_email, "me@example.com");
        type(report, R.id.edt_report1_phone, "010-1234-5678");
        click(report, R.id.btn_report1_submit);
        waitFor(() -> popup().contains("의견을 올렸습니다."));
        Map<String, String> sent = BoardApis.opinions.get(0);
        assertEquals("H", sent.get("opinionType"));
        assertEquals("H1100001", sent.get("emogcode"));
        assertEquals("H03", sent.get("category1"));
        assertEquals("진료시간이 다릅니다.", sent.get("category2Context"));
        assertEquals("me@example.com", sent.get("email"));
        assertEquals("010-1234-5678", sent.get("opinionPhone"));
        // Confirming the success popup finishes Report.
        clickText(shownDialog().getWindow().getDecorView(), "확인");
        assertTrue(report.isFinishing());
    }

    @Test
    public void tab2SendsOtherOpinion() {
        Report report = open(null, null);
        click(report, R.id.btn_report_tab2);
        opinion(report, R.id.layout_report2_extra, 1, "검색 기능을 더 넣어 주세요.");
        type(report, R.id.edt_report2_email, "me@example.com");
        type(report, R.id.edt_report2_phone, "01098765432");
        click(report, R.id.btn_report2_submit);
        waitFor(() -> popup().contains("의견을 올렸습니다."));
        Map<String, String> sent = BoardApis.opinions.get(0);
        assertEquals("E", sent.get("opinionType"));
        // Tab 2 sends opinionType E, and spinner position 1 arrives as E02.
        assertEquals("E02", sent.get("category1"));
        assertEquals("검색 기능을 더 넣어 주세요.", sent.get("category1Context"));
        assertEquals("01098765432", sent.get("opinionPhone"));
    }

    @Test
    public void tab3SendsStaffHoursWithPhoto() throws Exception {
        Report report = open("종로이비인후과의원", "H1100004");
        click(report, R.id.btn_report_tab3);
        // Tab 3 loads the hospital's current hours through InquiryOpinionTarget.do. The wait ends
        // once day 1's start shows 09:00.
        waitFor(() -> text(report, R.id.tv_report3_day1_start).equals("09:00"));
        assertEquals("H1100004", server.last("InquiryOpinionTarget.do").get("emogcode"));
        assertEquals("10:00", text(report, R.id.tv_report3_day8_start));
        assertEquals("비염", ((TextInputView) report.findViewById(R.id.edt_report3_tag2)).getText());
        // The loaded data marks Sunday week 2 as selected.
        assertEquals("선택됨,2주", report.findViewById(R.id.tv_report3_sunday2).getContentDescription());

        click(report, R.id.tv_report3_start);
        pickTime(8, 0);
        click(report, R.id.tv_report3_end);
        pickTime(20, 0);
        // The picked 08:00 to 20:00 span is applied with the normal-day button. The request shows
        // it for Friday and Saturday, while the holiday entry ends up with an empty holSttTme.
        click(report, R.id.btn_report3_normalday);
        click(report, R.id.btn_report3_holiday);
        dayCell(report, R.id.tv_report3_day7_start, "시간 설정");
        pickTime(10, 0);
        dayCell(report, R.id.tv_report3_day7_end, "시간 설정");
        pickTime(13, 0);
        // Sunday week 1 is chosen only after Sunday hours exist, so it is accepted. It is sent as
        // Y together with the loaded week 2.
        click(report, R.id.btn_report3_sunday1);
        // Clearing day 8's end cell also empties its start cell.
        dayCell(report, R.id.tv_report3_day8_end, "시간 지우기");
        assertEquals("", text(report, R.id.tv_report3_day8_start));

        type(report, R.id.edt_report3_name, "김담당");
        type(report, R.id.edt_report3_phone, "010-1234-5678");
        pickPhoto(report, R.id.btn_report3_img1);
        pickPhoto(report, R.id.btn_report3_img2);
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_report3_img2).getVisibility());
        // Deleting photo 2 leaves a single upload.
        click(report, R.id.btn_report3_img2_del);
        click(report, R.id.btn_report3_submit);
        waitForSave();
        assertTrue(popup().contains("의견을 올렸습니다."));

        Map<String, String> sent = BoardApis.opinions.get(0);
        assertEquals("M", sent.get("opinionType"));
        assertEquals("김담당", sent.get("name"));
        assertEquals("010-1234-5678", sent.get("tel"));
        assertEquals("소아,비염", sent.get("emogTag"));
        assertEquals("0800", sent.get("friSttTme"));
        assertEquals("2000", sent.get("satEndTme"));
        assertEquals("1000", sent.get("sunSttTme"));
        assertEquals("1300", sent.get("sunEndTme"));
        assertEquals("", sent.get("holSttTme"));
        assertEquals("Y", sent.get("sunFrtYon"));
        assertEquals("Y", sent.get("sunScdYon"));
        assertEquals("N", sent.get("sunThiYon"));
        // Uploads are grouped under the fileuuid that the opinion carries.
        List<BoardApis.Upload> files = BoardApis.uploads.get(sent.get("fileuuid"));
        assertEquals(1, files.size());
        java.awt.image.BufferedImage photo = ImageIO.read(new ByteArrayInputStream(files.get(0).bytes));
        assertEquals(600, photo.getWidth());
        assertEquals(400, photo.getHeight());
    }

    /** The newest popup must tell the given text; it is closed after. */
    private static void told(String text) {
        Dialog d = shownDialog();
        // On a mismatch, the failure message shows the popup's texts. The popup is then dismissed
        // so the next check sees a newer one.
        assertTrue(d == null ? "no popup" : texts(d), d != null && texts(d).contains(text));
        d.dismiss();
    }

    @Test
    public void formChecksStopTheSend() {
        Report none = open(null, null);
        click(none, R.id.btn_report1_extra_add);
        // Without a picked hospital, tab 1 refuses both adding a row and submitting.
        told("먼저 병원을 검색해 주세요.");
        click(none, R.id.btn_report1_submit);
        told("먼저 병원을 검색해 주세요.");
        click(none, R.id.btn_report_tab3);
        click(none, R.id.btn_report3_day_pass);
        // The day-pass button in tab 3 has its own message.
        told("먼저 병원명 검색을 해주세요.");
        click(none, R.id.btn_report3_submit);
        told("먼저 병원을 검색해 주세요.");

        Report report = open("튼튼내과의원", "H1100001");
        click(report, R.id.btn_report1_submit);
        told("의견을 작성해 주세요.");
        opinion(report, R.id.layout_report1_extra, 0, "이름이 바뀌었습니다.");
        // The checks run in order: opinion text, email format, phone present, phone format. Each
        // one is satisfied before the next message can show.
        type(report, R.id.edt_report1_email, "me@example");
        click(report, R.id.btn_report1_submit);
        told("이메일 주소가 바르지 않습니다.");
        type(report, R.id.edt_report1_email, "me@example.com");
        click(report, R.id.btn_report1_submit);
        told("전화번호를 입력해 주시길 바랍니다.");
        // 02-123-4567 is rejected, while 010-1234-5678 and 01098765432 pass in the other tests.
        type(report, R.id.edt_report1_phone, "02-123-4567");
        click(report, R.id.btn_report1_submit);
        told("전화번호가 바르지 않습니다.");
        click(report, R.id.btn_report1_extra_add);
        click(report, R.id.btn_report1_extra_add);
        click(report, R.id.btn_report1_extra_add);
        // Starting from one row, two adds reach three rows and the third add is refused.
        told("최대 3개의 의견을 등록할수 있습니다.");

        click(report, R.id.btn_report_tab3);
        waitFor(() -> text(report, R.id.tv_report3_day1_start).equals("09:00"));
        TextInputView name = report.findViewById(R.id.edt_report3_name);
        // The contact fields stay disabled until day-pass confirms the loaded hours. A second
        // press undoes this, so submit asks for the hours; a third press lets the send through
        // with the loaded Monday 09:00 and no photo.
        assertFalse(name.et_textinputview_input.isEnabled());
        click(report, R.id.btn_report3_day_pass);
        assertTrue(name.et_textinputview_input.isEnabled());
        type(report, R.id.edt_report3_name, "김담당");
        type(report, R.id.edt_report3_phone, "010-1234-5678");
        click(report, R.id.btn_report3_day_pass);
        click(report, R.id.btn_report3_submit);
        told("진료시간을 수정해 주세요.");
        assertEquals(0, saved());
        click(report, R.id.btn_report3_day_pass);
        click(report, R.id.btn_report3_submit);
        waitFor(() -> popup().contains("의견을 올렸습니다."));
        assertEquals("0900", BoardApis.opinions.get(0).get("monSttTme"));
        assertEquals("", BoardApis.opinions.get(0).get("fileuuid"));
    }

    @Test
    public void hoursRulesRejectBadTimesAndSundays() {
        Report report = open("종로이비인후과의원", "H1100004");
        click(report, R.id.btn_report_tab3);
        waitFor(() -> text(report, R.id.tv_report3_day1_start).equals("09:00"));
        click(report, R.id.btn_report3_sunday1);
        // Choosing Sunday week 1 without Sunday hours is refused, and the cell stays unselected.
        told("일요일 진료시간을 입력해 주세요.");
        assertEquals("1주", report.findViewById(R.id.tv_report3_sunday1).getContentDescription());
        click(report, R.id.btn_report3_sunday2);
        assertEquals("2주", report.findViewById(R.id.tv_report3_sunday2).getContentDescription());

        click(report, R.id.tv_report3_start);
        pickTime(18, 0);
        // A rejected time shows a toast and keeps the old value: 08:30 for the start, 17:30 for
        // the end. Day cells follow the same rule.
        assertEquals("시작시간은 종료시간보다 작아야합니다", ShadowToast.getTextOfLatestToast());
        assertEquals("08:30", text(report, R.id.tv_report3_start));
        click(report, R.id.tv_report3_end);
        pickTime(8, 30);
        assertEquals("종료시간은 시작시간보다 커야합니다", ShadowToast.getTextOfLatestToast());
        assertEquals("17:30", text(report, R.id.tv_report3_end));
        dayCell(report, R.id.tv_report3_day1_start, "시간 설정");
        pickTime(18, 0);
        assertEquals("시작시간은 종료시간보다 작아야합니다", ShadowToast.getTextOfLatestToast());
        dayCell(report, R.id.tv_report3_day1_end, "시간 설정");
        pickTime(9, 0);
        assertEquals("종료시간은 시작시간보다 커야합니다", ShadowToast.getTextOfLatestToast());
        assertEquals("09:00", text(report, R.id.tv_report3_day1_start));
        assertEquals("18:00", text(report, R.id.tv_report3_day1_end));
    }

    /** Tab 3 of a hospital's report with the hours, the contact and one photo filled in. */
    private static Report tab3WithPhoto() throws IOException {
        Report report = open("튼튼내과의원", "H1100001");
        click(report, R.id.btn_report_tab3);
        waitFor(() -> text(report, R.id.tv_report3_day1_start).equals("09:00"));
        click(report, R.id.btn_report3_day_pass);
        type(report, R.id.edt_report3_name, "김담당");
        type(report, R.id.edt_report3_phone, "01012345678");
        pickPhoto(report, R.id.btn_report3_img1);
        return report;
    }

    @Test
    public void refusedSaveShowsFailureAndStays() throws Exception {
        Report report = tab3WithPhoto();
        report.findViewById(R.id.btn_report3_submit).performClick();
        // the server loses the photo before the app, whose looper stands still, reads the answer
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            synchronized (BoardApis.class) {
                if (!BoardApis.uploads.isEmpty()) {
                    BoardApis.uploads.clear();
                    break;
                }
            }
            assertTrue("no upload", System.currentTimeMillis() < end);
        }
        waitForSave();
        told("의견 올리기가 실패했습니다.");
        assertEquals(0, saved());
        assertFalse(report.isFinishing());
    }

    @Test
    public void unansweredUploadTimesOutAndRetries() throws Exception {
        Report report = tab3WithPhoto();
        String api = AppConfig.SERVER_IP;
        // a server that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            AppConfig.SERVER_IP = "http://127.0.0.1:" + silent.getLocalPort() + "/api/";
            click(report, R.id.btn_report3_submit);
            waitForSave();
        }
        assertTrue(popup(), popup().contains("통신오류"));
        // The real address is restored before retrying, so 다시시도 reaches the server.
        AppConfig.SERVER_IP = api;
        clickText(shownDialog().getWindow().getDecorView(), "다시시도");
        waitForSave();
        assertTrue(popup().contains("의견을 올렸습니다."));
        // The retried upload stores exactly one file under the saved fileuuid.
        assertEquals(1, BoardApis.uploads.get(BoardApis.opinions.get(0).get("fileuuid")).size());
    }

    @Test
    public void photoWithoutDataColumnLoadsAndLeavingTab3DropsHiddenPhotos() throws Exception {
        Report report = open("튼튼내과의원", "H1100001");
        click(report, R.id.btn_report_tab3);
        waitFor(() -> text(report, R.id.tv_report3_day1_start).equals("09:00"));
        // Switches to the display-name mode, so the picture is read from the registered stream.
        Gallery.dataColumn = false;
        pickPhoto(report, R.id.btn_report3_img1);
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_report3_img1).getVisibility());
        click(report, R.id.btn_report_tab2);
        click(report, R.id.btn_report_tab3);
        waitFor(() -> text(report, R.id.tv_report3_day1_start).equals("09:00"));
        // Leaving tab 3 drops the photo. Only the photo added after returning is uploaded.
        assertEquals(View.GONE, report.findViewById(R.id.iv_report3_img1).getVisibility());
        pickPhoto(report, R.id.btn_report3_img2);
        click(report, R.id.btn_report3_day_pass);
        type(report, R.id.edt_report3_name, "김담당");
        type(report, R.id.edt_report3_phone, "01012345678");
        click(report, R.id.btn_report3_submit);
        waitForSave();
        assertTrue(popup().contains("의견을 올렸습니다."));
        assertEquals(1, BoardApis.uploads.get(BoardApis.opinions.get(0).get("fileuuid")).size());
    }

    /** Counts the answers the screen's Volley queue hands over from now on. */
    private static int[] answers(Report report) throws Exception {
        // The private requestQueue field is reached through reflection. The listener counts every
        // finished request, whether it succeeded or failed.
        Field queue = Report.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // A one-element array lets the lambda update the count.
        int[] count = {0};
        ((RequestQueue) queue.get(report)).addRequestFinishedListener(request -> count[0]++);
        return count;
    }

    @Test
    public void answersWithoutRetCodeShowFailureInsteadOfCrashing() throws Exception {
        answerEveryCall("{\"msg\":\"점검 중입니다.\"}");
        // Only create() runs here, so the counter is attached before start and resume send the
        // first request.
        ActivityController<Report> screen = Robolectric.buildActivity(Report.class,
                new Intent().putExtra("name", "튼튼내과의원").putExtra("emogcode", "H1100001")).create();
        Report report = screen.get();
        int[] answered = answers(report);
        screen.start().postCreate(null).resume().visible();
        // The first answer is for the categories and the second is for tab 3's hours. Answers
        // without retCode leave the hours empty.
        waitFor(() -> answered[0] == 1);
        click(report, R.id.btn_report_tab3);
        waitFor(() -> answered[0] == 2);
        assertEquals("", text(report, R.id.tv_report3_day1_start));

        click(report, R.id.btn_report3_day_pass);
        type(report, R.id.edt_report3_name, "김담당");
        type(report, R.id.edt_report3_phone, "01012345678");
        pickPhoto(report, R.id.btn_report3_img1);
        click(report, R.id.btn_report3_submit);
        waitForSave();
        // When the upload's answer lacks retCode, the image failure message is shown and the
        // screen stays open.
        told("이미지업로드가 실패했습니다.");
        assertFalse(report.isFinishing());
    }
}
