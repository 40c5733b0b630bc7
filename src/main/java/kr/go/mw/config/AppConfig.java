/*
 * Holds the app's shared state as public static fields that screens and tasks read and write
 * directly: server addresses, logging, a shared query string, screen scaling, login values,
 * position and saved options. Each saved group has a LOAD_ method that copies the
 * SharedPreferences file "AppConfig" into its fields and a SAVE_ method that writes them back with
 * apply(). A change to such a field is lost with the process unless its SAVE_ method runs.
 * Accessors such as getToken go to the preferences on every call instead.
 */
package kr.go.mw.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.go.mw.Dto.CheckableNameCode;
import kr.go.mw.Dto.HospitalSummary;
import kr.go.mw.location.LocationUtil;

/**
 * Process-wide settings and state shared by every screen. The server addresses point at the
 * stand-in server on this machine unless the system property drarenex.server names another base.
 * What must outlive the process is kept in SharedPreferences through the LOAD_ and SAVE_ methods.
 */
public class AppConfig {

    //==============================================================================================
    // Server addresses
    //==============================================================================================
    public static String SERVER = System.getProperty("drarenex.server", "http://127.0.0.1:18080");  // 웹 주소 (끝에 / 없음)
    public static String SERVER_IP = SERVER + "/api/";                                            // API 주소 (끝에 / 있음)
    public static String LOCAL_SEARCH = SERVER + "/v2/local/search/";                             // 주소/키워드 검색
    public static String DEVICE_REPORT_URL = SERVER + "/apis/v1/device";                          // 단말정보 전송
    public static String PUSH_URL = SERVER + "/fcm/send";                                         // 푸시 전송

    public static String DAUM_MAP_KEY = "YOUR_DAUM_MAP_KEY";
    public static String GOOGLE_MAP_KEY = "YOUR_GOOGLE_API_KEY";

    public static int NOTIFICATION_ID = 1001;
    /**
     * The network tasks apply this separately to connecting and to reading.
     */
    public static int WEB_TIMEOUT = 10000;     // ms

    //==============================================================================================
    // Log
    //==============================================================================================
    public static String TAG = "drarenex";
    /**
     * Messages with a level below this are dropped. At 1, vlog(2, ...) and vlog(1, ...) print and
     * vlog(0, ...) does not.
     */
    public static int LOG_LEVEL = 1;

    public static void vlog(int level, String log) {
        if (level >= LOG_LEVEL) {
            // The level only decides whether a message is written; the output priority is always
            // debug.
            Log.d(TAG, log == null ? "null" : log);
        }
    }

    //==============================================================================================
    // Shared query string
    //==============================================================================================
    private static StringBuilder param = new StringBuilder();

    /**
     * One builder is shared by the whole process, so setEmptyParam must come before a new query or
     * the old pairs stay in front. The key is appended unencoded and the value encoded:
     * addParam("q","a b") then addParam("n",null) gives "?q=a+b&n=".
     */
    public static void addParam(String key, String value) {
        param.append(param.length() == 0 ? "?" : "&");
        try {
            param.append(key).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            vlog(2, "addParam error : " + e.getMessage());
        }
    }

    /**
     * "" when nothing was added, otherwise "?k=v&k2=v2" with the values URL-encoded as UTF-8.
     */
    public static String getParam() {
        return param.toString();
    }

    public static void setEmptyParam() {
        // Truncates the builder in place; getParam returns "" until the next addParam.
        param.setLength(0);
    }

    //==============================================================================================
    // Screen
    //==============================================================================================
    public static int APP_SCREEN_HEIGHT = 2560;    // 기준 높이
    /**
     * Multiplier for pixel sizes drawn for APP_SCREEN_HEIGHT. It stays 1.0 until something assigns
     * it, and views such as the map balloon read it when they are built.
     */
    public static float APP_SCREEN_RATE = 1.0f;

    /** Open screens, finished together by BaseActivity.APP_END and ClearTop. */
    public static ArrayList<Activity> actList = new ArrayList<Activity>();

    //==============================================================================================
    // Device and login
    //==============================================================================================
    public static String DEVICE_ID = "";
    /**
     * These login values live only in memory. No LOAD_ or SAVE_ method touches them, so they start
     * empty in each new process.
     */
    public static String authkey = "";
    public static String usertypcd = "";
    public static String userId = "";
    public static String userName = "";
    public static String mEncryptString = "";
    public static String mEncryptStringAuthKey = "";

    /** "Y" while the holiday search is in force; set from the version check. */
    public static String HOLIDAY = "N";

    /**
     * Called at every screen's creation and by the push service. It only fills what is missing,
     * so values set by earlier screens stay.
     */
    public static void InitConfig() {
        if (HOLIDAY == null) HOLIDAY = "N";
        if (location == null) location = new LocationUtil();
    }

    //==============================================================================================
    // Location
    //==============================================================================================
    public static final double POSITION_BASE_LAT = 37.5665;   // 서울시청
    /**
     * Starting value of lat and lon, and the point ClearLocationInfo returns to.
     */
    public static final double POSITION_BASE_LON = 126.9780;

    public static LocationUtil location = new LocationUtil();

    private static double lat = POSITION_BASE_LAT;
    private static double lon = POSITION_BASE_LON;

    /**
     * The position is kept only in memory, so each new process starts back at the base point.
     */
    public static double getLat(Context context) {
        return lat;
    }

    public static double getLon(Context context) {
        return lon;
    }

    public static void setPosition(Context context, double latitude, double longitude) {
        lat = latitude;
        lon = longitude;
    }

    /** Back to the base position, which callers read as "no fix yet". */
    public static void ClearLocationInfo() {
        // Matches the field initialisers, so after a clear getLat and getLon return exactly what a
        // fresh process returns.
        lat = POSITION_BASE_LAT;
        lon = POSITION_BASE_LON;
    }

    //==============================================================================================
    // Saved settings
    //==============================================================================================
    private static SharedPreferences getPref(Context context) {
        // Every accessor opens this same private file, so keys must stay distinct across all the
        // groups below.
        return context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // Returns "" until setToken has stored a value.
        return getPref(context).getString("token", "");
    }

    public static void setToken(Context context, String token) {
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new value
        // at once, so a following getToken already returns it.
        getPref(context).edit().putString("token", token).apply();
    }

    public static boolean isView_Select_shortcut(Context context) {
        // Reads true until save_isView_Select_shortcut stores false.
        return getPref(context).getBoolean("view_select_shortcut", true);
    }

    public static void save_isView_Select_shortcut(Context context, boolean view) {
        getPref(context).edit().putBoolean("view_select_shortcut", view).apply();
    }

    public static boolean getIsDetail(Context context) {
        return getPref(context).getBoolean("is_detail", false);
    }

    public static void setIsDetail(Context context, boolean isDetail) {
        getPref(context).edit().putBoolean("is_detail", isDetail).apply();
    }

    // 안내 및 권한 동의
    public static boolean INFO_NETWORK = false;
    public static boolean INFO_LOCATION = false;
    public static boolean ACESS_LOCATION = false;
    public static boolean ACESS_MEMORY = false;
    public static boolean ACESS_PHONE = false;
    public static boolean ACESS_PUSH = false;

    /**
     * LOAD_ACESS overwrites all six flags, so an unsaved change is lost if it runs again. A flag
     * stays false across restarts until it is set and SAVE_ACESS runs.
     */
    public static void LOAD_ACESS(Context context) {
        SharedPreferences pref = getPref(context);
        INFO_NETWORK = pref.getBoolean("INFO_NETWORK", false);
        INFO_LOCATION = pref.getBoolean("INFO_LOCATION", false);
        ACESS_LOCATION = pref.getBoolean("ACESS_LOCATION", false);
        ACESS_MEMORY = pref.getBoolean("ACESS_MEMORY", false);
        ACESS_PHONE = pref.getBoolean("ACESS_PHONE", false);
        ACESS_PUSH = pref.getBoolean("ACESS_PUSH", false);
    }

    public static void SAVE_ACESS(Context context) {
        // All six flags go into one edit, so they are written together.
        getPref(context).edit()
                .putBoolean("INFO_NETWORK", INFO_NETWORK)
                .putBoolean("INFO_LOCATION", INFO_LOCATION)
                .putBoolean("ACESS_LOCATION", ACESS_LOCATION)
                .putBoolean("ACESS_MEMORY", ACESS_MEMORY)
                .putBoolean("ACESS_PHONE", ACESS_PHONE)
                .putBoolean("ACESS_PUSH", ACESS_PUSH)
                .apply();
    }

    // 푸시 수신 (동의 전에는 받지 않음)
    public static boolean PUSH_ENABLE = false;

    public static void LOAD_SETTING(Context context) {
        // With nothing saved, PUSH_ENABLE loads as false.
        PUSH_ENABLE = getPref(context).getBoolean("PUSH_ENABLE", false);
    }

    public static void SAVE_SETTING(Context context) {
        getPref(context).edit().putBoolean("PUSH_ENABLE", PUSH_ENABLE).apply();
    }

    // 내주변찾기 옵션: 1 응급실, 2 병의원, 3 약국, 4 AED, 5 달빛어린이병원
    public static int arround_option_SearchType = 1;
    public static int arround_option_SortType = 1;
    public static boolean arround_option_good_hospital = false;
    public static boolean arround_option_operation = false;

    /**
     * The defaults here match the field initialisers, so a fresh install and an empty file look
     * the same: type 1, sort 1 and both filters off.
     */
    public static void LOAD_ARROUND_OPTION(Context context) {
        SharedPreferences pref = getPref(context);
        arround_option_SearchType = pref.getInt("arround_option_SearchType", 1);
        arround_option_SortType = pref.getInt("arround_option_SortType", 1);
        arround_option_good_hospital = pref.getBoolean("arround_option_good_hospital", false);
        arround_option_operation = pref.getBoolean("arround_option_operation", false);
    }

    public static void SAVE_ARROUND_OPTION(Context context) {
        getPref(context).edit()
                .putInt("arround_option_SearchType", arround_option_SearchType)
                .putInt("arround_option_SortType", arround_option_SortType)
                .putBoolean("arround_option_good_hospital", arround_option_good_hospital)
                .putBoolean("arround_option_operation", arround_option_operation)
                .apply();
    }

    // 민간구급차 지역 ("0" 전체)
    public static String emgcar_option1 = "0";

    public static void LOAD_EMGCAR_OPTION(Context context) {
        emgcar_option1 = getPref(context).getString("emgcar_option1", "0");
    }

    public static void SAVE_EMGCAR_OPTION(Context context) {
        getPref(context).edit().putString("emgcar_option1", emgcar_option1).apply();
    }

    // 즐겨찾기: JSON 배열 문자열 (FavoriteUtils)
    public static String FAVORITE = "";
    /**
     * Only a number here; nothing in this class checks FAVORITE against it.
     */
    public static int FAVORITE_MAX = 10;

    public static void LOAD_FAVORITE(Context context) {
        // The whole list is one string, so loading replaces it entirely, and "" means nothing has
        // been saved yet.
        FAVORITE = getPref(context).getString("FAVORITE", "");
    }

    public static void SAVE_FAVORITE(Context context) {
        getPref(context).edit().putString("FAVORITE", FAVORITE).apply();
    }

    // 좋아요: JSON 배열 문자열 (LikeUtils)
    public static String LIKE = "";
    public static int LIKE_MAX = 10;

    public static void LOAD_LIKE(Context context) {
        // Same scheme as FAVORITE: one string, "" when nothing has been saved.
        LIKE = getPref(context).getString("LIKE", "");
    }

    public static void SAVE_LIKE(Context context) {
        getPref(context).edit().putString("LIKE", LIKE).apply();
    }

    //==============================================================================================
    // 종합상황판
    //==============================================================================================
    public static String total_board_option1 = "0";            // 시도
    /**
     * Each option is kept as a code plus the label shown for it. They are stored under separate
     * keys, so set the two together.
     */
    public static String total_board_option1_txt = "전국";
    public static String total_board_option2 = "0";            // 시군구
    public static String total_board_option2_txt = "전체";
    public static String total_board_option3 = "0";            // 종별
    public static String total_board_option3_txt = "종별전체";
    public static String total_board_option4 = "all";          // 병상종류 ("all" 또는 "코드,코드,")
    public static String total_board_option4_txt = "실시간 병상정보(전체)";
    public static String total_board_option7 = "";             // 기관명
    public static int total_board_sort1 = 1;                   // 1 거리순

    /**
     * These lists are shared between screens in memory only; they are never saved and start empty
     * in each process.
     */
    public static ArrayList<HospitalSummary> totalboard_list = new ArrayList<HospitalSummary>();
    public static ArrayList<CheckableNameCode> totalboard_option1_list = new ArrayList<CheckableNameCode>();
    public static ArrayList<CheckableNameCode> totalboard_option2_list = new ArrayList<CheckableNameCode>();
    public static ArrayList<CheckableNameCode> totalboard_option3_list = new ArrayList<CheckableNameCode>();
    public static ArrayList<CheckableNameCode> totalboard_option4_list = new ArrayList<CheckableNameCode>();

    /**
     * Restores the ten board settings, with each code defaulting alongside its matching label, for
     * example "0" with "전국".
     */
    public static void LOAD_TOTALBAORD_OPTION(Context context) {
        SharedPreferences pref = getPref(context);
        total_board_option1 = pref.getString("total_board_option1", "0");
        total_board_option1_txt = pref.getString("total_board_option1_txt", "전국");
        total_board_option2 = pref.getString("total_board_option2", "0");
        total_board_option2_txt = pref.getString("total_board_option2_txt", "전체");
        total_board_option3 = pref.getString("total_board_option3", "0");
        total_board_option3_txt = pref.getString("total_board_option3_txt", "종별전체");
        total_board_option4 = pref.getString("total_board_option4", "all");
        total_board_option4_txt = pref.getString("total_board_option4_txt", "실시간 병상정보(전체)");
        total_board_option7 = pref.getString("total_board_option7", "");
        total_board_sort1 = pref.getInt("total_board_sort1", 1);
    }

    public static void SAVE_TOTALBAORD_OPTION(Context context) {
        // Writes all ten keys in one apply(), so codes and labels stay in step on disk.
        getPref(context).edit()
                .putString("total_board_option1", total_board_option1)
                .putString("total_board_option1_txt", total_board_option1_txt)
                .putString("total_board_option2", total_board_option2)
                .putString("total_board_option2_txt", total_board_option2_txt)
                .putString("total_board_option3", total_board_option3)
                .putString("total_board_option3_txt", total_board_option3_txt)
                .putString("total_board_option4", total_board_option4)
                .putString("total_board_option4_txt", total_board_option4_txt)
                .putString("total_board_option7", total_board_option7)
                .putInt("total_board_sort1", total_board_sort1)
                .apply();
    }
}
