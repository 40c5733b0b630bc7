/*
 * Delivers Firebase data messages to the app's messaging service and checks the notification and
 * popup it produces. receive saves the push switch through AppConfig and looks up the single
 * service the manifest registers for the messaging event. It then builds that service with
 * Robolectric and calls onMessageReceived directly, so the subclass tested is whichever one the
 * manifest names. Results are read from the notification manager under AppConfig.NOTIFICATION_ID
 * and from the activities the application started.
 */
package kr.go.mw.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import kr.go.mw.AppTest;
import kr.go.mw.Intro.Intro;
import kr.go.mw.Popup.PushPopup;
import kr.go.mw.config.AppConfig;

public class HHFcmListenerServiceTest extends AppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing AppConfig.actList gives every test the same empty list to start from.
        AppConfig.actList.clear();
    }

    /** As the system does: the service registered for the Firebase messaging event gets the message. */
    private void receive(boolean pushOn, Map<String, String> data) throws Exception {
        AppConfig.PUSH_ENABLE = pushOn;
        // The switch is saved to storage as well as set in the static field before the message is
        // delivered.
        AppConfig.SAVE_SETTING(app);
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Exactly one service must answer the messaging action, so the delivered message has one
        // unambiguous receiver.
        assertEquals(1, found.size());
        Class<? extends HHFcmListenerService> type = Class.forName(found.get(0).serviceInfo.name).asSubclass(HHFcmListenerService.class);
        HHFcmListenerService service = Robolectric.buildService(type).create().get();
        service.onMessageReceived(new RemoteMessage("/topics/egen_alarm", data));
    }

    private Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(AppConfig.NOTIFICATION_ID);
    }

    @Test
    public void pushShowsNotificationAndPopup() throws Exception {
        receive(true, Map.of("type", "1", "title", "폭염 주의", "msg", "물을 자주 드세요"));

        Notification notification = shownNotification();
        assertNotNull(notification);
        assertEquals("폭염 주의", notification.extras.getString(Notification.EXTRA_TITLE));
        // The popup is started on receipt, before anything is tapped, so it is taken from the
        // queue first. Sending the notification's contentIntent then opens Intro.
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PushPopup.class.getName(), popupIntent.getComponent().getClassName());
        assertEquals(Intro.class.getName(), tapped.getComponent().getClassName());

        PushPopup popup = Robolectric.buildActivity(PushPopup.class, popupIntent).setup().get();
        String shown = texts(popup.getWindow().getDecorView());
        assertTrue(shown, shown.contains("폭염 주의\n물을 자주 드세요"));
    }

    @Test
    public void pushOffOrNoMsgShowsNothing_literalCrLfBecomesNewLine() throws Exception {
        // With push off, nothing is shown and no activity is started.
        receive(false, Map.of("type", "1", "title", "제목입니다", "msg", "내용입니다"));
        assertNull(shownNotification());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Even with push on, a message without msg shows no notification.
        receive(true, Map.of("type", "1", "title", "제목입니다"));
        assertNull(shownNotification());

        // No type is needed here. The escaped backslash-r backslash-n in msg becomes a real line
        // break in both the notification's big text and PushPopup.msg.
        receive(true, Map.of("title", "안내", "msg", "첫 줄\\r\\n둘째 줄"));
        assertEquals("첫 줄\n둘째 줄", shownNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("첫 줄\n둘째 줄", PushPopup.msg);
    }
}
