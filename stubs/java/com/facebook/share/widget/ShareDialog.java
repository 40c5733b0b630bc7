// Stand-in for the Facebook SDK's ShareDialog (a share service, not served; keeps the last content
// shown).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private static ShareContent lastContent;

    private ShareDialog() {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /**
     * Only records the content; the SDK opens a share dialog.
     */
    public static void show(Activity activity, ShareContent content) {
        lastContent = content;
    }

    /** Test hook: the last content shown, or null. */
    public static ShareContent getLastShownContent() {
        return lastContent;
    }
}
