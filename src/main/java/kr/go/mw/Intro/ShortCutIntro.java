/*
 * Shows a shortcut intro screen whose buttons pick a nearby-search category or close it, then
 * hands off to the main screen. On Lollipop and later it tints the status bar before inflating the
 * layout. A click on a category button writes a fixed search-type code into the shared AppConfig
 * option and saves it. The close button instead stores whether the intro should be shown again,
 * based on the checkbox. Every click, whatever its id, ends with MovetoMain(1).
 */
package kr.go.mw.Intro;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;

public class ShortCutIntro extends BaseActivity {


    @BindView(R.id.chkview)
    CheckBox chkview;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, and the status bar color is drawn only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe8f1c));
        }


        setContentView(R.layout.activity_short_cut_intro);
        // Binding must follow setContentView so chkview can be found in the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // The saved value is the negation of the checkbox: a checked box stores false, an
                // unchecked one true.
                AppConfig.save_isView_Select_shortcut(ShortCutIntro.this, !chkview.isChecked());
                break;
            case R.id.btnemergency:
                // Codes run from 1 (emergency) to 5 (child hospital); the static field is assigned
                // before the save call.
                AppConfig.arround_option_SearchType = 1;
                AppConfig.SAVE_ARROUND_OPTION(mContext);
                break;
            case R.id.btnhospital:
                AppConfig.arround_option_SearchType = 2;
                AppConfig.SAVE_ARROUND_OPTION(mContext);
                break;
            case R.id.btnpharm:
                AppConfig.arround_option_SearchType = 3;
                AppConfig.SAVE_ARROUND_OPTION(mContext);
                break;
            case R.id.btnaed:
                AppConfig.arround_option_SearchType = 4;
                AppConfig.SAVE_ARROUND_OPTION(mContext);
                break;
            case R.id.btnchildhospital:
                AppConfig.arround_option_SearchType = 5;
                AppConfig.SAVE_ARROUND_OPTION(mContext);
                break;
            default:
                break;
        }

        // Reached after close, after any category button and for unknown ids too.
        MovetoMain(1);

    }



}
