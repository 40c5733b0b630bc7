/*
 * Hosts a WebView built in code inside the layout_wv container and exposes a JsBridge object to
 * page scripts under the name "android". Page scripts call bridge methods on a background thread.
 * The methods that touch the UI post Runnables to handler, which runs them on the main thread, and
 * those Runnables read wv_view, mContext and AppConfig state. webLogin stores the user values into
 * AppConfig statics and then loads a landing page chosen by user type. Downloads go to another app
 * through a view intent, and onDestroy drops pending Runnables before tearing the WebView down.
 */
package kr.go.drarenex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import kr.go.mw.WebView.WebPage;
import kr.go.mw.config.AppConfig;

public class WebActivity extends BaseActivity
{
    /**
     * Container looked up in onCreate; it holds the WebView so that destroyWebView can detach it
     * before destroying it.
     */
    LinearLayout webLayout = null;
    /**
     * Set to null by destroyWebView, so code that runs later cannot assume it still exists;
     * onDestroy clears posted Runnables before that happens.
     */
    public WebView wv_view = null;

    /**
     * Created during construction on the main thread, so Runnables posted from bridge methods run
     * on the UI thread, where WebView calls and startActivity belong.
     */
    public Handler handler = new Handler();

    /**
     * Uses only the URL, handing it to whatever app views that URI; startActivity throws
     * ActivityNotFoundException when no app resolves it.
     */
    private void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Tears down the WebView in a fixed order: detach it from its container, drop the chrome
     * client, clear history and cache (disk included), load a blank page, pause it, then destroy
     * it and null the field. Any exception is logged at level 2 and swallowed, so a failure midway
     * can leave wv_view non-null.
     */
    public void destroyWebView()
    {
        try
        {
            if(null != webLayout)
                webLayout.removeAllViews();

            if(null != wv_view)
            {
                wv_view.setWebChromeClient(null);
                wv_view.clearHistory();
                wv_view.clearCache(true);
                // Replacing the current page before destroy stops its scripts and loading.
                wv_view.loadUrl("about:blank");
                wv_view.onPause();
                wv_view.removeAllViews();
                wv_view.destroyDrawingCache();
                wv_view.destroy();
                wv_view = null;
            }
        }
        catch( Exception e ){
            AppConfig.vlog(2, "WebActivity destroyWebView error : " + e.getMessage());
        }
    }


    /**
     * Builds the WebView in code rather than from XML. findViewById needs layout_wv to exist in
     * the content view already in place, or addView throws a NullPointerException. JavaScript, DOM
     * storage, the database and geolocation are enabled before any page loads, and no URL is
     * loaded here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init_autoscreen();

        webLayout = (LinearLayout) findViewById(R.id.layout_wv);
        wv_view = new WebView(this);
        webLayout.addView(wv_view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wv_view.setLayoutParams(params);

        wv_view.getSettings().setJavaScriptEnabled(true);
        wv_view.getSettings().setLoadsImagesAutomatically(true);
        wv_view.getSettings().setGeolocationEnabled(true);
        // The geolocation database path comes from the app's files directory, so it is set only
        // when mContext is available.
        if( null != mContext )
            wv_view.getSettings().setGeolocationDatabasePath(mContext.getFilesDir().getPath());
        wv_view.getSettings().setDatabaseEnabled(true);
        wv_view.getSettings().setDomStorageEnabled(true);
        wv_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        //웹에서 안드로이드 메소드를 실행 시키기 위한 브릿지 연결(두번째 파라매터와 웹에서 실행시키기 위한 스크립트의 prefix 가 같아야 한다. 예) android.xxxxxx)
        wv_view.addJavascriptInterface(new JsBridge(), "android");

        // Turns off form data and password saving, so the WebView keeps nothing the user types
        // into forms.
        wv_view.getSettings().setSaveFormData(false);
        wv_view.getSettings().setSavePassword(false);

        // Every download the page starts is routed to openDownloadUrl instead of being fetched by
        // the WebView.
        wv_view.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            openDownloadUrl(url, userAgent, contentDisposition, mimetype, contentLength);
        });

        // On KitKat and later the WebView is drawn with a hardware layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            wv_view.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            wv_view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);      // android 4 이하에서는 software 로 설정

        // 웹뷰 혼합 컨텐츠 호환 모드
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            wv_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Pending Runnables are removed first. Each one calls wv_view.loadUrl or startActivity,
        // and would hit a destroyed or null WebView if it ran after destroyWebView.
        handler.removeCallbacksAndMessages(null);
        destroyWebView();

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public class JsBridge
    {
        /**
         * [설명] androidActivityFinish
         * - 액티비티 종료 명령
         */
        @JavascriptInterface
        public void androidActivityFinish()
        {
            AppConfig.vlog(2, "androidActivityFinish ");
        }

        /**
         * [설명] androidGpsLocation
         * - 위도, 경도 전달
         * @param x 위도
         * @param y 경도
         */
        @JavascriptInterface
        public void androidGpsLocation(String x, String y)
        {
            AppConfig.vlog(2, "androidGpsLocation x: " + x);
            AppConfig.vlog(2, "androidGpsLocation y: " + y);
        }

        /**
         * [설명] androidSetTitle
         * - 타이틀 변경
         * @param sName 타이틀 명
         */
        @JavascriptInterface
        public void androidSetTitle(String sName)
        {
            AppConfig.vlog(2, "androidSetTitle sName: " + sName);
        }

        /**
         * [설명] androidToastMessage
         * - 토스트 메세지 호출
         * @param sMsg 메세지
         * @param sToastTime second or short
         */
        @JavascriptInterface
        public void androidToastMessage(String sMsg, String sToastTime)
        {
            AppConfig.vlog(2, "androidToastMessage sMsg: " + sMsg);
            AppConfig.vlog(2, "androidToastMessage sToastTime: " + sToastTime);
        }

        /**
         * [설명] callNewWebView
         * - 새로운 웹뷰 출력
         * @param sUrl
         * @param sTitle
         */
        @JavascriptInterface
        public void callNewWebView(String sUrl, String sTitle)
        {
            AppConfig.vlog(2, "callNewWebView sUrl : " + sUrl);
            AppConfig.vlog(2, "callNewWebView sTitle : " + sTitle);
            // Copied into final locals so that the anonymous Runnable can capture them.
            final String url = sUrl;
            final String title = sTitle;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Opens WebPage as a separate activity and passes the values as string extras
                    // keyed "url" and "title".
                    Intent pageIntent = new Intent(mContext, WebPage.class);
                    pageIntent.putExtra("url", url);
                    pageIntent.putExtra("title", title);
                    startActivity(pageIntent);
                }
            });
        }

        /**
         * [설명] getAppRegId
         * - 앱 등록 아이디 조회
         */
        @JavascriptInterface
        public void getAppRegId()
        {
            AppConfig.vlog(2, "getAppRegId");
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Returns the value by calling back into the page: loading a javascript: URL
                    // runs getAppRegIdForApp with the token quoted as one string argument, so the
                    // page must define that function.
                    String script = "javascript:getAppRegIdForApp('" + AppConfig.getToken(mContext) + "')";
                    AppConfig.vlog(2, "getAppRegId script : " + script);
                    wv_view.loadUrl(script);
                }
            });
        }

        /**
         * [설명] getInstalledKakaotalkYnForApp
         * - 카카오톡 설치여부
         */
        @JavascriptInterface
        public void getInstalledKakaotalkYnForApp()
        {
            AppConfig.vlog(2, "getInstalledKakaotalkYnForApp");
        }

        /**
         * [설명] getParam
         */
        @JavascriptInterface
        public void getParam()
        {
            AppConfig.vlog(2, "getParam");
        }

        /**
         * [설명] getUserId
         * - 사용자 아이디 반환
         */
        @JavascriptInterface
        public void getUserId()
        {
            AppConfig.vlog(2, "getUserId");
        }

        /**
         * [설명] getUserType
         * - 사용자 유형
         */
        @JavascriptInterface
        public void getUserType()
        {
            AppConfig.vlog(2, "getUserType");
        }

        /**
         * [설명] pageErMove
         */
        @JavascriptInterface
        public void pageErMove()
        {
            AppConfig.vlog(2, "pageErMove");
        }

        /**
         * [설명] pageMove
         * - 유형에 따른 페이지 이동
         * @param sPageName 페이지 명
         */
        @JavascriptInterface
        public void pageMove(String sPageName)
        {
            AppConfig.vlog(2, "pageMove sPageName: " + sPageName);
        }

        /**
         * [설명] popUpLoginConfirm
         * - 팝업 로그인 ID 전달
         * @param loginId 로그인 ID
         */
        @JavascriptInterface
        public void popUpLoginConfirm(String loginId)
        {
            AppConfig.vlog(2, "popUpLoginConfirm a: " + loginId);
        }

        /**
         * [설명] sendData
         * - 사용자 정보 전송
         * 01 - 응급교육
         * 02 - 응급엠뷸런스
         * 03 - 자동심장충격기
         * @param usertypcd 사용자 유형
         */
        @JavascriptInterface
        public void sendData(String usertypcd)
        {
            AppConfig.vlog(2, "sendData usertypcd : " + usertypcd);
        }

        /**
         * [설명] setAppRegId
         * - 앱 등록 아이디 전달
         * @param sAppRegId 앱 등록 아이디
         */
        @JavascriptInterface
        public void setAppRegId(String sAppRegId)
        {
            AppConfig.vlog(2, "setAppRegId AppRegId: " + sAppRegId);
        }

        /**
         * [설명] setInitActivity
         * @param sActivity activity name
         */
        @JavascriptInterface
        public void setInitActivity(String sActivity)
        {
            AppConfig.vlog(2, "setInitActivity sActivity: " + sActivity);
        }

        /**
         * [설명] setMessage
         * - 메시지 보내기
         * @param arg message
         */
        @JavascriptInterface
        public void setMessage(String arg)
        {
            AppConfig.vlog(2, "setMessage arg : " + arg);
        }

        /**
         * [설명] setSerchWebViewUrl
         - 웹뷰 URL 조회
         */
        @JavascriptInterface
        public void setSerchWebViewUrl(String sUrl)
        {
            AppConfig.vlog(2, "setSerchWebViewUrl sUrl : " + sUrl);
        }

        /**
         * [설명] setUserId
         - 사용자 아이디 설정
         * @param userId user id
         */
        @JavascriptInterface
        public void setUserId(String userId)
        {
            AppConfig.vlog(2, "setUserId userId: " + userId);
        }

        /**
         * [설명] setUserType
         - 사용자 유형
         01 - 응급교육
         02 - 엠블런스
         03 - AED
         * @param userType user type
         */
        @JavascriptInterface
        public void setUserType(String userType)
        {
            AppConfig.vlog(2, "setUserType userType: " + userType);
        }

        /**
         * [설명] webGpsLocationSet
         - GPS Location 설정
         */
        @JavascriptInterface
        public void webGpsLocationSet()
        {
            AppConfig.vlog(2, "webGpsLocationSet");
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Latitude and longitude are joined into one string argument. For example, lat
                    // 37.5 and lon 127.0 give getLocation('37.5,127.0'), so the page has to split
                    // the string on the comma.
                    String script = "javascript:getLocation('" + AppConfig.getLat(mContext) + "," + AppConfig.getLon(mContext) + "')";
                    AppConfig.vlog(2, "webGpsLocationSet script : " + script);
                    wv_view.loadUrl(script);
                }
            });
        }

        /**
         * [설명] webLogin
         - anroid Login
         - @usertypcd : 유저 타입 (01 - 응급교육, 02 - 응급앰블런스, 03 - 자동심장충격기)
         * @param usertypcd user type
         * @param userId user id
         * @param userName user name
         * @param authkey user auth key
         */
        @JavascriptInterface
        public void webLogin(String usertypcd, String userId, String userName, String authkey)
        {
            // Stores the four values into AppConfig static fields and then picks a landing page by
            // the exact type code. Codes "01", "02" and "03" each post a load of a different page;
            // any other code stores the values but loads nothing. usertypcd must be non-null,
            // since equals is called on it.
            AppConfig.vlog(2, "webLogin usertypcd :" + usertypcd);
            AppConfig.vlog(2, "webLogin userId :" + userId);
            AppConfig.vlog(2, "webLogin userName :" + userName);
            // 인증키 값은 로그에 남기지 않는다
            AppConfig.vlog(2, "webLogin authkey :" + (authkey == null ? "null" : "****"));

            // Assigned before any Runnable is posted, so the posted code reads the
            // AppConfig.userId set here.
            AppConfig.usertypcd = usertypcd;
            AppConfig.userId = userId;
            AppConfig.userName = userName;
            AppConfig.authkey = authkey;

            if( usertypcd.equals("01") )
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                {
                    // Type 01 sends the encrypted key from AppConfig.mEncryptStringAuthKey, not
                    // the authkey argument, together with the push token, the user ID and a fixed
                    // user type as query parameters.
                    String url = "https://www.e-gen.or.kr/app/edu/my_lecture.do?usertypcd=01&authkey=" + AppConfig.mEncryptStringAuthKey + "&appRegId=" + AppConfig.getToken(mContext) + "&userId=" + AppConfig.userId + "&userType=01";
                    AppConfig.vlog(2, "webLogin url : " + url);
                    wv_view.loadUrl(url);
                }
            });
            }
            else if( usertypcd.equals("02") )
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Types 02 and 03 send no auth key. They pass the token, the stored user
                        // ID under a parameter name that depends on the type, and appYn=Y.
                        String url = "https://portal.nemc.or.kr/mobile/ambulance/mobile_ambulance_main.do?appRegId=" + AppConfig.getToken(mContext) + "&userIdNo=" + AppConfig.userId + "&appYn=Y";
                        AppConfig.vlog(2, "webLogin url : " + url);
                        wv_view.loadUrl(url);
                    }
                });
            }
            else if( usertypcd.equals("03") )
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String url = "https://portal.nemc.or.kr/mobile/aed/executeLogin.do?appRegId=" + AppConfig.getToken(mContext) + "&yeaSno=" + AppConfig.userId + "&appYn=Y";
                        AppConfig.vlog(2, "webLogin url : " + url);
                        wv_view.loadUrl(url);
                    }
                });
            }

        }
    }
}
