/*
 * Full-screen YouTube player screen. onCreate inflates the layout, measures the display, sizes the
 * status bar and soft-key spacer views, reads a title and video ID from the intent, and starts
 * player initialization. When the player is ready, onInitializationSuccess cues the video ID read
 * earlier, and the base class handles failures. init_autoscreen writes the screen height into
 * AppConfig and init_fullscreen reads it back, so the two must run in that order, after mContext
 * is set.
 */
package kr.go.mw.AED;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class YouTubePlay extends BaseYouTubeActivity implements View.OnClickListener
{
    /**
     * Set to this in onCreate before init_autoscreen, which passes it to ScreenUtil.
     */
    public Context mContext = null;

    /**
     * Full display size including system bars, filled in by init_fullscreen.
     */
    public int realWidth = 0;
    public int realHeight = 0;
    /**
     * Navigation bar height in pixels, or 0 when no bar takes screen space or the API level is too
     * low to measure it.
     */
    public int softkey_height = 0;

    @SuppressLint("NewApi")
    private int getNavigationBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return result;
    }

    public void FinishAnim()
    {
        // overridePendingTransition must come right after finish to replace the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.slide_center_from_left, R.anim.slide_right_from_center);
    }

    @Override
    protected YouTubePlayer.Provider getPlayerView()
    {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    public void hideSystemBar()
    {
        View decorView;
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView = getWindow().getDecorView();
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            decorView = getWindow().getDecorView();
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onBackPressed()
    {
        FinishAnim();
    }

    TextView titleView = null;
    LinearLayout backButton = null;

    /**
     * Kept from onInitializationSuccess. movieId starts empty and is replaced by the "mov" extra,
     * which is null when that extra is absent.
     */
    YouTubePlayer player;
    YouTubePlayerView playerView;
    String movieId = "";

    /**
     * The scale is the usable height over a 2560-pixel reference; for example, 1920 gives 0.75.
     * Both values go into AppConfig statics, so any code that reads AppConfig sees them, and each
     * call overwrites them.
     */
    public void init_autoscreen()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.APP_SCREEN_HEIGHT = dm.heightPixels;
        AppConfig.APP_SCREEN_RATE = AppConfig.APP_SCREEN_HEIGHT / 2560f;
        View rootView = getWindow().getDecorView();
        ScreenUtil.AdjustScreen( mContext, AppConfig.APP_SCREEN_HEIGHT, rootView );
    }


    /**
     * Finds the real display size by the newest method the API level allows: getRealMetrics from
     * API 17, getRawWidth and getRawHeight looked up by reflection on 14 to 16, and the plain
     * display size otherwise or when reflection fails.
     */
    public void init_fullscreen()
    {
        Display display = getWindowManager().getDefaultDisplay();

        int apiLevel = Build.VERSION.SDK_INT;
        if( apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics( realMetrics );
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        }
        else if( apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            try
            {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                realWidth = (Integer) mGetRawW.invoke( display );
                realHeight = (Integer) mGetRawH.invoke( display);
            }
            catch (IllegalAccessException e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                AppConfig.vlog( 2, "Couldn't use reflection to get the real display metrics.");
            }
            catch (InvocationTargetException e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                AppConfig.vlog( 2, "Couldn't use reflection to get the real display metrics.");
            }
            catch (NoSuchMethodException e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                AppConfig.vlog( 2, "Couldn't use reflection to get the real display metrics.");
            }
        }
        else
        {
            //this should be called on all devices that are older than ICS (14)
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }

        softkey_height = getNavigationBarHeight();

        AppConfig.vlog(2, "realHeight : " + realHeight);
        AppConfig.vlog(2, "Config.APP_SCREEN_HEIGHT : " + AppConfig.APP_SCREEN_HEIGHT);
        AppConfig.vlog(2, "softkey_height : " + softkey_height);

        //real height check
        apiLevel = Build.VERSION.SDK_INT;
        // On KitKat and later the window may lay out under the system bars, so the
        // layout_statusbar placeholder is made visible to take that area; on older versions it is
        // hidden.
        if( apiLevel >= Build.VERSION_CODES.KITKAT )    //touch full screen mode
        {
            AppConfig.vlog(2, "set fullscreen");
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
            LinearLayout statusBarScreen = (LinearLayout) findViewById(R.id.layout_statusbar);

            //set visible
            if( null != statusBarScreen )
            {
                AppConfig.vlog(2, "layout_statusbar visible");
                statusBarScreen.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            LinearLayout statusBarScreen = (LinearLayout) findViewById(R.id.layout_statusbar);
            if( null != statusBarScreen )
                statusBarScreen.setVisibility(View.GONE);
        }

        // When a navigation bar takes space and the real height exceeds the usable height, the
        // main screen is pinned to the usable height and the spacer to the bar height. For
        // example, real 1920 with usable 1794 gives a 1794-pixel main area and a 126-pixel spacer.
        // In every other case the spacer is hidden.
        if( softkey_height > 0 )
        {
            //soft key space
            if( realHeight > AppConfig.APP_SCREEN_HEIGHT )
            {
                FrameLayout layout_mainscreen = (FrameLayout) findViewById(R.id.layout_mainscreen);
                if( null != layout_mainscreen )
                {
                    AppConfig.vlog(2, "layout_mainscreen visible : " + AppConfig.APP_SCREEN_HEIGHT);
                    ViewGroup.LayoutParams  lp = layout_mainscreen.getLayoutParams();
                    lp.height = AppConfig.APP_SCREEN_HEIGHT;
                    layout_mainscreen.setLayoutParams(lp);
                    layout_mainscreen.setVisibility(View.VISIBLE);
                }

                LinearLayout softkeybarScreen = (LinearLayout) findViewById(R.id.layout_softkey_screen);
                if( null != softkeybarScreen )
                {
                    //soft key space
                    AppConfig.vlog(2, "layout_softkey_screen visible : " + softkey_height );
                    ViewGroup.LayoutParams  lp = softkeybarScreen.getLayoutParams();
                    lp.height = softkey_height;
                    softkeybarScreen.setLayoutParams(lp);
                    softkeybarScreen.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                LinearLayout softkeybarScreen = (LinearLayout) findViewById(R.id.layout_softkey_screen);
                if( null != softkeybarScreen )
                    softkeybarScreen.setVisibility(View.GONE);
            }


        }
        else
        {
            LinearLayout softkeybarScreen = (LinearLayout) findViewById(R.id.layout_softkey_screen);
            if( null != softkeybarScreen )
                softkeybarScreen.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick( View v )
    {
        int nId = v.getId();
        switch( nId )
        {
            case R.id.btn_back:
                FinishAnim();
                break;
        }
    }

    /**
     * setContentView must come before ButterKnife.bind and each findViewById here. The extras must
     * be read before initialize, because its success callback cues movieId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtubeplay);
        ButterKnife.bind(this);

        mContext = this;

        init_autoscreen();
        init_fullscreen();

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        movieId = intent.getStringExtra("mov");

        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(title);

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        playerView = (YouTubePlayerView)findViewById(R.id.youtube_view);
        // Initialization is asynchronous; the result arrives at onInitializationSuccess or at the
        // base class's failure handler.
        playerView.initialize(AppConfig.GOOGLE_MAP_KEY, this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
    {
        AppConfig.vlog(1, "onInitializationSuccess");
        // A restored player keeps its earlier state, so the video is cued only on a fresh start;
        // cueVideo loads the video without starting playback.
        if( !wasRestored )
        {
            AppConfig.vlog(1, "wasRestored");
            this.player = player;
            this.player.cueVideo(movieId);
        }
    }
}
