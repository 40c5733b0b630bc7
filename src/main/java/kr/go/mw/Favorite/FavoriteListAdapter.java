/*
 * Shows saved favorite hospitals and AED sites as list rows and turns row taps into navigation.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. It fills the name, road
 * address and an operating-status icon and label from each Hospital_Info. It then attaches four
 * click handlers that act through the hosting BaseActivity: open a detail screen, show the map,
 * place a call, or find a route. The data comes from the ArrayList passed to the constructor,
 * which ArrayAdapter holds.
 */
package kr.go.mw.Favorite;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Holiday.HolidayHospital;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.Map.DetailHospital;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class FavoriteListAdapter extends ArrayAdapter<Hospital_Info> {

	/**
	 * Caches a row's child views so a recycled row can be rebound without repeating the
	 * findViewById lookups; one holder is stored as each row's tag.
	 */
	static class ViewHolder{
        public LinearLayout layout_favorite_row ;
    	public TextView     tv_favorite_row_title ;
    	public TextView     tv_favorite_row_addr ;
    	public LinearLayout     ico_favorite_row_op ;
    	public TextView     tv_favorite_row_op ;
		public LinearLayout btn_favorite_row_map ;
    	public LinearLayout btn_favorite_row_call ;
    	public LinearLayout btn_favorite_row_findpath ;
	}
	private LayoutInflater inflater = null;
	/**
	 * Layout id taken from the constructor; every new row in getView is inflated from it.
	 */
	private int rowLayoutId = 0 ;
	 /**
	  * Used to build intents and cast to BaseActivity in every click handler, so the adapter must
	  * be created with a BaseActivity context or taps throw ClassCastException.
	  */
	 private Context context = null;

	public FavoriteListAdapter(Context context, int layoutId,
			ArrayList<Hospital_Info> favoriteList) {
		super(context, layoutId, favoriteList);
		this.context = context;
		inflater = LayoutInflater.from(context);
		rowLayoutId = layoutId;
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
		AppConfig.vlog(2, "getView position: " + position);
		
		ViewHolder viewHolder;
		View viewRow = null;
		final Hospital_Info rowData = getItem(position);
		// A null convertView means there is no row to recycle, so a new one is inflated. Screen
		// adjustment is applied here, and the child lookups are done once.
		if(convertView == null)
		{
			viewHolder = new ViewHolder(); 
			viewRow = inflater.inflate(rowLayoutId, null);
			ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, viewRow) ;
			
			viewHolder.layout_favorite_row = (LinearLayout)viewRow.findViewById(R.id.layout_favorite_row) ; 
			viewHolder.tv_favorite_row_title  = (TextView) viewRow.findViewById(R.id.tv_favorite_row_title);
			viewHolder.tv_favorite_row_addr   = (TextView) viewRow.findViewById(R.id.tv_favorite_row_addr);
			viewHolder.ico_favorite_row_op  = (LinearLayout) viewRow.findViewById(R.id.ico_favorite_row_op);
			viewHolder.tv_favorite_row_op     = (TextView) viewRow.findViewById(R.id.tv_favorite_row_op);
			viewHolder.btn_favorite_row_map  = (LinearLayout)viewRow.findViewById(R.id.btn_favorite_row_map) ;
			viewHolder.btn_favorite_row_call = (LinearLayout)viewRow.findViewById(R.id.btn_favorite_row_call) ;
			viewHolder.btn_favorite_row_findpath = (LinearLayout)viewRow.findViewById(R.id.btn_favorite_row_findpath) ;
			viewRow.setTag(viewHolder);
		} else 
		{ 
			// A recycled row already carries the holder set in the branch above, so it must come
			// from the same row layout.
			viewRow = convertView;
			viewHolder = (ViewHolder)viewRow.getTag();
		}

		viewHolder.tv_favorite_row_title.setText(rowData.emogdesc); 
		viewHolder.tv_favorite_row_addr.setText(rowData.addrroad);
		// Only "Y" picks the gray clock and the first label; any other value, including the ""
		// that parseList stores for a missing field, picks the red clock. operationYn must be
		// non-null here.
		if (rowData.operationYn.equals("Y")) {
			viewHolder.ico_favorite_row_op.setBackgroundResource(R.drawable.ico_info_clock_gray) ;
			viewHolder.tv_favorite_row_op.setText("현재 진료중");
			// Content descriptions are what accessibility services announce for the status text.
			viewHolder.tv_favorite_row_op.setContentDescription("현재 진료중 링크");	
		} else {
			viewHolder.ico_favorite_row_op.setBackgroundResource(R.drawable.ico_info_clock_red) ;
			viewHolder.tv_favorite_row_op.setText("진료 불가능");
			viewHolder.tv_favorite_row_op.setContentDescription("진료 불가능 링크");	
		}
		 
		// Listeners are set on every bind, not only at inflation. This way a recycled row's
		// handlers capture this position's rowData instead of the item it showed before.
		viewHolder.layout_favorite_row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent;

				// Type 4 always opens DetailAED whatever the holiday flag. Other types open
				// HolidayHospital when AppConfig.HOLIDAY is "Y" and DetailHospital otherwise; for
				// example, type 1 with HOLIDAY "N" goes to DetailHospital.
				if (rowData.type == 4) {
					intent = new Intent(context, DetailAED.class);

				} else {
					if (AppConfig.HOLIDAY.equals("Y")) {
						intent = new Intent(context, HolidayHospital.class);
					} else {
						intent = new Intent(context, DetailHospital.class);
					}
				}

				// The target activity reads these keys; lat and lon go in as doubles, type as an
				// int.
				intent.putExtra("type", rowData.type);
				intent.putExtra("name", rowData.emogdesc);
				intent.putExtra("emogcode", rowData.emogcode);
				intent.putExtra("addrroad", rowData.addrroad);
				intent.putExtra("addrlage", rowData.addrlage);
				intent.putExtra("lat",rowData.lat);
				intent.putExtra("lon",rowData.lon);

				((BaseActivity)context).MoveToActivity(intent);

			}
		});
		viewHolder.btn_favorite_row_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				((BaseActivity)context).LocFromDaumMap(rowData.lat, rowData.lon);
			}
		});
		viewHolder.btn_favorite_row_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{

				((BaseActivity)context).CallPhone(rowData.tel);
			}
		});
		viewHolder.btn_favorite_row_findpath.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				((BaseActivity)context).FindPathFromDaumMap(AppConfig.getLat(context), AppConfig.getLon(context), 
				rowData.lat, rowData.lon);
			}
		});
		
		return viewRow; 
	} 
}
