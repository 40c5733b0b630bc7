/*
 * Hosts the portal's web view and, on creation, reports this device to a server on a background
 * thread. onCreate starts registerInBackground, whose task calls sendDeviceInfo with the push flag
 * "N". sendDeviceInfo first runs initEncrypt, which writes the device id and the AES-encoded
 * device id and auth key into static AppConfig fields; the form parameters then read those fields.
 * The web view, inherited from WebActivity, gets a chrome client and a client that keeps every
 * link inside it, then opens the login page. A back press closes the side menu first, then steps
 * back through web history, and only then finishes the activity.
 */
package kr.go.mw.Potal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.go.drarenex.AesCipher;
import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.drarenex.WebActivity;
import kr.go.mw.WebView.AssetWebViewClient;
import kr.go.mw.WebView.VideoWebChromeClient;
import kr.go.mw.config.AppConfig;

public class Potal extends WebActivity implements View.OnClickListener
{
    LinearLayout btnBack = null;
    /**
     * Found in onCreate; its opened flag decides whether a back press closes the menu or goes on
     * to the web view.
     */
    public SideMenu menubar_sidemenu = null;

    /**
     * Posts the device record as a UTF-8 form body; the reply is only logged, not parsed. The call
     * does blocking network I/O, so it runs on the AsyncTask worker started by
     * registerInBackground.
     */
    private void sendDeviceInfo(String sIsPush) {
        Log.e("Intro DeviceInfoPut", "sIsPush : " + sIsPush);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            Log.e("Intro DeviceInfoPut","postUrl : "+AppConfig.DEVICE_REPORT_URL);
            HttpPost httpPost = new HttpPost(AppConfig.DEVICE_REPORT_URL);
            // Must run before the parameters are built, because it fills AppConfig.mEncryptString
            // and mEncryptStringAuthKey, which the deviceId and authkey fields read.
            initEncrypt();
            PackageInfo info = null;
            // The installed package's version name is sent as appVersion. A NameNotFoundException
            // is caught below and ends the call before anything is posted.
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String sVersionName = info.versionName;

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("appregId", AppConfig.getToken(mContext)));//앱등록번호
            postParams.add(new BasicNameValuePair("deviceId", AppConfig.mEncryptString));//고유번호
            // osType and siteCode are constants, the same on every call.
            postParams.add(new BasicNameValuePair("osType", "A"));//OS종류
            postParams.add(new BasicNameValuePair("siteCode", "03"));//사이트코드
            postParams.add(new BasicNameValuePair("appVersion", sVersionName));//앱버전
            postParams.add(new BasicNameValuePair("pushYn", sIsPush));// 푸시여부 값
            postParams.add(new BasicNameValuePair("authkey", AppConfig.mEncryptStringAuthKey));

            Log.e("Intro DeviceInfoPut","appregId : "+AppConfig.getToken(mContext));
            Log.e("Intro DeviceInfoPut","deviceId : "+AppConfig.mEncryptString);
            Log.e("Intro DeviceInfoPut","appVersion : "+sVersionName);
            Log.e("Intro DeviceInfoPut","pushYn : "+sIsPush);

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
            Log.e("Intro Response ent", entity.toString());
            httpPost.setEntity(entity);

            // Blocks until the server answers. A connection or read failure raises IOException,
            // which is caught below, so the method returns after logging.
            HttpResponse resp = httpClient.execute(httpPost);

            HttpEntity respEntity = resp.getEntity();

            if (respEntity != null) {
                String content = EntityUtils.toString(respEntity);
                Log.e("Intro Response", content);
            }
        } catch (IOException e) {
            Log.e("Intro PushPost", "전송 실패 : " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Intro PushPost", "전송 실패 : " + e.getMessage());
        }
    }

    /**
     * Recreated on each initEncrypt call; the encoding itself goes through the static AES_Encode.
     */
    AesCipher cipher;
    /**
     * Reads ANDROID_ID into AppConfig.DEVICE_ID and stores AES-encoded copies of the auth key and
     * the device id in AppConfig. Any cipher exception is only logged, so the encoded fields keep
     * whatever they held before, and sendDeviceInfo still posts with them.
     */
    private void initEncrypt() {
        cipher = new AesCipher();

        // 폰의 고유넘버
        AppConfig.DEVICE_ID = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Log.e("initEncrypt", "InfoMaster.DEVICE_ID : " + AppConfig.DEVICE_ID);
        try {
            AppConfig.mEncryptStringAuthKey = AesCipher.AES_Encode(AppConfig.authkey, "YOUR_AES_KEY_16B");
            AppConfig.mEncryptString = AesCipher.AES_Encode(AppConfig.DEVICE_ID, "YOUR_AES_KEY_16B");
            Log.e("initEncrypt", "mEncryptString : " + AppConfig.mEncryptString);
        } catch (InvalidKeyException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        } catch (BadPaddingException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }
    }
    /**
     * Runs sendDeviceInfo("N") on an AsyncTask worker thread because it performs network I/O. A
     * RuntimeException there is logged instead of ending the task; the returned string is empty
     * and onPostExecute does nothing.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String msg = "";
                try
                {
                    sendDeviceInfo("N");
                }
                catch (RuntimeException e)
                {
                    AppConfig.vlog(2, "registerInBackground Error : "+e.getMessage());
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg)
            {}
        }.execute(null, null, null);
    }
    @Override
    public void onBackPressed()
    {
        // Order matters: an open side menu takes the back press first, so the page stays where it
        // is while the menu closes.
        if (menubar_sidemenu != null && menubar_sidemenu.opened)
        {
            menubar_sidemenu.hide();
        }
        else if (wv_view != null)
        {
            // With page history, step back one page; on the first page, leave the activity.
            if (wv_view.canGoBack())
            {
                wv_view.goBack();
            }
            else
            {
                FinishAnim();
            }
        }
        else
        {
            FinishAnim();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Only the back button is handled, and it leaves the activity without stepping back
        // through web history.
        if (id == R.id.btn_back)
        {
            AppConfig.vlog(2, "btn_menu Click");
            FinishAnim();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.potal);
        super.onCreate(savedInstanceState);
        // Starts the device report at once; it does not wait for the views below or for the page
        // load.
        registerInBackground();
        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        menubar_sidemenu = (SideMenu) findViewById(R.id.menubar_sidemenu);
        if (wv_view != null)
        {
            wv_view.setWebChromeClient(new VideoWebChromeClient(this));
            wv_view.setWebViewClient(new AssetWebViewClient(mContext)
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    AppConfig.vlog(2, "shouldOverrideUrlLoading url : "+url);
                    // Every link, including links to other hosts, loads in this same web view;
                    // returning true tells the WebView that the app has handled the URL itself.
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        wv_view.loadUrl("http://www.medinfo.example/app/member/login.do");
    }
}
