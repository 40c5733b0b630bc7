/*
 * Shows a list of vehicle entries (number, type, phone, hospital name) that can be filtered by a
 * region picked in a spinner. onCreate loads the saved region option from AppConfig, makes it the
 * selection and sends the first request; the query button saves the current selection and sends
 * the request again. parseEmgCarList handles the reply: it refills sid_list (and, through
 * setSpinner, sidNames and the spinner) and emgCar_list, and the inner adapter draws each row
 * through a ViewHolder. selectedSidCode is shared by the spinner listener, the query button and
 * setSpinner, which uses it to restore the selection after every reload.
 */
package kr.go.mw.EmgCar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.CarInfo;
import kr.go.mw.Dto.CheckableNameCode;
import kr.go.mw.Report.SpinnerAdapter;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.ApiTask.HttpCallback;
import kr.go.mw.location.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmgCar extends BaseActivity implements View.OnClickListener
{
    LinearLayout btnBack = null;
    public SideMenu			menubar_sidemenu = null;
    FrameLayout btnQuery = null;
    /**
     * Region name/code pairs, in the same order as sidNames, with a placeholder at index 0 whose
     * code is "0"; the spinner listener relies on the two lists lining up position for position.
     */
    public ArrayList<CheckableNameCode> sid_list = new ArrayList<CheckableNameCode>();
    public ArrayList<CarInfo> emgCar_list = new ArrayList<CarInfo>();

    Spinner sidSpinner = null;
    /**
     * The spinner adapter was built on this list, so setSpinner clears and refills it in place
     * instead of replacing it.
     */
    ArrayList<String> sidNames = new ArrayList<>();
    SpinnerAdapter sidSpinnerAdapter = null;

    ListView emgCarListView = null;
    private EmgCarAdapter emgCarAdapter = null;
    /**
     * Starts as "0" but is overwritten in onCreate by the saved option before the first request is
     * sent.
     */
    String selectedSidCode = "0";

    //============================================================
    // Lifecycle
    //============================================================

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }
        setContentView(R.layout.emgcar);
        init_autoscreen();

        AppConfig.LOAD_EMGCAR_OPTION(mContext);
        menubar_sidemenu = (SideMenu)findViewById(R.id.menubar_sidemenu);

        btnBack = (LinearLayout)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btnQuery= (FrameLayout)findViewById(R.id.btn_emgcar_query);
        btnQuery.setOnClickListener(this);

        sidSpinner = (Spinner) findViewById(R.id.sp_emgcar_sp1);
        sidSpinnerAdapter = new SpinnerAdapter(mContext, sidNames);
        sidSpinner.setAdapter(sidSpinnerAdapter);
        sidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The spinner position indexes sid_list directly, which is correct only because
                // setSpinner adds names in the same order as sid_list.
                selectedSidCode = sid_list.get(position).code;
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });

        emgCarListView = (ListView)findViewById(R.id.lv_emgcar);
        emgCarAdapter = new EmgCarAdapter(this, R.layout.emgcar_row, emgCar_list);
        emgCarListView.setAdapter(emgCarAdapter);

        // The saved code becomes the selection; when the region list arrives, setSpinner moves the
        // spinner to the entry with this code.
        this.selectedSidCode = AppConfig.emgcar_option1;
        InquiryEmgCarList(selectedSidCode);
    }

    public void onResume()
    {
        super.onResume();
    }
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        if ((menubar_sidemenu != null) && (menubar_sidemenu.opened)) menubar_sidemenu.hide();
        else
        {
            FinishAnim();
        }
    }

    //============================================================
    // Event Listener
    //============================================================

    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.btn_back)
        {
            AppConfig.vlog(2, "btn_back Click");
            FinishAnim();
        }
        else if (id == R.id.btn_emgcar_query)
        {
            AppConfig.vlog(2, "btn_emgcar_query Click");
            // Saving before the request makes the chosen region the starting selection the next
            // time the screen is opened.
            AppConfig.emgcar_option1 = selectedSidCode;
            AppConfig.SAVE_EMGCAR_OPTION(mContext);
            InquiryEmgCarList(selectedSidCode);
        }
    }

    //============================================================
    // Server requests
    //============================================================

    public void InquiryEmgCarList(String sidCod)
    {
        ApiTask task = new ApiTask(mContext);
        // The raw response string is handed to parseEmgCarList, which updates both lists and the
        // views.
        HttpCallback callback = new HttpCallback()
        {
            @Override
            public void Response(String response)
            {
                parseEmgCarList(response);
            }
        };
        task.CallBack = callback;
        task.addParam("osType", "A");
        // Codes of length 0 or 1 send no sidCod parameter. For example, the placeholder "0"
        // (length 1) is left out, while a code such as "11" (length 2) is sent.
        if (sidCod.length() > 1) task.addParam("sidCod", sidCod);
        task.execute("InquiryEmgCarList.do");
    }

    private void parseEmgCarList(String body)
    {
        String retCode = null;
        String msg = null;
        JSONObject jData = null;

        try
        {
            // Any parse failure here leaves retCode or jData null, so the success branch below is
            // skipped and the lists keep their previous contents.
            JSONObject root = new JSONObject(body);
            retCode = root.getString("retCode");
            msg = root.optString("msg");
            jData = root.getJSONObject("data");
        }
        catch (JSONException e)
        {
            AppConfig.vlog(2, "오류 : " + e.getMessage());
        }

        // Both lists change only when retCode is "0000" and a data object was read; any other
        // result is only logged.
        if ("0000".equals(retCode) && jData != null) //정상일때
        {
            // 시도 데이터, 긴급차량 데이터

            try
            {
                // Read into a new list first, so a locList error part-way leaves the region list
                // and the spinner as they were.
                ArrayList<CheckableNameCode> list = new ArrayList<CheckableNameCode>();
                JSONArray jLocList = jData.getJSONArray("locList");
                int len = jLocList.length();

                for (int i = 0; i < len; i++)
                {
                    String bscddesc = jLocList.getJSONObject(i).getString("bscddesc");
                    String sidCod = jLocList.getJSONObject(i).getString("sidCod");
                    list.add(new CheckableNameCode(bscddesc, sidCod));
                }
                // The placeholder is inserted at index 0 after the loop, so every server entry
                // moves down one place. Its code "0" matches the initial value of selectedSidCode.
                list.add(0, new CheckableNameCode("시/도", "0"));
                sid_list.clear();
                sid_list.addAll(list);
                // sid_list is refilled before setSpinner runs, because setSpinner rebuilds the
                // names and finds the selection index from it.
                setSpinner();
            }
            catch(JSONException e)
            {
                AppConfig.vlog(2, "locList error : " + e.getMessage());
            }


            try
            {
                emgCar_list.clear();
                // This is the same list object the adapter was built on, so changing it in place
                // is enough before notifying.
                JSONArray jEmgCarList = jData.getJSONArray("emgCarList");
                int len = jEmgCarList.length();

                for (int i = 0; i < len; i++)
                {
                    AppConfig.vlog(2, "[민간구급차]" + jEmgCarList.getJSONObject(i).toString());

                    CarInfo car = new CarInfo();
                    car.carsequence = jEmgCarList.getJSONObject(i).getString("carsequence");    // 번호
                    car.cartypename = jEmgCarList.getJSONObject(i).getString("cartypename");    // 차량종류
                    car.tel = jEmgCarList.getJSONObject(i).getString("tel");		    		 // 전화번호
                    car.emogdesc = jEmgCarList.getJSONObject(i).getString("emogdesc");    		 // 병원명
                    emgCar_list.add(car);
                }
                emgCarAdapter.notifyDataSetChanged();

            }
            catch(JSONException e)
            {
                AppConfig.vlog(2, "symptomList error : " + e.getMessage());
            }
        }
        else
        {
            AppConfig.vlog(2, "오류 retCode : " + retCode);
        }
    }

    public void setSpinner()
    {
        // index stays 0, the placeholder, when no code matches selectedSidCode; if codes repeat,
        // the last match wins.
        int index = 0;
        sidNames.clear();

        for (int i = 0; i < sid_list.size(); i++)
        {
            String name = sid_list.get(i).name;
            String code = sid_list.get(i).code;
            sidNames.add(name);

            if (selectedSidCode.equals(code))
            {
                index = i;
            }
        }
        // The adapter is notified before setSelection so the spinner knows the new item count when
        // the index is applied.
        if (sidSpinnerAdapter != null) sidSpinnerAdapter.notifyDataSetChanged();
        if (sidSpinner != null) sidSpinner.setSelection(index);
    }

    //==============================================================================================
    // EmgCarListAdapter
    //==============================================================================================

    class EmgCarAdapter extends ArrayAdapter<CarInfo>
    {
        private LayoutInflater 	inflater = null;
        private int 			rowLayout = 0;
        private Context         context = null;

        public EmgCarAdapter(Context context, int rowLayout, ArrayList<CarInfo> emgCar_list)
        {
            super(context, rowLayout, emgCar_list);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.rowLayout = rowLayout;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public CarInfo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent)
        {
            AppConfig.vlog(2, "getView position: " + position);
            View v = convertview;
            ViewHolder holder = null;

            // The item comes from the backing emgCar_list, so it reflects the latest parse once
            // notifyDataSetChanged has run.
            CarInfo item = getItem(position);

            // If Convertview is Null, (ListView Initialization)
            if (v == null)
            {
                holder = new ViewHolder();
                // The row is inflated without a parent and then resized by ScreenUtil against the
                // app's stored screen height, only when no recycled view is available.
                v = inflater.inflate(rowLayout, null);
                ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, v);
                holder.tv_emgcar_row_name = (TextView)v.findViewById(R.id.tv_emgcar_row_name);
                holder.tv_emgcar_row_type = (TextView)v.findViewById(R.id.tv_emgcar_row_type);
                holder.tv_emgcar_row_num = (TextView)v.findViewById(R.id.tv_emgcar_row_num);
                holder.tv_emgcar_row_tel = (TextView)v.findViewById(R.id.tv_emgcar_row_tel);

                // The holder keeps the four TextViews on the view, so recycled rows skip the
                // findViewById lookups.
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)v.getTag();
            }

            // All four fields are set on every call, because a recycled row still shows the text
            // of the row it last displayed.
            holder.tv_emgcar_row_name.setText(item.emogdesc);
            holder.tv_emgcar_row_type.setText(item.cartypename);
            holder.tv_emgcar_row_num.setText(item.carsequence);
            holder.tv_emgcar_row_tel.setText(item.tel);

            return v;
        }
    }

    //==============================================================================================
    // ViewHolder
    //==============================================================================================

    static class ViewHolder
    {
        public TextView tv_emgcar_row_name;
        public TextView tv_emgcar_row_type;
        public TextView tv_emgcar_row_num;
        public TextView tv_emgcar_row_tel;
    }
}
