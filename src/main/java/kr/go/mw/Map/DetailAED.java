/*
 * Shows the detail screen for one AED location. It reads the name, code, addresses and coordinates
 * from the launching Intent, shows them at once, and then asks the server for the full record by
 * code. The server answer is parsed into the shared hospital object, which the call, find-path,
 * share and favorite handlers later read. The map marker uses only the Intent's coordinates and
 * name. A scroll listener slides a top bar in and out, and onDestroy cancels pending requests and
 * stops the queue that onCreate started.
 */
package kr.go.mw.Map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.Custom.CustomScrollView;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.Popup.SharePopup;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.FormRequest;
import kr.go.mw.share.FacebookShare;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAED extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    LinearLayout btnBack = null;
    LinearLayout btnBack2 = null;
    TextView tvTitle = null;

    LinearLayout layoutTopMenuBg = null;
    FrameLayout layoutTopMenu = null;

    CustomScrollView scrollView = null;

    TextView tvName = null;
    TextView tvInfo = null;
    TextView tvAddr = null;
    TextView tvTel = null;
    TextView tvType = null;

    LinearLayout layoutOperation = null;
    TextView tvOperation = null;

    TextView tvDay1 = null;
    TextView tvDay2 = null;
    TextView tvDay3 = null;
    TextView tvDay4 = null;
    TextView tvDay5 = null;
    TextView tvDay6 = null;
    TextView tvDay7 = null;
    TextView tvDay8 = null;

    LinearLayout btnFavorite = null;
    LinearLayout btnCall = null;
    LinearLayout btnFindPath = null;
    LinearLayout btnReport = null;

    TextView txtAedState = null;

    /**
     * Filled only by parseDetailResponse; until the server answer arrives, handlers that read it
     * get whatever Hospital_Info starts with.
     */
    Hospital_Info hospital = new Hospital_Info();

    /**
     * Read from the Intent with 1 as default; the parser sets hospital.type to 4 regardless of
     * this value.
     */
    int type = 1;
    String name = "";
    String emogCode = "";
    String addrRoad = "";
    String addrLot = "";
    /**
     * Coordinates from the Intent; they place the map marker, while route search and sharing use
     * the server's hospital.lat and hospital.lon.
     */
    double lat = 0;
    double lon = 0;

    /**
     * Tracks whether the top bar is slid in, so repeated scroll events in the same direction do
     * not restart its animation.
     */
    boolean topMenuShown = false;
    /**
     * Mirrors whether emogCode is in the favorites store; onClick toggles it together with the
     * bookmark background.
     */
    boolean favorited = false;

    private FirebaseAnalytics analytics;

    private RequestQueue requestQueue;

    private FacebookShare facebookShare = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailaed);
        init_autoscreen();
        init_fullscreen();

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // A queue owned by this activity; it is started here and canceled and stopped in
        // onDestroy.
        requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.start();

        facebookShare =  new FacebookShare(mContext);

        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack2 = (LinearLayout) findViewById(R.id.btn_back2);
        btnBack2.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        layoutTopMenuBg = (LinearLayout) findViewById(R.id.layout_topmenu_bg);
        layoutTopMenuBg.setOnClickListener(this);
        layoutTopMenu = (FrameLayout) findViewById(R.id.layout_topmenu);

        scrollView = (CustomScrollView) findViewById(R.id.sc_detailaed);
        // Assigned as a public field of the custom scroll view, which passes a direction code on
        // each change.
        scrollView.OnScrollUpDown = new CustomScrollView.OnScrollUpDownListener() {

            @Override
            public void onChanged(int type) {
                AppConfig.vlog(2, "OnScrollUpDown type : " + type);
                // 2: scrolled down, 1: scrolled up
                if(type == 2 && !topMenuShown) {
                    topMenuShown = true;
                    if(layoutTopMenuBg != null) layoutTopMenuBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_visble);
                    if(layoutTopMenu != null) {
                        layoutTopMenu.startAnimation(anim);
                        layoutTopMenu.setVisibility(View.VISIBLE);
                    }
                }else if(type == 1 && topMenuShown) {
                    topMenuShown = false;
                    final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_gone);
                    layoutTopMenu.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(layoutTopMenu != null) layoutTopMenu.setVisibility(View.GONE);
                            if(layoutTopMenuBg != null) layoutTopMenuBg.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        }
                    });

                }
            }
        };

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        name = intent.getStringExtra("name");
        emogCode = intent.getStringExtra("emogcode");
        addrRoad = intent.getStringExtra("addrroad");
        addrLot = intent.getStringExtra("addrlage");
        // Missing extras fall back to the location stored in AppConfig, so the marker then sits at
        // that stored position.
        lat = intent.getDoubleExtra("lat", AppConfig.getLat(mContext));
        lon = intent.getDoubleExtra("lon", AppConfig.getLon(mContext));

        String aedState = intent.getStringExtra("aedState");
        AppConfig.vlog(2, "detailaed type : " + type);
        AppConfig.vlog(2, "detailaed name : " + name);
        AppConfig.vlog(2, "detailaed emogcode : " + emogCode);
        AppConfig.vlog(2, "detailaed addrroad : " + addrRoad);
        AppConfig.vlog(2, "detailaed addrlage : " + addrLot);
        AppConfig.vlog(2, "detailaed lat : " + lat);
        AppConfig.vlog(2, "detailaed lon : " + lon);

        tvName = (TextView) findViewById(R.id.tv_detailaed_name);
        tvInfo = (TextView) findViewById(R.id.tv_detailaed_info);
        tvAddr = (TextView) findViewById(R.id.tv_detailaed_addr);
        tvTel = (TextView) findViewById(R.id.tv_detailaed_tel);
        tvType = (TextView) findViewById(R.id.tv_detailaed_type);

        tvDay1 = (TextView) findViewById(R.id.tv_detailaed_day1);
        tvDay2 = (TextView) findViewById(R.id.tv_detailaed_day2);
        tvDay3 = (TextView) findViewById(R.id.tv_detailaed_day3);
        tvDay4 = (TextView) findViewById(R.id.tv_detailaed_day4);
        tvDay5 = (TextView) findViewById(R.id.tv_detailaed_day5);
        tvDay6 = (TextView) findViewById(R.id.tv_detailaed_day6);
        tvDay7 = (TextView) findViewById(R.id.tv_detailaed_day7);
        tvDay8 = (TextView) findViewById(R.id.tv_detailaed_day8);

        layoutOperation = (LinearLayout) findViewById(R.id.layout_detailaed_operation);
        tvOperation = (TextView) findViewById(R.id.tv_detailaed_operation);

        btnFavorite = (LinearLayout) findViewById(R.id.btn_detailaed_favorite);
        LinearLayout btnShare = (LinearLayout) findViewById(R.id.btn_detailaed_share);
        btnCall = (LinearLayout) findViewById(R.id.btn_detailaed_call);
        btnFindPath = (LinearLayout) findViewById(R.id.btn_detailaed_findpath);

        txtAedState = (TextView) findViewById(R.id.txtaedState);
        // Only a present state other than "A" replaces the text; a null state or "A" keeps the
        // layout's own text.
        if(aedState != null) {
            if(!aedState.equals("A")) {
                txtAedState.setText(R.string.aed_state_message);
            }
        }

        btnFavorite.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnFindPath.setOnClickListener(this);

        btnReport = (LinearLayout) findViewById(R.id.btn_detailaed_report);
        btnReport.setOnClickListener(this);

        // Header, name and address show the Intent values at once; displayHospital later
        // overwrites name and address with the server's values.
        tvTitle.setText(name);
        tvName.setText(name);
        tvAddr.setText(addrRoad);

        // Favorite state is looked up by the Intent's emogCode, not by the code the server returns
        // later.
        if (mContext != null) {
            favorited = FavoriteUtils.CheckFavorite(mContext, emogCode);
        }

        if (btnFavorite != null) {
            setFavoriteIcon(favorited);
        }

        // Sends the detail request; Volley delivers its answer later on the main thread, and the
        // answer repaints the text views.
        requestAedDetail(emogCode);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, independent of the detail request.
        mapFragment.getMapAsync(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConfig.vlog(2, "onActivityResult requestCode : " + requestCode);
        AppConfig.vlog(2, "onActivityResult resultCode : " + resultCode);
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

    @Override
    public void onBackPressed() {
        FinishAnim();
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click; only the call and find-path cases fill it, using the same
        // string as event name and parameter key.
        Bundle params = new Bundle();

        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back2:
                // Sets the isDetail flag in AppConfig before finishing; the hardware back key in
                // onBackPressed finishes without setting it.
                AppConfig.setIsDetail(mContext, true);
                FinishAnim();
                break;

            case R.id.btn_detailaed_call:
                params.putString("전화", "전화");
                analytics.logEvent("전화", params);
                // Uses the phone number from the server record, which holds no server value until
                // the detail answer has been parsed.
                CallPhone(hospital.tel);
                break;

            case R.id.btn_detailaed_findpath:
                params.putString("길찾기", "길찾기");
                analytics.logEvent("길찾기", params);
                // The route starts at the location stored in AppConfig and ends at the server's
                // coordinates for this AED.
                double lat_st = AppConfig.getLat(mContext);
                double lon_st = AppConfig.getLon(mContext);
                FindPathFromDaumMap(lat_st, lon_st, hospital.lat, hospital.lon);
                break;

            case R.id.btn_detailaed_favorite:
                // Flag, icon and store change together; removal and insertion pass the whole
                // hospital object, while the initial check used emogCode.
                if (favorited) {
                    favorited = false;
                    setFavoriteIcon(false);
                    FavoriteUtils.del(mContext, hospital);

                } else {

                    // Runs only when adding, before the flag flips.
                    Favorites();

                    favorited = true;
                    setFavoriteIcon(true);
                    FavoriteUtils.add(mContext, hospital);
                }
                break;

            case R.id.btn_detailaed_share:
                // Numeric fields become strings for the popup; for example a lat of 37.5 becomes
                // "37.5".
                String share_type = String.valueOf(hospital.type);
                String str_lat = String.valueOf(hospital.lat);
                String str_lon = String.valueOf(hospital.lon);
                // Shares a fixed image URL together with the server's title, detail text, code,
                // type, both addresses and coordinates.
                new SharePopup(mContext, facebookShare, "http://media.aedinfo.example/file/display_image.do?fileitemno=10253", hospital.emogdesc, hospital.emogdetl, hospital.emogcode, share_type, hospital.addrroad,
                        hospital.addrlage, str_lat, str_lon).show();
                break;

            case R.id.aed_manage_shortcut:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.aedinfo.example:444/mobile/mobile_login.do"));
                    startActivity(intent);
                } catch (ActivityNotFoundException ane) {
                    AppConfig.vlog(2, "ActivityNotFoundException : " + ane.getMessage());
                }

                break;

            case R.id.btn_detailaed_report:
                // The report screen receives the Intent's name and code, not the server values.
                Intent intent = new Intent(mContext, Report_AgreeView.class);
                intent.putExtra("name", name);
                intent.putExtra("emogcode", emogCode);
                MoveToActivity(intent);


                break;

        }

    }


    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // The filter accepts every request, so all pending ones are canceled and Volley
            // delivers none of their callbacks to this finishing activity; stopping then ends the
            // queue's dispatch threads.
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
     * Builds the detail URL for one code and enqueues a FormRequest; success goes to
     * parseDetailResponse and failure to a toast.
     */
    private void requestAedDetail(String emogCode) {
        // AppConfig keeps a single shared parameter set, so leftovers from another request are
        // cleared first and only emogcode reaches this URL.
        if (!AppConfig.getParam().isEmpty()) {
            AppConfig.setEmptyParam();
        }
        AppConfig.addParam("emogcode", emogCode);
        // The query part from AppConfig.getParam() is appended directly after the endpoint name.
        String url = AppConfig.SERVER_IP + "InquiryAedDetail.do";
        url += AppConfig.getParam();
        AppConfig.vlog(2, "InquiryAedDetail URL : " + url);
        FormRequest<String> request = new FormRequest<>(url,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseDetailResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                // A network or server failure only shows a short toast; the screen keeps the
                // Intent values.
                Toast.makeText(mContext,
                        "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.",
                        Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);
    }

    /**
     * A retCode other than "0000", including a missing one after a parse failure, or a "0000"
     * answer without "data", shows the server message and stops. A missing field in "data" leaves
     * the remaining hospital fields unset but still displays them.
     */
    private void parseDetailResponse(String response) {
        String retCode = null;
        String msg = null;
        JSONObject data = null;
        try {
            JSONObject json = new JSONObject(response);
            // Keys are read in order with throwing getters, so a missing retCode, msg or data
            // stops at that key and leaves the later variables null.
            retCode = json.getString("retCode");
            msg = json.getString("msg");
            data = json.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "병원상세 오류 : " + e.getMessage());
        }

        // Calling equals on the literal keeps a null retCode from throwing.
        if (!"0000".equals(retCode) || data == null) {
            AppConfig.vlog(2, "병원상세 오류 retCode : " + retCode);
            ShowPopup("검색결과", msg);
            return;
        }

        // Every read runs before the first assignment, so one missing or mistyped key jumps to the
        // catch with no hospital field changed, and displayHospital still runs with the earlier
        // values.
        try {
            String str_emogcode = data.getString("emogcode");
            String str_title = data.getString("title");
            String str_addrroad = data.getString("addrroad");
            String str_subTitle = data.getString("subTitle");
            String str_mngOrgNam = data.getString("mngOrgNam");
            String str_operationyn = data.getString("operationyn");
            String str_istMthTyp = data.getString("istMthTyp");
            String str_addrlage = data.getString("addrlage");
            String str_tel = data.getString("tel");
            String str_istEtc = data.getString("istEtc");
            double dbl_lat = data.getDouble("lat");
            double dbl_lon = data.getDouble("lon");
            String str_monDay = data.getString("monDay");
            String str_tuesDay = data.getString("tuesDay");
            String str_wednesDay = data.getString("wednesDay");
            String str_thursDay = data.getString("thursDay");
            String str_friDay = data.getString("friDay");
            String str_saturDay = data.getString("saturDay");
            String str_sunDay = data.getString("sunDay");
            String str_holiDay = data.getString("holiDay");

            // The type is fixed to 4 here, whatever type the Intent carried.
            hospital.type = 4;
            hospital.emogcode = str_emogcode;
            hospital.emogdesc = str_title;
            hospital.addrroad = str_addrroad;
            hospital.addrlage = str_addrlage;
            hospital.tel = str_tel;
            hospital.lat = dbl_lat;
            hospital.lon = dbl_lon;
            hospital.operationYn = str_operationyn;
            hospital.monDay = str_monDay;
            hospital.tuesDay = str_tuesDay;
            hospital.wednesDay = str_wednesDay;
            hospital.thursDay = str_thursDay;
            hospital.friDay = str_friDay;
            hospital.saturDay = str_saturDay;
            hospital.sunDay = str_sunDay;
            hospital.holiDay = str_holiDay;
            hospital.subTitle = str_subTitle;
            hospital.istMthTyp = str_istMthTyp;
            hospital.mngOrgNam = str_mngOrgNam;
            hospital.istEtc = str_istEtc;

        } catch (JSONException e) {
            AppConfig.vlog(2, "병원상세 오류 : " + e.getMessage());

        }

        // Reached both after a complete parse and after a failed read inside data.
        displayHospital(hospital);
    }

    private GoogleMap map;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Drag panning is turned off, so the map stays centered on the marker; other gestures keep
        // their settings.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        showMarker();
    }


    /**
     * Places one marker titled with the Intent name and moves the camera there without animation.
     */
    private void showMarker() {

        // map stays null until onMapReady has run.
        if (map != null) {
            LatLng latLng = new LatLng(lat, lon);
            map.addMarker(new MarkerOptions().position(latLng).title(name));
            // Zoom level 17, centered on the Intent's coordinates.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17);
            map.moveCamera(update);
        }

    }

    /**
     * Copies the parsed record into the views; each view is null-checked, so a layout without one
     * of them just skips it.
     */
    private void displayHospital(Hospital_Info hospital) {

        if (tvName != null) {
            tvName.setText(hospital.emogdesc);
        }

        // Example: mngOrgNam "A", subTitle "B" and istEtc "C" give "A B" on the first line and "C"
        // on the second.
        String str_info = hospital.mngOrgNam + " " + hospital.subTitle + "\n" + hospital.istEtc;
        if (tvInfo != null) {
            tvInfo.setText(str_info);
        }

        if (tvType != null) {
            tvType.setText(hospital.istMthTyp);
        }

        if (tvAddr != null) {
            // A road address of two characters or fewer counts as absent; for example "-" falls
            // back to the lot address.
            if (hospital.addrroad.length() > 2) {
                tvAddr.setText(hospital.addrroad);
            } else {
                tvAddr.setText(hospital.addrlage);
            }
        }

        if (tvTel != null) {
            tvTel.setText(hospital.tel);
        }

        if (layoutOperation != null) {
            // Only the exact value "Y" shows the operation block with operationMsg; any other
            // value hides it.
            if (hospital.operationYn.equals("Y")) {
                layoutOperation.setVisibility(View.VISIBLE);
                if (tvOperation != null) {
                    tvOperation.setText(hospital.operationMsg);
                }

            } else {
                layoutOperation.setVisibility(View.GONE);
            }
        }

        // tvDay1 to tvDay7 take Monday to Sunday in order, and tvDay8 takes the holiday hours.
        if (tvDay1 != null) {
            tvDay1.setText(hospital.monDay);
        }
        if (tvDay2 != null) {
            tvDay2.setText(hospital.tuesDay);
        }
        if (tvDay3 != null) {
            tvDay3.setText(hospital.wednesDay);
        }
        if (tvDay4 != null) {
            tvDay4.setText(hospital.thursDay);
        }
        if (tvDay5 != null) {
            tvDay5.setText(hospital.friDay);
        }
        if (tvDay6 != null) {
            tvDay6.setText(hospital.saturDay);
        }
        if (tvDay7 != null) {
            tvDay7.setText(hospital.sunDay);
        }
        if (tvDay8 != null) {
            tvDay8.setText(hospital.holiDay);
        }

    }

    /**
     * Picks one of two bookmark drawables; btnFavorite must already be bound when this is called.
     */
    private void setFavoriteIcon(boolean Favorited) {
        if (Favorited) {
            btnFavorite.setBackgroundResource(R.drawable.btn_bookmark_p);
        } else {
            btnFavorite.setBackgroundResource(R.drawable.btn_bookmark_n);
        }
    }
}
