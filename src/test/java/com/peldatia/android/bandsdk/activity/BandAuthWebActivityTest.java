/*
 * Starts BandAuthWebActivity under Robolectric with a VIEW intent for an authorize page, then
 * feeds addresses straight to its WebViewClient to check how the activity ends. The tests cover a
 * success redirect, an error redirect, the back key and a store link. Each case opens a fresh
 * activity, so no result carries over.
 */
package com.peldatia.android.bandsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.mw.AppTest;
import standin.StandInServer;

public class BandAuthWebActivityTest extends AppTest {

    private static final String PAGE = StandInServer.base() + "/oauth/authorize?client_id=drarenex";

    private BandAuthWebActivity activity;
    private WebView web;

    private void open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        activity = Robolectric.buildActivity(BandAuthWebActivity.class, intent).setup().get();
        // Assumes the WebView is the first child of the activity's content root; the cast fails
        // otherwise.
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the page does when it moves on to the given address. */
    private boolean redirect(String url) {
        // Calls the client directly instead of loading a page. A true return means the client
        // handled the address itself rather than letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void signInReturnsTheCode() {
        open();
        // The address from the intent's data must be loaded unchanged.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        assertTrue(redirect("bandsdkinapp://auth?code=c0de12"));
        assertTrue(activity.isFinishing());
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals("c0de12", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void errorBackAndStoreLink() {
        open();
        // The %20 in the description must arrive as a space in the result extra.
        redirect("bandsdkinapp://auth?error=access_denied&error_description=user%20denied");
        assertEquals(1002, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("access_denied", result.getStringExtra("error"));
        assertEquals("user denied", result.getStringExtra("error_description"));

        open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());

        open();
        assertTrue(redirect("market://details?id=com.nhn.android.band"));
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.nhn.android.band", store.getDataString());
        // Unlike the auth redirects, a store link starts another activity and leaves this one
        // open.
        assertFalse(activity.isFinishing());
    }
}
