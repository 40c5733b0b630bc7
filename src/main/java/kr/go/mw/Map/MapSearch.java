package kr.go.mw.Map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.DaumMapActivity;
import kr.go.drarenex.R;
import kr.go.mw.Dto.BedStatus;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Dto.Search_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.SearchResultmenu.PoiResult;
import kr.go.mw.SearchResultmenu.SearchResultmenu;
import kr.go.mw.Searchmenu.DetailSearchActivity;
import kr.go.mw.Searchmenu.Searchmenu;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.mw.SimpleSearch.SimpleSearch;
import kr.go.mw.TotalBoard.TotalBoard;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.LocationUtil;
import kr.go.mw.model.AedLocation;
import kr.go.mw.model.BscdInfo;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.FormRequest;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Map events (single tap, center moved, move finished, marker selection, balloon touch) arrive
 * through the overriding methods below, and the inherited members mContext, location, initmap,
 * fullscreen and the map helpers ClearMap, MapMoveCenter, SetHospitalMarker, selectPOIItem and
 * setZoomLevel are used throughout. Reverse-geocoding results and EasyPermissions callbacks come
 * in through the two implemented interfaces.
 */
public class MapSearch extends DaumMapActivity implements MapReverseGeoCoder.ReverseGeoCodingResultListener, EasyPermissions.PermissionCallbacks {


    /**
     * Injected by ButterKnife.bind in onCreate and null until then, so initListeners, which
     * dereferences btn_menu, edt_search, img_menu and img_menu_back, has to run after the bind.
     */
    @BindView(R.id.zoomIn) Button zoomIn;
    @BindView(R.id.zoomOut) Button zoomOut;
    @BindView(R.id.btn_emergency_ico) LinearLayout btn_emergency_ico;
    @BindView(R.id.btn_night_ico) LinearLayout btn_night_ico;
    @BindView(R.id.btn_menu) ViewGroup btn_menu;
    @BindView(R.id.img_menu) ViewGroup img_menu;
    @BindView(R.id.img_menu_back) ViewGroup img_menu_back;
    @BindView(R.id.edt_search) EditText edt_search;
    @BindView(R.id.btn_searchmenu_search) Button btn_searchmenu_search;

    String address;                                     //선택 장소 주소
    String poiName;                                     //선택 장소 이름

    /**
     * These layouts and the panels below are looked up in initListeners and initOptionViews;
     * selectOption dereferences nightSearchLayout and emergencyLinkLayout without a null check, so
     * those two lookups must happen before the first selectOption call.
     */
    LinearLayout         searchLayout            = null;     //상세검색
    LinearLayout         moveCenterLayout        = null;     //내주변 찾기
    LinearLayout         simpleSearchLayout      = null;     //현재운영중 찾기
    LinearLayout         nightSearchLayout       = null;     //자정약국 찾기
    LinearLayout         emergencyLinkLayout     = null;     //내손안에 응급실
    /**
     * Public, so code outside this class can reach the panels; each exposes an opened flag that
     * onBackPressed and the menu button read to decide which layer to close first.
     */
    public SideMenu menubar_sidemenu         = null;     //사이드메뉴바
    public Searchmenu menubar_searchmenu       = null;     //광역검색 창
    public SearchResultmenu menubar_searchresultmenu = null;     //검색결과 창
    public PoiResult menubar_poiresult = null;             //장소결과 창


    //////////////////////////////////////
    LinearLayout        optionLayout        = null;     //옵션바
    /**
     * The close button slides the option bar out and shows the open button only when the animation
     * ends; the open button shows the bar at once and hides itself.
     */
    FrameLayout         optionCloseButton   = null;     //옵션 닫기버튼
    FrameLayout         optionOpenButton    = null;     //옵션 열기버튼

    LinearLayout  erButton            = null;     //응급실 버튼
    LinearLayout  erIcon              = null;     //응급실 아이콘
    TextView      erText              = null;     //응급실 텍스트

    LinearLayout  hospitalButton      = null;     //병원 버튼
    LinearLayout  hospitalIcon        = null;     //병원 아이콘
    TextView      hospitalText        = null;     //병원 텍스트

    LinearLayout  pharmacyButton      = null;     //약국 버튼
    LinearLayout  pharmacyIcon        = null;     //약국 아이콘
    TextView      pharmacyText        = null;     //약국 텍스트

    LinearLayout  aedButton           = null;     //AED 버튼
    LinearLayout  aedIcon             = null;     //AED 아이콘
    TextView      aedText             = null;     //AED 텍스트

    LinearLayout  childHospitalButton = null;     //달빛어린이병원 버튼
    LinearLayout  childHospitalIcon   = null;     //달빛어린이병원 아이콘
    TextView      childHospitalText   = null;     //달빛어린이병원 텍스트

    LinearLayout  emergencyButton      = null;     //응급처치요령 버튼

    LinearLayout  bookmarkButton      = null;     //즐겨찾기 버튼
    LinearLayout  bookmarkIcon        = null;     //즐겨찾기 아이콘
    TextView      bookmarkText        = null;     //즐겨찾기 텍스트

    LinearLayout  totalBoardButton    = null;     //병원조건 버튼

    LinearLayout  filterLayout        = null;     //정렬조건 버튼


    /**
     * Assigned in onCreate before initListeners, which matters because initOptionViews ends in
     * selectOption, and selectOption logs an analytics event for categories 1 to 5 right away.
     */
    private FirebaseAnalytics     firebaseAnalytics;

    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread constructing the activity. A message with what 3000 carries the search text in obj
     * and runs it through the search menu; other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case 3000: {
                    if (menubar_searchmenu != null) menubar_searchmenu.Search((String)msg.obj);
                    break;
                }
            }
        }
    };


    /* 선택 아이템 리스트 */
    ArrayList<Hospital_Info> resultList = new ArrayList<Hospital_Info>();
    /**
     * Unfiltered result of the last around search. parseAroundResult points it at the same list
     * object as resultList, and filterNightHospitals falls back to it whenever the night filter
     * does not apply.
     */
    ArrayList<Hospital_Info> baseList = new ArrayList<Hospital_Info>();
    /**
     * Replaced on every favorites load; the detail callbacks compare the list they captured with
     * this field to drop answers that belong to an earlier load.
     */
    ArrayList<Hospital_Info> favoriteList = new ArrayList<Hospital_Info>();
    /**
     * Created in onCreate and cancelled and stopped in onDestroy; loadMedicalDeparts, searchAround
     * and searchByTag queue on it, while favorite detail calls go through ApiTask instead.
     */
    private RequestQueue requestQueue ;

    /**
     * Read from the launching intent's type extra with 1 as default; onCreate only uses it to
     * decide whether the user's own marker is selected after the first search.
     */
    int searchType = 1;                                 //검색타입
    /**
     * Code of a place whose marker should be selected when drawn. refreshMarkers selects the first
     * marker whose first item has this code and then empties it, so the selection happens once.
     */
    String emogCode = "";                               //응급실 코드

    /**
     * Position the map is sent to first. Until the map center comes within 10 of it,
     * onMapViewMoveFinished does not search on its own.
     */
    double startLat = 0.0;                              //시작 위도
    double startLon = 0.0;                              //시작 경도

    /**
     * Current map center, refreshed after every finished move. It feeds each item's distance2, the
     * detail-search and simple-search screens, and category switches in selectOption.
     */
    double centerLat = 0.0;                             //센터 위도
    double centerLon = 0.0;                             //센터 경도

    /**
     * Where the last around search was made; onMapViewMoveFinished measures from here to decide
     * whether a new search is due.
     */
    double lastSearchLat = 0.0;                         //마지막 검색 지점 위도
    double lastSearchLon = 0.0;                         //마지막 검색 지점 경도

    /**
     * Gate for move-triggered searches and for onInitialLocation. It becomes true when the center
     * reaches startLat/startLon or when any around response has been parsed, and goes back to
     * false when a search-menu place is picked.
     */
    boolean initPosition = false;                       //초기위치 이동 유무
    /**
     * One-shot request consumed by the next refreshMarkers: true selects the user's marker, then
     * the flag is reset so later redraws only place it.
     */
    boolean selectMyMarker = false;                     //대표마커 선택유무
    /**
     * Shared by the around, tag and department requests; each shows it before queueing and
     * dismisses it in both the response and the error listener.
     */
    private LoadingPopup loadingDialog = null;                //로딩 다이얼로그

    //퍼미션 종류 String 배열
    private String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Department codes for the result panel; after a successful load its first entry is a
     * placeholder with code 0, followed by the server list in server order.
     */
    private ArrayList<BscdInfo> bscdCodeList = new ArrayList<>();
    /**
     * Copied from AppConfig.arround_option_operation each time a tag-search response arrives,
     * before that response is parsed.
     */
    private boolean operationOnly = true;
    /**
     * Set when a detail search centered on the user's position starts; the next move-finished
     * event that passes the distance check skips its around search and clears the flag, so the
     * recentering does not replace the tag results with a plain around search.
     */
    private boolean locationSearchPending = false; // 위치 기반 검색 대기 중인지 확인
    /**
     * Set in onActivityResult before a tag search and reset after that search's response is
     * handled; while set, addListFromJson keeps items according to
     * AppConfig.arround_option_operation.
     */
    private boolean fromSearchResult = false; // 검색 결과에 의한 주소 변경인지 확인


    /**
     * Chooses what threePermTask requests: the three-entry default below API 33, and from API 33 a
     * set of location, phone, media-read and notification permissions. Index 0 is fine location in
     * both arrays, which locationPermTask and onActivityResult rely on. onCreate calls it before
     * threePermTask for that reason.
     */
    private void setPermissionsByVersion() {
        int currentVersion = Build.VERSION.SDK_INT;
        Log.d( "checkPermission", currentVersion + " " + Build.VERSION_CODES.TIRAMISU);


        if (currentVersion >= Build.VERSION_CODES.TIRAMISU) // 타겟 API 33 이상 & 안드로이드 13(Tiramisu) 이상
        {
            permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        }
        Log.d( "checkPermission", "checkPermission " + Arrays.toString(permissions));
    }


    /**
     * The OK button opens the system location-source settings screen with startActivity, so the
     * return is not observed and the user has to start a location action again afterwards.
     */
    private void showLocationSettingDialog(){
        //먼저 사용자에게 GPS 예/아니오 요청 대화상자를 보여준다.
        //대화상자 보여주기 전에 대화상자 설정
        MessagePopup messagePopup = new MessagePopup(mContext, "위치 서비스 설정", "무선 네트워크 사용, GPS 위성 사용을 모두 체크하셔야 정확한 위치 서비스가 가능합니다.\n \n위치 서비스 기능을 설정하시겠습니까?\n", "닫기", "설정");
        messagePopup.OK_Click = new MessagePopup.ClickListener()
        {
            @Override
            public void onClick() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        };
        messagePopup.show();
    }

    /**
     * Narrows resultList to night-capable places only when the pharmacy category (3) is active and
     * the night toggle is selected; in any other case resultList is reset to baseList. An item is
     * kept when emogplnp or isNight equals "Y". Example: three pharmacies with (emogplnp, isNight)
     * of (N,Y), (Y,N) and (N,N) leave the first two.
     */
    private void filterNightHospitals() {
        ArrayList<Hospital_Info> filteredList;
        if (AppConfig.arround_option_SearchType == 3 && nightSearchLayout.isSelected()) {
            filteredList = new ArrayList<>();
            for (Hospital_Info item : resultList) {
                if (item.emogplnp.equals("Y") || item.isNight.equals("Y")) {
                    filteredList.add(item);
                }
            }
        } else {
            filteredList = baseList;
        }
        // The field is reassigned rather than edited, so baseList keeps the unfiltered items and
        // switching the toggle off restores them.
        resultList = filteredList;
    }

    /**
     * Fetches department codes. The shared AppConfig parameter store is emptied first and the URL
     * carries no parameters. On retCode "0000" the list becomes a code-0 placeholder plus each
     * server entry decoded with Gson, and is handed to the result panel; with any other code the
     * list stays empty after the clear. A network error only shows a toast.
     */
    private void loadMedicalDeparts() {
        if(!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();
        String url    = AppConfig.SERVER_IP+ "MedicalDeparts.do";

        if(loadingDialog!=null)loadingDialog.show();

        /*
            진료과코드정보
         */
        requestQueue.add(new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }

                // Cleared so a repeated response cannot append a second copy of the codes.
                if(bscdCodeList.size()>0){
                    bscdCodeList.clear();
                }

                try{

                    JSONObject jsonObject = new JSONObject(response);
                    String rCode     = jsonObject.getString("retCode");
                    String message  = jsonObject.getString("msg");
                    String bscdlists = jsonObject.getString("bscddescList");

                    if(rCode.equals("0000")){

                        try{

                            // 진료과목 초기값
                            BscdInfo defunfo = new BscdInfo();
                            defunfo.bscdminr = "0";
                            defunfo.bscddesc = "진료과목";
                            bscdCodeList.add(defunfo);

                            JSONArray jsonArray = new JSONArray(bscdlists);

                            for(int i=0; i<jsonArray.length(); i++){
                                // Per-entry try: an entry Gson cannot decode is dropped and the
                                // remaining entries are still added.
                                try{

                                    BscdInfo bscdinfo = new GsonBuilder().serializeNulls().create().fromJson(jsonArray.getString(i).toString(), BscdInfo.class);

                                    bscdCodeList.add(bscdinfo);

                                }catch (Exception e){
                                }
                            }


                            // 진료과목 검색결과 팝업창에 리스트 전달
                            if(bscdCodeList.size()>0){
                                // The size check always passes on success because of the
                                // placeholder, so the panel receives the list even when the server
                                // returned no entries.
                                if(menubar_searchresultmenu!=null)menubar_searchresultmenu.setBSCDCode(bscdCodeList);
                            }

                        }catch (Exception e){
                            AppConfig.vlog(2,"응급실 검색 오류 : " + e.getMessage());
                        }

                    }

                }catch (Exception e){

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(loadingDialog!=null) {
                    loadingDialog.dismiss();
                }

                /* error message 출력  */
                AppConfig.vlog(2,"onErrorResponse : " + error.getMessage());

                Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();

            }
        }));



    }

    /**
     * Shared by onBackPressed, when no layer is open, and by onCreate, when map initialisation
     * fails.
     */
    private void showExitDialog()
    {
        ShowAppEndDialog();
    }


    /**
     * Looks up the option bar and wires each category button to selectOption with its number: 1
     * emergency room, 2 hospital, 3 pharmacy, 4 AED, 5 moonlight children's hospital, 6 favorites.
     * The first-aid and total-board buttons instead log an analytics event and open their screens
     * with type extra 2. The final call re-applies the saved category so icons, labels and visible
     * shortcuts match it.
     */
    private void initOptionViews()
    {
        optionLayout = (LinearLayout)findViewById(R.id.layout_mapsearch_option);
        optionCloseButton = (FrameLayout)findViewById(R.id.btn_mapsearch_option_close);
        optionCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_close Click");

                // The end listener is attached right after startAnimation, before any frame is
                // drawn, so it still receives onAnimationEnd, and only then is the bar hidden and
                // the open button shown.
                Animation an = AnimationUtils.loadAnimation(mContext, R.anim.slide_left);
                if(optionLayout != null) optionLayout.startAnimation(an);
                //애니매이션 리스너를 달아줍니다.
                an.setAnimationListener(new Animation.AnimationListener() {
                    //애니매이션이 끝나면~
                    @Override
                    public void onAnimationEnd(Animation arg0) {

                        if(optionLayout != null) optionLayout.setVisibility(View.GONE);      //레이아웃을 없엠~
                        if(optionOpenButton != null) optionOpenButton.setVisibility(View.VISIBLE);   //오픈버튼이 보이게 만듭니다.
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                });

            }
        });

        optionOpenButton = (FrameLayout)findViewById(R.id.btn_mapsearch_option_open);
        optionOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_open Click");

                //오른쪽에서 왼쪽으로 슬라이드 및 알파 에니매이션
                Animation an = AnimationUtils.loadAnimation(mContext, R.anim.slide_right);
                // The bar becomes visible immediately while the slide-in animation plays on it,
                // and the open button hides without waiting for the animation.
                if(optionLayout != null) {
                    optionLayout.startAnimation(an);
                    optionLayout.setVisibility(View.VISIBLE);   //레이아웃을 보이게 만듭니다.
                }
                if(optionOpenButton != null) optionOpenButton.setVisibility(View.GONE);

            }
        });


        erButton    = (LinearLayout)findViewById(R.id.btn_mapsearch_option_er);
        erIcon      = (LinearLayout)findViewById(R.id.ico_mapsearch_option_er);
        erText      = (TextView)findViewById(R.id.tv_mapsearch_option_er);
        erButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_er Click");

                selectOption(1);
            }
        });

        hospitalButton  = (LinearLayout)findViewById(R.id.btn_mapsearch_option_hos);
        hospitalIcon    = (LinearLayout)findViewById(R.id.ico_mapsearch_option_hos);
        hospitalText    = (TextView)findViewById(R.id.tv_mapsearch_option_hos);
        hospitalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_hos Click");

                selectOption(2);
            } });

        pharmacyButton  = (LinearLayout)findViewById(R.id.btn_mapsearch_option_par);
        pharmacyIcon    = (LinearLayout)findViewById(R.id.ico_mapsearch_option_par);
        pharmacyText    = (TextView)findViewById(R.id.tv_mapsearch_option_par);
        pharmacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_par Click");

                selectOption(3);
            } });

        aedButton       = (LinearLayout)findViewById(R.id.btn_mapsearch_option_aed);
        aedIcon         = (LinearLayout)findViewById(R.id.ico_mapsearch_option_aed);
        aedText         = (TextView)findViewById(R.id.tv_mapsearch_option_aed);
        aedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_aed Click");

                selectOption(4);
            } });

        childHospitalButton = (LinearLayout)findViewById(R.id.btn_mapsearch_option_moon);
        childHospitalIcon   = (LinearLayout)findViewById(R.id.ico_mapsearch_option_moon);
        childHospitalText   = (TextView)findViewById(R.id.tv_mapsearch_option_moon);
        childHospitalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_mapsearch_option_moon Click");

                selectOption(5);
            } });

        emergencyButton = (LinearLayout)findViewById(R.id.btn_mapsearch_option_emg);
        LinearLayout emergencyIcon = (LinearLayout)findViewById(R.id.ico_mapsearch_option_emg);
        TextView emergencyText = (TextView)findViewById(R.id.tv_mapsearch_option_emg);
        emergencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                String logName="응급처치요령_화면";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                AppConfig.vlog(2,"btn_mapsearch_option_emg Click");

                Intent intent = new Intent(mContext, FirstAid.class);
                intent.putExtra("type", 2);
                ((BaseActivity) mContext).MoveToActivity(intent);

            } });

        bookmarkButton = (LinearLayout)findViewById(R.id.btn_mapsearch_option_bookmark);
        bookmarkIcon = (LinearLayout)findViewById(R.id.ico_mapsearch_option_bookmark);
        bookmarkText = (TextView)findViewById(R.id.tv_mapsearch_option_bookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                String logName="즐겨찾기_화면";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                AppConfig.vlog(2,"btn_mapsearch_option_bookmark Click");

                // Tapping favorites again reloads them, because selectOption treats type 6 as a
                // change even when it is already active.
                selectOption(6);
            } });




        totalBoardButton = (LinearLayout)findViewById(R.id.btn_mapsearch_option_totalboard);
        LinearLayout totalBoardIcon = (LinearLayout)findViewById(R.id.ico_mapsearch_option_totalboard);
        TextView totalBoardText = (TextView)findViewById(R.id.tv_mapsearch_option_totalboard);
        totalBoardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                String logName="응급실조건검색_화면";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                AppConfig.vlog(2,"btn_mapsearch_option_totalboard Click");

                Intent intent = new Intent(mContext, TotalBoard.class);
                intent.putExtra("type", 2);
                ((BaseActivity) mContext).MoveToActivity(intent);


            } });

        // Filter row of the result panel; shown for around-search categories and hidden once
        // favorites have been drawn.
        filterLayout = (LinearLayout)findViewById(R.id.layout_searchresultmenu_filter);

        // The saved category equals the stored one here, so this call normally only restyles the
        // buttons and sends no around search; with favorites saved (6) it still reloads them.
        selectOption(AppConfig.arround_option_SearchType);

    }

    /**
     * Binds the panels and shortcut layouts, then installs every click, key and text listener. It
     * needs setContentView and ButterKnife.bind done first, and it ends with initOptionViews.
     */
    private void initListeners() {

        this.menubar_sidemenu = (SideMenu) findViewById(R.id.menubar_sidemenu);
        this.searchLayout = (LinearLayout)findViewById(R.id.btn_search);
        this.menubar_searchmenu = (Searchmenu) findViewById(R.id.menubar_searchmenu);
        this.menubar_searchresultmenu = (SearchResultmenu) findViewById(R.id.menubar_searchresultmenu);
        this.menubar_poiresult = (PoiResult) findViewById(R.id.menubar_poimenu);
        this.moveCenterLayout = (LinearLayout)findViewById(R.id.layout_movecenter);

        simpleSearchLayout  = (LinearLayout)findViewById(R.id.layout_simple_search);
        simpleSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String logName="현재운영중_찾기";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                // Hands the current map center to the simple search screen, not the user's own
                // position.
                Intent intent = new Intent(mContext, SimpleSearch.class);
                intent.putExtra("lat", centerLat);
                intent.putExtra("lon", centerLon);
                ((BaseActivity)mContext).MoveToActivity(intent);
            }   //onClick
        });

        nightSearchLayout   = (LinearLayout)findViewById(R.id.layout_night_search);
        // Method references keep the night-toggle and emergency-link logic in onNightSearchClick
        // and onEmergencyLinkClick.
        nightSearchLayout.setOnClickListener(this::onNightSearchClick);

        emergencyLinkLayout = (LinearLayout)findViewById(R.id.layout_emergency_link);
        emergencyLinkLayout.setOnClickListener(this::onEmergencyLinkClick);



        findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapSearch.super.zoomIn();
            }
        });

        findViewById(R.id.zoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapSearch.super.zoomOut();
            }
        });

        // Picking a place from the search menu hides the keyboard and menu, makes the place both
        // the start and the center, and restarts the initial-position logic before searching there
        // and moving the map. Items of type 3 also set emogCode, so the marker carrying that code
        // is selected when the results arrive.
        this.menubar_searchmenu.Item_Click = new Searchmenu.ItemClickListener()
        {
            @Override
            public void onItemClick(Search_Info item)
            {

                AppConfig.vlog(2,"menubar_searchmenu Item_Click Click");

                if(mContext!=null){
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService( Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0); // 키보드 숨김
                }

                if(menubar_searchmenu!=null)menubar_searchmenu.hide();

                address = item.address;
                poiName = item.name;

                startLat = item.lat;
                startLon = item.lon;

                centerLat = startLat;
                centerLon = startLon;

                lastSearchLat = 0.0;
                lastSearchLon = 0.0;


                if(item.type==3){
                    emogCode = item.emogcode;
                    selectMyMarker = false;
                }

                // Re-applies the current category; unchanged it only restyles the buttons, but
                // with favorites active it reloads them.
                selectOption(AppConfig.arround_option_SearchType);

                // With initPosition false, moves caused by MapMoveCenter below do not start their
                // own around search; the flag comes back when the center reaches the place or when
                // the search sent below returns.
                initPosition = false;
                // Old markers disappear at once; parseAroundResult clears the map again before
                // drawing the new ones.
                ClearMap();
                searchAround(centerLat, centerLon, true);
                UPdateAddress(centerLat, centerLon);

                MapMoveCenter(centerLat, centerLon);

            }
        };

        // Goes through locationPermTask so that a disabled location service or a missing
        // permission is handled before centering on the user.
        moveCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String logName="내주변찾기_화면";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);
                locationPermTask();

            }
        });

        // Acts as a back button while the search menu is open: it closes the menu, restores the
        // menu icon, clears the query and drops the keyboard. Otherwise it opens the side menu
        // with the inherited fullscreen flag.
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.vlog(2,"btn_menu Click");

                // 키보드 매니져
                InputMethodManager imm =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                //검색창 이 열려있으면 먼저 닫아줌
                if(menubar_searchmenu!=null && menubar_searchmenu.opened) {

                    menubar_searchmenu.hide();

                    img_menu.setVisibility(View.VISIBLE);
                    img_menu_back.setVisibility(View.GONE);

                    edt_search.setText("");
                    // 키보드 닫기
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                    edt_search.clearFocus();
                }else if(menubar_sidemenu!=null) {

                    menubar_sidemenu.show(fullscreen);
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                }else{
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                }


            }
        });

        // 상세검색
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String logName="상세검색";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                AppConfig.vlog(2,"btn_search Click");


                // Request code 2000 brings the result back into onActivityResult with the extras
                // search_key and search_location; the detail search screen receives the map
                // center.
                Intent intent = new Intent(mContext, DetailSearchActivity.class);
                intent.putExtra("lat" , centerLat);
                intent.putExtra("lon" , centerLon);
                ((BaseActivity)mContext).MoveToActivity(intent, 2000);
            }
        });


        this.edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // 텍스트 변경이 들어왔을때 장소 리스트가 렌더된 상태라면, hide 해준다
                if(menubar_poiresult!=null && menubar_poiresult.getVisibility() != View.GONE)menubar_poiresult.hide();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the ENTER key-down is consumed; ENTER key-up and every other key return false and
        // reach the EditText. Text of any length is searched, but the search menu is opened only
        // for non-empty text, switching the menu button to its back icon and accessibility label.
        this.edt_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String textString = edt_search.getText().toString();

                    AppConfig.vlog(1, "length " +textString.length());

                    if(textString.length()>0) {
                        if(menubar_searchmenu!=null && !menubar_searchmenu.opened){
                            menubar_searchmenu.show();

                            img_menu.setVisibility(View.GONE);
                            img_menu_back.setVisibility(View.VISIBLE);

                            btn_menu.setContentDescription("뒤로가기 버튼");
                        }

                    }

                    Bundle bundle = new Bundle();
                    String logName="장소_주소_검색";
                    bundle.putString(logName, logName);
                    firebaseAnalytics.logEvent(logName, bundle);



                    menubar_searchmenu.Search(textString);
                    return true;
                }
                return false;
            }
        });

        // Same flow as pressing ENTER in the query field, preceded by hiding any open place-result
        // panel.
        this.btn_searchmenu_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(menubar_poiresult!=null){
                    menubar_poiresult.hide();
                }

                String textString = edt_search.getText().toString();

                AppConfig.vlog(1, "length " +textString.length());

                if(textString.length()>0) {
                    if(menubar_searchmenu!=null && !menubar_searchmenu.opened){
                        menubar_searchmenu.show();

                        img_menu.setVisibility(View.GONE);
                        img_menu_back.setVisibility(View.VISIBLE);

                        btn_menu.setContentDescription("뒤로가기 버튼");
                    }

                }

                Bundle bundle = new Bundle();
                String logName="장소_주소_검색";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                menubar_searchmenu.Search(textString);
            }   //onClick
        });

        // Restores the normal menu state: menu icon back, search menu hidden, query emptied and
        // the accessibility label returned to the menu wording.
        img_menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img_menu.setVisibility(View.VISIBLE);
                img_menu_back.setVisibility(View.GONE);

                if(menubar_searchmenu!=null) {

                    menubar_searchmenu.hide();
                }


                edt_search.setText("");
                btn_menu.setContentDescription("메뉴 버튼");
            }
        });


        // Called last because selectOption, reached from initOptionViews, dereferences
        // nightSearchLayout and emergencyLinkLayout, which are assigned above.
        initOptionViews();

    }

    /**
     * Flips the night toggle, swaps its icon, refilters resultList through filterNightHospitals
     * and redraws the markers without changing the zoom. The result panel receives the filtered
     * list, while baseList keeps the full one.
     */
    private void onNightSearchClick(View view) {
        view.setSelected(!view.isSelected());
        // 자정약국 아이콘 이미지 변경
        if (view.isSelected()) {
            btn_night_ico.setBackgroundResource(R.drawable.btn_map_control_p_p);
        } else {
            btn_night_ico.setBackgroundResource(R.drawable.btn_map_control_p_n);
        }
        filterNightHospitals();
        ClearMap();
        refreshMarkers(false);
        if (menubar_searchresultmenu != null) menubar_searchresultmenu.setData(resultList, false);
    }

    /**
     * Logs an analytics event and hands a fixed web address to whatever app handles ACTION_VIEW
     * for it.
     */
    private void onEmergencyLinkClick(View view) {
        Bundle bundle = new Bundle();
        String logName="내손안에응급실_이동";
        bundle.putString(logName, logName);
        firebaseAnalytics.logEvent(logName, bundle);
        ((BaseActivity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.e-gen.or.kr/handler/main.do?joinFrom=public")));
    }

    /**
     * Switches the map category. A new search runs only when Type differs from the stored category
     * or is 6: favorites are reloaded with one detail request per saved item, any other type
     * searches around the map center. For example, with hospitals (2) active, selectOption(2) only
     * restyles while selectOption(3) clears the map and searches pharmacies. The type is then
     * saved, every icon and label is reset, and the switch highlights the chosen one.
     */
    private void selectOption(int Type){


        AppConfig.vlog(2,"selectOption Type : " +Type);
        AppConfig.vlog(2,"selectOption  Config.option_SearchType : " +AppConfig.arround_option_SearchType);

        if(Type==6 || Type != AppConfig.arround_option_SearchType){
            AppConfig.arround_option_SearchType = Type;
            ClearMap();
            if(Type==6){
                // Each detail callback captures the favoriteList object current at request time;
                // once this assignment installs a new object, responses from an earlier load are
                // dropped.
                favoriteList = FavoriteUtils.LoadFAVORITE_list(mContext);
                // resultList is filled only when the last favorite's detail response arrives, so
                // it is emptied now; with no favorites no request goes out and the map stays
                // cleared.
                if(resultList.size()>0){
                    resultList.clear();
                }
                for(int i=0; i<favoriteList.size(); i++){

                    int    type     = favoriteList.get(i).type;
                    String emogcode  = favoriteList.get(i).emogcode;

                    // The last index passes isEnd true, and that response is the one that copies
                    // favoriteList into resultList and draws the markers. AEDs (type 4) use their
                    // own detail request.
                    if(type==4)loadAedDetail(emogcode, i, (i==favoriteList.size()-1));
                    else       loadHospitalDetail(emogcode, i, (i==favoriteList.size()-1));
                }

            }else{

                //즐겨 찾기가 아닐 경우 기타 필터 표시
                filterLayout.setVisibility(View.VISIBLE);
                // Around-search categories show the filter row again, which drawing favorites
                // hides.
                searchAround(centerLat, centerLon, true);
            }

        }

        // Saved on every call, whether or not the category changed.
        AppConfig.SAVE_ARROUND_OPTION(mContext);


        // Every category icon and label is reset to the unselected drawable and grey before the
        // switch highlights only the chosen one.
        if(erIcon                 != null) erIcon.setBackgroundResource(R.drawable.btn_map_set_er_n);
        if(hospitalIcon           != null) hospitalIcon.setBackgroundResource(R.drawable.btn_map_set_hosp_n);
        if(pharmacyIcon           != null) pharmacyIcon.setBackgroundResource(R.drawable.btn_map_set_pharmacy_n);
        if(aedIcon                != null) aedIcon.setBackgroundResource(R.drawable.btn_map_set_aed_n);
        if(childHospitalIcon      != null) childHospitalIcon.setBackgroundResource(R.drawable.btn_map_set_childhosp_n);
        if(bookmarkIcon           != null) bookmarkIcon.setBackgroundResource(R.drawable.btn_map_set_bookmark_n);

        if(erText                 != null) erText.setTextColor(Color.parseColor("#B8BCC7"));
        if(hospitalText           != null) hospitalText.setTextColor(Color.parseColor("#B8BCC7"));
        if(pharmacyText           != null) pharmacyText.setTextColor(Color.parseColor("#B8BCC7"));
        if(aedText                != null) aedText.setTextColor(Color.parseColor("#B8BCC7"));
        if(childHospitalText      != null) childHospitalText.setTextColor(Color.parseColor("#B8BCC7"));
        if(bookmarkText           != null) bookmarkText.setTextColor(Color.parseColor("#B8BCC7"));

        Bundle bundle = new Bundle();
        // Both shortcuts are hidden first; only emergency rooms (1) show the emergency link and
        // only pharmacies (3) show the night toggle.
        nightSearchLayout.setVisibility(View.GONE);
        emergencyLinkLayout.setVisibility(View.GONE);

        switch (Type){
            case 1:
                bundle.putString("응급실조회_API호출", "응급실조회_API호출");
                firebaseAnalytics.logEvent("응급실조회_API호출", bundle);

                emergencyLinkLayout.setVisibility(View.VISIBLE);
                erIcon.setBackgroundResource(R.drawable.btn_map_set_er_p);
                erText.setTextColor(Color.parseColor("#4A5261"));

                if(erButton            != null) erButton.setContentDescription("선택됨, 응급실 검색 버튼");
                if(hospitalButton      != null) hospitalButton.setContentDescription("병의원 검색 버튼");
                if(pharmacyButton      != null) pharmacyButton.setContentDescription("약국 검색 버튼");
                if(aedButton           != null) aedButton.setContentDescription("자동심장충격기 검색 버튼");
                if(childHospitalButton != null) childHospitalButton.setContentDescription("달빛어린이병원 검색 버튼");
                if(bookmarkButton      != null) bookmarkButton.setContentDescription("즐겨찾기 검색 버튼");

                // Returning here skips the shared favorites-label reset at the end, which case 1
                // already performed through its own null-checked labels.
                return;
            case 2:

                bundle.putString("병의원조회_API호출", "병의원조회_API호출");
                firebaseAnalytics.logEvent("병의원조회_API호출", bundle);

                hospitalIcon.setBackgroundResource(R.drawable.btn_map_set_hosp_p);
                hospitalText.setTextColor(Color.parseColor("#4A5261"));

                erButton.setContentDescription("응급실 검색 버튼");
                hospitalButton.setContentDescription("선택됨, 병의원 검색 버튼");
                pharmacyButton.setContentDescription("약국 검색 버튼");
                aedButton.setContentDescription("자동심장충격기 검색 버튼");
                childHospitalButton.setContentDescription("달빛어린이병원 검색 버튼");

                break;
            case 3:

                nightSearchLayout.setVisibility(View.VISIBLE);

                bundle.putString("약국조회_API호출", "약국조회_API호출");
                firebaseAnalytics.logEvent("약국조회_API호출", bundle);

                pharmacyIcon.setBackgroundResource(R.drawable.btn_map_set_pharmacy_p);
                pharmacyText.setTextColor(Color.parseColor("#4A5261"));

                erButton.setContentDescription("응급실 검색 버튼");
                hospitalButton.setContentDescription("병의원 검색 버튼");
                pharmacyButton.setContentDescription("선택됨, 약국 검색 버튼");
                aedButton.setContentDescription("자동심장충격기 검색 버튼");
                childHospitalButton.setContentDescription("달빛어린이병원 검색 버튼");

                break;
            case 4:

                bundle.putString("자동심장충격기_API호출", "자동심장충격기_API호출");
                firebaseAnalytics.logEvent("자동심장충격기_API호출", bundle);

                aedIcon.setBackgroundResource(R.drawable.btn_map_set_aed_p);
                aedText.setTextColor(Color.parseColor("#4A5261"));

                erButton.setContentDescription("응급실 검색 버튼");
                hospitalButton.setContentDescription("병의원 검색 버튼");
                pharmacyButton.setContentDescription("약국 검색 버튼");
                aedButton.setContentDescription("선택됨, 자동심장충격기 검색 버튼");
                childHospitalButton.setContentDescription("달빛어린이병원 검색 버튼");

                break;

            case 5:

                bundle.putString("달빛어린이병원_API호출", "달빛어린이병원_API호출");
                firebaseAnalytics.logEvent("달빛어린이병원_API호출", bundle);

                childHospitalIcon.setBackgroundResource(R.drawable.btn_map_set_childhosp_p);
                childHospitalText.setTextColor(Color.parseColor("#FFBE10"));

                erButton.setContentDescription("응급실 검색 버튼");
                hospitalButton.setContentDescription("병의원 검색 버튼");
                pharmacyButton.setContentDescription("약국 검색 버튼");
                aedButton.setContentDescription("자동심장충격기 검색 버튼");
                childHospitalButton.setContentDescription("선택됨, 달빛어린이병원 검색 버튼");

                break;

            case 6:

                bookmarkIcon.setBackgroundResource(R.drawable.btn_map_set_bookmark_p);
                bookmarkText.setTextColor(Color.parseColor("#4A5261"));

                erButton.setContentDescription("응급실 검색 버튼");
                hospitalButton.setContentDescription("병의원 검색 버튼");
                pharmacyButton.setContentDescription("약국 검색 버튼");
                aedButton.setContentDescription("자동심장충격기 검색 버튼");
                childHospitalButton.setContentDescription("달빛어린이병원 검색 버튼");

                bookmarkButton.setContentDescription("선택됨, 즐겨찾기 검색 버튼");

                // Returns so the selected favorites label set just above is not overwritten by the
                // unselected label at the end.
                return;

            default:
                return;
        }

        // Reached only from cases 2 to 5, which set the other five labels but not the favorites
        // one.
        bookmarkButton.setContentDescription("즐겨찾기 검색 버튼");
    }

    /**
     * From KitKat on, location counts as enabled when LOCATION_MODE is anything but off, and a
     * missing setting counts as disabled. Older versions treat a non-empty list of allowed
     * providers as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                AppConfig.vlog(2,"오류 : " + e.getMessage());
                return false;
            }
        }
        return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
    }


    /**
     * Handles two returns. From the app settings screen opened by EasyPermissions, the
     * initial-location flow runs if fine location is now granted. From the detail search (code
     * 2000 with RESULT_OK), a tag search runs around either the user's saved position or the
     * current map center, chosen by the search_location extra, which defaults to the user's
     * position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 권한 설정 화면에서 돌아온 경우
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, permissions[0])) {
                onInitialLocation();
            }
        }else if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2000: {
                    // The text chosen on the detail screen becomes the emogTag parameter in
                    // searchByTag.
                    String text = data.getStringExtra("search_key");
                    // Set before searching so addListFromJson applies the operation setting from
                    // AppConfig while these results are parsed.
                    fromSearchResult = true;
                    // User-position branch: refresh the location source, center on the coordinates
                    // stored in AppConfig and mark the user's marker for selection;
                    // locationSearchPending stops the move caused by this recentering from running
                    // an around search over the tag results.
                    if (data.getBooleanExtra("search_location", true)) {
                        // 위치 기반 검색
                        locationSearchPending = true;
                        if(location != null){
                            location.getLocation(mContext);
                        }
                        MapMoveCenter(AppConfig.getLat(mContext), AppConfig.getLon(mContext));
                        selectMyMarker = true;

                        searchByTag(text, true);

                    } else {
                        // 지도 중심 기준 검색
                        searchByTag(text, false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * EasyPermissions calls this again after request code 101 is granted. Branch order: location
     * service off shows the settings prompt; fine location granted centers on the user; a denial
     * that can still be asked again re-requests with a rationale; a permanent denial opens the app
     * settings dialog.
     */
    @AfterPermissionGranted(101)
    private void locationPermTask() {
        if(!isLocationEnabled(this)){
            //사용자가 GPS 사용을 체크 하지 않았습니다.
            showLocationSettingDialog();
        }else if (EasyPermissions.hasPermissions(this, permissions[0])) { //퍼미션 설정이 되어있는 경우 수행 소스 코드
            onInitialLocation();
        } else if(EasyPermissions.somePermissionDenied(this, permissions[0])) { //퍼미션 요청 거부를 누른 경우 수행
            EasyPermissions.requestPermissions(this ,
                    getString( R.string.permission_location),
                    101, permissions[0]);
        }else if(EasyPermissions.permissionPermanentlyDenied(this, permissions[0])) { //퍼미션 요청을 다시 요구하도록 설정 하지 않은경우 수행
            //설정 화면으로 이동하는 다이얼로그 표시
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    //다수의 퍼미션을 위한 테스크 2개이상 퍼미션의 요청할 때 사용함
    @AfterPermissionGranted(100)
    private void threePermTask(){
        //위험한 권한이 이미 부여되었는지 확인
        if(EasyPermissions.hasPermissions(this, permissions)){

            //gps를 사용하지 체크 확인
            if(!isLocationEnabled(this)){
                //사용자가 GPS 사용을 체크 하지 않았습니다.
                showLocationSettingDialog();

            }else{

                //현재 위치 찾아오는 루틴 함수
                onInitialLocation();
            }

        }else{

            //권한 요청
            EasyPermissions.requestPermissions(this, getString( R.string.permission_three),100, permissions);
        }
    }

    /**
     * Starts an asynchronous reverse-geocoding lookup with the Daum map key; both result callbacks
     * of this class only log, so nothing on screen changes.
     */
    public void UPdateAddress(double NowLat, double NowLon){
        AppConfig.vlog(2,"UPdateAddress lat : " + NowLat);
        AppConfig.vlog(2,"UPdateAddress lon : " + NowLon);
        MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(NowLat, NowLon);

        MapReverseGeoCoder reverseGeoCoder = new MapReverseGeoCoder(AppConfig.DAUM_MAP_KEY, mapPoint,
                MapSearch.this, MapSearch.this);
        reverseGeoCoder.startFindingAddress();
    }

    /**
     * Appends one category's items to resultList from a JSON array string. An unparsable or empty
     * array returns at once and leaves resultList as it was. Each element is decoded with Gson
     * into AedLocation, which serves every type, then copied into a Hospital_Info; an element that
     * fails anywhere, for example a lat value that Double.parseDouble rejects, is logged and
     * skipped while the rest continue.
     */
    public void addListFromJson(int type, String list){

        String data = list;

        AppConfig.vlog(2,"list : " + data);

        JSONArray jsonArray;
        int size;

        try{

            jsonArray = new JSONArray(data);
            size = jsonArray.length();
            AppConfig.vlog(2,"size : " + size);

            // Returning here leaves items of categories parsed earlier in the same response
            // untouched in resultList.
            if(size==0){
                return;
            }

        }catch (Exception e){
            AppConfig.vlog(2,"근처 검색 오류[" + type + "]:" + e.getMessage());
            return;
        }

        for(int i=0; i<size; i++){

            try{

                double Lat      = 0.0;                       //저장 위도
                double Lon      = 0.0;                       //저장 경도
                double distance = 0.0;
                double distance2 = 0.0;
                String distanceStr = "";

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                AedLocation aedinfo = new GsonBuilder().serializeNulls().create().fromJson(jsonArray.getJSONObject(i).toString(), AedLocation.class);

                AppConfig.vlog(2,"obj : " + jsonObject.toString());

                Lat = Double.parseDouble(aedinfo.lat);
                Lon = Double.parseDouble(aedinfo.lon);

                // distance and distanceStr measure from the user's saved position, distance2 from
                // the current map center; refreshMarkers takes the largest distance2 as
                // far_distance.
                distanceStr = AppConfig.location.getDistanceStr(AppConfig.getLat(mContext),AppConfig.getLon(mContext), Lat, Lon );

                distance = AppConfig.location.getDistance(AppConfig.getLat(mContext),AppConfig.getLon(mContext), Lat, Lon );
                distance2 = AppConfig.location.getDistance(centerLat, centerLon, Lat, Lon );

                Hospital_Info info = new Hospital_Info();

                info.type        = type;
                info.emogcode    = aedinfo.emogcode;
                info.emogdesc    = aedinfo.title;
                info.lat         = Lat;
                info.lon         = Lon;
                info.addrroad    = aedinfo.addrroad;
                info.addrlage    = aedinfo.addrlage;
                info.distance    = distance;
                info.distanceStr = distanceStr;
                info.distance2   = distance2;
                // This server value is overwritten further down by CheckOperation.
                info.operationYn = aedinfo.operationyn;


                info.subTitle    = aedinfo.subTitle;
                // A missing istMthTyp becomes an empty string, so later readers never see null for
                // it.
                info.istMthTyp   = aedinfo.istMthTyp == null ? "" : aedinfo.istMthTyp;

                info.bscdminrList= aedinfo.bscdminrList;
                info.emogplnp = aedinfo.emogplnp;
                info.isNight = aedinfo.isNight;


                // Only non-AED items receive operation, emergency and night-care fields and the
                // five Sunday flags; a failure while copying the Sunday flags is logged and the
                // item is still added.
                if(type!=4){

                    info.operationMsg = aedinfo.operationMsg;
                    info.emoggdyn = aedinfo.emoggdyn;
                    info.emogeryn = aedinfo.emogeryn;
                    info.emogpryn = aedinfo.emogpryn;
                    info.emogprMsg = aedinfo.emogprMsg;
                    info.nightcareyn = aedinfo.nightcareyn;
                    info.nightcareMsg = aedinfo.nightcareMsg;

                    try{

                        info.sundayWork[0] = aedinfo.sunFrtYon;
                        info.sundayWork[1] = aedinfo.sunScdYon;
                        info.sundayWork[2] = aedinfo.sunThiYon;
                        info.sundayWork[3] = aedinfo.sunFurYon;
                        info.sundayWork[4] = aedinfo.sunFifYon;

                    }catch (Exception e){
                        AppConfig.vlog(2,"내주변찾기 일요일 진료정보 오류 : " + e.getMessage());
                    }
                }

                // AEDs carry only a state, set to "none" if copying it throws.
                if(type==4)
                {

                    try{

                        info.aedState = aedinfo.aedState;

                    }catch (Exception e){

                        info.aedState = "none";

                    }

                }

                // CheckOperation, inherited from the parent class, recomputes operationYn from the
                // type and the item. For lists coming from a detail search (fromSearchResult),
                // AppConfig.arround_option_operation true keeps every item and false keeps only
                // items whose operationYn is "Y"; items marked Y, N, Y therefore give three or two
                // entries.
                info.operationYn = CheckOperation(info.type, info);

                /* 현재 병원상태 반영 */
                if(fromSearchResult){
                    // 검색 결과에 의한 위치 변경인 경우
                    if(AppConfig.arround_option_operation){
                        resultList.add(info);
                    } else {
                        // 운영중인 곳만 추가
                        if(info.operationYn.equals("Y")){
                            resultList.add(info);
                        }
                    }
                } else {
                    if(!operationOnly && info.operationYn.equals("Y")){
                        resultList.add(info);
                    }else{
                        resultList.add(info);
                    }
                }


                AppConfig.vlog(2,"검색됨[" + type + "]:" + info.emogdesc);

            }catch (Exception e){
                AppConfig.vlog(2,"데이터 오류[" + type + "]:" + e.getMessage());
            }
        }

    }

    /**
     * Minimum distance from the last search point before a finished map move triggers a new around
     * search: 300000 for moonlight children's hospitals (5), 3000 for emergency rooms (1) and 300
     * for every other category. With pharmacies active, a move ending 250 from the last search
     * point leaves the markers as they are, while 350 searches again.
     */
    public double getSearchDistance(){

        if(AppConfig.arround_option_SearchType==5){

            return 300000.0;    //300km

        }else if(AppConfig.arround_option_SearchType==1){

            return 3000.0;

        }else{

            return 300.0;
        }
    }

    /**
     * Closes the topmost open layer in this order: result panel, side menu, then search menu (also
     * restoring the menu icon and clearing the query); only when none is open does it ask whether
     * to quit.
     */
    @Override
    public void onBackPressed() {
        if(menubar_searchresultmenu!=null && menubar_searchresultmenu.opened) {
            menubar_searchresultmenu.hide();
        }else if(menubar_sidemenu!=null && menubar_sidemenu.opened) {
            menubar_sidemenu.hide();
        }else{

            if(menubar_searchmenu!=null && menubar_searchmenu.opened) {
                menubar_searchmenu.hide();

                img_menu.setVisibility(View.VISIBLE);
                img_menu_back.setVisibility(View.GONE);

                edt_search.setText("");
            }else{

                showExitDialog();

            }
        }
    }

    /**
     * Tapping the map closes any open place-result panel; the next callback does the same as soon
     * as the center moves.
     */
    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
        if(menubar_poiresult != null) menubar_poiresult.hide();
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
        if(menubar_poiresult != null) menubar_poiresult.hide();
    }

    /**
     * 마커 선택 event
     * @param mapView
     * @param mapPOIItem
     */
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {

        // Markers for places sharing rounded coordinates carry an ArrayList of items, and
        // selecting one opens the place-result panel with the whole group. Single-place markers
        // carry one Hospital_Info and are handled by the balloon touch instead.
        if(mapPOIItem.getUserObject() instanceof ArrayList)
        {
            ArrayList<Hospital_Info> itemList = (ArrayList<Hospital_Info>) mapPOIItem.getUserObject();
            if(menubar_poiresult != null){

                menubar_poiresult.setData(itemList, false);
                menubar_poiresult.show();

            }
        }
    }

    /**
     * 선택한 검색리스트 event
     * @param mapView
     * @param mapPOIItem
     */
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {

        AppConfig.vlog(1,"말풍선 터치됨 name : " + mapPOIItem.getItemName());

        // Expects a single-place marker whose user object is one Hospital_Info; a null object does
        // nothing.
        Hospital_Info info = (Hospital_Info)mapPOIItem.getUserObject();


        if(info!= null)
        {
            Bundle bundle = new Bundle();
            // AEDs (type 4) open DetailAED with their state; other types log an analytics event
            // named after their category, with no event for unlisted types, and open
            // DetailHospital with the shared extras.
            if(info.type == 4)
            {

                String logName="자동심장충격기_아이콘선택";
                bundle.putString(logName, logName);
                firebaseAnalytics.logEvent(logName, bundle);

                //자동심장충격기 상세항목
                Intent intent = new Intent(mContext, DetailAED.class);
                intent.putExtra("type", info.type);
                intent.putExtra("name", info.emogdesc);
                intent.putExtra("emogcode", info.emogcode);
                intent.putExtra("addrroad", info.addrroad);
                intent.putExtra("addrlage", info.addrlage);
                intent.putExtra("lat", info.lat);
                intent.putExtra("lon", info.lon);
                intent.putExtra("aedState", info.aedState);

                ((BaseActivity) mContext).MoveToActivity(intent);

            }else {

                switch (info.type){

                    case 1:

                        String logName="응급실_아이콘선택";
                        bundle.putString(logName, logName);
                        firebaseAnalytics.logEvent(logName, bundle);
                        break;
                    case 2:

                        logName="병의원_아이콘선택";
                        bundle.putString(logName, logName);
                        firebaseAnalytics.logEvent(logName, bundle);
                        break;
                    case 3:

                        logName="약국_아이콘선택";
                        bundle.putString(logName, logName);
                        firebaseAnalytics.logEvent(logName, bundle);
                        break;
                    case 5:

                        logName="달빛어린이병원_아이콘선택";
                        bundle.putString(logName, logName);
                        firebaseAnalytics.logEvent(logName, bundle);
                        break;
                }

                //응급실, 병원, 약국 항목
                Intent intent = new Intent(mContext, DetailHospital.class);
                intent.putExtra("type", info.type);
                intent.putExtra("name", info.emogdesc);
                intent.putExtra("emogcode", info.emogcode);
                intent.putExtra("addrroad", info.addrroad);
                intent.putExtra("addrlage", info.addrlage);
                intent.putExtra("lat", info.lat);
                intent.putExtra("lon", info.lon);

                ((BaseActivity) mContext).MoveToActivity(intent);
            }

        }
    }

    /**
     * 지도 이동 완료시 호출
     * @param mapView
     * @param mapPoint
     */
    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {

        // Runs after every finished map move. It stores the new center, then decides whether to
        // search: before initPosition it only checks whether the center lies within 10 of
        // startLat/startLon and enables searching without searching on that move; afterwards it
        // searches only when the center lies at least getSearchDistance from
        // lastSearchLat/lastSearchLon. A failure reading the center returns before anything is
        // updated.
        if(menubar_poiresult != null) menubar_poiresult.hide();
        AppConfig.vlog(1,"앱이동 완료");

        MapPoint.GeoCoordinate mapPointGeo = null;

        try{

            MapPoint centerPoint = getMapCenterPoint();
            mapPointGeo = centerPoint.getMapPointGeoCoord();

        }catch (Exception e){
            AppConfig.vlog(2,"onMapViewMoveFinished Exception : " + e.getMessage());
            return;
        }

        AppConfig.vlog(1,"앱이동 완료 위도 : " + mapPointGeo.latitude);
        AppConfig.vlog(1,"앱이동 완료 경도 : " + mapPointGeo.longitude);

        // Stored before the gating checks, so other screens and category switches see the latest
        // center even when no search follows.
        centerLat = mapPointGeo.latitude;
        centerLon = mapPointGeo.longitude;

        //마지막 검색 위치로 부터 거리가 얼마나 멀어졌는가를 비교한다.
        double distance = LocationUtil.getDistance(lastSearchLat, lastSearchLon, centerLat, centerLon);

        AppConfig.vlog(1,"앱이동 완료 거리 : " + distance);

        /*
            초기 위치로 이동하기 전까지는 검색하지 않고,
            지도 중심이 초기 위치 근처에 도달하면 검색을 활성화 시킨다.
         */
        if(!initPosition){

            AppConfig.vlog(2,"앱이동 완료 검색하지 않게 설정됨.");


            Location location = new Location("point F");
            location.setLatitude(startLat);
            location.setLongitude(startLon);
            // Measured against the intended start position, not the last search point. A center 4
            // away sets initPosition, one 15 away keeps waiting for a later move.
            double minDistance = LocationUtil.getDistance(startLat, startLon, centerLat, centerLon);

            AppConfig.vlog(2,"앱이동 완료 내 위치와 차이 : " + minDistance);

            if(minDistance<10){     //초기 위치와 10미터 이내이면 검색 가능하게 설정
                initPosition = true;
                AppConfig.vlog(2,"앱이동 완료 내 위치로 이동됨 검색하게 설정됨");
                }

            // Returns even after enabling, so the move that reaches the start position never
            // searches itself; results for that position come from the around search sent together
            // with the recentering, as in onCreate and the search-menu click.
            return;
        }

        //마지막 검색 지점에서 최소 검색거리 이상 이동했을 때만 다시 검색한다.
        if(distance < getSearchDistance()){

            AppConfig.vlog(2,"앱이동 완료 거리가 가까워서 검색 안함.");

            return;
        }else{

            AppConfig.vlog(2,"앱이동 완료 내주변 검색함");
            // A pending location-based tag search swallows exactly one qualifying move, and the
            // flag is cleared either way so later moves search normally.
            if(!locationSearchPending) {
                // 위치 기반 검색이 대기중이 아닐 때만 일반적인 이동 검색 수행
                searchAround(centerLat, centerLon, false);
                UPdateAddress(centerLat, centerLon);
            }
            locationSearchPending = false;
        }

    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied and reruns the method annotated with a granted code. For every request
     * code it then prompts for the location setting if the service is off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        if(!isLocationEnabled(this)){
            showLocationSettingDialog();
        }
    }

    /**
     * Any granted request, 100 or 101, goes to onInitialLocation, which acts only once
     * initPosition is true.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        onInitialLocation();
    }

    /**
     * Only a permanent denial opens the app settings dialog; its return arrives in
     * onActivityResult under AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog
                    .Builder(this)
                    .build()
                    .show();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapsearch);
        // Must precede initListeners, which reads the injected views.
        ButterKnife.bind(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         *  화면 회전 또는 전체 화면 설정
         */
        init_autoscreen();
        init_fullscreen();
        // Loads the saved category before initListeners, because initOptionViews ends by applying
        // AppConfig.arround_option_SearchType.
        AppConfig.LOAD_ARROUND_OPTION(mContext);

        this.initListeners();

        /* Intent를 받아서 설정 및 검색을 한다 */
        Intent intent = getIntent();

        // Intent extras decide the start: type (default 1), an optional emogcode whose marker gets
        // selected, and lat/lon defaulting to the user's saved position.
        searchType = intent.getIntExtra("type", 1);
        String title  = intent.getStringExtra("title");
        String name = intent.getStringExtra("name");
        emogCode = intent.getStringExtra("emogcode");
        startLat = intent.getDoubleExtra("lat", AppConfig.getLat(mContext));
        startLon = intent.getDoubleExtra("lon", AppConfig.getLon(mContext));
        int shotcut = intent.getIntExtra("shortcut", 1);
        boolean isShortCut = intent.getBooleanExtra("shortcut_enable", false);

        centerLat = startLat;
        centerLon = startLon;

        // The queue is created only after initListeners; this works because the selectOption call
        // made there keeps the saved category, and only a changed non-favorite category sends a
        // queue request.
        requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.start();
        if(loadingDialog == null) {
            loadingDialog = new LoadingPopup(mContext, R.drawable.loading1);
        }


        //Daum Map 초기화
        InitDaumMap(this);

        // initmap is set by the inherited InitDaumMap. On failure a toast and the quit dialog
        // appear; otherwise the map is centered on the start and the first around search is sent,
        // selecting the user's marker when type is 1.
        if(!initmap){
            Toast.makeText(mContext, "다음맵 초기화 오류", Toast.LENGTH_SHORT).show();
            showExitDialog();
        }else{

            if(searchType==1) selectMyMarker = true;
            else              selectMyMarker = false;

            MapMoveCenter(centerLat, centerLon);

            searchAround(centerLat, centerLon, true);


        }

        // Must run before threePermTask, which requests whatever this method leaves in
        // permissions.
        setPermissionsByVersion();

        //퍼미션 다수의 테스크는 권한 동의를 요청함
        threePermTask();

        // The list is empty on every fresh creation, so department codes are requested at each
        // start.
        if(bscdCodeList.size()<=0){
            // 앱 초기 시작 시 진료과 조회
            loadMedicalDeparts();

        }

        //검색창 텍스트 포커스
        edt_search.requestFocus();
    }

    @Override
    public void onDestroy() {

        // Cancelling every queued request with an always-true filter means Volley delivers no late
        // response that would redraw the map released just below.
        if(requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            requestQueue.stop();
        }

        ReleaseMap();
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Returning from a favorite's detail screen with the isDetail flag set reloads favorites;
        // the flag is cleared first so later resumes do not reload again.
        if(menubar_poiresult != null) menubar_poiresult.hide();

        boolean isDetail = AppConfig.getIsDetail(mContext);


        if(AppConfig.arround_option_SearchType==6 && isDetail){

            AppConfig.setIsDetail(mContext, false);
            selectOption(6);

        }

        super.onResume();

    }

    @Override
    public void onPause() {

        AppConfig.vlog(2,"onPause");

        super.onPause();
    }





    @Override
    public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder mapReverseGeoCoder, String s) {
        AppConfig.vlog(2,"onReverseGeoCoderFoundAddress : " + s);
        AppConfig.vlog(2,"onReverseGeoCoderFoundAddress length : " + s.split(" ").length);
    }

    @Override
    public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder mapReverseGeoCoder) {
        AppConfig.vlog(2,"onReverseGeoCoderFailedToFindAddress : " + mapReverseGeoCoder.toString());
    }

    /**
     * Clears resultList, records the search point in lastSearchLat/lastSearchLon and sends one
     * around request for the current category, whose response goes to parseAroundResult with
     * isZoom. Coordinates are formatted with seven decimals, so 37.5 becomes "37.5000000".
     * Favorites (6) or any unknown category return after the clear and the record, without a
     * request.
     */
    private void searchAround(double lat, double lon, boolean isZoom) {

        if(resultList.size()>0){
            resultList.clear();
        }

        lastSearchLat = lat;
        lastSearchLon = lon;

        /* String.format을 이용하여 지역위치정보 설정 */
        String Lat = String.format("%.7f", lat);
        String Lon = String.format("%.7f", lon);
        String radius = "10";
        String searchType = "E";
        // Category to server code and radius: 1 gives E with 10, 2 H with 1, 3 P with 1, 4 A with
        // 1, 5 M with 10.
        if(AppConfig.arround_option_SearchType==1)        {   searchType = "E";radius = "10";}
        else if(AppConfig.arround_option_SearchType==2)  {   searchType = "H";radius = "1"; }
        else if(AppConfig.arround_option_SearchType==3)  {   searchType = "P";radius = "1";}
        else if(AppConfig.arround_option_SearchType==4)  {   searchType = "A";radius = "1";}
        else if(AppConfig.arround_option_SearchType==5) {   searchType = "M";radius = "10";}

        else{return;}

        // The AppConfig parameter store is shared by every caller, so it is emptied before the
        // four parameters are added and turned into the query part of the URL.
        if(!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();
        AppConfig.addParam("lat",Lat);                           //사용자 위도 값
        AppConfig.addParam("lon",Lon);                           //사용자 경도 값
        AppConfig.addParam("radius",radius);                           // 사용자 반경 값
        AppConfig.addParam("searchType",searchType);

        String url    = AppConfig.SERVER_IP+ "ArroundLocationInfo.do"+AppConfig.getParam();
        AppConfig.vlog(2,"ArroundLocationInfo URL : " + url);

        // A dialog left showing by an earlier request is dismissed first, then shown again for
        // this one.
        if(loadingDialog != null) {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }

            loadingDialog.show();
        }

        requestQueue.add(new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                parseAroundResult(response, isZoom);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                /* error message 출력  */
                AppConfig.vlog(2,"onErrorResponse : " + error.getMessage());

                Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();

            }
        }));

    }

    /**
     * Variant of searchAround that adds the detail-search text as emogTag and searches around
     * either the user's saved position or the current map center. It does not touch
     * lastSearchLat/lastSearchLon, so move-triggered searches still measure from the previous
     * around search. The response copies the operation setting into operationOnly, redraws with
     * zoom, opens the result panel if closed and clears fromSearchResult.
     */
    private void searchByTag(String text, boolean isCurrentLocation) {

        if(resultList.size()>0){
            resultList.clear();
        }

        double lat = 0.0;
        double lon = 0.0;

        if(isCurrentLocation){
            lat = AppConfig.getLat(mContext);
            lon = AppConfig.getLon(mContext);
        }else{
            // If the map center cannot be read, the method returns before any request, with
            // resultList already cleared.
            MapPoint.GeoCoordinate mapPointGeo = null;
            try{
                MapPoint centerPoint = getMapCenterPoint();
                mapPointGeo = centerPoint.getMapPointGeoCoord();

            }catch (Exception e){
                AppConfig.vlog(2,"onMapViewMoveFinished Exception : " + e.getMessage());
                return;
            }

            AppConfig.vlog(1,"앱이동 완료 위도 : " + mapPointGeo.latitude);
            AppConfig.vlog(1,"앱이동 완료 경도 : " + mapPointGeo.longitude);

            lat = mapPointGeo.latitude;
            lon = mapPointGeo.longitude;
        }

        /* String.format을 이용하여 지역위치정보 설정 */
        String Lat = String.format("%.7f", lat);
        String Lon = String.format("%.7f", lon);
        String radius = "10";
        String searchType = "E";
        if(AppConfig.arround_option_SearchType==1)        {   searchType = "E";radius = "10";}
        else if(AppConfig.arround_option_SearchType==2)  {   searchType = "H";radius = "1"; }
        else if(AppConfig.arround_option_SearchType==3)  {   searchType = "P";radius = "1";}
        else if(AppConfig.arround_option_SearchType==4)  {   searchType = "A";radius = "1";}
        else if(AppConfig.arround_option_SearchType==5) {   searchType = "M";radius = "10";}

        else{return;}

        if(!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();
        AppConfig.addParam("lat",Lat);                           //사용자 위도 값
        AppConfig.addParam("lon",Lon);                           //사용자 경도 값
        AppConfig.addParam("radius",radius);                           // 사용자 반경 값
        AppConfig.addParam("searchType",searchType);

       // 태그검색 추가
        AppConfig.addParam("emogTag", text);

        String url    = AppConfig.SERVER_IP+ "ArroundLocationInfo.do"+AppConfig.getParam();

        if(loadingDialog != null) {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }

            loadingDialog.show();
        }

        requestQueue.add(new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Refreshed before parsing so addListFromJson sees the current operation setting
                // for this response.
                operationOnly = AppConfig.arround_option_operation;
                parseAroundResult(response, true);

                if(menubar_searchresultmenu!=null && !menubar_searchresultmenu.opened){
                    menubar_searchresultmenu.show();
                }

                fromSearchResult = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                /* error message 출력  */
                AppConfig.vlog(2,"onErrorResponse : " + error.getMessage());

                Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();

            }
        }));

    }

    /**
     * Draws resultList on the map. Items are grouped in a Guava table keyed by latitude and
     * longitude strings cut to five decimals, so places at the same rounded point share one marker
     * carrying the whole group. The user's marker is then placed or selected, and with isZoom the
     * zoom is set per category. An empty list draws no place markers but still places the user's
     * marker.
     */
    private void refreshMarkers(boolean isZoom) {

        double far_distance = 0.0;

        if(resultList.size()>=1) {

            Table<String, String, List<Hospital_Info>> table = HashBasedTable.create();

            // 정밀도(소수점 5자리)에 따라 위도, 경도 키값이 변함
            for(int i =  0; i<resultList.size(); i++)
            {
                Hospital_Info item = resultList.get(i);
                // FLOOR rounding, five digits, no grouping: 37.5123459 and 37.5123451 both become
                // "37.51234", so both items land in the same cell and share a marker. The
                // formatter is rebuilt for each item.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setRoundingMode(RoundingMode.FLOOR);
                nf.setMaximumFractionDigits(5);
                nf.setGroupingUsed(false);
                String latKey = nf.format(item.lat);
                String lonKey = nf.format(item.lon);

                List<Hospital_Info> list;
                if(table.get(latKey, lonKey) == null){
                    list = new ArrayList<>();
                }else{
                    list = table.get(latKey, lonKey);
                }

                list.add(item);

                // The put matters only for a new cell; for an existing one the same list object
                // was already stored and has just been appended to.
                table.put(latKey, lonKey, list);

                // far_distance only reaches the log below.
                if (item.distance2 > far_distance) far_distance = item.distance2;
            }

            MapPOIItem marker = null;

            for (Table.Cell<String, String, List<Hospital_Info>> hashKey : table.cellSet())
            {
                List<Hospital_Info> itemList = hashKey.getValue();

                // A group marker is labeled with its first item, and emogCode is compared with
                // that first item only.
                if(itemList.size()>1)
                {
                    marker = SetHospitalMarker(MapPoint.mapPointWithGeoCoord(itemList.get(0).lat, itemList.get(0).lon),
                            itemList.get(0).type, itemList.get(0).emogdesc, itemList);

                    if(emogCode==null||emogCode.equals("")){

                    }else{
                        // Clearing emogCode after the first match means only one marker is
                        // selected, and later redraws do not reselect it.
                        if(emogCode.equals(itemList.get(0).emogcode) && marker != null){
                            selectPOIItem(marker, true);
                            emogCode = "";
                        }
                    }
                }
                else
                {
                    Hospital_Info item = itemList.get(0);
                    marker = SetHospitalMarker(MapPoint.mapPointWithGeoCoord(item.lat, item.lon), item.type, item.emogdesc, item);

                    if(emogCode==null||emogCode.equals("")){

                    }else{
                        if(emogCode.equals(item.emogcode) && marker != null){
                            selectPOIItem(marker, true);
                            emogCode = "";
                        }
                    }

                }


            }
        }
        AppConfig.vlog(2,"far_distance : " + far_distance);

        // selectMyMarker is consumed here, so only the first redraw after it was set selects the
        // user's marker.
        if(selectMyMarker){
            SelectMyMarker(AppConfig.getLat(mContext), AppConfig.getLon(mContext));
            selectMyMarker = false;
        }else {
            SetMyMarker(AppConfig.getLat(mContext), AppConfig.getLon(mContext));
        }

        // Zoom level per category: 5 for emergency rooms and favorites, 9 for moonlight children's
        // hospitals, 2 for the rest.
        if(isZoom) {
            int defaultZoomLevel = 2;
            if(AppConfig.arround_option_SearchType==1)        {   defaultZoomLevel = 5;}
            else if(AppConfig.arround_option_SearchType==2)  {   defaultZoomLevel = 2; }
            else if(AppConfig.arround_option_SearchType==3)  {   defaultZoomLevel = 2;}
            else if(AppConfig.arround_option_SearchType==4)  {   defaultZoomLevel = 2;}
            else if(AppConfig.arround_option_SearchType==5) {   defaultZoomLevel = 9;}
            else if(AppConfig.arround_option_SearchType==6) {   defaultZoomLevel = 5;}
            setZoomLevel(defaultZoomLevel, true);
        }
    }

    /**
     * Requests one favorite's AED detail without a progress dialog. The callback checks that
     * favoriteList is still the object current when the request was made and drops the answer if
     * favorites were reloaded since, because listIndex would then point into a different list.
     */
    private void loadAedDetail(String emogcode, int listIndex, boolean isEnd){

        ApiTask http = new ApiTask(mContext);
        http.show_progress = false;
        final ArrayList<Hospital_Info> list = favoriteList;
        http.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String response) {
                // 즐겨찾기 목록을 다시 불러온 뒤 도착한 이전 요청의 응답은 버린다
                if(list == favoriteList) parseAedDetail(response, listIndex, isEnd);
            }
        };

        http.addParam("emogcode", emogcode);

        http.execute("InquiryAedDetail.do");
    }

    /**
     * Same pattern as loadAedDetail for the other favorite types; when AppConfig.HOLIDAY is "Y"
     * the holiday detail request is sent instead of the regular one.
     */
    private void loadHospitalDetail(String emogcode, int listIndex, boolean isEnd) {

        ApiTask http = new ApiTask(mContext);
        http.show_progress = false;
        final ArrayList<Hospital_Info> list = favoriteList;
        http.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String response) {
                // 즐겨찾기 목록을 다시 불러온 뒤 도착한 이전 요청의 응답은 버린다
                if(list == favoriteList) parseHospitalDetail(response, listIndex, isEnd);
            }
        };

        http.addParam("emogcode", emogcode);

        //HOLIDAY 값이 Y인 경우 휴일용 호출
        if (AppConfig.HOLIDAY.equals("Y")) {
            http.execute("InquiryHolidayDetail.do");
        }else{
            http.execute("InquiryDetail.do");
        }

    }

    /**
     * 현재 위치로 이동 후 주변 검색
     */
    private void onInitialLocation(){
        // Recenters on the user and searches there, but only once initPosition is true; before the
        // first around response arrives or the start position is reached the call does nothing, so
        // a permission granted very early does not move the map.
        AppConfig.vlog(2,"init_position : " + initPosition);

        if(initPosition) {
            if(location != null) {location.getLocation(mContext);}
            MapMoveCenter(AppConfig.getLat(mContext),AppConfig.getLon(mContext));
            selectMyMarker= true;
            searchAround(AppConfig.getLat(mContext),AppConfig.getLon(mContext), true);
            UPdateAddress(AppConfig.getLat(mContext), AppConfig.getLon(mContext));
        }
    }

    /**
     * Rebuilds resultList from one around response. When retCode cannot be read the code stays
     * empty and nothing is added. On "0000" the five category arrays are read in separate try
     * blocks, so a missing array skips only its category. Afterwards the night filter is applied,
     * the map is cleared and redrawn, the result panel gets the list, and initPosition becomes
     * true even for a failed response.
     */
    private void parseAroundResult(String response, boolean isZoom) {

        AppConfig.vlog(1,"Result_ArroundLocationInfo " +response.toString());

        if(resultList.size()>0){
            resultList.clear();
        }

        String ResultCode  = "";
        JSONObject obj_Result_info = null;

        try {

            JSONObject jsonObject = new JSONObject(response);

            ResultCode    = jsonObject.getString("retCode");
            String msg = jsonObject.getString("msg");


            obj_Result_info = jsonObject.getJSONObject("data");
        }catch (Exception e){

            AppConfig.vlog(2,"근처병의원검색 오류 : " +e.getMessage());
        }

        if(ResultCode.equals("0000")){

            try{
                //응급실
                addListFromJson(1, obj_Result_info.getJSONArray("emgList").toString());

            }catch (Exception e){
                AppConfig.vlog(2,"응급실 검색 오류 : "+e.getMessage());
            }

            try{
                //병의원
                addListFromJson(2, obj_Result_info.getJSONArray("hospitalList").toString());

            }catch (Exception e){
                AppConfig.vlog(2,"병의원 검색 오류 : "+e.getMessage());
            }

            try{
                //약국
                addListFromJson(3, obj_Result_info.getJSONArray("pharmacyList").toString());

            }catch (Exception e){
                AppConfig.vlog(2,"약국 검색 오류 : "+e.getMessage());
            }

            try{
                //자동심장충격기
                addListFromJson(4, obj_Result_info.getJSONArray("AEDList").toString());

            }catch (Exception e){
                AppConfig.vlog(2,"AED 검색 오류 : "+e.getMessage());
            }

            try{
                //달빛어린이병원
                addListFromJson(5, obj_Result_info.getJSONArray("moonList").toString());

            }catch (Exception e){
                AppConfig.vlog(2,"달빛어린이병원 검색 오류 : "+e.getMessage());
            }
        }
        else
        {
            AppConfig.vlog(2,"근처병의원검색 오류 retCode : "+ResultCode);
        }


        // From here baseList and resultList are the same list object; filterNightHospitals either
        // keeps that or swaps resultList for a new filtered list.
        this.baseList = this.resultList;

        filterNightHospitals();


        ClearMap();
        refreshMarkers(isZoom);

        //데이터 셋팅
        if(menubar_searchresultmenu!=null) {
            menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
            menubar_searchresultmenu.setData(resultList, false);
        }

        initPosition = true;

    }


    /**
     * Fills favoriteList at listIndex with the AED detail, marks it bookmarked and recomputes its
     * distances. Whatever the outcome, the whole favorites list is saved again. When isEnd is set,
     * the list is added to resultList, drawn with zoom, handed to the result panel and the filter
     * row is hidden.
     */
    private void parseAedDetail(String response, int listIndex, boolean isEnd) {

        String ResultCode  = "";
        JSONObject obj_Result_info = null;

        try{

            JSONObject jsonObject = new JSONObject(response);
            ResultCode      = jsonObject.getString("retCode");
            obj_Result_info       = jsonObject.getJSONObject("data");

        }catch (Exception e){
            AppConfig.vlog(2,"즐겨찾기 ADE상세 오류 : " + e.getMessage());
        }

        if(ResultCode.equals("0000")){

            try{

                String emogcode  = obj_Result_info.getString("emogcode");
                String title     = obj_Result_info.getString("title");
                String addrroad  = obj_Result_info.getString("addrroad");
                String subtitle  = obj_Result_info.getString("subTitle");
                String mngOrg    = obj_Result_info.getString("mngOrgNam");
                String operyn    = obj_Result_info.getString("operationyn");
                String istMthTyp = obj_Result_info.getString("istMthTyp");
                String addrlage  = obj_Result_info.getString("addrlage");
                String tel       = obj_Result_info.getString("tel");
                String istEtc    = obj_Result_info.getString("istEtc");
                double lat       = obj_Result_info.getDouble("lat");
                double lon       = obj_Result_info.getDouble("lon");

                favoriteList.get(listIndex).emogcode  = emogcode;
                favoriteList.get(listIndex).emogdesc  = title;
                favoriteList.get(listIndex).addrroad  = addrroad;
                favoriteList.get(listIndex).addrlage  = addrlage;
                favoriteList.get(listIndex).tel       = tel;
                favoriteList.get(listIndex).lat       = lat;
                favoriteList.get(listIndex).lon       = lon;
                favoriteList.get(listIndex).operationYn   = operyn;
                // The description joins subTitle, istMthTyp, mngOrgNam and istEtc with line
                // breaks, giving four lines in that order.
                favoriteList.get(listIndex).emogdetl  = subtitle+"\n"+istMthTyp+"\n"+mngOrg+"\n"+istEtc;
                favoriteList.get(listIndex).bookmark      = 1;

                String distance_Str = AppConfig.location.getDistanceStr(AppConfig.getLat(mContext), AppConfig.getLon(mContext), favoriteList.get(listIndex).lat, favoriteList.get(listIndex).lon);
                double distance = AppConfig.location.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), favoriteList.get(listIndex).lat, favoriteList.get(listIndex).lon);
                double distance2 = AppConfig.location.getDistance(centerLat, centerLon, favoriteList.get(listIndex).lat, favoriteList.get(listIndex).lon);

                favoriteList.get(listIndex).distance = distance;
                favoriteList.get(listIndex).distance2 = distance2;
                favoriteList.get(listIndex).distanceStr = distance_Str;

            }catch (Exception e){
                AppConfig.vlog(2,"즐겨찾기 ADE상세 오류 : " + e.getMessage());
            }
        }
        else{
            AppConfig.vlog(2,"즐겨찾기 ADE상세 오류 retCode : " + ResultCode);
        }

        if(isEnd){
            // addAll copies references, so resultList and favoriteList then hold the same
            // Hospital_Info objects.
            resultList.addAll(favoriteList);

            refreshMarkers(true);

            //데이터 셋팅
            if(menubar_searchresultmenu!=null) {
                menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
                menubar_searchresultmenu.setData(resultList, false);
            }

            filterLayout.setVisibility(View.GONE);

        }

        // Saving on each response stores the freshest details, including entries whose request
        // failed and so kept their earlier values.
        FavoriteUtils.SaveFAVORITE_list(mContext, favoriteList);

    }

    /**
     * Hospital counterpart of parseAedDetail: copies the detailInfo fields into favoriteList at
     * listIndex, marks it bookmarked, recomputes distances and rebuilds its real-time bed list;
     * the isEnd handling and the final save match parseAedDetail.
     */
    private void parseHospitalDetail(String response, int listIndex, boolean isEnd) {

        String ResultCode  = "";
        JSONObject obj_Result_info = null;

        try{

            JSONObject jsonObject = new JSONObject(response);
            ResultCode      = jsonObject.getString("retCode");
            obj_Result_info       = jsonObject.getJSONObject("data");

        }catch (Exception e){
            AppConfig.vlog(2,"즐겨찾기 병원상세 오류 : " + e.getMessage());
        }

        if(ResultCode.equals("0000")){

            try{

                JSONObject detailinfo = obj_Result_info.getJSONObject("detailInfo");
                // 응급실 코드
                String emogcode     = detailinfo.getString("emogcode");
                // 응급실 명
                String emogdesc     = detailinfo.getString("emogdesc");
                // 응급실 분류
                String category1    = detailinfo.getString("category1");
                // 응급실 분류
                String category2    = detailinfo.getString("category2");
                // 응급실 소개
                String emogdetl     = detailinfo.getString("emogdetl");
                // 응급실 도로주소
                String addrroad     = detailinfo.getString("addrroad");
                // 응급실 지번주소
                String addrlage     = detailinfo.getString("addrlage");
                //전화번호
                String tel          = detailinfo.getString("tel");
                //위도값
                double lat          = detailinfo.getDouble("lat");
                //경도값
                double lon          = detailinfo.getDouble("lon");
                String emogsorc     = detailinfo.getString("emogsorc");
                // 운영여부
                String operationYn  = detailinfo.getString("operationYn");
                // 운영 응급실 메시지
                String operationMsg  = detailinfo.getString("operationMsg");
                // 휴일운영 응급실 여부
                String holidayYn    = detailinfo.getString("holidayYn");
                // 휴일운영 응급실 메제지
                String holidayMsg   = detailinfo.getString("holidayMsg");
                //응급의료기관 여부
                String emogeryn     = detailinfo.getString("emogeryn");
                //응급의료기관 메시지
                String emogerMsg    = detailinfo.getString("emogerMsg");
                String emogpryn     = detailinfo.getString("emogpryn");
                String emogprMsg    = detailinfo.getString("emogprMsg");
                //야간진료 여부
                String nightcareyn  = detailinfo.getString("nightcareyn");
                //야간진료 메시지
                String nightcareMsg = detailinfo.getString("nightcareMsg");
                String opnBigo      = detailinfo.getString("opnBigo");
                //월요일 진료정보
                String monDay       = detailinfo.getString("monDay");
                //화요일 진료정보
                String tuesDay      = detailinfo.getString("tuesDay");
                //수요일 진료정보
                String wednesDay    = detailinfo.getString("wednesDay");
                //목요일 진료정보
                String thursDay     = detailinfo.getString("thursDay");
                //금요일 진료정보
                String friDay       = detailinfo.getString("friDay");
                //토요일 진료정보
                String saturDay     = detailinfo.getString("saturDay");
                //일요일 진료정보
                String sunDay       = detailinfo.getString("sunDay");
                //휴일 진료정보
                String holiDay      = detailinfo.getString("holiDay");
                String liststr      = detailinfo.getString("liststr");
                String bscddesc     = detailinfo.getString("bscddesc");
                String emogtag      = detailinfo.getString("emogtag");
                int emoglike        = detailinfo.getInt("emoglike");
                String emoggdyn    = detailinfo.getString("emoggdyn");

                favoriteList.get(listIndex).emogdesc       = emogdesc  ;
                favoriteList.get(listIndex).category1      = category1 ;
                favoriteList.get(listIndex).category2      = category2 ;
                favoriteList.get(listIndex).emogdetl       = emogdetl  ;
                favoriteList.get(listIndex).addrroad       = addrroad  ;
                favoriteList.get(listIndex).addrlage       = addrlage  ;
                favoriteList.get(listIndex).tel            = tel       ;
                favoriteList.get(listIndex).lat            = lat       ;
                favoriteList.get(listIndex).lon            = lon       ;
                favoriteList.get(listIndex).emogsorc       = emogsorc  ;
                favoriteList.get(listIndex).operationYn    = operationYn;
                favoriteList.get(listIndex).operationMsg   = operationMsg;
                favoriteList.get(listIndex).holidayYn      = holidayYn;
                favoriteList.get(listIndex).holidayMsg     = holidayMsg;
                favoriteList.get(listIndex).emogeryn       = emogeryn;
                favoriteList.get(listIndex).emogerMsg      = emogerMsg;
                favoriteList.get(listIndex).emogpryn       = emogpryn;
                favoriteList.get(listIndex).emogprMsg      = emogprMsg;
                favoriteList.get(listIndex).nightcareyn    = nightcareyn;
                favoriteList.get(listIndex).nightcareMsg   = nightcareMsg;
                favoriteList.get(listIndex).opnBigo        = opnBigo;
                favoriteList.get(listIndex).monDay         = monDay;
                favoriteList.get(listIndex).tuesDay        = tuesDay;
                favoriteList.get(listIndex).wednesDay      = wednesDay;
                favoriteList.get(listIndex).thursDay       = thursDay;
                favoriteList.get(listIndex).friDay         = friDay;
                favoriteList.get(listIndex).saturDay       = saturDay;
                favoriteList.get(listIndex).sunDay         = sunDay;
                favoriteList.get(listIndex).holiDay        = holiDay;
                favoriteList.get(listIndex).liststr        = liststr;
                favoriteList.get(listIndex).bscddesc       = bscddesc;
                favoriteList.get(listIndex).emogtag        = emogtag;
                favoriteList.get(listIndex).emoglike        = emoglike;

                favoriteList.get(listIndex).emoggdyn      = emoggdyn;

                favoriteList.get(listIndex).bookmark       = 1;

                // As for around results, distance and distanceStr measure from the user's saved
                // position and distance2 from the current map center.
                String distance_Str = AppConfig.location.getDistanceStr(AppConfig.getLat(mContext), AppConfig.getLon(mContext), favoriteList.get(listIndex).lat, favoriteList.get(listIndex).lon);
                double distance = AppConfig.location.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), favoriteList.get(listIndex).lat, favoriteList.get(listIndex).lon);
                double distance2 = AppConfig.location.getDistance(centerLat, centerLon, favoriteList.get(listIndex).lat, favoriteList.get(listIndex).lon);

                favoriteList.get(listIndex).distance = distance;
                favoriteList.get(listIndex).distance2 = distance2;
                favoriteList.get(listIndex).distanceStr = distance_Str;

            }catch (Exception e){
                AppConfig.vlog(2,"즐겨찾기 병원상세 오류 : " + e.getMessage());
            }

            try{
                // The bed list is cleared before refilling so a repeated load does not duplicate
                // entries; if realTimeInfo is missing the entry is left with an empty list.
                favoriteList.get(listIndex).rData.clear();

                JSONArray jsonArray  = obj_Result_info.getJSONArray("realTimeInfo");

                int size = jsonArray.length();
                for(int j=0; j<size; j++){
                    String name        = jsonArray.getJSONObject(j).getString("name");
                    String cnt       = jsonArray.getJSONObject(j).getString("cnt");
                    //보류여부
                    String holdyn        = jsonArray.getJSONObject(j).getString("holdyn");
                    String state        = jsonArray.getJSONObject(j).getString("state");
                    String bedyn        = jsonArray.getJSONObject(j).getString("bedyn");

                    BedStatus status = new BedStatus();
                    status.name = name;
                    status.cnt = cnt;
                    status.holdyn = holdyn;
                    status.state = state;
                    status.bedyn = bedyn;
                    favoriteList.get(listIndex).rData.add(status);
                }
            }catch (Exception e){
                AppConfig.vlog(2,"즐겨찾기 병원상세 실시간정보 오류 : " + e.getMessage());
            }

        } else{
            AppConfig.vlog(2,"즐겨찾기 병원상세 오류 retCode : " + ResultCode);
        }

        if(isEnd){

            resultList.addAll(favoriteList);

            refreshMarkers(true);

            //데이터 셋팅
            if(menubar_searchresultmenu!=null) {
                menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
                menubar_searchresultmenu.setData(resultList, false);
            }

            filterLayout.setVisibility(View.GONE);
        }

        FavoriteUtils.SaveFAVORITE_list(mContext, favoriteList);


    }
}
