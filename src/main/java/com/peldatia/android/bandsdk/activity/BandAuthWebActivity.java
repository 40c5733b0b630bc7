package com.peldatia.android.bandsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;

/**
 * 밴드 인증 페이지를 표시하는 웹뷰 화면
 */
public class BandAuthWebActivity extends Activity {

    private static Logger logger = LoggerFactory.getLogger(BandAuthWebActivity.class);

    /**
     * 에러 상황 발생 시 호출 activity로 리턴하기 위한 인텐트를 생성한다.
     *
     * @param error
     *            에러값.
     * @param errorDescription
     *            에러 설명값.
     * @return 에러 정보를 담은 인텐트
     */

    private Intent createErrorIntent(String error, String errorDescription) {
        Intent intent = new Intent();
        intent.putExtra("error", error);
        intent.putExtra("error_description", errorDescription);
        return intent;
    }

    /**
     * 사용자가 back키를 누르면 취소 결과 코드로 호출 activity로 리턴한다.
     */
    @Override
    public void onBackPressed() {
        // 1001 marks cancellation, apart from 1000 (code received) and 1002 (error) used elsewhere
        // in this class.
        setResult(1001);
        finish();
    }

    /**
     * bandsdkinapp 스킴과 market 스킴 처리를 위한 웹뷰 클라이언트
     */
    class AuthWebViewClient extends WebViewClient {

        /**
         * 커스텀 스킴이 들어오면 결과를 설정하고 종료하며, market 스킴은 외부 activity로 연다.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // This intent is built for every URL, but only the bandsdkinapp branch fills and
            // returns it.
            Intent finishIntent = new Intent();

            if (urlString.startsWith("bandsdkinapp://")) {
                try {
                    Uri uri = Uri.parse(urlString);
                    logger.d("custom scheme request : %s", uri.toString());
                    String code = uri.getQueryParameter("code");
                    if (code != null && code.length() > 0) {
                        finishIntent.putExtra("code", code);
                        setResult(1000, finishIntent);
                    } else {
                        String error = uri.getQueryParameter("error");
                        String errorDescription = uri.getQueryParameter("error_description");

                        // error_description may be null and is passed through as it is. If neither
                        // code nor error is present, a made-up error naming the URL is returned
                        // instead.
                        if (error != null) {
                            finishIntent.putExtra("error", error);
                            finishIntent.putExtra("error_description", errorDescription);
                        } else {
                            finishIntent.putExtra("error", "auth processing error");
                            finishIntent.putExtra("error_description", urlString + " has no code, error params.");
                        }

                        setResult(1002, finishIntent);
                    }
                } catch (Exception e) {
                    // Any exception while reading the URI still ends the screen, with 1002 and the
                    // exception message.
                    finishIntent.putExtra("error", "auth processing error");
                    finishIntent.putExtra("error_description", e.getMessage());
                    setResult(1002, finishIntent);
                }
                finish();
                // Returning true stops the WebView from trying to load the custom scheme itself.
                return true;
            } else if (urlString.startsWith("market://")) {
                try {
                    Uri uri = Uri.parse(urlString);
                    Intent goMarket = new Intent();
                    goMarket.setAction(Intent.ACTION_VIEW);
                    goMarket.setData(uri);
                    // If no activity can open the market URI, the catch only logs it and this
                    // screen stays open.
                    startActivity(goMarket);
                } catch (Exception e) {
                    logger.w("exception occured during parse url : " + urlString);
                }
                return true;
            } else {
                // All other URLs get WebViewClient's default handling, so the WebView loads them.
                return super.shouldOverrideUrlLoading(view, urlString);
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent's data is the page to open. A null value is handled only after the
        // WebView is set up.
        final Uri uri = getIntent().getData();

        final WebView webView = new WebView(this);
        WebViewClient client = new AuthWebViewClient();
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP resources; this setting exists only from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(client);

        // window.alert()를 다이얼로그로 표시하고 확인 시 confirm 처리
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                new AlertDialog.Builder(BandAuthWebActivity.this).setTitle("Band Login").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                // Returning true means this dialog owns the alert. result.confirm on OK lets the
                // page's JavaScript continue, and setCancelable(false) ensures the dialog cannot
                // be dismissed without it.
                return true;
            }

        });

        // setting webview
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        String userAgent = settings.getUserAgentString();
        // user agent 설정
        userAgent += String.format(" BAND(band_sdk; %s)", "3.0.3");
        // The tag is added to the default user agent, e.g. "... BAND(band_sdk; 3.0.3)".
        settings.setUserAgentString(userAgent);

        logger.d("user agent : %s", userAgent);

        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is shared across the app, so this wipes every stored WebView cookie and
        // each run starts without an earlier login.
        cookieManager.removeAllCookie();

        if (uri != null) {
            logger.d("BandAuthWebActivity webView.loadUrl : %s", uri);
            webView.loadUrl(uri.toString());
        } else {
            logger.e("uri is null");
            // finish only schedules the close, so setContentView below still runs on this path.
            setResult(1002, createErrorIntent("unkown auth error", "uri is null"));
            finish();
        }

        setContentView(webView);
    }
}
