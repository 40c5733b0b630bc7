/*
 * Shows a list of nearby facilities around a coordinate taken from the launching intent, with two
 * tabs that each send a search to the server. onCreate wires the views and calls selectTab, which
 * restyles the tabs and calls requestSearch. A reply reaches handleResponse only if it belongs to
 * the latest request, and handleResponse fills the shared hospitals list through addListFromJson
 * for up to five JSON arrays. SearchResultAdapter renders that same list object, so each change to
 * hospitals is followed by notifyDataSetChanged. Tapping a row opens a detail screen chosen by the
 * item's type and a global holiday flag.
 */
package kr.go.mw.SimpleSearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Holiday.HolidayHospital;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.Map.DetailHospital;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.ApiTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity and uses its mContext, FinishAnim, init_autoscreen and init_fullscreen;
 * mContext also serves as the Context for the adapter, each ApiTask and the detail intents.
 */
public class SimpleSearch extends BaseActivity implements View.OnClickListener {
    // layout
    LinearLayout backButton = null;

    FrameLayout sortTab1 = null;            // 정렬1 버튼 - "병의원"
    FrameLayout sortTab2 = null;            // 정렬2 버튼 - "약국"
    TextView sortLabel1 = null;
    TextView sortLabel2 = null;

    /**
     * Hidden at start and set only at the end of handleResponse; requestSearch does not touch it,
     * so it keeps the previous response's state while a new search is in flight.
     */
    LinearLayout emptyLayout = null;

    ListView listView = null;
    /**
     * Built over the hospitals list itself, since an ArrayAdapter given a List works on that list;
     * the code changes hospitals in place and calls notifyDataSetChanged rather than handing the
     * adapter a new list.
     */
    private SearchResultAdapter adapter;

    // variable
    ArrayList<Hospital_Info> hospitals = new ArrayList<>();

    /**
     * Search origin from the intent or AppConfig, used both as the request centre and as the start
     * point of each result's distance.
     */
    double userLat = 0;
    double userLon = 0;
    /**
     * Starts at 1, so the selectTab call at the end of onCreate searches hospitals first.
     */
    int searchType = 1;           // 1:병의원, 2:약국
    private ApiTask searchTask = null;   // 마지막 검색 요청, 이전 요청의 응답은 무시한다

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring uses API 21 calls, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }

        setContentView(R.layout.simplesearch);

        init_autoscreen();  // 화면 크기에 따라 해상도 재조정
        init_fullscreen();


        // intent 데이터 처리
        Intent intent = getIntent();
        // 검색 기준 좌표
        userLat = intent.getDoubleExtra("lat", AppConfig.getLat(mContext));
        // When an extra is absent, getDoubleExtra returns the AppConfig value, so a caller may
        // omit either key.
        userLon = intent.getDoubleExtra("lon", AppConfig.getLon(mContext));

        //////////////////////////////////////////////////////////////////////////
        // 버튼 이벤트 처리
        //////////////////////////////////////////////////////////////////////////

        // 종료
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_back Click");
                FinishAnim();
            }
        });

        // [병원]
        sortTab1 = findViewById(R.id.btn_simplesearch_sort1);
        // [약국]
        sortTab2 = findViewById(R.id.btn_simplesearch_sort2);
        sortLabel1 = findViewById(R.id.tv_simplesearch_sort1);
        sortLabel2 = findViewById(R.id.tv_simplesearch_sort2);

        // Each tab click reruns the search even when that tab is already selected, clearing and
        // refetching the list.
        sortTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_back Click");
                selectTab(1);
            }
        });

        sortTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.vlog(2, "btn_back Click");
                selectTab(2);
            }
        });

        // 검색결과 없을 때 레이아웃 표시
        emptyLayout = findViewById(R.id.layout_simplesearch_empty);
        emptyLayout.setVisibility(View.GONE);

        listView = findViewById(R.id.lv_simplesearch);
        adapter = new SearchResultAdapter(mContext, R.layout.searchresult_row, hospitals);
        listView.setAdapter(adapter);

        // Must come after setAdapter, because requestSearch clears hospitals and calls
        // adapter.notifyDataSetChanged.
        selectTab(searchType);
    }

    /**
     * 병원 검색 요청을 서버로 전송
     *
     * @param lat  검색 기준 위도
     * @param lon  검색 기준 경도
     * @param code 1:병의원, 그 외:약국
     */
    private void requestSearch(double lat, double lon, int code) {
        String type = "";

        // Clearing before the request, and dropping replies of any earlier request, means
        // switching tabs never mixes results of two searches, even if the new request fails.
        hospitals.clear();
        adapter.notifyDataSetChanged();

        // Seven decimals fix the coordinate text sent to the server; Locale.US keeps the decimal
        // separator a dot whatever the device locale.
        String latText = String.format(Locale.US, "%.7f", lat);
        // Example: lat 37.5665 becomes "37.5665000"; in a locale with a comma decimal separator,
        // formatting without Locale.US would give "37,5665000".
        String lonText = String.format(Locale.US, "%.7f", lon);

        // A new ApiTask for each request; the final local lets the callback compare itself with
        // searchTask.
        final ApiTask task = new ApiTask(mContext);
        searchTask = task;
        task.CallBack = new ApiTask.HttpCallback() {
            @Override
            public void Response(String data) {
                // Identity test: after a tab switch searchTask points at the newer task, so a late
                // reply from the older one is dropped instead of being appended to the cleared
                // list.
                if (task == searchTask) handleResponse(data);
            }
        };

        // Only code 1 selects "H"; 2, and equally 0 or 3, give "P".
        type = code == 1 ? "H" : "P";
        task.addParam("searchType", type);
        task.addParam("lat", latText);
        task.addParam("lon", lonText);
        task.addParam("radius", "5");
        task.addParam("operationYn", "Y");  // 운영중인것만 리턴

        task.execute(new String[]{"ArroundLocationInfo.do"});
    }

    /**
     * 네트워크 응답 처리
     *
     * @param data
     */
    private void handleResponse(String data) {
        // Stays "" on any parse failure, with body left null.
        String retCode = "";
        JSONObject body;

        try {
            JSONObject jsonObj = new JSONObject(data);
            retCode = jsonObj.getString("retCode");
            // The msg value is read only so that a reply without msg, or without a data object,
            // throws and is treated like malformed JSON.
            jsonObj.getString("msg");
            body = jsonObj.getJSONObject("data");
        } catch (JSONException e) {
            AppConfig.vlog(2, "근처병의원검색 오류 : " + e.getMessage());
            retCode = "";
            body = null;
        }

        // retCode is "" when parsing failed, so this test is false and body is never
        // dereferenced while null; the list then stays empty and the empty layout is shown.
        if (retCode.equals("0000")) {

            // 01. 응급실 가져오기 (type=1)
            try {
                // Each array has its own try, so a missing or non-array key drops only that
                // category. The number passed becomes Hospital_Info.type and later picks the
                // detail screen and which extra fields are read. The array is turned back into
                // text because addListFromJson takes a String and parses it again.
                addListFromJson(1, body.getJSONArray("emgList").toString());
            } catch (JSONException e) {
                AppConfig.vlog(2, "응급실 검색 오류 : " + e.getMessage());
            }

            // 02. 병원 가져오기 (type=2)
            try {
                addListFromJson(2, body.getJSONArray("hospitalList").toString());
            } catch (JSONException e) {
                AppConfig.vlog(2, "병원 검색 오류 : " + e.getMessage());
            }

            // 03. 약국 가져오기 (type=3)
            try {
                addListFromJson(3, body.getJSONArray("pharmacyList").toString());
            } catch (JSONException e) {
                AppConfig.vlog(2, "약국 검색 오류 : " + e.getMessage());
            }

            // 04. AED 가져오기 (type=4)
            try {
                addListFromJson(4, body.getJSONArray("AEDList").toString());
            } catch (JSONException e) {
                AppConfig.vlog(2, "AED 검색 오류 : " + e.getMessage());
            }

            // 05. 달빛어린이병원 가져오기 (type=5)
            try {
                // Moon-list items get type 5, which is not 4, so addListFromJson reads the full
                // set of extra fields for them.
                addListFromJson(5, body.getJSONArray("moonList").toString());
            } catch (JSONException e) {
                AppConfig.vlog(2, "달빛어린이병원 검색 오류 : " + e.getMessage());
            }

        } else {
            // 네트워크 오류 발생
            AppConfig.vlog(2, "근처병의원검색 오류 retCode : " + retCode);
        }
        ////////////////////////////////////////////

        adapter.notifyDataSetChanged();           // 리스트 새로고침
        AppConfig.vlog(2, "근처병의원검색 simplesearch_list.size() : " + hospitals.size());

        if (emptyLayout != null) {
            // Runs after all five categories, so the empty view appears only when none added an
            // item, including after a non-"0000" retCode or a parse failure.
            emptyLayout.setVisibility(hospitals.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 버튼누름 처리
     *
     * @param btn 1 = "병의원" 선택, 2 = "약국" 선택
     */
    private void selectTab(int btn) {
        // Values other than 1 and 2 leave the tab styling unchanged but still search, and
        // requestSearch treats them as pharmacy.
        searchType = btn;
        if (searchType == 1) {    // 병의원 검색

            if (sortTab1 != null) {
                // Content descriptions tell screen readers which tab is selected; the selected
                // tab's text carries the 선택됨 prefix.
                sortTab1.setContentDescription("선택됨, 병의원");
                sortTab1.setBackgroundResource(R.drawable.btn_tab_orange_p);
            }

            if (sortTab2 != null) {
                sortTab2.setContentDescription("약국");
                // Resource id 0 clears the background, so only the selected tab shows the orange
                // drawable.
                sortTab2.setBackgroundResource(0);
            }

            if (sortLabel1 != null) {
                sortLabel1.setTextColor(Color.parseColor("#FE6000"));
            }

            if (sortLabel2 != null) {
                sortLabel2.setTextColor(Color.parseColor("#a7a7a7"));
            }

        } else if (searchType == 2) {  // 약국 검색

            if (sortTab1 != null) {
                sortTab1.setContentDescription("병의원");
                sortTab1.setBackgroundResource(0);
            }

            if (sortTab2 != null) {
                sortTab2.setContentDescription("선택됨, 약국");
                sortTab2.setBackgroundResource(R.drawable.btn_tab_orange_p);
            }

            if (sortLabel1 != null) {
                sortLabel1.setTextColor(Color.parseColor("#a7a7a7"));
            }

            if (sortLabel2 != null) {
                sortLabel2.setTextColor(Color.parseColor("#FE6000"));
            }
        }

        // Searching from here keeps the tab styling and the list contents in step on every tab
        // change.
        requestSearch(userLat, userLon, searchType);
    }


    ////////////////////////////////////////////////////////
    // 파싱 과정
    ////////////////////////////////////////////////////////
    public void addListFromJson(int type, String hospital_list) {
        // Appends to hospitals without clearing, so the five calls in handleResponse build one
        // combined list in call order: emergency rooms, hospitals, pharmacies, AEDs, then
        // moon-list items.
        AppConfig.vlog(2, "list : " + hospital_list);
        try {
            JSONArray arrayList = new JSONArray(hospital_list);
            int size = arrayList.length();        //데이터갯수
            AppConfig.vlog(2, "size : " + size);

            // An empty array adds nothing; the early return only skips the loop.
            if (size == 0) {
                return;
            }

            for (int i = 0; i < size; i++) {
                // Per-element try: a bad element is logged and skipped while the rest of the array
                // is still read.
                try {
                    // object 파싱
                    JSONObject obj = arrayList.getJSONObject(i);
                    AppConfig.vlog(2, "obj : " + obj.toString());

                    // Each of these keys is required; getString throws if one is missing, and the
                    // whole element is skipped.
                    String emogcode = obj.getString("emogcode");
                    String title = obj.getString("title");
                    String lon = obj.getString("lon");
                    String lat = obj.getString("lat");
                    String road = obj.getString("addrroad");
                    String land = obj.getString("addrlage");
                    String operationyn = obj.getString("operationyn");
                    // The server's distance is only checked for presence; the stored distance is
                    // recomputed from userLat and userLon below.
                    obj.getString("distance");

                    // parseDouble throws NumberFormatException, caught below with JSONException,
                    // so an element with an empty or non-numeric lat or lon is skipped.
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lon);
                    String distanceStr = AppConfig.location.getDistanceStr(userLat, userLon, latitude, longitude);
                    // distance and distance2 get this same computed value; distanceStr is the text
                    // shown in the row.
                    double distance2 = AppConfig.location.getDistance(userLat, userLon, latitude, longitude);

                    Hospital_Info hospital_info = new Hospital_Info();
                    hospital_info.type = type;
                    hospital_info.emogcode = emogcode;
                    hospital_info.emogdesc = title;
                    hospital_info.lat = latitude;
                    hospital_info.lon = longitude;
                    hospital_info.addrroad = road;
                    hospital_info.addrlage = land;
                    hospital_info.distance = distance2;
                    hospital_info.distanceStr = distanceStr;
                    hospital_info.distance2 = distance2;

                    String operationYn = operationyn;
                    // Only elements whose operationyn is exactly "Y" are added; the others are
                    // parsed and then discarded.
                    hospital_info.operationYn = operationYn;

                    // 동작 중인 기관만 표시
                    if (operationYn.equals("Y")) {
                        // 응급실  type == 1
                        // 병원    type == 2
                        // 약국    type == 3
                        // AED     type == 4

                        // AED : 부가정보 없음
                        if (type == 4) {
                        } else {
                            // These keys are read outside the Sunday try, so a missing one skips
                            // the element entirely; for type 4 none of them is read and the fields
                            // keep whatever Hospital_Info holds.
                            hospital_info.operationMsg = obj.getString("operationMsg");
                            // 부가정보 추가
                            hospital_info.emoggdyn = obj.getString("emoggdyn");  // 우수기관 아이콘 표시 여부
                            hospital_info.emogeryn = obj.getString("emogeryn");  // "응급실" 문구 표시 여부
                            hospital_info.emogpryn = obj.getString("emogpryn");  // "당직의" 문구 표시 여부
                            hospital_info.emogprMsg = obj.getString("emogprMsg");

                            // 부가정보 추가 (달빛 어린이 병원)
                            hospital_info.nightcareyn = obj.getString("nightcareyn");  		// 달빛어린이 병원 운영여부
                            hospital_info.nightcareMsg = obj.getString("nightcareMsg");  	// 달빛어린이 병원 메시지

                            // 일요일 진료정보 (주차별)
                            try {
                                // The five Sunday flags are filled in order, and the first missing
                                // key stops the rest while the item is still added. Example: with
                                // sunThiYon absent, slots 0 and 1 are set and slots 2 to 4 stay as
                                // Hospital_Info holds them.
                                hospital_info.sundayWork[0] = obj.getString("sunFrtYon");
                                hospital_info.sundayWork[1] = obj.getString("sunScdYon");
                                hospital_info.sundayWork[2] = obj.getString("sunThiYon");
                                hospital_info.sundayWork[3] = obj.getString("sunFurYon");
                                hospital_info.sundayWork[4] = obj.getString("sunFifYon");
                            } catch (JSONException e) {
                                AppConfig.vlog(2, "내주변찾기 일요일 진료정보 오류 : " + e.getMessage());
                            }
                        }

                        hospitals.add(hospital_info);
                        AppConfig.vlog(2, "검색됨[" + type + "]:" + hospital_info.emogdesc);
                    }
                } catch (JSONException | NumberFormatException e) {
                    AppConfig.vlog(2, "데이터 오류[" + type + "]:" + e.getMessage());
                }

            }
        } catch (JSONException e1) {
            AppConfig.vlog(2, "근처 검색 오류[" + type + "]:" + e1.getMessage());
        }

    }

    /**
     * Binds Hospital_Info items to rows of the layout given at construction, reusing recycled rows
     * through ViewHolder tags.
     */
    class SearchResultAdapter extends ArrayAdapter<Hospital_Info> {
        private LayoutInflater inflater = null;
        private int layoutResId = 0;

        public SearchResultAdapter(Context context, int resource, ArrayList<Hospital_Info> array) {
            super(context, resource, array);

            inflater = LayoutInflater.from(context);
            // Kept because getView inflates this layout itself instead of using ArrayAdapter's
            // default view.
            layoutResId = resource;
        }

        /**
         * getCount, getItem and getItemId only delegate to ArrayAdapter, so they reflect the
         * shared hospitals list directly.
         */
        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public Hospital_Info getItem(int pos) {
            return super.getItem(pos);
        }

        @Override
        public long getItemId(int pos) {
            return super.getItemId(pos);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            final Hospital_Info item = getItem(pos);

            // View lookups and ScreenUtil adjustment run once per inflated row; a recycled row
            // reuses the holder from its tag.
            if (view == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout_ attributes on the row's root element
                // are not applied.
                view = inflater.inflate(layoutResId, null);

                // 화면 해상도 재정리

                ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, view);

                holder.layout_searchresult_row_row = (LinearLayout) view.findViewById(R.id.layout_searchresult_row_row);
                holder.ico_searchresult_row_good = (LinearLayout) view.findViewById(R.id.ico_searchresult_row_good);
                holder.tv_searchresult_row_org = (TextView) view.findViewById(R.id.tv_searchresult_row_org);
                holder.tv_searchresult_row_addr = (TextView) view.findViewById(R.id.tv_searchresult_row_addr);
                holder.tv_searchresult_row_distance = (TextView) view.findViewById(R.id.tv_searchresult_row_distance);
                holder.tv_searchresult_row_operation = (TextView) view.findViewById(R.id.tv_searchresult_row_operation);
                holder.tv_searchresult_row_er = (TextView) view.findViewById(R.id.tv_searchresult_row_er);
                holder.tv_searchresult_row_da = (TextView) view.findViewById(R.id.tv_searchresult_row_da);
                holder.tv_searchresult_row_aed = (TextView) view.findViewById(R.id.tv_searchresult_row_aed);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tv_searchresult_row_org.setText(item.emogdesc);
            holder.tv_searchresult_row_addr.setText(item.addrroad);
            holder.tv_searchresult_row_distance.setText(item.distanceStr);


            //////////////////////////////////////////////////////////
            // ListView 항목 클릭이벤트 처리
            //////////////////////////////////////////////////////////
            holder.layout_searchresult_row_row.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on every bind, so a recycled row opens the item it now
                // shows rather than the one it was first built for.
                @Override
                public void onClick(View view) {
                    // AED items (type 4) always go to DetailAED; every other type goes to
                    // HolidayHospital when AppConfig.HOLIDAY is "Y", and to DetailHospital
                    // otherwise.
                    Intent intent;

                    // AED
                    if (item.type == 4) {
                        intent = new Intent(mContext, DetailAED.class);
                    } else {
                        if (AppConfig.HOLIDAY.equals("Y")) {
                            intent = new Intent(mContext, HolidayHospital.class);
                        } else {
                            intent = new Intent(mContext, DetailHospital.class);
                        }
                    }

                    // 자세히보기로 이동
                    intent.putExtra("type", item.type);
                    intent.putExtra("name", item.emogdesc);
                    intent.putExtra("emogcode", item.emogcode);
                    intent.putExtra("addrroad", item.addrroad);
                    intent.putExtra("addrlage", item.addrlage);
                    // lat and lon are put as doubles, the same form in which this activity reads
                    // its own lat and lon extras with getDoubleExtra.
                    intent.putExtra("lat", item.lat);
                    intent.putExtra("lon", item.lon);

                    // 상세화면 이동
                    ((BaseActivity) mContext).MoveToActivity(intent);
                }
            });

            //////////////////////////////////////////////////////////
            // ListView 항목 상태 정보 처리
            //////////////////////////////////////////////////////////

            // 목록에서는 AED 문구를 숨김
            holder.tv_searchresult_row_aed.setVisibility(View.GONE);

            // Rows are recycled, so each flag sets VISIBLE and GONE explicitly; dropping a branch
            // would let a previous item's state show through.
            if (item.emoggdyn.equals("Y")) {
                holder.ico_searchresult_row_good.setVisibility(View.VISIBLE);
            } else {
                holder.ico_searchresult_row_good.setVisibility(View.GONE);
            }

            // Both branches show operationMsg; only the text colour depends on operationYn.
            if (item.operationYn.equals("Y")) {
                holder.tv_searchresult_row_operation.setText(item.operationMsg);
                holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#7D9724"));
            } else {
                holder.tv_searchresult_row_operation.setText(item.operationMsg);
                holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#A8A8A8"));
            }

            if (item.emogeryn.equals("Y")) {
                holder.tv_searchresult_row_er.setVisibility(View.VISIBLE);
            } else {
                holder.tv_searchresult_row_er.setVisibility(View.GONE);
            }

            if (item.emogpryn.equals("Y")) {
                holder.tv_searchresult_row_da.setVisibility(View.VISIBLE);
            } else {
                holder.tv_searchresult_row_da.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Static holder for one row's child views, found once per inflated row and stored as its tag.
     */
    static class ViewHolder {
        public LinearLayout layout_searchresult_row_row;
        public LinearLayout ico_searchresult_row_good;
        public TextView tv_searchresult_row_org;
        public TextView tv_searchresult_row_addr;
        public TextView tv_searchresult_row_distance;
        public TextView tv_searchresult_row_operation;

        public TextView tv_searchresult_row_er;     // "응급실" 문구
        public TextView tv_searchresult_row_da;     // "당직의" 문구
        public TextView tv_searchresult_row_aed;    // "AED" 문구
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_simplesearch:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The back key exits through the same FinishAnim as the on-screen back button, not the
        // default finish.
        FinishAnim();
    }


}
