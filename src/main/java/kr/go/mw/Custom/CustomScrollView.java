/*
 * A ScrollView that logs each scroll change and reports two vertical states to an optional
 * listener: 1 when scrolled to the very top, and 2 once past 300 pixels.
 */
package kr.go.mw.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import kr.go.mw.config.AppConfig;

public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context){super(context);}

    public CustomScrollView(Context context, AttributeSet attrs){super(context, attrs);}

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle){super(context, attrs, defStyle);}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){

        super.onScrollChanged(l, t, oldl, oldt);

        AppConfig.vlog(2,"onScrollChanged l : " + l);
        AppConfig.vlog(2,"onScrollChanged t : " + t);
        AppConfig.vlog(2,"onScrollChanged oldl : " + oldl);
        AppConfig.vlog(2,"onScrollChanged oldt : " + oldt);

        // Offsets from 1 to 300 fire nothing, so the listener keeps whatever it last got; e.g.
        // scrolling down to 150 sends no call.
        if(t == 0){
            if(OnScrollUpDown!= null) OnScrollUpDown.onChanged(1);
        }else if(t > 300){
            if(OnScrollUpDown!= null) OnScrollUpDown.onChanged(2);
        }
    }

    public interface OnScrollUpDownListener {
        void onChanged(int position);
    }

    /**
     * Null by default, and each call checks it first, so without a listener scrolling only logs.
     */
    public OnScrollUpDownListener OnScrollUpDown;

}
