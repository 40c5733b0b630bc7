/*
 * Builds a detail screen for one facility chosen elsewhere in the app and fills it from the
 * server. onCreate reads the facility's code, name, address, coordinates and display type from the
 * launching Intent. For type 4 it requests AED detail. For every other type it requests
 * holiday-hospital detail plus emergency-room notices. Each JSON reply is parsed into the shared
 * hospitalInfo object, which showHospitalInfo and its set* helpers turn into rows, tags and status
 * badges. The like, favorite, share, call and route buttons read that same object later, so their
 * results depend on a detail reply having already been parsed.
 */
package kr.go.mw.Holiday;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.Custom.CustomScrollView;
import kr.go.mw.Dto.BedStatus;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.Map.LikeUtils;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.Popup.SharePopup;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.share.FacebookShare;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.FormRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance serves one facility. Its view references are looked up once in onCreate,
 * and the response callbacks and click handlers reuse them.
 */
public class HolidayHospital extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private FirebaseAnalytics analytics;

    /**
     * Created and started in onCreate and shared by the three Volley requests this screen sends.
     * onDestroy cancels every pending request and stops the queue, so no response callback runs
     * after teardown.
     */
    private RequestQueue requestQueue;
    /**
     * Stays null until onMapReady delivers the map, which is why updateMapMarker checks it before
     * drawing.
     */
    private GoogleMap map;

    LinearLayout backButton = null;
    LinearLayout backButton2 = null;
    TextView titleText = null;
    LinearLayout topMenuBg = null;
    FrameLayout topMenu = null;
    CustomScrollView scrollView = null;
    TextView nameText = null;           //병원명
    TextView infoText = null;           //진료과목
    TextView addrText = null;           //병원주소
    TextView telText = null;            //전화번호

    LinearLayout likeButton = null;     //좋아요 버튼
    LinearLayout favoriteButton = null; //즐겨찾기 버튼
    LinearLayout shareButton = null;    //공유하기 버튼
    LinearLayout callButton = null;     //전화걸기 버튼
    LinearLayout findPathButton = null; //길찾기 버튼

    TextView likeCountText = null;      //좋아요 개수

    LinearLayout goodLayout = null;     //좋아요 체크 레이아웃
    LinearLayout reportButton = null;

    LinearLayout yn1Layout = null;      //운영여부 체크 레이아웃
    LinearLayout yn1Icon = null;        //운영 아이콘
    TextView yn1Text = null;
    LinearLayout yn2Layout = null;      //입원실 체크 레이아웃
    TextView yn2Text = null;
    LinearLayout yn3Layout = null;      //응급실 체크 레이아웃
    TextView yn3Text = null;
    LinearLayout yn4Layout = null;      //야간 체크 레이아웃
    TextView yn4Text = null;
    LinearLayout etcLayout = null;          //응급실 추가사항 레이아웃
    LinearLayout categoryLayout = null;     //분류 레이아웃
    LayoutInflater categoryInflater = null;
    LinearLayout equipLayout = null;        //장비 레이아웃
    LayoutInflater equipInflater = null;
    TextView equipFailText = null;
    LinearLayout opTimeContainer = null;    //진료 시간 컨테이너
    LayoutInflater opTimeInflater = null;

    LinearLayout realTimeLayout = null;     //실시간 정보 레이아웃
    LinearLayout realTimeContainer = null;  //실시간 컨테이너
    LayoutInflater realTimeInflater = null;
    TextView realTimeFailText = null;
    TextView opTimeTitle = null;

    LinearLayout pharmacyLayout;            //약국정보 레이아웃
    LinearLayout publicLayout;              //즉진정보 레이아웃

    //태그와 병원 주요정보 레이아웃
    LinearLayout tagLayout = null;          //태그레이아웃
    LinearLayout infoLayout = null;         //병원 주요정보 레이아웃
    /**
     * Holds the three tag lines in display order. setTags uses its line counter as the index here,
     * so only indices 0 to 2 are valid.
     */
    LinearLayout[] tagContainers = new LinearLayout[3]; // 태그 컨테이너
    LayoutInflater tagInflater = null;

    /**
     * Filled by parseAedDetail or parseHolidayDetail and read by showHospitalInfo and the button
     * handlers. Until a reply is parsed, share, call, route and favorite work with the object's
     * initial field values.
     */
    Hospital_Info hospitalInfo = new Hospital_Info();

    /**
     * Comes from the "type" extra and defaults to 1. Value 3 shows the pharmacy section, 4 selects
     * the AED request and hides tags, and 5 leaves the notice background untouched after parsing.
     */
    int type = 1;
    String hospitalName = "";
    String emogCode = "";
    String addrRoad = "";
    String addrLot = "";
    /**
     * The map marker is placed at this pair from the Intent, not at the server's coordinates
     * stored in hospitalInfo.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Records whether the sliding top header is currently shown, so the scroll listener animates
     * only on a real change of state.
     */
    boolean headerShown = false;
    /**
     * Mirrors whether emogCode is stored as a favorite. The favorite button flips it and keeps the
     * icon in step.
     */
    boolean favorite = false;

    FacebookShare shareHelper = null;
    int shareRequestCode = 64207;

    public HolidayHospital() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holidayhospital);

        init_autoscreen();
        init_fullscreen();

        analytics = FirebaseAnalytics.getInstance(HolidayHospital.this);

        // The queue is started explicitly here. Requests added later by loadAedDetail,
        // loadHolidayDetail and sendLike are dispatched on it.
        requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.start();       //리퀘스트큐 start

        shareHelper = new FacebookShare(mContext);//facebook

        //뒤로 가기 버튼
        backButton = (LinearLayout)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton2 = (LinearLayout)findViewById(R.id.btn_back2);
        backButton2.setOnClickListener(this);

        //서브 타이틀바
        titleText = (TextView)findViewById(R.id.tv_title);
        topMenuBg = (LinearLayout)findViewById(R.id.layout_topmenu_bg);
        topMenuBg.setOnClickListener(this);
        topMenu  = (FrameLayout)findViewById(R.id.layout_topmenu);

        scrollView = (CustomScrollView)findViewById(R.id.sc_holidayhospital);
        // The scroll view reports a direction code. Code 2 reveals the header and code 1 hides it,
        // and any other code is ignored.
        scrollView.OnScrollUpDown = new CustomScrollView.OnScrollUpDownListener(){
            @Override
            public void onChanged(final int type){
                AppConfig.vlog(2, "OnScrollUpDown type : " + type);

                //처음 상단 스크롤
                if(type == 2 && headerShown == false){
                    // The flag is set before the animation starts, so repeated code-2 events while
                    // the header is already shown do not restart the slide-down.
                    headerShown = true;

                    if(topMenuBg != null)
                        topMenuBg.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    Animation mAnimation  = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.slide_down_visble);
                    if(topMenu != null){
                        topMenu.startAnimation(mAnimation);
                        topMenu.setVisibility(View.VISIBLE);
                    }
                }else if(type == 1 && headerShown == true){ //하단으로 스크롤
                    // The header's visibility and transparent background are only changed in
                    // onAnimationEnd. This lets the header stay visible while it slides out
                    // instead of disappearing at once.
                    headerShown = false;

                    final Animation mAnimation  = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_gone);
                    topMenu.startAnimation(mAnimation);

                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(topMenu != null)
                                topMenu.setVisibility(View.GONE);
                            if(topMenuBg != null)
                                topMenuBg.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                }
            }
        };

        opTimeTitle = (TextView)findViewById(R.id.title_holidayhospital_optime);
        //전달받은 병원정보 확인
        Intent intent = getIntent();
        // Missing string extras come back as null. Missing coordinates fall back to the position
        // stored in AppConfig, so the map still centres somewhere meaningful.
        type = intent.getIntExtra("type", 1);
        hospitalName = intent.getStringExtra("name");
        emogCode = intent.getStringExtra("emogcode");
        addrRoad = intent.getStringExtra("addrroad");
        addrLot = intent.getStringExtra("addrlage");
        latitude = intent.getDoubleExtra("lat", AppConfig.getLat(mContext));
        longitude = intent.getDoubleExtra("lon", AppConfig.getLon(mContext));

        AppConfig.vlog(2, "HolidayHospital type : " + type);
        AppConfig.vlog(2, "HolidayHospital name : " + hospitalName);
        AppConfig.vlog(2, "HolidayHospital emogcode : " + emogCode);
        AppConfig.vlog(2, "HolidayHospital addrroad : " + addrRoad);
        AppConfig.vlog(2, "HolidayHospital addrlage : " + addrLot);
        AppConfig.vlog(2, "HolidayHospital lat : " + latitude);
        AppConfig.vlog(2, "HolidayHospital lon : " + longitude);


        nameText = (TextView)findViewById(R.id.tv_holidayhospital_name);
        infoText = (TextView)findViewById(R.id.tv_holidayhospital_info);
        addrText = (TextView)findViewById(R.id.tv_holidayhospital_addr);
        telText = (TextView)findViewById(R.id.tv_holidayhospital_tel);

        likeCountText = (TextView)findViewById(R.id.tv_holidayhospital_like);
        likeButton = (LinearLayout) findViewById(R.id.btn_holidayhospital_like);
        favoriteButton = (LinearLayout) findViewById(R.id.btn_holidayhospital_favorite);
        shareButton = (LinearLayout) findViewById(R.id.btn_holidayhospital_share);
        callButton = (LinearLayout) findViewById(R.id.btn_holidayhospital_call);
        findPathButton = (LinearLayout) findViewById(R.id.btn_holidayhospital_findpath);

        likeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        findPathButton.setOnClickListener(this);

        goodLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_good);
        reportButton = (LinearLayout) findViewById(R.id.btn_holidayhospital_report);
        reportButton.setOnClickListener(this);

        yn1Layout = (LinearLayout)findViewById(R.id.layout_holidayhospital_yn1);
        yn1Icon = (LinearLayout)findViewById(R.id.ico_holidayhospital_yn1);
        yn1Text = (TextView)findViewById(R.id.tv_holidayhospital_yn1);
        yn2Layout = (LinearLayout)findViewById(R.id.layout_holidayhospital_yn2);
        yn2Text = (TextView)findViewById(R.id.tv_holidayhospital_yn2);
        yn3Layout = (LinearLayout)findViewById(R.id.layout_holidayhospital_yn3);
        yn3Text = (TextView)findViewById(R.id.tv_holidayhospital_yn3);
        yn4Layout = (LinearLayout)findViewById(R.id.layout_holidayhospital_yn4);
        yn4Text = (TextView)findViewById(R.id.tv_holidayhospital_yn4);
        etcLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_etc);
        categoryLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_category);
        categoryInflater = getLayoutInflater();

        equipLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_equip);
        equipInflater = getLayoutInflater();

        equipFailText = (TextView)findViewById(R.id.tv_holidayhospital_equip_fail);

        opTimeContainer = (LinearLayout)findViewById(R.id.container_holidayhospital_optime);
        opTimeInflater = getLayoutInflater();

        realTimeLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_realtime);
        realTimeContainer = (LinearLayout)findViewById(R.id.container_holidayhospital_realtime);
        realTimeInflater = getLayoutInflater();
        LinearLayout line_realTime = (LinearLayout)findViewById(R.id.line_holidayhospital_realtime); //실시간 선
        realTimeFailText = (TextView)findViewById(R.id.tv_holidayhospital_realtime_fail);

        // Name and address from the Intent are shown right away. showHospitalInfo overwrites them
        // with the server's values once the detail reply arrives.
        titleText.setText(hospitalName);//제목
        nameText.setText(hospitalName); //병원명
        addrText.setText(addrRoad);

        // The favorite check is keyed by emogCode alone, so it works before any detail reply has
        // been received.
        favorite = FavoriteUtils.CheckFavorite(mContext, emogCode);
        setFavoriteIcon(favorite);

        tagLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_tag);
        infoLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_infomation);
        tagContainers[0] = (LinearLayout)findViewById(R.id.container_holidayhospital_tag1);
        tagContainers[1] = (LinearLayout)findViewById(R.id.container_holidayhospital_tag2);
        tagContainers[2] = (LinearLayout)findViewById(R.id.container_holidayhospital_tag3);
        tagInflater = getLayoutInflater();

        ViewGroup infoBackground = (ViewGroup)this.findViewById(R.id.layout_holidayhospital_msg);
        // The notice background starts hidden. Only parseHolidayDetail makes it visible, either
        // when emogbaby is "04" or when the request fails.
        infoBackground.setVisibility(View.INVISIBLE);

        //약국 레이아웃 추가
        pharmacyLayout = (LinearLayout)findViewById(R.id.layout_pharmacy);
        //즉진 레이아웃 추가
        publicLayout = (LinearLayout)findViewById(R.id.layout_holidayhospital_public);

        // Pharmacies relabel the opening-hours section and reveal the extra pharmacy layout. The
        // data still comes from the holiday-detail request.
        if(type == 3){
            opTimeTitle.setText("운영시간");
            pharmacyLayout.setVisibility(View.VISIBLE);
        }

        // AED entries have no tags or facility info block, so both are hidden before the
        // AED-specific request is sent.
        if(type == 4){//AED
            tagLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);

            loadAedDetail(emogCode);
        }
        else{//AED 아닌땐 Holiday사용
            // The detail request and the emergency-notice request run independently. Each one
            // fills its own part of the screen whenever its reply arrives.
            loadHolidayDetail(emogCode);
            // 응급실공지사항
            LinearLayout emgmsgLayout = findViewById(R.id.layout_holidayhospital_emgmsg);
            loadEmgMsg(emogCode, emgmsgLayout);
        }
        // The map loads asynchronously, and onMapReady places the marker later. A layout without
        // the map fragment would make this lookup return null.
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //알림 메시지
        MessagePopup popup = new MessagePopup(mContext, "알림", "운영시간은 변동될 수 있으므로, 전화 확인 후 이용하세요.", "", "확인");
        // Both handlers are empty. Either button only dismisses the popup, which is shown on every
        // open of this screen.
        popup.Cancel_Click = new MessagePopup.ClickListener(){

            @Override
            public void onClick() {
            }
        };
        popup.OK_Click = new MessagePopup.ClickListener(){

            @Override
            public void onClick() {
            }
        };
        popup.show();
    }

    @Override
    public void onDestroy(){
        // The filter accepts every request, so all pending detail and like calls are cancelled
        // before the activity's views go away. Their listeners then never fire.
        if(requestQueue != null){
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    //모든 요청에 대해 처리한다.
                    return true;
                }
            });
            requestQueue.stop();
        }

        AppConfig.vlog(2, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause(){

        AppConfig.vlog(2, "onPause");
        super.onPause();
    }

    @Override
    public void onResume(){

        AppConfig.vlog(2, "onResume");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same FinishAnim path as the on-screen back buttons instead of the
        // default finish.
        FinishAnim();
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        // Both back buttons close the screen. Only btn_back2 first sets the detail flag in
        // AppConfig, which other screens can read.
        if ( i == R.id.btn_back || i == R.id.btn_back2) {
            if(i == R.id.btn_back2){
                AppConfig.setIsDetail(mContext, true);
            }
            FinishAnim();
        }
        else if ( i == R.id.btn_holidayhospital_like) {
            // The like check is local and keyed by emogCode. Once handleLikeResponse records a
            // successful like, pressing again only shows a toast and sends nothing.
            if(LikeUtils.CheckLike(mContext, emogCode)){
                Toast.makeText(mContext, "이미 좋아요를 했습니다.", Toast.LENGTH_SHORT).show();
            }
            else{
                sendLike(emogCode);
            }
        }
        else if ( i == R.id.btn_holidayhospital_favorite) {
            // The local flag and icon change first, then hospitalInfo is removed from or added to
            // the stored favorites. Before the detail reply, that object holds only its initial
            // values.
            if(favorite){//즐겨찾기 해제
                favorite = false;
                setFavoriteIcon(false);

                FavoriteUtils.del(mContext, hospitalInfo);
            }
            else{//즐겨찾기 추가
                // Favorites() runs before the local state changes and before hospitalInfo is
                // stored.
                Favorites();

                favorite = true;
                setFavoriteIcon(true);

                FavoriteUtils.add(mContext, hospitalInfo);
            }

        }
        else if ( i == R.id.btn_holidayhospital_share) {
            Bundle params = new Bundle();
            params.putString("공유하기", "공유하기");
            this.analytics.logEvent("공유하기", params);

            // All share fields come from hospitalInfo, so the numeric type and coordinates are
            // converted to strings for the popup. The thumbnail address is a fixed constant.
            String type_string = String.valueOf(hospitalInfo.type);
            String lat_string = String.valueOf(hospitalInfo.lat);
            String lon_string = String.valueOf(hospitalInfo.lon);

            String defaultthumbUrl = "http://media.example/file/display_image.do?fileitemno=10253";
            SharePopup sharePopup = new SharePopup(mContext, shareHelper, defaultthumbUrl, hospitalInfo.emogdesc, hospitalInfo.emogdetl, hospitalInfo.emogcode, type_string, hospitalInfo.addrroad, hospitalInfo.addrlage, lat_string, lon_string);
            sharePopup.show();
        }
        else if ( i == R.id.btn_holidayhospital_call) {
            Bundle params = new Bundle();
            params.putString("전화", "전화");
            this.analytics.logEvent("전화", params);

            // Dials the number parsed from the server, not anything passed in the Intent.
            CallPhone(hospitalInfo.tel);
        }
        else if ( i == R.id.btn_holidayhospital_findpath) {
            Bundle params = new Bundle();
            params.putString("길찾기", "길찾기");
            this.analytics.logEvent("길찾기", params);

            // The route starts at the stored current position and ends at the server coordinates
            // in hospitalInfo. These can differ from the map marker, which uses the Intent's
            // coordinates.
            double sLat = AppConfig.getLat(mContext);
            double sLon = AppConfig.getLon(mContext);
            double dLat = hospitalInfo.lat;
            double dLon = hospitalInfo.lon;
            FindPathFromDaumMap(sLat, sLon, dLat, dLon);
        }
        else if ( i == R.id.btn_holidayhospital_report) {
            // The report screen gets the Intent's name and code, so it works even if the detail
            // request failed.
            Intent intent = new Intent(mContext, Report_AgreeView.class);
            intent.putExtra("name", hospitalName);
            intent.putExtra("emogcode", emogCode);
            this.MoveToActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConfig.vlog(2, "onActivityResult requestCode : " + requestCode);
        AppConfig.vlog(2, "onActivityResult resultCode : " + resultCode);

        // Only the share result code is handled. Any result other than RESULT_OK shows a toast,
        // and every other request code is only logged.
        if(requestCode == shareRequestCode){
            if(resultCode != Activity.RESULT_OK)
                Toast.makeText(mContext, "페이스북으로 공유할 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the AED detail request for one code. parseAedDetail handles the reply on the main
     * thread, and a network error only shows a toast.
     */
    private void loadAedDetail(String emogcode) {
        // AppConfig keeps one shared query-parameter buffer. It is cleared before adding this
        // request's parameters so values from an earlier request do not leak into the URL.
        if (!AppConfig.getParam().isEmpty()) {
            AppConfig.setEmptyParam();
        }

        AppConfig.addParam("emogcode", emogcode);

        // getParam() has to be read after every addParam call, because the URL is built from the
        // buffer's contents at this moment.
        String url = AppConfig.SERVER_IP + "InquiryAedDetail.do" + AppConfig.getParam();
        AppConfig.vlog(2, "InquiryAedDetail URL : " + url);
        FormRequest mRequest = new FormRequest<String>(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseAedDetail(response);
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                        Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        requestQueue.add(mRequest);
    }

    /**
     * Uses ApiTask with its own parameter list instead of the shared AppConfig buffer, so it does
     * not touch the Volley requests built at the same time. The progress indicator is turned off
     * for this background request.
     */
    private void loadEmgMsg(String emogcode, final LinearLayout msgLayout) {
        ApiTask loadTask = new ApiTask(mContext);
        loadTask.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String result) {
                showEmgMsg(result, msgLayout);
            }
        };

        loadTask.addParam("osType", "A");
        loadTask.addParam("emcOrgCod", emogcode);
        loadTask.show_progress = false;
        String params[] = {"InquiryEmgRoomMsg.do"};
        loadTask.execute(params);
    }

    /**
     * Requests holiday detail for one code. The search type sent along comes from the global
     * search option, not from this screen's type extra.
     */
    private void loadHolidayDetail(String emogcode) {
        if (!AppConfig.getParam().isEmpty()) {
            AppConfig.setEmptyParam();
        }

        String searchType = "";
        // Options 1 to 5 map to E, H, P, A and M. For example, option 3 sends "P". Any other value
        // leaves searchType empty, and it is still added as a parameter.
        switch (AppConfig.arround_option_SearchType) {
            case 1:
                searchType = "E";
                break;
            case 2:
                searchType = "H";
                break;
            case 3:
                searchType = "P";
                break;
            case 4:
                searchType = "A";
                break;
            case 5:
                searchType = "M";
                break;
        }
        AppConfig.addParam("searchType", searchType);
        AppConfig.addParam("emogcode", emogcode);

        String url = AppConfig.SERVER_IP + "InquiryHolidayDetail.do" + AppConfig.getParam();
        AppConfig.vlog(2, "InquiryHolidayDetail URL : " + url);
        FormRequest mRequest = new FormRequest<String>(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseHolidayDetail(response);
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                        Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        requestQueue.add(mRequest);
    }

    /**
     * Posts one like for the code. handleLikeResponse updates the counter and the local like
     * record only when the server answers "0000".
     */
    private void sendLike(String emogcode) {
        if (!AppConfig.getParam().isEmpty()) {
            AppConfig.setEmptyParam();
        }

        AppConfig.addParam("osType", "A");
        AppConfig.addParam("emogcode", emogcode);

        String url = AppConfig.SERVER_IP + "Liked.do" + AppConfig.getParam();
        AppConfig.vlog(2, "Liked URL : " + url);
        FormRequest mRequest = new FormRequest<String>(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleLikeResponse(response);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
            }
        }
        );
        requestQueue.add(mRequest);
    }

    /**
     * Turns an AED reply into hospitalInfo and displays it. On a failed envelope it shows a popup
     * with the server's msg instead.
     */
    private void parseAedDetail(String result) {
        String retCode = null;
        String msg = null;
        JSONObject data = null;

        try {
            JSONObject obj = new JSONObject(result);
            retCode = obj.getString("retCode");
            msg = obj.getString("msg");
            data = obj.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "병원상세 오류 : " + e.getMessage());
        }

        // retCode stays null if the envelope fails to parse, so "0000".equals(...) routes that
        // case, like a "0000" answer without data, to the else branch. The else branch then shows
        // a popup whose message may be null.
        if ("0000".equals(retCode) && data != null) {
            try {
                // All fields are read before any is assigned. So if one key is missing, the
                // JSONException skips every assignment, and hospitalInfo keeps its earlier
                // contents.
                String emogcode = data.getString("emogcode");
                String emogdesc = data.getString("title");
                String addrroad = data.getString("addrroad");
                String subTitle = data.getString("subTitle");
                String mngOrgNam = data.getString("mngOrgNam");
                String operationyn = data.getString("operationyn");
                String istMthTyp = data.getString("istMthTyp");
                String addrlage = data.getString("addrlage");
                String tel = data.getString("tel");
                String istEtc = data.getString("istEtc");
                double lat = data.getDouble("lat");
                double lon = data.getDouble("lon");

                // Type is fixed at 4 here, whatever the Intent said, so shared entries and
                // favorites are tagged as AED.
                hospitalInfo.type = 4;
                hospitalInfo.emogcode = emogcode;
                hospitalInfo.emogdesc = emogdesc;
                hospitalInfo.addrroad = addrroad;
                hospitalInfo.addrlage = addrlage;
                hospitalInfo.tel = tel;
                hospitalInfo.lat = lat;
                hospitalInfo.lon = lon;
                hospitalInfo.operationYn = operationyn;
                // The secondary text joins four fields with newlines. For example, subTitle
                // "Lobby", method "Wall", organisation "Office" and note "1F" give four lines in
                // that order.
                hospitalInfo.emogdetl = subTitle + "\n" + istMthTyp + "\n" + mngOrgNam + "\n" + istEtc;
                hospitalInfo.subTitle = subTitle;
            } catch (JSONException e) {
                AppConfig.vlog(2, "병원상세 오류 : " + e.getMessage());
            }
            // This runs even after a field-level JSONException, so the screen is redrawn from
            // whatever hospitalInfo already held.
            showHospitalInfo(hospitalInfo);
        } else {
            AppConfig.vlog(2, "병원상세 오류 retCode : " + retCode);

            ShowPopup("검색결과", msg);
        }
    }

    /**
     * Shows up to two emergency-room notices from symBlkMsgList. Entries after the second are
     * ignored, and an empty list or a failed envelope leaves the layout as it was.
     */
    private void showEmgMsg(String result, LinearLayout emgLayout) {
        String retCode = null;
        String msg = null;
        JSONObject data = null;

        try {
            JSONObject obj = new JSONObject(result);
            retCode = obj.getString("retCode");
            msg = obj.getString("msg");
            data = obj.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }

        if ("0000".equals(retCode) && data != null) {
            try {
                JSONArray symBlkMsgList = data.getJSONArray("symBlkMsgList");
                int count = symBlkMsgList.length();

                // The container is made visible only when at least one notice exists. Each of the
                // two fixed slots is revealed individually.
                if (count > 0) { // 안내메시지가 일이상 있는경우
                    emgLayout.setVisibility(View.VISIBLE);
                    String title1 = symBlkMsgList.getJSONObject(0).getString("msg");
                    LinearLayout msgLayout1 = emgLayout.findViewById(R.id.layout_holidayhospital_emgmsg1);
                    TextView msgText1 = emgLayout.findViewById(R.id.tv_holidayhospital_emgmsg1);
                    msgLayout1.setVisibility(View.VISIBLE);
                    msgText1.setText(title1);

                    // The second slot is filled only for two or more notices. With exactly one,
                    // slot 2 keeps its layout-defined visibility.
                    if (count >= 2) {
                        String title2 = symBlkMsgList.getJSONObject(1).getString("msg");
                        LinearLayout msgLayout2 = emgLayout.findViewById(R.id.layout_holidayhospital_emgmsg2);
                        TextView msgText2 = emgLayout.findViewById(R.id.tv_holidayhospital_emgmsg2);
                        msgLayout2.setVisibility(View.VISIBLE);
                        msgText2.setText(title2);
                    }
                }
            } catch (JSONException e) {
                AppConfig.vlog(2, "오류 : " + e.getMessage());
            }
        } else {
            AppConfig.vlog(2, "오류 retCode : " + retCode);
        }
    }

    /**
     * Parses holiday detail in two stages: the static detailInfo block, then the realTimeInfo bed
     * list. Only after both succeed is the screen drawn and the notice background updated.
     */
    private void parseHolidayDetail(String result) {
        String retCode = null;
        String msg = null;
        JSONObject data = null;

        try {
            JSONObject obj = new JSONObject(result);
            retCode = obj.getString("retCode");
            msg = obj.getString("msg");
            data = obj.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "병원상세 오류 : " + e.getMessage());
        }

        if ("0000".equals(retCode) && data != null) {
            // Declared outside the first try so the second stage can still read it when choosing
            // the notice background's visibility.
            String emogbaby;
            try {
                String emogcode;
                String emogDesc;
                String category1;
                String category2;
                String addrRoad;
                String addrLot;
                String tel;
                double lat;
                double lon;
                String emogeryn;
                String emogpryn;
                String nightcareyn;
                String liststr;
                String bscdDesc;
                String emogTag;
                String emogplnp;
                int like;
                String emoggdyn;
                String emcEtc;

                JSONObject detailInfo = data.getJSONObject("detailInfo");

                emogcode = detailInfo.getString("emogcode");
                emogDesc = detailInfo.getString("title");
                category1 = detailInfo.getString("category1");
                category2 = detailInfo.getString("category2");
                addrRoad = detailInfo.getString("addrroad");
                addrLot = detailInfo.getString("addrlage");
                tel = detailInfo.getString("tel");
                lat = detailInfo.getDouble("lat");
                lon = detailInfo.getDouble("lon");

                emogeryn = detailInfo.getString("emogeryn");
                emogpryn = detailInfo.getString("emogpryn");
                nightcareyn = detailInfo.getString("nightcareyn");
                liststr = detailInfo.getString("liststr");
                bscdDesc = detailInfo.getString("bscddesc");
                emogTag = detailInfo.getString("emogtag");
                emogplnp = detailInfo.getString("emogplnp");
                emogbaby = detailInfo.getString("emogbaby");

                try {
                    // emoglike arrives as a string and is converted to a number. If the key is
                    // missing, the count is treated as 0 instead of aborting the parse.
                    like = Integer.valueOf(detailInfo.getString("emoglike")); //좋아요
                } catch (JSONException e) {
                    AppConfig.vlog(2, "emoglike error : " + e.getMessage());
                    like = 0;
                }

                emoggdyn = detailInfo.getString("emoggdyn");
                emcEtc = detailInfo.getString("emcEtc");

                hospitalInfo.type = type;
                hospitalInfo.emogcode = emogcode;
                hospitalInfo.emogdesc = emogDesc;
                hospitalInfo.category1 = category1;
                hospitalInfo.category2 = category2;

                // The secondary line lists category2 before category1. For example, category1
                // "Clinic" and category2 "Pediatrics" give "Pediatrics, Clinic".
                String subTitle = category2 + ", " + category1;
                hospitalInfo.emogdetl = subTitle;

                hospitalInfo.addrroad = addrRoad;
                hospitalInfo.addrlage = addrLot;
                hospitalInfo.tel = tel;
                hospitalInfo.lat = lat;
                hospitalInfo.lon = lon;


                hospitalInfo.emogeryn = emogeryn;
                // The server sends only Y/N flags for these services. The badge texts are fixed
                // here and shown by showHospitalInfo when the matching flag is "Y".
                hospitalInfo.emogerMsg = "응급실운영";
                hospitalInfo.emogpryn = emogpryn;
                hospitalInfo.emogprMsg = "입원실운영";
                hospitalInfo.nightcareyn = nightcareyn;
                hospitalInfo.nightcareMsg = "소아 야간진료";
                hospitalInfo.liststr = liststr;
                hospitalInfo.bscddesc = bscdDesc;
                hospitalInfo.emogtag = emogTag;
                hospitalInfo.emoglike = like;
                hospitalInfo.emoggdyn = emoggdyn;
                hospitalInfo.emcEtc = emcEtc;

                hospitalInfo.emogplnp = emogplnp;

                int count = 0;
                // Reads the key pairs emcDay1Str/emcTme1 through emcDay14Str/emcTme14. Pairs with
                // an empty day are dropped and the rest are packed from slot 0. For example, if
                // day 1 is empty and day 2 is filled, day 2 lands in slot 0.
                for(int i = 1; i < 15; i++) {
                    String key1 = String.format("emcDay%dStr", i);
                    String key2 = String.format("emcTme%d", i);

                    String day = detailInfo.getString(key1);
                    String time = detailInfo.getString(key2);

                    // Only the day text decides whether a slot is kept. A filled day with an empty
                    // time is still stored, and the empty string is shown.
                    if(!day.isEmpty()) {
                        hospitalInfo.emcDay[count] = day;
                        hospitalInfo.emcTme[count] = time;

                        count++;
                    }
                }
            } catch (JSONException e) {
                AppConfig.vlog(2, "병원상세 오류 : " + e.getMessage());
                // A missing static field ends the whole parse here. Nothing is redrawn, and
                // realTimeInfo is not read.
                return;
            }

            try {
                // hospitalInfo lives as long as the activity. Without this clear, every parsed
                // reply would add its bed rows on top of the previous ones.
                hospitalInfo.rData.clear();     //병원상세 풀어서 실시간정보 받을때마다 누적되지 않도록 초기화

                JSONArray realTimeInfo = data.getJSONArray("realTimeInfo");
                int count = realTimeInfo.length();

                for(int i = 0; i < count; i++) {
                    String name = realTimeInfo.getJSONObject(i).getString("name");
                    String cnt = realTimeInfo.getJSONObject(i).getString("cnt");
                    String holdyn = realTimeInfo.getJSONObject(i).getString("holdyn");
                    String state = realTimeInfo.getJSONObject(i).getString("state");
                    String bedyn = realTimeInfo.getJSONObject(i).getString("bedyn");

                    BedStatus bedStatus = new BedStatus();
                    bedStatus.name = name;
                    // Only the "null " prefix with its trailing space is removed for display. The
                    // filter below still tests the raw cnt. For example, "null 3" is shown as "3"
                    // and kept, while a raw value containing "null" and the unavailable phrase is
                    // skipped.
                    bedStatus.cnt = cnt.replaceAll("null ", "");
                    bedStatus.holdyn = holdyn;
                    bedStatus.state = state;
                    bedStatus.bedyn = bedyn;

                    // 현재정보 수신 불가이면서 병원 이용불가인 항목은 추가하지 않는다.
                   if(cnt.contains("null")){
                       if(cnt.contains("병원 이용불가")){
                           ;//nothing
                       }else {
                            hospitalInfo.rData.add(bedStatus);
                       }
                    } else{
                        hospitalInfo.rData.add(bedStatus);
                    }

                }


                // Drawing happens only after the bed list is rebuilt, so setRealTime sees the
                // current rows.
                showHospitalInfo(hospitalInfo);

                // For type 5 the background keeps its initial INVISIBLE state. Other types show it
                // only when emogbaby equals "04".
                if(type != 5){
                    ViewGroup infobackground = (ViewGroup)this.findViewById(R.id.layout_holidayhospital_msg);
                    if(emogbaby.equals("04")){
                        infobackground.setVisibility(View.VISIBLE);
                    }
                    else{
                        infobackground.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "병원상세 실시간정보 오류 : " + e.getMessage());
            }
        } else {
            // A failed or empty envelope reveals the notice background and shows the server's msg
            // in a popup. The popup text can be null if the envelope did not parse.
            ViewGroup infobackground = (ViewGroup)this.findViewById(R.id.layout_holidayhospital_msg);
            infobackground.setVisibility(View.VISIBLE);
            AppConfig.vlog(2, "병원상세 오류 retCode : " + retCode);

            ShowPopup("검색결과", msg);
        }
    }

    /**
     * A reply that fails to parse counts as a failure, so the popup appears and nothing local
     * changes. Only "0000" updates the counter and the stored like record.
     */
    private void handleLikeResponse(String result) {
        // 응답 처리 로직
        String retCode = null;
        try {
            JSONObject obj = new JSONObject(result);
            retCode = obj.getString("retCode");
        } catch (JSONException e) {
            AppConfig.vlog(2, "좋아요 오류 : " + e.getMessage());

            ShowPopup("알림", "좋아요를 실패 했습니다.");
            return;
        }
        if (retCode.equals("0000")) {
            hospitalInfo.emoglike++;    //좋아요 +1, 추후 서버에 다시 요청하지 않고 클라이언트에 즉시 반영

            if(likeCountText != null) { //좋아요 +1
                likeCountText.setText("" + hospitalInfo.emoglike);
            }

            if(mContext != null){
                // Storing the like locally is what later makes CheckLike block a second like for
                // this code from the like button.
                LikeUtils.add(mContext, hospitalInfo);
            }

            ShowPopup("알림", "좋아요를 했습니다.");
        } else {
            AppConfig.vlog(2, "좋아요 오류 retCode : " + retCode);

            ShowPopup("알림", "좋아요를 실패 했습니다.");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Scroll gestures are turned off so the small preview map does not take over the screen's
        // vertical scrolling. The marker is placed as soon as the map exists.
        this.map = map;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setScrollGesturesEnabled(false); // 스크롤 제스처 비활성화

        updateMapMarker();
    }

    /**
     * Adds a titled marker at the Intent coordinates and moves the camera there at zoom 17, a
     * street-level view. It does nothing if the map is not ready yet.
     */
    private void updateMapMarker() {
        if (map != null) {
            LatLng point = new LatLng(latitude, longitude);
            map.addMarker(new MarkerOptions().position(point).title(hospitalName));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
        }
    }

    /**
     * Pushes every hospitalInfo field onto the screen, then rebuilds the hours, extra-notes,
     * category, equipment, bed and tag sections. Repeated calls replace rows, because each helper
     * clears its container first.
     */
    private void showHospitalInfo(Hospital_Info info) {
        if(nameText != null)
            nameText.setText(info.emogdesc);
        if(infoText != null)
            infoText.setText(info.emogdetl);
        if(addrText != null)
            addrText.setText(info.addrroad);
        if(telText != null)
            telText.setText(info.tel);
        // The count is read from the hospitalInfo field rather than from the info argument. The
        // two are the same object at every call in this class.
        if(likeCountText != null) //좋아요 개수
            likeCountText.setText("" + hospitalInfo.emoglike);

        // The recommendation badge shows only for an exact "Y". Any other value hides it.
        if(goodLayout != null){ // 추천
            if(info.emoggdyn.equals("Y")){
                goodLayout.setVisibility(View.VISIBLE);
            }
            else{
                goodLayout.setVisibility(View.GONE);
            }
        }

        // operationYn "Y" picks the grey clock icon and grey text. Any other value picks the red
        // icon and red text.
        if(yn1Icon != null && yn1Text != null){ // 운영 01
            if(info.operationYn.equals("Y")){
                yn1Icon.setBackgroundResource(R.drawable.ico_check_clock);
                yn1Text.setTextColor(Color.parseColor("#757575"));
            }
            else{
                yn1Icon.setBackgroundResource(R.drawable.ico_check_clock_red);
                yn1Text.setTextColor(Color.parseColor("#FB6262"));
            }
        }

        if(yn1Text != null){
            yn1Text.setText(info.operationMsg);
        }

        //즉진정보
        if(publicLayout != null){
            // The walk-in section is revealed only for type 3 with emogplnp "Y". Nothing here
            // hides it again on later calls.
            if(info.type == 3){
                if(info.emogplnp.equals("Y")){
                    yn1Layout.setVisibility(View.VISIBLE);
                    publicLayout.setVisibility(View.VISIBLE);
                }
            }
         }



        if(yn2Layout != null){ // 입원실 운영
            if(info.emogpryn.equals("Y")){
                yn2Layout.setVisibility(View.VISIBLE);
                if(yn2Text != null)
                    yn2Text.setText(info.emogprMsg);
            }
            else{
                yn2Layout.setVisibility(View.GONE);
            }
        }

        if(yn3Layout != null){ // 응급실 운영
            if(info.emogeryn.equals("Y")){
                yn3Layout.setVisibility(View.VISIBLE);
                if(yn3Text != null)
                    yn3Text.setText(info.emogerMsg);
            }
            else{
                yn3Layout.setVisibility(View.GONE);
            }
        }

        if(yn4Layout != null){ // 소아 야간진료
            if(info.nightcareyn.equals("Y")){
                yn4Layout.setVisibility(View.VISIBLE);
                if(yn4Text != null){
                    String yn4Msg = "소아 야간진료";
                    // A custom night-care label replaces the default only when it is longer than
                    // two characters. Shorter values such as "Y" fall back to the default text.
                    if(info.nightcareMsg.length() > 2){
                        yn4Msg = info.nightcareMsg;
                    }
                    yn4Text.setText(yn4Msg);
                }
            }
            else{
                yn4Layout.setVisibility(View.GONE);
            }
        }


        //운영시간(OpTime)설정
        setOpTime();
        //응급실 추가사항 설정
        setEtc(info.emcEtc);
        //분류 설정
        setCategory(info.liststr);
        //장비 설정
        setEquip(info.bscddesc);

        //실시간 정보(응급실) 설정
        setRealTime(info.rData);


        //AED 이외에는 Tag설정
        if(type != 4){
            // Uses the activity's Intent type, not info.type, to decide whether tags are drawn.
            setTags(info.emogtag);
        }
    }

    /**
     * The bookmark drawable reflects the passed state, pressed for a favorite and normal
     * otherwise. Callers update the favorite field separately.
     */
    private void setFavoriteIcon(boolean favorite) {
        if(favoriteButton != null){
            int resourceId = favorite ? (R.drawable.btn_bookmark_p) : (R.drawable.btn_bookmark_n);
            favoriteButton.setBackgroundResource(resourceId);
        }
    }

    /**
     * Lays out comma-separated categories two per row. For example, "A,B,C" gives the rows A|B and
     * C|blank.
     */
    public void setCategory(String str) {
        AppConfig.vlog(2, "setCategory : " + str);

        if(categoryLayout != null){
            categoryLayout.removeAllViews();
        }

        // String.split drops trailing empty strings. So "," yields zero entries, while an empty
        // string yields one blank entry and one row with empty texts.
        String[] data = str.split(",");
        int totalCount = data.length;

        AppConfig.vlog(2, "setCategory size : " + totalCount);

        // With zero entries, the equipment fail text is shown and no rows are added. Otherwise
        // that text is hidden before the rows are built.
        if(equipFailText != null){
            if(data == null || totalCount == 0){
                equipFailText.setVisibility(View.VISIBLE);
                return;
            }
            else{
                equipFailText.setVisibility(View.GONE);
            }
        }

        // The index steps by two, and the second cell is filled only when a partner exists. This
        // keeps an odd count from reading past the array.
        for(int i = 0; i < totalCount; i+=2){
            AppConfig.vlog(2, "setCategory data[" + i + "] : " + data[i]);

            if(categoryInflater != null){
                LinearLayout categorylayout = (LinearLayout)categoryInflater.inflate(R.layout.category_row, null);

                TextView category1 = (TextView)categorylayout.findViewById(R.id.tv_category_row_cate1);
                TextView category2 = (TextView)categorylayout.findViewById(R.id.tv_category_row_cate2);
                category1.setText(data[i]);

                String category2Str = "";
                if((i+1) <totalCount){
                    AppConfig.vlog(2, "setCategory data[" + (i+1) + "] : " + data[i+1]);
                    category2Str = data[i+1];
                }
                category2.setText(category2Str);
                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, categorylayout);

                categoryLayout.addView(categorylayout);
            }
        }
    }

    /**
     * Uses the same two-per-row layout as setCategory for the equipment list. It has no separate
     * empty-list message, so an empty string still produces one blank row.
     */
    public void setEquip(String str) {

        AppConfig.vlog(2, "setEquip : " + str);

        if(equipLayout != null){
            equipLayout.removeAllViews();
        }

        String[] data = str.split(",");
        int totalCount = data.length;

        AppConfig.vlog(2, "setCategory size : " + totalCount);

        // Each inflated row is passed to ScreenUtil.AdjustScreen before it is attached, so its
        // size follows the screen height like the other row types.
        for(int i = 0; i < totalCount; i+=2){
            AppConfig.vlog(2, "setCategory data[" + i + "] : " + data[i]);

            if(equipInflater != null){
                LinearLayout categorylayout = (LinearLayout)equipInflater.inflate(R.layout.category_row, null);

                TextView equip1 = (TextView)categorylayout.findViewById(R.id.tv_category_row_cate1);
                TextView equip2 = (TextView)categorylayout.findViewById(R.id.tv_category_row_cate2);
                equip1.setText(data[i]);

                String equip2Str = "";
                if((i+1) <totalCount){
                    AppConfig.vlog(2, "setCategory data[" + (i+1) + "] : " + data[i+1]);
                    equip2Str = data[i+1];
                }
                equip2.setText(equip2Str);
                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, categorylayout);

                equipLayout.addView(categorylayout);
            }
        }
    }

    /**
     * Replaces the extra-notes area with a single plain TextView holding the server text. A null
     * text simply shows nothing.
     */
    public void setEtc(String str) {

        if(etcLayout != null){
            etcLayout.removeAllViews();
        }

        TextView etc1 = new TextView(HolidayHospital.this);
        etc1.setText(str);
        etcLayout.addView(etc1);
    }

    /**
     * Draws one row per opening-hours slot from hospitalInfo. It reads slots 0 to 13 and skips a
     * slot only when both its day and its time are null.
     */
    public void setOpTime() {
        AppConfig.vlog(2, "setRealTime");
        if(opTimeContainer != null){
            opTimeContainer.removeAllViews();
        }

        int totalCount = 14;
        for(int i = 0; i < totalCount; i++){
            String day = hospitalInfo.emcDay[i];
            String time = hospitalInfo.emcTme[i];

            // Because parseHolidayDetail packs kept slots from index 0, the filled slots come
            // first. Later null slots are skipped without leaving gaps.
            if (day == null && time == null)
                continue;

            AppConfig.vlog(2, "setRealTime emcDay[" + i + "] : " + day);
            AppConfig.vlog(2, "setRealTime emcTme[" + i + "] : " + time);

            if(opTimeInflater != null){
                LinearLayout opTimeRow = (LinearLayout)opTimeInflater.inflate(R.layout.realtime_row, null);

                TextView emcDay = (TextView)opTimeRow.findViewById(R.id.tv_realtime_row_name);
                TextView emcTime = (TextView)opTimeRow.findViewById(R.id.tv_realtime_row_cnt);
                emcDay.setText(day);
                emcTime.setText(time);

                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, opTimeRow);

                opTimeContainer.addView(opTimeRow);
            }
        }
    }

    /**
     * Draws one name/count row per bed entry. An empty or null list hides the section and shows
     * the fail text instead.
     */
    public void setRealTime(ArrayList<BedStatus> rData) {
        AppConfig.vlog(2, "setRealTime");
        if(realTimeContainer != null){
            realTimeContainer.removeAllViews();
        }

        // The early return happens only when both views exist. Without them, a null list would
        // reach the size call below.
        if(realTimeLayout != null && realTimeFailText != null){
            if(rData == null || rData.size() == 0){
                realTimeLayout.setVisibility(View.GONE);
                realTimeFailText.setVisibility(View.VISIBLE);

                return;
            }
            else{
                realTimeLayout.setVisibility(View.VISIBLE);
                realTimeFailText.setVisibility(View.GONE);
            }
        }

        int totalCount = rData.size();

        AppConfig.vlog(2, "setRealTime size : " + totalCount);

        for(int i = 0; i < totalCount; i++){
            String classDesc = rData.get(i).name;
            String capa = rData.get(i).cnt;

            AppConfig.vlog(2, "setRealTime data[" + i + "].name : " + classDesc);
            AppConfig.vlog(2, "setRealTime data[" + i + "].cnt : " + capa);

            if(realTimeInflater != null){
                LinearLayout realTimeRow = (LinearLayout)realTimeInflater.inflate(R.layout.realtime_row, null);

                TextView title = (TextView)realTimeRow.findViewById(R.id.tv_realtime_row_name);
                TextView exrCnt = (TextView)realTimeRow.findViewById(R.id.tv_realtime_row_cnt);
                title.setText(classDesc);
                exrCnt.setText(capa);

                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, realTimeRow);

                realTimeContainer.addView(realTimeRow);
            }
        }
    }

    /**
     * Distributes comma-separated tags over the three tag lines in order. A line is full once it
     * would hold more than three tags or more than 21 characters, and tags beyond the third line
     * are dropped.
     */
    private void setTags(String tagString) {
        AppConfig.vlog(2, "setTag : " + tagString);

        // An empty tag string only hides the tag section. Splitting it still produces one blank
        // tag, which is added to the hidden first line.
        if(tagString.length() == 0){
            if(tagLayout != null)
                tagLayout.setVisibility(View.GONE);
        }

        String[] data = tagString.split(",");
        int totalCount = data.length;
        int seq = 0; //태그라인값
        int count_tag = 0; //태그라인별 항목개수
        int count_txt = 0; //태그라인별 글자수

        for(int i = 0; i < totalCount; i++){

            LinearLayout tagRowLayout = null;
            TextView text = null;

            if(tagInflater != null){
                tagRowLayout = (LinearLayout)tagInflater.inflate(R.layout.detailhospital_tag_row, null);

                text = (TextView)tagRowLayout.findViewById(R.id.tv_detailhospital_tag_row);
                text.setText(data[i]);

                count_txt += data[i].length();
                count_tag += 1;
                AppConfig.vlog(2, "count_txt : " + count_txt);
                AppConfig.vlog(2, "count_tag : " + count_tag);
                //태그가 3개를 넘거나 글자가 21자를 넘는 경우 다음 줄로
                if(count_tag >3 || count_txt > 21){
                    count_tag = 1;
                    count_txt = data[i].length();
                    ++seq;
                }
                // Once the counter passes 2, there is no container left. The remaining tags are
                // inflated but never attached.
                if(seq > 2){
                    continue;
                }
                tagContainers[seq].addView(tagRowLayout);
            }
        }

        AppConfig.vlog(2, "setTag size : " + totalCount);
    }
}
