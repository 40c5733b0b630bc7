/*
 * Shows a list of emergency rooms with their live bed counts. The list is filtered by region,
 * district, hospital class and a chosen set of bed types, and all of that state lives in AppConfig
 * static fields. onCreate restores the saved filters, wires the buttons and starts two requests:
 * SituationSearchFilter1 fills the filter option lists, and InquirySituation builds a query from
 * the current filters and sends it through a Volley queue. parseRealTimeData turns the answer into
 * HospitalSummary items in AppConfig.totalboard_list, may sort them by distance, binds a fresh
 * BoardAdapter and refreshes the filter chips in updateOptionView. Each clear button resets one
 * filter, saves it and queries again.
 */
package kr.go.mw.TotalBoard;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.CheckableNameCode;
import kr.go.mw.Dto.CodeValue;
import kr.go.mw.Dto.HospitalSummary;
import kr.go.drarenex.R;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.InputValidator;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.FormRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onClick reacts only to a view whose id is detail_search, and toggles the search menu the
 * same way the search button does.
 */
public class TotalBoard extends BaseActivity implements View.OnClickListener {

    LinearLayout backButton = null;
    LinearLayout searchButton = null;

    /**
     * Both menus are public and keep their open state in opened. The back key, the search button
     * and parseRealTimeData read that state to decide what to hide.
     */
    public SideMenu menubar_sidemenu = null;
    public TotalBoardSearchmenu menubar_tbsearchmenu = null;
    /**
     * The chip bar shows the active filters, one chip each for region and district, bed types and
     * hospital class. updateOptionView hides the whole bar when every filter is at its default.
     */
    LinearLayout optionLayout = null;
    TextView option1Text = null;
    TextView option2Text = null;
    TextView option3Text = null;
    LinearLayout option1ClearButton = null;
    LinearLayout option2ClearButton = null;
    LinearLayout option3ClearButton = null;

    ListView boardListView = null;
    /**
     * Null until the first board answer arrives, so InquirySituation checks it before notifying.
     * parseRealTimeData replaces it with a new instance on every answer.
     */
    private BoardAdapter adapter;
    private LoadingPopup loadingPopup = null;
    /**
     * Created in onCreate before the first InquirySituation call, which adds its request here.
     * onDestroy cancels everything still queued.
     */
    private RequestQueue requestQueue;

    /**
     * Sorts in ascending order of the distance computed on the device. Double.compare places a NaN
     * distance after every number.
     */
    private static final Comparator<HospitalSummary> distanceComparator = new Comparator<HospitalSummary>() {
        @Override
        public int compare(HospitalSummary a, HospitalSummary b) {
            return Double.compare(a.distance, b.distance);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21 onward. The flag lets the window draw the status
        // bar background, so the color can take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }

        setContentView(R.layout.totalboard);
        init_autoscreen();
        // Restores the saved filter choices into AppConfig before the first query reads them
        // below.
        AppConfig.LOAD_TOTALBAORD_OPTION(mContext);

        menubar_sidemenu = (SideMenu) this.findViewById(R.id.menubar_sidemenu);
        menubar_tbsearchmenu = (TotalBoardSearchmenu) this.findViewById(R.id.menubar_tbsearchmenu);
        optionLayout = (LinearLayout)this.findViewById(R.id.layout_totalboard_option);
        option1Text = (TextView)this.findViewById(R.id.tv_totalboard_option1);
        option2Text = (TextView)this.findViewById(R.id.tv_totalboard_option2);
        option3Text = (TextView)this.findViewById(R.id.tv_totalboard_option3);
        option1ClearButton = (LinearLayout)this.findViewById(R.id.btn_totalboard_option1_clear);
        option2ClearButton = (LinearLayout)this.findViewById(R.id.btn_totalboard_option2_clear);
        option3ClearButton = (LinearLayout)this.findViewById(R.id.btn_totalboard_option3_clear);

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        searchButton = (LinearLayout) findViewById(R.id.btn_search);
        boardListView = (ListView)this.findViewById(R.id.lv_totalboard);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_menu Click");
                FinishAnim();
            }
        });

        // The search menu and the list are shown one at a time: opening the menu hides the list,
        // and closing it shows the list again.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_search Click");
                if (menubar_tbsearchmenu != null) {
                    if (menubar_tbsearchmenu.opened) {
                        menubar_tbsearchmenu.hide();
                        boardListView.setVisibility(View.VISIBLE);
                    } else {
                        menubar_tbsearchmenu.show();
                        boardListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        option1ClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_totalboard_option1_clear Click");
                // The "nationwide" entry that parseFilterOptions puts at index 0 of the region
                // list, so this works before the filter lists are loaded. The district is reset as
                // well, because a district only has meaning inside the region it came from.
                AppConfig.total_board_option1 = "0";
                AppConfig.total_board_option1_txt = "전국";
                AppConfig.total_board_option2 = "0";
                AppConfig.total_board_option2_txt = "전체";
                AppConfig.SAVE_TOTALBAORD_OPTION(mContext);
                InquirySituation();
            }
        });

        // Clears the bed type filter by setting an empty code string instead of "all". As a result
        // updateOptionView keeps this chip visible with the partial label, and parseRealTimeData
        // keeps only the first ten bed entries of each hospital. For those later entries,
        // "".split(",") gives [""], which matches no non-empty code. Every entry in the option
        // list is unchecked as well, including the leading "전체".
        option2ClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_totalboard_option2_clear Click");
                AppConfig.total_board_option4 = "";
                AppConfig.total_board_option4_txt = "실시간 병상정보(일부)";
                for (int i = 0; i < AppConfig.totalboard_option4_list.size(); i++) {
                    AppConfig.totalboard_option4_list.get(i).checked = false;
                }
                AppConfig.SAVE_TOTALBAORD_OPTION(mContext);
                InquirySituation();
            }
        });

        option3ClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_totalboard_option3_clear Click");
                // The "all classes" entry with code "0" at index 0 of the class list.
                // InquirySituation leaves a code of "0" out of the query.
                AppConfig.total_board_option3 = "0";
                AppConfig.total_board_option3_txt = "종별전체";
                AppConfig.SAVE_TOTALBAORD_OPTION(mContext);
                InquirySituation();
            }
        });

        // The popup is built once and reused by every InquirySituation call.
        if (loadingPopup == null)
            loadingPopup = new LoadingPopup(mContext, R.drawable.loading1);

        requestQueue = Volley.newRequestQueue(mContext);

        // The two requests are independent. InquirySituation reads only the saved option values,
        // not the option lists, so it does not wait for the filter answer.
        SituationSearchFilter1();
        InquirySituation();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The filter returns true, so it matches every request in the queue. Volley then delivers
        // no response for them, and parseRealTimeData cannot run against a destroyed activity.
        if(requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        // The cancelled request never answers, so the popup it showed is closed here.
        if (loadingPopup != null && loadingPopup.isShowing()) loadingPopup.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key closes the open side menu first, then the open search menu (bringing the
        // list back), and leaves the screen only when neither is open.
        if (menubar_sidemenu != null && menubar_sidemenu.opened) {
            menubar_sidemenu.hide();
        } else if (menubar_tbsearchmenu != null && menubar_tbsearchmenu.opened) {
            menubar_tbsearchmenu.hide();
            boardListView.setVisibility(View.VISIBLE);
        } else {
            FinishAnim();
        }
    }

    @Override
    public void onClick(View view) {
        // Same toggle as the search button: the menu and the list swap visibility.
        if (view.getId() == R.id.detail_search) {
            if (menubar_tbsearchmenu != null) {
                if (menubar_tbsearchmenu.opened) {
                    menubar_tbsearchmenu.hide();
                    boardListView.setVisibility(View.VISIBLE);
                } else {
                    menubar_tbsearchmenu.show();
                    boardListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Gets the notice messages for one emergency room and shows them in the given row's message
     * layout. It runs without a progress popup, because it starts from a tap on a row. The layout
     * may be recycled from another row, so its messages are hidden until the answer comes.
     */
    private void loadEmergencyMsg(String emogcode, LinearLayout layout) {
        // Both slots start hidden. parseEmergencyMsg shows only the ones it fills, so a recycled
        // row never shows the previous hospital's messages.
        layout.setVisibility(View.GONE);
        layout.findViewById(R.id.layout_totalboard_row_emgmsg2).setVisibility(View.GONE);
        String url = "InquiryEmgRoomMsg.do";
        ApiTask apiTask = new ApiTask(mContext);
        apiTask.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String result) {
                parseEmergencyMsg(result, layout);
            }
        };
        // The request carries only the OS type and the emergency room code of the tapped row.
        apiTask.addParam("osType", "A");
        apiTask.addParam("emcOrgCod", emogcode);
        apiTask.show_progress = false;
        apiTask.execute(url);
    }

    /**
     * Uses the same envelope as the other answers: a retCode, where "0000" means success, and a
     * data object. If parsing fails, retCode stays null, and "0000".equals(null) is false, so the
     * method logs the error and shows nothing.
     */
    private void parseEmergencyMsg(String jsonResult, LinearLayout layout) {
        JSONObject jsonObj = null;
        String retCode = null;
        try {
            JSONObject root = new JSONObject(jsonResult);
            retCode = root.getString("retCode");
            String msg = root.optString("msg");
            jsonObj = root.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }

        // Shows at most the first two messages, each in its own fixed slot. Any further messages
        // are ignored, and a slot without a message stays hidden (see loadEmergencyMsg).
        if ("0000".equals(retCode) && jsonObj != null) {
            try {

                // The list is read from data.symBlkMsgList. An empty array leaves the whole
                // message layout hidden.
                JSONArray array = jsonObj.getJSONArray("symBlkMsgList");
                int length = array.length();

                if (length > 0) {

                    layout.setVisibility(View.VISIBLE);

                    String msg1 = array.getJSONObject(0).getString("msg");
                    LinearLayout emgmsg1_layout = (LinearLayout)layout.findViewById(R.id.layout_totalboard_row_emgmsg1);
                    TextView emgmsg1_text = (TextView)layout.findViewById(R.id.tv_totalboard_row_emgmsg1);
                    emgmsg1_layout.setVisibility(View.VISIBLE);
                    emgmsg1_text.setText(msg1);

                    // A second message is shown only when the array holds two or more entries. For
                    // one entry, slot 2 stays hidden as loadEmergencyMsg left it.
                    if (length >= 2) {
                        String msg2 = array.getJSONObject(1).getString("msg");
                        LinearLayout emgmsg2_layout = (LinearLayout)layout.findViewById(R.id.layout_totalboard_row_emgmsg2);
                        TextView emgmsg2_text = (TextView)layout.findViewById(R.id.tv_totalboard_row_emgmsg2);
                        emgmsg2_layout.setVisibility(View.VISIBLE);
                        emgmsg2_text.setText(msg2);
                    }
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "오류 retCode : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                AppConfig.vlog(2, "오류 retCode : " + e.getMessage());
            }
        } else {
            AppConfig.vlog(2, "오류 retCode : " + retCode);
        }
    }

    public void InquirySituation() {
        // The list is emptied first, and the current adapter, which wraps this same list, is
        // notified. Old rows therefore disappear while the new query loads, and also stay gone if
        // the request fails.
        AppConfig.totalboard_list.clear();
        if (adapter != null) adapter.notifyDataSetChanged();

        // AppConfig keeps one shared parameter set, so it is reset here to stop parameters from an
        // earlier query leaking into this one.
        if (!AppConfig.getParam().isEmpty()) AppConfig.setEmptyParam();

        // A class code of "0" means all classes and is left out, so the server applies no class
        // filter.
        if (AppConfig.total_board_option3 != null && !AppConfig.total_board_option3.equals("0")) {
            AppConfig.addParam("emogTypCod", AppConfig.total_board_option3);
        }
        // Region and district codes shorter than two characters are treated as "all" and left out.
        // For example, the nationwide "0" is dropped, while any code of two or more characters is
        // sent.
        if (AppConfig.total_board_option1.length() >= 2) {
            AppConfig.addParam("emogloca", AppConfig.total_board_option1);
        }
        if (AppConfig.total_board_option2.length() >= 2) {
            AppConfig.addParam("emogdstr", AppConfig.total_board_option2);
        }
        // total_board_option7 is sent as emogdesc only when it has at least two characters.
        if (AppConfig.total_board_option7.length() >= 2) {
            AppConfig.addParam("emogdesc", AppConfig.total_board_option7);
        }
        AppConfig.addParam("osType", "A");

        // The URL is the server base, the endpoint and whatever getParam renders for the
        // parameters just added.
        String final_url = AppConfig.SERVER_IP + "InquirySituation2.do" + AppConfig.getParam();
        // A popup still showing from an earlier call is dismissed before it is shown again for
        // this request.
        if (loadingPopup != null) {
            if (loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            loadingPopup.show();
        }

        // Both listeners close the popup. On success the body goes to parseRealTimeData. On error
        // only a toast is shown, and the list stays empty from the clear above.
        FormRequest<String> request = new FormRequest<>(final_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (loadingPopup != null) loadingPopup.dismiss();
                parseRealTimeData(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingPopup != null) loadingPopup.dismiss();
                AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
                Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);
    }

    /**
     * Rebuilds AppConfig.totalboard_list from data.realTimeData. Afterwards it always closes the
     * search menu, rebinds a new adapter and refreshes the chips, even when the answer failed and
     * the list is empty.
     */
    private void parseRealTimeData(String jsonResult) {
        JSONObject jsonObj = null;
        String retCode = null;
        try {
            JSONObject root = new JSONObject(jsonResult);
            retCode = root.getString("retCode");
            String msg = root.optString("msg");
            jsonObj = root.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }

        // Any code other than "0000", or a body that did not parse, shows the "no results" popup.
        // The empty list is then bound as usual.
        if ("0000".equals(retCode) && jsonObj != null) {
            try {
                JSONArray array = jsonObj.getJSONArray("realTimeData");
                int length = array.length();

                for (int i = 0; i < length; i++) {
                    // Each array entry becomes one HospitalSummary. The two blocks below fail
                    // separately, so an item with broken basic fields is still added with the
                    // fields set before the failure.
                    HospitalSummary hp = new HospitalSummary();

                    try {
                        String emogcode = array.getJSONObject(i).getString("emogcode");
                        String emogdesc = array.getJSONObject(i).getString("emogdesc");
                        String emogaddr = array.getJSONObject(i).getString("addr");
                        // getString throws when a key is missing, so each of these keys is
                        // required for the basic fields. The server's distance string is read but
                        // not stored.
                        String distance = array.getJSONObject(i).getString("distance");
                        double lat = array.getJSONObject(i).getDouble("lat");
                        double lon = array.getJSONObject(i).getDouble("lon");
                        String bedInfoValidYn = array.getJSONObject(i).getString("bedInfoValidYn");
                        String emogrtbd = array.getJSONObject(i).getString("emogrtbd");
                        String rtmSndDtmStr = array.getJSONObject(i).getString("rtmSndDtmStr");
                        String hotLine = array.getJSONObject(i).getString("hotLine");
                        String dpTxt = array.getJSONObject(i).getString("dpTxt");

                        hp.emogcode = emogcode;
                        hp.emogdesc = emogdesc;
                        hp.emogaddr = emogaddr;
                        hp.hotLine = hotLine;
                        hp.lat = lat;
                        hp.lon = lon;
                        // The distance is computed on the device from the stored current position
                        // to the hospital's coordinates. The distance sort uses this value.
                        hp.distance = AppConfig.location.getDistance(AppConfig.getLat(mContext), AppConfig.getLon(mContext), hp.lat, hp.lon);
                        hp.hotLine = hotLine;
                        // tel is the same hotline number. The row uses it for the call button and
                        // its validity check.
                        hp.tel = hotLine;
                        hp.dpTxt = dpTxt;
                        hp.emogrtbd = emogrtbd;
                        hp.rtmSndDtmStr = rtmSndDtmStr;
                        hp.bedInfoValidYn = bedInfoValidYn;

                    } catch (JSONException e) {
                        AppConfig.vlog(2, "기본정보 오류 : " + e.getMessage());
                    }

                    try {
                        JSONArray rtArray = array.getJSONObject(i).getJSONArray("rltmData");
                        int rtLength = rtArray.length();

                        // total_board_option4 is either "all" or a comma-separated list of
                        // selected bed type codes.
                        String[] codeArray = AppConfig.total_board_option4.split(",");

                        for (int j = 0; j < rtLength; j++) {
                            JSONObject bedEntry = rtArray.getJSONObject(j);

                            String stdVal = bedEntry.getString("stdVal");
                            String cdNm = bedEntry.getString("cdNm");
                            String code = bedEntry.getString("code");
                            String rtmVal = bedEntry.getString("rtmVal");

                            // The first ten bed entries are always kept. Later ones are kept only
                            // when option4 is "all" or their code is in the selected list. For
                            // example, with option4 "12,15" and fourteen entries, entries 0 to 9
                            // are kept, and of entries 10 to 13 only those with code "12" or "15"
                            // remain.
                            if (j < 10) {
                                hp.ltmDataList.add(new CodeValue(stdVal, cdNm, code, rtmVal));
                            } else {
                                if (AppConfig.total_board_option4.equals("all")) {
                                    hp.ltmDataList.add(new CodeValue(stdVal, cdNm, code, rtmVal));
                                } else {
                                    for (int k = 0; k < codeArray.length; k++) {
                                        if (codeArray[k].equals(code)) {
                                            hp.ltmDataList.add(new CodeValue(stdVal, cdNm, code, rtmVal));
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        AppConfig.vlog(2, "rltmData Error : " + e.getMessage());
                    }

                    // The item is added even if one or both blocks above failed partway.
                    AppConfig.totalboard_list.add(hp);
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "realTimeData Error : " + e.getMessage());
            }
        } else {
            ShowPopup("검색결과", "검색결과가 없습니다.");
            AppConfig.vlog(2, "오류 retCode : " + retCode);
        }

        // The results screen is the list, so an open search menu is closed and the list made
        // visible again.
        if (menubar_tbsearchmenu != null && menubar_tbsearchmenu.opened) {
            menubar_tbsearchmenu.hide();
            boardListView.setVisibility(View.VISIBLE);
        }

        // The list is sorted by distance only when total_board_sort1 is 1. Otherwise it keeps the
        // server's order.
        if (AppConfig.totalboard_list != null && AppConfig.total_board_sort1 == 1) {
            Collections.sort(AppConfig.totalboard_list, distanceComparator);
        }

        // A new adapter is bound to the same shared list. The items are new objects, so every row
        // starts collapsed, with detail_visible unset.
        adapter = new BoardAdapter(TotalBoard.this, R.layout.totalboard_row, AppConfig.totalboard_list);
        if (boardListView != null) {
            boardListView.setAdapter(adapter);
        }

        updateOptionView();

    }

    /**
     * Asks for the filter option lists, sending only the OS type. The answer goes to
     * parseFilterOptions.
     */
    public void SituationSearchFilter1() {

        String url = "SituationSearchFilter2.do";
        ApiTask apiTask = new ApiTask(mContext);
        apiTask.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String result) {
                parseFilterOptions(result);
            }
        };
        apiTask.addParam("osType", "A");

        apiTask.execute(url);

    }

    /**
     * Rebuilds three option lists in AppConfig. Each list starts with a fixed entry whose code is
     * "0", followed by the server's entries. Each list has its own try, so a missing array leaves
     * that list holding only its fixed entry and does not affect the others.
     */
    private void parseFilterOptions(String jsonResult) {
        JSONObject jsonObj = null;
        String retCode = null;
        try {
            JSONObject root = new JSONObject(jsonResult);
            retCode = root.getString("retCode");
            String msg = root.optString("msg");
            jsonObj = root.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }

        if ("0000".equals(retCode) && jsonObj != null) {

            try {
                AppConfig.totalboard_option1_list.clear();
                AppConfig.totalboard_option1_list.add(new CheckableNameCode("전국", "0"));
                // Region entries come from locList, named by bscddesc and coded by sidCod.
                JSONArray array = jsonObj.getJSONArray("locList");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String name = array.getJSONObject(i).getString("bscddesc");
                    String code = array.getJSONObject(i).getString("sidCod");
                    AppConfig.totalboard_option1_list.add(new CheckableNameCode(name, code));
                }
            } catch (JSONException e) {
                AppConfig.vlog(2, "locList error : " + e.getMessage());
            }

            try {
                AppConfig.totalboard_option3_list.clear();
                AppConfig.totalboard_option3_list.add(new CheckableNameCode("종별전체", "0"));
                // Hospital class entries come from hsptClassList, coded by bscdminr.
                JSONArray array = jsonObj.getJSONArray("hsptClassList");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String name = array.getJSONObject(i).getString("bscddesc");
                    String code = array.getJSONObject(i).getString("bscdminr");
                    AppConfig.totalboard_option3_list.add(new CheckableNameCode(name, code));
                }
            } catch (JSONException e) {
                AppConfig.vlog(2, "symptomList error : " + e.getMessage());
            }

            try {
                AppConfig.totalboard_option4_list.clear();
                AppConfig.totalboard_option4_list.add(new CheckableNameCode("전체", "0"));
                // Bed type entries come from rtmSickBedInfoList, named by cdNm and coded by
                // sckbdCd.
                JSONArray array = jsonObj.getJSONArray("rtmSickBedInfoList");
                AppConfig.vlog(2, "bedSideList : " + array.toString());
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String name = array.getJSONObject(i).getString("cdNm");
                    String code = array.getJSONObject(i).getString("sckbdCd");
                    CheckableNameCode item = new CheckableNameCode(name, code);
                    AppConfig.totalboard_option4_list.add(item);
                }

                // The checked marks are set from the saved option4 value. "all" checks every
                // entry, including the leading "전체". Otherwise "전체" is unchecked and each later
                // entry is checked when its code appears in the comma list, so an empty option4
                // leaves everything unchecked.
                if (AppConfig.total_board_option4.equals("all")) {
                    for (int i = 0; i < AppConfig.totalboard_option4_list.size(); i++) {
                        AppConfig.totalboard_option4_list.get(i).checked = true;
                    }
                } else {
                    AppConfig.totalboard_option4_list.get(0).checked = false;
                    String[] codeArray = AppConfig.total_board_option4.split(",");
                    for (int i = 1; i < AppConfig.totalboard_option4_list.size(); i++) {
                        String code = AppConfig.totalboard_option4_list.get(i).code;
                        for (int k = 0; k < codeArray.length; k++) {
                            if (codeArray[k].equals(code)) {
                                AppConfig.totalboard_option4_list.get(i).checked = true;
                                break;
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                AppConfig.vlog(2, "gugunList error : " + e.getMessage());
            }
        } else {
            AppConfig.vlog(2, "오류 retCode : " + retCode);
        }
    }

    /**
     * Loads the district list for the chosen region. For the nationwide region "0" no request is
     * made: the list becomes the single "전체" entry and the search menu is told at once through
     * setOption2.
     */
    public void SituationSearchFilter2() {
        AppConfig.vlog(2, "SituationSearchFilter2 Config.total_board_option1 : " + AppConfig.total_board_option1);
        if (AppConfig.total_board_option1.equals("0")) {
            AppConfig.totalboard_option2_list.clear();
            AppConfig.totalboard_option2_list.add(new CheckableNameCode("전체", "0"));
            if (menubar_tbsearchmenu != null) {
                menubar_tbsearchmenu.setOption2();
            }
            return;
        }

        // Uses the same endpoint as SituationSearchFilter1, but adds the region code as sidCod.
        // The answer is read for gugunList.
        String url = "SituationSearchFilter2.do";
        ApiTask apiTask = new ApiTask(mContext);
        apiTask.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String result) {
                parseGugunList(result);
            }
        };
        apiTask.addParam("osType", "A");
        apiTask.addParam("sidCod", AppConfig.total_board_option1);
        apiTask.execute(url);

    }

    /**
     * On success the district list is rebuilt and setOption2 is called. On a bad retCode the list
     * and the menu are left untouched.
     */
    private void parseGugunList(String jsonResult) {
        JSONObject jsonObj = null;
        String retCode = null;
        try {
            JSONObject root = new JSONObject(jsonResult);
            retCode = root.getString("retCode");
            String msg = root.optString("msg");
            jsonObj = root.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }

        if ("0000".equals(retCode) && jsonObj != null) {
            try {
                // The clear happens before the array lookup and the "전체" entry is added after it.
                // If gugunList is missing, the list is therefore left empty, and setOption2 still
                // runs.
                AppConfig.totalboard_option2_list.clear();
                JSONArray array = jsonObj.getJSONArray("gugunList");
                int length = array.length();

                AppConfig.totalboard_option2_list.add(new CheckableNameCode("전체", "0"));
                for (int i = 0; i < length; i++) {
                    String name = array.getJSONObject(i).getString("ditNam");
                    String code = array.getJSONObject(i).getString("ditCod");
                    AppConfig.totalboard_option2_list.add(new CheckableNameCode(name, code));
                }
            } catch (JSONException e) {
                AppConfig.vlog(2, "오류 : " + e.getMessage());
            }

            if (menubar_tbsearchmenu != null) {
                menubar_tbsearchmenu.setOption2();
            }
        } else {
            AppConfig.vlog(2, "오류 retCode : " + retCode);
        }
    }

    /**
     * Adapts the shared AppConfig.totalboard_list. The click handlers look items up there by
     * position, and a row's expanded state is kept in the item's detail_visible flag.
     */
    class BoardAdapter extends ArrayAdapter<HospitalSummary> {

        private LayoutInflater inflater = null;
        private int ITEM_LAYOUT_RES = 0;
        private Context context = null;

        /**
         * Caches a row's child views so a recycled row skips the findViewById calls.
         */
        class ViewHolder {
            public LinearLayout layout_totalboard_row;
            public TextView tv_totalboard_row_name;
            public TextView tv_totalboard_row_bedinfo;
            public TextView tv_totalboard_row_tel;
            public LinearLayout btn_totalboard_row_tel;
            public LinearLayout btn_totalboard_row_path;
            public LinearLayout layout_totalboard_row_detail;
            public LinearLayout layout_totalboard_row_bed;
            public TextView tv_totalboard_row_time;
            public TextView tv_totalboard_row_error;
            public TextView tv_totalboard_row_addr;
            public LinearLayout btn_totalboard_row_mapview;
            public LinearLayout layout_totalboard_row_emgmsg;
        }

        public BoardAdapter(Context _context, int item_layout, ArrayList<HospitalSummary> objects) {
            super(_context, item_layout, objects);
            context = _context;
            inflater = LayoutInflater.from(context);
            ITEM_LAYOUT_RES = item_layout;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public HospitalSummary getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Binds one hospital row: name, bed text, phone, address, live bed grid or a notice,
         * expanded state, and four click handlers.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            AppConfig.vlog(2, "getView position: " + position);

            final HospitalSummary item = getItem(position);
            ViewHolder holder = null;

            // A new row is inflated only when the ListView has no recycled view to offer.
            // Otherwise the holder stored in the view's tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(ITEM_LAYOUT_RES, null);
                ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, view);
                holder.layout_totalboard_row = (LinearLayout) view.findViewById(R.id.layout_totalboard_row);
                holder.tv_totalboard_row_name = (TextView) view.findViewById(R.id.tv_totalboard_row_name);
                holder.tv_totalboard_row_bedinfo = (TextView) view.findViewById(R.id.tv_totalboard_row_bedinfo);
                holder.btn_totalboard_row_tel = (LinearLayout) view.findViewById(R.id.btn_totalboard_row_tel);
                holder.btn_totalboard_row_path = (LinearLayout) view.findViewById(R.id.btn_totalboard_row_path);
                holder.tv_totalboard_row_tel = (TextView) view.findViewById(R.id.tv_totalboard_row_tel);
                holder.layout_totalboard_row_detail = (LinearLayout) view.findViewById(R.id.layout_totalboard_row_detail);
                holder.tv_totalboard_row_time = (TextView) view.findViewById(R.id.tv_totalboard_row_time);
                holder.tv_totalboard_row_error = (TextView) view.findViewById(R.id.tv_totalboard_row_error);
                holder.tv_totalboard_row_addr = (TextView) view.findViewById(R.id.tv_totalboard_row_addr);
                holder.btn_totalboard_row_mapview = (LinearLayout) view.findViewById(R.id.btn_totalboard_row_mapview);
                holder.layout_totalboard_row_emgmsg = (LinearLayout) view.findViewById(R.id.layout_totalboard_row_emgmsg);
                holder.layout_totalboard_row_bed = (LinearLayout) view.findViewById(R.id.layout_totalboard_row_bed);

                // The tags form a chain: row to detail layout, detail to message layout, message
                // to bed layout. The row click walks the first two links, opening the detail from
                // the row's tag and loading messages into the detail's tag.
                holder.layout_totalboard_row.setTag(holder.layout_totalboard_row_detail);
                holder.layout_totalboard_row_detail.setTag(holder.layout_totalboard_row_emgmsg);
                holder.layout_totalboard_row_emgmsg.setTag(holder.layout_totalboard_row_bed);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tv_totalboard_row_name.setText(item.emogdesc);
            holder.tv_totalboard_row_bedinfo.setText(item.dpTxt);
            holder.tv_totalboard_row_tel.setText(item.tel);
            holder.tv_totalboard_row_tel.setContentDescription(item.tel + " 전화 걸기 버튼");
            // The call button appears only when InputValidator accepts the number.
            if (InputValidator.isValidTEL(item.tel)) {
                holder.btn_totalboard_row_tel.setVisibility(View.VISIBLE);
            } else {
                holder.btn_totalboard_row_tel.setVisibility(View.GONE);
            }

            holder.tv_totalboard_row_addr.setText(item.emogaddr);

            // Bed counts are shown only when the hospital takes part in live bed reporting
            // (emogrtbd) and its data is still valid (bedInfoValidYn). Otherwise one of the two
            // notices is shown in their place, without the time a recycled row may still hold.
            holder.tv_totalboard_row_time.setText("");
            if (item.emogrtbd.equals("Y")) {
                if (item.bedInfoValidYn.equals("Y")) {

                    String time = item.rtmSndDtmStr;

                    holder.layout_totalboard_row_bed.setVisibility(View.VISIBLE);
                    holder.tv_totalboard_row_error.setVisibility(View.GONE);
                    holder.tv_totalboard_row_time.setText(time);

                    fillBedRows(position, holder.layout_totalboard_row_bed);

                } else {
                    holder.layout_totalboard_row_bed.setVisibility(View.GONE);
                    holder.tv_totalboard_row_error.setText("전송된 실시간 병상정보가 8시간이 경과된 정보는 외부 표출을 할 수 없습니다.");
                    holder.tv_totalboard_row_error.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tv_totalboard_row_error.setText("실시간병상전송 미참여 병원입니다");
                holder.tv_totalboard_row_error.setVisibility(View.VISIBLE);
                holder.layout_totalboard_row_bed.setVisibility(View.GONE);
            }

            // Recycled views keep the previous row's visibility, so the expanded state is
            // reapplied from the item every time.
            if (AppConfig.totalboard_list.get(position).detail_visible == true) {
                ((LinearLayout) holder.layout_totalboard_row.getTag()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) holder.layout_totalboard_row.getTag()).setVisibility(View.GONE);
            }

            // A tap flips detail_visible. Each time a row opens, it requests its notice messages
            // again. Closing only hides the detail.
            holder.layout_totalboard_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.totalboard_list.get(position).detail_visible == false) {
                        AppConfig.totalboard_list.get(position).detail_visible = true;
                        LinearLayout detailLayout = (LinearLayout)v.getTag();
                        detailLayout.setVisibility(View.VISIBLE);
                        loadEmergencyMsg(AppConfig.totalboard_list.get(position).emogcode, (LinearLayout)detailLayout.getTag());
                    } else {
                        AppConfig.totalboard_list.get(position).detail_visible = false;
                        ((LinearLayout)v.getTag()).setVisibility(View.GONE);
                    }
                }
            });

            // Calls the number through BaseActivity.CallPhone.
            holder.btn_totalboard_row_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallPhone(AppConfig.totalboard_list.get(position).tel);
                }
            });

            // Asks the activity for a route from the stored current position to this hospital's
            // coordinates.
            holder.btn_totalboard_row_path.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTotalBoard().FindPathFromDaumMap(AppConfig.getLat(context), AppConfig.getLon(context), AppConfig.totalboard_list.get(position).lat, AppConfig.totalboard_list.get(position).lon);
                }
            });

            // Opens DetailHospital with type 1. The same address string is sent as both the road
            // address and the lot address.
            holder.btn_totalboard_row_mapview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailHospital.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("name", item.emogdesc);
                    intent.putExtra("emogcode", item.emogcode);
                    intent.putExtra("addrroad", item.emogaddr);
                    intent.putExtra("addrlage", item.emogaddr);
                    intent.putExtra("lat", item.lat);
                    intent.putExtra("lon", item.lon);
                    ((BaseActivity)context).MoveToActivity(intent);
                }
            });

            return view;
        }

        /**
         * Lays out the bed entries two per row, so n entries need (n+1)/2 rows. For example, seven
         * entries give four rows, and the last row's second name and count stay blank.
         */
        private void fillBedRows(int position, LinearLayout bedLayout) {
            final HospitalSummary item = AppConfig.totalboard_list.get(position);
            LayoutInflater bedInflater = getLayoutInflater();

            // Rows are inflated only the first time. A recycled layout keeps its rows, and they
            // are refilled in place; one whose row count does not fit the new item is emptied
            // first.
            if (bedLayout.getChildCount() != (item.ltmDataList.size() + 1) / 2) bedLayout.removeAllViews();
            if (bedLayout.getChildCount() == 0) {
                for (int i = 0; i < item.ltmDataList.size(); i += 2) {
                    String name1 = item.ltmDataList.get(i).cdNm;
                    String bedinfo1;
                    try {
                        // The parse only tests whether the live value is numeric. "3" with a
                        // standard of "10" shows "3/10", while a non-numeric live value is shown
                        // as is, without the standard.
                        int rtmVal = Integer.valueOf(item.ltmDataList.get(i).rtmVal);
                        bedinfo1 = item.ltmDataList.get(i).rtmVal + "/" + item.ltmDataList.get(i).stdVal;
                    } catch (IndexOutOfBoundsException e) {
                        bedinfo1 = item.ltmDataList.get(i).rtmVal;
                    } catch (NumberFormatException e) {
                        bedinfo1 = item.ltmDataList.get(i).rtmVal;
                    }

                    String name2 = "";
                    String bedinfo2 = "";
                    if ((i + 1) < item.ltmDataList.size()) {
                        name2 = item.ltmDataList.get(i + 1).cdNm;

                        try {
                            int rtmVal = Integer.valueOf(item.ltmDataList.get(i + 1).rtmVal);
                            bedinfo2 = item.ltmDataList.get(i + 1).rtmVal + "/" + item.ltmDataList.get(i + 1).stdVal;
                        } catch (IndexOutOfBoundsException e) {
                            bedinfo2 = item.ltmDataList.get(i + 1).rtmVal;
                        } catch (NumberFormatException e) {
                            bedinfo2 = item.ltmDataList.get(i + 1).rtmVal;
                        }
                    }

                    // A freshly inflated row is scaled with ScreenUtil once. Reused rows were
                    // already scaled when created.
                    LinearLayout newBedRow = (LinearLayout) bedInflater.inflate(R.layout.totalboard_row_bed_realtime, null);
                    TextView realtimeName = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_name1);
                    TextView realtimeName2 = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_name2);
                    TextView realtimeBed = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_bed1);
                    TextView realtimeBed2 = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_bed2);

                    realtimeName.setText(name1);
                    realtimeBed.setText(bedinfo1);
                    realtimeName2.setText(name2);
                    realtimeBed2.setText(bedinfo2);

                    ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, newBedRow);

                    bedLayout.addView(newBedRow);
                }
            } else {
                // In the refill branch, row i shows entries 2i and 2i+1. The child count here
                // equals (n+1)/2, so entry 2i always exists.
                int childLength = bedLayout.getChildCount();
                for (int i = 0; i < childLength; i++) {
                    String name1 = item.ltmDataList.get(i * 2).cdNm;
                    String bedinfo1;
                    try {
                        int rtmVal = Integer.valueOf(item.ltmDataList.get(i * 2).rtmVal);
                        bedinfo1 = item.ltmDataList.get(i * 2).rtmVal + "/" + item.ltmDataList.get(i * 2).stdVal;
                    } catch (IndexOutOfBoundsException e) {
                        bedinfo1 = item.ltmDataList.get(i * 2).rtmVal;
                    } catch (NumberFormatException e) {
                        bedinfo1 = item.ltmDataList.get(i * 2).rtmVal;
                    }

                    String name2 = "";
                    String bedinfo2 = "";
                    if ((i * 2 + 1) < item.ltmDataList.size()) {
                        name2 = item.ltmDataList.get(i * 2 + 1).cdNm;
                        try {
                            int rtmVal = Integer.valueOf(item.ltmDataList.get(i * 2 + 1).rtmVal);
                            bedinfo2 = item.ltmDataList.get(i * 2 + 1).rtmVal + "/" + item.ltmDataList.get(i * 2 + 1).stdVal;
                        } catch (IndexOutOfBoundsException e) {
                            bedinfo2 = item.ltmDataList.get(i * 2 + 1).rtmVal;
                        } catch (NumberFormatException e) {
                            bedinfo2 = item.ltmDataList.get(i * 2 + 1).rtmVal;
                        }
                    }

                    LinearLayout newBedRow = (LinearLayout) bedLayout.getChildAt(i);
                    TextView realtimeName = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_name1);
                    TextView realtimeName2 = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_name2);
                    TextView realtimeBed = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_bed1);
                    TextView realtimeBed2 = (TextView) newBedRow.findViewById(R.id.tv_totalboard_row_realtime_bed2);

                    realtimeName.setText(name1);
                    realtimeBed.setText(bedinfo1);
                    realtimeName2.setText(name2);
                    realtimeBed2.setText(bedinfo2);
                }
            }
        }

        /**
         * Lets the row listeners reach the activity's route method.
         */
        final TotalBoard getTotalBoard() {
            return TotalBoard.this;
        }
    }

    /**
     * The whole chip bar is hidden only when region, district and class are all "0" and bed types
     * are "all". Any other mix shows all three chips, each with its own label and clear button.
     */
    private void updateOptionView() {

        if (AppConfig.total_board_option1.equals("0") && AppConfig.total_board_option2.equals("0") && AppConfig.total_board_option3.equals("0") && AppConfig.total_board_option4.equals("all")) {
            if (optionLayout != null) optionLayout.setVisibility(View.GONE);
            return;
        } else {
            optionLayout.setVisibility(View.VISIBLE);
        }

        // The region chip joins the region and district texts when the region code has two or more
        // characters. With nationwide "0" and, say, a class filter set, it reads "전체" and has no
        // clear button.
        if (AppConfig.total_board_option1.length() > 1) {
            if (option1Text != null) {
                option1Text.setText(AppConfig.total_board_option1_txt + " " + AppConfig.total_board_option2_txt);
            }
            if (option1ClearButton != null) {
                option1ClearButton.setVisibility(View.VISIBLE);
                option1ClearButton.setContentDescription(AppConfig.total_board_option1_txt + " " + AppConfig.total_board_option2_txt + " 삭제 버튼");
            }
        } else {
            option1Text.setText("전체");
            option1ClearButton.setVisibility(View.GONE);
        }

        // The bed chip has a clear button only when a partial set is chosen. An empty option4
        // counts as partial.
        if (AppConfig.total_board_option4 != null && AppConfig.total_board_option4.equals("all")) {
            if (option2Text != null) option2Text.setText("실시간 병상정보(전체)");
            if (option2ClearButton != null) option2ClearButton.setVisibility(View.GONE);
        } else {
            option2Text.setText("실시간 병상정보(일부)");
            option2ClearButton.setVisibility(View.VISIBLE);
        }

        AppConfig.vlog(2, "옵션 Config.total_board_option3 : " + AppConfig.total_board_option3);
        AppConfig.vlog(2, "옵션 Config.total_board_option3_txt : " + AppConfig.total_board_option3_txt);

        // The class chip always shows the stored text, but offers a clear button only when the
        // class is not "0".
        if (AppConfig.total_board_option3.equals("0")) {
            if (option3Text != null) option3Text.setText(AppConfig.total_board_option3_txt);
            if (option3ClearButton != null) option3ClearButton.setVisibility(View.GONE);
        } else {
            option3Text.setText(AppConfig.total_board_option3_txt);
            option3ClearButton.setContentDescription(AppConfig.total_board_option3_txt+" 삭제 버튼");
            option3ClearButton.setVisibility(View.VISIBLE);
        }

    }

}
