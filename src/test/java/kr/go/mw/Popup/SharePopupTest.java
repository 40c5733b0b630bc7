/*
 * Drives the share popup of a DetailHospital screen through each channel and checks what leaves
 * the app: the started intent or the Facebook dialog, and the number of Share.do calls the server
 * logged. share() taps the screen's share button and returns the dialog now showing, so each
 * channel is tried on a freshly opened popup. The test changes whether KakaoTalk or Facebook is
 * installed partway through, using the shadow package manager, so the order of the steps matters.
 */
package kr.go.mw.Popup;

import static kr.go.mw.Map.DetailHospitalTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Map.DetailHospitalTest;
import kr.go.mw.config.AppConfig;

public class SharePopupTest extends AppTest {

    static SharePopup share(DetailHospital screen) {
        screen.findViewById(R.id.btn_detailhospital_share).performClick();
        return (SharePopup) shownDialog();
    }

    /** The web link of the feed's button in the template that the Kakao stand-in was given. */
    static String buttonLink(Uri sent) {
        // template_json holds the feed template as JSON. Its content title must be the place's
        // name, and the first button's link.webUrl is the value returned for comparison with the
        // place's link.
        JsonObject feed = JsonParser.parseString(sent.getQueryParameter("template_json")).getAsJsonObject();
        assertEquals("서울중앙의료원", feed.getAsJsonObject("content").get("title").getAsString());
        return feed.getAsJsonArray("buttons").get(0).getAsJsonObject().getAsJsonObject("link").get("webUrl").getAsString();
    }

    @Test
    public void kakaoAndFacebookShareThePlacesLink() {
        DetailHospital screen = DetailHospitalTest.open(1, "E1100001");
        String link = AppConfig.SERVER + "/applayer.do?emogcode=E1100001";
        // Taken before any tap so that the later waits can check exactly how many reports this
        // test added.
        int shares = count("Share.do");

        // without KakaoTalk the web sharer opens with the feed; with it, KakaoTalk's own intent
        share(screen).findViewById(R.id.btn_snspopup_kakao).performClick();
        Uri web = nextStarted(screen).getData();
        assertEquals("sharer.kakao.com", web.getHost());
        assertEquals(link, buttonLink(web));

        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // Registering a package named com.kakao.talk is what moves the next Kakao tap off the web
        // sharer and onto KakaoTalk's own intent.
        shadowOf(screen.getPackageManager()).installPackage(talk);
        share(screen).findViewById(R.id.btn_snspopup_kakao).performClick();
        Intent kakao = nextStarted(screen);
        assertEquals("com.kakao.talk", kakao.getPackage());
        assertEquals(link, buttonLink(kakao.getData()));

        // Facebook: the store without the app, else the share dialog with the place's link
        share(screen).findViewById(R.id.btn_snspopup_facebook).performClick();
        assertEquals("market://details?id=com.facebook.katana", nextStarted(screen).getDataString());

        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        // The activity is given a MAIN/LAUNCHER filter so that Facebook looks launchable. Before
        // this, the same tap led to the store link.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(facebook, launcher);
        share(screen).findViewById(R.id.btn_snspopup_facebook).performClick();
        // The dialog is shown asynchronously, so the test polls until ShareDialog records the
        // content it showed.
        waitFor(() -> ShareDialog.getLastShownContent() != null);
        Uri shared = ShareDialog.getLastShownContent().getContentUrl();
        assertEquals("E1100001", shared.getQueryParameter("emogcode"));
        assertEquals("서울중앙의료원", shared.getQueryParameter("title"));
        assertEquals("1", shared.getQueryParameter("type"));
        assertEquals("37.5785", shared.getQueryParameter("lat"));

        // Four taps were made, two Kakao and two Facebook, and the expected count rises by four,
        // so the store-link case reports a share too.
        waitFor(() -> count("Share.do") == shares + 4);
    }

    @Test
    public void bandMailAndSmsReportTheShare() {
        DetailHospital screen = DetailHospitalTest.open(2, "H1100001");
        String link = AppConfig.SERVER + "/applayer.do?emogcode=H1100001";
        int shares = count("Share.do");

        SharePopup popup = share(screen);
        popup.findViewById(R.id.btn_snspopup_band).performClick();
        // The Band tap closes the popup without starting any activity, yet it still sends one
        // Share.do report.
        assertFalse(popup.isShowing());
        assertNull(nextStarted(screen));
        waitFor(() -> count("Share.do") == shares + 1);

        share(screen).findViewById(R.id.btn_snspopup_email).performClick();
        Intent mail = nextStarted(screen);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode undoes the URL encoding so the subject and body can be compared as plain
        // text.
        assertEquals("mailto:?subject=튼튼내과의원&body=" + link, Uri.decode(mail.getDataString()));

        share(screen).findViewById(R.id.btn_snspopup_sms).performClick();
        Intent sms = nextStarted(screen);
        assertEquals("smsto:", sms.getDataString());
        assertEquals("튼튼내과의원\n" + link, sms.getStringExtra("sms_body"));
        // Band, mail and SMS each add one report, three in all since the starting count.
        waitFor(() -> count("Share.do") == shares + 3);
    }
}
