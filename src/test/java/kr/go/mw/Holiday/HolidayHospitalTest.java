package kr.go.mw.Holiday;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.config.AppConfig;
import standin.PlaceApis;

public class HolidayHospitalTest extends AppTest {
    int seen = 0;

    HolidayHospital open(int type, String code) {
        AppConfig.HOLIDAY = "Y";
        com.google.gson.JsonObject inst = PlaceApis.institution(code);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HolidayHospital.class);
        i.putExtra("type", type);
        i.putExtra("name", inst == null ? "없는곳" : inst.get("title").getAsString());
        i.putExtra("emogcode", code);
        i.putExtra("addrroad", inst == null ? "" : inst.get("addrroad").getAsString());
        i.putExtra("addrlage", inst == null ? "" : inst.get("addrlage").getAsString());
        i.putExtra("lat", inst == null ? 37.5 : inst.get("lat").getAsDouble());
        i.putExtra("lon", inst == null ? 127.0 : inst.get("lon").getAsDouble());
        return Robolectric.buildActivity(HolidayHospital.class, i).setup().get();
    }

    void dump(HolidayHospital a, String tag) {
        for (int i = 0; i < 40; i++) waitFor(() -> true);
        System.out.println("=== " + tag);
        synchronized (server) {
            for (int i = seen; i < server.log.size(); i++) System.out.println("REQ " + server.log.get(i).path + " " + server.log.get(i).params);
            seen = server.log.size();
        }
        System.out.println("TEXTS " + texts(a.getWindow().getDecorView()).replace('\n', '|'));
        System.out.println("MSGVIS " + a.findViewById(R.id.layout_holidayhospital_msg).getVisibility());
        System.out.println("DIALOG " + (shownDialog() == null ? null : texts(shownDialog()).replace('\n', '|')));
        Intent n;
        while ((n = nextStarted(a)) != null) System.out.println("STARTED " + n + " " + n.getExtras());
        SupportMapFragment f = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map);
        f.getMapAsync(m -> System.out.println("MARKERS " + m.getAddedMarkers()));
        waitFor(() -> true);
    }

    @Test
    public void explore() {
        HolidayHospital a = open(2, "H1100004");
        dump(a, "H1100004");
        shownDialog().dismiss();
        View root = a.getWindow().getDecorView();
        clickText(root, "좋아요 ");
        dump(a, "like");
        shownDialog().dismiss();
        clickText(root, "즐겨찾기");
        dump(a, "fav");
        System.out.println("FAV " + AppConfig.FAVORITE);
        clickText(root, "공유");
        dump(a, "share");
        clickText(shownDialog().getWindow().getDecorView(), "문자");
        dump(a, "sms");
        clickText(root, "전화");
        clickText(root, "길찾기");
        clickText(root, "정보 수정 요청");
        dump(a, "call route report");
        a = open(1, "E1100001");
        dump(a, "E1100001");
        a = open(4, "A1100001");
        dump(a, "A1100001");
        a = open(3, "P1100001");
        dump(a, "P1100001");
        a = open(2, "X999");
        dump(a, "X999");
    }
}
