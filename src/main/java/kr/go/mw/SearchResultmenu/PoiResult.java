/*
 * Inflates the poiresult layout into this frame and shows a list of Hospital_Info rows, which
 * setData copies into local lists and binds through a new HospitalAdapter. show and hide only
 * toggle visibility, and show also raises the frame above its siblings. Each row shows a name,
 * road address and distance, plus badges chosen from the item's type and its "Y"/"N" flag strings.
 * Tapping a row opens DetailAED for type 4, and otherwise HolidayHospital or DetailHospital
 * depending on the holiday flag from the latest setData. The context must be a BaseActivity, since
 * the click handler casts it to one to start the screen.
 */
package kr.go.mw.SearchResultmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Holiday.HolidayHospital;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.Map.DetailHospital;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class PoiResult extends FrameLayout {

	private Context context;
	
	private ListView listView=null;
	/**
	 * Both lists are filled with the same items by setData; visibleHospitals is the list the
	 * adapter is built on.
	 */
	private ArrayList<Hospital_Info> allHospitals=new ArrayList<Hospital_Info>();
	private ArrayList<Hospital_Info> visibleHospitals=new ArrayList<Hospital_Info>();
	private HospitalAdapter resultAdapter;
	/**
	 * Set by setData and read when a row is tapped, so the detail screen follows the most recent
	 * call.
	 */
	boolean holiday=false;
	
	public PoiResult(Context c) {
		super(c);
		context = c;
		// View setup is skipped in the layout editor, leaving listView null there.
		if (!isInEditMode()) {
			initView();
		}
	}

	public PoiResult(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		FirebaseAnalytics.getInstance(c);
		if (!isInEditMode()) {
			initView();
		}
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching and then added, so the child gets layout params from this
		// frame.
		View v = inflater.inflate(R.layout.poiresult, this, false);
		addView(v);

		ViewGroup sub_layout = (ViewGroup)findViewById(R.id.layout_poiresult);
		LinearLayout layout_poiresult_list = (LinearLayout)v.findViewById(R.id.layout_poiresult_list);
		
		// listView stays null if the layout has no such id or setup was skipped, which setData
		// checks for.
		listView = (ListView)findViewById(R.id.lv_findhosptial);

	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void setData(ArrayList<Hospital_Info> hospitals, boolean holiday) {
		AppConfig.vlog(2, "SearchResultmenu setData");
		this.holiday=holiday;
		// Both lists are cleared first, so each call replaces the shown items instead of
		// appending; hospitals must not be null, or addAll throws.
		allHospitals.clear();
		visibleHospitals.clear();
		allHospitals.addAll(hospitals);
		visibleHospitals.addAll(hospitals);
		// A new adapter is created on every call rather than notifying the old one.
		resultAdapter = new HospitalAdapter(context, R.layout.searchresult_row, visibleHospitals);
		if (listView != null)
			listView.setAdapter(resultAdapter);
	}
	public void show() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		public LinearLayout layout_searchresult_row_row;
		public LinearLayout ico_searchresult_row_good;
		public TextView tv_searchresult_row_org;
		public TextView tv_searchresult_row_addr;
		public TextView tv_searchresult_row_distance;
		public TextView tv_searchresult_row_operation;
		public TextView tv_searchresult_row_p;
		public TextView tv_searchresult_row_er;
		public TextView tv_searchresult_row_da;
		public TextView tv_searchresult_row_aed;
	}

	class HospitalAdapter extends ArrayAdapter<Hospital_Info> {
		private LayoutInflater inflater=null;
		private int layoutResId=0;

		public HospitalAdapter(Context context, int layoutResId, ArrayList<Hospital_Info> objects) {
			super(context, layoutResId, objects);
			inflater=LayoutInflater.from(context);
			this.layoutResId=layoutResId;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public Hospital_Info getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row=null;
			final Hospital_Info info = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the row's root layout params are not resolved
				// against the list.
				row = inflater.inflate(layoutResId, null);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, row);
				holder.layout_searchresult_row_row = (LinearLayout) row.findViewById(R.id.layout_searchresult_row_row);
				holder.ico_searchresult_row_good = (LinearLayout)row.findViewById(R.id.ico_searchresult_row_good);
				holder.tv_searchresult_row_org = (TextView)row.findViewById(R.id.tv_searchresult_row_org);
				holder.tv_searchresult_row_addr = (TextView)row.findViewById(R.id.tv_searchresult_row_addr);
				holder.tv_searchresult_row_distance = (TextView)row.findViewById(R.id.tv_searchresult_row_distance);
				holder.tv_searchresult_row_operation = (TextView)row.findViewById(R.id.tv_searchresult_row_operation);
				holder.tv_searchresult_row_er = (TextView)row.findViewById(R.id.tv_searchresult_row_er);
				holder.tv_searchresult_row_da = (TextView)row.findViewById(R.id.tv_searchresult_row_da);
				holder.tv_searchresult_row_aed = (TextView)row.findViewById(R.id.tv_searchresult_row_aed);
				holder.tv_searchresult_row_p = (TextView)row.findViewById(R.id.tv_searchresult_row_p);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ViewHolder)row.getTag();
			}

			holder.tv_searchresult_row_org.setText(info.emogdesc);
			holder.tv_searchresult_row_addr.setText(info.addrroad);
			holder.tv_searchresult_row_distance.setText(info.distanceStr);
			// Pharmacy label only for type 3: emogplnp "Y" wins with "공공심야약국", otherwise isNight
			// "Y" gives "심야약국"; e.g. emogplnp "N" and isNight "Y" shows "심야약국". Every branch sets
			// visibility so a recycled row never keeps an old label.
			if(info.type==3 && (info.emogplnp.equals("Y") || info.isNight.equals("Y"))){
				holder.tv_searchresult_row_p.setVisibility(View.VISIBLE);
				if(info.emogplnp.equals("Y")){
					holder.tv_searchresult_row_p.setText("공공심야약국");
				}else if(info.isNight.equals("Y")){
					holder.tv_searchresult_row_p.setText("심야약국");
				}
			}else{
				holder.tv_searchresult_row_p.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind so a recycled row opens the item it
			// currently shows, not the earlier one.
			holder.layout_searchresult_row_row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int type=info.type;
					Intent intent = null;
					// AED items go to their own screen and also carry aedState; other types get
					// the same extras apart from that one.
					if(info.type==4){
						intent = new Intent(context, DetailAED.class);
						intent.putExtra("type", type);
						intent.putExtra("name", info.emogdesc);
						intent.putExtra("emogcode", info.emogcode);
						intent.putExtra("addrroad", info.addrroad);
						intent.putExtra("addrlage", info.addrlage);
						intent.putExtra("lat", info.lat);
						intent.putExtra("lon", info.lon);
						intent.putExtra("aedState", info.aedState);
					}
					else{
						if (holiday) {
							intent = new Intent(context, HolidayHospital.class);
						}
						else {
							intent = new Intent(context, DetailHospital.class);
						}
						intent.putExtra("type", type);
						intent.putExtra("name", info.emogdesc);
						intent.putExtra("emogcode", info.emogcode);
						intent.putExtra("addrroad", info.addrroad);
						intent.putExtra("addrlage", info.addrlage);
						intent.putExtra("lat", info.lat);
						intent.putExtra("lon", info.lon);
					}

					((BaseActivity)context).MoveToActivity(intent);
				}
			});

			// For AEDs the subtitle is appended unless the address already contains it, compared
			// with all whitespace removed. Example: addrroad "A-ro 12" with subTitle "A-ro12"
			// stays "A-ro 12", while subTitle "2F lobby" gives "A-ro 12 2F lobby". An empty
			// subTitle is always contained, so nothing is appended.
			if(info.type==4){
				String address = info.addrroad;
				String subTitle = info.subTitle;
				String NO_SPACE_address = address.replaceAll("\\s+", "");
				String NO_SPACE_subTitle = subTitle.replaceAll("\\s+", "");
				if (!NO_SPACE_address.contains(NO_SPACE_subTitle)) {
					address += " " + subTitle;
				}
				// Replaces the plain road address set earlier in this method.
				holder.tv_searchresult_row_addr.setText(address);
				holder.ico_searchresult_row_good.setVisibility(View.GONE);
				holder.tv_searchresult_row_er.setVisibility(View.GONE);
				holder.tv_searchresult_row_da.setVisibility(View.GONE);
				// A usable AED shows the AED badge; otherwise the status line reads "AED 사용 불가능"
				// in gray, and the other badges stay hidden.
				if(info.operationYn.equals("Y")){
					holder.tv_searchresult_row_aed.setVisibility(View.VISIBLE);
					holder.tv_searchresult_row_operation.setVisibility(View.GONE);
				}else{
					holder.tv_searchresult_row_aed.setVisibility(View.GONE);
					holder.tv_searchresult_row_operation.setVisibility(View.VISIBLE);
					holder.tv_searchresult_row_operation.setText("AED 사용 불가능");
					holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#A8A8A8"));
				}
			}else{
				holder.tv_searchresult_row_aed.setVisibility(View.GONE);
				// Non-AED rows never show the AED badge, and the good icon follows emoggdyn.
				if(info.emoggdyn.equals("Y")){
					holder.ico_searchresult_row_good.setVisibility(View.VISIBLE);
				}else{
					holder.ico_searchresult_row_good.setVisibility(View.GONE);
				}
				holder.tv_searchresult_row_operation.setVisibility(View.VISIBLE);
				// Both branches show operationMsg; only its color differs, green when operationYn
				// is "Y" and gray otherwise.
				if(info.operationYn.equals("Y")){
					holder.tv_searchresult_row_operation.setText(info.operationMsg);
					holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#7D9724"));
				}else{
					holder.tv_searchresult_row_operation.setText(info.operationMsg);
					holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#A8A8A8"));
				}
				// The two badges follow emogeryn and emogpryn independently, so a row may show
				// both, one or neither.
				if(info.emogeryn.equals("Y")){
					holder.tv_searchresult_row_er.setVisibility(View.VISIBLE);
				}else{
					holder.tv_searchresult_row_er.setVisibility(View.GONE);
				}
				if(info.emogpryn.equals("Y")){
					holder.tv_searchresult_row_da.setVisibility(View.VISIBLE);
				}else{
					holder.tv_searchresult_row_da.setVisibility(View.GONE);
				}
			}

			return row;
		}
	}
}
