/*
 * Starts a BaseActivity under Robolectric, stores a push token, then calls FCMTEST. It checks the
 * JSON body recorded in BoardApis.pushes: addressed to that token, high priority, and carrying the
 * type, title and message.
 */
package kr.go.mw.net;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.AppTest;
import kr.go.mw.config.AppConfig;
import standin.BoardApis;

public class JsonPostTaskTest extends AppTest {

    @Test
    public void fcmTestPostsThePushMessage() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        AppConfig.setToken(activity, "tok-12-send");
        // Counting first means the push read below is the one this call added, even if earlier
        // tests left entries in the list.
        int before = BoardApis.pushes.size();

        activity.FCMTEST("1", "시험 제목", "시험 내용");

        // The send finishes asynchronously, so the test waits for the logged callback to report
        // success before reading the record.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("HttpSend.CallBack : ")
                && l.msg.contains("\"success\":1")));
        JsonObject sent = BoardApis.pushes.get(before);
        assertEquals("tok-12-send", sent.get("to").getAsString());
        assertEquals("high", sent.get("priority").getAsString());
        JsonObject data = sent.getAsJsonObject("data");
        assertEquals("1", data.get("type").getAsString());
        assertEquals("시험 제목", data.get("title").getAsString());
        assertEquals("시험 내용", data.get("msg").getAsString());
        // The notification block must match data exactly.
        assertEquals(data, sent.getAsJsonObject("notification"));
    }
}
