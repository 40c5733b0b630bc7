/*
 * Side drawer for the app, a custom LinearLayout that inflates its own layout and wires each menu
 * entry to log a Firebase Analytics event and open a screen through the hosting BaseActivity. The
 * constructors call setupViews once, which binds every listener; show then reloads settings, syncs
 * the push switch, optionally resizes spacers and slides the panel in, while hide slides it out
 * and removes it from layout when the animation ends. The host context must be a BaseActivity,
 * since every handler and show casts to it. AppConfig is the shared state: HOLIDAY gates two
 * entries, and PUSH_ENABLE is read, flipped and saved here.
 */
package kr.go.mw.Sidemenu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import kr.go.mw.AED.AED;
import kr.go.mw.EmgCar.EmgCar;
import kr.go.mw.Favorite.Favorite;
import kr.go.mw.FirstAid.FirstAid;
import kr.go.mw.Holiday.HolidaySearch;
import kr.go.mw.Map.MapSearch;
import kr.go.mw.Notice.Notice;
import kr.go.mw.Policy.Policy;
import kr.go.drarenex.R;
import kr.go.mw.Report.Report_AgreeView;
import kr.go.mw.TotalBoard.TotalBoard;
import kr.go.mw.config.AppConfig;
import kr.go.drarenex.DaumMapActivity;
import kr.go.drarenex.BaseActivity;

public class SideMenu extends LinearLayout {

	LinearLayout backgroundLayout,closeButton;
	Context context;
	LinearLayout favoriteButton=null,nearbySearchButton=null,holidaySearchButton=null,firstAidButton=null,cprButton=null,emgCarButton=null;
	ViewGroup mainScreen;
	FrameLayout pushButton=null,totalBoardButton=null,portalButton=null,policyButton=null,noticeButton=null,reportButton=null;
	TextView versionText=null;
	/**
	 * Set true by show and false by hide, at the start of each, so it reflects the requested state
	 * rather than the end of the animation.
	 */
	public boolean opened = false;
	Animation showAnimation=null,hideAnimation=null;
	public void refresh(){
		
	}
	private FirebaseAnalytics analytics;
	/**
	 * Two alternate views of one switch; setPush keeps exactly one of them visible.
	 */
	LinearLayout pushOffButton=null,pushOnButton=null;
	
	/**
	 * The defStyle argument is not passed on, so this behaves like the single-argument
	 * constructor.
	 */
	public SideMenu(Context context,int defStyle) {
		super(context);
		this.context = context;
		// setupViews is skipped in the layout editor preview, where Firebase and the BaseActivity
		// casts in the handlers have nothing to work with.
		if (isInEditMode()==false)
			setupViews();
	}

	public SideMenu(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		if (isInEditMode()==false)
			setupViews();
	}
	
	public SideMenu(Context context) {
		super(context);
		this.context = context;
		if (isInEditMode()==false)
			setupViews();
	}
	

	/**
	 * Runs once per instance from a constructor; the two animations are loaded here and reused by
	 * every later show and hide call.
	 */
	private void setupViews() {
		analytics = FirebaseAnalytics.getInstance(context);
		showAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_right);
		hideAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_left);
		
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added explicitly, so the sidemenu layout
		// becomes this view's single child.
		View view = inflater.inflate(R.layout.sidemenu, this, false);
		addView(view);
		
		backgroundLayout = (LinearLayout)view.findViewById(R.id.layout_sidemenu_bg);
		// Tapping the dimmed area outside the panel closes the menu, the same as the close button.
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
		
		closeButton = (LinearLayout)view.findViewById(R.id.layout_sidemenu_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
		
		favoriteButton = (LinearLayout)view.findViewById(R.id.btn_main);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("즐겨찾기_화면", "즐겨찾기_화면");
				analytics.logEvent("즐겨찾기_화면",params);
				((BaseActivity)context).MoveToActivity(new Intent(context,Favorite.class));
			}
		});
		
		nearbySearchButton = (LinearLayout)view.findViewById(R.id.btn_aroundsearch);
		nearbySearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When HOLIDAY is "Y" this entry only shows a notice popup; the holiday search
				// below uses the opposite test, so at most one of the two searches can be opened
				// at a time.
				if(AppConfig.HOLIDAY.equals("Y")){
					((BaseActivity)context).ShowPopup("알림", "해당 메뉴는 비상진료 기간 동안에는 사용이 불가합니다.");    
				}
				else{
					Bundle params = new Bundle();
					params.putString("내주변찾기_화면", "내주변찾기_화면");
					analytics.logEvent("내주변찾기_화면",params);
					// The map owned by a DaumMapActivity host is released before the search
					// screen, which also shows a map, is started.
					if (context instanceof DaumMapActivity){
						((DaumMapActivity)context).ReleaseMap();
					}
					Intent i = new Intent(context,MapSearch.class);
					i.putExtra("type", 1);
					i.putExtra("title", "내주변찾기");
					i.putExtra("name", "내위치");
					i.putExtra("lat", AppConfig.getLat(context));
					// The search starts from the last position AppConfig stores for this context,
					// labelled as the user's own location.
					i.putExtra("lon", AppConfig.getLon(context));
					((BaseActivity)context).MoveToActivity(i);
				}
			}
		});
		
		holidaySearchButton = (LinearLayout)view.findViewById(R.id.btn_search_holiday);
		holidaySearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirrors the nearby search: same extras and map release, but it opens
				// HolidaySearch only while HOLIDAY is "Y", and otherwise shows a popup.
				if(AppConfig.HOLIDAY.equals("Y")){
					Bundle params = new Bundle();
					params.putString("명절_문여는_기관_화면", "명절_문여는_기관_화면");
					analytics.logEvent("명절_문여는_기관_화면",params);
					if (context instanceof DaumMapActivity){
						((DaumMapActivity)context).ReleaseMap();
					}
					Intent i = new Intent(context,HolidaySearch.class);
					i.putExtra("type", 1);
					i.putExtra("title", "명절찾기");
					i.putExtra("name", "내위치");
					i.putExtra("lat", AppConfig.getLat(context));
					i.putExtra("lon", AppConfig.getLon(context));
					((BaseActivity)context).MoveToActivity(i);
				} else {
					((BaseActivity)context).ShowPopup("알림", "현재 비상진료기관을 운영하지 않습니다.");
				}
			}
		});
		
		pushButton = (FrameLayout)view.findViewById(R.id.btn_push);
		pushOffButton = (LinearLayout)view.findViewById(R.id.btn_push_off);
		pushOnButton = (LinearLayout)view.findViewById(R.id.btn_push_on);
		pushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();

				// Both branches log the same event; only the value passed to setPush differs, so
				// each tap flips the stored setting, e.g. true becomes false.
				if (AppConfig.PUSH_ENABLE){
					params.putString("푸시알람_설정", "푸시알람_설정");
					analytics.logEvent("푸시알람_설정",params);
					setPush(false);
				}else{
					params.putString("푸시알람_설정", "푸시알람_설정");
					analytics.logEvent("푸시알람_설정",params);
					setPush(true);
				}
			}
		});
		
		firstAidButton = (LinearLayout)view.findViewById(R.id.btn_firstaid);
		firstAidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("응급처치요령_화면", "응급처치요령_화면");
				analytics.logEvent("응급처치요령_화면",params);
				Intent i = new Intent(context,FirstAid.class);
				// The type extra is set to 1 here and for TotalBoard; what it selects is decided
				// by the target screen.
				i.putExtra("type",1);
				((BaseActivity)context).MoveToActivity(i);
			}
		});
		
		cprButton = (LinearLayout)view.findViewById(R.id.btn_cpr);
		cprButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("심폐소생술_화면", "심폐소생술_화면");
				analytics.logEvent("심폐소생술_화면",params);
				((BaseActivity)context).MoveToActivity(new Intent(context,AED.class));
			}
		});
		
		emgCarButton = (LinearLayout)view.findViewById(R.id.btn_emgcar);
		emgCarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("민간구급차_검색_화면", "민간구급차_검색_화면");
				analytics.logEvent("민간구급차_검색_화면",params);
				((BaseActivity)context).MoveToActivity(new Intent(context,EmgCar.class));
			}
		});
		
		reportButton = (FrameLayout)view.findViewById(R.id.btn_report);
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("의견올리기_화면", "의견올리기_화면");
				analytics.logEvent("의견올리기_화면",params);

				Intent i = new Intent(context,Report_AgreeView.class);
				((BaseActivity)context).MoveToActivity(i);
			}
		});
		
		totalBoardButton = (FrameLayout)view.findViewById(R.id.btn_totalboard);
		totalBoardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("응급실조건검색_화면", "응급실조건검색_화면");
				analytics.logEvent("응급실조건검색_화면",params);
				Intent i = new Intent(context,TotalBoard.class);
				i.putExtra("type",1);
				((BaseActivity)context).MoveToActivity(i);
			}
		});
		
		portalButton = (FrameLayout)view.findViewById(R.id.btn_potal);
		portalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens an external web address with ACTION_VIEW rather than MoveToActivity; if no
				// installed app can handle it, the exception is logged and the tap does nothing.
				try  {  
					Bundle params = new Bundle();
					params.putString("업무포탈_화면", "업무포탈_화면");
					analytics.logEvent("업무포탈_화면",params);
		            ((BaseActivity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://staff.example:444/mobile/mobile_login.do")));
					
		        }   
		        catch(ActivityNotFoundException e)    
		        {   
		        	AppConfig.vlog(2, "오류 : " + e.getMessage());
		        }
			}
		});
		
		policyButton = (FrameLayout)view.findViewById(R.id.btn_policy);
		policyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle params = new Bundle();
				params.putString("캠페인_화면", "캠페인_화면");
				analytics.logEvent("캠페인_화면",params);
				((BaseActivity)context).MoveToActivity(new Intent(context,Policy.class));
			}
		});
		
		noticeButton = (FrameLayout)view.findViewById(R.id.btn_notice);
		noticeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the analytics call is guarded, so a runtime failure while logging is
				// recorded and the Notice screen still opens.
				try {
					Bundle params = new Bundle();
					params.putString("공지사항_화면", "공지사항_화면");
					analytics.logEvent("공지사항_화면",params);
				}  
		        catch(RuntimeException e)    
		        {   
		        	AppConfig.vlog(2, "오류 : " + e.getMessage());
		        }
				((BaseActivity)context).MoveToActivity(new Intent(context,Notice.class));
			}
		});
		
		// Filled in on every show with "v" followed by the host's version name.
		versionText = (TextView)view.findViewById(R.id.tv_version);
		
		// Gives the background focus after setup, before any entry has requested it.
		backgroundLayout.requestFocusFromTouch();
		backgroundLayout.setFocusableInTouchMode(true);
	}
	
	/**
	 * Called from show only when relayout is true; it reads the host activity's measured heights,
	 * so it depends on BaseActivity having set softkey_height and realHeight.
	 */
	private void adjustScreenLayout(){
		
		// Status bar spacer is shown only on KitKat and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout statuBarScreen = (LinearLayout)findViewById(R.id.layout_statusbar);
			if (statuBarScreen!=null){
				statuBarScreen.setVisibility(View.VISIBLE);
			}
		} else {
			LinearLayout statuBarScreen = (LinearLayout)findViewById(R.id.layout_statusbar);
			if (statuBarScreen!=null){
				statuBarScreen.setVisibility(View.GONE);
			}
		}
		
		int softkey_height = ((BaseActivity)context).softkey_height;
		int realHeight = ((BaseActivity)context).realHeight;
		
		// Spacers apply only when there is a soft-key bar and the real display is taller than the
		// app area, e.g. realHeight 1920, APP_SCREEN_HEIGHT 1794 and softkey_height 126 give a
		// main area of 1794 and a spacer of 126; otherwise the spacer is hidden and the main area
		// keeps its layout height.
		if (softkey_height>0 && realHeight>AppConfig.APP_SCREEN_HEIGHT){
			mainScreen = (FrameLayout)findViewById(R.id.layout_mainscreen);
			if (mainScreen!=null){
				AppConfig.vlog(2, "layout_mainscreen visible : " + AppConfig.APP_SCREEN_HEIGHT);
				ViewGroup.LayoutParams params = mainScreen.getLayoutParams();
				params.height = AppConfig.APP_SCREEN_HEIGHT;
				mainScreen.setLayoutParams(params);
				mainScreen.setVisibility(View.VISIBLE);
			}
			
			LinearLayout softkeyScreen = (LinearLayout)findViewById(R.id.layout_softkey_screen);
			if (softkeyScreen!=null){
				AppConfig.vlog(2, "layout_softkey_screen visible : " + softkey_height);
				ViewGroup.LayoutParams params = softkeyScreen.getLayoutParams();
				params.height = softkey_height;
				softkeyScreen.setLayoutParams(params);
				softkeyScreen.setVisibility(View.VISIBLE);
			}
		}else{
			LinearLayout softkeyScreen = (LinearLayout)findViewById(R.id.layout_softkey_screen);
			if (softkeyScreen!=null){
				softkeyScreen.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Writes the global flag first, so the visibility test below and the following save both use
	 * the new value.
	 */
	private void setPush(boolean enable){
		AppConfig.PUSH_ENABLE = enable;
		
		if (AppConfig.PUSH_ENABLE){
			if(pushOnButton!=null){
				pushOnButton.setVisibility(View.VISIBLE);
				// The content description gives accessibility services the switch state, since
				// only one of the two views is visible.
				pushOnButton.setContentDescription("켜짐, 푸시알람 스위치");
			}
			if(pushOffButton!=null){
				pushOffButton.setVisibility(View.GONE);
			}
		}else{
			if(pushOnButton!=null){
				pushOnButton.setVisibility(View.GONE);
			}
			if(pushOffButton!=null){
				pushOffButton.setVisibility(View.VISIBLE);
				pushOffButton.setContentDescription("꺼짐, 푸시알람 스위치");
			}
		}
		// Persists immediately, so every toggle survives a restart without a separate save step.
		AppConfig.SAVE_SETTING(context);
	}
	
	/**
	 * relayout lets callers skip recomputing the spacer heights when they have not changed.
	 */
	public void show(boolean relayout){
		try {
			Bundle params = new Bundle();
			params.putString("메뉴화면", "메뉴화면");
			analytics.logEvent("메뉴화면",params);
		}  
        catch(RuntimeException e)    
        {   
        	AppConfig.vlog(2, "오류 : " + e.getMessage());
        }
		AppConfig.vlog(2,"SideMenu show");
		opened = true;
		// Reloads stored settings before syncing the switch, so a push change saved elsewhere is
		// shown; setPush then saves the same value again.
		AppConfig.LOAD_SETTING(context);
		setPush(AppConfig.PUSH_ENABLE);
		String version = ((BaseActivity)context).getVersionName();
		versionText.setText("v"+version);
		mainScreen = (FrameLayout)findViewById(R.id.layout_mainscreen);
		if (relayout)
			adjustScreenLayout();
		// The slide-in animation is started before the view is made visible, and bringToFront at
		// the end draws the panel above its sibling views.
		startAnimation(showAnimation);
		setVisibility(View.VISIBLE);
		
		// Focus goes to the first entry for keyboard and accessibility navigation, then the main
		// screen container takes focus from touch.
		if (favoriteButton!=null){
			favoriteButton.setFocusable(true);
			favoriteButton.setFocusableInTouchMode(true);
			favoriteButton.requestFocus();
		}
		
		
		mainScreen.requestFocusFromTouch();
		mainScreen.setFocusableInTouchMode(true);
		
		bringToFront();
	}
	
	/**
	 * Visibility is not changed when hiding starts; the panel stays on screen for the slide-out
	 * and becomes GONE only in onAnimationEnd.
	 */
	public void hide(){
		opened = false;
		startAnimation(hideAnimation);
		if (hideAnimation!=null){
			// A new listener replaces the previous one on each call, so only one GONE callback is
			// registered at any time.
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
		}
	}
}
