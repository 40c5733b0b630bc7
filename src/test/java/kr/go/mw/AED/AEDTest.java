/*
 * Checks the AED screen and the video player screen under Robolectric. Each of the AED screen's
 * two buttons starts a VIEW intent: one opens a usage page path and the other a video link. The
 * player screen shows the title extra and cues the video id it was given once its player exists.
 */
package kr.go.mw.AED;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;

public class AEDTest extends AppTest {

    @Test
    public void usagePageAndCprVideoOpenInBrowser() {
        AED aed = Robolectric.buildActivity(AED.class).setup().get();
        aed.findViewById(R.id.btn_aed1).performClick();
        Intent usage = nextStarted(aed);
        assertEquals(Intent.ACTION_VIEW, usage.getAction());
        assertEquals("/egen/aed_usage.do", usage.getData().getPath());
        aed.findViewById(R.id.btn_aed2).performClick();
        Intent video = nextStarted(aed);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=Xc6VVfdqhdY", video.getDataString());
    }

    @Test
    public void youTubePlayCuesTheVideo() {
        Intent intent = new Intent().putExtra("title", "심폐소생술 동영상").putExtra("mov", "Xc6VVfdqhdY");
        YouTubePlay play = Robolectric.buildActivity(YouTubePlay.class, intent).setup().get();
        assertEquals("심폐소생술 동영상", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        // The player field is filled asynchronously, so the main looper is idled until it is set,
        // for up to fifteen seconds, before the cued id is read.
        waitFor(() -> play.player != null);
        assertEquals("Xc6VVfdqhdY", play.player.getCuedVideoId());
    }
}
