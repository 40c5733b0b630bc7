/*
 * Runs the app's start-up screen as a step-by-step flow whose position is kept in the string field
 * step, so onResume can pick up at the same step after the user leaves for settings or another
 * app. A deep link with service=detail skips the flow and opens DetailHospital directly.
 * Otherwise, when RootChecker.checkSuperUser() reports true the screen ends, and if not, a Volley
 * version check decides between the update popup and the data-usage notice. From the data notice,
 * each consent popup records its answer through AppConfig and calls the next: the
 * location-collection notice, then the push choice, then showHolidayOrMain, which shows the
 * holiday popup or calls MovetoMain. The location, storage and phone requests and the GPS check
 * form a further chain, entered when onResume finds step at one of their values.
 */
package kr.go.mw.Intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.security.SecureRandom;
import java.util.Objects;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Holiday.HolidaySearch;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.Popup.OneButtonPopup;
import kr.go.mw.Popup.UpdatePopup;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.RootChecker;
import kr.go.mw.model.LoginResponse;
import kr.go.mw.net.FormRequest;

public class Intro extends BaseActivity {

    /**
     * Created in onCreate, which runs before the first onResume, so checkAppVersion finds it set;
     * onDestroy cancels and stops it.
     */
    private RequestQueue requestQueue;

    String step = "start";      // 시작 흐름의 현재 단계 (onResume에서 이어서 진행)

    /**
     * Each popup field keeps the last popup built by its step method; that method's
     * null-or-not-showing check stops onResume from stacking a second copy while the first is
     * still on screen.
     */
    MessagePopup dataPopup = null;
    MessagePopup locationInfoPopup = null;
    UpdatePopup updatePopup = null;
    MessagePopup locationPermissionPopup=null;
    MessagePopup memoryPermissionPopup=null;
    MessagePopup phonePermissionPopup=null;
    MessagePopup gpsPopup = null;
    MessagePopup pushPermissionPopup = null;
    OneButtonPopup holidayPopup = null;

    public Intro() {
        new SecureRandom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);
        AppConfig.ClearLocationInfo();

        AppConfig.LOAD_ACESS(mContext);	//앱의 권한정보 불러오기

        init_autoscreen();
        init_fullscreen();

        hideSystemBar();

        // The queue lives as long as the activity; Volley delivers responses on the main thread,
        // so handleVersionResponse can show popups directly.
        requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.start();

    }

    @Override
    public void onDestroy(){
        if(requestQueue != null){
            // A filter that accepts every request cancels all pending calls, so neither
            // handleVersionResponse nor showServerBusyDialog runs after the activity is gone; stop
            // then halts the queue's dispatch threads.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        String targetService = "";
        String emogcode = "";
        String cgmkcd = "";
        String name = "";
        String addrroad = "";
        String addrlage = "";
        String lat = "";
        String lon = "";

        try{
            // getQueryParameter returns null for an absent key, so each of these strings may be
            // null from here on; a non-hierarchical URI makes it throw
            // UnsupportedOperationException, caught below, which leaves the remaining values at
            // their empty defaults.
            Uri data = getIntent().getData();

            if(data != null){
                AppConfig.vlog(2, "Intro uri : " + data.toString());

                targetService = data.getQueryParameter("service");
                emogcode = data.getQueryParameter("emogcode");        //기관기호
                cgmkcd = data.getQueryParameter("type");		//기관분류
                name = data.getQueryParameter("title");	    //기관명
                addrroad = data.getQueryParameter("addrroad");        //도로명주소
                addrlage = data.getQueryParameter("addrlage");        //지번주소
                lat = data.getQueryParameter("lat");		//N위도(Y)
                lon = data.getQueryParameter("lon");		//E경도(X)

                // An empty intent in its place makes a later onResume see no URI, so the same deep
                // link is not handled again when the user comes back to this screen.
                setIntent(new Intent());
            }

        }catch (UnsupportedOperationException e){
            AppConfig.vlog(2, "UnsupportedOperationException : " + e.getMessage());
        }

        // Detail links bypass the root check, the version check and every consent step, and this
        // activity finishes at once. Example: service=detail&type=3&lat=37.5&lon=127.0 passes type
        // 3 and both coordinates as doubles.
        if ((targetService != null) && (targetService.equals("detail"))) {
            Intent intent = new Intent(mContext,DetailHospital.class);
            // A missing or non-numeric "type", "lat" or "lon" is left out of the intent, so
            // DetailHospital uses its own default (type 1, the last stored location).
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a missing type
                // lands in the same catch as a non-numeric one.
                intent.putExtra("type", Integer.parseInt(cgmkcd));
            } catch (NumberFormatException e) {
                AppConfig.vlog(2, "type 오류 : " + e.getMessage());
            }
            intent.putExtra("name", name);
            intent.putExtra("emogcode", emogcode);
            intent.putExtra("addrroad", addrroad);
            intent.putExtra("addrlage", addrlage);
            try {
                // Double.parseDouble(null) throws NullPointerException rather than
                // NumberFormatException, hence both in the catch; if lat parses but lon fails,
                // neither extra is added.
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lon);
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
            } catch (NullPointerException | NumberFormatException e) {
                AppConfig.vlog(2, "좌표 오류 : " + e.getMessage());
            }
            // NEW_TASK together with MULTIPLE_TASK starts the detail screen in a new task of its
            // own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ((BaseActivity)mContext).MoveToActivity(intent);
            finish();
        }
        else {

            // With no deep link, the step last reached picks the method to re-run, so a resume
            // after settings, another app or a popup returns to the same prompt.
            if (step.equals("start")) {
                // When checkSuperUser reports true, the screen ends with a toast and no version
                // request is sent.
                if (RootChecker.checkSuperUser()){
                    Toast.makeText(mContext, "루팅된 기기에서는 서비스를 이용할 수 없습니다.", Toast.LENGTH_LONG).show();
                    finish();
                } else{
                    checkAppVersion();  //서버에 최신버전 정보체크
                }
            }else if(step.equals("data")) {
                showDataUsageNotice();
            }else if(step.equals("locinfo")) {
                requestLocationInfoNotice();      //위치정보 수집 안내
            }else if(step.equals("update")){
                showUpdateDialog();
            }else if(step.equals("location")){
                requestLocationPermission();        //위치정보 사용 동의(GPS)
            }else if(step.equals("memory")){
                requestMemoryPermission();          //파일 읽기,쓰기
            }else if(step.equals("phone")){
                requestPhonePermission();           //전화걸기
            }else if(step.equals("push")){
                requestPushPermission();           //PUSH동의
            }else if(step.equals("gps")){
                checkGpsSettings();                  //위치서비스 설정
            }else if(step.equals("holiday")){
                showHolidayOrMain();               //휴일
            }else if(step.equals("main")){
                waitForLocation();
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies hideSystemBar each time the window regains focus, for example after a popup or
        // the settings screen closes.
        if (hasFocus) {
            hideSystemBar();
        }
    }

    /**
     * Shown for any Volley error from the version check; its only button finishes the activity, so
     * start-up goes no further.
     */
    private void showServerBusyDialog() {
        // 커스텀 AlertDialog를 생성합니다.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // 제목 설정
        TextView title = new TextView(mContext);
        title.setText("현재 접속자가 많아\n서비스 연결이 지연되고 있습니다.");
        title.setGravity(Gravity.CENTER_HORIZONTAL); // 가운데 정렬
        title.setTextSize(16); // 원하는 글꼴 크기로 조절
        title.setTypeface(null, Typeface.BOLD); // 볼드 설정
        title.setTextColor(ContextCompat.getColor(mContext, R.color.color_black)); // 제목의 글자 색상 설정

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // setMargins and setPadding take pixels, while setTextSize(16) above is in scaled pixels,
        // so the spacing looks different across screen densities.
        layoutParams.setMargins(0, 20, 0, 30); // 원하는 작은 간격 조절

        title.setPadding(0, 30, 0, 0); // 왼쪽, 위, 오른쪽, 아래 패딩 값입니다.
        title.setLayoutParams(layoutParams);
        builder.setCustomTitle(title); // AlertDialog 제목 설정

        // 메시지 설정
        builder.setMessage("서비스 이용에 불편을 드려 죄송합니다.\n원활한 서비스 이용을 위해\n잠시 후 다시 이용해 주세요.");

        // 확인 버튼 설정
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish(); // 앱 종료
            }
        });

        // AlertDialog 생성 및 표시
        AlertDialog dialog = builder.show();

        //메세지 폰트 크기 조절
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The message TextView exists only after builder.show() has built the dialog, so its size
        // and centring are set afterwards.
        message.setTextSize(14);
        message.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void checkAppVersion(){
        // step stays "start" until a response moves it on, so each resume before then sends
        // another version request.
        step = "start";
        // Parameters left in AppConfig from an earlier call are cleared through setEmptyParam, so
        // the URL carries only the three added here.
        if(!AppConfig.getParam().isEmpty()){
            AppConfig.setEmptyParam();
        }
        AppConfig.addParam("osType", "A");
        AppConfig.addParam("tokenId", AppConfig.getToken(mContext));
        if(mContext != null){
            // The value sent as macAddr is the device's Settings.Secure.ANDROID_ID; it is left out
            // when mContext is null.
            AppConfig.addParam("macAddr", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        String url = AppConfig.SERVER_IP + "AppVerChk.do" + AppConfig.getParam();
        AppConfig.vlog(2, "AppVerChk URL : " + url);

        // On success the raw body goes to handleVersionResponse; any error, such as a timeout or
        // no network, shows the server-busy dialog instead.
        FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleVersionResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                showServerBusyDialog();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Starts a background thread and returns at once, so callers do not wait for it. The thread
     * polls up to 20 times, 500 ms apart (about 10 s at most), calling location.getLocation when
     * location is set, and stops early once AppConfig.getLat differs from POSITION_BASE_LAT.
     */
    private void waitForLocation(){

        Thread th = new Thread() {
            @Override
            public void run() {
                // 위치정보취득 대기
                int repeat = 20;
                while(repeat > 0)
                {
                    if(location != null){
                        location.getLocation(mContext);
                    }
                    double curlat = AppConfig.getLat(mContext);
                    AppConfig.vlog(2, "repeat : " + repeat);
                    AppConfig.vlog(2, "lat : " + curlat);
                    if(curlat != AppConfig.POSITION_BASE_LAT){
                        break;
                    }
                    repeat--;
                    // An interrupt is only logged, so the loop keeps counting down.
                    try {
                        Thread.sleep(500);
                    }catch(InterruptedException e) {
                        AppConfig.vlog(2, "InterruptedException : " + e.getMessage());
                    }
                }

                // 위치를 빨리 얻은 경우 잠시 더 대기
                if(repeat > (20-4)){
                    // Reached only when the latitude changed on one of the first four checks: a
                    // hit on the third check leaves repeat at 18 and adds one more 500 ms sleep,
                    // while a hit on the fifth leaves 16 and adds none.
                    try {
                        Thread.sleep(500);
                    }catch(InterruptedException e) {
                        AppConfig.vlog(2, "InterruptedException : " + e.getMessage());
                    }
                }
                ((Activity)mContext).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                    }
                });
            }
        };
        th.start();
    }

    /**
     * Called from the holiday popup's OK button. HOLIDAY "Y" opens HolidaySearch and anything else
     * opens MapSearch; both get type 1 and the stored AppConfig coordinates, and this activity
     * finishes after the move.
     */
    private void openSearchScreen() {
            ClearTop();
            Intent mapsearch;
            if(AppConfig.HOLIDAY.equals("Y"))
            {
                mapsearch = new Intent(mContext, HolidaySearch.class);
            }
            else
            {
                mapsearch = new Intent(mContext, MapSearch.class);
            }
            mapsearch.putExtra("type", 1);
            mapsearch.putExtra("title", "내주변찾기");
            mapsearch.putExtra("name", "내위치");
            mapsearch.putExtra("lat", AppConfig.getLat(mContext));
            mapsearch.putExtra("lon", AppConfig.getLon(mContext));
            MoveToActivity(mapsearch);

            finish();
    }

    /**
     * Only retCode "0000" with its data moves the flow on. With any other code, no data, a
     * sdkVersion that is not a number or a body that is not JSON, the step stays "start" and no
     * popup is shown until the next resume.
     */
    private void handleVersionResponse(String response) {
        try {
            LoginResponse rp = new GsonBuilder()
                    .serializeNulls().create().fromJson(response, LoginResponse.class);
            // Gson returns null for an empty body, so an empty response becomes an empty
            // LoginResponse whose null retCode fails the check below instead of throwing.
            if(rp == null) rp = new LoginResponse();   // 빈 응답
            AppConfig.vlog(2, rp.retCode);
            if("0000".equals(rp.retCode) && rp.LOGIN_DATA != null) //버전체크 정상(로그인성공)
            {
                // emrChk "Y" forces HOLIDAY to "Y" whatever holidayChk says; for example, emrChk
                // "N" with holidayChk null gives "N", and with holidayChk "Y" gives "Y".
                if(Objects.equals(rp.LOGIN_DATA.emrChk, "Y")){
                    AppConfig.HOLIDAY = "Y";
                }else{
                    // holidayChk가 없으면 "N" (이후 화면들이 HOLIDAY.equals로 비교한다)
                    AppConfig.HOLIDAY = rp.LOGIN_DATA.holidayChk == null ? "N" : rp.LOGIN_DATA.holidayChk;
                }
                int serverAppver = Integer.parseInt(rp.LOGIN_DATA.sdkVersion);
                // Example: app version code 12 against sdkVersion "13" opens the update popup; 13
                // or above against "13" continues to the data notice.
                if(getVersionCode() < serverAppver) //서버 버전이 앱버전보다 큰경우 업데이트
                {
                    showUpdateDialog();
                }
                else    //서버 버전이 같은경우 다음 단계로 이동
                {
                    showDataUsageNotice();   //데이터 사용안내
                }
            }
            else    //앱버전체크 오류
            {
                AppConfig.vlog(2, "버전체크 오류 retCode : " + rp.retCode);
            }
        } catch (NumberFormatException | JsonParseException e) {
            AppConfig.vlog(2, e.getMessage());
        }
    }

    //데이터 사용 알림
    private void showDataUsageNotice() {
        // Does nothing while this notice is on screen. If INFO_NETWORK was saved as agreed
        // earlier, the notice is skipped and the flow goes straight to the location-collection
        // notice without changing step here.
        if(dataPopup == null || !dataPopup.isShowing()){
            if(!AppConfig.INFO_NETWORK){
                step = "data";
                dataPopup = new MessagePopup(mContext, "데이터 사용 알림", "서비스 이용시 가입하신\n요금제에 따라 많은 양의 데이터통화료가\n부과될 수 있습니다.\n\n지금 실행하시겠습니까?", "비동의", "동의");
                dataPopup.Cancel_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        // Refusal calls APP_END and then kills the process, so nothing after this
                        // popup runs.
                        APP_END();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };
                dataPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        // The agreement is saved before moving on, so later launches skip this
                        // notice.
                        AppConfig.INFO_NETWORK = true;
                        AppConfig.SAVE_ACESS(mContext);
                        step = "locinfo";
                        requestLocationInfoNotice();     //위치정보 수집 안내
                    }
                };
                dataPopup.show();
            }else{
                requestLocationInfoNotice();     //위치정보 수집 안내
            }
        }

    }

    //GPS설정 체크
    private void checkGpsSettings() {
        if(gpsPopup == null || !gpsPopup.isShowing()) {
            step = "gps";
            // LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list such as "gps,network";
            // both names must appear, so "gps" alone still shows the popup.
            String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (gps.matches(".*gps.*") && gps.matches(".*network.*")) {
                showHolidayOrMain();
            } else {
                gpsPopup = new MessagePopup(mContext, "위치 서비스 설정",
                        "무선 네트워크 사용, GPS 위성 사용을 모두 체크하셔야 정확한 위치 서비스가 가능합니다.\n \n위치 서비스 기능을 설정하시겠습니까?\n",
                        "닫기", "설정");
                gpsPopup.Cancel_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {

                        // Closing continues the flow without changing any setting.
                        showHolidayOrMain();
                    }
                };
                gpsPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        // step is set before leaving for the system settings screen, so the
                        // onResume that follows calls showHolidayOrMain instead of repeating this
                        // check.
                        step = "holiday";

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                    }
                };
                gpsPopup.show();
            }
        }
    }

    //연휴 검색 체크
    private void showHolidayOrMain() {
        if(holidayPopup == null || !holidayPopup.isShowing()) {

            // HOLIDAY is compared as set by handleVersionResponse. With "Y" the flow waits for the
            // popup's OK before opening the search screen; otherwise the location-wait thread is
            // started and MovetoMain runs right away, without waiting for that thread.
            if (AppConfig.HOLIDAY.equals("Y")) {
                step = "holiday";
                holidayPopup = new OneButtonPopup(mContext);
                holidayPopup.OK_Click = new OneButtonPopup.ClickListener() {
                    @Override
                    public void onClick() {
                        step = "main";
                        openSearchScreen();
                    }
                };
                holidayPopup.show();
            } else {
                waitForLocation(); //위치정보취득 대기
                MovetoMain();
            }
        }
    }

    //위치정보 사용 동의
    private void requestLocationPermission() {
        // The answer is kept in the AppConfig flag ACESS_LOCATION and saved with SAVE_ACESS; once
        // the flag is true, this step passes straight to requestMemoryPermission. Refusing calls
        // APP_END, so the chain stops there.
        if(locationPermissionPopup == null || !locationPermissionPopup.isShowing()) {
            //위치정보(GPS) 사용 권한
            if (!AppConfig.ACESS_LOCATION) {
                step = "location";
                locationPermissionPopup = new MessagePopup(mContext, "권한요청", "이 앱은 사용자 주변의 병의원 찾기 서비스를 제공하기 위해 다음 권한을 필요로 합니다. \n\nGPS 및 네트워크 위치", "거부", "허용");
                locationPermissionPopup.Cancel_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        APP_END();
                    }
                };
                locationPermissionPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        AppConfig.ACESS_LOCATION = true;
                        AppConfig.SAVE_ACESS(mContext);
                        step = "memory";
                        requestMemoryPermission();
                    }
                };
                locationPermissionPopup.show();
            } else {
                requestMemoryPermission();
            }
        }
    }

    //위치정보 수집 안내
    private void requestLocationInfoNotice() {
        // Only an OK action is set; confirming saves INFO_LOCATION and continues to the push
        // choice, and once the flag is saved, later launches go straight there.
        if(locationInfoPopup == null || !locationInfoPopup.isShowing()) {
            if (!AppConfig.INFO_LOCATION) {
                step = "locinfo";
                locationInfoPopup = new MessagePopup(mContext, "위치정보 수집 안내", "이 앱은 위치정보를 주기적으로 수집하는 방식이 아니기 때문에 상황에 따라 위치정보가 즉각적으로 반영되지 않습니다.\u00a0\n\n위치를 찾지 못하는 경우 최근에 저장된 위치를 불러오게 됩니다.", "", "확인");
                locationInfoPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        AppConfig.INFO_LOCATION = true;
                        AppConfig.SAVE_ACESS(mContext);
                        step = "push";
                        requestPushPermission();
                    }
                };
                locationInfoPopup.show();
            } else {
                requestPushPermission();
            }
        }
    }

    private void requestMemoryPermission() {

        // Follows the same pattern as the location step using ACESS_MEMORY: agreement now or
        // earlier leads to requestPhonePermission, and refusal calls APP_END.
        if(memoryPermissionPopup == null || !memoryPermissionPopup.isShowing()){
            //SD카드 읽기/쓰기 권한
            if (!AppConfig.ACESS_MEMORY) {
                step = "memory";
                memoryPermissionPopup = new MessagePopup(mContext, "권한요청", "이 앱은 즐겨찾기, 마지막 위치정보 등을 저장하기 위해 \u00a0다음 권한을 필요로 합니다.\n\nSD 카드에 액세스", "거부", "허용");
                memoryPermissionPopup.Cancel_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        APP_END();
                    }
                };
                memoryPermissionPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        AppConfig.ACESS_MEMORY = true;
                        AppConfig.SAVE_ACESS(mContext);
                        step = "phone";
                        requestPhonePermission();
                    }
                };
                memoryPermissionPopup.show();
            } else {
                requestPhonePermission();
            }
        }
    }

    private void requestPhonePermission() {

        // Follows the same pattern using ACESS_PHONE: agreement now or earlier leads to
        // requestPushPermission, and refusal calls APP_END.
        if(phonePermissionPopup == null || !phonePermissionPopup.isShowing()){
            //전화하기 권한
            if (!AppConfig.ACESS_PHONE) {
                step = "phone";
                phonePermissionPopup = new MessagePopup(mContext, "권한요청", "이 앱은 병원 등에 전화를 거는 기능을 위해 \u00a0다음 권한을 필요로 합니다.\n\n전화번호 자동연결", "거부", "허용");
                phonePermissionPopup.Cancel_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        APP_END();
                    }
                };
                phonePermissionPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {
                        AppConfig.ACESS_PHONE = true;
                        AppConfig.SAVE_ACESS(mContext);
                        step = "push";
                        requestPushPermission();
                    }
                };
                phonePermissionPopup.show();
            } else {
                requestPushPermission();
            }
        }
    }

    private void requestPushPermission(){
        // Both answers set ACESS_PUSH, so the question is not asked again. They differ only in
        // PUSH_ENABLE, which is saved through SAVE_SETTING alongside SAVE_ACESS.
        if(pushPermissionPopup == null || !pushPermissionPopup.isShowing()) {
            if (!AppConfig.ACESS_PUSH) {
                step = "push";
                pushPermissionPopup = new MessagePopup(mContext, "권한요청", "푸시\u00a0메시지를\u00a0받는\u00a0것을\nON으로\u00a0켜시겠습니까?\n이것은\u00a0좌측메뉴에서\u00a0OFF하실\u00a0수\u00a0있습니다.", "거부", "허용");
                pushPermissionPopup.Cancel_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {

                        AppConfig.ACESS_PUSH = true;
                        AppConfig.PUSH_ENABLE = false;
                        AppConfig.SAVE_ACESS(mContext);
                        AppConfig.SAVE_SETTING(mContext);

                        // step is set to "gps" before showHolidayOrMain; if that call leaves it
                        // unchanged, the next resume runs checkGpsSettings.
                        step = "gps";
                        showHolidayOrMain();               //휴일
                    }
                };
                pushPermissionPopup.OK_Click = new MessagePopup.ClickListener() {
                    @Override
                    public void onClick() {

                        AppConfig.ACESS_PUSH = true;
                        AppConfig.PUSH_ENABLE = true;
                        AppConfig.SAVE_ACESS(mContext);
                        AppConfig.SAVE_SETTING(mContext);

                        step = "gps";
                        showHolidayOrMain();               //휴일
                    }
                };
                pushPermissionPopup.show();
            } else {
                showHolidayOrMain();               //휴일
            }
        }
    }

    private void showUpdateDialog(){
        // No listener is attached here, and step "update" makes each later resume show the popup
        // again once it has closed, so start-up in this class does not move past this step.
        if(updatePopup == null || !updatePopup.isShowing()) {
            step = "update";
            updatePopup = new UpdatePopup(mContext);
            updatePopup.show();
        }
    }

}
