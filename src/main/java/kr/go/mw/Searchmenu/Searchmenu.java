/*
 * A sliding search panel that sends typed text to the Kakao keyword and address search endpoints,
 * merges both JSON replies into one shared results list, and shows that list in rows whose taps
 * are passed to Item_Click. Search resets the list and records lastQuery before firing the two
 * requests. Each reply handler discards itself unless its query still equals lastQuery. show
 * clears old results and slides the panel in; hide slides it out and sets it GONE when the
 * animation ends. All of these need initViews to have run first, and the constructor skips it in
 * edit mode.
 */
package kr.go.mw.Searchmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import kr.go.mw.Dto.Search_Info;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.GetTask;
import kr.go.mw.location.InputValidator;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.Popup.LoadingPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Searchmenu extends FrameLayout {
	private Animation slideInAnim = null;
	private Animation slideOutAnim = null;
	/**
	 * Set true by show and false by hide; the panel's own code only writes it, for outside callers
	 * to read.
	 */
	public boolean opened = false;
	ViewGroup searchmenuBg;
	ListView listView = null;
	private SearchAdapter adapter;
	/**
	 * Backing list of the adapter, so every change to it must be followed by
	 * adapter.notifyDataSetChanged() before the list redraws.
	 */
	private ArrayList<Search_Info> results = new ArrayList<Search_Info>();
	/**
	 * The only query whose replies may still change the list; an empty value makes every pending
	 * reply be discarded.
	 */
	private String lastQuery = "";

	 /* 리스너 설정 */
	public interface ItemClickListener {
		/* 클릭했을때 좌표값(위도,경도)을 넘겨준다.*/
		void onItemClick(Search_Info info);
	}
	/**
	 * Optional receiver of row taps; while null, taps on rows do nothing.
	 */
	public ItemClickListener Item_Click = null;

	private Context context;

	private LoadingPopup loadingDialog = null;
	public Searchmenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		loadingDialog = new LoadingPopup(this.context, R.drawable.loading1);

		ButterKnife.bind(this);

		// In the layout editor initViews is skipped, so listView, adapter and the animations stay
		// null there.
		if (!isInEditMode()) {
			initViews();
		}
	}

	private void initViews() {
		// set animations
		slideInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down_visble);
		slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up_gone);

		// load base layout
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added by hand, so the inflated root becomes
		// this layout's single child.
		View parent = layoutInflater.inflate(R.layout.searchmenu, this, false);
		addView(parent);

		LinearLayout layout_statusbar;
		// 킷캣 이상버전에서는 상태바 영역을 보이게 한다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layout_statusbar = (LinearLayout) parent.findViewById(R.id.layout_statusbar);
			if (layout_statusbar != null) {
				layout_statusbar.setVisibility(View.VISIBLE);
			}
		} else {
			layout_statusbar = (LinearLayout) parent.findViewById(R.id.layout_statusbar);
			if (layout_statusbar != null) {
				layout_statusbar.setVisibility(View.GONE);
			}
		}
		searchmenuBg = (ViewGroup) parent.findViewById(R.id.layout_searchmenu_bg);

		listView = (ListView) parent.findViewById(R.id.lv_searchmenu);
		// The adapter wraps the same results list the reply handlers fill, so those handlers only
		// need to notify it.
		adapter = new SearchAdapter(context, R.layout.searchmenu_row, results);
		listView.setAdapter(adapter);

	}

	/**
	 * 카카오 주소변환 Open API 사용
	 */
	public void DaumSearchAddress(final String query){
		// Address lookup is not guarded by the loading dialog; only the keyword search shows it.
		final String url = AppConfig.LOCAL_SEARCH + "address.json";
		GetTask getTask = new GetTask(context);
		getTask.CallBack = new GetTask.GetCallback() {
			@Override
			public void Response(String response) {
				AppConfig.vlog(1, "DaumSearchAddress.CallBack : " + response);
				Result_DaumSearchAddress(response, query);
			}
		};
		getTask.addParam("query",query);
		getTask.execute(url);
	}

	/**
	 * 카카오 키워드 검색 Open API 사용
	 */
	public void DaumSearchKeyword(final String query){
		// The dialog is dismissed first if already up, so a new search restarts it; the address
		// reply handler is what closes it.
		if(loadingDialog != null) {
			if(loadingDialog.isShowing())loadingDialog.dismiss();
			loadingDialog.show();
		}
		final String url = AppConfig.LOCAL_SEARCH + "keyword.json";
		GetTask getTask = new GetTask(context);
		getTask.CallBack = new GetTask.GetCallback() {
			@Override
			public void Response(String response) {
				AppConfig.vlog(1, "DaumSearchKeyword.CallBack : " + response);
				Result_DaumSearchKeyword(response, query);
			}
		};
		getTask.addParam("query",query);
		getTask.execute(url);
	}

	public void Result_DaumSearchAddress(String Response, String query){
		//마지막 검색어와 현재 응답받은 결과와 다르면 무시한다.
		if(!lastQuery.equals(query)){
			AppConfig.vlog(2, "Result_DaumSearchAddress 최종검색어와 달라서 무시함.");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(Response);
			int totalCount = jsonObject.getJSONObject("meta").getInt("total_count");
			// A zero total_count skips reading the documents array, leaving the list as it was.
			if(totalCount >= 1) {//결과가 있다면..
				JSONArray jsonArray = jsonObject.getJSONArray("documents");
				int size = jsonArray.length();
				AppConfig.vlog(2, "size : " + size);
				String title;
				double lat;
				double lon;
				Search_Info info = null;
				// Entries go into a temporary list first, so a JSONException midway adds none of
				// them.
				ArrayList<Search_Info> temp = new ArrayList<Search_Info>();
				for (int i = 0; i < size; i++) {
					//제목
					title = jsonArray.getJSONObject(i).getString("address_name");
					//min y, latitude(위도)
					lat = jsonArray.getJSONObject(i).getDouble("y");
					//min x, longitude(경도)
					lon = jsonArray.getJSONObject(i).getDouble("x");

					AppConfig.vlog(2, "Result_DaumSearchAddress title : " + title);
					info = new Search_Info();
					// Type 2 marks an address hit; address is left empty because address_name
					// already serves as the row's name.
					info.type = 2;
					info.name = title;
					info.address = "";
					info.lat = lat;
					info.lon = lon;
					temp.add(info);
				}
				// Address hits are put at the front whatever the order of arrival: with 3 keyword
				// rows listed and 2 address hits, the address rows become positions 0 and 1 and
				// the keyword rows 2 to 4.
				results.addAll(0, temp);
			}
		} catch (JSONException e) {
			AppConfig.vlog(2, "오류 : " + e.getMessage());
		}

		//리스트 어댑터 적용
		adapter.notifyDataSetChanged();

		//로딩창 종료하기
		if(loadingDialog.isShowing())loadingDialog.dismiss();
	}

	public void Result_DaumSearchKeyword(String Response, String query){
		//마지막 검색어와 현재 응답받은 결과와 다르면 무시한다.
		if(!lastQuery.equals(query)){
			AppConfig.vlog(2, "Result_DaumSearchKeyword 최종검색어와 달라서 무시함.");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(Response);
			JSONArray jsonArray = jsonObject.getJSONArray("documents");
			int size = jsonArray.length();
			AppConfig.vlog(2, "size : " + size);
			String title;
			String road_address_name;
			String address_name;
			double lat;
			double lon;
			Search_Info info = null;
			// Unlike the address handler, entries are added straight into results, so a
			// JSONException partway keeps those already parsed.
			for (int i = 0; i < size; i++) {
				//제목
				title = jsonArray.getJSONObject(i).getString("place_name");
				//도로명주소
				road_address_name = jsonArray.getJSONObject(i).getString("road_address_name");
				//지번주소
				address_name = jsonArray.getJSONObject(i).getString("address_name");
				//min y, latitude(위도)
				lat = jsonArray.getJSONObject(i).getDouble("y");
				//min x, longitude(경도)
				lon = jsonArray.getJSONObject(i).getDouble("x");

				AppConfig.vlog(2, "Result_DaumSearchKeyword title : " + title);
				AppConfig.vlog(2, "Result_DaumSearchKeyword address : " + address_name);
				info = new Search_Info();
				// Type 1 marks a keyword (place) hit.
				info.type = 1;
				info.name = title;
				// The road-name address is used only if longer than 2 characters; an empty road
				// address, for example, falls back to the lot-number address_name.
				if(road_address_name.length() > 2){
					info.address = road_address_name;
				}else{
					info.address = address_name;
				}

				info.lat = lat;
				info.lon = lon;
				results.add(info);
			}

		} catch (JSONException e) {
			AppConfig.vlog(2, "오류 : " + e.getMessage());
		}

		//리스트 어댑터 적용
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called per text change, and always clears the list first. Requests start only for queries of
	 * two or more characters whose last word passes InputValidator.checkLastWord. Shorter or
	 * incomplete input clears lastQuery, so replies still due for an earlier query are dropped.
	 */
	public void Search(String query) {
		results.clear();
		adapter.notifyDataSetChanged();
		// Cleared before the length checks, so for input that is too short or incomplete, any
		// replies still due are ignored.
		lastQuery = "";

		int textLength = query.length();

		if (textLength == 0) {
			results.clear();
			adapter.notifyDataSetChanged();
		} else if (textLength < 2) {
			//1글자 일때는 검색하지 않음.
			AppConfig.vlog(2, "onTextChanged 검색창 문자가 짧아서 검색하지 않음");
			adapter.notifyDataSetChanged();
		} else {
			// 검색어가 완성 되었는지 체크
			if(!InputValidator.checkLastWord(query)){
				AppConfig.vlog(2, "onTextChanged 검색창 문자가 완성되지 않아서 검색하지 않음");
				adapter.notifyDataSetChanged();
			}else{
				// Set before the requests go out, so the reply handlers can match their query
				// against it.
				lastQuery = query;
				// 이전 검색 결과를 비운다.
				results.clear();
				//키워드 검색
				DaumSearchKeyword(query);
				//주소 검색
				DaumSearchAddress(query);
			}
		}
	}

	class SearchAdapter extends ArrayAdapter<Search_Info> {

		private LayoutInflater inflater = null;
		private int layoutId = 0;
		private Context context;
		public SearchAdapter(Context context, int resId, ArrayList<Search_Info> list) {
			super(context, resId, list);
			this.context = context;
			inflater = LayoutInflater.from(context);
			layoutId = resId;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public Search_Info getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {

			// The row reads from the same results list through ArrayAdapter.
			final Search_Info info = getItem(i);
			ViewHolder holder = null;
			// A recycled row reuses the child views cached in its tag; only new rows are inflated
			// and scaled to the screen height.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				//스크린해상도에 따른 크기조절
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, convertView);
				holder.layout_searchmenu_row = (LinearLayout) convertView.findViewById(R.id.layout_searchmenu_row);
				holder.tv_searchmenu_row_name = (TextView) convertView.findViewById(R.id.tv_searchmenu_row_name);
				holder.tv_searchmenu_row_addr = (TextView) convertView.findViewById(R.id.tv_searchmenu_row_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Background and texts are set on every bind because a recycled row still holds the
			// previous entry's values.
			holder.layout_searchmenu_row.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.tv_searchmenu_row_name.setText(info.name);
			holder.tv_searchmenu_row_addr.setText(info.address);
			holder.tv_searchmenu_row_addr.setContentDescription(info.address + " 링크");
			// A new listener is attached on each bind so it captures this position's info, not the
			// entry the recycled row showed before.
			holder.layout_searchmenu_row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Item_Click != null) {
						AppConfig.vlog(2, "onClick lat : " + info.lat);
						AppConfig.vlog(2, "onClick lon : " + info.lon);
						Item_Click.onItemClick(info);
					}
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		public LinearLayout layout_searchmenu_row;
		public TextView tv_searchmenu_row_name;
		public TextView tv_searchmenu_row_addr;
	}

	public void hide() {
		opened = false;
		startAnimation(slideOutAnim);
		// Visibility becomes GONE only when the slide-out finishes, so the panel stays visible
		// while it animates away.
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	public void show() {
		AppConfig.vlog(2, "SideMenu show");
		// Old results are cleared on open, and the adapter is told at once.
		results.clear();
		adapter.notifyDataSetChanged();

		opened = true;
		startAnimation(slideInAnim);
		setVisibility(VISIBLE);

		//배경 레이아웃으로 포커스를 옮긴다.
		searchmenuBg.requestFocusFromTouch();
		// Raised above its siblings so the opened panel is drawn over the rest of the screen.
		bringToFront();
	}
}
