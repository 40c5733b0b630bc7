/*
 * Lets the user search by name text, lists the matches, and returns the tapped entry to the
 * calling activity. A search click with at least two characters calls searchHospitals, which
 * empties the shared hospitals list, sends the query through ApiTask and routes the reply to
 * onSearchResponse. That method refills the same list, and HospitalAdapter, built over that list
 * in onCreate, redraws after each notifyDataSetChanged. Tapping a row calls returnResult, which
 * sets the activity result to that entry's name, code, road address and phone and closes the
 * screen.
 */
package kr.go.mw.Report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Custom.TextInputView;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.ApiTask;
import kr.go.mw.location.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportSearch extends BaseActivity implements View.OnClickListener
{
	LinearLayout btnBack = null;
	TextInputView searchInput = null;
	FrameLayout searchButton = null;
	TextView totalCountView = null;
	private HospitalAdapter adapter;
	/**
	 * The calling activity receives this value, 4356, as the result code and must check for it.
	 */
	int resultCode = 4356;
	ListView listView;
	/**
	 * The adapter holds this same list object, so the list is cleared and refilled in place rather
	 * than replaced.
	 */
	ArrayList<Hospital_Info> hospitals;

	public ReportSearch()
	{
		listView = null;
		hospitals = new ArrayList<Hospital_Info>();
	}

	/**
	 * Puts the values under the keys emogname, emogcode, emogaddr and emogtel; the activity closes
	 * right after the result is set.
	 */
	private void returnResult(String name, String emogcode, String emogaddr, String emogtel)
	{
		Intent intent = new Intent();
		intent.putExtra("emogname", name);
		intent.putExtra("emogcode", emogcode);
		intent.putExtra("emogaddr", emogaddr);
		intent.putExtra("emogtel", emogtel);
		setResult(resultCode, intent);
		FinishAnim();
	}

	private void searchHospitals(String sidoCode, String gunguCode, String dong, String searchKey)
	{
		ApiTask.HttpCallback CallBack = null;

		// Clearing first removes the old results from the screen while the new request is pending;
		// if the reply fails, the list stays empty.
		hospitals.clear();
		adapter.notifyDataSetChanged();
		ApiTask apiTask = new ApiTask(mContext);
		CallBack = new ApiTask.HttpCallback()
		{
			@Override
			public void Response(String result)
			{
				onSearchResponse(result);
			}
		};

		apiTask.CallBack = CallBack;
		// Filters are added only when non-empty, and a dong of "전체" is left out, so the search
		// then has no dong filter. From onClick the first three are empty, so only emogdesc plus
		// the fixed osType and the location reach the server.
		if (sidoCode.length() > 0) apiTask.addParam("sidCod", sidoCode);
		if (gunguCode.length() > 0) apiTask.addParam("ditCod", gunguCode);
		if (dong.length() > 0) if (!dong.equals("전체")) apiTask.addParam("dong", dong);
		if (searchKey.length() > 0) apiTask.addParam("emogdesc", searchKey);
		String lat_, lon_;
		// The stored latitude and longitude are sent with every search, whatever filters are set.
		lat_ = String.valueOf(AppConfig.getLat(mContext));
		lon_ = String.valueOf(AppConfig.getLon(mContext));
		apiTask.addParam("osType", "A");
		apiTask.addParam("lat", lat_);
		apiTask.addParam("lon", lon_);
		apiTask.execute("InquiryHsptName.do");
	}

	/**
	 * Parses the reply. retCode "0000" fills the list from data.nameList, and "0001" shows a
	 * no-results message and empties the list. Any other code is logged and leaves the list empty,
	 * as searchHospitals left it.
	 */
	private void onSearchResponse(String result)
	{
		JSONObject data = null;
		String retCode = null;
        String msg = null;

        try
        {
            JSONObject json = new JSONObject(result);
            retCode = json.getString("retCode");
            msg = json.getString("msg");
            data = json.getJSONObject("data");
        }
        catch (JSONException e)
        {
			AppConfig.vlog(2, "병의원/약국명 검색 오류 : "+e.getMessage());
        }

        // retCode stays null when the reply is not JSON or has no retCode key; the list then stays
        // empty.
        if (retCode == null)
        {
            return;
        }

        if(!retCode.equals("0000"))
        {
        	if(!retCode.equals("0001"))
        	{
        		AppConfig.vlog(2, "병의원/약국명 검색 오류 retCode : "+retCode);
        		return;
        	}
        	if(this.totalCountView!=null)
        	{
        		this.totalCountView.setText("검색결과가 없습니다.");
        	}
    		hospitals.clear();
    		adapter.notifyDataSetChanged();
    		return;
        }

        try
        {
        	// Each entry needs all five keys. A missing key throws, ends the loop and keeps the
        	// rows added before it, which the notify below then shows.
        	JSONArray array = data.getJSONArray("nameList");
        	int nCount = array.length();
        	this.totalCountView.setText("총 "+nCount+"건의 결과가 검색되었습니다.");
        	String emogcode, emogdesc, addrlage, addrroad, tel;
        	for (int i = 0; i < nCount; i++)
        	{
        		emogcode = array.getJSONObject(i).getString("emogcode");
        		emogdesc = array.getJSONObject(i).getString("emogdesc");
        		addrlage = array.getJSONObject(i).getString("addrlage");
        		addrroad = array.getJSONObject(i).getString("addrroad");
        		tel = array.getJSONObject(i).getString("tel");
        		Hospital_Info item = new Hospital_Info();
        		item.emogcode = emogcode;
        		item.emogdesc = emogdesc;
        		item.addrlage = addrlage;
        		item.addrroad = addrroad;
        		item.tel = tel;
        		hospitals.add(item);
        	}
        }
        catch (JSONException e)
        {
			AppConfig.vlog(2, "병의원/약국명 검색 오류 : "+e.getMessage());
        }

        adapter.notifyDataSetChanged();
	}

	private void initViews()
	{
		btnBack = (LinearLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		searchInput =  (TextInputView) findViewById(R.id.edt_reportsearch);
		searchButton = (FrameLayout) findViewById(R.id.btn_reportsearch);
		searchButton.setOnClickListener(this);
		totalCountView = (TextView) findViewById(R.id.tv_reportsearch_total);
		listView = (ListView) findViewById(R.id.lv_reportsearch);
	}

	@Override
	public void onBackPressed()
	{
		FinishAnim();
	}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.btn_back)
		{
			AppConfig.vlog(2, "btn_back Click");
			FinishAnim();
		}
		else if (id == R.id.btn_reportsearch)
		{
			AppConfig.vlog(2, "btn_reportsearch Click");
			String txt = searchInput.getText();
			AppConfig.vlog(2, "btn_reportsearch txt : "+txt);
			// Input shorter than two characters is ignored without any message.
			if(txt.length() >= 2)
	    	{
	    		searchHospitals("","","", txt);
	    	}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportsearch);
		init_autoscreen();
		init_fullscreen();
		initViews();

		// Created after initViews so that listView exists. The adapter must exist before any
		// search, because searchHospitals and onSearchResponse call it.
		adapter = new HospitalAdapter(this, R.layout.reportsearch_row, hospitals);
		if (listView != null)
		{
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	class HospitalAdapter extends ArrayAdapter<Hospital_Info>
	{
		private LayoutInflater inflater = null;
		private int rowLayoutId = 0;
		private Context context = null;

		public HospitalAdapter(Context context, int layout, ArrayList<Hospital_Info> data)
		{
			super(context, layout, data);
			this.context = context;
			inflater = LayoutInflater.from(context);
			rowLayoutId = layout;
		}

		@Override
		public int getCount()
		{
			return super.getCount();
		}

		@Override
		public Hospital_Info getItem(int position)
		{
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			AppConfig.vlog(2, "getView position: " + position);
			final Hospital_Info item = getItem(position);
			ViewHolder holder = null;
			// Only newly inflated rows are scaled by ScreenUtil and given a ViewHolder; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(rowLayoutId, null);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, convertView);
				holder.layout_reportsearch_row = (LinearLayout) convertView.findViewById(R.id.layout_reportsearch_row);
				holder.tv_reportsearch_row_name = (TextView) convertView.findViewById(R.id.tv_reportsearch_row_name);
				holder.tv_reportsearch_row_addr = (TextView) convertView.findViewById(R.id.tv_reportsearch_row_addr);
				holder.tv_reportsearch_row_tel = (TextView) convertView.findViewById(R.id.tv_reportsearch_row_tel);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_reportsearch_row_name.setText(item.emogdesc);
			holder.tv_reportsearch_row_addr.setText(item.addrroad);
			holder.tv_reportsearch_row_tel.setText(item.tel);
			// The listener is set on every bind, so a recycled row returns the item now at its
			// position, not the one it first showed. The road address is shown and returned;
			// addrlage is stored but not used here.
			holder.layout_reportsearch_row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					returnResult(item.emogdesc, item.emogcode, item.addrroad, item.tel);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's views so getView does not look them up again when the row is recycled.
	 */
	static class ViewHolder
	{
		public LinearLayout layout_reportsearch_row;
		public TextView tv_reportsearch_row_name;
		public TextView tv_reportsearch_row_addr;
		public TextView tv_reportsearch_row_tel;
	}
}
