/*
 * Tests the AED detail screen, opened with the same extras that MapSearch sends plus the list's
 * aedState. Every test except the last one builds the screen through open, which returns once the
 * phone field is filled, that is, once the InquiryAedDetail.do answer has been applied. The checks
 * then read the text views, the first map marker, the intents the buttons start, the favourite
 * saved through FavoriteUtils and the requests the server logged. The last test makes every call
 * answer with a retCode and msg but no data.
 */
package kr.go.mw.Map;

import static kr.go.mw.Map.DetailHospitalTest.count;
import static kr.go.mw.Map.DetailHospitalTest.mapSearchIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Popup.SharePopup;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.config.AppConfig;

public class DetailAEDTest extends AppTest {

    /** Opens the AED detail with the intent MapSearch builds (with the list's aedState). */
    static DetailAED open(String emogcode, String aedState) {
        // Type 4 is the number used for AEDs here, and the favourite saved later must keep the
        // same type.
        Intent intent = mapSearchIntent(DetailAED.class, 4, emogcode);
        intent.putExtra("aedState", aedState);
        DetailAED screen = Robolectric.buildActivity(DetailAED.class, intent).setup().get();
        // The phone field is empty until the detail answer has been applied, so a non-empty field
        // shows that loading has finished.
        waitFor(() -> screen.tvTel.getText().length() > 0);
        return screen;
    }

    @Test
    public void aedDetailShowsThePlaceHoursAndAnUnusableState() {
        DetailAED screen = open("A1100002", "B");
        assertEquals("A1100002", server.last("InquiryAedDetail.do").get("emogcode"));
        assertEquals("시청역 2호선", screen.tvName.getText().toString());
        assertEquals("서울교통공사 대합실 3번 출구 방면\n점검 예정", screen.tvInfo.getText().toString());
        assertEquals("스탠드형", screen.tvType.getText().toString());
        assertEquals("서울특별시 중구 을지로 지하 1", screen.tvAddr.getText().toString());
        assertEquals("02-3300-0002", screen.tvTel.getText().toString());
        assertEquals(View.VISIBLE, screen.layoutOperation.getVisibility());
        assertEquals("05:30~24:00", screen.tvDay1.getText().toString());
        assertEquals("05:30~24:00", screen.tvDay8.getText().toString());
        // With aedState B, the state line shows the aed_state_message resource instead of the
        // usable-state sentence that A gives in the next test.
        assertEquals(screen.getString(R.string.aed_state_message), screen.txtAedState.getText().toString());

        // The marker is placed at 37.5650 with the place's name as its title, which the assertions
        // below check.
        MarkerOptions marker = DetailHospitalTest.map(screen).getAddedMarkers().get(0);
        assertEquals(37.5650, marker.getPosition().latitude, 1e-9);
        assertEquals("시청역 2호선", marker.getTitle());
    }

    @Test
    public void usableAedKeepsItsStateAndHoursByDayAndAnUnknownOneShowsTheMessage() {
        DetailAED screen = open("A1100001", "A");
        assertEquals("사용 가능한 자동심장충격기입니다.", screen.txtAedState.getText().toString());
        assertEquals("09:00~18:00", screen.tvDay5.getText().toString());
        // A day with no hours shows a dash.
        assertEquals("-", screen.tvDay6.getText().toString());

        // X0000000 is not in PlaceApis, so mapSearchIntent fills its fallback extras, and the
        // not-found text must appear in a dialog.
        Robolectric.buildActivity(DetailAED.class, mapSearchIntent(DetailAED.class, 4, "X0000000")).setup();
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains("해당 기관 정보가 없습니다."));
    }

    @Test
    public void aedCallRouteFavouriteShareAndReport() {
        DetailAED screen = open("A1100001", "A");
        screen.btnCall.performClick();
        assertEquals("tel:02-3300-0001", nextStarted(screen).getDataString());
        screen.btnFindPath.performClick();
        // The route runs from the position stored in AppConfig to the place at 37.564,126.975 by
        // car. Building the expected link from getLat and getLon means the check does not depend
        // on the exact device fix.
        assertEquals("daummaps://route?sp=" + AppConfig.getLat(screen) + "," + AppConfig.getLon(screen) + "&ep=37.564,126.975&by=CAR",
                nextStarted(screen).getDataString());

        // Favorites.do requests are counted before the press, so the wait passes only once the
        // star has sent its own request.
        int sent = count("Favorites.do");
        screen.btnFavorite.performClick();
        waitFor(() -> count("Favorites.do") == sent + 1);
        // Reading index 0 relies on no other favourite being stored before this press.
        Hospital_Info saved = FavoriteUtils.LoadFAVORITE_list(screen).get(0);
        assertEquals("A1100001", saved.emogcode);
        assertEquals(4, saved.type);

        screen.findViewById(R.id.btn_detailaed_share).performClick();
        assertTrue(shownDialog() instanceof SharePopup);
        shownDialog().dismiss();

        screen.btnReport.performClick();
        Intent report = nextStarted(screen);
        assertEquals(Report_AgreeView.class.getName(), report.getComponent().getClassName());
        // The report intent carries the same name as the name extra that mapSearchIntent put on
        // the opening intent.
        assertEquals("서울시청 서소문청사", report.getStringExtra("name"));
        assertEquals("A1100001", report.getStringExtra("emogcode"));
    }

    @Test
    public void anAnswerWithoutDataShowsTheServersMessage() {
        // From here on, every request gets retCode 0000 and a msg but no data, so the screen has
        // nothing to fill.
        answerEveryCall("{\"retCode\":\"0000\",\"msg\":\"조회 결과가 없습니다.\"}");
        DetailAED screen = Robolectric.buildActivity(DetailAED.class, mapSearchIntent(DetailAED.class, 4, "A1100001")).setup().get();
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains("조회 결과가 없습니다."));
        // The title still shows the name given in the intent, even though the answer had no data.
        assertEquals("서울시청 서소문청사", screen.tvTitle.getText().toString());
    }
}
