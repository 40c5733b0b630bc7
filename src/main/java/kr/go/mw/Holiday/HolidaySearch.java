/*
 * Runs a map screen that searches a server for nearby facilities of one chosen kind (emergency
 * rooms, hospitals, pharmacies, AEDs, night-time children's hospitals), or shows the saved
 * bookmarks, and draws them as markers and a result list. onCreate binds the views, restores the
 * saved option, centres the map on the position from the intent and calls searchArround. A
 * successful Volley response goes through parseSearchResult and addListFromJson into hospitalList,
 * and then applyNightFilter and updateMarkers redraw the map. Later searches come from the option
 * bar (selectOption), from finished map moves that travel past getSearchDistance, from the search
 * menu, and from the detail search screen through onActivityResult and searchByKeyword. The
 * selected option lives in AppConfig.arround_option_SearchType, query parameters are built in
 * AppConfig's shared parameter buffer, and locationInitialized holds back map-move searches until
 * a first result is parsed or the map reaches its start point.
 */
package kr.go.mw.Holiday;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.DaumMapActivity;
import kr.go.drarenex.R;
import kr.go.mw.Dto.BedStatus;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Dto.Search_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.SearchResultmenu.PoiResult;
import kr.go.mw.SearchResultmenu.SearchResultmenu;
import kr.go.mw.Searchmenu.DetailSearchActivity;
import kr.go.mw.Searchmenu.Searchmenu;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.mw.TotalBoard.TotalBoard;
import kr.go.mw.config.AppConfig;
import kr.go.mw.model.AedLocation;
import kr.go.mw.model.BscdInfo;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.ApiTask.HttpCallback;
import kr.go.mw.net.FormRequest;
import kr.go.mw.location.LocationUtil;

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
 * The map itself, markers and zoom come from helpers inherited from DaumMapActivity (ClearMap,
 * MapMoveCenter, SetHospitalMarker, setZoomLevel and others). This class adds the search state,
 * the server requests and the panels. It registers itself as the reverse-geocoding listener in
 * UPdateAddress.
 */
public class HolidaySearch extends DaumMapActivity implements OnClickListener, MapReverseGeoCoder.ReverseGeoCodingResultListener {

    @BindView(R.id.btn_emergency_ico)
    LinearLayout btn_emergency_ico;
    /**
     * Its background is swapped between the pressed and normal drawables in onNightSearchClick, so
     * it mirrors the selected state of layoutNightSearch.
     */
    @BindView(R.id.btn_night_ico)
    LinearLayout btn_night_ico;
    @BindView(R.id.zoomIn)
    Button zoomIn;
    @BindView(R.id.zoomOut)
    Button zoomOut;
    String searchAddress;
    String searchName;
    /**
     * Created and started in onCreate before initMenuViews runs, so any search fired while the
     * views are set up already has a queue. searchArround, searchByKeyword and fetchMedicalDeparts
     * all post to it, and onDestroy cancels every pending request and stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Created in onCreate before initMenuViews, because selectOption logs an event as soon as the
     * option bar is built. Each logEvent call in this class uses the same string as the event name
     * and as the single parameter key and value.
     */
    private FirebaseAnalytics analytics;
    /**
     * Index 0 is ACCESS_FINE_LOCATION here and in the API 33+ list that replaces this one.
     * locationPermTask and onActivityResult check only permissions[0], so they rely on that
     * position.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE}; // 권한 요청 배열

    /**
     * Has to run before threePermTask, which requests whatever this array holds. On API 33
     * (TIRAMISU) and later, the list drops WRITE_EXTERNAL_STORAGE and asks for the media read
     * permissions and POST_NOTIFICATIONS instead. Older devices keep the three-entry array from
     * the field initializer.
     */
    private void initPermissionList() {

        //디바이스 버전번호 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //33부터 Permission List 변경
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.POST_NOTIFICATIONS};
        }
    }

    /**
     * Shown when isLocationEnabled reports the device location service off. Only the settings
     * button has a handler, and the close button just dismisses the popup. Nothing here repeats
     * the location check after the user comes back from the settings screen.
     */
    private void showLocationSettingsDialog() {
        MessagePopup messagePopup = new MessagePopup(mContext, "위치 서비스 설정", "무선 네트워크 사용, GPS 위성 사용을 모두 체크하셔야 정확한 위치 서비스가 가능합니다.\n \n" + "위치 서비스 기능을 설정하시겠습니까?\n", "닫기", "설정");
        messagePopup.OK_Click = new MessagePopup.ClickListener() {
            @Override
            public void onClick() {

                // ACTION_LOCATION_SOURCE_SETTINGS opens the system page where the location service
                // can be switched on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        };
        messagePopup.show();
    }

    LinearLayout btnMenu = null;
    LinearLayout btnSearch = null;
    LinearLayout layoutMoveCenter = null;
    LinearLayout layoutNightSearch = null;
    LinearLayout layoutEmergencyLink = null;

    /**
     * The four panels are looked up in initMenuViews. They stay null until then, which is why most
     * handlers check for null before calling show or hide.
     */
    public SideMenu menubar_sidemenu = null;
    public Searchmenu menubar_searchmenu = null;
    public SearchResultmenu menubar_searchresultmenu = null;
    public PoiResult menubar_poiresult = null;

    /* 	검색어 관련 */
    @BindView(R.id.btn_searchmenu_search)
    Button btn_searchmenu_search;
    @BindView(R.id.edt_search)
    EditText edt_search;
    @BindView(R.id.img_menu)
    ViewGroup img_menu;
    @BindView(R.id.img_menu_back)
    ViewGroup img_menu_back;

    /**
     * The option bar slides out through btnOptionClose and back in through btnOptionOpen. Its
     * buttons call selectOption with types 1 to 6, or start another activity.
     */
    LinearLayout layoutOption = null; 	// 옵션바
    FrameLayout btnOptionClose = null;
    FrameLayout btnOptionOpen = null;
    LinearLayout btnOptionEr = null;
    LinearLayout icoOptionEr = null;
    TextView tvOptionEr = null;
    LinearLayout btnOptionHos = null;
    LinearLayout icoOptionHos = null;
    TextView tvOptionHos = null;
    LinearLayout btnOptionPar = null;
    LinearLayout icoOptionPar = null;
    TextView tvOptionPar = null;
    LinearLayout btnOptionAed = null;
    LinearLayout icoOptionAed = null;
    TextView tvOptionAed = null;
    LinearLayout btnOptionMoon = null;
    LinearLayout icoOptionMoon = null;
    TextView tvOptionMoon = null;
    LinearLayout btnOptionEmg = null;
    LinearLayout btnOptionBookmark = null;
    LinearLayout icoOptionBookmark = null;
    TextView tvOptionBookmark = null;
    LinearLayout btnOptionTotalboard = null;

    /**
     * Shown by selectOption for the search types 1 to 5 and hidden by the bookmark detail handlers
     * once the bookmark list is drawn.
     */
    LinearLayout layoutFilter = null; 	// 필터바

    /**
     * hospitalList is what the markers and the result panel show. hospitalListAll keeps the full
     * result of the last area search, so that switching the night-pharmacy filter off can restore
     * it. After parseSearchResult both names can refer to the same ArrayList object, and in that
     * case clearing one also clears the other.
     */
    ArrayList<Hospital_Info> hospitalList = new ArrayList<>();
    ArrayList<Hospital_Info> hospitalListAll = new ArrayList<>();

    /**
     * Replaced with a freshly loaded favourites list each time the bookmark option is chosen. The
     * detail handlers write into its entries by index, and the request callbacks compare their
     * captured list with this field by identity.
     */
    ArrayList<Hospital_Info> bookmarkList = new ArrayList<>();

    /**
     * Code of a facility whose marker should open when the markers are next drawn. It is set from
     * the intent or from a search-menu item of type 3. updateMarkers selects the matching marker
     * and then resets this to "", so the balloon opens only once.
     */
    String emogcode = "";
    /**
     * Read from the intent in onCreate, where only the value 1 makes the first marker pass select
     * the user's own marker. The loop in selectOption declares a local variable with the same
     * name, which hides this field there.
     */
    int type = 1; // 요청종류 1 : 자신위치활용, 2 검색연동
    /**
     * While false, onMapViewMoveFinished starts no searches and moveToCurrentLocation does
     * nothing. It becomes true when parseSearchResult finishes, or when a finished map move lands
     * within 10 of startLat/startLon as measured by LocationUtil.getDistance.
     */
    boolean locationInitialized = false;
    /**
     * Read once by updateMarkers to choose SelectMyMarker over SetMyMarker for the user's
     * position, and reset to false right after.
     */
    boolean moveToMyLocation = false;
    /**
     * Created once in onCreate. Every request path dismisses it in both the success and the error
     * listener.
     */
    private LoadingPopup progressDialog = null;

    /**
     * Used when the map fails to initialise and when back is pressed with no panel open.
     */
    private void showAppEndDialog() {
        ShowAppEndDialog();
    }

    /**
     * Only logs the address and the number of its space-separated parts. No field changes here, so
     * the result of UPdateAddress has no effect on the screen.
     */
    @Override
    public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder mapReverseGeoCoder, String s) {
        AppConfig.vlog(2, "onReverseGeoCoderFoundAddress : " + s);

        String[] addArr = s.split(" ");

        AppConfig.vlog(2, "onReverseGeoCoderFoundAddress length : " + addArr.length);

        int addArrlength = addArr.length;
    }

    /**
     * A failed lookup leaves all state unchanged.
     */
    @Override
    public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder mapReverseGeoCoder) {
    }

    /* 근처병원 */
    double startLat = 0;
    /**
     * startLat/startLon hold the position the screen was opened for, or the last place picked in
     * the search menu. onMapViewMoveFinished measures from this point to decide when the map has
     * arrived and searching may begin.
     */
    double startLon = 0;

    /**
     * The latest map centre, updated on every finished move. It is the centre for the next
     * searchArround, the position sent to the detail search screen, and the reference point for
     * each entry's distance2.
     */
    double currentLat = 0;
    double currentLon = 0;

    /**
     * The centre of the last searchArround call. onMapViewMoveFinished compares the new centre
     * with it to decide whether the map moved far enough to search again.
     */
    double lastSearchLat = 0;
    double lastSearchLon = 0;

    /**
     * Filled by fetchMedicalDeparts and passed to the result panel through setBSCDCode.
     */
    private ArrayList<BscdInfo> departments = new ArrayList<>();
    private boolean operationOnly = true;
    /**
     * Set when a detail search centred on the device position moves the map. The next finished
     * move that would otherwise call searchArround skips that call and clears the flag, so the
     * keyword results are not replaced by an area search.
     */
    private boolean fromSearchLocation = false;
    /**
     * True from the moment a detail-search result comes back in onActivityResult until its
     * response is parsed. While it is true, addKeywordListFromJson drops closed facilities unless
     * AppConfig.arround_option_operation is set.
     */
    private boolean fromSearchResult = false;

    /**
     * Must run after ButterKnife.bind and AppConfig.LOAD_ARROUND_OPTION, because it uses the bound
     * views and ends, through initOptionViews, with selectOption on the restored option type.
     */
    private void initMenuViews() {

        menubar_sidemenu = findViewById(R.id.menubar_sidemenu);
        btnMenu = findViewById(R.id.btn_menu);
        btnSearch = findViewById(R.id.btn_search);

        menubar_searchmenu = findViewById(R.id.menubar_searchmenu);
        menubar_searchresultmenu = findViewById(R.id.menubar_searchresultmenu);

        layoutMoveCenter = findViewById(R.id.layout_movecenter);

        menubar_poiresult = findViewById(R.id.menubar_poimenu);

        // Picking a place in the search menu hides the keyboard and the menu, and moves both the
        // start and current positions to the place. The map is then cleared and searched around
        // it, its address is looked up, and the map is centred on it.
        menubar_searchmenu.Item_Click = new Searchmenu.ItemClickListener() {
            @Override
            public void onItemClick(Search_Info data) {
                AppConfig.vlog(2, "menubar_searchmenu Item_Click Click");
                if (mContext != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                }

                if (menubar_searchmenu != null) {
                    menubar_searchmenu.hide();
                }

                searchAddress = data.address;
                searchName = data.name;
                startLat = data.lat;
                startLon = data.lon;

                currentLat = startLat;
                currentLon = startLon;
                lastSearchLat = 0;
                lastSearchLon = 0;

                // Only items of type 3 carry a facility code to open. moveToMyLocation is cleared
                // so that updateMarkers selects that facility's marker rather than the user's
                // marker.
                if (data.type == 3) {
                    emogcode = data.emogcode;
                    moveToMyLocation = false;
                }

                // Re-applying the current type does not search for types 1 to 5; it only restyles
                // the option bar and logs an event. For the bookmark type (6) it reloads the
                // favourites, and searchArround below then returns without a request.
                selectOption(AppConfig.arround_option_SearchType);

                // Cleared before the map is moved so that the move ending at the new centre starts
                // no second search. The searchArround response sets it true again.
                locationInitialized = false;
                ClearMap();
                searchArround(currentLat, currentLon, true);
                UPdateAddress(currentLat, currentLon);
                MapMoveCenter(currentLat, currentLon);
            }
        };

        // Logs the event and then goes through locationPermTask, which checks the location service
        // and the permission before moving to the device position.
        layoutMoveCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();

                params.putString("내주변찾기_화면", "내주변찾기_화면");
                analytics.logEvent("내주변찾기_화면", params);

                locationPermTask();
            }
        });

        layoutNightSearch = findViewById(R.id.layout_night_search);
        layoutNightSearch.setOnClickListener(this::onNightSearchClick);

        layoutEmergencyLink = findViewById(R.id.layout_emergency_link);
        layoutEmergencyLink.setOnClickListener(this::onEmergencyLinkClick);

        // While the search menu is open this button acts as back: it closes the menu, clears the
        // text, restores the menu icon and hides the keyboard. Otherwise it opens the side menu,
        // passing the inherited fullscreen flag.
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_menu Click");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (menubar_searchmenu != null && menubar_searchmenu.opened) {
                    menubar_searchmenu.hide();
                    img_menu.setVisibility(View.VISIBLE);
                    img_menu_back.setVisibility(View.GONE);
                    edt_search.setText("");

                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                    edt_search.clearFocus();

                } else {
                    imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                    if (menubar_sidemenu != null) menubar_sidemenu.show(fullscreen);
                }
            }
        });

        // Opens the detail search screen with the current map centre. Request code 2000 is matched
        // in onActivityResult, which runs the keyword search when the screen returns RESULT_OK.
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_search Click");
                Bundle params = new Bundle();

                params.putString("상세검색", "상세검색");

                analytics.logEvent("상세검색", params);

                Intent intent = new Intent(mContext, DetailSearchActivity.class);

                intent.putExtra("lat", currentLat);
                intent.putExtra("lon", currentLon);

                ((BaseActivity) mContext).MoveToActivity(intent, 2000);
            }
        });

        // Only beforeTextChanged has a body, so any edit of the search text hides the
        // grouped-marker panel before the text changes.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (menubar_poiresult != null && menubar_poiresult.getVisibility() != View.GONE) {
                    menubar_poiresult.hide();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Reacting only to ACTION_DOWN stops one Enter press, which sends a down and an up event,
        // from searching twice. Returning true consumes the key.
        edt_search.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String strSearch = edt_search.getText().toString();

                    AppConfig.vlog(1, "length " + strSearch.length());
                    // The search panel opens and the menu icon switches to back only for non-empty
                    // text. The Search call below runs for empty text as well.
                    if (strSearch.length() > 0) {
                        if (menubar_searchmenu != null && !menubar_searchmenu.opened) {
                            menubar_searchmenu.show();
                            img_menu.setVisibility(View.GONE);
                            img_menu_back.setVisibility(View.VISIBLE);
                            if (btnMenu != null) {
                                btnMenu.setContentDescription("뒤로가기 버튼");
                            }
                        }
                    }

                    Bundle params = new Bundle();

                    params.putString("장소_주소_검색", "장소_주소_검색");
                    analytics.logEvent("장소_주소_검색", params);

                    menubar_searchmenu.Search(strSearch);

                    return true;
                }
                return false;
            }
        });

        // Does the same as the Enter key in the search field, and also hides the grouped-marker
        // panel first.
        btn_searchmenu_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menubar_poiresult != null) {
                    menubar_poiresult.hide();
                }

                String strSearch = edt_search.getText().toString();

                AppConfig.vlog(1, "length " + strSearch.length());
                if (strSearch.length() > 0) {
                    if (menubar_searchmenu != null && !menubar_searchmenu.opened) {
                        menubar_searchmenu.show();
                        img_menu.setVisibility(View.GONE);
                        img_menu_back.setVisibility(View.VISIBLE);
                        if (btnMenu != null) {
                            btnMenu.setContentDescription("뒤로가기 버튼");
                        }
                    }
                }

                Bundle params = new Bundle();

                params.putString("장소_주소_검색", "장소_주소_검색");
                analytics.logEvent("장소_주소_검색", params);

                menubar_searchmenu.Search(strSearch);
            }
        });

        // 주변병원   이전 버튼
        img_menu_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the menu icon, closes the search menu, empties the field and resets the
                // button's accessibility description from back to menu.
                img_menu.setVisibility(View.VISIBLE);
                img_menu_back.setVisibility(View.GONE);

                if (menubar_searchmenu != null) menubar_searchmenu.hide();
                edt_search.setText("");

                if (btnMenu != null) {
                    btnMenu.setContentDescription("메뉴 버튼");
                }
            }
        });

        /**
         * layout_holidaysearch_option_close 클릭 옵션 선택 폴딩
         */
        initOptionViews();
    }


    /**
     * Binds the option bar. Each facility button calls selectOption with a fixed code: 1 emergency
     * room, 2 hospital, 3 pharmacy, 4 AED, 5 night children's hospital, 6 bookmarks. The first-aid
     * and board buttons start their own activities with type 2 instead.
     */
    private void initOptionViews() {
        layoutOption = findViewById(R.id.layout_holidaysearch_option);

        btnOptionClose = findViewById(R.id.btn_holidaysearch_option_close);
        // The bar is hidden, and the open button shown, only in onAnimationEnd, so the bar stays
        // on screen while slide_left plays.
        btnOptionClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_close Click");
                final Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_left);

                if (layoutOption != null) {
                    layoutOption.startAnimation(slide);
                }

                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (layoutOption != null) {
                            layoutOption.setVisibility(View.GONE);
                        }
                        if (btnOptionOpen != null) {
                            btnOptionOpen.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        btnOptionOpen = findViewById(R.id.btn_holidaysearch_option_open);
        // The bar is made visible at the same moment slide_right starts, so the slide-in can be
        // seen.
        btnOptionOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_open Click");
                final Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_right);

                if (layoutOption != null) {
                    layoutOption.startAnimation(slide);
                    layoutOption.setVisibility(View.VISIBLE);
                }
            }
        });

        btnOptionEr = findViewById(R.id.btn_holidaysearch_option_er);
        icoOptionEr = findViewById(R.id.ico_holidaysearch_option_er);
        tvOptionEr = findViewById(R.id.tv_holidaysearch_option_er);
        btnOptionEr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_er Click");
                selectOption(1);
            }
        });
        btnOptionHos = findViewById(R.id.btn_holidaysearch_option_hos);
        icoOptionHos = findViewById(R.id.ico_holidaysearch_option_hos);
        tvOptionHos = findViewById(R.id.tv_holidaysearch_option_hos);
        // With the holiday flag "Y" the hospital option gets a different label. The same flag
        // turns that label red when it is selected, and sends hospital detail requests to the
        // holiday endpoint.
        if (AppConfig.HOLIDAY.equals("Y")) tvOptionHos.setText("병의원");
        btnOptionHos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_hos Click");
                selectOption(2);
            }
        });

        btnOptionPar = findViewById(R.id.btn_holidaysearch_option_par);
        icoOptionPar = findViewById(R.id.ico_holidaysearch_option_par);
        tvOptionPar = findViewById(R.id.tv_holidaysearch_option_par);
        btnOptionPar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_par Click");
                selectOption(3);
            }
        });

        btnOptionAed = findViewById(R.id.btn_holidaysearch_option_aed);
        icoOptionAed = findViewById(R.id.ico_holidaysearch_option_aed);
        tvOptionAed = findViewById(R.id.tv_holidaysearch_option_aed);
        btnOptionAed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_aed Click");
                selectOption(4);
            }
        });

        btnOptionMoon = findViewById(R.id.btn_holidaysearch_option_moon);
        icoOptionMoon = findViewById(R.id.ico_holidaysearch_option_moon);
        tvOptionMoon = findViewById(R.id.tv_holidaysearch_option_moon);
        btnOptionMoon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_moon Click");
                selectOption(5);
            }
        });

        btnOptionEmg = findViewById(R.id.btn_holidaysearch_option_emg);
        LinearLayout icoOptionEmg = findViewById(R.id.ico_holidaysearch_option_emg);
        TextView tvOptionEmg = findViewById(R.id.tv_holidaysearch_option_emg);
        btnOptionEmg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_emg Click");
                Intent intent = new Intent(mContext, FirstAid.class);
                intent.putExtra("type", 2);
                ((BaseActivity) mContext).MoveToActivity(intent);
            }
        });

        btnOptionBookmark = findViewById(R.id.btn_holidaysearch_option_bookmark);
        icoOptionBookmark = findViewById(R.id.ico_holidaysearch_option_bookmark);
        tvOptionBookmark = findViewById(R.id.tv_holidaysearch_option_bookmark);
        btnOptionBookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_bookmark Click");
                // Tapping bookmarks again always reloads them, because selectOption never treats
                // type 6 as unchanged.
                selectOption(6);
            }
        });

        btnOptionTotalboard = findViewById(R.id.btn_holidaysearch_option_totalboard);
        LinearLayout icoOptionTotalboard = findViewById(R.id.ico_holidaysearch_option_totalboard);
        TextView tvOptionTotalboard = findViewById(R.id.tv_holidaysearch_option_totalboard);
        btnOptionTotalboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_holidaysearch_option_totalboard Click");

                Intent intent = new Intent(mContext, TotalBoard.class);
                intent.putExtra("type", 2);
                ((BaseActivity) mContext).MoveToActivity(intent);
            }
        });

        layoutFilter = findViewById(R.id.layout_searchresultmenu_filter);

        // LOAD_ARROUND_OPTION has already set this type, so for types 1 to 5 the call usually
        // finds nothing changed and only styles the buttons. No search runs yet, and
        // currentLat/currentLon are still 0 at this point. A saved bookmark type reloads the
        // favourites.
        selectOption(AppConfig.arround_option_SearchType);
    }

    /**
     * Toggles the selected state that applyNightFilter reads and swaps the icon. It then redraws
     * the markers with autoflag false, so the current zoom stays, and refreshes the result panel
     * with the filtered list.
     */
    private void onNightSearchClick(View view) {
        view.setSelected(!view.isSelected());
        btn_night_ico.setBackgroundResource(view.isSelected() ? R.drawable.btn_map_control_p_p : R.drawable.btn_map_control_p_n);

        applyNightFilter();
        ClearMap();
        updateMarkers(false);

        if (menubar_searchresultmenu != null) {
            menubar_searchresultmenu.setData(hospitalList, false);
        }
    }

    /**
     * The filter applies only while the pharmacy option (3) is active and the toggle is selected.
     * Example: hospitalListAll holds three pharmacies and one has emogplnp "Y". Turning the filter
     * on makes hospitalList a new list of one entry; turning it off points hospitalList back at
     * hospitalListAll with all three. The filter reads from hospitalList, which refers to the full
     * list whenever the filter was off before.
     */
    private void applyNightFilter() {
        ArrayList<Hospital_Info> target = new ArrayList<>();
        if (AppConfig.arround_option_SearchType == 3 && layoutNightSearch.isSelected()) {
            for (Hospital_Info info : hospitalList) {
                if (info.emogplnp.equals("Y")) {
                    target.add(info);
                }
            }
        } else {
            target = hospitalListAll;
        }
        hospitalList = target;
    }

    /**
     * Logs the event and opens the emergency-room web page in an external viewer through
     * ACTION_VIEW.
     */
    private void onEmergencyLinkClick(View view) {
        Bundle params = new Bundle();

        params.putString("내 손안에 응급실_이동", "내 손안에 응급실_이동");
        analytics.logEvent("내 손안에 응급실_이동", params);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.e-gen.or.kr/handler/main.do?joinFrom=public"));
        ((BaseActivity) mContext).startActivity(intent);
    }

    /**
     * Switches the active facility type, saves it and restyles the option bar. A changed type, or
     * bookmarks (6) in every case, clears the map and starts a new search or a bookmark reload.
     * The same type for 1 to 5 keeps the current markers and list.
     */
    private void selectOption(int Type) {
        AppConfig.vlog(2, "selectOption Type : " + Type);
        AppConfig.vlog(2, "selectOption  Config.option_SearchType : " + AppConfig.arround_option_SearchType);
        // For types 1 to 5 the same selection has nothing to reload, so this branch only keeps the
        // stored value.
        if (Type != 6 && Type == AppConfig.arround_option_SearchType) {
            AppConfig.arround_option_SearchType = Type;
        } else {
            AppConfig.arround_option_SearchType = Type;
            ClearMap();

            // Loads the saved favourites, empties hospitalList and sends one detail request per
            // entry: AED entries (type 4) to the AED detail service, all others to the hospital
            // one. Markers and the list are built in the handler of the entry flagged isLast. An
            // empty favourites list sends no request and leaves the map cleared.
            if (Type == 6) {
                bookmarkList = FavoriteUtils.LoadFAVORITE_list(mContext);

                if (hospitalList.size() > 0)
                    hospitalList.clear();
                for (int i = 0; i < bookmarkList.size(); i++) {
                    boolean isLast = false;
                    int type = bookmarkList.get(i).type;
                    String emogcode = bookmarkList.get(i).emogcode;

                    if (i == bookmarkList.size() - 1) isLast = true;

                    if (type == 4) {
                        requestAedDetail(emogcode, i, isLast);
                    } else {
                        requestHospitalDetail(emogcode, i, isLast);
                    }
                }
            } else {
                // Any other changed type shows the filter bar and searches around the current map
                // centre.
                layoutFilter.setVisibility(View.VISIBLE);
                searchArround(currentLat, currentLon, true);
            }
        }

        // Saved on every call, so the next launch restores the option in
        // AppConfig.LOAD_ARROUND_OPTION.
        AppConfig.SAVE_ARROUND_OPTION(mContext);

        // All six icons and labels are first reset to their unselected look, and only the chosen
        // one is highlighted below. This keeps exactly one option styled as selected.
        if (icoOptionEr != null)
            icoOptionEr.setBackgroundResource(R.drawable.btn_map_set_er_n);
        if (icoOptionHos != null)
            icoOptionHos.setBackgroundResource(R.drawable.btn_map_set_hosp_n);
        if (icoOptionPar != null)
            icoOptionPar.setBackgroundResource(R.drawable.btn_map_set_pharmacy_n);
        if (icoOptionAed != null)
            icoOptionAed.setBackgroundResource(R.drawable.btn_map_set_aed_n);
        if (icoOptionMoon != null)
            icoOptionMoon.setBackgroundResource(R.drawable.btn_map_set_childhosp_n);
        if (icoOptionBookmark != null)
            icoOptionBookmark.setBackgroundResource(R.drawable.btn_map_set_bookmark_n);

        if (tvOptionEr != null)
            tvOptionEr.setTextColor(Color.parseColor("#B8BCC7"));
        if (tvOptionHos != null)
            tvOptionHos.setTextColor(Color.parseColor("#B8BCC7"));
        if (tvOptionPar != null)
            tvOptionPar.setTextColor(Color.parseColor("#B8BCC7"));
        if (tvOptionAed != null)
            tvOptionAed.setTextColor(Color.parseColor("#B8BCC7"));
        if (tvOptionMoon != null)
            tvOptionMoon.setTextColor(Color.parseColor("#B8BCC7"));
        if (tvOptionBookmark != null)
            tvOptionBookmark.setTextColor(Color.parseColor("#B8BCC7"));

        Bundle params = new Bundle();

        // Both extra map buttons are hidden first. Only the emergency-room type shows the
        // emergency link again, and only the pharmacy type shows the night-pharmacy toggle.
        layoutNightSearch.setVisibility(View.GONE);
        layoutEmergencyLink.setVisibility(View.GONE);

        // Each branch rewrites the accessibility description of all five facility buttons, putting
        // "선택됨" (selected) in front of the chosen one so a screen reader announces which option is
        // active.
        if (Type == 1) // 응급실
        {
            params.putString("응급실조회_API호출", "응급실조회_API호출");
            analytics.logEvent("응급실조회_API호출", params);
            layoutEmergencyLink.setVisibility(View.VISIBLE);

            if (icoOptionEr != null)
                icoOptionEr.setBackgroundResource(R.drawable.btn_map_set_er_p);
            if (tvOptionEr != null)
                tvOptionEr.setTextColor(Color.parseColor("#4A5261"));

            if (btnOptionEr != null) {
                btnOptionEr.setContentDescription("선택됨, 응급실 검색 버튼");
            }

            if (btnOptionHos != null) {
                btnOptionHos.setContentDescription("병의원 검색 버튼");
            }

            if (btnOptionPar != null) {
                btnOptionPar.setContentDescription("약국 검색 버튼");
            }

            if (btnOptionAed != null) {
                btnOptionAed.setContentDescription("자동심장충격기 검색 버튼");
            }

            if (btnOptionMoon != null) {
                btnOptionMoon.setContentDescription("달빛어린이병원 검색 버튼");
            }
        } else if (Type == 2) // 병의원
        {
            params.putString("병의원조회_API호출", "병의원조회_API호출");
            analytics.logEvent("병의원조회_API호출", params);

            icoOptionHos.setBackgroundResource(R.drawable.btn_map_set_hosp_p);
            // The selected hospital label changes colour only under the holiday flag; otherwise it
            // keeps the grey from the reset above.
            if (AppConfig.HOLIDAY.equals("Y"))
                tvOptionHos.setTextColor(Color.parseColor("#FFFF0000"));

            btnOptionEr.setContentDescription("응급실 검색 버튼");
            btnOptionHos.setContentDescription("선택됨, 병의원 검색 버튼");
            btnOptionPar.setContentDescription("약국 검색 버튼");
            btnOptionAed.setContentDescription("자동심장충격기 검색 버튼");
            btnOptionMoon.setContentDescription("달빛어린이병원 검색 버튼");
        } else if (Type == 3) // 약국
        {
            layoutNightSearch.setVisibility(View.VISIBLE);

            params.putString("약국조회_API호출", "약국조회_API호출");
            analytics.logEvent("약국조회_API호출", params);

            icoOptionPar.setBackgroundResource(R.drawable.btn_map_set_pharmacy_p);
            tvOptionPar.setTextColor(Color.parseColor("#4A5261"));

            btnOptionEr.setContentDescription("응급실 검색 버튼");
            btnOptionHos.setContentDescription("병의원 검색 버튼");
            btnOptionPar.setContentDescription("선택됨, 약국 검색 버튼");
            btnOptionAed.setContentDescription("자동심장충격기 검색 버튼");
            btnOptionMoon.setContentDescription("달빛어린이병원 검색 버튼");
        } else if (Type == 4) // AED
        {
            params.putString("자동심장충격기_API호출", "자동심장충격기_API호출");
            analytics.logEvent("자동심장충격기_API호출", params);

            icoOptionAed.setBackgroundResource(R.drawable.btn_map_set_aed_p);
            tvOptionAed.setTextColor(Color.parseColor("#4A5261"));

            btnOptionEr.setContentDescription("응급실 검색 버튼");
            btnOptionHos.setContentDescription("병의원 검색 버튼");
            btnOptionPar.setContentDescription("약국 검색 버튼");
            btnOptionAed.setContentDescription("선택됨, 자동심장충격기 검색 버튼");
            btnOptionMoon.setContentDescription("달빛어린이병원 검색 버튼");
        } else if (Type == 5) // 달빛어린이병원
        {
            params.putString("달빛어린이병원_API호출", "달빛어린이병원_API호출");
            analytics.logEvent("달빛어린이병원_API호출", params);

            icoOptionMoon.setBackgroundResource(R.drawable.btn_map_set_childhosp_p);
            tvOptionMoon.setTextColor(Color.parseColor("#FFBE10"));

            btnOptionEr.setContentDescription("응급실 검색 버튼");
            btnOptionHos.setContentDescription("병의원 검색 버튼");
            btnOptionPar.setContentDescription("약국 검색 버튼");
            btnOptionAed.setContentDescription("자동심장충격기 검색 버튼");
            btnOptionMoon.setContentDescription("선택됨, 달빛어린이병원 검색 버튼");
        } else if (Type == 6) {
            icoOptionBookmark.setBackgroundResource(R.drawable.btn_map_set_bookmark_p);
            tvOptionBookmark.setTextColor(Color.parseColor("#4A5261"));

            btnOptionEr.setContentDescription("응급실 검색 버튼");
            btnOptionHos.setContentDescription("병의원 검색 버튼");
            btnOptionPar.setContentDescription("약국 검색 버튼");
            btnOptionAed.setContentDescription("자동심장충격기 검색 버튼");
            btnOptionMoon.setContentDescription("달빛어린이병원 검색 버튼");
            btnOptionBookmark.setContentDescription("선택됨, 즐겨찾기 검색 버튼");
            return;
        } else {
            return;
        }
        // Reached only for types 1 to 5, so the bookmark button loses its selected description
        // whenever another option is chosen.
        if (btnOptionBookmark != null) {
            btnOptionBookmark.setContentDescription("즐겨찾기 검색 버튼");
        }
    }

    /**
     * On KitKat and later it reads Settings.Secure.LOCATION_MODE, and a missing setting counts as
     * disabled. Older versions treat a non-empty list of allowed providers as enabled. It is
     * static, so it needs only a Context.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                AppConfig.vlog(2, "오류 : " + e.getMessage());

                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Empties hospitalList, records the search centre and maps the option to the server's search
     * code and radius: 1→"E"/10, 2→"H"/1, 3→"P"/1, 4→"A"/1, 5→"M"/10. Bookmarks (6) return with no
     * request, which leaves the list empty. The reply is handed to parseSearchResult together with
     * autoflag.
     */
    private void searchArround(double lat, double lon, boolean autoflag) {
        if (hospitalList.size() > 0) {
            hospitalList.clear();
        }

        String distance = "1";

        lastSearchLat = lat;
        lastSearchLon = lon;
        // Coordinates are sent with seven decimals, so 37.5665 becomes "37.5665000".
        String latitude = String.format("%.7f", lat);
        String longitude = String.format("%.7f", lon);
        String searchtype = "";
        if (AppConfig.arround_option_SearchType == 1) {
            searchtype = "E";
            distance = "10";
        } else if (AppConfig.arround_option_SearchType == 2) {
            searchtype = "H";
            distance = "1";
        } else if (AppConfig.arround_option_SearchType == 3) {
            searchtype = "P";
            distance = "1";
        } else if (AppConfig.arround_option_SearchType == 4) {
            searchtype = "A";
            distance = "1";
        } else if (AppConfig.arround_option_SearchType == 5) {
            searchtype = "M";
            distance = "10";
        } else return;

        // The parameter buffer lives in AppConfig and is shared by all requests, so it is emptied
        // first; otherwise values added for an earlier request would be carried into this URL.
        if (!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();
        AppConfig.addParam("lat", latitude);
        AppConfig.addParam("lon", longitude);
        AppConfig.addParam("radius", distance);
        AppConfig.addParam("searchType", searchtype);

        //공휴일처리에 관하여 플래그값으로 url변경!
        String url = AppConfig.SERVER_IP + "ArroundLocationHolidayInfo.do" + AppConfig.getParam();

        // Emergency rooms are queried through the regular endpoint; every other type uses the
        // holiday endpoint built above.
        if (AppConfig.arround_option_SearchType == 1) {
            url = AppConfig.SERVER_IP + "ArroundLocationInfo.do" + AppConfig.getParam();
        }

        AppConfig.vlog(2, "ArroundLocationHolidayInfo URL : " + url);

        // A loader that is already showing is dismissed and shown again, so overlapping requests
        // still end with one visible loader.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog.show();
        }

        FormRequest request = new FormRequest<>(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // autoflag tells updateMarkers whether to set the zoom level for the type.
                        // Map-move searches pass false so the user's zoom is kept.
                        parseSearchResult(response, autoflag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                        Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        requestQueue.add(request);
    }

    /**
     * Request code 101 lets EasyPermissions call this method again once the location permission is
     * granted. The location service is checked first. With the permission it moves to the device
     * position. Without it, a permission refused before is requested again, and a permanently
     * refused one leads to the app settings dialog.
     */
    @AfterPermissionGranted(101)
    private void locationPermTask() {
        boolean locationEnabled = isLocationEnabled(HolidaySearch.this);

        if (!locationEnabled) {
            showLocationSettingsDialog();
        } else {
            // Have permission, do the thing!
            if (EasyPermissions.hasPermissions(this, permissions[0])) {

                moveToCurrentLocation();
            }

            // Do not have permissions, request them now
            else {
                if (EasyPermissions.somePermissionDenied(HolidaySearch.this, permissions[0])) {
                    // 권한 재요청
                    EasyPermissions.requestPermissions(HolidaySearch.this, getString(R.string.permission_location), 101, permissions[0]);
                } else if (EasyPermissions.permissionPermanentlyDenied(HolidaySearch.this, permissions[0])) {
                    // 설정화면 이동
                    new AppSettingsDialog.Builder(HolidaySearch.this).build().show();
                }
            }
        }
    }

    /**
     * isCurrentLocation true searches around the stored device location, false around the current map centre;
     * if the map centre cannot be read, the method returns after clearing the list.
     */
    private void searchByKeyword(String keyword, boolean isCurrentLocation) {
        if (hospitalList.size() > 0) {
            hospitalList.clear();
        }

        double lat = 0;
        double lon = 0;

        if (isCurrentLocation) {
            lat = AppConfig.getLat(mContext);
            lon = AppConfig.getLon(mContext);
        } else {
            MapPoint.GeoCoordinate mapPointGeoCoord;
            try {
                mapPointGeoCoord = getMapCenterPoint().getMapPointGeoCoord();
            } catch (Exception e) {
                AppConfig.vlog(2, "onMapViewMoveFinished Exception : " + e.getMessage());

                return;
            }

            AppConfig.vlog(1, "앱이동 완료 위도 : " + mapPointGeoCoord.latitude);
            AppConfig.vlog(1, "앱이동 완료 경도 : " + mapPointGeoCoord.longitude);

            lat = mapPointGeoCoord.latitude;
            lon = mapPointGeoCoord.longitude;
        }

        String latitude = String.format("%.7f", lat);
        String longitude = String.format("%.7f", lon);

        // The same type-to-code and radius table as in searchArround. Bookmarks (6) return without
        // a request, which leaves the list empty.
        String distance = "1";
        String searchtype = "";
        if (AppConfig.arround_option_SearchType == 1) {
            searchtype = "E";
            distance = "10";
        } else if (AppConfig.arround_option_SearchType == 2) {
            searchtype = "H";
            distance = "1";
        } else if (AppConfig.arround_option_SearchType == 3) {
            searchtype = "P";
            distance = "1";
        } else if (AppConfig.arround_option_SearchType == 4) {
            searchtype = "A";
            distance = "1";
        } else if (AppConfig.arround_option_SearchType == 5) {
            searchtype = "M";
            distance = "10";
        } else return;

        if (!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();

        AppConfig.addParam("lat", latitude);
        AppConfig.addParam("lon", longitude);
        AppConfig.addParam("radius", distance);
        AppConfig.addParam("searchType", searchtype);
        // The keyword from the detail search screen is sent as emogTag, alongside the same
        // position, radius and type parameters an area search uses.
        AppConfig.addParam("emogTag", keyword);

        // Keyword searches use the regular endpoint for every type, holiday flag or not.
        String url = AppConfig.SERVER_IP + "ArroundLocationInfo.do" + AppConfig.getParam();

        if (progressDialog != null) {

            if (progressDialog.isShowing()) progressDialog.dismiss();

            progressDialog.show();
        }

        FormRequest request = new FormRequest<>(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // operationOnly is stored but the filter applied in addKeywordListFromJson reads
                        // AppConfig.arround_option_operation directly.
                        operationOnly = AppConfig.arround_option_operation;
                        // autoflag true makes updateMarkers apply the type's zoom level to the
                        // keyword results.
                        parseKeywordResult(response, true);

                        // Opens the result panel if it is closed, so the keyword results are shown
                        // without a further tap.
                        if (menubar_searchresultmenu != null && !menubar_searchresultmenu.opened)
                            menubar_searchresultmenu.show();

                        fromSearchResult = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                        Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        requestQueue.add(request);
    }

    //자신의 위치로 이동하여 검색
    private void moveToCurrentLocation() {
        // Does nothing until locationInitialized is true, that is, until a first search result has
        // been parsed or the map has reached its start point. It then asks the inherited location
        // helper, if there is one, before reading the stored device position, centres the map
        // there, marks the user's marker for selection and searches around it.
        AppConfig.vlog(2, "init_position : " + locationInitialized);

        if (locationInitialized) {
            if (location != null)
                location.getLocation(mContext);

            double lat = AppConfig.getLat(mContext);
            double lon = AppConfig.getLon(mContext);

            MapMoveCenter(lat, lon);

            moveToMyLocation = true;

            double mlat = AppConfig.getLat(mContext);
            double mlon = AppConfig.getLon(mContext);

            searchArround(mlat, mlon, true);

            UPdateAddress(mlat, mlon);
        }
    }

    /**
     * Groups the entries that share a position into one marker each. Both coordinates are cut to
     * five decimals with FLOOR rounding and used as the row and column keys of a Guava table. For
     * example 37.123456 and 37.123459 both give "37.12345", so two facilities in one building
     * share a marker. far_distance tracks the largest distance2 and is only logged.
     */
    private void updateMarkers(boolean autoflag) {
        double far_distance = 0;
        if (hospitalList.size() >= 1) {
            Table<String, String, List<Hospital_Info>> table = HashBasedTable.create();

            for (int index = 0; index < hospitalList.size(); index++) {
                Hospital_Info obj = hospitalList.get(index);

                // Grouping is switched off so that large values give keys with no separators; only
                // the five-decimal truncation decides which entries share a cell.
                NumberFormat format = NumberFormat.getInstance();
                format.setRoundingMode(RoundingMode.FLOOR);
                format.setMaximumFractionDigits(5);
                format.setGroupingUsed(false);


                String latKey = format.format(obj.lat);
                String lonKey = format.format(obj.lon);

                List<Hospital_Info> childList = null;

                // The first entry for a position starts a new list; later ones are appended to the
                // list already stored in that cell.
                if (table.get(latKey, lonKey) == null) {
                    childList = new ArrayList<>();
                } else {
                    childList = table.get(latKey, lonKey);
                }
                childList.add(obj);

                table.put(latKey, lonKey, childList);

                if (obj.distance2 > far_distance)
                    far_distance = obj.distance2;
            }

            Set<Table.Cell<String, String, List<Hospital_Info>>> cellSet = table.cellSet();

            for (Table.Cell<String, String, List<Hospital_Info>> cell : cellSet) {
                MapPOIItem marker = null;

                List<Hospital_Info> list = cell.getValue();

                // A shared position gets the whole list as the marker's payload, which
                // onPOIItemSelected shows in the grouped panel. A single facility gets its
                // Hospital_Info, which onCalloutBalloonOfPOIItemTouched opens. The first entry
                // supplies the marker's position, type icon and title.
                if (list.size() > 1) {
                    marker = SetHospitalMarker(MapPoint.mapPointWithGeoCoord(list.get(0).lat, list.get(0).lon), list.get(0).type, list.get(0).emogdesc, list);

                    // The marker whose first entry matches the pending facility code is selected,
                    // and the code is then cleared so later redraws do not open it again.
                    if (emogcode != null && !emogcode.equals("") && emogcode.equals(list.get(0).emogcode) && marker != null) {
                        selectPOIItem(marker, true);
                        emogcode = "";
                    }
                } else {
                    marker = SetHospitalMarker(MapPoint.mapPointWithGeoCoord(list.get(0).lat, list.get(0).lon), list.get(0).type, list.get(0).emogdesc, list.get(0));

                    //특정병원으로 이동했을경우 팝업활성화
                    if (emogcode != null && !emogcode.equals("") && emogcode.equals(list.get(0).emogcode) && marker != null) {
                        selectPOIItem(marker, true);
                        emogcode = "";
                    }
                }
            }
        }

        AppConfig.vlog(2, "far_distance : " + far_distance);

        // The user's marker is always placed from the stored device position. It is selected only
        // once after a move to the user's own location.
        if (moveToMyLocation) {
            SelectMyMarker(AppConfig.getLat(mContext), AppConfig.getLon(mContext));

            moveToMyLocation = false;
        } else {
            SetMyMarker(AppConfig.getLat(mContext), AppConfig.getLon(mContext));
        }

        // Zoom is set only for searches that pass autoflag. The level is 3 by default, 5 for
        // emergency rooms and bookmarks, and 9 for night children's hospitals, which the original
        // comments mark as zooming in and out respectively.
        if (autoflag) {
            int level = 3;

            if (AppConfig.arround_option_SearchType == 1) // 응급실 이면 확대
                level = 5;
            else if (AppConfig.arround_option_SearchType == 6) // 즐겨찾기 이면 확대
                level = 5;
            else if (AppConfig.arround_option_SearchType == 5) // 달빛어린이병원 이면 축소
                level = 9;

            setZoomLevel(level, true);
        }
    }

    /**
     * Sends one AED detail request per bookmark with no progress popup. The list captured here
     * lets the callback tell whether bookmarkList was replaced in the meantime. position and
     * isLast go straight to parseAedDetail, so the reply fills the matching entry.
     */
    private void requestAedDetail(String emogcode, int position, boolean isLast) {
        ApiTask task = new ApiTask(mContext);

        task.show_progress = false;
        final ArrayList<Hospital_Info> list = bookmarkList;
        task.CallBack = new HttpCallback() {
            @Override
            public void Response(String data) {
                // 즐겨찾기 목록을 다시 불러온 뒤 도착한 이전 요청의 응답은 버린다
                if (list == bookmarkList) parseAedDetail(data, position, isLast);
            }
        };

        task.addParam("emogcode", emogcode);
        task.execute(new String[]{"InquiryAedDetail.do"}); //aed
    }

    /**
     * Same as requestAedDetail, but for hospitals and similar facilities. Under the holiday flag
     * "Y" it asks the holiday detail service instead of the regular one.
     */
    private void requestHospitalDetail(String emogcode, int position, boolean isLast) {
        ApiTask task = new ApiTask(mContext);

        task.show_progress = false;
        final ArrayList<Hospital_Info> list = bookmarkList;
        task.CallBack = new HttpCallback() {
            @Override
            public void Response(String data) {
                // 즐겨찾기 목록을 다시 불러온 뒤 도착한 이전 요청의 응답은 버린다
                if (list == bookmarkList) parseHospitalDetail(data, position, isLast);
            }
        };

        task.addParam("emogcode", emogcode);

        if (AppConfig.HOLIDAY.equals("Y")) task.execute(new String[]{"InquiryHolidayDetail.do"});
        else task.execute(new String[]{"InquiryDetail.do"});
    }

    /**
     * Fetches the department list once in onCreate; the first entry is a placeholder with code
     * "0" and the label as its bscddesc.
     */
    private void fetchMedicalDeparts() {
        // No query parameters are sent, but the shared buffer is still emptied before the request
        // goes out.
        if (!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();

        String url = AppConfig.SERVER_IP + "MedicalDeparts.do";

        if (progressDialog != null) progressDialog.show();

        requestQueue.add(new FormRequest<String>(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Emptied on every response, so a repeated fetch does not stack a second
                // placeholder and duplicate departments.
                if (departments.size() > 0) {
                    departments.clear();
                }

                String retCode = "";
                String data = "";
                try {
                    JSONObject json = new JSONObject(response);
                    retCode = json.getString("retCode");
                    json.getString("msg");
                    data = json.getString("bscddescList");

                    // The placeholder is added only for the success code. Each array element is
                    // parsed separately, so a malformed department is skipped without losing the
                    // rest.
                    if (retCode.equals("0000")) {
                        try {

                            BscdInfo item = new BscdInfo();
                            item.bscdminr = "0";
                            item.bscddesc = "진료과목";
                            departments.add(item);

                            JSONArray J_Array_List = new JSONArray(data);
                            for (int counter = 0; counter < J_Array_List.length(); counter++) {
                                try {

                                    Gson gson = new GsonBuilder().serializeNulls().create();
                                    item = gson.fromJson(J_Array_List.getString(counter).toString(), BscdInfo.class);

                                    departments.add(item);

                                } catch (Exception e1) {

                                }
                            }

                            // The result panel gets the list only if it holds something; after a
                            // success it always holds at least the placeholder.
                            if (menubar_searchresultmenu != null && departments.size() > 0)
                                menubar_searchresultmenu.setBSCDCode(departments);
                        } catch (Exception e) {
                            AppConfig.vlog(2, "응급실 검색 오류 : " + e.getMessage());
                        }
                    }

                } catch (Exception e) {
                    AppConfig.vlog(2, "진료과목 검색 오류 : " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Tapping a marker's balloon opens a detail screen: AED entries (type 4) open DetailAED, every
     * other type opens HolidayHospital, after logging an event for that type. Both screens get the
     * same extras: type, name, code, both addresses and the coordinates.
     */
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView view, MapPOIItem mapPOIItem) {
        AppConfig.vlog(1, "말풍선 터치됨 name : " + mapPOIItem.getItemName());

        Hospital_Info obj = (Hospital_Info) mapPOIItem.getUserObject();

        if (obj != null) {
            Intent intent;
            Bundle params = new Bundle();

            if (obj.type == 4) // AED
            {
                params.putString("자동심장충격기_아이콘선택", "자동심장충격기_아이콘선택");
                analytics.logEvent("자동심장충격기_아이콘선택", params);
                intent = new Intent(mContext, DetailAED.class);
            } else {
                if (obj.type == 1) // 응급실
                {
                    params.putString("응급실_아이콘선택", "응급실_아이콘선택");
                    analytics.logEvent("응급실_아이콘선택", params);
                } else if (obj.type == 2) // 병의원
                {
                    params.putString("병의원_아이콘선택", "병의원_아이콘선택");
                    analytics.logEvent("병의원_아이콘선택", params);
                } else if (obj.type == 3) // 약국
                {
                    params.putString("약국_아이콘선택", "약국_아이콘선택");
                    analytics.logEvent("약국_아이콘선택", params);
                } else if (obj.type == 5) // 달빛어린이병원
                {
                    params.putString("달빛어린이병원_아이콘선택", "달빛어린이병원_아이콘선택");
                    analytics.logEvent("달빛어린이병원_아이콘선택", params);
                }
                intent = new Intent(mContext, HolidayHospital.class);
            }

            intent.putExtra("type", obj.type);
            intent.putExtra("name", obj.emogdesc);
            intent.putExtra("emogcode", obj.emogcode);
            intent.putExtra("addrroad", obj.addrroad);
            intent.putExtra("addrlage", obj.addrlage);
            intent.putExtra("lat", obj.lat);
            intent.putExtra("lon", obj.lon);

            ((BaseActivity) mContext).MoveToActivity(intent);
        }
    }

    /**
     * A tap on the map closes the grouped-marker panel.
     */
    @Override
    public void onMapViewSingleTapped(MapView view, MapPoint mapPoint) {
        if (menubar_poiresult != null) {
            menubar_poiresult.hide();
        }
    }

    /**
     * Starts an asynchronous reverse-geocoding lookup with the map key. Its result comes back to
     * onReverseGeoCoderFoundAddress or onReverseGeoCoderFailedToFindAddress on this activity.
     */
    public void UPdateAddress(double Lat, double Lon) {
        AppConfig.vlog(2, "UPdateAddress");
        MapPoint mPoint = MapPoint.mapPointWithGeoCoord(Lat, Lon);
        new MapReverseGeoCoder(AppConfig.DAUM_MAP_KEY, mPoint, this, this).startFindingAddress();
    }

    /**
     * Converts one category array of an area-search reply into Hospital_Info entries and appends
     * them to hospitalList, tagging each with HospitalType. Each row goes through Gson into
     * AedLocation, whatever the facility kind. Rows are parsed in their own try, so one bad row is
     * skipped and the rest are kept. An empty array returns at once, and no opening-hours filter
     * is applied here.
     */
    public void addListFromJson(int HospitalType, String listStr) {
        JSONObject obj = null;
        JSONArray J_Array_List = null;
        AppConfig.vlog(2, "list : " + listStr);
        try {
            J_Array_List = new JSONArray(listStr);
            int size = J_Array_List.length();
            AppConfig.vlog(2, "size : " + size);
            if (size == 0) return;

            for (int counter = 0; counter < size; counter++) {

                String emogcode;
                String title;
                double lon = 0.0;
                double lat = 0.0;
                String addrroad;
                String addrlage;
                String operationyn;
                String distanceStr = "";
                double distance = 0;
                double distance2 = 0;
                String subTitle;
                String emogplnp;

                String operationMsg = null;
                String emoggdyn = null;
                String emogeryn = null;
                String emogpryn = null;
                String emogprMsg = null;
                String nightcareyn = null;
                String nightcareMsg = null;
                String bscdminrList;

                String operationYn = "Y";


                try {
                    obj = J_Array_List.getJSONObject(counter);

                    Gson gson = new GsonBuilder().serializeNulls().create();

                    AedLocation aed = gson.fromJson(J_Array_List.getJSONObject(counter).toString(), AedLocation.class);

                    AppConfig.vlog(2, "obj : " + obj.toString());

                    emogcode = aed.emogcode;
                    title = aed.title;
                    lat = Double.parseDouble(aed.lat);
                    lon = Double.parseDouble(aed.lon);
                    addrroad = aed.addrroad;
                    addrlage = aed.addrlage;
                    operationyn = aed.operationyn;
                    subTitle = aed.subTitle;
                    // distance and distanceStr are measured from the stored device position, while
                    // distance2 is measured from the current map centre. The list can therefore
                    // show the distance from the user even when the search was around another
                    // spot.
                    distanceStr = LocationUtil.getDistanceStr(AppConfig.getLat(mContext), AppConfig.getLon(mContext), lat, lon);
                    distance = LocationUtil.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), lat, lon);
                    distance2 = LocationUtil.getDistance(currentLat, currentLon, lat, lon);
                    emogplnp = aed.emogplnp;
                    bscdminrList = aed.bscdminrList;

                    // The opening and service fields are copied only for facilities other than
                    // AEDs. AED rows leave them unset and get aedState instead.
                    if (HospitalType != 4) {
                        operationMsg = aed.operationMsg;
                        emoggdyn = aed.emoggdyn;
                        emogeryn = aed.emogeryn;
                        emogpryn = aed.emogpryn;
                        emogprMsg = aed.emogprMsg;
                        nightcareyn = aed.nightcareyn;
                        nightcareMsg = aed.nightcareMsg;
                    }

                    Hospital_Info info = new Hospital_Info();

                    info.type = HospitalType;
                    info.emogcode = emogcode;
                    info.emogdesc = title;
                    info.lat = lat;
                    info.lon = lon;
                    info.addrroad = addrroad;
                    info.addrlage = addrlage;
                    info.distance = distance;
                    info.distanceStr = distanceStr;
                    info.distance2 = distance2;
                    info.operationYn = operationyn;
                    info.subTitle = subTitle;
                    info.emogplnp = emogplnp;
                    info.bscdminrList = bscdminrList;

                    if (HospitalType != 4) {
                        info.operationMsg = operationMsg;
                        info.emoggdyn = emoggdyn;
                        info.emogeryn = emogeryn;
                        info.emogpryn = emogpryn;
                        info.emogprMsg = emogprMsg;
                        info.nightcareyn = nightcareyn;
                        info.nightcareMsg = nightcareMsg;

                        // The five Sunday flags are copied into sundayWork in the fixed order
                        // first to fifth. A failure here is logged and keeps the row.
                        try {
                            info.sundayWork[0] = aed.sunFrtYon;
                            info.sundayWork[1] = aed.sunScdYon;
                            info.sundayWork[2] = aed.sunThiYon;
                            info.sundayWork[3] = aed.sunFurYon;
                            info.sundayWork[4] = aed.sunFifYon;
                        } catch (Exception e) {
                            AppConfig.vlog(2, "내주변찾기 일요일 진료정보 오류 : " + e.getMessage());
                        }
                    }

                    if (HospitalType == 4) {
                        try {
                            // aedState is read from the raw JSON object, and a row without it gets
                            // "none" instead of being dropped.
                            info.aedState = obj.getString("aedState");
                        } catch (Exception e) {
                            info.aedState = "none";
                        }
                    }

                    // The server's operationyn, copied a few lines above, is replaced by the
                    // result of the inherited CheckOperation for this entry.
                    operationYn = CheckOperation(info.type, info);
                    info.operationYn = operationYn;
                    hospitalList.add(info);

                    AppConfig.vlog(2, "검색됨[" + HospitalType + "]:" + title);
                } catch (Exception e1) {
                    AppConfig.vlog(2, "데이터 오류[" + HospitalType + "]:" + e1.getMessage());
                }
            }

        } catch (Exception e) {
            AppConfig.vlog(2, "근처 검색 오류[" + HospitalType + "]:" + e.getMessage());
        }
    }

    /**
     * Does the same job as addListFromJson for keyword replies, but reads each field with
     * JSONObject.getString. A row missing any of those keys throws and is skipped. It is also the
     * only place where the opening-hours filter is applied.
     */
    public void addKeywordListFromJson(int HospitalType, String listStr) {
        JSONObject obj = null;
        JSONArray J_Array_List = null;
        AppConfig.vlog(2, "list : " + listStr);
        try {
            J_Array_List = new JSONArray(listStr);
            int size = J_Array_List.length();
            AppConfig.vlog(2, "size : " + size);
            if (J_Array_List.length() <= 0) return;

            for (int counter = 0; counter < size; counter++) {

                String emogcode;
                String title;
                double lon = 0.0;
                double lat = 0.0;
                String addrroad;
                String addrlage;
                String operationyn;
                String distanceStr = "";
                double distance = 0;
                double distance2 = 0;

                String lonstr;
                String latstr;

                String operationMsg = null;
                String emoggdyn = null;
                String emogeryn = null;
                String emogpryn = null;
                String emogprMsg = null;
                String nightcareyn = null;
                String nightcareMsg = null;
                String operationYn = "Y";

                try {
                    obj = J_Array_List.getJSONObject(counter);
                    AppConfig.vlog(2, "obj : " + obj.toString());

                    emogcode = obj.getString("emogcode");
                    title = obj.getString("title");
                    lonstr = obj.getString("lon");
                    latstr = obj.getString("lat");
                    addrroad = obj.getString("addrroad");
                    addrlage = obj.getString("addrlage");
                    operationyn = obj.getString("operationyn");
                    // The value is not kept, but getString still throws when the key is absent, so
                    // such a row is skipped like any other with a missing field. Distances are
                    // computed locally below.
                    obj.getString("distance");

                    lat = Double.parseDouble(latstr);
                    lon = Double.parseDouble(lonstr);
                    distanceStr = LocationUtil.getDistanceStr(AppConfig.getLat(mContext), AppConfig.getLon(mContext), lat, lon);
                    distance = LocationUtil.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), lat, lon);
                    distance2 = LocationUtil.getDistance(currentLat, currentLon, lat, lon);

                    if (HospitalType != 4) {
                        operationMsg = obj.getString("operationMsg");
                        emoggdyn = obj.getString("emoggdyn");
                        emogeryn = obj.getString("emogeryn");
                        emogpryn = obj.getString("emogpryn");
                        emogprMsg = obj.getString("emogprMsg");
                        nightcareyn = obj.getString("nightcareyn");
                        nightcareMsg = obj.getString("nightcareMsg");
                    }

                    Hospital_Info info = new Hospital_Info();

                    info.type = HospitalType;
                    info.emogcode = emogcode;
                    info.emogdesc = title;
                    info.lat = lat;
                    info.lon = lon;
                    info.addrroad = addrroad;
                    info.addrlage = addrlage;
                    info.distance = distance;
                    info.distanceStr = distanceStr;
                    info.distance2 = distance2;
                    info.operationYn = operationyn;
                    // 공공심야약국 여부: 심야약국 필터가 키워드 검색 결과에도 적용되도록 읽는다
                    info.emogplnp = obj.optString("emogplnp", info.emogplnp);

                    if (HospitalType != 4) {
                        info.operationMsg = operationMsg;
                        info.emoggdyn = emoggdyn;
                        info.emogeryn = emogeryn;
                        info.emogpryn = emogpryn;
                        info.emogprMsg = emogprMsg;
                        info.nightcareyn = nightcareyn;
                        info.nightcareMsg = nightcareMsg;

                        try {
                            info.sundayWork[0] = obj.getString("sunFrtYon");
                            info.sundayWork[1] = obj.getString("sunScdYon");
                            info.sundayWork[2] = obj.getString("sunThiYon");
                            info.sundayWork[3] = obj.getString("sunFurYon");
                            info.sundayWork[4] = obj.getString("sunFifYon");
                        } catch (Exception e) {
                            AppConfig.vlog(2, "내주변찾기 일요일 진료정보 오류 : " + e.getMessage());
                        }
                    }

                    operationYn = CheckOperation(info.type, info);
                    info.operationYn = operationYn;

                    // The filter applies only to results of the detail search screen. Example:
                    // with arround_option_operation false, a row whose operationYn is "N" is
                    // dropped and a row with "Y" is kept. With the option true, or for any other
                    // keyword search, every parsed row is added.
                    if (fromSearchResult) {
                        if (AppConfig.arround_option_operation) {
                            hospitalList.add(info);
                        } else {
                            if (operationYn.equals("Y")) {
                                hospitalList.add(info);
                            }
                        }
                    } else {
                        hospitalList.add(info);
                    }

                    AppConfig.vlog(2, "검색됨[" + HospitalType + "]:" + title);
                } catch (Exception e1) {
                    AppConfig.vlog(2, "데이터 오류[" + HospitalType + "]:" + e1.getMessage());
                }
            }

        } catch (Exception e) {
            AppConfig.vlog(2, "근처 검색 오류[" + HospitalType + "]:" + e.getMessage());
        }
    }

    private void parseSearchResult(String response, boolean autoflag) {
        // Two requests can be in flight at once, so the list is cleared again here; otherwise the
        // entries of an earlier response pile up with the newer one.
        if (hospitalList.size() > 0) {
            hospitalList.clear();
        }

        // If the reply cannot be parsed, retCode stays "" and value stays null. The else branch
        // then only logs, and an empty list is still drawn below, which removes the previous
        // markers.
        String retCode = "";
        JSONObject value = null;

        try {
            JSONObject json = new JSONObject(response);
            retCode = json.getString("retCode");
            json.getString("msg");

            value = json.getJSONObject("data");
        } catch (Exception e) {
            AppConfig.vlog(2, "근처병의원검색 오류 : " + e.getMessage());
        }

        // "0000" is the success code. The five category arrays are read in fixed order, and each
        // key's array is tagged with its own type number from 1 to 5. Each key has its own try, so
        // a missing category does not stop the others.
        if (retCode.equals("0000")) {
            try {
                addListFromJson(1, value.getJSONArray("emgList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "응급실 검색 오류 : " + e1.getMessage());
            }
            try {
                addListFromJson(2, value.getJSONArray("hospitalList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "병의원 검색 오류 : " + e1.getMessage());
            }
            try {
                addListFromJson(3, value.getJSONArray("pharmacyList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "약국 검색 오류 : " + e1.getMessage());
            }
            try {
                addListFromJson(4, value.getJSONArray("AEDList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "AED 검색 오류 : " + e1.getMessage());
            }
            try {
                addListFromJson(5, value.getJSONArray("moonList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "달빛어린이병원 검색 오류 : " + e1.getMessage());
            }
        } else {
            AppConfig.vlog(2, "근처병의원검색 오류 retCode : " + retCode);
        }

        // From here both names refer to the same list, and applyNightFilter may then point
        // hospitalList at a filtered copy. The map is cleared before the markers are drawn, so a
        // new result replaces the old markers instead of adding to them.
        hospitalListAll = hospitalList;

        applyNightFilter();
        ClearMap();
        updateMarkers(autoflag);

        if (menubar_searchresultmenu != null) {
            menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
            menubar_searchresultmenu.setData(hospitalList, true);
        }

        // From now on, finished map moves may search and the my-location button may move the map.
        locationInitialized = true;
    }

    /**
     * Sets how far the map centre, measured with LocationUtil.calcDistance, must move from the
     * last search centre before a new area search runs: 5000 for emergency rooms, 500000 for night
     * children's hospitals and 500 for every other type. Example: with pharmacies, a move
     * measuring 300 starts nothing, while one measuring 600 searches again.
     */
    public double getSearchDistance()
    {
        if(AppConfig.arround_option_SearchType == 1 )
        {
            return 5000;
        }
        else
        if(AppConfig.arround_option_SearchType == 5 )
        {
            return 500000;
        }

        return 500;
    }

    /**
     * Called whenever the map stops moving. It records the new centre as currentLat/currentLon,
     * and then either waits for the map to reach its start point, skips a short move, or looks up
     * the address and starts a new area search.
     */
    @Override
    public void onMapViewMoveFinished(MapView view, MapPoint mapPoint) {

        if (menubar_poiresult != null) {
            menubar_poiresult.hide();
        }

        AppConfig.vlog(1, "앱이동 완료");

        MapPoint.GeoCoordinate mapPointGeoCoord;
        try {
            mapPointGeoCoord = getMapCenterPoint().getMapPointGeoCoord();
        } catch (Exception e) {
            AppConfig.vlog(2, "onMapViewMoveFinished Exception : " + e.getMessage());

            return;
        }

        AppConfig.vlog(1, "앱이동 완료 위도 : " + mapPointGeoCoord.latitude);
        AppConfig.vlog(1, "앱이동 완료 경도 : " + mapPointGeoCoord.longitude);

        currentLat = mapPointGeoCoord.latitude;
        currentLon = mapPointGeoCoord.longitude;

        double distance = LocationUtil.calcDistance(lastSearchLat, lastSearchLon, currentLat, currentLon);

        AppConfig.vlog(1, "앱이동 완료 거리 : " + distance + " " + AppConfig.arround_option_SearchType);

        // Until the first search has finished, the only thing checked is whether the map has
        // reached its start point. Arriving within 10 sets locationInitialized, but this move
        // still returns without searching; only a later move can trigger one.
        if (!locationInitialized) {
            AppConfig.vlog(2, "앱이동 완료 검색하지 않게 설정됨.");
            Location location = new Location("point F");
            location.setLatitude(startLat);
            location.setLongitude(startLon);

            double currentdistance = LocationUtil.getDistance(startLat, startLon, currentLat, currentLon);

            AppConfig.vlog(2, "앱이동 완료 내 위치와 차이 : " + currentdistance);

            if (currentdistance < 10) {
                locationInitialized = true;

                AppConfig.vlog(2, "앱이동 완료 내 위치로 이동됨 검색하게 설정됨");
            }

            return;
        }

        // Moves shorter than the type's threshold keep the current results, so small pans do not
        // send a request each time.
        if (distance < getSearchDistance()) {
            AppConfig.vlog(2, "앱이동 완료 거리가 가까워서 검색 안함.");
            return;
        }

        UPdateAddress(currentLat, currentLon);

        // A move caused by a detail search around the device position starts no area search, which
        // would overwrite the keyword results. The flag is used for one qualifying move only.
        if (!fromSearchLocation) {
            searchArround(currentLat, currentLon, false);
        }

        fromSearchLocation = false;
    }

    @Override
    public void onMapViewCenterPointMoved(MapView view, MapPoint mapPoint) {

        if (menubar_poiresult != null) {
            menubar_poiresult.hide();
        }
    }

    /**
     * Only grouped markers carry a list, and they open the grouped panel with it. A single
     * facility's marker does nothing here; its balloon is handled in
     * onCalloutBalloonOfPOIItemTouched.
     */
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        if (mapPOIItem.getUserObject() instanceof ArrayList) {
            ArrayList<Hospital_Info> obj = (ArrayList<Hospital_Info>) mapPOIItem.getUserObject();

            if (menubar_poiresult != null) {
                menubar_poiresult.setData(obj, true);
                menubar_poiresult.show();
            }
        }
    }

    /**
     * The order of steps matters. The layout and ButterKnife binding come before initMenuViews,
     * which uses the bound views, and the saved option, analytics and request queue come before it
     * too, because selectOption logs events and may start requests. The map must be initialised
     * before the first search is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.holidaysearch);
        ButterKnife.bind(this);

        init_autoscreen();
        init_fullscreen();

        AppConfig.LOAD_ARROUND_OPTION(mContext);
        analytics = FirebaseAnalytics.getInstance(this);

        requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.start();

        if (progressDialog == null) {
            progressDialog = new LoadingPopup(mContext, R.drawable.loading1);
        }

        initMenuViews();

        Intent intent = getIntent();

        // title and name are read and not kept. type decides below whether the first drawing
        // selects the user's marker.
        type    = intent.getIntExtra("type", 1);
        intent.getStringExtra("title");
        intent.getStringExtra("name");
        emogcode = intent.getStringExtra("emogcode");

        // Without coordinates in the intent, the screen opens on the stored device position.
        startLat = intent.getDoubleExtra("lat", AppConfig.getLat(mContext));
        startLon = intent.getDoubleExtra("lon", AppConfig.getLon(mContext));

        // With shortcut_enable set, the shortcut type becomes the active option after the option
        // bar was styled, and the first searchArround below uses it. The default type 1 applies
        // only if the shortcut extra is missing.
        int shortcutType = intent.getIntExtra("shortcut", 1);
        boolean shortcutEnable = intent.getBooleanExtra("shortcut_enable", false);

        currentLat = startLat;
        currentLon = startLon;

        InitDaumMap(this);

        // initmap is set by the inherited InitDaumMap. If the map failed, the screen shows a
        // message and the exit dialog and sends no search.
        if (!initmap) {
            Toast.makeText(mContext, "다음맵 초기화 오류", Toast.LENGTH_SHORT).show();
            showAppEndDialog();
        } else {
            UPdateAddress(currentLat, currentLon);
            if (type == 1) moveToMyLocation = true;
            else moveToMyLocation = false;

            MapMoveCenter(currentLat, currentLon);

            if (shortcutEnable)
                AppConfig.arround_option_SearchType = shortcutType;

            searchArround(currentLat, currentLon, true);
        }

        // The zoom buttons call the superclass zoom methods directly.
        findViewById(R.id.zoomIn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HolidaySearch.super.zoomIn();
            }
        });

        findViewById(R.id.zoomOut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HolidaySearch.super.zoomOut();
            }
        });

        // Runs just before threePermTask so the request uses the permission list for this API
        // level.
        initPermissionList();

        threePermTask(); // 권한 작업


        // Departments are fetched when the list is empty, which is the case for a newly created
        // activity.
        if (departments.size() <= 0) fetchMedicalDeparts();
    }


    /**
     * Request code 100 lets EasyPermissions call this method again after the whole list is
     * granted. With every permission granted it checks the location service and moves to the
     * device position; until a first search has been parsed, that move does nothing. Otherwise it
     * requests all the permissions in the array at once.
     */
    @AfterPermissionGranted(100)
    private void threePermTask() {
        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(this, permissions)) // 권한 있음
        {
            boolean locationEnabled = isLocationEnabled(HolidaySearch.this);

            if (!locationEnabled) {
                showLocationSettingsDialog();
            } else {
                moveToCurrentLocation();
            }
        }

        // Do not have permissions, request them now
        else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_three), 100, permissions);
        }
    }

    /**
     * Parses a keyword reply in the same shape as an area reply. Unlike parseSearchResult it
     * leaves hospitalListAll and locationInitialized untouched and applies no night filter. It
     * passes false to the result panel where parseSearchResult passes true.
     */
    private void parseKeywordResult(String response, boolean autoflag) {
        if (hospitalList.size() > 0)
            hospitalList.clear();

        String retCode = "";
        JSONObject value = null;

        try {
            JSONObject json = new JSONObject(response);
            retCode = json.getString("retCode");
            json.getString("msg");

            value = json.getJSONObject("data");
        } catch (Exception e) {
            AppConfig.vlog(2, "근처병의원검색 오류 : " + e.getMessage());
        }

        if (retCode.equals("0000")) {
            try {
                addKeywordListFromJson(1, value.getJSONArray("emgList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "응급실 검색 오류 : " + e1.getMessage());
            }
            try {
                addKeywordListFromJson(2, value.getJSONArray("hospitalList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "병의원 검색 오류 : " + e1.getMessage());
            }
            try {
                addKeywordListFromJson(3, value.getJSONArray("pharmacyList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "약국 검색 오류 : " + e1.getMessage());
            }
            try {
                addKeywordListFromJson(4, value.getJSONArray("AEDList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "AED 검색 오류 : " + e1.getMessage());
            }
            try {
                addKeywordListFromJson(5, value.getJSONArray("moonList").toString());
            } catch (Exception e1) {
                AppConfig.vlog(2, "달빛어린이병원 검색 오류 : " + e1.getMessage());
            }
        } else {
            AppConfig.vlog(2, "근처병의원검색 오류 retCode : " + retCode);
        }

        ClearMap();
        updateMarkers(autoflag);

        if (menubar_searchresultmenu != null) {
            menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
            menubar_searchresultmenu.setData(hospitalList, false);
        }
    }

    /**
     * Fills the bookmark entry at position with a fresh AED detail reply. The detail text joins
     * subtitle, installation type, managing body and notes with line breaks. Distances are
     * recomputed from the device position and the map centre. Entries whose reply fails keep their
     * saved data, and bookmarkList is saved back after every reply, so fields already refreshed
     * are kept.
     */
    private void parseAedDetail(String response, int position, boolean isLast) {
        String retCode = "";
        JSONObject json;
        JSONObject value = null;

        try {
            json = new JSONObject(response);

            retCode = json.getString("retCode");
            value = json.getJSONObject("data");

        } catch (Exception e) {
            AppConfig.vlog(2, "즐겨찾기 ADE상세 오류 : " + e.getMessage());
        }

        if (retCode.equals("0000")) {

            try {

                String emogcode = value.getString("emogcode");
                String title = value.getString("title");
                String addrroad = value.getString("addrroad");
                String subTitle = value.getString("subTitle");
                String mngOrgNam = value.getString("mngOrgNam");
                String operation = value.getString("operationyn");
                String istMthTyp = value.getString("istMthTyp");
                String addrlage = value.getString("addrlage");
                String tel = value.getString("tel");
                String istEtc = value.getString("istEtc");
                double lat = value.getDouble("lat");
                double lon = value.getDouble("lon");

                bookmarkList.get(position).emogcode = emogcode;
                bookmarkList.get(position).emogdesc = title;
                bookmarkList.get(position).addrroad = addrroad;
                bookmarkList.get(position).addrlage = addrlage;
                bookmarkList.get(position).tel = tel;
                bookmarkList.get(position).lat = lat;
                bookmarkList.get(position).lon = lon;
                bookmarkList.get(position).operationYn = operation;
                bookmarkList.get(position).emogdetl = subTitle + "\n" + istMthTyp + "\n" + mngOrgNam + "\n" + istEtc;
                bookmarkList.get(position).bookmark = 1;

                String distanceStr = AppConfig.location.getDistanceStr(AppConfig.getLat(mContext), AppConfig.getLon(mContext), bookmarkList.get(position).lat, bookmarkList.get(position).lon);
                double distance = AppConfig.location.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), bookmarkList.get(position).lat, bookmarkList.get(position).lon);
                double distance2 = AppConfig.location.getDistance(currentLat, currentLon, bookmarkList.get(position).lat, bookmarkList.get(position).lon);

                bookmarkList.get(position).distance = distance;
                bookmarkList.get(position).distance2 = distance2;
                bookmarkList.get(position).distanceStr = distanceStr;

            } catch (Exception e) {
                AppConfig.vlog(2, "즐겨찾기 ADE상세 오류 : " + e.getMessage());
            }

        } else {
            AppConfig.vlog(2, "즐겨찾기 ADE상세 오류 retCode : " + retCode);
        }

        // hospitalList was emptied in selectOption before the requests went out. The handler of
        // the last index appends the whole bookmark list and draws it with the zoom for type 6.
        // selectOption already cleared the map, so the markers are not cleared again here. The
        // filter bar is hidden because bookmarks are not searched by radius.
        if (isLast) {
            hospitalList.addAll(bookmarkList);

            updateMarkers(true);

            if (menubar_searchresultmenu != null) {
                menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
                menubar_searchresultmenu.setData(hospitalList, false);
            }

            layoutFilter.setVisibility(View.GONE);
        }

        FavoriteUtils.SaveFAVORITE_list(mContext, bookmarkList);
    }

    /**
     * Fills the bookmark entry at position from a hospital detail reply: the detailInfo object
     * updates the entry's fields, and the realTimeInfo array rebuilds its bed-status list. The two
     * parts have separate try blocks, so a missing realTimeInfo keeps the refreshed details. The
     * draw on the last index and the save work as in parseAedDetail.
     */
    private void parseHospitalDetail(String response, int position, boolean isLast) {
        String retCode = "";
        JSONObject json;
        JSONObject value = null;
        JSONArray J_Array_List;

        try {
            json = new JSONObject(response);

            retCode = json.getString("retCode");
            value = json.getJSONObject("data");

        } catch (Exception e) {
            AppConfig.vlog(2, "즐겨찾기 병원상세 오류 : " + e.getMessage());
        }

        if (retCode.equals("0000")) {
            try {
                JSONObject detailInfo = value.getJSONObject("detailInfo");

                // Unlike parseAedDetail, the returned code is not written back, so the entry keeps
                // the code it was saved with.
                detailInfo.getString("emogcode");
                String title = detailInfo.getString("emogdesc");
                String category1 = detailInfo.getString("category1");
                String category2 = detailInfo.getString("category2");
                String addrroad = detailInfo.getString("addrroad");
                String addrlage = detailInfo.getString("addrlage");
                String tel = detailInfo.getString("tel");
                double lat = detailInfo.getDouble("lat");
                double lon = detailInfo.getDouble("lon");
                String operationYn = detailInfo.getString("operationyn");
                String emogeryn = detailInfo.getString("emogeryn");
                String emogpryn = detailInfo.getString("emogpryn");
                String nightcareyn = detailInfo.getString("nightcareyn");
                String liststr = detailInfo.getString("liststr");
                String bscddesc = detailInfo.getString("bscddesc");
                String emogtag = detailInfo.getString("emogtag");
                int emoglike = detailInfo.getInt("emoglike");
                String emoggdyn = detailInfo.getString("emoggdyn");

                bookmarkList.get(position).emogdesc = title;
                bookmarkList.get(position).category1 = category1;
                bookmarkList.get(position).category2 = category2;
                bookmarkList.get(position).addrroad = addrroad;
                bookmarkList.get(position).addrlage = addrlage;
                bookmarkList.get(position).tel = tel;
                bookmarkList.get(position).lat = lat;
                bookmarkList.get(position).lon = lon;
                bookmarkList.get(position).operationYn = operationYn;
                bookmarkList.get(position).emogeryn = emogeryn;
                bookmarkList.get(position).emogpryn = emogpryn;
                bookmarkList.get(position).nightcareyn = nightcareyn;
                bookmarkList.get(position).liststr = liststr;
                bookmarkList.get(position).bscddesc = bscddesc;
                bookmarkList.get(position).emogtag = emogtag;
                bookmarkList.get(position).emoglike = emoglike;
                bookmarkList.get(position).emoggdyn = emoggdyn;
                bookmarkList.get(position).bookmark = 1;

                String distanceStr = LocationUtil.getDistanceStr(AppConfig.getLat(mContext), AppConfig.getLon(mContext), bookmarkList.get(position).lat, bookmarkList.get(position).lon);
                double distance = LocationUtil.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), bookmarkList.get(position).lat, bookmarkList.get(position).lon);
                double distance2 = LocationUtil.getDistance(currentLat, currentLon, bookmarkList.get(position).lat, bookmarkList.get(position).lon);

                bookmarkList.get(position).distance = distance;
                bookmarkList.get(position).distance2 = distance2;
                bookmarkList.get(position).distanceStr = distanceStr;
            } catch (Exception e) {
                AppConfig.vlog(2, "즐겨찾기 병원상세 오류 : " + e.getMessage());
            }

            try {
                // Bed statuses are cleared before they are refilled, so reloading the bookmarks
                // does not add a second copy of each row.
                bookmarkList.get(position).rData.clear();
                J_Array_List = value.getJSONArray("realTimeInfo");

                int arrLength = J_Array_List.length();

                for (int i = 0; i < arrLength; i++) {
                    String name = J_Array_List.getJSONObject(i).getString("name");
                    String cnt = J_Array_List.getJSONObject(i).getString("cnt");
                    String holdyn = J_Array_List.getJSONObject(i).getString("holdyn");
                    String state = J_Array_List.getJSONObject(i).getString("state");
                    String bedyn = J_Array_List.getJSONObject(i).getString("bedyn");

                    BedStatus status = new BedStatus();
                    status.name = name;
                    status.cnt = cnt;
                    status.holdyn = holdyn;
                    status.state = state;
                    status.bedyn = bedyn;

                    bookmarkList.get(position).rData.add(status);
                }
            } catch (Exception e) {
                AppConfig.vlog(2, "즐겨찾기 병원상세 실시간정보 오류 : " + e.getMessage());
            }

        } else {
            AppConfig.vlog(2, "즐겨찾기 병원상세 오류 retCode : " + retCode);
        }


        if (isLast) {
            hospitalList.addAll(bookmarkList);

            updateMarkers(true);

            if (menubar_searchresultmenu != null) {
                menubar_searchresultmenu.setWindowsSize(getMapWidth(), getMapHeight());
                menubar_searchresultmenu.setData(hospitalList, false);
            }

            layoutFilter.setVisibility(View.GONE);
        }

        FavoriteUtils.SaveFAVORITE_list(mContext, bookmarkList);
    }

    /**
     * When the bookmark view is active and the stored detail flag is set, the flag is reset first
     * and the bookmarks are reloaded once, so the list shows their current saved state. The
     * grouped-marker panel is closed every time the screen returns.
     */
    @Override
    public void onResume() {
        if (menubar_poiresult != null) menubar_poiresult.hide();

        AppConfig.vlog(2, "onResume");

        boolean isDetail = AppConfig.getIsDetail(mContext);

        if (AppConfig.arround_option_SearchType == 6 && isDetail) {
            AppConfig.setIsDetail(mContext, false);
            selectOption(6);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        AppConfig.vlog(2, "onPause");
        super.onPause();
    }


    /**
     * Coming back from the app settings screen that locationPermTask opened, the screen moves to
     * the device position if location is now granted. A RESULT_OK from the detail search screen
     * (2000) runs a keyword search. That search is centred on the device position by default, or
     * on the current map centre when search_location is false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, permissions[0])) {
                moveToCurrentLocation();
            }
        } else if (RESULT_OK == resultCode) {
            if (requestCode == 2000) {
                fromSearchResult = true;

                String keyword = data.getStringExtra("search_key");

                boolean isCurrentLocation = data.getBooleanExtra("search_location", true);

                if (isCurrentLocation) {
                    // MapMoveCenter will end in onMapViewMoveFinished, and without this flag that
                    // move could start an area search that replaces the keyword results.
                    fromSearchLocation = true;

                    if (location != null)
                        location.getLocation(mContext);

                    double lat = AppConfig.getLat(mContext);
                    double lon = AppConfig.getLon(mContext);

                    MapMoveCenter(lat, lon);

                    moveToMyLocation = true;

                    searchByKeyword(keyword, true);
                } else
                    searchByKeyword(keyword, false);
            }
        }
    }

    /**
     * The filter accepts every request, so all pending requests are cancelled before the queue
     * stops and no response reaches the destroyed screen. The map is released before
     * super.onDestroy.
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

        ReleaseMap();

        super.onDestroy();
    }

    /**
     * Forwards the result to EasyPermissions, which calls the method annotated with the matching
     * request code (100 or 101) once its permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Back closes the open panel, checking the result panel first, then the side menu, then the
     * search menu. Only when none is open does it show the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (menubar_searchresultmenu != null && menubar_searchresultmenu.opened) {
            menubar_searchresultmenu.hide();
        } else if (menubar_sidemenu != null && menubar_sidemenu.opened) {
            menubar_sidemenu.hide();
        } else if (menubar_searchmenu != null && menubar_searchmenu.opened) {
            menubar_searchmenu.hide();
            img_menu.setVisibility(View.VISIBLE);
            img_menu_back.setVisibility(View.GONE);
            edt_search.setText("");
        } else {
            showAppEndDialog();
        }
    }

    /**
     * Only reads the id; the clickable views have their own listeners set in initMenuViews and
     * initOptionViews.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }
}
