/*
 * Shows the detail screen for one place, picked by the type, name, code, addresses and coordinates
 * in the launching intent. onCreate binds the views and asks for the map asynchronously. It then
 * sends one detail request: the AED endpoint for type 4, or the general detail endpoint plus an
 * emergency message lookup for other types. Each parser fills the single hospitalInfo object, and
 * bindHospital copies it into the views; setCategory, setEquip, setRealTime and setTags turn list
 * fields into inflated rows. onClick drives like, favorite, share, call, route and report from
 * hospitalInfo and emogCode. Volley requests share one queue, which onDestroy cancels and stops.
 */
package kr.go.mw.Map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.Popup.SharePopup;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.FormRequest;
import kr.go.mw.share.FacebookShare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Detail screen for a hospital, pharmacy or AED
public class DetailHospital extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Used only by onClick, which logs one event each for share, call and route; each event's
     * bundle repeats its event name as both key and value.
     */
    private FirebaseAnalytics analytics;

    /**
     * Created and started in onCreate, and used by the AED detail, general detail and like
     * requests. onDestroy cancels everything still pending on it and then stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Stays null until onMapReady runs, and moveMapToHospital does nothing while it is null.
     */
    private GoogleMap map;

    /**
     * Both back buttons go to the same onClick case, which sets AppConfig's detail flag before the
     * animated finish.
     */
    LinearLayout backButton = null;
    LinearLayout backButton2 = null;
    TextView titleView = null;

    /**
     * Its background switches between opaque white while the top menu is shown and a zero-alpha
     * white once the hide animation has ended.
     */
    LinearLayout topMenuBg = null;
    FrameLayout topMenu = null;

    /**
     * Reports scroll direction through OnScrollUpDown; the listener set in onCreate treats type 2
     * as scrolling down and type 1 as scrolling up.
     */
    CustomScrollView scrollView = null;

    TextView nameView = null;
    TextView categoryView = null;
    TextView infoView = null;
    TextView addrView = null;
    TextView telView = null;
    LinearLayout likeButton = null;
    LinearLayout favoriteButton = null;
    LinearLayout shareButton = null;
    LinearLayout callButton = null;
    LinearLayout findPathButton = null;
    TextView likeCountView = null;
    LinearLayout goodLayout = null;
    LinearLayout reportButton = null;


    /**
     * Gets the red clock icon and red text colour from bindHospital whenever operationYn is
     * anything other than "Y".
     */
    LinearLayout operationIcon = null;
    TextView operationView = null;
    LinearLayout prLayout = null;
    TextView prView = null;
    LinearLayout erLayout = null;
    TextView erView = null;
    LinearLayout nightCareLayout = null;
    TextView nightCareView = null;
    LinearLayout nightLayout = null;
    LinearLayout publicLayout = null;

    LinearLayout categoryLayout = null;
    LayoutInflater categoryInflater = null;

    LinearLayout equipLayout = null;
    LayoutInflater equipInflater = null;
    TextView equipFailView = null;

    LinearLayout realTimeLayout = null;
    TextView optimeView = null;
    LinearLayout realTimeContainer = null;
    LayoutInflater realTimeInflater = null;
    TextView realTimeFailView = null;

    LinearLayout operLayout = null;
    LinearLayout bigoLayout = null;
    TextView bigoView = null;
    TextView monView = null;
    TextView tueView = null;
    TextView wedView = null;
    TextView thuView = null;
    TextView friView = null;
    TextView satView = null;
    TextView sunView = null;
    TextView holiView = null;
    TextView holidayView = null;

    /**
     * Made visible in onCreate only when the intent type is 3.
     */
    LinearLayout pharmacyLayout = null;

    LinearLayout tagLayout = null;
    LinearLayout infoLayout = null;
    /**
     * These are the three tag rows that setTags fills in order; tags that would need a fourth row
     * are dropped.
     */
    LinearLayout[] tagContainers = new LinearLayout[3];
    LayoutInflater tagInflater = null;

    /**
     * The one record that both parsers write and that bindHospital, the favorite toggle, share,
     * call, route and like all read. Until a response arrives it holds only what the Hospital_Info
     * constructor sets.
     */
    Hospital_Info hospitalInfo = new Hospital_Info();

    /**
     * Read from the intent extra "type", with a default of 1. Type 3 shows the pharmacy layout and
     * the operating-hours label without the day table, and type 4 uses the AED endpoint and has no
     * tags.
     */
    int hospitalType = 1;
    String hospitalName = "";
    /**
     * Key sent with the detail, emergency message and like requests, and used for the local like
     * and favorite checks and for the report screen.
     */
    String emogCode = "";
    String addrRoad = "";
    String addrLage = "";
    /**
     * Set from the intent, falling back to the location stored in AppConfig. Only these two values
     * place the map marker; the parsed coordinates do not.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    /**
     * Keeps repeated scroll callbacks in the same direction from restarting the show or hide
     * animation.
     */
    boolean headerShown = false; // whether the top menu is shown

    /**
     * Loaded from FavoriteUtils in onCreate. onClick flips it before it adds to or removes from
     * the stored favorites.
     */
    boolean favorited = false;
    /**
     * Built once in onCreate and handed to every SharePopup.
     */
    FacebookShare shareHelper = null;

    int shareRequestCode = 64207;

    /**
     * Each load clears this list.
     */
    public ArrayList<String> imgList = new ArrayList<>();
    /**
     * Paged over imgList through bannerAdapter; each page change redraws the dots under it.
     */
    ViewPager bannerPager;
    /**
     * Built in onCreate over the empty imgList. bindHospital calls notifyDataSetChanged only when
     * the parsed list has at least one image.
     */
    ImagePagerAdapter bannerAdapter = null;
    /**
     * Holds one dot per banner page; updateBannerDots rebuilds it completely on every call.
     */
    LinearLayout dotLayout = null;

    /**
     * Dispatches by view id. topMenuBg also registers this listener, but its id matches no case,
     * so its taps run no branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back2:
                AppConfig.setIsDetail(mContext, true);
                FinishAnim();
                break;
            case R.id.btn_detailhospital_like:
                // LikeUtils is written by parseLikeResponse after a successful like, so a place
                // already liked on this device only gets a toast and no request.
                if (LikeUtils.CheckLike(mContext, emogCode)) {
                    Toast.makeText(mContext, "\uc774\ubbf8 \uc88b\uc544\uc694\ub97c \ud588\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                } else {
                    requestLike(emogCode);
                }

                break;
            case R.id.btn_detailhospital_favorite:

                // The flag and button image change first, and then the stored favorites change.
                // Both directions pass the whole hospitalInfo, so they store what the parsed
                // response has filled so far.
                if (favorited) {
                    favorited = false;
                    updateFavoriteButton(false);
                    FavoriteUtils.del(mContext, hospitalInfo);
                } else {

                    // Called only when adding, before the flag, button and stored list change.
                    Favorites();

                    favorited = true;
                    updateFavoriteButton(true);
                    FavoriteUtils.add(mContext, hospitalInfo);
                }
                break;
            case R.id.btn_detailhospital_share:
                Bundle share = new Bundle();
                share.putString("\uacf5\uc720\ud558\uae30", "\uacf5\uc720\ud558\uae30");
                analytics.logEvent("\uacf5\uc720\ud558\uae30", share);

                // SharePopup takes strings, so the type and coordinates are converted here. All of
                // them come from hospitalInfo, not the intent, so they reflect the parsed
                // response.
                String h_type = String.valueOf(hospitalInfo.type);
                String h_lat = String.valueOf(hospitalInfo.lat);
                String h_lon = String.valueOf(hospitalInfo.lon);

                String share_img_url = "http://media.example/file/display_image.do?fileitemno=10253";

                SharePopup popup = new SharePopup(mContext, shareHelper, share_img_url, hospitalInfo.emogdesc, hospitalInfo.emogdetl, hospitalInfo.emogcode, h_type, hospitalInfo.addrroad, hospitalInfo.addrlage, h_lat, h_lon);
                popup.show();
                break;
            case R.id.btn_detailhospital_call:
                Bundle call = new Bundle();
                call.putString("\uc804\ud654", "\uc804\ud654");
                analytics.logEvent("\uc804\ud654", call);
                // Dials the number parsed into hospitalInfo.tel, not a value from the intent.
                CallPhone(hospitalInfo.tel);
                break;
            case R.id.btn_detailhospital_findpath:
                Bundle route = new Bundle();
                route.putString("\uae38\ucc3e\uae30", "\uae38\ucc3e\uae30");
                analytics.logEvent("\uae38\ucc3e\uae30", route);

                // The route starts at the location stored in AppConfig and ends at the parsed
                // coordinates of the place.
                double lat = AppConfig.getLat(mContext);
                double lon = AppConfig.getLon(mContext);
                FindPathFromDaumMap(lat, lon, hospitalInfo.lat, hospitalInfo.lon);
                break;
            case R.id.btn_detailhospital_report:
                // The report screen gets the name and code from the intent, not from the parsed
                // response.
                Intent intent = new Intent(mContext, Report_AgreeView.class);
                intent.putExtra("name", hospitalName);
                intent.putExtra("emogcode", emogCode);
                MoveToActivity(intent);
                break;
        }
    }

    // Shows the favorite button as selected or not
    private void updateFavoriteButton(boolean selected) {
        // The content description changes along with the image, so accessibility services read out
        // the selected state.
        if (selected) {
            favoriteButton.setBackgroundResource(R.drawable.btn_bookmark_p);
            favoriteButton.setContentDescription("\uc120\ud0dd\ub428, \uc990\uaca8\ucc3e\uae30 \ubc84\ud2bc");
        } else {
            favoriteButton.setBackgroundResource(R.drawable.btn_bookmark_n);
            favoriteButton.setContentDescription("\uc990\uaca8\ucc3e\uae30 \ubc84\ud2bc");
        }
    }

    /**
     * Only logs both codes; no result from any started activity changes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConfig.vlog(2, "onActivityResult requestCode : " + requestCode);
        AppConfig.vlog(2, "onActivityResult resultCode : " + resultCode);
    }

    /**
     * Closes with the same animated finish as the on-screen back buttons, but leaves AppConfig's
     * detail flag unset.
     */
    @Override
    public void onBackPressed() {
        FinishAnim();
    }

    /**
     * Steps run in a fixed order. The queue and all views must exist before a request is sent,
     * because the response handlers write straight into those views. The intent extras must be
     * read before the title, address, favorite state and request code are taken from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailhospital);
        init_autoscreen();
        init_fullscreen();

        analytics = FirebaseAnalytics.getInstance(this);
        // The emergency message request does not use this queue; it goes through ApiTask.
        requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.start();

        shareHelper = new FacebookShare(mContext);

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton2 = (LinearLayout) findViewById(R.id.btn_back2);
        backButton2.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        topMenuBg = (LinearLayout) findViewById(R.id.layout_topmenu_bg);
        topMenuBg.setOnClickListener(this);

        topMenu = (FrameLayout) findViewById(R.id.layout_topmenu);

        scrollView = (CustomScrollView) findViewById(R.id.sc_detailhospital);
        // On type 2 the header slides down once and gets a white background; on type 1 it slides
        // up once. headerShown lets each transition run only when the direction actually changes.
        scrollView.OnScrollUpDown = new CustomScrollView.OnScrollUpDownListener() {
            @Override
            public void onChanged(int type) {
                AppConfig.vlog(2, "OnScrollUpDown type : " + type);
                if (type == 2) { // scrolled down: show the top menu
                    if (!headerShown) {
                        headerShown = true;

                        // The background turns opaque before the slide-down begins, so the menu
                        // never slides in over content without a background.
                        if (topMenuBg != null)
                            topMenuBg.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_visble);
                        if (topMenu != null) {
                            topMenu.startAnimation(anim);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (type == 1) { // scrolled back up: hide the top menu
                    if (headerShown) {
                        headerShown = false;

                        // Hiding waits until onAnimationEnd, where the menu goes GONE and the
                        // background turns transparent, so the menu stays visible while it slides
                        // up.
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_gone);
                        topMenu.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (topMenu != null)
                                    topMenu.setVisibility(View.GONE);

                                if (topMenuBg != null)
                                    topMenuBg.setBackgroundColor(Color.parseColor("#00FFFFFF"));

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    }
                }
            }
        };

        // getStringExtra returns null when an extra is missing, so name, code and addresses can be
        // null here. The type and coordinates have defaults instead.
        Intent intent = getIntent();
        hospitalType = intent.getIntExtra("type", 1);
        hospitalName = intent.getStringExtra("name");
        emogCode = intent.getStringExtra("emogcode");
        addrRoad = intent.getStringExtra("addrroad");
        addrLage = intent.getStringExtra("addrlage");
        // A missing coordinate falls back to the location stored in AppConfig, so the map still
        // opens somewhere sensible.
        latitude = intent.getDoubleExtra("lat", AppConfig.getLat(mContext));
        longitude = intent.getDoubleExtra("lon", AppConfig.getLon(mContext));

        AppConfig.vlog(2, "DetailHospital type : " + hospitalType);
        AppConfig.vlog(2, "DetailHospital name : " + hospitalName);
        AppConfig.vlog(2, "DetailHospital emogcode : " + emogCode);
        AppConfig.vlog(2, "DetailHospital addrroad : " + addrRoad);
        AppConfig.vlog(2, "DetailHospital addrlage : " + addrLage);
        AppConfig.vlog(2, "DetailHospital lat : " + latitude);
        AppConfig.vlog(2, "DetailHospital lon : " + longitude);


        nameView = (TextView) findViewById(R.id.tv_detailhospital_name);
        categoryView = (TextView) findViewById(R.id.tv_detailhospital_category);
        infoView = (TextView) findViewById(R.id.tv_detailhospital_info);
        addrView = (TextView) findViewById(R.id.tv_detailhospital_addr);
        telView = (TextView) findViewById(R.id.tv_detailhospital_tel);
        likeCountView = (TextView) findViewById(R.id.tv_detailhospital_like);
        likeButton = (LinearLayout) findViewById(R.id.btn_detailhospital_like);
        favoriteButton = (LinearLayout) findViewById(R.id.btn_detailhospital_favorite);
        shareButton = (LinearLayout) findViewById(R.id.btn_detailhospital_share);
        callButton = (LinearLayout) findViewById(R.id.btn_detailhospital_call);
        findPathButton = (LinearLayout) findViewById(R.id.btn_detailhospital_findpath);

        likeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        findPathButton.setOnClickListener(this);

        goodLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_good);
        reportButton = (LinearLayout) findViewById(R.id.btn_detailhospital_report);

        reportButton.setOnClickListener(this);

        LinearLayout yn1Layout = (LinearLayout) findViewById(R.id.layout_detailhospital_yn1);
        operationIcon = (LinearLayout) findViewById(R.id.ico_detailhospital_yn1);
        operationView = (TextView) findViewById(R.id.tv_detailhospital_yn1);
        prLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_yn2);
        prView = (TextView) findViewById(R.id.tv_detailhospital_yn2);
        erLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_yn3);
        erView = (TextView) findViewById(R.id.tv_detailhospital_yn3);
        nightCareLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_yn4);
        nightCareView = (TextView) findViewById(R.id.tv_detailhospital_yn4);
        nightLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_night);
        publicLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_public);

        monView = (TextView) findViewById(R.id.tv_detailhospital_day1);
        tueView = (TextView) findViewById(R.id.tv_detailhospital_day2);
        wedView = (TextView) findViewById(R.id.tv_detailhospital_day3);
        thuView = (TextView) findViewById(R.id.tv_detailhospital_day4);
        friView = (TextView) findViewById(R.id.tv_detailhospital_day5);
        satView = (TextView) findViewById(R.id.tv_detailhospital_day6);
        sunView = (TextView) findViewById(R.id.tv_detailhospital_day7);
        holiView = (TextView) findViewById(R.id.tv_detailhospital_day8);

        holidayView = (TextView) findViewById(R.id.tv_detailhospital_holiday);

        categoryLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_category);
        categoryInflater = getLayoutInflater();

        equipLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_equip);
        equipInflater = getLayoutInflater();
        equipFailView = (TextView) findViewById(R.id.tv_detailhospital_equip_fail);

        realTimeLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_realtime);
        optimeView = (TextView) findViewById(R.id.tv_detailhospital_optime);
        realTimeContainer = (LinearLayout) findViewById(R.id.container_detailhospital_realtime);
        realTimeInflater = getLayoutInflater();

        final LinearLayout realTimeLine = (LinearLayout) findViewById(R.id.line_detailhospital_realtime);
        realTimeFailView = (TextView) findViewById(R.id.tv_detailhospital_realtime_fail);

        // The intent's name and road address appear at once. bindHospital later replaces them with
        // the parsed name and address.
        titleView.setText(hospitalName);
        nameView.setText(hospitalName);
        addrView.setText(addrRoad);

        // The favorite state comes from local storage before any response arrives, so the button
        // is correct right away.
        if (mContext != null)
            favorited = FavoriteUtils.CheckFavorite(mContext, emogCode);

        if (favoriteButton != null)
            updateFavoriteButton(favorited);

        tagLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_tag);
        infoLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_infomation);
        tagContainers[0] = (LinearLayout) findViewById(R.id.container_detailhospital_tag1);
        tagContainers[1] = (LinearLayout) findViewById(R.id.container_detailhospital_tag2);
        tagContainers[2] = (LinearLayout) findViewById(R.id.container_detailhospital_tag3);
        tagInflater = getLayoutInflater();

        operLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_oper);
        bigoLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_bigo);
        bigoView = (TextView) findViewById(R.id.tv_detailhospital_bigo);
        // Remarks stay hidden until bindHospital finds an opnBigo longer than one character.
        bigoLayout.setVisibility(View.GONE);

        // banner images
        bannerPager = (ViewPager) findViewById(R.id.vp_banner);

        dotLayout = (LinearLayout) findViewById(R.id.layout_dot);

        pharmacyLayout = (LinearLayout) findViewById(R.id.layout_pharmacy);
        // Only type 3 makes the pharmacy section visible; for other types it keeps its layout
        // visibility.
        if (hospitalType == 3) {
            pharmacyLayout.setVisibility(View.VISIBLE);
        }

        // Emptied before the adapter is built, so the pager starts with no pages; parseDetail
        // refills this same list.
        imgList.clear();
        bannerAdapter = new ImagePagerAdapter(mContext, getLayoutInflater(), imgList);

        bannerPager.setAdapter(bannerAdapter);
        // Only page selection matters here: it redraws the dots with the newly selected page
        // highlighted.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppConfig.vlog(1, "onPageSelected : " + position);

                updateBannerDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // For AEDs the tag and info sections are hidden and the AED endpoint is used. For every
        // other type the emergency message layout is passed along, so its parser can show it.
        if (hospitalType == 4) { // AED
            tagLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);

            requestAedDetail(emogCode);
        } else {
            requestDetail(emogCode);

            final LinearLayout emergencyMsgLayout = (LinearLayout) findViewById(R.id.layout_detailhospital_emgmsg);
            requestEmergencyMsg(emogCode, emergencyMsgLayout);
        }

        // onMapReady can run before or after the detail response. Because the marker uses the
        // intent coordinates, the order does not matter.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Shown every time the screen opens. Both click handlers are empty, so the popup adds no
        // action beyond what MessagePopup does itself.
        MessagePopup popup = new MessagePopup(mContext, "\uc54c\ub9bc", "\uc6b4\uc601\uc2dc\uac04\uc740 \ubcc0\ub3d9\ub420 \uc218 \uc788\uc73c\ubbc0\ub85c, \uc804\ud654 \ud655\uc778 \ud6c4 \uc774\uc6a9\ud558\uc138\uc694.", "", "\ud655\uc778");
        popup.Cancel_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
            }
        };
        popup.OK_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {
            }
        };
        popup.show();

    } // onCreate

    /**
     * The filter accepts every request, so cancelAll drops all pending requests and their
     * callbacks before the queue stops and the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        AppConfig.vlog(2, "onDestroy");
        super.onDestroy();
    }

    /**
     * Panning is turned off so the map stays on the marker. The marker is placed from onMapReady,
     * because map is null before this call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        moveMapToHospital();
    }

    @Override
    public void onPause() {
        AppConfig.vlog(2, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppConfig.vlog(2, "onResume");
        super.onResume();
    }

    /**
     * Rebuilds the dots from scratch: one per adapter page, with the dot at currentImgIndex using
     * the selected layout. Example: with 3 images and index 1 you get normal, selected, normal.
     */
    private void updateBannerDots(int currentImgIndex) {
        if (dotLayout != null) {
            dotLayout.removeAllViews();
        }

        int count = bannerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            int resId = (i == currentImgIndex) ? R.layout.banner_dot_selected : R.layout.banner_dot;
            // Inflated with no parent, then scaled by ScreenUtil before being added, like every
            // inflated row in this class.
            View dot = getLayoutInflater().inflate(resId, null, false);
            ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, dot);
            dotLayout.addView(dot);
        }
    }


    // Requests the AED detail
    private void requestAedDetail(String emogcode) {

        // AppConfig keeps one static parameter set that getParam turns into the query string. It
        // is emptied first so only this request's parameters go into the URL.
        if (!AppConfig.getParam().isEmpty())
            AppConfig.setEmptyParam();

        AppConfig.addParam("emogcode", emogcode);

        // The URL is the server base, then the endpoint name, then the query string from the
        // parameters just added.
        String url = AppConfig.SERVER_IP + "InquiryAedDetail.do" + AppConfig.getParam();
        AppConfig.vlog(2, "InquiryDetail URL : " + url);

        FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers responses on the main thread, so the parser can update views
                // directly.
                parseAedDetail(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                // Any network or server error only shows a toast; the screen keeps the name and
                // address from the intent.
                Toast.makeText(mContext, "\uc11c\ubc84\uc640 \ud1b5\uc2e0\uc5d0 \uc7a5\uc560\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4, \ub2e4\uc2dc \uc2dc\ub3c4 \ud558\uc2dc\uae38 \ubc14\ub78d\ub2c8\ub2e4.", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        requestQueue.add(request);
    }

    // Requests the hospital detail
    private void requestDetail(String emogcode) {

        if (!AppConfig.getParam().isEmpty())
            AppConfig.setEmptyParam();

        String searchType = "";
        // Turns AppConfig's search option into a one-letter code. Example: option 3 gives "P". Any
        // value outside 1 to 5 sends an empty searchType.
        if (AppConfig.arround_option_SearchType == 1) {
            searchType = "E";
        } else if (AppConfig.arround_option_SearchType == 2) {
            searchType = "H";
        } else if (AppConfig.arround_option_SearchType == 3) {
            searchType = "P";
        } else if (AppConfig.arround_option_SearchType == 4) {
            searchType = "A";
        } else if (AppConfig.arround_option_SearchType == 5) {
            searchType = "M";
        }
        AppConfig.addParam("searchType", searchType);

        AppConfig.addParam("emogcode", emogcode);

        String url = AppConfig.SERVER_IP + "InquiryDetail.do" + AppConfig.getParam();
        AppConfig.vlog(2, "InquiryDetail URL : " + url);

        FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseDetail(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());

                Toast.makeText(mContext, "\uc11c\ubc84\uc640 \ud1b5\uc2e0\uc5d0 \uc7a5\uc560\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4, \ub2e4\uc2dc \uc2dc\ub3c4 \ud558\uc2dc\uae38 \ubc14\ub78d\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);
    }

    // Requests the emergency room messages
    private void requestEmergencyMsg(String emcOrgCod, final LinearLayout emergencyMsgLayout) {

        // Its parameters live on the task itself, not in AppConfig's shared set, so the shared set
        // is not cleared here.
        final ApiTask task = new ApiTask(mContext);

        task.addParam("osType", "A"); // A: Android

        task.addParam("emcOrgCod", emcOrgCod);

        task.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String result) {
                // Passes the raw result and the message layout to the parser, which decides what
                // to show.
                parseEmergencyMsg(result, emergencyMsgLayout);
            }
        };

        task.show_progress = false;
        task.execute("InquiryEmgRoomMsg.do");
    }

    // Sends a like to the server
    private void requestLike(String emogcode) {

        // Clears the shared parameter set before adding osType and emogcode, just like the detail
        // requests.
        if (!AppConfig.getParam().isEmpty())
            AppConfig.setEmptyParam();

        AppConfig.addParam("osType", "A"); // A: Android
        AppConfig.addParam("emogcode", emogcode);

        String url = AppConfig.SERVER_IP + "Liked.do" + AppConfig.getParam();
        AppConfig.vlog(2, "Liked.do URL : " + url);

        FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The like count and local like record change only inside this parser, after the
                // server answers.
                parseLikeResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                Toast.makeText(mContext, "\uc11c\ubc84\uc640 \ud1b5\uc2e0\uc5d0 \uc7a5\uc560\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4, \ub2e4\uc2dc \uc2dc\ub3c4 \ud558\uc2dc\uae38 \ubc14\ub78d\ub2c8\ub2e4.", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        requestQueue.add(request);
    }

    // Parses the AED detail
    private void parseAedDetail(String response) {
        // If the outer parse fails, retCode and msg stay null and the else branch runs, so the
        // popup gets whatever msg holds, which can be null.
        String retCode = null;
        String msg = null;

        JSONObject data = null;
        try {
            JSONObject json = new JSONObject(response);
            retCode = json.getString("retCode");
            msg = json.getString("msg");
            data = json.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc624\ub958 : " + e.getMessage());
        }
        // A missing field inside data throws at that point. Fields copied before it stay set, and
        // bindHospital still runs with the partly filled record.
        if ("0000".equals(retCode) && data != null) {
            try {
                String emogcode = data.getString("emogcode");
                String title = data.getString("title");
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

                // The type is forced to 4 whatever the intent said, so bindHospital and favorites
                // treat this record as an AED.
                hospitalInfo.type = 4;
                hospitalInfo.emogcode = emogcode;
                hospitalInfo.emogdesc = title;
                hospitalInfo.addrroad = addrroad;
                hospitalInfo.addrlage = addrlage;

                hospitalInfo.tel = tel;
                hospitalInfo.lat = lat;
                hospitalInfo.lon = lon;

                hospitalInfo.operationYn = operationyn;

                // Puts subTitle, istMthTyp, mngOrgNam and istEtc on separate lines into emogdetl,
                // which bindHospital shows in infoView. Example: "A","B","C","D" becomes
                // "A\nB\nC\nD".
                String aedDetail = subTitle + "\n";
                aedDetail += istMthTyp + "\n";
                aedDetail += mngOrgNam + "\n";
                aedDetail += istEtc;
                hospitalInfo.emogdetl = aedDetail;
            } catch (JSONException e) {
                AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc624\ub958 : " + e.getMessage());
            }
            // Called even if the inner parse stopped early, so the screen shows whatever
            // hospitalInfo holds at this point.
            bindHospital(hospitalInfo);

        } else {
            AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc624\ub958 retCode : " + retCode);

            // The server's own message appears in a popup, and nothing on the screen is rebound.
            ShowPopup("\uac80\uc0c9\uacb0\uacfc", msg);
        }
    }

    // Parses the hospital detail
    private void parseDetail(String response) {
        String retCode = null;
        String msg = null;

        JSONObject data = null;
        try {
            JSONObject json = new JSONObject(response);
            retCode = json.getString("retCode");
            msg = json.getString("msg");
            data = json.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc624\ub958 : " + e.getMessage());
        }
        // retCode stays null if the response was not valid JSON or lacked retCode, so the constant is
        // compared first; that case and a "0000" answer without data show the server message.
        if ("0000".equals(retCode) && data != null) {
            // Every required key is read before anything is written to hospitalInfo, so a key
            // missing here leaves hospitalInfo as it was. The outer catch then skips to the
            // real-time block.
            JSONObject detailInfo = null;
            try {
                detailInfo = data.getJSONObject("detailInfo");

                String emogcode = detailInfo.getString("emogcode");
                String emogdesc = detailInfo.getString("emogdesc");
                String category1 = detailInfo.getString("category1");
                String category2 = detailInfo.getString("category2");
                String emogdetl = detailInfo.getString("emogdetl");
                String addrroad = detailInfo.getString("addrroad");
                String addrlage = detailInfo.getString("addrlage");
                String tel = detailInfo.getString("tel");
                String emogtel = detailInfo.getString("emogtel");
                double lat = detailInfo.getDouble("lat");
                double lon = detailInfo.getDouble("lon");
                String emogsorc = detailInfo.getString("emogsorc");
                String operationYn = detailInfo.getString("operationYn");
                String operationMsg = detailInfo.getString("operationMsg");
                String holidayYn = detailInfo.getString("holidayYn");
                String holidayMsg = detailInfo.getString("holidayMsg");
                String emogeryn = detailInfo.getString("emogeryn");
                String emogerMsg = detailInfo.getString("emogerMsg");
                String emogpryn = detailInfo.getString("emogpryn");
                String emogprMsg = detailInfo.getString("emogprMsg");
                String nightcareyn = detailInfo.getString("nightcareyn");
                String nightcareMsg = detailInfo.getString("nightcareMsg");
                String opnBigo = detailInfo.getString("opnBigo");
                String monDay = detailInfo.getString("monDay");
                String tuesDay = detailInfo.getString("tuesDay");
                String wednesDay = detailInfo.getString("wednesDay");
                String thursDay = detailInfo.getString("thursDay");
                String friDay = detailInfo.getString("friDay");
                String saturDay = detailInfo.getString("saturDay");
                String sunDay = detailInfo.getString("sunDay");
                String holiDay = detailInfo.getString("holiDay");
                String liststr = detailInfo.getString("liststr");
                String bscddesc = detailInfo.getString("bscddesc");
                String emogtag = detailInfo.getString("emogtag");
                String emogplnp = detailInfo.getString("emogplnp");
                String isNight = detailInfo.getString("isNight");

                // The like count arrives as a string and is converted. A missing key or
                // non-numeric text leaves 0 and the parse goes on. Example: "12" gives 12, and ""
                // gives 0.
                int emoglike = 0;
                try {
                    emoglike = Integer.valueOf(detailInfo.getString("emoglike"));
                } catch (JSONException e) {
                    AppConfig.vlog(2, "emoglike error : " + e.getMessage());
                } catch (NumberFormatException e) {
                    AppConfig.vlog(2, "emoglike error : " + e.getMessage());
                }

                String emoggdyn = detailInfo.getString("emoggdyn");

                // imgList is shared with the banner adapter, so it is emptied before
                // new image sources are added.
                imgList.clear();
                // Stops at the first bad file item, keeping the images already added. A missing
                // fileList leaves imgList empty, which bindHospital treats as having no banner.
                try {
                    JSONArray fileList = detailInfo.getJSONArray("fileList");
                    int size = fileList.length();
                    AppConfig.vlog(2, "fileList_size : " + size);
                    for (int i = 0; i < size; i++) {
                        JSONObject item = fileList.getJSONObject(i);
                        String imgSrc = item.getString("imgSrc");

                        imgList.add(imgSrc);
                    }
                } catch (JSONException e) {
                    AppConfig.vlog(2, "fileList Error : " + e.getMessage());
                }

                // Unlike the AED path, the type comes from the intent, so types 1 to 3 pass
                // through to bindHospital.
                hospitalInfo.type = hospitalType;
                hospitalInfo.emogcode = emogcode;
                hospitalInfo.emogdesc = emogdesc;
                hospitalInfo.category1 = category1;
                hospitalInfo.category2 = category2;
                hospitalInfo.emogdetl = emogdetl;
                hospitalInfo.addrroad = addrroad;
                hospitalInfo.addrlage = addrlage;
                hospitalInfo.tel = tel;
                hospitalInfo.emogtel = emogtel;
                hospitalInfo.lat = lat;
                hospitalInfo.lon = lon;
                hospitalInfo.emogsorc = emogsorc;
                hospitalInfo.operationYn = operationYn;
                hospitalInfo.operationMsg = operationMsg;
                hospitalInfo.holidayYn = holidayYn;
                hospitalInfo.holidayMsg = holidayMsg;
                hospitalInfo.emogeryn = emogeryn;
                hospitalInfo.emogerMsg = emogerMsg;
                hospitalInfo.emogpryn = emogpryn;
                hospitalInfo.emogprMsg = emogprMsg;
                hospitalInfo.nightcareyn = nightcareyn;
                hospitalInfo.nightcareMsg = nightcareMsg;
                hospitalInfo.opnBigo = opnBigo;
                hospitalInfo.monDay = monDay;
                hospitalInfo.tuesDay = tuesDay;
                hospitalInfo.wednesDay = wednesDay;
                hospitalInfo.thursDay = thursDay;
                hospitalInfo.friDay = friDay;
                hospitalInfo.saturDay = saturDay;
                hospitalInfo.sunDay = sunDay;
                hospitalInfo.holiDay = holiDay;
                hospitalInfo.liststr = liststr;
                hospitalInfo.bscddesc = bscddesc;
                hospitalInfo.emogtag = emogtag;
                hospitalInfo.emoglike = emoglike;
                hospitalInfo.emoggdyn = emoggdyn;
                hospitalInfo.emogplnp = emogplnp;
                hospitalInfo.isNight = isNight;

                // Fills sundayWork indices 0 to 4 from the five sun*Yon keys in order. A missing
                // key stops the rest, and later indices keep their earlier values; bindHospital
                // reads all five.
                try {
                    hospitalInfo.sundayWork[0] = detailInfo.getString("sunFrtYon");
                    hospitalInfo.sundayWork[1] = detailInfo.getString("sunScdYon");
                    hospitalInfo.sundayWork[2] = detailInfo.getString("sunThiYon");
                    hospitalInfo.sundayWork[3] = detailInfo.getString("sunFurYon");
                    hospitalInfo.sundayWork[4] = detailInfo.getString("sunFifYon");
                } catch (JSONException e) {
                    AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc77c\uc694\uc77c \uc9c4\ub8cc\uc815\ubcf4 \uc624\ub958 : " + e.getMessage());
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc624\ub958 : " + e.getMessage());
            }

            try {
                // The list is cleared before refilling, so a second response does not duplicate
                // rows. The size check only skips clearing a list that is already empty.
                if (hospitalInfo.rData.size() > 0) {
                    hospitalInfo.rData.clear();
                }
                // This uses data from the outer parse, which is non-null on this branch.
                JSONArray realTimeInfo = data.getJSONArray("realTimeInfo");
                int size = realTimeInfo.length();

                for (int i = 0; i < size; i++) {
                    String name = realTimeInfo.getJSONObject(i).getString("name");
                    String cnt = realTimeInfo.getJSONObject(i).getString("cnt");
                    String holdyn = realTimeInfo.getJSONObject(i).getString("holdyn");
                    String state = realTimeInfo.getJSONObject(i).getString("state");
                    String bedyn = realTimeInfo.getJSONObject(i).getString("bedyn");

                    BedStatus bedStatus = new BedStatus();
                    bedStatus.name = name;
                    bedStatus.cnt = cnt;
                    bedStatus.holdyn = holdyn;
                    bedStatus.state = state;
                    bedStatus.bedyn = bedyn;

                    // Leaves out any entry whose cnt contains "null" or the other marker text.
                    // Example: cnt "null" is skipped and "5" is kept. If nothing passes,
                    // setRealTime shows the fail view instead.
                    if (!cnt.contains("null") && !cnt.contains("\ubcd1\uc6d0 \uc774\uc6a9\ubd88\uac00")) {
                        hospitalInfo.rData.add(bedStatus);
                    }
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc2e4\uc2dc\uac04\uc815\ubcf4 \uc624\ub958 : " + e.getMessage());
            }

            // Runs even if detailInfo or realTimeInfo failed to parse, so partial data is still
            // shown.
            bindHospital(hospitalInfo);
        } else {
            AppConfig.vlog(2, "\ubcd1\uc6d0\uc0c1\uc138 \uc624\ub958 retCode : " + retCode);

            ShowPopup("\uac80\uc0c9\uacb0\uacfc", msg);
        }
    }

    /**
     * Shows at most the first two messages in the two fixed slots. An empty list, a failed code or
     * a parse error leaves the message layout untouched.
     */
    private void parseEmergencyMsg(String response, LinearLayout emergencyMsgLayout) {
        String retCode = null;
        String msg = null;

        JSONObject data = null;
        try {
            JSONObject json = new JSONObject(response);
            retCode = json.getString("retCode");
            msg = json.getString("msg");
            data = json.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "\uc624\ub958 : " + e.getMessage());
        }

        if ("0000".equals(retCode) && data != null) {
            try {
                JSONArray symBlkMsgList = data.getJSONArray("symBlkMsgList");
                int size = symBlkMsgList.length();

                // The outer layout becomes visible only when at least one message exists; the
                // second slot fills only when there are two or more.
                if (size > 0) {
                    emergencyMsgLayout.setVisibility(View.VISIBLE);

                    // at most two messages are shown
                    String msg1 = symBlkMsgList.getJSONObject(0).getString("msg");

                    LinearLayout emergencyMsgLayout1 = (LinearLayout) emergencyMsgLayout.findViewById(R.id.layout_detailhospital_emgmsg1);
                    TextView emergencyMsgView1 = (TextView) emergencyMsgLayout.findViewById(R.id.tv_detailhospital_emgmsg1);

                    emergencyMsgLayout1.setVisibility(View.VISIBLE);
                    emergencyMsgView1.setText(msg1);

                    if (size >= 2) {
                        String msg2 = symBlkMsgList.getJSONObject(1).getString("msg");

                        LinearLayout emergencyMsgLayout2 = (LinearLayout) emergencyMsgLayout.findViewById(R.id.layout_detailhospital_emgmsg2);
                        TextView emergencyMsgView2 = (TextView) emergencyMsgLayout.findViewById(R.id.tv_detailhospital_emgmsg2);

                        emergencyMsgLayout2.setVisibility(View.VISIBLE);
                        emergencyMsgView2.setText(msg2);
                    }
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "\uc624\ub958 : " + e.getMessage());
            }
        } else {
            AppConfig.vlog(2, "\uc624\ub958 retCode : " + retCode);
        }
    }

    // Handles the like response
    private void parseLikeResponse(String response) {
        // If the response cannot be parsed or has no retCode, this shows the failure popup and
        // returns, so the count and local like record change only when the code is "0000".
        String retCode = null;

        try {
            JSONObject json = new JSONObject(response);
            retCode = json.getString("retCode");
        } catch (JSONException e) {
            AppConfig.vlog(2, "\uc88b\uc544\uc694 \uc624\ub958 : " + e.getMessage());

            ShowPopup("\uc54c\ub9bc", "\uc88b\uc544\uc694\ub97c \uc2e4\ud328 \ud588\uc2b5\ub2c8\ub2e4.");
            return;
        }

        if (retCode.equals("0000")) {
            // The count goes up locally instead of being read back from the server. Example: a
            // shown 12 becomes 13.
            hospitalInfo.emoglike++;
            if (likeCountView != null)
                likeCountView.setText(hospitalInfo.emoglike + "");

            // remember the like locally
            LikeUtils.add(mContext, hospitalInfo);

            ShowPopup("\uc54c\ub9bc", "\uc88b\uc544\uc694\ub97c \ud588\uc2b5\ub2c8\ub2e4.");
        } else {
            AppConfig.vlog(2, "\uc88b\uc544\uc694 \uc624\ub958 retCode : " + retCode);

            ShowPopup("\uc54c\ub9bc", "\uc88b\uc544\uc694\ub97c \uc2e4\ud328 \ud588\uc2b5\ub2c8\ub2e4.");
        }
    }

    // Puts a marker at the hospital and moves the map there
    private void moveMapToHospital() {

        // The marker and camera use the intent coordinates and name, so they match what the
        // launching screen passed in.
        if (map != null) {
            LatLng position = new LatLng(latitude, longitude);

            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.title(hospitalName);
            map.addMarker(options);

            // Google Maps zoom level 17, applied at once with no animation.
            int zoom = 17;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        }
    }

    // Fills the screen with the hospital detail
    private void bindHospital(Hospital_Info hinfo) {

        if (titleView != null)
            titleView.setText(hinfo.emogdesc);
        if (nameView != null)
            nameView.setText(hinfo.emogdesc);

        // category2 is added only when it is longer than one character. Example: "A" and "B" show
        // "A", while "A" and "BC" show "A > BC".
        String category = hinfo.category1;
        if (hinfo.category2.length() > 1)
            category = hinfo.category1 + " > " + hinfo.category2;

        if (categoryView != null)
            categoryView.setText(category);
        if (infoView != null)
            infoView.setText(hinfo.emogdetl);
        if (addrView != null)
            addrView.setText(hinfo.addrroad);
        if (telView != null)
            telView.setText(hinfo.tel);

        // The count is set as both text and content description, and the like button's description
        // includes the count for screen readers.
        if (likeCountView != null) {
            likeCountView.setText(hospitalInfo.emoglike + "");
            likeCountView.setContentDescription(hospitalInfo.emoglike + "");

            likeButton.setContentDescription("\uc88b\uc544\uc694 " + hospitalInfo.emoglike + " \ubc84\ud2bc");
        }

        if (goodLayout != null) {
            // Only an exact "Y" counts as yes here and in every other yes/no check below.
            if (hinfo.emoggdyn.equals("Y")) {
                goodLayout.setVisibility(View.VISIBLE);
            } else {
                goodLayout.setVisibility(View.GONE);
            }
        }

        if (operationIcon != null && operationView != null) {
            // "Y" gets the grey clock and grey text; any other value gets the red clock and red
            // text. operationMsg is set either way.
            if (hinfo.operationYn.equals("Y")) {
                operationIcon.setBackgroundResource(R.drawable.ico_check_clock);
                operationView.setTextColor(Color.parseColor("#757575"));
            } else {
                operationIcon.setBackgroundResource(R.drawable.ico_check_clock_red);
                operationView.setTextColor(Color.parseColor("#FB6262"));
            }
        }
        operationView.setText(hinfo.operationMsg);

        // Applies only to type 3. If emogplnp is "Y" the public badge shows and the night check is
        // skipped; otherwise isNight "Y" shows the night badge. This method never sets either
        // badge to GONE.
        if (nightLayout != null && publicLayout != null) {
            if (hinfo.type == 3) {
                if (hinfo.emogplnp.equals("Y")) {
                    publicLayout.setVisibility(View.VISIBLE);
                } else {
                    if (hinfo.isNight.equals("Y")) {
                        nightLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (prLayout != null) {
            if (hinfo.emogpryn.equals("Y")) {
                prLayout.setVisibility(View.VISIBLE);

                if (prView != null)
                    prView.setText(hinfo.emogprMsg);
            } else {
                prLayout.setVisibility(View.GONE);
            }
        }
        if (erLayout != null) {
            if (hinfo.emogeryn.equals("Y")) {
                erLayout.setVisibility(View.VISIBLE);

                if (erView != null)
                    erView.setText(hinfo.emogerMsg);
            } else {
                erLayout.setVisibility(View.GONE);
            }
        }
        if (nightCareLayout != null) {
            if (hinfo.nightcareyn.equals("Y")) {
                nightCareLayout.setVisibility(View.VISIBLE);

                if (nightCareView != null) {
                    // A message of more than two characters is shown as it is; anything shorter
                    // falls back to a fixed label. Example: "" shows the label.
                    if (hinfo.nightcareMsg.length() > 2) {
                        nightCareView.setText(hinfo.nightcareMsg);
                    } else {
                        nightCareView.setText("\uc18c\uc544 \uc57c\uac04\uc9c4\ub8cc");
                    }
                }
            } else {
                nightCareLayout.setVisibility(View.GONE);
            }
        }

        // Each day view shows the server text for that day exactly as received.
        if (monView != null)
            monView.setText(hinfo.monDay);
        if (tueView != null)
            tueView.setText(hinfo.tuesDay);
        if (wedView != null)
            wedView.setText(hinfo.wednesDay);
        if (thuView != null)
            thuView.setText(hinfo.thursDay);
        if (friView != null)
            friView.setText(hinfo.friDay);
        if (satView != null)
            satView.setText(hinfo.saturDay);
        if (sunView != null)
            sunView.setText(hinfo.sunDay);
        if (holiView != null)
            holiView.setText(hinfo.holiDay);

        // Sundays of the month that are open, as "1,2,..."
        String sunInfo = "";
        // Each "Y" adds its week number and a comma, and the last comma is removed below. Example:
        // Y,N,Y,N,N gives "1,3," and then "1,3".
        if (hinfo.sundayWork[0].equals("Y"))
            sunInfo += "1,";
        if (hinfo.sundayWork[1].equals("Y"))
            sunInfo += "2,";
        if (hinfo.sundayWork[2].equals("Y"))
            sunInfo += "3,";
        if (hinfo.sundayWork[3].equals("Y"))
            sunInfo += "4,";
        if (hinfo.sundayWork[4].equals("Y"))
            sunInfo += "5,";

        if (holidayView != null) {

            // A length over one means at least one Sunday is listed, since "1," already has length
            // 2. With none, the view is hidden instead of left blank.
            if (sunInfo.length() > 1) {
                String holiDayInfo = "";
                holiDayInfo = sunInfo.substring(0, sunInfo.length() - 1);
                holiDayInfo = holiDayInfo + "\uc8fc \uc77c\uc694\uc77c \uc815\uc0c1 \uc6b4\uc601";
                holidayView.setText(holiDayInfo);
            } else {
                holidayView.setVisibility(View.GONE);
            }
        }

        // These rebuild their sections from the current record every time. AEDs skip tags because
        // their tag section was hidden in onCreate.
        setCategory(hinfo.liststr);
        setEquip(hinfo.bscddesc);
        setRealTime(hinfo.rData);
        if (hospitalType != 4) { // no tags for AED
            setTags(hinfo.emogtag);
        }

        // Pharmacies (type 3) get the operating-hours label and no day table. Every other type
        // gets the other label and a visible day table.
        if (optimeView != null && operLayout != null) {
            if (hospitalType == 3) {
                optimeView.setText("\uc6b4\uc601\uc2dc\uac04");
                operLayout.setVisibility(View.GONE);
            } else {
                optimeView.setText("\uc9c4\ub8cc\uc2dc\uac04");
                operLayout.setVisibility(View.VISIBLE);
            }
        }

        // The adapter wraps the shared imgList, so it is notified after parseDetail refills
        // that list, and the dots are drawn with the first page selected.
        if (imgList.size() > 0) {
            if (bannerAdapter != null)
                bannerAdapter.notifyDataSetChanged();

            updateBannerDots(0);
        }

        // Remarks appear only when opnBigo is longer than one character. Example: "-" stays
        // hidden.
        if (bigoLayout != null) {
            if (hinfo.opnBigo.length() > 1) {
                bigoLayout.setVisibility(View.VISIBLE);
                if (bigoView != null)
                    bigoView.setText(hinfo.opnBigo);
            } else {
                bigoLayout.setVisibility(View.GONE);
            }
        }
    }

    // Medical departments, two per row
    public void setCategory(String category) {
        // Clears the section first, then builds rows of two names each. An odd count leaves the
        // last row's second cell empty. Example: "A,B,C" gives [A|B] and [C|].
        AppConfig.vlog(2, "setCategory : " + category);

        if (categoryLayout != null)
            categoryLayout.removeAllViews();

        // String.split removes trailing empty parts, so size is 0 only for input made only of
        // commas, such as ",". An empty string gives one empty element, which becomes one blank
        // row.
        String[] data = category.split(",");

        int size = data.length;
        AppConfig.vlog(2, "setCategory size : " + size);

        // The fail text shows and the method returns before any row is built only when the split
        // is empty. If equipFailView is null, this check is skipped entirely.
        if (equipFailView != null) {
            if (data == null || size == 0) {
                equipFailView.setVisibility(View.VISIBLE);
                return;
            } else {
                equipFailView.setVisibility(View.GONE);
            }
        }

        // Steps by two, so row k holds elements 2k and 2k+1; the i + 1 < size check guards the odd
        // last element.
        for (int i = 0; i < size; i = i + 2) {
            AppConfig.vlog(2, "setCategory data[" + i + "] : " + data[i]);

            if (categoryInflater != null) {
                LinearLayout categoryRow = (LinearLayout) categoryInflater.inflate(R.layout.category_row, null);

                TextView cate1 = (TextView) categoryRow.findViewById(R.id.tv_category_row_cate1);
                TextView cate2 = (TextView) categoryRow.findViewById(R.id.tv_category_row_cate2);

                cate1.setText(data[i]);

                if (i + 1 < size) {
                    AppConfig.vlog(2, "setCategory data[" + (i + 1) + "] : " + data[i + 1]);
                    cate2.setText(data[i + 1]);
                } else {
                    cate2.setText("");
                }

                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, categoryRow);

                categoryLayout.addView(categoryRow);
            }
        }
    }

    // Equipment, two per row
    public void setEquip(String equip) {
        // Pairs items into rows the same way setCategory does, but has no empty check. An empty
        // string still produces one row with both cells blank.
        AppConfig.vlog(2, "setEquip : " + equip);

        if (equipLayout != null)
            equipLayout.removeAllViews();

        String[] data = equip.split(",");

        int size = data.length;
        AppConfig.vlog(2, "setCategory size : " + size);

        for (int i = 0; i < size; i = i + 2) {
            AppConfig.vlog(2, "setCategory data[" + i + "] : " + data[i]);

            if (equipInflater != null) {
                LinearLayout equipRow = (LinearLayout) equipInflater.inflate(R.layout.category_row, null);

                TextView cate1 = (TextView) equipRow.findViewById(R.id.tv_category_row_cate1);
                TextView cate2 = (TextView) equipRow.findViewById(R.id.tv_category_row_cate2);

                cate1.setText(data[i]);

                if (i + 1 < size) {
                    AppConfig.vlog(2, "setCategory data[" + (i + 1) + "] : " + data[i + 1]);
                    cate2.setText(data[i + 1]);
                } else {
                    cate2.setText("");
                }

                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, equipRow);

                equipLayout.addView(equipRow);
            }
        }
    }

    // Real-time bed information
    public void setRealTime(ArrayList<BedStatus> data) {

        // Rows come from hospitalInfo.rData, already filtered in parseDetail. parseAedDetail does
        // not touch rData, so AEDs show whatever it held.
        AppConfig.vlog(2, "setRealTime");

        if (realTimeContainer != null)
            realTimeContainer.removeAllViews();

        // An empty or null list hides the section, shows the fail text and returns before any row
        // is built.
        if (realTimeLayout != null && realTimeFailView != null) {
            if (data == null || data.size() == 0) {
                realTimeLayout.setVisibility(View.GONE);
                realTimeFailView.setVisibility(View.VISIBLE);
                return;
            } else {
                realTimeLayout.setVisibility(View.VISIBLE);
                realTimeFailView.setVisibility(View.GONE);
            }
        }

        int size = data.size();
        AppConfig.vlog(2, "setRealTime size : " + size);

        // Each bed entry becomes one row showing its name and count; its other fields are not
        // shown.
        for (int i = 0; i < size; i++) {
            String dataName = data.get(i).name;
            String dataCnt = data.get(i).cnt;
            AppConfig.vlog(2, "setRealTime data[" + i + "].name : " + dataName);
            AppConfig.vlog(2, "setRealTime data[" + i + "].cnt : " + dataCnt);

            if (realTimeInflater != null) {
                LinearLayout realTimeRow = (LinearLayout) realTimeInflater.inflate(R.layout.realtime_row, null);

                TextView realName = (TextView) realTimeRow.findViewById(R.id.tv_realtime_row_name);
                TextView realCnt = (TextView) realTimeRow.findViewById(R.id.tv_realtime_row_cnt);

                realName.setText(dataName);
                realCnt.setText(dataCnt);

                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, realTimeRow);

                realTimeContainer.addView(realTimeRow);
            }
        }
    }

    // Tags, wrapped into at most three rows
    private void setTags(String tag) {
        // Wraps tags into the three containers by tag count and total character count, in input
        // order.
        AppConfig.vlog(2, "setTag : " + tag);

        // An empty tag string hides the section. The loop below still runs once, because splitting
        // "" gives one empty element.
        if (tagLayout != null && tag.length() == 0) {
            tagLayout.setVisibility(View.GONE);
        }

        int idx = 0; // current row
        int count_txt = 0; // characters in the current row
        int count_tag = 0; // tags in the current row

        String[] data = tag.split(",");
        int size = data.length;

        for (int i = 0; i < size; i++) {
            if (tagInflater != null) {
                LinearLayout tagRow = (LinearLayout) tagInflater.inflate(R.layout.detailhospital_tag_row, null);
                TextView tagText = (TextView) tagRow.findViewById(R.id.tv_detailhospital_tag_row);

                tagText.setText(data[i]);

                // Example with tags of lengths 8, 8 and 8: after the third tag count_txt is 24,
                // which is over 21, so the third tag starts row 1 with count_txt 8. A fourth tag
                // in a row also moves on.
                int length = data[i].length();
                count_txt += length;
                count_tag++;
                AppConfig.vlog(2, "count_txt : " + count_txt);
                AppConfig.vlog(2, "count_tag : " + count_tag);

                // more than 3 tags or 21 characters: start a new row
                if (count_tag > 3 || count_txt > 21) {
                    count_tag = 1;
                    count_txt = length;
                    idx++;
                }

                // Once idx passes 2, tags are still inflated but no longer added, so only three
                // rows ever show.
                if (idx <= 2) {
                    tagContainers[idx].addView(tagRow);
                }
            }
        }

        AppConfig.vlog(2, "setTag size : " + size);
    }

}
