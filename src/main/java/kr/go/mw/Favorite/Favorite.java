/*
 * Shows the user's saved favorite entries and refreshes each one from the server whenever the
 * screen resumes. onResume reloads the list through FavoriteUtils, binds a new adapter, toggles an
 * empty-state layout and sends one detail request per entry: type 4 entries go to the AED detail
 * endpoint, the others to the hospital detail endpoint, or to its holiday variant when
 * AppConfig.HOLIDAY is "Y". Each callback checks that favoritelist is still the list it was sent
 * for. It then calls parseAedDetail or parseDetail, which copies the fields into the entry at that
 * index, saves the whole list back through FavoriteUtils and tells the adapter to redraw.
 * favoritelist and adapter are shared state that each onResume replaces.
 */
package kr.go.mw.Favorite;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Dto.BedStatus;
import kr.go.drarenex.R;
import kr.go.drarenex.BaseActivity;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.ApiTask.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorite extends BaseActivity implements View.OnClickListener
{
    private LinearLayout btnBack = null;
    private LinearLayout emptyLayout = null;
    private ListView favoriteListView = null;
    private FavoriteListAdapter adapter = null;
    /**
     * Replaced by a newly loaded list on every onResume. Pending callbacks compare their captured
     * reference with this field to decide whether their index still applies.
     */
    public ArrayList<Hospital_Info> favoritelist = new ArrayList<Hospital_Info>();

    //============================================================
    // Lifecycle
    //============================================================

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }
        setContentView(R.layout.favorite);
        init_autoscreen();
        init_fullscreen();

        btnBack = (LinearLayout)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        LinearLayout layout_favorite = (LinearLayout)findViewById(R.id.layout_favorite);
        emptyLayout = (LinearLayout)findViewById(R.id.layout_favorite_empty);
        favoriteListView= (ListView)findViewById(R.id.lv_favorite);
    }

    public void onResume()
    {
        super.onResume();

        // Reloading on every resume picks up favorites that were saved while another screen was in
        // front.
        favoritelist = FavoriteUtils.LoadFAVORITE_list(mContext);
        // A new adapter over the new list is made each time; the parse methods notify this one,
        // which is why they must run only against the current list.
        adapter = new FavoriteListAdapter(this, R.layout.favorite_row, favoritelist);

        if (favoriteListView != null)
        {
            favoriteListView.setAdapter(adapter);
        }

        // The detail requests are sent inside this check, so they run only when the empty-state
        // layout was found.
        if (emptyLayout != null)
        {
            // With a null or empty list the empty layout is shown and no requests are sent.
            if ((favoritelist == null) || (favoritelist.size() == 0))
            {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                emptyLayout.setVisibility(View.GONE);
                for (int i = 0; i < favoritelist.size(); i++)
                {
                    int type = favoritelist.get(i).type;
                    String emogcode = favoritelist.get(i).emogcode;

                    // Type 4 selects the AED detail request. Every other type value uses the
                    // hospital detail request.
                    if (type == 4)
                    {
                        // Each request carries its list position, so the response updates the
                        // matching entry; answers to a list that a later onResume replaced are
                        // dropped, since their positions no longer match.
                        loadAedDetail(emogcode, i);
                    }
                    else
                    {
                        loadDetail(emogcode, i);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        FinishAnim();
    }

    //============================================================
    // Listener
    //============================================================

    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.btn_back)
        {
            FinishAnim();
        }
    }

    //==============================================================================================
    // Detail requests
    //==============================================================================================

    private void loadAedDetail(String emogcode, int index)
    {
        ApiTask task = new ApiTask(mContext);
        // Progress display is turned off because the loop in onResume starts one of these requests
        // per favorite, all at once.
        task.show_progress = false;
        // The list reference is captured when the request is made so the callback can tell whether
        // onResume has replaced favoritelist since then.
        final ArrayList<Hospital_Info> list = favoritelist;
        HttpCallback callback = new HttpCallback()
        {
            @Override
            public void Response(String result)
            {
                // This compares object identity, not contents, so even a reloaded list with the
                // same entries counts as a different list.
                if (list == favoritelist) parseAedDetail(result, index);
            }
        };
        task.CallBack = callback;
        task.addParam("emogcode", emogcode);
        task.execute("InquiryAedDetail.do");
    }

    private void loadDetail(String emogcode, int index)
    {
        ApiTask task = new ApiTask(mContext);
        task.show_progress = false;
        // Captured for the same staleness check as in loadAedDetail.
        final ArrayList<Hospital_Info> list = favoritelist;
        HttpCallback callback = new HttpCallback()
        {
            @Override
            public void Response(String result)
            {
                if (list == favoritelist) parseDetail(result, index);
            }
        };
        task.CallBack = callback;
        task.addParam("emogcode", emogcode);
        // Only the exact string "Y" selects the holiday endpoint; any other value uses the regular
        // detail endpoint.
        if (AppConfig.HOLIDAY.equals("Y")) task.execute("InquiryHolidayDetail.do");
        else task.execute("InquiryDetail.do");
    }

    private void parseAedDetail(String body, int index)
    {
        String retCode = null;
        String msg = null;
        JSONObject jData = null;

        try
        {
            JSONObject root = new JSONObject(body);
            retCode = root.getString("retCode");
            // Unlike the vehicle screen, msg is read with getString here. A reply without "msg"
            // throws, jData stays null, and the entry is not updated.
            msg = root.getString("msg");
            jData = root.getJSONObject("data");
        }
        catch (JSONException e)
        {
            AppConfig.vlog(2, "즐겨찾기 ADE상세 오류 : " + e.getMessage());
        }

        // Entry fields are written only for retCode "0000" with a data object present; otherwise
        // the failure is just logged.
        if ("0000".equals(retCode) && jData != null) //정상일때
        {
            try
            {
                String emogcode = jData.getString("emogcode");
                String title = jData.getString("title");
                String addrroad = jData.getString("addrroad");
                String subTitle = jData.getString("subTitle");
                String mngOrgNam = jData.getString("mngOrgNam");
                String operationYn = jData.getString("operationyn");
                String istMthTyp = jData.getString("istMthTyp");
                String addrlage = jData.getString("addrlage");
                String tel = jData.getString("tel");
                String istEtc = jData.getString("istEtc");
                double lat = jData.getDouble("lat");
                // Every value is read before any field is written. A missing or mistyped key
                // throws here and leaves the stored entry unchanged instead of half updated.
                double lon = jData.getDouble("lon");

                favoritelist.get(index).emogcode = emogcode;
                favoritelist.get(index).emogdesc = title;
                favoritelist.get(index).addrroad = addrroad;
                favoritelist.get(index).addrlage = addrlage;
                favoritelist.get(index).tel = tel;
                favoritelist.get(index).lat = lat;
                favoritelist.get(index).lon = lon;
                favoritelist.get(index).operationYn = operationYn;
                // The detail text joins four fields with newlines. For example, subTitle "A",
                // istMthTyp "B", mngOrgNam "C" and istEtc "D" become the four lines A, B, C and D.
                favoritelist.get(index).emogdetl = subTitle + "\n" + istMthTyp + "\n" + mngOrgNam + "\n" + istEtc;
            }
            catch (JSONException e)
            {
                AppConfig.vlog(2, "즐겨찾기 ADE상세 오류 : " + e.getMessage());
            }
        }
        else
        {
            AppConfig.vlog(2, "즐겨찾기 ADE상세 오류 retCode : " + retCode);
        }

        // The save and redraw run even when parsing failed, so the stored list is rewritten with
        // whatever the entries hold. Each response saves the whole list, so N favorites cause N
        // saves.
        FavoriteUtils.SaveFAVORITE_list(mContext, favoritelist);
        adapter.notifyDataSetChanged();
    }

    private void parseDetail(String body, int index)
    {
        String retCode = null;
        String msg = null;
        JSONObject jData = null;

        try
        {
            JSONObject root = new JSONObject(body);
            retCode = root.getString("retCode");
            msg = root.getString("msg");
            jData = root.getJSONObject("data");
        }
        catch (JSONException e)
        {
            AppConfig.vlog(2, "즐겨찾기 병원상세 오류 : " + e.getMessage());
        }

        if ("0000".equals(retCode) && jData != null) //정상일때
        {
            // Declared outside the try so only the detail object lookup and reads share one
            // failure path.
            JSONObject jObject = null;

            try
            {
                // All values are read before any assignment, so a single missing key or a
                // non-numeric lat, lon or emoglike aborts the block and leaves the entry's detail
                // fields as they were.
                jObject = jData.getJSONObject("detailInfo");
                String emogcode = jObject.getString("emogcode");
                String emogdesc = jObject.getString("emogdesc");
                String category1= jObject.getString("category1");
                String category2= jObject.getString("category2");
                String emogdetl = jObject.getString("emogdetl");
                String addrroad = jObject.getString("addrroad");
                String addrlage = jObject.getString("addrlage");
                String tel = jObject.getString("tel");
                double lat = jObject.getDouble("lat");
                double lon = jObject.getDouble("lon");
                String emogsorc = jObject.getString("emogsorc");
                String operationYn = jObject.getString("operationYn");
                String operationMsg = jObject.getString("operationMsg");
                String holidayYn = jObject.getString("holidayYn");
                String holidayMsg = jObject.getString("holidayMsg");
                String emogeryn = jObject.getString("emogeryn");
                String emogerMsg = jObject.getString("emogerMsg");
                String emogpryn = jObject.getString("emogpryn");
                String emogprMsg = jObject.getString("emogprMsg");
                String nightcareyn = jObject.getString("nightcareyn");      // 야간응급실여부
                String nightcareMsg = jObject.getString("nightcareMsg");	// 야간응급실여부 메시지

                String opnBigo = jObject.getString("opnBigo");	// 진료시간 비고
                String monDay = jObject.getString("monDay");		// 월요일 진료시간
                String tuesDay = jObject.getString("tuesDay");	// 화요일 진료시간
                String wednesDay = jObject.getString("wednesDay");// 수요일 진료시간
                String thursDay = jObject.getString("thursDay");	// 목요일 진료시간
                String friDay = jObject.getString("friDay");		// 금요일 진료시간
                String saturDay = jObject.getString("saturDay");	// 토요일 진료시간
                String sunDay = jObject.getString("sunDay");		// 일요일 진료시간
                String holiDay = jObject.getString("holiDay");	// 공휴일 진료시간
                String liststr = jObject.getString("liststr");
                String bscddesc = jObject.getString("bscddesc");   // 위치
                String emogtag = jObject.getString("emogtag");
                int emoglike = jObject.getInt("emoglike");
                String emoggdyn = jObject.getString("emoggdyn");

                // index is valid here because the caller checked that this is the same list the
                // request was built from, and the code shown never resizes it.
                favoritelist.get(index).emogdesc = emogdesc;
                favoritelist.get(index).category1 = category1;
                favoritelist.get(index).category2 = category2;
                favoritelist.get(index).emogdetl = emogdetl;
                favoritelist.get(index).addrroad = addrroad;
                favoritelist.get(index).addrlage = addrlage;
                favoritelist.get(index).tel = tel;
                favoritelist.get(index).lat = lat;
                favoritelist.get(index).lon = lon;
                favoritelist.get(index).emogsorc = emogsorc;
                favoritelist.get(index).operationYn = operationYn;
                favoritelist.get(index).operationMsg = operationMsg;
                favoritelist.get(index).holidayYn = holidayYn;
                favoritelist.get(index).holidayMsg = holidayMsg;
                favoritelist.get(index).emogeryn = emogeryn;
                favoritelist.get(index).emogerMsg = emogerMsg;
                favoritelist.get(index).emogpryn = emogpryn;
                favoritelist.get(index).emogprMsg = emogprMsg;
                favoritelist.get(index).nightcareyn = nightcareyn;
                favoritelist.get(index).nightcareMsg = nightcareMsg;
                favoritelist.get(index).opnBigo = opnBigo;
                favoritelist.get(index).monDay = monDay;
                favoritelist.get(index).tuesDay = tuesDay;
                favoritelist.get(index).wednesDay = wednesDay;
                favoritelist.get(index).thursDay = thursDay;
                favoritelist.get(index).friDay = friDay;
                favoritelist.get(index).saturDay = saturDay;
                favoritelist.get(index).sunDay = sunDay;
                favoritelist.get(index).holiDay = holiDay;
                favoritelist.get(index).liststr = liststr;
                favoritelist.get(index).bscddesc  = bscddesc;
                favoritelist.get(index).emogtag = emogtag;
                favoritelist.get(index).emoglike = emoglike;
                favoritelist.get(index).emoggdyn = emoggdyn;
            }
            catch (JSONException e)
            {
                AppConfig.vlog(2, "즐겨찾기 병원상세 오류 : " + e.getMessage());
            }

            // 실시간 데이터

            try
            {
                // The real-time block runs even if the detail block above failed. rData is cleared
                // first, so a missing realTimeInfo array leaves it empty, and an error part-way
                // through leaves only the items read so far.
                favoritelist.get(index).rData.clear();
                JSONArray jRealTime = jData.getJSONArray("realTimeInfo");
                int len = jRealTime.length();

                for (int i = 0; i < len; i++)
                {
                    String name = jRealTime.getJSONObject(i).getString("name");		// 구분
                    String cnt = jRealTime.getJSONObject(i).getString("cnt");		// 개수
                    // holdyn and bedyn are copied as received; this code does not interpret them.
                    String holdyn = jRealTime.getJSONObject(i).getString("holdyn");	// 개수기준 여부 Y : 개수 N : 실시간
                    String state = jRealTime.getJSONObject(i).getString("state");	// 상태
                    String bedyn = jRealTime.getJSONObject(i).getString("bedyn");	// 상태 기준 여부 Y : 개수 N : 실시간
                    BedStatus bed = new BedStatus();
                    bed.name = name;
                    bed.cnt = cnt;
                    bed.holdyn = holdyn;
                    bed.state = state;
                    bed.bedyn = bedyn;
                    favoritelist.get(index).rData.add(bed);
                }
            }
            catch(JSONException e)
            {
                AppConfig.vlog(2, "즐겨찾기 병원상세 실시간정보 오류 : " + e.getMessage());
            }
        }
        else AppConfig.vlog(2, "즐겨찾기 병원상세 오류 retCode : " + retCode);

        // As in parseAedDetail, the list is saved and redrawn after every reply, successful or
        // not, so the saved favorites always hold the most recent merged data.
        FavoriteUtils.SaveFAVORITE_list(mContext, favoritelist);
        adapter.notifyDataSetChanged();
    }
}
