package kr.go.mw.location;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The layouts are drawn for a screen 2560 px high. AdjustScreen scales a view tree by the given
 * screen height over that reference: fixed sizes, margins, paddings and text sizes. Call it once
 * per freshly inflated view, since a second call scales again.
 */
public class ScreenUtil {

    public static final float BASE_HEIGHT = 2560f;

    public static void AdjustScreen(Context context, int height, View view) {
        // A 1440 px screen gives 0.5625. A rate of exactly 1 changes nothing, and a zero or
        // negative height leaves the tree untouched.
        float rate = height / BASE_HEIGHT;
        if (view == null || rate <= 0 || rate == 1f) {
            return;
        }
        scale(view, rate);
    }

    private static int scale(int size, float rate) {
        // Zero and negative values pass through unchanged, so MATCH_PARENT (-1), WRAP_CONTENT (-2)
        // and negative margins are not scaled. Positive sizes never drop to 0: 1 px at rate 0.3
        // stays 1.
        return size > 0 ? Math.max(1, Math.round(size * rate)) : size;
    }

    private static void scale(View view, float rate) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = scale(lp.width, rate);
            lp.height = scale(lp.height, rate);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(scale(mlp.leftMargin, rate), scale(mlp.topMargin, rate),
                        scale(mlp.rightMargin, rate), scale(mlp.bottomMargin, rate));
            }
            // Setting the params back makes the view lay out with the new sizes.
            view.setLayoutParams(lp);
        }
        view.setPadding(scale(view.getPaddingLeft(), rate), scale(view.getPaddingTop(), rate),
                scale(view.getPaddingRight(), rate), scale(view.getPaddingBottom(), rate));

        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize is already in pixels, so setting pixels scales exactly: 40 px at 0.5
            // becomes 20 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * rate);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into every descendant, so the whole tree is scaled once per call.
                scale(group.getChildAt(i), rate);
            }
        }
    }
}
