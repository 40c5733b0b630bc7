/*
 * A slide-down search filter panel that keeps its choices in AppConfig. show() reloads the
 * spinners, the checkable list and the sort tabs from AppConfig's option lists and stored codes.
 * Spinner positions index straight into the AppConfig lists, so each name list must stay parallel
 * to its list. saveOptions() writes the picked codes and names back and persists them. Listeners
 * cast the context to TotalBoard to refresh the second option list or run the query, so the panel
 * must be hosted by that activity.
 */
package kr.go.mw.TotalBoard;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import kr.go.mw.Custom.TextInputView;
import kr.go.mw.Dto.CheckableNameCode;
import kr.go.drarenex.R;
import kr.go.mw.Report.SpinnerAdapter;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class TotalBoardSearchmenu extends FrameLayout {
	Context context;
	ViewGroup backgroundLayout=null;
	Spinner option1Spinner=null;
	/**
	 * Display names parallel to AppConfig.totalboard_option1_list; the adapter holds this same
	 * list, so setOption clears and refills it in place and then notifies the adapter.
	 */
	ArrayList<String> option1Names = new ArrayList<String>();
	SpinnerAdapter option1Adapter=null;
	Spinner option2Spinner=null;
	ArrayList<String> option2Names = new ArrayList<String>();
	SpinnerAdapter option2Adapter = null;
	Spinner option3Spinner=null;
	ArrayList<String> option3Names = new ArrayList<String>();
	SpinnerAdapter option3Adapter = null;
	ListView bedList = null;
	private BoardRowAdapter rowAdapter = null;
	TextInputView searchInput=null;
	FrameLayout sort1Button = null;
	FrameLayout sort2Button = null;
	TextView sort1Text = null;
	TextView sort2Text = null;
	FrameLayout initButton = null;
	FrameLayout queryButton = null;
	private ViewGroup closeLayout;
	public ViewGroup scroll_layout;

	public boolean opened = false;		//메뉴가 열렀는지 확인하는 변수.
	Animation showAnimation=null;
	Animation hideAnimation=null;
	/**
	 * 1 selects the nearest-location sort tab and 2 the alphabetical tab, as the content
	 * descriptions in setSortOption show; saveOptions stores it in total_board_sort1.
	 */
	int sortOption=1;

	public void refresh() {

	}

	/**
	 * Caches a row's three child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public LinearLayout layout_totalboardsearchmenu_row;
		public LinearLayout cb_totalboardsearchmenu_row;
		public TextView tv_totalboardsearchmenu_row;
	}

	/**
	 * Backs bedList directly with AppConfig.totalboard_option4_list, so toggling checked on those
	 * shared items and calling notifyDataSetChanged redraws the rows.
	 */
	class BoardRowAdapter extends ArrayAdapter<CheckableNameCode> {
		private LayoutInflater inflater = null;
		private int layoutId = 0;
		private Context context = null;

		public BoardRowAdapter(Context context, int layoutId, ArrayList<CheckableNameCode> list) {
			super(context, layoutId, list);
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.layoutId = layoutId;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public CheckableNameCode getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;
			AppConfig.vlog(2, "getView position: " + position);
			final CheckableNameCode bean = getItem(position);

			// A new row is inflated and screen-adjusted only when no recycled view is passed in;
			// recycled rows reuse the holder stored in their tag.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(layoutId, null);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, v);

				holder.layout_totalboardsearchmenu_row = (LinearLayout) v.findViewById(R.id.layout_totalboardsearchmenu_row);
				holder.cb_totalboardsearchmenu_row = (LinearLayout) v.findViewById(R.id.cb_totalboardsearchmenu_row);
				holder.tv_totalboardsearchmenu_row = (TextView) v.findViewById(R.id.tv_totalboardsearchmenu_row);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.tv_totalboardsearchmenu_row.setText(bean.name);
			// The checked flag picks the checkbox drawable and a content description prefix, so
			// screen readers announce "selected" or "not selected" before the name.
			if (bean.checked) {
				holder.cb_totalboardsearchmenu_row.setBackgroundResource(R.drawable.checkbox_p);
				holder.tv_totalboardsearchmenu_row.setContentDescription("선택 함 "+bean.name);
			} else {
				holder.cb_totalboardsearchmenu_row.setBackgroundResource(R.drawable.checkbox_n);
				holder.tv_totalboardsearchmenu_row.setContentDescription("선택 안함 "+bean.name);
			}

			return v;
		}
	}

	/**
	 * Each constructor skips initView in the layout editor, so previews neither inflate the panel
	 * nor touch AppConfig.
	 */
	public TotalBoardSearchmenu(Context context){
		super(context);
		this.context=context;
		if (!isInEditMode()) {
			initView();
		}
	}
	public TotalBoardSearchmenu(Context context, int layout){
		super(context);
		this.context=context;
		if (!isInEditMode()) {
			initView();
		}
	}
	public TotalBoardSearchmenu (Context context, AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		if (!isInEditMode()) {
			initView();
		}
	}

	private void initView() {

		showAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down_visble);
		hideAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_up_gone);

		LayoutInflater Inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added, so the layout's root params are
		// resolved against this FrameLayout.
		View v = Inflater.inflate(R.layout.totalboardsearchmenu, this, false);
		addView(v);

		LinearLayout layout_statusbar;
		// The status bar spacer is shown from KitKat up and hidden below it.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			layout_statusbar = (LinearLayout) v.findViewById(R.id.layout_statusbar);
			if(layout_statusbar!=null){
				layout_statusbar.setVisibility(View.VISIBLE);
			}
		}else{
			layout_statusbar = (LinearLayout) v.findViewById(R.id.layout_statusbar);
			if(layout_statusbar!=null){
				layout_statusbar.setVisibility(View.GONE);
			}
		}

		backgroundLayout = (ViewGroup) v.findViewById(R.id.layout_searchmenu_bg);
		// Consumes clicks on the menu background.
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		option1Spinner = (Spinner)v.findViewById(R.id.sp_totalboard_sp1);
		option1Adapter = new SpinnerAdapter(context,option1Names);
		option1Spinner.setAdapter(option1Adapter);

		option2Spinner = (Spinner)v.findViewById(R.id.sp_totalboard_sp2);
		option2Adapter = new SpinnerAdapter(context,option2Names);
		option2Spinner.setAdapter(option2Adapter);

		option3Spinner = (Spinner)v.findViewById(R.id.sp_totalboard_sp3);
		option3Adapter = new SpinnerAdapter(context,option3Names);
		option3Spinner.setAdapter(option3Adapter);
		// Writes option3's code as soon as the selection changes; the position indexes
		// totalboard_option3_list, which must match option3Names.
		option3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AppConfig.total_board_option3 = AppConfig.totalboard_option3_list.get(position).code;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		bedList= (ListView) v.findViewById(R.id.lv_totalboard_bedlist);
		// Item 0 is the "all" entry. Tapping it checks or unchecks every item. Unchecking any
		// other item also unchecks item 0, but checking items back never re-checks it. Example
		// with [all, A, B] all checked: tap A gives [false, false, true], tap A again gives
		// [false, true, true].
		bedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppConfig.vlog(2,"lv_totalboard_bedlist "+position);
				if(position==0){
					if(AppConfig.totalboard_option4_list.get(position).checked){
						for(int i=0;i<AppConfig.totalboard_option4_list.size();i++){
							AppConfig.totalboard_option4_list.get(i).checked=false;
						}
					}else{
						for(int i=0;i<AppConfig.totalboard_option4_list.size();i++){
							AppConfig.totalboard_option4_list.get(i).checked=true;
						}
					}
				}else{
					if(AppConfig.totalboard_option4_list.get(position).checked){
						AppConfig.totalboard_option4_list.get(position).checked=false;
						AppConfig.totalboard_option4_list.get(0).checked=false;
					}else{
						AppConfig.totalboard_option4_list.get(position).checked=true;
					}
				}

				if(rowAdapter!=null)rowAdapter.notifyDataSetChanged();
			}
		});
		// Stops the enclosing scroll container from taking the gesture, and returns false so the
		// ListView still scrolls and clicks on its own.
		bedList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Created after the click listener is set, which is why that listener checks rowAdapter
		// for null.
		rowAdapter = new BoardRowAdapter(this.context, R.layout.totalboardsearchmenu_row, AppConfig.totalboard_option4_list);
		bedList.setAdapter(rowAdapter);

		searchInput = (TextInputView)v.findViewById(R.id.edt_totalboard_option7);

		sort1Button = (FrameLayout)v.findViewById(R.id.btn_totalboard_sort1);
		sort2Button = (FrameLayout)v.findViewById(R.id.btn_totalboard_sort2);
		sort1Text = (TextView)v.findViewById(R.id.tv_totalboard_sort1);
		sort2Text = (TextView)v.findViewById(R.id.tv_totalboard_sort2);

		sort1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortOption(1);
			}
		});
		sort2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortOption(2);
			}
		});

		initButton = (FrameLayout)v.findViewById(R.id.btn_totalboard_init);
		queryButton = (FrameLayout)v.findViewById(R.id.btn_totalboard_query);

		// Puts every spinner back on its first entry and clears the search text. It sets the
		// stored sort to 1 without calling setSortOption. It then saves the options, rebuilds
		// option2 and runs the query.
		initButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(option1Spinner!=null)option1Spinner.setSelection(0);
				if(option2Spinner!=null)option2Spinner.setSelection(0);
				if(option3Spinner!=null)option3Spinner.setSelection(0);
				if(searchInput!=null)searchInput.setText("");
				sortOption = 1;
				saveOptions();
				// saveOptions has already stored option1's reset code, so the option1 spinner
				// callback sees no change and would leave the old region's districts in option2.
				((TotalBoard)context).SituationSearchFilter2();
				((TotalBoard)context).InquirySituation();

			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first means InquirySituation reads the current on-screen choices from
				// AppConfig.
				saveOptions();

				((TotalBoard)context).InquirySituation();
			}
		});

		option1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The stored code is updated, and option2 is rebuilt, only when the region
				// actually changes, so setOption's own setSelection with the saved code triggers
				// no extra reload.
				String code = AppConfig.totalboard_option1_list.get(position).code;
				if(!code.equals(AppConfig.total_board_option1)){
					AppConfig.total_board_option1=code;
					((TotalBoard)context).SituationSearchFilter2();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		option2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Like option3, option2 is stored on each selection change, indexed into
				// totalboard_option2_list.
				AppConfig.total_board_option2 = AppConfig.totalboard_option2_list.get(position).code;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		closeLayout = (ViewGroup)v.findViewById(R.id.detail_search_close);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the panel and shows the board list again on the activity.
				hide();
				((TotalBoard)context).boardListView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Reads each spinner's position, indexes the matching AppConfig list and stores both its code
	 * and its name. Each list therefore needs an entry at the selected position. After that come
	 * option4, the search text and the sort option, and then everything is persisted through
	 * SAVE_TOTALBAORD_OPTION.
	 */
	private void saveOptions() {
		int selected = 0;
		if(option1Spinner!=null){
			selected = option1Spinner.getSelectedItemPosition();
		}
		AppConfig.total_board_option1 = AppConfig.totalboard_option1_list.get(selected).code;
		AppConfig.total_board_option1_txt = AppConfig.totalboard_option1_list.get(selected).name;
		if(option2Spinner!=null){
			selected = option2Spinner.getSelectedItemPosition();
		}
		AppConfig.total_board_option2 = AppConfig.totalboard_option2_list.get(selected).code;
		AppConfig.total_board_option2_txt = AppConfig.totalboard_option2_list.get(selected).name;
		if(option3Spinner!=null){
			selected = option3Spinner.getSelectedItemPosition();
		}
		AppConfig.total_board_option3 = AppConfig.totalboard_option3_list.get(selected).code;
		AppConfig.total_board_option3_txt = AppConfig.totalboard_option3_list.get(selected).name;
		String selectedCodes = "";
		if(AppConfig.totalboard_option4_list!=null && AppConfig.totalboard_option4_list.size()>0) {
			// If "all" is checked, the code is the literal "all". Otherwise it is the checked
			// codes joined with a trailing comma: checked A and C gives "A,C,", and nothing
			// checked gives "". With an empty or null list the code is also "".
			if(AppConfig.totalboard_option4_list.get(0).checked){
				AppConfig.total_board_option4_txt="실시간 병상정보(전체)";
				AppConfig.total_board_option4 = "all";
			}else {
				AppConfig.total_board_option4_txt="실시간 병상정보(일부)";
				for (int i = 0; i < AppConfig.totalboard_option4_list.size(); i++) {
					if(AppConfig.totalboard_option4_list.get(i).checked){
						selectedCodes += AppConfig.totalboard_option4_list.get(i).code+",";
					}
				}
				AppConfig.total_board_option4 = selectedCodes;
			}
		}else{
			AppConfig.total_board_option4_txt="실시간 병상정보(일부))";
			AppConfig.total_board_option4="";
		}
		// Must run after initView; searchInput is dereferenced without a null check.
		AppConfig.total_board_option7=searchInput.getText();
		AppConfig.total_board_sort1=sortOption;
		AppConfig.SAVE_TOTALBAORD_OPTION(context);

		AppConfig.vlog(2,"옵션4 저장 : "+AppConfig.total_board_option4_txt);
		AppConfig.vlog(2,"옵션4 저장 : "+AppConfig.total_board_option4);
	}

	/**
	 * Rebuilds the option1 and option3 names from AppConfig. It picks the position of the stored
	 * code, defaulting to 0 when no code matches; with duplicate codes the last match wins. It
	 * then notifies the adapters, sets the selections and repaints the sort tabs. Finally it asks
	 * the activity to rebuild option2 for the selected region.
	 */
	public void setOption() {
		option1Names.clear();
		int option1Index=0;
		for(int i=0;i<AppConfig.totalboard_option1_list.size();i++){
			String name =AppConfig.totalboard_option1_list.get(i).name;
			String code =AppConfig.totalboard_option1_list.get(i).code;
			option1Names.add(name);
			if(code.equals(AppConfig.total_board_option1)){
				option1Index=i;
			}
		}

		option3Names.clear();
		int option3Index=0;
		for(int i=0;i<AppConfig.totalboard_option3_list.size();i++){
			String name =AppConfig.totalboard_option3_list.get(i).name;
			String code =AppConfig.totalboard_option3_list.get(i).code;
			option3Names.add(name);
			if(code.equals(AppConfig.total_board_option3)){
				option3Index=i;
			}
		}
		if(option1Adapter!=null)option1Adapter.notifyDataSetChanged();
		if(option3Adapter!=null)option3Adapter.notifyDataSetChanged();
		if(rowAdapter!=null)rowAdapter.notifyDataSetChanged();
		// Selections are set after notifyDataSetChanged so the index refers to the refilled names.
		if(option1Spinner!=null)option1Spinner.setSelection(option1Index);
		if(option3Spinner!=null)option3Spinner.setSelection(option3Index);
		setSortOption(AppConfig.total_board_sort1);
		((TotalBoard)context).SituationSearchFilter2();

	}

	/**
	 * Same rebuild as setOption for the second spinner alone: it refills option2Names from
	 * totalboard_option2_list and selects the entry whose code equals total_board_option2, or the
	 * first entry.
	 */
	public void setOption2() {
		AppConfig.vlog(2,"setOption2 Config.total_board_option2 : "+AppConfig.total_board_option2);
		option2Names.clear();
		int index=0;
		for(int i=0;i<AppConfig.totalboard_option2_list.size();i++){
			String name =AppConfig.totalboard_option2_list.get(i).name;
			String code =AppConfig.totalboard_option2_list.get(i).code;
			AppConfig.vlog(2,"setOption2 : "+name);

			option2Names.add(name);
			if(code.equals(AppConfig.total_board_option2)){
				index=i;
			}
			AppConfig.vlog(2,"setOption2 list : "+name);
		}
		if(option2Adapter!=null)option2Adapter.notifyDataSetChanged();
		if(option2Spinner!=null)option2Spinner.setSelection(index);
	}

	/**
	 * Any value is stored, but only 1 and 2 change the tabs: the chosen tab gets the orange
	 * background and text, the other is cleared to grey. Only the first branch guards against null
	 * views.
	 */
	public void setSortOption(int sortOption) {
		this.sortOption = sortOption;
		if(sortOption==1){
			if(sort1Button!=null){
				sort1Button.setBackgroundResource(R.drawable.btn_tab_orange_p);
				sort1Button.setContentDescription("선택됨, 가까운 위치순 정렬 버튼");
			}
			if(sort2Button!=null){
				sort2Button.setBackgroundResource(0);
				sort2Button.setContentDescription("가나다순 정렬 버튼");
			}
			if(sort1Text!=null)sort1Text.setTextColor(Color.parseColor("#FE6000"));
			if(sort2Text!=null)sort2Text.setTextColor(Color.parseColor("#a7a7a7"));
		}else if(sortOption==2){
			sort1Button.setBackgroundResource(0);
			sort1Text.setTextColor(Color.parseColor("#a7a7a7"));
			sort2Button.setBackgroundResource(R.drawable.btn_tab_orange_p);
			sort2Text.setTextColor(Color.parseColor("#FE6000"));
			sort1Button.setContentDescription("가까운 위치순 정렬 버튼");
			sort2Button.setContentDescription("선택됨, 가나다순 정렬 버튼");
		}
	}

	//보여줄때 애니메이션 조합..
	public void show(){
		// Marks the panel open, starts the slide-down and brings it above its siblings. setOption
		// then reloads the controls from AppConfig, so unsaved edits from an earlier opening are
		// discarded. Focus moves to the background layout.
		AppConfig.vlog(2,"TotalBoardSearchmenu show");
		opened = true;
		startAnimation(showAnimation);
		setVisibility(VISIBLE);
		bringToFront();
		setOption();
		if(backgroundLayout!=null){
			backgroundLayout.setFocusableInTouchMode(true);
			backgroundLayout.requestFocus();
		}
	}
	/**
	 * Visibility turns GONE only in onAnimationEnd, so the slide-up stays visible while it plays;
	 * opened is cleared at once.
	 */
	public void hide(){
		opened = false;
		startAnimation(hideAnimation);
		if(hideAnimation!=null)
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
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
}
