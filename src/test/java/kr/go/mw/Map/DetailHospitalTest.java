/*
 * Tests DetailHospital and holds the helpers that the AED and map tests share. mapSearchIntent
 * builds the extras from the PlaceApis institution data, open stores the search type and waits for
 * InquiryDetail.do's answer, count totals the logged requests for one path, and map obtains the
 * screen's GoogleMap. The tests cover what an answer shows, likes and favourites kept across
 * starts, a banner kept after another detail runs, the call, route and report intents, and a deep
 * link through Intro. They also cover closed places and pharmacies, unknown places, and answers
 * that are not JSON or carry no data.
 */
package kr.go.mw.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.Intro.Intro;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.config.AppConfig;
import standin.PlaceApis;
import standin.StandInServer;

public class DetailHospitalTest extends AppTest {

    /** The intent MapSearch builds when a place of the stand-in's data is chosen. */
    public static Intent mapSearchIntent(Class<?> screen, int type, String emogcode) {
        // inst is null for a code missing from the data, such as X0000000, and then fixed
        // fallbacks fill the extras so the screen still opens and its not-found handling can be
        // tested.
        JsonObject inst = PlaceApis.institution(emogcode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("type", type);
        intent.putExtra("name", inst == null ? "없는 기관" : inst.get("title").getAsString());
        intent.putExtra("emogcode", emogcode);
        intent.putExtra("addrroad", inst == null ? "" : inst.get("addrroad").getAsString());
        intent.putExtra("addrlage", inst == null ? "" : inst.get("addrlage").getAsString());
        // The fallback position is 37.5, 127.0, used only when the code is unknown.
        intent.putExtra("lat", inst == null ? 37.5 : inst.get("lat").getAsDouble());
        intent.putExtra("lon", inst == null ? 127.0 : inst.get("lon").getAsDouble());
        return intent;
    }

    /** Opens the detail as MapSearch does and waits for InquiryDetail.do's answer. */
    public static DetailHospital open(int type, String emogcode) {
        // The stored search type is set to the intent's type before the screen starts, so the two
        // agree.
        AppConfig.arround_option_SearchType = type;
        DetailHospital screen = Robolectric.buildActivity(DetailHospital.class, mapSearchIntent(DetailHospital.class, type, emogcode)).setup().get();
        waitFor(() -> screen.telView.getText().length() > 0);
        return screen;
    }

    public static int count(String path) {
        // The log is read under the server's lock, the same lock that sent in MapSearchTest takes.
        // The count covers the whole log, so callers compare a value taken before an action with
        // one taken after it.
        synchronized (server) {
            return (int) server.log.stream().filter(r -> r.path.endsWith(path)).count();
        }
    }

    public static GoogleMap map(BaseActivity screen) {
        // getMapAsync hands the map over in a callback, so a one-element array carries it out of
        // the lambda and waitFor polls until it has been set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePlaceBedsMessagesBannerAndMap() {
        DetailHospital screen = open(1, "E1100001");
        waitFor(() -> screen.findViewById(R.id.layout_detailhospital_emgmsg).getVisibility() == View.VISIBLE);
        // Type 1 must turn into searchType E, and the same code goes to both the detail request
        // and the emergency-room message request.
        StandInServer.Request sent = server.last("InquiryDetail.do");
        assertEquals("E", sent.get("searchType"));
        assertEquals("E1100001", sent.get("emogcode"));
        assertEquals("E1100001", server.last("InquiryEmgRoomMsg.do").get("emcOrgCod"));

        // Each part is checked as a substring of the whole window's text, and the failure message
        // prints that text so a miss shows what was actually drawn.
        String shown = texts(screen.getWindow().getDecorView());
        for (String part : new String[]{"서울중앙의료원", "종합병원 > 권역응급의료센터", "24시간 응급진료를", "율곡로 101", "02-2000-1000",
                "진료중", "소아전문 응급실", "1,2,3,4,5주 일요일 정상 운영", "소아청소년과", "인큐베이터", "소아 응급병상\n1/6",
                "주차가능", "[응급실] 정형외과 수지접합 수술 불가", "[응급실] 소아 환자 내원 시 사전 연락 바랍니다"}) {
            assertTrue(part + " in\n" + shown, shown.contains(part));
        }
        // This bed kind must not appear for this place.
        assertFalse(shown.contains("신생아 중환자실"));
        // The expected count is the place's likes in the data plus any likes PlaceApis recorded
        // for it during earlier tests; adding "" turns the sum into the shown text.
        assertEquals(PlaceApis.institution("E1100001").get("likes").getAsInt() + PlaceApis.likes.getOrDefault("E1100001", 0) + "",
                screen.likeCountView.getText().toString());
        // After loading, a dialog about opening hours that may change is open.
        assertTrue(texts(shownDialog()).contains("운영시간은 변동될 수 있으므로"));

        // two banner images from fileList, with a dot each; the first is downloaded into its page
        assertEquals(2, screen.dotLayout.getChildCount());
        ViewPager pager = screen.bannerPager;
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.iv_detail_image)).getDrawable() instanceof BitmapDrawable);

        // Exactly one marker is added, at the place's own position, 37.5785,126.9880.
        MarkerOptions marker = map(screen).getAddedMarkers().get(0);
        assertEquals(1, map(screen).getAddedMarkers().size());
        assertEquals(37.5785, marker.getPosition().latitude, 1e-9);
        assertEquals(126.9880, marker.getPosition().longitude, 1e-9);

        // scrolling down slides the top bar in, back to the top slides it out
        screen.scrollView.scrollTo(0, 400);
        assertEquals(View.VISIBLE, screen.topMenu.getVisibility());
        screen.scrollView.scrollTo(0, 0);
        // Sliding the top bar out is animated, so the main looper is advanced two seconds before
        // checking GONE; the slide-in was checked right after the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, screen.topMenu.getVisibility());
    }

    @Test
    public void likeIsCountedOnceAndKept() {
        DetailHospital screen = open(2, "H1100002");
        // This is the count shown before the press, and the press must raise it by exactly one.
        int before = Integer.parseInt(screen.likeCountView.getText().toString());
        screen.likeButton.performClick();
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains("좋아요를 했습니다."));
        assertEquals(before + 1 + "", screen.likeCountView.getText().toString());
        // The like is sent with osType A and the place's emogcode.
        assertEquals("A", server.last("Liked.do").get("osType"));
        assertEquals("H1100002", server.last("Liked.do").get("emogcode"));

        // a new start shows the server's count, and a second like is refused without a request
        int sent = count("Liked.do");
        // A fresh screen for the same place shows the raised count, so the like reached the
        // server.
        DetailHospital again = open(2, "H1100002");
        assertEquals(before + 1 + "", again.likeCountView.getText().toString());
        again.likeButton.performClick();
        assertEquals("이미 좋아요를 했습니다.", ShadowToast.getTextOfLatestToast());
        // The unchanged Liked.do count shows that the second like is refused without a request.
        assertEquals(sent, count("Liked.do"));
    }

    @Test
    public void starKeepsTheFavouriteAcrossStartsAndBackSetsTheDetailFlag() {
        // Pressing the star saves a favourite with the emogcode, the title as emogdesc, and the
        // type the screen was opened with.
        DetailHospital screen = open(2, "H1100001");
        int sent = count("Favorites.do");
        screen.favoriteButton.performClick();
        waitFor(() -> count("Favorites.do") == sent + 1);
        assertEquals("H1100001", FavoriteUtils.LoadFAVORITE_list(screen).get(0).emogcode);
        assertEquals("튼튼내과의원", FavoriteUtils.LoadFAVORITE_list(screen).get(0).emogdesc);
        assertEquals(2, FavoriteUtils.LoadFAVORITE_list(screen).get(0).type);

        DetailHospital again = open(2, "H1100001");
        // A new screen starts with favorited true, and pressing the star again empties the stored
        // list.
        assertTrue(again.favorited);
        again.favoriteButton.performClick();
        assertTrue(FavoriteUtils.LoadFAVORITE_list(again).isEmpty());

        // Back sets the detail flag before finishing; MapSearch reads that flag on resume to
        // reload its favourites, as the favourites tests in MapSearchTest check.
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(AppConfig.getIsDetail(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void returningToAnEarlierDetailKeepsItsBanner() {
        // This screen is built with a controller so that its lifecycle can be stepped by hand.
        ActivityController<DetailHospital> first = Robolectric.buildActivity(DetailHospital.class,
                mapSearchIntent(DetailHospital.class, 1, "E1100001")).setup();
        waitFor(() -> first.get().telView.getText().length() > 0);
        // The first screen is stopped, another detail is opened and loaded, and then the first
        // screen is brought back; it must still have its own two banner pages.
        first.pause().stop();
        open(2, "H1100002");
        first.restart().start().resume();
        // Idling runs the work that the restart posted before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, first.get().bannerPager.getAdapter().getCount());
    }

    @Test
    public void callRouteAndReport() {
        DetailHospital screen = open(1, "E1100002");
        screen.callButton.performClick();
        Intent call = nextStarted(screen);
        // ACTION_DIAL opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02-2100-2000", call.getDataString());

        // The route link is expected to go from the stored position to 37.554,126.962.
        screen.findPathButton.performClick();
        assertEquals("daummaps://route?sp=" + AppConfig.getLat(screen) + "," + AppConfig.getLon(screen) + "&ep=37.554,126.962&by=CAR",
                nextStarted(screen).getDataString());

        screen.reportButton.performClick();
        Intent report = nextStarted(screen);
        assertEquals(Report_AgreeView.class.getName(), report.getComponent().getClassName());
        assertEquals("한강성심병원", report.getStringExtra("name"));
        assertEquals("E1100002", report.getStringExtra("emogcode"));
    }

    @Test
    public void deepLinkCarriesTheTypeToTheDetail() {
        // The deep link carries an AED's code with type 4, together with its title, addresses and
        // position.
        Uri link = new Uri.Builder().scheme("drarenex").authority("detail")
                .appendQueryParameter("service", "detail").appendQueryParameter("emogcode", "A1100002")
                .appendQueryParameter("type", "4").appendQueryParameter("title", "시청역 2호선")
                .appendQueryParameter("addrroad", "서울특별시 중구 을지로 지하 1").appendQueryParameter("addrlage", "")
                .appendQueryParameter("lat", "37.565").appendQueryParameter("lon", "126.9825").build();
        Intro intro = Robolectric.buildActivity(Intro.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // Intro forwards the link to DetailHospital, not DetailAED, and keeps type 4 in the
        // extras.
        Intent detail = nextStarted(intro);
        assertEquals(DetailHospital.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("type", 1));

        // With type 4, DetailHospital asks InquiryAedDetail.do exactly once, for the link's code,
        // and shows that AED's phone number.
        int aed = count("InquiryAedDetail.do");
        DetailHospital screen = Robolectric.buildActivity(DetailHospital.class, detail).setup().get();
        waitFor(() -> screen.telView.getText().length() > 0);
        assertEquals(aed + 1, count("InquiryAedDetail.do"));
        assertEquals("A1100002", server.last("InquiryAedDetail.do").get("emogcode"));
        assertEquals("02-3300-0002", screen.telView.getText().toString());
    }

    @Test
    public void closedPlaceHoursRemarkAndUnavailableBeds() {
        // hours by day and the open Sundays of a clinic
        DetailHospital clinic = open(2, "H1100001");
        // Day rows are read by id from the whole window; day8 shows the closed word for this
        // clinic, and the holiday line lists its open Sundays.
        View root = clinic.getWindow().getDecorView();
        assertEquals("09:00~21:00", text(root, R.id.tv_detailhospital_day3));
        assertEquals("09:00~14:00", text(root, R.id.tv_detailhospital_day6));
        assertEquals("10:00~13:00", text(root, R.id.tv_detailhospital_day7));
        assertEquals("휴진", text(root, R.id.tv_detailhospital_day8));
        assertEquals("1,3주 일요일 정상 운영", text(root, R.id.tv_detailhospital_holiday));

        // a closed emergency room: its remark shows, beds without information are left out
        DetailHospital closed = open(1, "E1100003");
        // E1100003 shows the end-of-care status and the answer's remark. Its real-time bed block
        // is replaced by the fail view, and its holiday line is hidden.
        assertEquals("진료종료", closed.operationView.getText().toString());
        assertEquals(View.VISIBLE, closed.bigoLayout.getVisibility());
        assertEquals("응급실 리모델링으로 2월 말까지 운영을 중단합니다.", closed.bigoView.getText().toString());
        assertEquals(View.GONE, closed.realTimeLayout.getVisibility());
        assertEquals(View.VISIBLE, closed.realTimeFailView.getVisibility());
        assertEquals(View.GONE, closed.holidayView.getVisibility());

        // a public night pharmacy: its badge, the opening-hours label and its day rows
        DetailHospital pharmacy = open(3, "P1100003");
        // Type 3 opens a pharmacy, which shows the pharmacy layout and the public badge.
        assertEquals(View.VISIBLE, pharmacy.pharmacyLayout.getVisibility());
        assertEquals(View.VISIBLE, pharmacy.publicLayout.getVisibility());
        assertEquals("운영시간", pharmacy.optimeView.getText().toString());
        String shown = texts(pharmacy.getWindow().getDecorView());
        // The hours label, each weekday and its hours follow one another in the window text, which
        // ends with the holiday row and the open Sundays.
        assertTrue(shown, shown.contains("운영시간\n월요일\n18:00~01:00\n화요일"));
        assertTrue(shown, shown.contains("공휴일\n휴무\n1,2,3,4,5주 일요일 정상 운영"));
    }

    @Test
    public void unknownPlaceShowsTheServersMessageAndAFailedLikeIsNotKept() {
        // X0000000 is missing from the data, so the detail request comes back with this not-found
        // message.
        String msg = "해당 기관 정보가 없습니다.";
        AppConfig.arround_option_SearchType = 1;
        DetailHospital screen = Robolectric.buildActivity(DetailHospital.class, mapSearchIntent(DetailHospital.class, 1, "X0000000")).setup().get();
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains(msg));
        assertTrue(texts(shownDialog()).contains("검색결과"));

        // A like on the unknown place fails, and the failure dialog replaces the earlier one.
        screen.likeButton.performClick();
        waitFor(() -> texts(shownDialog()).contains("좋아요를 실패 했습니다."));
        // After a failed like, LikeUtils must not report the code as liked, and the emergency
        // message block stays hidden.
        assertFalse(LikeUtils.CheckLike(screen, "X0000000"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_detailhospital_emgmsg).getVisibility());
    }

    @Test
    public void anAnswerThatIsNotJsonOrHasNoDataShowsAMessageForPlacesAndAeds() {
        // One body is not JSON and one has a retCode with no data; for each of them, both an
        // emergency room and an AED must show a dialog that starts with the search-result title.
        for (String body : new String[]{"<html>점검 중</html>", "{\"retCode\":\"0000\",\"msg\":\"조회 결과가 없습니다.\"}"}) {
            // The chosen body becomes the answer to every call for the rest of the test.
            answerEveryCall(body);
            for (int type : new int[]{1, 4}) {
                // Type 4 opens an AED code and any other type opens an emergency-room code, with
                // the stored type set to match as open does.
                AppConfig.arround_option_SearchType = type;
                String code = type == 4 ? "A1100001" : "E1100001";
                Robolectric.buildActivity(DetailHospital.class, mapSearchIntent(DetailHospital.class, type, code)).setup();
                waitFor(() -> shownDialog() != null && texts(shownDialog()).startsWith("검색결과"));
                // The dialog is dismissed so that the next screen's wait sees only its own dialog.
                shownDialog().dismiss();
            }
        }
    }
}
