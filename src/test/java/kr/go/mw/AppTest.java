package kr.go.mw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import kr.go.mw.config.AppConfig;

import standin.StandInServer;

/** Shared parts of the tests: the stand-in server, waiting on the main looper, reading screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startOnce();
    }

    /**
     * Read when the class loads, so restoreApi can put back the base that answerEveryCall
     * overwrites.
     */
    private static final String API = AppConfig.SERVER_IP;

    /** Points the app's API base at a path of the stand-in server that answers every call with body, until the test ends. */
    public static void answerEveryCall(String body) {
        // nanoTime makes every path new, so a page set up by an earlier call or test never answers
        // this one.
        String path = "/fixed" + System.nanoTime() + "/";
        server.page(path, exchange -> StandInServer.send(exchange, 200, "application/json; charset=UTF-8",
                body.getBytes(StandardCharsets.UTF_8)));
        AppConfig.SERVER_IP = StandInServer.base() + path;
    }

    @After
    public void restoreApi() {
        AppConfig.SERVER_IP = API;
    }

    /** Idles the main looper (where Volley's and AsyncTask's answers arrive) until done holds. */
    public static void waitFor(BooleanSupplier done) {
        // Gives up after 15 seconds. Each round runs what is posted to the main looper, checks,
        // then sleeps 20 ms so the server's threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Idles the main looper until the server has taken no request for half a second. */
    public static void settle() {
        // seen holds the last log size and when it last changed; -1 is never a size, so the first
        // check records the time.
        long[] seen = {-1, 0};
        waitFor(() -> {
            long now = System.currentTimeMillis();
            if (server.log.size() != seen[0]) {
                seen[0] = server.log.size();
                seen[1] = now;
            }
            // Done once half a second passes with no new request, giving answers to the requests
            // already taken time to arrive.
            return now - seen[1] > 500;
        });
    }

    /** The newest dialog that is showing, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All texts of a view tree, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with all their children; empty texts add
        // no line.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the visible view of a dialog or screen whose text is the given one. */
    public static void clickText(View root, String text) {
        View found = find(root, text);
        if (found == null) fail("no view with text " + text + " in\n" + texts(root));
        View target = found;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        // Runs what the click posted, such as dismissing a dialog, before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled text matches too; the first match in
        // depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue and returns null once none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
