/*
 * Checks what the instance id service does when Firebase reports a token. It subscribes that token
 * to the alarm topic and keeps it, so the intro screen's version check sends it. refresh sets the
 * token that FirebaseInstanceId will report and finds the single service the manifest registers
 * for the instance id event. It then calls onTokenRefresh on a Robolectric-built instance.
 * subscriptions reads the GcmPubSub list that the service adds to.
 */
package kr.go.mw.Service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kr.go.mw.AppTest;
import kr.go.mw.Intro.Intro;
import kr.go.mw.config.AppConfig;
import standin.StandInServer;

public class HHInstanceIDListenerServiceTest extends AppTest {

    /** As the system does: the service registered for the instance id event hears of a new token. */
    private static void refresh(String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseInstanceId.setToken(token);
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        Class<? extends HHInstanceIDListenerService> type =
                Class.forName(found.get(0).serviceInfo.name).asSubclass(HHInstanceIDListenerService.class);
        Robolectric.buildService(type).create().get().onTokenRefresh();
    }

    private static List<Pair<String, String>> subscriptions() {
        return GcmPubSub.getInstance(RuntimeEnvironment.getApplication()).getSubscriptions();
    }

    @Test
    public void newTokenSubscribedAndSentWithVersionCheck() throws Exception {
        refresh("tok-12-new");
        // The newest subscription is last in the list, pairing the token with the topic.
        Pair<String, String> last = subscriptions().get(subscriptions().size() - 1);
        assertEquals("tok-12-new", last.first);
        assertEquals("/topics/egen_alarm", last.second);

        Robolectric.buildActivity(Intro.class).setup();
        // Intro sends AppVerChk.do asynchronously, so the test waits until the last such request
        // carries the new tokenId.
        waitFor(() -> {
            StandInServer.Request sent = server.last("AppVerChk.do");
            return sent != null && "tok-12-new".equals(sent.get("tokenId"));
        });
    }

    @Test
    public void noTokenYetKeepsTheSavedOne() throws Exception {
        refresh("tok-12-kept");
        int subscribed = subscriptions().size();
        // A null token adds no subscription and leaves the saved token as it was.
        refresh(null);
        assertEquals(subscribed, subscriptions().size());
        assertEquals("tok-12-kept", AppConfig.getToken(RuntimeEnvironment.getApplication()));
    }
}
