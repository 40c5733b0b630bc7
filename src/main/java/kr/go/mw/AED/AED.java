/*
 * Screen with a back button, two buttons that open external pages, and a side menu bound by
 * ButterKnife; the back key closes an open menu before it leaves the screen. The activity itself
 * is the click listener for all three buttons and starts an intent only when a case has created
 * one.
 */
package kr.go.mw.AED;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;

public class AED extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.menubar_sidemenu)
    SideMenu menubar_sidemenu;

    @Override
    public void onBackPressed()
    {
        // Back first closes an open side menu; only a press made while the menu is closed finishes
        // the screen with the slide animation.
        if( true == menubar_sidemenu.opened )
        {
            menubar_sidemenu.hide();
        }
        else
            FinishAnim();
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        // btn_back leaves intent null, so the check below starts nothing for it.
        switch (view.getId()) {
            case R.id.btn_back:
                FinishAnim();
                break;

            case R.id.btn_aed1:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.e-gen.or.kr/egen/aed_usage.do"));
                break;

            case R.id.btn_aed2:
                // The youtube_url string resource is a format pattern, and the video ID is
                // substituted into it with String.format.
                String youtube_url = String.format(getResources().getString(R.string.youtube_url), "Xc6VVfdqhdY");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_url));
                break;

        }

        if( null != intent )
            startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window must be flagged to draw system bar backgrounds for the status bar color to
        // take effect on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }

        setContentView(R.layout.aed);
        // Must follow setContentView, since the generated AED_ViewBinding finds menubar_sidemenu
        // among the inflated views and throws if it is missing.
        ButterKnife.bind(this);

        init_autoscreen();
        init_fullscreen();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_aed1).setOnClickListener(this);
        findViewById(R.id.btn_aed2).setOnClickListener(this);

    }//void onCreate(...

    @Override
    public void onResume() {
        super.onResume();

    }
}
