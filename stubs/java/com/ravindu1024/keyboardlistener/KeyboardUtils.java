// Stand-in for the android-keyboardlistener library's KeyboardUtils (not served; watches an
// activity's layout and tells when the soft keyboard shows or hides).
package com.ravindu1024.keyboardlistener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {

        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener listener;
    private boolean keyboardVisible;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        this.rootView = activity.findViewById(android.R.id.content);
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(activity, listener);
    }

    /** The keyboard counts as shown while it hides more than a quarter of the window height. */
    @Override
    public void onGlobalLayout() {
        int windowHeight = rootView.getRootView().getHeight();
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        boolean shown = windowHeight - visible.height() > windowHeight / 4;
        if (shown != keyboardVisible) {
            keyboardVisible = shown;
            listener.onToggleSoftKeyboard(shown);
        }
    }
}
