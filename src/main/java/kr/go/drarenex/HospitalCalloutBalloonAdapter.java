/*
 * Both map callbacks go through makeBalloon, which builds a fresh TextView on every call, so each
 * balloon is a new view. Only the background differs between the normal and pressed balloons. The
 * sizes read AppConfig.APP_SCREEN_RATE each time a balloon is built.
 */
package kr.go.drarenex;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.daum.mf.map.api.CalloutBalloonAdapter;
import net.daum.mf.map.api.MapPOIItem;

import kr.go.mw.config.AppConfig;

/**
 * The balloon over a map marker: the marker's item name on a white box, darker while pressed.
 */
public class HospitalCalloutBalloonAdapter implements CalloutBalloonAdapter {

    private final Context mContext;

    public HospitalCalloutBalloonAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getCalloutBalloon(MapPOIItem poiItem) {
        return makeBalloon(poiItem, Color.WHITE);
    }

    @Override
    public View getPressedCalloutBalloon(MapPOIItem poiItem) {
        return makeBalloon(poiItem, Color.LTGRAY);
    }

    private View makeBalloon(MapPOIItem poiItem, int background) {
        // At rate 1.0 the padding is 30 px left and right and 15 px top and bottom, with 40 px
        // text. At 0.5 it is 15 and 7, because the halving truncates, with 20 px text.
        int padding = (int) (AppConfig.APP_SCREEN_RATE * 30.0f);
        TextView name = new TextView(mContext);
        name.setText(poiItem.getItemName());
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.APP_SCREEN_RATE * 40.0f);
        name.setGravity(Gravity.CENTER);
        name.setPadding(padding, padding / 2, padding, padding / 2);
        name.setBackgroundColor(background);
        return name;
    }
}
