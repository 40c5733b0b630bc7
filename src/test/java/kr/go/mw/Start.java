/*
 * Walks the app's startup chain one screen at a time. It resolves the package's launch intent and
 * builds each activity with Robolectric. It prints the text of each popup and clicks an agreeing
 * button, then follows the next started intent. The walk ends when no intent follows or the map
 * search screen's intent comes up. The screen's own emergency button is pressed too when it
 * appears.
 */
package kr.go.mw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.go.drarenex.R;
import kr.go.mw.Map.MapSearch;

/**
 * The README's start command: Robolectric launches the manifest's launcher activity against the
 * stand-in server and this prints what the screen shows, agreeing to each popup, until the main
 * screen starts.
 */
public class Start extends AppTest {

    /**
     * Order matters: click stops at the first id that exists and is shown, so an earlier entry
     * wins when a view holds more than one of these buttons.
     */
    private static final int[] AGREE = {R.id.btn_popup_2btn_ok, R.id.btn_popup_1btn_ok, R.id.btn_updatepopup_ok,
            android.R.id.button1, R.id.btnemergency};

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + standin.StandInServer.base());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kr.go.drarenex");
        Activity screen = null;
        while (intent != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("== screen: " + name);
            // The loop returns before building the map search activity, so the walk ends once the
            // main screen's intent is reached.
            if (name.equals(MapSearch.class.getName())) return;
            screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            Activity current = screen;
            // A one-element array lets the lambdas below, which may only capture effectively final
            // locals, see the dialog handled last.
            Dialog[] last = {null};
            // Waits until the new screen has something to act on: an unseen dialog, a started
            // activity, finishing, or its emergency button.
            waitFor(() -> shownDialog() != last[0] && shownDialog() != null
                    || shadowOf(current).peekNextStartedActivity() != null || current.isFinishing()
                    || current.findViewById(R.id.btnemergency) != null);
            // Each dialog is clicked once; if the click leaves that same dialog showing, the loop
            // stops instead of clicking it again.
            while (shownDialog() != null && shownDialog() != last[0]) {
                last[0] = shownDialog();
                System.out.println("-- popup:\n" + texts(last[0]).trim());
                click(last[0].getWindow().getDecorView());
                waitFor(() -> shownDialog() != last[0] || shadowOf(current).peekNextStartedActivity() != null
                        || current.isFinishing());
            }
            if (current.findViewById(R.id.btnemergency) != null) {
                System.out.println(texts(current.getWindow().getDecorView()).trim());
                click(current.getWindow().getDecorView());
            }
            // getNextStartedActivity removes the intent it returns; null ends the outer loop.
            intent = shadowOf(current).getNextStartedActivity();
            if (intent == null && current.isFinishing()) System.out.println("== the screen ended");
        }
    }

    /** Clicks the first agreeing button shown. */
    private static void click(View root) {
        for (int id : AGREE) {
            View button = root.findViewById(id);
            if (button != null && button.isShown()) {
                String label = texts(button).trim();
                // A button with no text, such as an icon, is printed by its content description
                // instead.
                System.out.println("-> " + (label.isEmpty() ? button.getContentDescription() : label));
                button.performClick();
                return;
            }
        }
    }
}
