/*
 * Opens HolidayHospital the way a HolidaySearch row does and checks what it shows and does for
 * each kind of place. The open helper puts AppConfig into the holiday period and builds the row's
 * extras from the PlaceApis record for the code. It then waits until the phone field is filled
 * before the checks run. Tests read the request log in server, the counters and likes in
 * PlaceApis, and the dialogs, toasts and intents the screen produces. Some tests edit PlaceApis
 * records, so each test ends with PlaceApis.reset().
 */
package kr.go.mw.Holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.config.AppConfig;
import standin.PlaceApis;
import standin.StandInServer;

public class HolidayHospitalTest extends AppTest {

    /**
     * Holds the activity built by the latest call to open or the latest direct build. text(),
     * shown() and root() all read from it.
     */
    private HolidayHospital screen;

    @After
    public void restoreData() {
        // Tests such as the child-care notice one add properties to PlaceApis records, so the
        // records are reset here to keep one test's edits out of the next.
        PlaceApis.reset();
    }

    /** Opens HolidayHospital with the extras a HolidaySearch row of that type puts on it, and waits for the details. */
    private HolidayHospital open(int type, String code) {
        // Set before setup() runs, so the activity is created in the holiday period and under the
        // row's search type.
        AppConfig.HOLIDAY = "Y";
        AppConfig.arround_option_SearchType = type;
        // The extras are read from the same record the server answers from, so the name, addresses
        // and coordinates on the intent match the detail answer.
        JsonObject place = PlaceApis.institution(code);
        Intent row = new Intent(RuntimeEnvironment.getApplication(), HolidayHospital.class).putExtra("type", type)
                .putExtra("name", place.get("title").getAsString()).putExtra("emogcode", code)
                .putExtra("addrroad", place.get("addrroad").getAsString()).putExtra("addrlage", place.get("addrlage").getAsString())
                .putExtra("lat", place.get("lat").getAsDouble()).putExtra("lon", place.get("lon").getAsDouble());
        screen = Robolectric.buildActivity(HolidayHospital.class, row).setup().get();
        // The phone field is filled once the detail answer has been applied, so every check after
        // open sees a loaded screen.
        waitFor(() -> text(R.id.tv_holidayhospital_tel).length() > 0);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String shown() {
        // As the assertions use it, texts() joins the visible texts of the view tree, each
        // followed by a newline, so a contains() check also pins the order of the fields.
        return texts(screen.getWindow().getDecorView());
    }

    private View root() {
        return screen.getWindow().getDecorView();
    }

    @Test
    public void showsTheHolidayDetailsOfAClinicWithItsChildCareNotice() {
        // The property is added to the shared record before open, so the detail answer carries the
        // note. The later check finds it just above the opening-hours section.
        PlaceApis.institution("H1100004").addProperty("holidayNote", "연휴 동안 소아 진료를 합니다.");
        open(2, "H1100004");
        StandInServer.Request sent = server.last("InquiryHolidayDetail.do");
        // For type 2 the detail request carries searchType H along with the place's code.
        assertEquals("H H1100004", sent.get("searchType") + " " + sent.get("emogcode"));
        // On opening, a dialog reminds the user that opening hours may change.
        assertTrue(texts(shownDialog()).contains("운영시간은 변동될 수 있으므로, 전화 확인 후 이용하세요."));

        assertEquals("의원, 이비인후과", text(R.id.tv_holidayhospital_info));
        assertEquals("4", text(R.id.tv_holidayhospital_like));
        assertTrue(shown(), shown().contains("종로이비인후과의원\n의원, 이비인후과\n서울특별시 종로구 종로 150\n02-3100-1004\n"));
        assertTrue(shown(), shown().contains("\n소아\n비염\n"));
        assertTrue(shown(), shown().contains("연휴 동안 소아 진료를 합니다.\n진료시간\n1월 28일(화)\n10:00~15:00\n"
                + "1월 29일(수)\n10:00~15:00\n1월 30일(목)\n10:00~15:00\n"));
        assertTrue(shown(), shown().contains("진료과목\n소아청소년과\n이비인후과\n보유장비\n내시경\n실시간 병상정보\n실시간 정보가 없습니다.\n"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_holidayhospital_msg).getVisibility());
    }

    @Test
    public void emergencyRoomShowsItsMarksBedsAndFirstTwoMessages() {
        open(1, "E1100001");
        // The emergency-room messages come from a separate InquiryEmgRoomMsg call, so the test
        // waits again for the second message layout to become visible.
        waitFor(() -> screen.findViewById(R.id.layout_holidayhospital_emgmsg2).getVisibility() == View.VISIBLE);
        assertEquals("E1100001", server.last("InquiryEmgRoomMsg.do").get("emcOrgCod"));
        assertTrue(shown(), shown().contains("[응급실] 정형외과 수지접합 수술 불가\n[응급실] 소아 환자 내원 시 사전 연락 바랍니다\n소아응급\n"));
        // Only the first two messages are shown; text that appears only in a later message must
        // not be on screen.
        assertFalse(shown().contains("신생아"));
        // The quality mark text comes before the name, so the decor view's text starts with it.
        assertTrue(shown(), shown().startsWith("우수\n서울중앙의료원\n"));
        assertTrue(shown(), shown().contains("\n입원실운영\n응급실운영\n"));
        // Each realtime bed row is shown as a name followed by available/total, for example 5/30
        // for the general emergency beds.
        assertTrue(shown(), shown().contains("실시간 병상정보\n응급실 일반병상\n5/30\n소아 응급병상\n1/6\n수술실\n0/8\n"));
    }

    @Test
    public void aedShowsTheAedDetailWithoutTagsOrMarks() {
        open(4, "A1100001");
        assertEquals("A1100001", server.last("InquiryAedDetail.do").get("emogcode"));
        assertEquals("1층 민원실 입구\n벽걸이형\n서울특별시청\n보관함 경보음 있음", text(R.id.tv_holidayhospital_info));
        assertEquals("서울특별시 중구 덕수궁길 15", text(R.id.tv_holidayhospital_addr));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_holidayhospital_tag).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_holidayhospital_infomation).getVisibility());
    }

    @Test
    public void likeIsSentOnceAndCountsUp() {
        open(2, "H1100004");
        // The trailing space is part of the button's text, and clickText matches it as given.
        clickText(root(), "좋아요 ");
        // The count rises from the 4 shown after opening to 5 only after the like request is
        // answered.
        waitFor(() -> text(R.id.tv_holidayhospital_like).equals("5"));
        assertTrue(texts(shownDialog()).contains("좋아요를 했습니다."));
        clickText(root(), "좋아요 ");
        // A second tap gives only a toast, and PlaceApis.likes still records a single like for the
        // code.
        assertEquals("이미 좋아요를 했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(1), PlaceApis.likes.get("H1100004"));
    }

    @Test
    public void favouriteStoresThePlaceAndASecondTapTakesItBack() {
        open(2, "H1100004");
        // The favourite counter is read first, so the wait below looks for exactly one more
        // favourite request, whatever earlier tests left in it.
        int counted = PlaceApis.favorites.get();
        clickText(root(), "즐겨찾기");
        waitFor(() -> PlaceApis.favorites.get() == counted + 1);
        assertTrue(FavoriteUtils.CheckFavorite(screen, "H1100004"));
        assertEquals("종로이비인후과의원", FavoriteUtils.LoadFAVORITE_list(screen).get(0).emogdesc);
        clickText(root(), "즐겨찾기");
        // The second tap removes the place from FavoriteUtils at once, so this check needs no
        // wait.
        assertFalse(FavoriteUtils.CheckFavorite(screen, "H1100004"));
    }

    @Test
    public void shareBySmsSendsTheLinkOfThePlace() {
        open(2, "H1100004");
        int counted = PlaceApis.shares.get();
        clickText(root(), "공유");
        // The share dialog offers channels; picking the SMS one starts an intent.
        clickText(shownDialog().getWindow().getDecorView(), "문자");
        Intent sms = nextStarted(screen);
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the place name, a newline, then the applayer link with the emogcode.
        assertEquals("종로이비인후과의원\n" + AppConfig.SERVER + "/applayer.do?emogcode=H1100004", sms.getStringExtra("sms_body"));
        // The share counter on the server rises only after the SMS intent, so this waits rather
        // than asserting at once.
        waitFor(() -> PlaceApis.shares.get() == counted + 1);
    }

    @Test
    public void callDialsThePlace() {
        open(2, "H1100004");
        clickText(root(), "전화");
        Intent dial = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-3100-1004", dial.getDataString());
    }

    @Test
    public void routeRunsFromTheDeviceToThePlace() {
        open(2, "H1100004");
        clickText(root(), "길찾기");
        // The route runs from AppConfig's stored device position to the place's coordinates,
        // 37.572,126.992 for H1100004, travelling by car.
        assertEquals("daummaps://route?sp=" + AppConfig.getLat(screen) + "," + AppConfig.getLon(screen) + "&ep=37.572,126.992&by=CAR",
                nextStarted(screen).getDataString());
    }

    @Test
    public void reportOpensTheCorrectionRequestForThePlace() {
        open(2, "H1100004");
        clickText(root(), "정보 수정 요청");
        Intent report = nextStarted(screen);
        assertEquals(Report_AgreeView.class.getName(), report.getComponent().getClassName());
        assertEquals("종로이비인후과의원 H1100004", report.getStringExtra("name") + " " + report.getStringExtra("emogcode"));
    }

    @Test
    public void mapMarksThePlace() {
        open(1, "E1100002");
        // A one-element array lets the getMapAsync callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        List<MarkerOptions> markers = map[0].getAddedMarkers();
        // Exactly one marker is added, titled with the place name and placed at its coordinates.
        assertEquals(1, markers.size());
        assertEquals("한강성심병원 37.554,126.962", markers.get(0).getTitle() + " "
                + markers.get(0).getPosition().latitude + "," + markers.get(0).getPosition().longitude);
    }

    @Test
    public void anUnknownPlaceShowsTheServersMessage() {
        AppConfig.HOLIDAY = "Y";
        // H1109999 has no record, and the intent carries no addresses or coordinates.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), HolidayHospital.class).putExtra("type", 2)
                .putExtra("name", "폐업한 의원").putExtra("emogcode", "H1109999");
        screen = Robolectric.buildActivity(HolidayHospital.class, row).setup().get();
        // The wait matches the dialog's opening word, so the assertion below compares the whole
        // dialog text: title, server message and button.
        waitFor(() -> shownDialog() != null && texts(shownDialog()).startsWith("검색결과"));
        assertEquals("검색결과\n해당 기관 정보가 없습니다.\n확인\n", texts(shownDialog()));
        // The name from the extras stays on screen even though the detail lookup failed.
        assertEquals("폐업한 의원", text(R.id.tv_holidayhospital_name));
    }

    @Test
    public void marksAndSectionsFollowTheKindOfPlace() {
        // Each open call below replaces screen, so the three checks each read their own activity.
        open(3, "P1100003");   // a public night pharmacy closed in the holiday period
        assertEquals("운영시간", text(R.id.title_holidayhospital_optime));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_holidayhospital_public).getVisibility());
        // This place is closed in the holiday period, so no opening-time rows are added under the
        // title.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.container_holidayhospital_optime)).getChildCount());

        open(5, "M1100001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_holidayhospital_yn4).getVisibility());
        // For type 5 the fourth mark is shown with the child night-care label, while the third
        // mark stays hidden.
        assertEquals("소아 야간진료", text(R.id.tv_holidayhospital_yn4));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_holidayhospital_yn3).getVisibility());

        open(1, "E1100003");   // its only bed has no information
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_holidayhospital_realtime_fail).getVisibility());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.container_holidayhospital_realtime)).getChildCount());
        // INVISIBLE rather than GONE, so the message area keeps its space while empty.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_holidayhospital_msg).getVisibility());
    }

    @Test
    public void anAnswerWithoutDataShowsTheServersMessage() {
        // Every call gets retCode 0000 with a message but no data, for both the emergency-room
        // type and the AED type.
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"조회 결과가 없습니다.\"}");
        AppConfig.HOLIDAY = "Y";
        for (int type : new int[]{1, 4}) {
            Intent row = new Intent(RuntimeEnvironment.getApplication(), HolidayHospital.class).putExtra("type", type)
                    .putExtra("name", "응급실").putExtra("emogcode", type == 4 ? "A1100001" : "E1100001");
            screen = Robolectric.buildActivity(HolidayHospital.class, row).setup().get();
            waitFor(() -> shownDialog() != null && texts(shownDialog()).contains("조회 결과가 없습니다."));
            assertEquals("응급실", text(R.id.tv_holidayhospital_name));
            // Dismissing the dialog keeps the next iteration's wait from matching this one.
            shownDialog().dismiss();
        }
    }
}
