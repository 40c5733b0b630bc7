/*
 * Shows a sliding panel over a map screen that lists search results and lets the user sort and
 * filter them. setData copies the results into allHospitals and shownHospitals, binds a
 * HospitalAdapter to shownHospitals and applies the saved sort. Each later sort or filter step
 * rebuilds shownHospitals from allHospitals, reorders it in place and then notifies the adapter.
 * Sort type and the good-hospital flag live in static AppConfig fields, so every rebuild reads
 * them back and every change saves them. show and hide open and close the list and resize the
 * panel using sizes from setWindowsSize and setData, and tapping a row opens a detail screen
 * chosen by the row's type.
 */
package kr.go.mw.SearchResultmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.Favorite.FavoriteUtils;
import kr.go.mw.Holiday.HolidayHospital;
import kr.go.mw.Map.DetailAED;
import kr.go.mw.Map.DetailHospital;
import kr.go.mw.Map.MapSearch;
import kr.go.drarenex.R;
import kr.go.drarenex.DaumMapActivity;
import kr.go.drarenex.BaseActivity;
import kr.go.mw.model.BscdInfo;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

/**
 * FrameLayout that inflates searchresultmenu into itself. The context is expected to be an
 * activity, since row taps cast it to BaseActivity and show and hide check it against MapSearch.
 */
public class SearchResultmenu extends FrameLayout {
	private Context context = null;
	
	private LinearLayout menuLayout = null;
	private LinearLayout menuButton = null;
	private LinearLayout menuIcon = null;
	private TextView menuText = null;
	
	// 요기.. 버튼 선택시 컬러 변화
	private FrameLayout distanceSortButton = null;
	private FrameLayout operationSortButton = null;
	private FrameLayout nameSortButton = null;
	
	private TextView distanceSortText = null;
	private TextView operationSortText = null;
	private TextView nameSortText = null;
	
	/**
	 * Tap target that toggles AppConfig.arround_option_good_hospital; its background shows the on
	 * or off state.
	 */
	private LinearLayout goodHospitalSwitch = null;
	
	/**
	 * Holds the list and its controls; it is GONE until show runs, and again after the hide
	 * animation ends.
	 */
	private LinearLayout listLayout = null;
	
	/**
	 * True between show and hide; the menu button reads it to decide which of the two to call.
	 */
	public boolean opened = false;
	
	private Animation slideDownAnimation = null;
	private Animation slideUpAnimation = null;
	
	private ListView listView = null;
	private HospitalAdapter resultAdapter = null;
	/**
	 * Full result set from the last setData; sorting and filtering never change it, so every
	 * rebuild starts from it.
	 */
	private ArrayList<Hospital_Info> allHospitals = new ArrayList<Hospital_Info>();
	/**
	 * Sorted and filtered copy that the HospitalAdapter is built over, so changing its contents
	 * and notifying the adapter updates the visible list.
	 */
	private ArrayList<Hospital_Info> shownHospitals = new ArrayList<Hospital_Info>();
	
	public static interface ItemClickListener {
		public void onItemClick(Hospital_Info info);
	}

	/**
	 * Category codes behind the spinner; position 0 is treated as all, and every other spinner
	 * position indexes this list directly.
	 */
	private List<BscdInfo> bscdCodes = new ArrayList<BscdInfo>();
	private Spinner bscdSpinner = null;
	private BscdSpinnerAdapter bscdAdapter = null;
	/**
	 * Set by setData; when true, non-AED rows open HolidayHospital instead of DetailHospital.
	 */
	boolean holiday =false;

	public ItemClickListener Item_Click = null;
	
	/**
	 * Expanded panel size from setWindowsSize; it is 0 until that is called and is applied as
	 * layout params while the list is open.
	 */
	private int windowWidth = 0;
	private int windowHeight = 0;
	/**
	 * Collapsed panel height, read from menuLayout in setData and applied by hide.
	 */
	private int menuHeight = 0;

	private FirebaseAnalytics analytics; // 파이어베이스 통계


	/**
	 * Each constructor inflates the views only outside the layout editor, because isInEditMode is
	 * true in design previews.
	 */
	public SearchResultmenu(Context context) {
		super(context);
		this.context = context;
		
		if (!isInEditMode()) {
			initViews();
		}
	}
	
	public SearchResultmenu(Context context, int defStyle) {
		super(context);
		this.context = context;
		
		if (!isInEditMode()) {
			initViews();
		}
	}
	
	/**
	 * Inflation constructor; it also obtains the analytics instance that show logs through.
	 */
	public SearchResultmenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		analytics = FirebaseAnalytics.getInstance(context);
		if (!isInEditMode()) {
			initViews();
		}
	}
	
	/**
	 * Loads both slide animations, inflates the panel, looks up each control and wires the click
	 * and selection listeners; the spinner adapter is set last, over the shared bscdCodes list.
	 */
	private void initViews() {
		slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_gone);
		slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_visible);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added, so the root's layout params are
		// resolved against this FrameLayout.
		View layout = inflater.inflate(R.layout.searchresultmenu, this, false);
		this.addView(layout);
		
		// The status-bar spacer is shown from API 19 up and hidden below it; the null checks allow
		// layouts that lack it.
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
			LinearLayout temp_layout = (LinearLayout) layout.findViewById(R.id.layout_statusbar);
			if (temp_layout != null) {
				temp_layout.setVisibility(View.VISIBLE);
			}
		} else {
			LinearLayout temp_layout = (LinearLayout) layout.findViewById(R.id.layout_statusbar);
			if (temp_layout != null) {
				temp_layout.setVisibility(View.GONE);
			}
		}

		ViewGroup tempViewGroup = (ViewGroup) findViewById(R.id.layout_searchresultmenu);
		
		menuLayout = (LinearLayout) findViewById(R.id.layout_searchresultmenu_menu);

		menuButton = (LinearLayout) findViewById(R.id.btn_searchresultmenu);
		menuIcon = (LinearLayout) findViewById(R.id.icon_searchresultmenu);
		menuText = (TextView) findViewById(R.id.tv_searchresultmenu);
		
		distanceSortButton = (FrameLayout) findViewById(R.id.btn_searchresultmenu_sort1);
		operationSortButton = (FrameLayout) findViewById(R.id.btn_searchresultmenu_sort2);
		nameSortButton = (FrameLayout) findViewById(R.id.btn_searchresultmenu_sort3);
		
		distanceSortText = (TextView) findViewById(R.id.tv_searchresultmenu_sort1);
		operationSortText = (TextView) findViewById(R.id.tv_searchresultmenu_sort2);
		nameSortText = (TextView) findViewById(R.id.tv_searchresultmenu_sort3);

		listLayout = (LinearLayout) layout.findViewById(R.id.layout_searchresultmenu_list);
		listLayout.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.lv_findhosptial);
		
		goodHospitalSwitch = (LinearLayout) findViewById(R.id.sw_searchresultmenu_goodhospital);
		// Flips the good-hospital flag while keeping the current sort type, which re-sorts the
		// list and saves both options.
		goodHospitalSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppConfig.arround_option_good_hospital) {
					applySortOption(AppConfig.arround_option_SortType, false);
				} else {
					applySortOption(AppConfig.arround_option_SortType, true);
				}
			}
		});
				
		// Closes the panel when it is open. Otherwise it opens the panel, except under search type
		// 6 with no stored favorites, where a notice popup with no-op buttons appears and the
		// panel stays closed.
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opened) {
					hide();
				} else {
					// Favorites are loaded from storage again on each open attempt.
					ArrayList<Hospital_Info> CheckFavoriteList= FavoriteUtils.LoadFAVORITE_list(context);
					if((AppConfig.arround_option_SearchType==6) && (CheckFavoriteList.size()<1)){
						MessagePopup dialog = new MessagePopup(context, "즐겨찾기 안내", "등록된 즐겨찾기 정보가 없습니다. 병의원, 약국등의 상세페이지에서 즐겨찾기를 등록할 수 있습니다.", "", "확인");
						dialog.Cancel_Click = new MessagePopup.ClickListener() {
							@Override
							public void onClick() {
							}
						};
						dialog.OK_Click = new MessagePopup.ClickListener() {
							@Override
							public void onClick() {
							}
						};
						dialog.show();
					}else {
						show();
					}
				}
			}
		});
		
		// Each sort button stores its type (1 distance, 2 operation, 3 name) with the current good
		// flag. It then moves the category spinner back to position 0, so the list is not left
		// filtered by an earlier category.
		distanceSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applySortOption(1, AppConfig.arround_option_good_hospital);
				bscdSpinner.setSelection(0);
			}
		});
		operationSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applySortOption(2, AppConfig.arround_option_good_hospital);
				bscdSpinner.setSelection(0);
			}
		});
		nameSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applySortOption(3, AppConfig.arround_option_good_hospital);
				bscdSpinner.setSelection(0);
			}
		});
		
		bscdSpinner = (Spinner) layout.findViewById(R.id.spinner_item);
		// On each category pick the list is first rebuilt and re-sorted from allHospitals, then
		// narrowed. For example, with 10 results of which 4 list the chosen code in bscdminrList,
		// shownHospitals ends with those 4 in sorted order.
		bscdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateSortState();
				// 0번째는 전체
				if (position != 0) {		
					BscdInfo temp = bscdCodes.get(position);
					ArrayList<Hospital_Info> hospitals = new ArrayList<Hospital_Info>();
					for (int i = 0; i < shownHospitals.size(); i++) {
						Hospital_Info info = shownHospitals.get(i);
						// Rows whose bscdminrList is null or empty never match a specific
						// category.
						if(info.bscdminrList!=null &&!info.bscdminrList.isEmpty()&& info.bscdminrList.contains(temp.bscdminr)) {
							hospitals.add(info);
						}
					}
					// The list is cleared and refilled rather than replaced because the adapter
					// holds this list instance.
					shownHospitals.clear();
					shownHospitals.addAll(hospitals);
				}
				resultAdapter.notifyDataSetChanged();
				if (listView != null)
					listView.setSelection(0);
				// Re-applies the full window size so the open panel keeps its height after the
				// list changes.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(windowWidth, windowHeight, 1.0f);
				setLayoutParams(llp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		bscdAdapter = new BscdSpinnerAdapter(context, bscdCodes);
		bscdSpinner.setAdapter(bscdAdapter);
	}
	
	/**
	 * Rebuilds shownHospitals from allHospitals by the saved sort type and repaints the tab
	 * colours, without saving or notifying the adapter; the caller does both. If allHospitals is
	 * empty, shownHospitals is left as it is.
	 */
	private void updateSortState() {
		int sortType = AppConfig.arround_option_SortType;
		boolean goodHospital = AppConfig.arround_option_good_hospital;

		if (1 == sortType) {
			if (distanceSortButton != null)
				distanceSortButton.setBackgroundResource(R.drawable.btn_tab_orange_p);
			if (operationSortButton != null)
				operationSortButton.setBackgroundResource(0);
			if (nameSortButton != null)
				nameSortButton.setBackgroundResource(0);
			
			if (distanceSortText != null)
				distanceSortText.setTextColor(Color.parseColor("#fe6000"));
			if (operationSortText != null)
				operationSortText.setTextColor(Color.parseColor("#a7a7a7"));
			if (nameSortText != null)
				nameSortText.setTextColor(Color.parseColor("#a7a7a7"));

			if (allHospitals.size() > 0) {
				shownHospitals.clear();
				shownHospitals.addAll(allHospitals);
				Collections.sort(shownHospitals, DISTANCE_ORDER);
			}
		} else if (2 == sortType) {
			if (distanceSortButton != null)
				distanceSortButton.setBackgroundResource(0);
			if (operationSortButton != null)
				operationSortButton.setBackgroundResource(R.drawable.btn_tab_orange_p);
			if (nameSortButton != null)
				nameSortButton.setBackgroundResource(0);
			
			if (distanceSortText != null)
				distanceSortText.setTextColor(Color.parseColor("#a7a7a7"));
			if (operationSortText != null)
				operationSortText.setTextColor(Color.parseColor("#fe6000"));
			if (nameSortText != null)
				nameSortText.setTextColor(Color.parseColor("#a7a7a7"));
			
			if (allHospitals.size() > 0) {
				shownHospitals.clear();
				shownHospitals.addAll(allHospitals);
				Collections.sort(shownHospitals, OPERATION_ORDER);
			}
		} else if (3 == sortType) {
			distanceSortButton.setBackgroundResource(0);
			operationSortButton.setBackgroundResource(0);
			nameSortButton.setBackgroundResource(R.drawable.btn_tab_orange_p);
			
			distanceSortText.setTextColor(Color.parseColor("#a7a7a7"));
			operationSortText.setTextColor(Color.parseColor("#a7a7a7"));
			nameSortText.setTextColor(Color.parseColor("#fe6000"));
			
			if (allHospitals.size() > 0) {
				shownHospitals.clear();
				shownHospitals.addAll(allHospitals);
				Collections.sort(shownHospitals, NAME_ORDER);
			}
		}
		// Collections.sort is stable, so the good-first pass keeps the previous order inside each
		// group. For example, distance-sorted A(distance 1, N), B(2, Y), C(3, Y) becomes B, C, A.
		if (goodHospital) {
			if (goodHospitalSwitch != null)
				goodHospitalSwitch.setBackgroundResource(R.drawable.btn_control_on);
			Collections.sort(shownHospitals, GOOD_FIRST_ORDER);
		} else {			
			goodHospitalSwitch.setBackgroundResource(R.drawable.btn_control_off);
		}
	}
	
	/**
	 * Saves the chosen sort type and good flag to AppConfig and storage. It then updates tab
	 * backgrounds, colours and accessibility descriptions, and rebuilds and re-sorts
	 * shownHospitals. A sort type outside 1 to 3 leaves the list order alone but still applies the
	 * good-first pass.
	 */
	private void applySortOption(int sortType, boolean goodHospital) {
		AppConfig.arround_option_SortType = sortType;
		AppConfig.arround_option_good_hospital = goodHospital;

		AppConfig.SAVE_ARROUND_OPTION(context);
		
		if (1 == sortType) {
			if (distanceSortButton != null)
				distanceSortButton.setBackgroundResource(R.drawable.btn_tab_orange_p);
			if (operationSortButton != null)
				operationSortButton.setBackgroundResource(0);
			if (nameSortButton != null)
				nameSortButton.setBackgroundResource(0);
			
			if (distanceSortText != null)
				distanceSortText.setTextColor(Color.parseColor("#fe6000"));
			if (operationSortText != null)
				operationSortText.setTextColor(Color.parseColor("#a7a7a7"));
			if (nameSortText != null)
				nameSortText.setTextColor(Color.parseColor("#a7a7a7"));
			// Content descriptions mark the selected tab for screen readers; each branch rewrites
			// all three, so only one of them says it is selected.
			distanceSortButton.setContentDescription("선택됨, 가까운순 정렬 버튼");
			operationSortButton.setContentDescription("이용가능순 정렬 버튼");
			nameSortButton.setContentDescription("가나다순 정렬 버튼");
			if (allHospitals.size() > 0) {
				shownHospitals.clear();
				shownHospitals.addAll(allHospitals);
				Collections.sort(shownHospitals, DISTANCE_ORDER);
			}
		} else if (2 == sortType) {
			if (distanceSortButton != null)
				distanceSortButton.setBackgroundResource(0);
			if (operationSortButton != null)
				operationSortButton.setBackgroundResource(R.drawable.btn_tab_orange_p);
			if (nameSortButton != null)
				nameSortButton.setBackgroundResource(0);
			
			if (distanceSortText != null)
				distanceSortText.setTextColor(Color.parseColor("#a7a7a7"));
			if (operationSortText != null)
				operationSortText.setTextColor(Color.parseColor("#fe6000"));
			if (nameSortText != null)
				nameSortText.setTextColor(Color.parseColor("#a7a7a7"));

			distanceSortButton.setContentDescription("가까운순 정렬 버튼");
			operationSortButton.setContentDescription("선택됨, 이용가능순 정렬 버튼");
			nameSortButton.setContentDescription("가나다순 정렬 버튼");
			if (allHospitals.size() > 0) {
				shownHospitals.clear();
				shownHospitals.addAll(allHospitals);
				Collections.sort(shownHospitals, OPERATION_ORDER);
			}
			
		} else if (3 == sortType) {
			distanceSortButton.setBackgroundResource(0);
			operationSortButton.setBackgroundResource(0);
			nameSortButton.setBackgroundResource(R.drawable.btn_tab_orange_p);
			
			distanceSortText.setTextColor(Color.parseColor("#a7a7a7"));
			operationSortText.setTextColor(Color.parseColor("#a7a7a7"));
			nameSortText.setTextColor(Color.parseColor("#fe6000"));

			distanceSortButton.setContentDescription("가까운순 정렬 버튼");
			operationSortButton.setContentDescription("이용가능순 정렬 버튼");
			nameSortButton.setContentDescription("선택됨, 가나다순 정렬 버튼");
			if (allHospitals.size() > 0) {
				shownHospitals.clear();
				shownHospitals.addAll(allHospitals);
				Collections.sort(shownHospitals, NAME_ORDER);
			}
		}
		
		// The switch's description and background follow the flag, and the good-first sort runs on
		// top of the main order.
		if (goodHospital) {
			if (goodHospitalSwitch != null)
				goodHospitalSwitch.setContentDescription("켜짐 우선보기 정렬 스위치");
			if (goodHospitalSwitch != null)
				goodHospitalSwitch.setBackgroundResource(R.drawable.btn_control_on);
			Collections.sort(shownHospitals, GOOD_FIRST_ORDER);
		} else {	
			if (goodHospitalSwitch != null)
				goodHospitalSwitch.setContentDescription("꺼짐 우선보기 정렬 스위치");		
			if (goodHospitalSwitch != null)
				goodHospitalSwitch.setBackgroundResource(R.drawable.btn_control_off);
		}
		
		// The adapter is refreshed and scrolled to the top only when there is data; with no
		// results nothing is redrawn.
		if (allHospitals.size() > 0) {
			resultAdapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}

	/**
	 * Collapses the panel. The map becomes movable again and the slide-down plays; when it ends,
	 * the list is hidden, the arrow and label switch to the closed state and the menu bar slides
	 * back in.
	 */
	public void hide() {
		AppConfig.vlog(Log.VERBOSE, "SearchResultmenu hide");
		opened = false;
		if (context instanceof MapSearch) {
			((MapSearch)context).setMapMoveable(true);
		}
		this.startAnimation(slideDownAnimation);
		if (slideDownAnimation != null) {
			slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(listLayout!=null) listLayout.setVisibility(View.GONE);					
					if(menuIcon!=null) menuIcon.setBackgroundResource(R.drawable.btn_arrow_up_terms);					
					if(menuText!=null) menuText.setContentDescription("여기를 누르면 목록이 나타납니다. 버튼");
					if(menuText!=null) menuText.setText("누르면 목록이 나타납니다.");
					if(menuLayout!=null) menuLayout.startAnimation(slideUpAnimation);
				}
			});
		}
		// Shrinks the panel to the bar height straight away, without waiting for the animation to
		// end.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(windowWidth, menuHeight, 1.0f);
		this.setLayoutParams(llp);
	}
	
	/**
	 * Replaces the contents of bscdCodes in place because the spinner adapter keeps a reference to
	 * that same list; reassigning the field would leave the spinner showing the old codes.
	 */
	public void setBSCDCode(ArrayList<BscdInfo> codes) {
		if (bscdCodes.size() > 0)
			bscdCodes.clear();
		
		bscdCodes.addAll(codes);
		bscdAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Entry point for new results, and it creates the HospitalAdapter that the spinner listener
	 * and applySortOption notify. Both lists receive the same items, then applySortOption orders
	 * shownHospitals by the saved options and saves them again.
	 */
	public void setData(ArrayList<Hospital_Info> hospitals, boolean holiday) {
		AppConfig.vlog(Log.VERBOSE, "SearchResultmenu setData");
		this.holiday=holiday;
		allHospitals.clear();
		shownHospitals.clear();
		allHospitals.addAll(hospitals);
		shownHospitals.addAll(hospitals);
		
		// A new adapter is made on each call and bound to shownHospitals, so later in-place
		// changes to that list appear after notifyDataSetChanged.
		resultAdapter = new HospitalAdapter(this.context, R.layout.searchresult_row, shownHospitals);
		if(listView!=null) listView.setAdapter(resultAdapter);
		
		applySortOption(AppConfig.arround_option_SortType, AppConfig.arround_option_good_hospital);
		// Read after sorting; getHeight returns 0 if the bar has not yet been laid out.
		if(menuLayout!=null) menuHeight = menuLayout.getHeight();
	}
	
	/**
	 * Size of the expanded panel; show and the spinner listener apply it as layout params.
	 */
	public void setWindowsSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
	}
	
	/**
	 * Expands the panel. It logs an analytics event, stops map movement and shows the category
	 * spinner only for search type 2, resetting it to all. It then sizes the panel to the window
	 * and brings it in front of its siblings.
	 */
	public void show() {
		Bundle params = new Bundle();
		params.putString("목록열기", "목록열기");
		analytics.logEvent("목록열기", params);
		AppConfig.vlog(Log.VERBOSE, "SearchResultmenu show");
		opened = true;
		if (context instanceof MapSearch) {
			((DaumMapActivity)context).setMapMoveable(false);
		}
		if (2 == AppConfig.arround_option_SearchType)
			bscdSpinner.setVisibility(View.VISIBLE);
		else
			bscdSpinner.setVisibility(View.GONE);
		
		// Resetting to position 0 drops any earlier category filter when the panel reopens.
		bscdSpinner.setSelection(0);
		this.startAnimation(slideUpAnimation);
		
		if(listLayout!=null) listLayout.setVisibility(View.VISIBLE);
		if(menuIcon!=null) menuIcon.setBackgroundResource(R.drawable.btn_arrow_down_terms);
		if(menuText!=null) menuText.setContentDescription("여기를 누르면 목록을 닫습니다. 버튼");
		if(menuText!=null) menuText.setText("누르면 목록을 닫습니다.");
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(windowWidth, windowHeight, 1.0f);
		this.setLayoutParams(llp);
		this.bringToFront();
	}
	
	/**
	 * View holder kept in each row's tag, so findViewById runs once per inflated row.
	 */
	public static class RowHolder {
    	public LinearLayout layout_searchresult_row_row;
    	public LinearLayout ico_searchresult_row_good;
		public TextView tv_searchresult_row_org;
		public TextView tv_searchresult_row_addr;
		public TextView tv_searchresult_row_distance;
		public TextView tv_searchresult_row_er;
		public TextView tv_searchresult_row_da;
		public TextView tv_searchresult_row_operation;
		public TextView tv_searchresult_row_aed;
        public TextView tv_searchresult_row_p;
    }
	
	/**
	 * Adapter over shownHospitals. Rows are recycled, so getView sets each view's visibility and
	 * text in every branch instead of relying on layout defaults.
	 */
	class HospitalAdapter extends ArrayAdapter<Hospital_Info> {
		private LayoutInflater inflater = null;;
		private int rowLayoutId = 0;

		public HospitalAdapter(Context context, int rowLayoutId, ArrayList<Hospital_Info> arr) {
			super(context, rowLayoutId, arr);
			this.inflater = LayoutInflater.from(context);
			this.rowLayoutId = rowLayoutId;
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
			RowHolder holder;
			final Hospital_Info hospital = getItem(position);

			if (convertView == null) {
				holder = new RowHolder();
				// Inflated without a parent, then scaled by ScreenUtil.AdjustScreen for the app
				// screen height before its views are cached.
				convertView = inflater.inflate(rowLayoutId, null);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, convertView);
				holder.layout_searchresult_row_row = (LinearLayout) convertView.findViewById(R.id.layout_searchresult_row_row);
				holder.ico_searchresult_row_good = (LinearLayout) convertView.findViewById(R.id.ico_searchresult_row_good);
				holder.tv_searchresult_row_org = (TextView) convertView.findViewById(R.id.tv_searchresult_row_org);
				holder.tv_searchresult_row_addr = (TextView) convertView.findViewById(R.id.tv_searchresult_row_addr);
				holder.tv_searchresult_row_distance = (TextView) convertView.findViewById(R.id.tv_searchresult_row_distance);
				holder.tv_searchresult_row_operation = (TextView) convertView.findViewById(R.id.tv_searchresult_row_operation);
				holder.tv_searchresult_row_er = (TextView) convertView.findViewById(R.id.tv_searchresult_row_er);
				holder.tv_searchresult_row_da = (TextView) convertView.findViewById(R.id.tv_searchresult_row_da);
				holder.tv_searchresult_row_aed = (TextView) convertView.findViewById(R.id.tv_searchresult_row_aed);
				holder.tv_searchresult_row_p = (TextView) convertView.findViewById(R.id.tv_searchresult_row_p);
				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}
			
			holder.tv_searchresult_row_org.setText(hospital.emogdesc);
			holder.tv_searchresult_row_addr.setText(hospital.addrroad);
			holder.tv_searchresult_row_distance.setText(hospital.distanceStr);

			// 약국: 공공심야/심야 표시
			if (hospital.type == 3 && (hospital.emogplnp.equals("Y") || hospital.isNight.equals("Y"))) {
				// For type 3 the label appears when emogplnp or isNight is "Y". emogplnp is
				// checked first, so a row with both set shows the public night label.
				holder.tv_searchresult_row_p.setVisibility(View.VISIBLE);
				if (hospital.emogplnp.equals("Y")) {
					holder.tv_searchresult_row_p.setText("공공심야약국");
				} else if (hospital.isNight.equals("Y")) {
					holder.tv_searchresult_row_p.setText("심야약국");
				}
			} else {
				holder.tv_searchresult_row_p.setVisibility(View.GONE);
			}


			// A new listener on each bind captures the current hospital, so a recycled row opens
			// the item it now shows. Type 4 goes to DetailAED with aedState added; other types go
			// to HolidayHospital or DetailHospital depending on holiday, with the same base
			// extras.
			holder.layout_searchresult_row_row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if (hospital.type == 4) {
						intent = new Intent(context, DetailAED.class);
						intent.putExtra("type", hospital.type);
						intent.putExtra("name", hospital.emogdesc);
						intent.putExtra("emogcode", hospital.emogcode);
						intent.putExtra("addrroad", hospital.addrroad);
						intent.putExtra("addrlage", hospital.addrlage);
						intent.putExtra("lat", hospital.lat);
						intent.putExtra("lon", hospital.lon);
						intent.putExtra("aedState", hospital.aedState);
					} else {
						if(holiday){
							intent = new Intent(context, HolidayHospital.class);
						}else {
							intent = new Intent(context, DetailHospital.class);
						}
						intent.putExtra("type", hospital.type);
						intent.putExtra("name", hospital.emogdesc);
						intent.putExtra("emogcode", hospital.emogcode);
						intent.putExtra("addrroad", hospital.addrroad);
						intent.putExtra("addrlage", hospital.addrlage);
						intent.putExtra("lat", hospital.lat);
						intent.putExtra("lon", hospital.lon);
					}
					((BaseActivity) context).MoveToActivity(intent);
				}
			});

			// AED
			if (hospital.type == 4) {
				// Type 4 rows hide the good, emergency and other badges. An operationYn of "Y"
				// shows the AED badge; any other value shows grey unavailable text instead.
				holder.ico_searchresult_row_good.setVisibility(View.GONE);
				holder.tv_searchresult_row_er.setVisibility(View.GONE);
				holder.tv_searchresult_row_da.setVisibility(View.GONE);
				if (hospital.operationYn.equals("Y")) {
					holder.tv_searchresult_row_aed.setVisibility(View.VISIBLE);
					holder.tv_searchresult_row_operation.setVisibility(View.GONE);
				} else {
					holder.tv_searchresult_row_aed.setVisibility(View.GONE);
					holder.tv_searchresult_row_operation.setVisibility(View.VISIBLE);
					holder.tv_searchresult_row_operation.setText("AED 사용 불가능");
					holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#A8A8A8"));
				}
			} else {
				// For other types the good icon follows emoggdyn, the status text is green when
				// operationYn is "Y" and grey otherwise, and the two badges follow emogeryn and
				// emogpryn.
				holder.tv_searchresult_row_aed.setVisibility(View.GONE);

				if (hospital.emoggdyn.equals("Y")) {
					holder.ico_searchresult_row_good.setVisibility(View.VISIBLE);
				} else {
					holder.ico_searchresult_row_good.setVisibility(View.GONE);
				}
								
				// 병원 진료 상태
				holder.tv_searchresult_row_operation.setVisibility(View.VISIBLE);
				if (hospital.operationYn.equals("Y")) {
					holder.tv_searchresult_row_operation.setText(hospital.operationMsg);
					holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#7D9724"));
				} else {
					holder.tv_searchresult_row_operation.setText(hospital.operationMsg);
					holder.tv_searchresult_row_operation.setTextColor(Color.parseColor("#A8A8A8"));
				}
				
				// 응급실 가능
				if (hospital.emogeryn.equals("Y")) {
					holder.tv_searchresult_row_er.setVisibility(View.VISIBLE);
				} else {
					holder.tv_searchresult_row_er.setVisibility(View.GONE);
				}
				
				if (hospital.emogpryn.equals("Y")) {
					holder.tv_searchresult_row_da.setVisibility(View.VISIBLE);
				} else {
					holder.tv_searchresult_row_da.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Spinner adapter over the shared bscdCodes list. The closed view and the drop-down rows both
	 * show bscddesc, and item ids are the positions.
	 */
	public class BscdSpinnerAdapter extends BaseAdapter {
		private List<BscdInfo> codes;
		private LayoutInflater inflater;
		private Context context;

		public BscdSpinnerAdapter(Context context, List<BscdInfo> codes) {
			this.context = context;
			this.codes = codes;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			if (codes != null)
				return codes.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Drop-down rows use their own layout and are scaled in the same way as the closed
				// view.
				convertView = inflater.inflate(R.layout.spinner_spinner1_dropdown, parent, false);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, convertView);
			}
			BscdInfo info = codes.get(position);
			TextView text = (TextView)convertView.findViewById(R.id.spinnerText);
			text.setText(info.bscddesc);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_spinner1_normal, parent, false);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, convertView);
			}
			if (codes != null) {
				BscdInfo info = codes.get(position);
				TextView text = (TextView)convertView.findViewById(R.id.spinnerText);
				text.setText(info.bscddesc);
			}
			return convertView;
		}
	}
	
	/**
	 * Ascending by numeric distance; equal distances compare as 0, so a stable sort keeps their
	 * earlier order.
	 */
	private static final Comparator<Hospital_Info> DISTANCE_ORDER = new Comparator<Hospital_Info>() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(Hospital_Info data1, Hospital_Info data2) {
			if (data1.distance < data2.distance)
				return -1;
			else if (data1.distance > data2.distance)
				return 1;
			else
				return 0;
		}
	};
	
	/**
	 * Orders names with the default-locale Collator, so they follow that locale's rules rather
	 * than raw char values.
	 */
	private static final Comparator<Hospital_Info> NAME_ORDER = new Comparator<Hospital_Info>() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(Hospital_Info data1, Hospital_Info data2) {
		    return collator.compare(data1.emogdesc, data2.emogdesc);
		}
	};
	
	/**
	 * The arguments are swapped, giving descending order on operationYn, so "Y" rows come before
	 * "N" rows under alphabetic collation.
	 */
	private static final Comparator<Hospital_Info> OPERATION_ORDER = new Comparator<Hospital_Info>() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(Hospital_Info data1, Hospital_Info data2) {
			return collator.compare(data2.operationYn, data1.operationYn);
		}
	};

	/**
	 * Uses the same swapped comparison on emoggdyn, putting "Y" rows first; it runs as a second
	 * stable pass after the main sort.
	 */
	private static final Comparator<Hospital_Info> GOOD_FIRST_ORDER = new Comparator<Hospital_Info>() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(Hospital_Info data1, Hospital_Info data2) {
			return collator.compare(data2.emoggdyn, data1.emoggdyn);
		}
	};
}
