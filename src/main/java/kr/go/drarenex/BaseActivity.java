/*
 * Base screen for the app's activities: onCreate registers each one in the shared
 * AppConfig.actList and onDestroy removes it, so the navigation helpers can finish every open
 * screen before starting the main map search or the shortcut intro. It also holds a loading popup
 * whose timed close is matched to each show by a sequence number, sizes the layout from the
 * display metrics, and asks for location in onResume and stops it in onPause. Forward moves slide
 * in from the right and back moves slide in from the left, through MoveToActivity, BackToActivity
 * and FinishAnim.
 */
package kr.go.drarenex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Intro.ShortCutIntro;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.JsonPostTask;
import kr.go.mw.location.CrashToastHandler;
import kr.go.mw.location.LocationUtil;
import kr.go.mw.location.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses should call super in onCreate, onResume, onPause and onDestroy, because registration,
 * the loading popup and location updates all depend on these overrides.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate and null before that; the popups and navigation helpers use it as
     * their context and cast it back to BaseActivity.
     */
    public Context mContext = null;
    /**
     * Created once in onCreate; onResume asks it for a location and onPause stops its updates.
     */
    public LocationUtil location = null;

    /**
     * Full display size in pixels, system bars included; filled only by init_fullscreen and 0
     * until then.
     */
    public int realWidth = 0, realHeight = 0;
    /**
     * Navigation bar height from getNavigationBarHeight, or 0 when there is none or the API level
     * is below 17.
     */
    public int softkey_height = 0;

    /**
     * Created in onCreate and set to null in onDestroy; show_dialog and both close_dialog methods
     * check it for null.
     */
    public LoadingPopup dialog = null;

    /**
     * These flags are only ever set to true, by init_autoscreen and init_fullscreen.
     */
    public boolean autoscreen = false;
    public boolean fullscreen = false;


    /**
     * Returns early so that no dialog window is attached to an activity that is already going
     * away.
     */
    public void ShowPopup(String title, String message){
        if(isFinishing()){
            return;
        }

        // Both listeners are empty, so either button only closes the popup.
        MessagePopup msgPopup = new MessagePopup(mContext, title, message, "", "확인");
        msgPopup.Cancel_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
            }
        };
        msgPopup.OK_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
            }
        };
        msgPopup.show();
    }
    /**
     * Same as ShowPopup, but OK also closes this screen with the back slide.
     */
    public void ShowPopupFinish(String title, String message){
        if(isFinishing()){
            return;
        }

        MessagePopup msgPopup = new MessagePopup(mContext, title, message, "", "확인");
        msgPopup.Cancel_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
            }
        };
        msgPopup.OK_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
                FinishAnim();
            }
        };
        msgPopup.show();
    }
    /**
     * Only OK_Click is set; pressing it runs MovetoMain.
     */
    public void ShowPopupMovetoMain(String title, String message){
        if(isFinishing()){
            return;
        }

        MessagePopup msgPopup = new MessagePopup(mContext, title, message, "", "확인");
        msgPopup.OK_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
                MovetoMain();
            }
        };
        msgPopup.show();
    }
    public void ShowAppEndDialog(){
        MessagePopup msgPopup = new MessagePopup(mContext, "앱 종료", "앱을 종료하시겠습니까?", "취소", "종료");
        msgPopup.Cancel_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
            }
        };
        msgPopup.OK_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
                APP_END();
            }
        };
        msgPopup.show();
    }
    /**
     * Finishes every registered activity and clears the list at once, then finishes this one as
     * well, whether or not it was in the list.
     */
    public void APP_END(){
        for(int i = 0; i< AppConfig.actList.size(); i++){
            AppConfig.actList.get(i).finish();
        }
        AppConfig.actList.clear();
        finish();

    }
    /**
     * If the current screen is the map activity, its map is released before anything is finished.
     * Then all registered screens are finished, and the next screen is picked by the stored
     * shortcut setting: ShortCutIntro, or MapSearch with type 1 and the saved latitude and
     * longitude.
     */
    public void MovetoMain(){
        if(mContext instanceof DaumMapActivity){
            ((DaumMapActivity) mContext).ReleaseMap();
        }
        ClearTop();

        if(AppConfig.isView_Select_shortcut(mContext)){
            Intent intent = new Intent(mContext, ShortCutIntro.class);
            ((BaseActivity) mContext).MoveToActivity(intent);

        }else{
            Intent intent = new Intent(mContext, MapSearch.class);
            intent.putExtra("type", 1);
            intent.putExtra("title", "내주변찾기");
            intent.putExtra("name", "내위치");
            intent.putExtra("lat", AppConfig.getLat(mContext));
            intent.putExtra("lon", AppConfig.getLon(mContext));

            ((BaseActivity) mContext).MoveToActivity(intent);
        }

        finish();
    }
    /**
     * Same as MovetoMain(), but the caller chooses the map type and the shortcut setting is not
     * checked.
     */
    public void MovetoMain(Integer maptype){
        if(mContext instanceof DaumMapActivity){
            ((DaumMapActivity) mContext).ReleaseMap();
        }
        ClearTop();

        Intent intent = new Intent(mContext, MapSearch.class);
        intent.putExtra("type", maptype);
        intent.putExtra("title", "내주변찾기");
        intent.putExtra("name", "내위치");
        intent.putExtra("lat", AppConfig.getLat(mContext));
        intent.putExtra("lon", AppConfig.getLon(mContext));

        ((BaseActivity) mContext).MoveToActivity(intent);


        finish();
    }
    /**
     * Always opens MapSearch with type 1, using the reverse slide so the move looks like going
     * back.
     */
    public void BacktoMain(){
        if(mContext instanceof DaumMapActivity){
            ((DaumMapActivity) mContext).ReleaseMap();
        }
        ClearTop();

        Intent intent = new Intent(mContext, MapSearch.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "내주변찾기");
        intent.putExtra("name", "내위치");
        intent.putExtra("lat", AppConfig.getLat(mContext));
        intent.putExtra("lon", AppConfig.getLon(mContext));

        ((BaseActivity) mContext).BackToActivity(intent);


        finish();
    }
    /**
     * Finishes the registered activities; each leaves the list when it is destroyed, and APP_END
     * clears it at once.
     */
    public void ClearTop(){
        // finish() does not remove an entry right away; removal waits for onDestroy, so the list
        // does not shrink during this loop and each index stays valid.
        for(int i = 0; i< AppConfig.actList.size(); i++){
            AppConfig.actList.get(i).finish();
        }
    }

    /**
     * overridePendingTransition is called right after startActivity so the slide applies to this
     * move: the new screen comes in from the right and this one leaves to the left.
     */
    public void MoveToActivity(Intent in)
    {
        startActivity(in);
        overridePendingTransition(R.anim.slide_center_from_right, R.anim.slide_left_from_center);
    }


    /**
     * Same slide as MoveToActivity; the result comes back in onActivityResult under requestCode.
     */
    public void MoveToActivity(Intent in, int requestCode)
    {
        startActivityForResult(in, requestCode);
        overridePendingTransition(R.anim.slide_center_from_right, R.anim.slide_left_from_center);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; if no app can handle it, a popup says the call failed.
     */
    public void CallPhone(String phonenum){
        try{
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phonenum)));
        } catch(Exception e){
            ShowPopup("알림", "전화걸기 실패");
        }
    }

    /**
     * The reverse slide: the new screen comes in from the left.
     */
    public void BackToActivity(Intent in)
    {
        startActivity(in);
        overridePendingTransition(R.anim.slide_center_from_left, R.anim.slide_right_from_center);
    }

    /**
     * The transition is set right after finish() so that this closing uses the back slide.
     */
    public void FinishAnim()
    {
        finish();
        overridePendingTransition(R.anim.slide_center_from_left, R.anim.slide_right_from_center);
    }
    /**
     * A dayNum of 1 always gives "Y"; any other day returns operationYn unchanged, since both
     * branches give the same value. Example: dayNum 3 with "N" gives "N", and with "Y" gives "Y".
     * The log shows today's day of week, not dayNum.
     */
    public String CheckOperation(int dayNum, Hospital_Info hospitaldetailinfo){
        AppConfig.vlog(Log.VERBOSE, "dayNum : " + Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        if(dayNum == 1){
            return "Y";
        }else{
            if(hospitaldetailinfo.operationYn.equals("N")){
                return "N";
            }else{
                return hospitaldetailinfo.operationYn;
            }
        }
    }
    /**
     * Opens the URL with any app that handles ACTION_VIEW; no ActivityNotFoundException is caught
     * here.
     */
    public void GotoMarket(String strUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strUrl));
        startActivity(intent);
    }
    /**
     * Calls Favorites.do with the progress popup off and ignores the response.
     */
    public void Favorites(){
        ApiTask apiTask = new ApiTask(mContext);
        apiTask.CallBack = new ApiTask.HttpCallback(){
            @Override
            public void Response(String ApiData){
            }
        };
        apiTask.show_progress = false;
        apiTask.execute("Favorites.do");
    }
    /**
     * Builds a route URL from the start and end points. Example: start 37.5, 127.0 gives
     * "sp=37.5,127.0"; concatenating a double does not depend on the locale. The route is
     * requested by car.
     */
    public void FindPathFromDaumMap(double startY, double startX, double endY, double endX){
        String startLatLng = "sp=" + startY + "," + startX;
        String endLatLng = "ep=" + endY + "," + endX;
        String url = "daummaps://route?" + startLatLng + "&" + endLatLng + "&by=CAR";

        AppConfig.vlog(1, "url : " + url);

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // 다음 지도 앱이 없으면 다운로드 path로 이동한다.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.daum.android.map")));
        }
    }
    /**
     * Coordinates are printed with six decimals, for example 37.5665 becomes "37.566500".
     * Locale.US keeps the decimal point in every device locale, so the comma only separates them.
     */
    public void LocFromDaumMap(double endY, double endX){
        // Opens the map app at one point, using the look action.
        String endLatLng = "p=" + String.format(Locale.US, "%.6f", endY) + "," + String.format(Locale.US, "%.6f", endX);
        String url = "daummaps://look?" + endLatLng;

        AppConfig.vlog(1, "url : " + url);

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // 다음 지도 앱이 없으면 다운로드 path로 이동한다.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.daum.android.map")));
        }
    }

    // 시스템 바 감춤 상태
    public void hideSystemBar() {
        // From API 19 the layout flags let the content draw under the hidden bars. Without an
        // immersive flag, the system shows the bars again when the user touches the screen.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //네비게이션 바 숨김
                    | View.SYSTEM_UI_FLAG_FULLSCREEN); //상태바 숨김
        else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); //네비게이션 바 숨김


    }

    /**
     * Stores the window height and its ratio to a 2560-pixel reference, then lets ScreenUtil scale
     * the view tree to it. Example: 1920 / 2560 gives a rate of 0.75.
     */
    public void init_autoscreen() {
        try {
            autoscreen = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AppConfig.APP_SCREEN_HEIGHT = metrics.heightPixels;
            // The float cast keeps the fraction; integer division would give 0 for any height
            // below 2560.
            AppConfig.APP_SCREEN_RATE = (float) AppConfig.APP_SCREEN_HEIGHT / 2560.0F;
            ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, getWindow().getDecorView());
        } catch (RuntimeException e) {
            AppConfig.vlog(Log.VERBOSE, "EgenActivity init_autoscreen Error : " + e.getMessage());
        }
    }

    /**
     * getMetrics gives the area left after system decorations and getRealMetrics gives the whole
     * panel, so the difference is the navigation bar. Example: real 1920 and usable 1794 give 126.
     */
    @SuppressLint("NewApi")
    private int getNavigationBarHeight() {  // 하단 소프트키 높이 구하기
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }
        DisplayMetrics usableMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(usableMetrics);
        int usableHeight = usableMetrics.heightPixels;
        // The same metrics object is reused; usableHeight was already copied out of it.
        getWindowManager().getDefaultDisplay().getRealMetrics(usableMetrics);
        int realHeight = usableMetrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        return 0;
    }

    /**
     * Records the real screen size, shows or hides the status bar filler, and splits the main area
     * from the navigation bar area. The layout ids are looked up, so setContentView must come
     * first.
     */
    public void init_fullscreen() {
        fullscreen = true;
        Display display = getWindowManager().getDefaultDisplay();
        // From API 17 getRealMetrics gives the full size; API 14 to 16 reach the raw size by
        // reflection; older devices fall back to getWidth and getHeight, which leave out the
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                // The reflected methods return boxed Integers, and these are unboxed into the
                // fields.
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (IllegalAccessException e) {
                // The three catch blocks share one fallback to the decorated size.
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                AppConfig.vlog(Log.VERBOSE, "Couldn't use reflection to get the real display metrics.");
            } catch (NoSuchMethodException e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                AppConfig.vlog(Log.VERBOSE, "Couldn't use reflection to get the real display metrics.");
            } catch (InvocationTargetException e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                AppConfig.vlog(Log.VERBOSE, "Couldn't use reflection to get the real display metrics.");
            }
        } else {
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }
        softkey_height = getNavigationBarHeight();  // 하단 소프트키 영역 높이
        AppConfig.vlog(Log.VERBOSE, "realHeight : " + realHeight);
        AppConfig.vlog(Log.VERBOSE, "Config.APP_SCREEN_HEIGHT : " + AppConfig.APP_SCREEN_HEIGHT);
        AppConfig.vlog(Log.VERBOSE, "softkey_height : " + softkey_height);

        // FLAG_LAYOUT_NO_LIMITS lets the window reach under the status bar, and the
        // layout_statusbar view is made visible to fill that strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // 상단 바 전체화면: 상단 상태바 영역까지 사용
        {
            AppConfig.vlog(Log.VERBOSE, "set fullscreen");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            LinearLayout statusbar = (LinearLayout) this.findViewById(R.id.layout_statusbar);
            if (statusbar != null) {
                AppConfig.vlog(Log.VERBOSE, "layout_statusbar visible");
                statusbar.setVisibility(View.VISIBLE);
            }

        } else {
            LinearLayout statusbar = (LinearLayout) this.findViewById(R.id.layout_statusbar);
            if (statusbar != null) {
                statusbar.setVisibility(View.GONE);
            }
        }

        // Depends on AppConfig.APP_SCREEN_HEIGHT, which init_autoscreen sets, so that one should
        // run first. Example: real 1920, app height 1794, soft keys 126 gives a main area of 1794
        // and a soft key strip of 126.
        if ((softkey_height > 0) && (realHeight > AppConfig.APP_SCREEN_HEIGHT)) {  // 소프트키 높이가 있으면 분리
            // 메인화면 높이: 소프트웨어 키 높이를 제외한 나머지 전체
            // 하단 소프트키 높이: 네비게이션 버튼 (뒤로, 홈, 최근 실행)
            FrameLayout mainlayout = (FrameLayout) this.findViewById(R.id.layout_mainscreen);
            if (mainlayout != null) {
                AppConfig.vlog(Log.VERBOSE, "layout_mainscreen visible : " + AppConfig.APP_SCREEN_HEIGHT);
                ViewGroup.LayoutParams lp = mainlayout.getLayoutParams();
                // The main frame is pinned to the usable height so the content ends above the
                // navigation bar.
                lp.height = AppConfig.APP_SCREEN_HEIGHT;
                mainlayout.setLayoutParams(lp);
                mainlayout.setVisibility(View.VISIBLE);
            }

            LinearLayout softkeylayout = (LinearLayout) this.findViewById(R.id.layout_softkey_screen);
            if (softkeylayout != null) {
                AppConfig.vlog(Log.VERBOSE, "layout_softkey_screen visible : " + softkey_height);
                ViewGroup.LayoutParams lp = softkeylayout.getLayoutParams();
                lp.height = softkey_height;
                softkeylayout.setLayoutParams(lp);
                softkeylayout.setVisibility(View.VISIBLE);
            }
        } else {    // 소프트키 높이가 없으면 하단 소프트키 레이아웃 감춤
            LinearLayout softkeylayout = (LinearLayout) this.findViewById(R.id.layout_softkey_screen);
            if (softkeylayout != null) {
                softkeylayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the popup only if it is hidden, then schedules close_dialog(seq) after timeout
     * milliseconds. The Handler posts to the thread that created it, so call this from the UI
     * thread.
     */
    public void show_dialog(long timeout) { // 로딩 다이얼로그 보임
        if (dialog == null)
            return;
        if (dialog.isShowing() == false) {
            AppConfig.vlog(Log.VERBOSE, "프로그래스바 보임");
            // Each show gets a new number. Example: show 1 is closed by hand and show 2 starts;
            // when timer 1 fires, 1 ≠ 2, so the second popup stays open.
            final int seq = ++dialogSeq;
            dialog.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close_dialog(seq);
                }
            }, timeout);
        }
    }

    /**
     * Increased only by show_dialog and read only by close_dialog(int).
     */
    int dialogSeq = 0;

    /**
     * Closes the popup whatever its number and leaves dialogSeq as it is. A pending timer with the
     * same number then finds nothing showing and does nothing.
     */
    public void close_dialog() {  // 로딩 다이얼로그 닫기
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    AppConfig.vlog(Log.VERBOSE, "close_dialog");
                    dialog.dismiss();
                }
            }
        }catch(RuntimeException e){
            AppConfig.vlog(Log.VERBOSE, "프로그래스바 닫기 오류 " + e.getMessage());
        }
    }
    /**
     * Closes only if no newer show_dialog has run since this timer was scheduled.
     */
    public void close_dialog(int seq) {  // 로딩 다이얼로그 닫기
        if (seq != dialogSeq) {
            AppConfig.vlog(Log.VERBOSE, "인덱스가 틀려서 프로그래스바 닫지 않음");
            return;
        }
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    AppConfig.vlog(Log.VERBOSE, "프로그래스바 닫음");
                    dialog.dismiss();
                }
            }
        }catch(RuntimeException e){
            AppConfig.vlog(Log.VERBOSE, "프로그래스바 닫기 오류 " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate. The whole body is wrapped, so a RuntimeException
            // anywhere here is only logged.
            AppConfig.InitConfig();
            super.onCreate(savedInstanceState);
            mContext = this;
            AppConfig.TAG = getLocalClassName();
            // Registration here pairs with the removal in onDestroy, and ClearTop and APP_END use
            // the list.
            AppConfig.actList.add(this);

            // Every activity that is created installs a new handler for the whole process, holding
            // its own context and replacing the one set before.
            Thread.setDefaultUncaughtExceptionHandler(new CrashToastHandler(mContext));

            dialog = new LoadingPopup(mContext, R.drawable.loading1);

            if (location == null) {
                location = new LocationUtil();
            }


        } catch (RuntimeException e) {
            AppConfig.vlog(Log.VERBOSE, "EgenActivity onCreate Error : " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (RuntimeException e) {
            AppConfig.vlog(Log.VERBOSE, "EgenActivity onConfigurationChanged Error : " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        // Any RuntimeException in resuming, including from the location request, is only logged.
        try {
            super.onResume();
            // Keeps the soft keyboard hidden when the screen comes back.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (location != null)
                location.getLocation(mContext);

        } catch (RuntimeException e) {
            AppConfig.vlog(Log.VERBOSE, "EgenActivity onResume Error : " + e.getMessage());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the location updates again.
        if (location != null)
            location.removeUpdates();
    }
    /**
     * Only writes a log line here.
     */
    public void Updated_Location(){
        AppConfig.vlog(Log.VERBOSE, "Updated_Location");
    }
    @Override
    public void onDestroy() {
        try {
            // The showing dialog is closed first. Once dialog is null, show_dialog does nothing and
            // a pending timeout close finds no dialog.
            close_dialog();
            dialog = null;
            // Runs before super.onDestroy, so ClearTop and APP_END never see an activity that is
            // already destroyed.
            AppConfig.actList.remove(this);
        } catch (RuntimeException e) {
            AppConfig.vlog(Log.VERBOSE, "EgenActivity onDestroy error : " + e.getMessage());
        }
        super.onDestroy();
    }
    /**
     * Returns "" when mContext is null or the package cannot be found.
     */
    public String getVersionName(){
        String version_str = "";
        try {
            if(mContext != null){
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                version_str = pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.vlog(Log.VERBOSE, "오류 : " + e.getMessage());
        }
        return version_str;
    }

    /**
     * Returns 0 in the same cases, and the exception is ignored without a log.
     */
    public int getVersionCode(){
        int version_code = 0;
        try {
            if(mContext != null) {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                version_code = pi.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return version_code;
    }
    /**
     * Builds a push message aimed at this device's stored token. The same object is used for both
     * data and notification, and the message is posted through JsonPostTask with its reply only
     * logged.
     */
    public void FCMTEST(String type, String title, String msg){
        JSONObject root = new JSONObject();
        JSONObject NoticeObj = new JSONObject();
        try {
            root.put("to", AppConfig.getToken(mContext));
            root.put("content_available", true);
            root.put("priority", "high");

            NoticeObj.put("type", type );
            NoticeObj.put("title", title);
            NoticeObj.put("msg", msg);
            root.put("data", NoticeObj);
            root.put("notification", NoticeObj);
        } catch (JSONException e) {
            // After a JSONException, the partly filled root is still sent.
            AppConfig.vlog(Log.VERBOSE, "에러 JSONObject: " + e.getMessage());
        }
        AppConfig.vlog(1 , "Send: " + root.toString());

        JsonPostTask jsonTask = new JsonPostTask(this);
        jsonTask.CallBack = new JsonPostTask.JsonCallback(){
            @Override
            public void Response(String ApiData){
                AppConfig.vlog(1 , "HttpSend.CallBack : " + ApiData );
            }
        };
        jsonTask.execute(root.toString());

    }
}
