/*
 * Runs a three-tab screen for sending opinions to the server: tab 1 sends notes about one picked
 * hospital (opinionType "H"), tab 2 sends general notes ("E"), and tab 3 sends a hospital
 * contact's changes to weekly hours, Sunday weeks, tags and up to three photos ("M"). onResume
 * fetches the opinion categories, and their response rebuilds the current tab through switchTab so
 * each row's spinner can list them. Picking a hospital in ReportSearch returns through
 * onActivityResult, which fills emogCode and friends; on tab 3 it then fetches the stored hours.
 * Each request first clears AppConfig's shared parameter buffer and then refills it, so requests
 * must be built one at a time. Tab 3 uploads its photos first and saves only when the upload
 * succeeds.
 */
package kr.go.mw.Report;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.Custom.TextInputView;
import kr.go.mw.Dto.CategoryContent;
import kr.go.mw.Dto.NameCode;
import kr.go.mw.Popup.ReportTimePopup;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.mw.config.AppConfig;
import kr.go.mw.model.BaseResponse;
import kr.go.mw.model.ListResponse;
import kr.go.mw.net.FormRequest;
import kr.go.mw.net.ImageUploadTask;
import kr.go.mw.location.BitmapUtil;
import kr.go.mw.location.InputValidator;
import kr.go.mw.location.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch on view id handles the back button, the tabs, search, add-row, submit,
 * the two template time fields and the weekday and holiday copy buttons. Photo, Sunday,
 * pass-toggle and per-day time views get their own anonymous listeners.
 */
public class Report extends BaseActivity implements OnClickListener {

	LinearLayout backButton = null;

	/**
	 * When this menu is open, onBackPressed hides it instead of finishing the activity.
	 */
	public SideMenu menubar_sidemenu = null;

	// 상단 구분 텝 버튼들
	FrameLayout reportTab1Button = null;
	FrameLayout reportTab2Button = null;
	FrameLayout reportTab3Button = null;

	TextView reportTab1Text = null;
	TextView reportTab2Text = null;
	TextView reportTab3Text = null;

	LinearLayout reportTab1Arrow = null;
	LinearLayout reportTab2Arrow = null;
	LinearLayout reportTab3Arrow = null;

	// 각 텝별 내용 묶음
	FrameLayout report1Layout = null;
	FrameLayout report2Layout = null;
	FrameLayout report3Layout = null;

	// 탭1 병의원 이름
	TextView report1NameText = null;
	FrameLayout report1SearchButton = null;
	ImageButton report1SubmitButton = null;

	TextView report1EmogNameText = null;
	TextView report1EmogAddrText = null;
	TextView report1EmogTelText = null;

	LinearLayout report1ExtraLayout = null;
	LayoutInflater inflater1 = null;
	LinearLayout report1ExtraAddButton = null;

	/**
	 * Filled from the hList part of the category response and never cleared; a spinner position
	 * pos maps back to categories1.get(pos).code because getCategoryNames keeps list order.
	 */
	ArrayList<NameCode> categories1 = new ArrayList<NameCode>();
	/**
	 * Holds one CategoryContent per row shown in report1ExtraLayout. A row's position in this list
	 * is the index its listeners captured, so rows must only ever be appended or all cleared
	 * together.
	 */
	ArrayList<CategoryContent> opinions1 = new ArrayList<CategoryContent>();

	// 이메일
	TextInputView report1EmailInput = null;
	// 전화번호
	TextInputView report1PhoneInput = null;

	// 전송버튼
	ImageButton report2SubmitButton = null;

	/**
	 * Filled from the eList part of the category response; the tab 2 counterparts of categories1
	 * and opinions1.
	 */
	ArrayList<NameCode> categories2 = new ArrayList<NameCode>();
	ArrayList<CategoryContent> opinions2 = new ArrayList<CategoryContent>();

	LinearLayout report2ExtraLayout = null;
	LayoutInflater inflater2 = null;
	LinearLayout report2ExtraAddButton = null;
	TextInputView report2EmailInput = null;
	TextInputView report2PhoneInput = null;
	
	// 탭3 텍스트정보
	TextView report3NameText = null;
	FrameLayout report3SearchButton = null;
	ImageButton report3SubmitButton = null;
	TextView report3EmogNameText = null;
	TextView report3EmogAddrText = null;
	TextView report3EmogTelText = null;
	/**
	 * Sets the size of tagInputs; collectTags, applyTagsToInputs and the reset in switchTab all
	 * loop up to this count.
	 */
	int tagCount = 3;
	TextInputView[] tagInputs = new TextInputView[tagCount];

	TextView startTimeText = null;
	TextView endTimeText = null;
	FrameLayout normalDayButton = null;
	FrameLayout holidayButton = null;
	/**
	 * One button per Sunday week; its content description reads "1주" to "5주" for indices 0 to 4,
	 * matching sundayFlags.
	 */
	FrameLayout[] sundayButtons = new FrameLayout[5];
	/**
	 * Only slots 0 to 4 are assigned, one per Sunday button.
	 */
	TextView[] sundayTexts = new TextView[8];
	/**
	 * Index 0 to 4 is Monday to Friday, 5 is Saturday, 6 is Sunday and 7 is the holiday row,
	 * following the field names read in onDayTimeResponse.
	 */
	TextView[] dayStartTexts = new TextView[8];
	TextView[] dayEndTexts = new TextView[8];

	// 담당자 정보
	TextInputView report3NameInput = null;
	TextInputView report3PhoneInput = null;

	// 진료시간 수정 없음 스위치
	LinearLayout dayPassToggle = null;

	ImageView image1View = null;
	ImageView image2View = null;
	ImageView image3View = null;
	TextView image1Text = null;
	TextView image2Text = null;
	TextView image3Text = null;

	FrameLayout image1Button = null;
	FrameLayout image2Button = null;
	FrameLayout image3Button = null;

	FrameLayout image1DeleteButton = null;
	FrameLayout image2DeleteButton = null;
	FrameLayout image3DeleteButton = null;

	/**
	 * Slot i holds the resized preview for photo i+1 and imagePaths slot i its file path. A null
	 * bitmap means the slot is empty, and uploadImages and the tab 3 submit check only the
	 * bitmaps.
	 */
	Bitmap[] bitmaps = new Bitmap[3];
	String[] imagePaths = new String[3];
	/**
	 * These three codes and pickRequestCode are all distinct, so onActivityResult can tell which
	 * picker returned.
	 */
	int requestImage1 = 9001;
	int requestImage2 = 9002;
	int requestImage3 = 9003;

	/**
	 * Either flag unlocks the tab 3 inputs through updateSubmitClickable and allows the tab 3
	 * submit. Time edits set dataChanged, the pass toggle flips dayPassOn, and switchTab(3) resets
	 * both.
	 */
	boolean dayPassOn = false;
	boolean dataChanged = false;

	/**
	 * Tags joined with commas: loaded from the server in onDayTimeResponse, split into the inputs
	 * by applyTagsToInputs and rebuilt by collectTags on submit.
	 */
	String emogTag = "";
	/**
	 * "Y" marks a Sunday week as open. updateSundayToggle shows any other value as off.
	 */
	String[] sundayFlags = { "N", "N", "N", "N", "N" };
	/**
	 * Times as shown in the day text views, for example "08:30"; saveReport3 removes the colons
	 * before sending. An empty string means no time set.
	 */
	String[] dayStartTimes = { "", "", "", "", "", "", "", "" };
	String[] dayEndTimes = { "", "", "", "", "", "", "", "" };

	/**
	 * switchTab keeps this current. onCategoryResponse rebuilds this tab, and onActivityResult
	 * uses it to choose which hospital labels to refresh.
	 */
	int currentTab = 1;
	/**
	 * Caps the opinion rows per tab: with 3 rows present the add button refuses a fourth.
	 */
	int maxExtraRows = 3;

	/**
	 * Created in onCreate; onDestroy cancels every pending request and stops it.
	 */
	private RequestQueue requestQueue;

	// 병의원 정보
	String emogName = "";
	/**
	 * An empty emogCode means no hospital is picked yet, and most tab 1 and tab 3 actions refuse
	 * to run. Some gates test equals("") and others length() < 2, so a one-character code passes
	 * the first kind but not the submits.
	 */
	String emogCode = "";
	String emogAddr = "";
	String emogTel = "";

	// 저장할때 담당자
	String reportName = "";
	String reportPhone = "";

	// 병의원 검색 페이지 띄우기용
	int pickRequestCode = 0x1104;

	/**
	 * Returns names in list order so spinner positions line up with the categories list; returns
	 * null for any report number other than 1 or 2.
	 */
	private ArrayList<String> getCategoryNames(int report) {
		ArrayList<String> names = new ArrayList<String>();

		ArrayList<NameCode> categories = null;
		if (report == 1)
			categories = categories1;
		else if (report == 2)
			categories = categories2;
		else
			return null;

		for (int i = 0; i < categories.size(); i++) {
			names.add(categories.get(i).name);
		}
		return names;
	}

	/**
	 * Removes every colon, so "08:30" becomes "0830" and "" stays "".
	 */
	private String stripColons(String s) {
		return s.replaceAll(":", "");
	}

	// 입력된 태그들을 쉼표로 이어 붙인다
	private String collectTags() {
		// Skips empty inputs: tags "a", "" and "b" build "a,b," and the trailing comma is then cut
		// to give "a,b". All inputs empty give "".
		String result = "";
		String tag = "";

		for(int i=0; i<tagCount; i++)
		{
			tag = tagInputs[i].getText();
			AppConfig.vlog(2, "tag : " + tag);
			if(tag.length() != 0)
			{
				result = result + tag + ",";
				AppConfig.vlog(2, "result : " + result);
			}
		}
		if(result.length() > 0)
			result = result.substring(0, result.length()-1);
		
		AppConfig.vlog(2, "result1 : " + result);
		
		return result;
	}

	/**
	 * Binds tab 1's views and routes its buttons to onClick. It must run after setContentView and
	 * before any switchTab, which reads these fields.
	 */
	private void initReport1Views() {
		// 탭1 버튼, 텍스트 모으기
		report1NameText = (TextView) findViewById(R.id.tv_report1_name);
		report1SearchButton = (FrameLayout) findViewById(R.id.btn_report1_search);
		report1SubmitButton = (ImageButton) findViewById(R.id.btn_report1_submit);

		report1EmogNameText = (TextView) findViewById(R.id.tv_report1_emogname);
		report1EmogAddrText = (TextView) findViewById(R.id.tv_report1_emogaddr);
		report1EmogTelText = (TextView) findViewById(R.id.tv_report1_emogtel);

		// 추가 버튼 속성 만들기
		report1ExtraLayout = (LinearLayout) findViewById(R.id.layout_report1_extra);
		// Used by addReport1ExtraRow; if it were null, rows would still be added to opinions1 but
		// not shown.
		inflater1 = getLayoutInflater();
		report1ExtraAddButton = (LinearLayout) findViewById(R.id.btn_report1_extra_add);

		report1SearchButton.setOnClickListener(this);
		report1SubmitButton.setOnClickListener(this);
		report1ExtraAddButton.setOnClickListener(this);

		report1EmailInput = (TextInputView) findViewById(R.id.edt_report1_email);
		report1PhoneInput = (TextInputView) findViewById(R.id.edt_report1_phone);

	}

	/**
	 * Binds tab 2's views; this tab has no hospital labels or search button.
	 */
	private void initReport2Views() {
		report2ExtraLayout = (LinearLayout) findViewById(R.id.layout_report2_extra);
		inflater2 = getLayoutInflater();
		report2ExtraAddButton = (LinearLayout) findViewById(R.id.btn_report2_extra_add);

		report2SubmitButton = (ImageButton) findViewById(R.id.btn_report2_submit);

		// 추가 버튼 속성 만들기

		report2ExtraAddButton.setOnClickListener(this);
		report2SubmitButton.setOnClickListener(this);

		report2EmailInput = (TextInputView) findViewById(R.id.edt_report2_email);
		report2PhoneInput = (TextInputView) findViewById(R.id.edt_report2_phone);

	}

	/**
	 * Binds tab 3's views and wires the listeners that edit the shared hours state: Sunday week
	 * buttons, photo pickers and delete buttons, the pass toggle and the per-day time fields.
	 */
	private void initReport3Views() {
		// 탭3 버튼, 텍스트 모으기

		report3NameText = (TextView) findViewById(R.id.tv_report3_name);
		report3SearchButton = (FrameLayout) findViewById(R.id.btn_report3_search);
		report3SubmitButton = (ImageButton) findViewById(R.id.btn_report3_submit);

		report3SearchButton.setOnClickListener(this);
		report3SubmitButton.setOnClickListener(this);

		report3EmogNameText = (TextView) findViewById(R.id.tv_report3_emogname);
		report3EmogAddrText = (TextView) findViewById(R.id.tv_report3_emogaddr);
		report3EmogTelText = (TextView) findViewById(R.id.tv_report3_emogtel);

		tagInputs[0] = (TextInputView) findViewById(R.id.edt_report3_tag1);
		tagInputs[1] = (TextInputView) findViewById(R.id.edt_report3_tag2);
		tagInputs[2] = (TextInputView) findViewById(R.id.edt_report3_tag3);

		startTimeText = (TextView) findViewById(R.id.tv_report3_start);
		endTimeText = (TextView) findViewById(R.id.tv_report3_end);

		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);

		normalDayButton = (FrameLayout) findViewById(R.id.btn_report3_normalday);
		holidayButton = (FrameLayout) findViewById(R.id.btn_report3_holiday);

		normalDayButton.setOnClickListener(this);
		holidayButton.setOnClickListener(this);

		sundayButtons[0] = (FrameLayout) findViewById(R.id.btn_report3_sunday1);
		sundayButtons[1] = (FrameLayout) findViewById(R.id.btn_report3_sunday2);
		sundayButtons[2] = (FrameLayout) findViewById(R.id.btn_report3_sunday3);
		sundayButtons[3] = (FrameLayout) findViewById(R.id.btn_report3_sunday4);
		sundayButtons[4] = (FrameLayout) findViewById(R.id.btn_report3_sunday5);

		sundayTexts[0] = (TextView) findViewById(R.id.tv_report3_sunday1);
		sundayTexts[1] = (TextView) findViewById(R.id.tv_report3_sunday2);
		sundayTexts[2] = (TextView) findViewById(R.id.tv_report3_sunday3);
		sundayTexts[3] = (TextView) findViewById(R.id.tv_report3_sunday4);
		sundayTexts[4] = (TextView) findViewById(R.id.tv_report3_sunday5);

		for (int i = 0; i < 5; i++) {
			// The loop variable is copied to a final local so each anonymous listener keeps its
			// own week index.
			final int sundayNo = i;
			sundayButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (emogCode.equals("")) {
						ShowPopup("알림", "먼저 병원명 검색을 해주세요.");
						return;
					}

					// Turning a week on needs both Sunday times (index 6) at least 4 characters
					// long, such as "09:30" and "18:00". Turning it off needs nothing.
					if (sundayFlags[sundayNo].equals("N")) {
						if (dayStartTimes[6].length() < 4
								|| dayEndTimes[6].length() < 4) {
							ShowPopup("알림", "일요일 진료시간을 입력해 주세요.");
							return;
						}
						sundayFlags[sundayNo] = "Y";
					} else {
						sundayFlags[sundayNo] = "N";
					}

					// Any week change counts as a data change and unlocks the remaining tab 3
					// inputs.
					updateSundayToggle(sundayNo, sundayFlags[sundayNo]);
					dataChanged = true;
					updateSubmitClickable();
				}
			});
		}

		dayStartTexts[0] = (TextView) findViewById(R.id.tv_report3_day1_start);
		dayStartTexts[1] = (TextView) findViewById(R.id.tv_report3_day2_start);
		dayStartTexts[2] = (TextView) findViewById(R.id.tv_report3_day3_start);
		dayStartTexts[3] = (TextView) findViewById(R.id.tv_report3_day4_start);
		dayStartTexts[4] = (TextView) findViewById(R.id.tv_report3_day5_start);
		dayStartTexts[5] = (TextView) findViewById(R.id.tv_report3_day6_start);
		dayStartTexts[6] = (TextView) findViewById(R.id.tv_report3_day7_start);
		dayStartTexts[7] = (TextView) findViewById(R.id.tv_report3_day8_start);

		dayEndTexts[0] = (TextView) findViewById(R.id.tv_report3_day1_end);
		dayEndTexts[1] = (TextView) findViewById(R.id.tv_report3_day2_end);
		dayEndTexts[2] = (TextView) findViewById(R.id.tv_report3_day3_end);
		dayEndTexts[3] = (TextView) findViewById(R.id.tv_report3_day4_end);
		dayEndTexts[4] = (TextView) findViewById(R.id.tv_report3_day5_end);
		dayEndTexts[5] = (TextView) findViewById(R.id.tv_report3_day6_end);
		dayEndTexts[6] = (TextView) findViewById(R.id.tv_report3_day7_end);
		dayEndTexts[7] = (TextView) findViewById(R.id.tv_report3_day8_end);

		// 담당자 정보

		report3NameInput = (TextInputView) findViewById(R.id.edt_report3_name);
		report3PhoneInput = (TextInputView) findViewById(R.id.edt_report3_phone);

		// 진료시간 수정 없음 스위치

		dayPassToggle = (LinearLayout) findViewById(R.id.btn_report3_day_pass);

		// 병의원 의견 이미지1
		// 병의원 의견 이미지2
		// 병의원 의견 이미지3

		image1View = (ImageView) findViewById(R.id.iv_report3_img1);
		image2View = (ImageView) findViewById(R.id.iv_report3_img2);
		image3View = (ImageView) findViewById(R.id.iv_report3_img3);

		image1Text = (TextView) findViewById(R.id.tv_report3_img1);
		image2Text = (TextView) findViewById(R.id.tv_report3_img2);
		image3Text = (TextView) findViewById(R.id.tv_report3_img3);

		image1Button = (FrameLayout) findViewById(R.id.btn_report3_img1);
		image2Button = (FrameLayout) findViewById(R.id.btn_report3_img2);
		image3Button = (FrameLayout) findViewById(R.id.btn_report3_img3);

		image1DeleteButton = (FrameLayout) findViewById(R.id.btn_report3_img1_del);
		image2DeleteButton = (FrameLayout) findViewById(R.id.btn_report3_img2_del);
		image3DeleteButton = (FrameLayout) findViewById(R.id.btn_report3_img3_del);

		image1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system image picker. The request code tells onActivityResult to fill
				// slot 0; image2Button and image3Button do the same for slots 1 and 2.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, requestImage1);
			}
		});

		image2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, requestImage2);
			}
		});

		image3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, requestImage3);
			}
		});

		image1DeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (image1View != null) {
					image1View.setImageBitmap(null);
					image1View.setVisibility(View.GONE);
				}
				if (image1DeleteButton != null) {
					image1DeleteButton.setVisibility(View.GONE);
				}
				// Clearing the path and bitmap together drops the photo from the next upload,
				// since uploadImages only sends non-null bitmaps.
				imagePaths[0] = "";
				bitmaps[0] = null;
				if (image1Text != null) {
					image1Text.setText("병의원·약국 이미지 1번");
					image1Text.setVisibility(View.VISIBLE);
				}
				if (image1Button != null) {
					image1Button.setVisibility(View.VISIBLE);
				}
			}
		});

		image2DeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (image2View != null) {
					image2View.setImageBitmap(null);
					image2View.setVisibility(View.GONE);
				}
				if (image2DeleteButton != null) {
					image2DeleteButton.setVisibility(View.GONE);
				}
				imagePaths[1] = "";
				bitmaps[1] = null;
				if (image2Text != null) {
					image2Text.setText("병의원·약국 이미지 2번");
					image2Text.setVisibility(View.VISIBLE);
				}
				if (image2Button != null) {
					image2Button.setVisibility(View.VISIBLE);
				}
			}
		});

		image3DeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (image3View != null) {
					image3View.setImageBitmap(null);
					image3View.setVisibility(View.GONE);
				}
				if (image3DeleteButton != null) {
					image3DeleteButton.setVisibility(View.GONE);
				}
				imagePaths[2] = "";
				bitmaps[2] = null;
				if (image3Text != null) {
					image3Text.setText("병의원·약국 이미지 3번");
					image3Text.setVisibility(View.VISIBLE);
				}
				if (image3Button != null) {
					image3Button.setVisibility(View.VISIBLE);
				}
			}
		});

		// 진료시간 수정 없음 스위치 토글
		dayPassToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (emogCode.equals("")) {
					ShowPopup("알림", "먼저 병원명 검색을 해주세요.");
					return;
				}

				// Flips only dayPassOn and leaves dataChanged alone; updateSubmitClickable then
				// unlocks the inputs while either flag is set.
				if (dayPassOn == true) {
					dayPassOn = false;
					if (dayPassToggle != null) {
						dayPassToggle
								.setBackgroundResource(R.drawable.toggle_switch_off);
						dayPassToggle.setContentDescription("꺼짐, 진료시간 수정 없음 스위치");
					}
				} else {
					dayPassOn = true;
					if (dayPassToggle != null) {
						dayPassToggle
								.setBackgroundResource(R.drawable.toggle_switch_on);
						dayPassToggle.setContentDescription("켜짐, 진료시간 수정 없음 스위치");
					}
				}
				updateSubmitClickable();
			}
		});

		for (int i = 0; i < 8; i++) {
			// Starts every day empty; switchTab(3) and onDayTimeResponse later refill these
			// arrays.
			dayStartTimes[i] = "";
			dayEndTimes[i] = "";

			// Final copy so each pair of day listeners edits its own index.
			final int dayNo = i;
			
			dayStartTexts[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showStartTimePopup(dayNo);
				}
			});
			dayEndTexts[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showEndTimePopup(dayNo);
				}
			});
		}
	}

	private void showEndTimePopup(final int index) {
		// Blocks the popup until a hospital is picked, since the hours belong to emogCode.
		if (emogCode.equals("")) {
			ShowPopup("알림", "먼저 병원명 검색을 해주세요.");
			return;
		}

		ReportTimePopup timePopup = new ReportTimePopup(mContext);

		// 초기화
		timePopup.btn1_Click = new ReportTimePopup.ClickListener() {

			@Override
			public void onClick() {
				dayStartTimes[index] = "";
				dayStartTexts[index].setText(dayStartTimes[index]);
				dayEndTimes[index] = "";
				dayEndTexts[index].setText(dayEndTimes[index]);

				dataChanged = true;
				updateSubmitClickable();

			}

		};

		// The second button's handling is in EndTimeClickListener, which receives this activity
		// and the day index.
		timePopup.btn2_Click = new EndTimeClickListener(this, index);

		timePopup.show();

	}
	
	/**
	 * Mirror of showEndTimePopup for the start time. Its clear button also resets the end text's
	 * accessibility description.
	 */
	private void showStartTimePopup(final int index) {
		if (emogCode.equals("")) {
			ShowPopup("알림", "먼저 병원명 검색을 해주세요.");
			return;
		}

		ReportTimePopup timePopup = new ReportTimePopup(mContext);

		// 초기화
		timePopup.btn1_Click = new ReportTimePopup.ClickListener() {

			@Override
			public void onClick() {
				dayStartTimes[index] = "";
				dayStartTexts[index].setText(dayStartTimes[index]);
				dayEndTimes[index] = "";
				dayEndTexts[index].setText(dayEndTimes[index]);
				dayEndTexts[index].setContentDescription("종료시간 " + dayEndTimes[index]);

				dataChanged = true;
				updateSubmitClickable();

			}

		};

		timePopup.btn2_Click = new StartTimeClickListener(this, index);

		timePopup.show();

	}
	
	

	/**
	 * Makes tabNo current and shows its layout, arrow and highlighted title, then resets that
	 * tab's working state. Tab 1 and tab 2 restart with one empty opinion row. Tab 3 restores the
	 * template times, clears hours, tags, photos and flags, then refetches the hospital's stored
	 * hours. Any typed but unsent input on the target tab is lost.
	 */
	private void switchTab(int tabNo) {
		currentTab = tabNo;

		if (tabNo == 1) {
			// 접근성 : 텝버튼별 접근성 설명 바꿔줌
			if( reportTab1Button != null ) {
				reportTab1Button.setContentDescription("선택됨, 병의원·약국 정보 수정 탭");
			}
			if( reportTab2Button != null ) {
				reportTab2Button.setContentDescription("기타의견 탭");
			}
			if( reportTab3Button != null ) {
				reportTab3Button.setContentDescription("병의원·약국 관계자 탭");
			}

			if (reportTab1Text != null) {
				reportTab1Text.setTextColor(Color.parseColor("#FFFFFF"));
			}
			if (reportTab2Text != null) {
				reportTab2Text.setTextColor(Color.parseColor("#A8A8A8"));
			}
			if (reportTab3Text != null) {
				reportTab3Text.setTextColor(Color.parseColor("#A8A8A8"));
			}

			if (report1Layout != null) {
				report1Layout.setVisibility(View.VISIBLE);
			}
			if (report2Layout != null) {
				report2Layout.setVisibility(View.GONE);
			}
			if (report3Layout != null) {
				report3Layout.setVisibility(View.GONE);
			}

			if (reportTab1Arrow != null) {
				reportTab1Arrow.setVisibility(View.VISIBLE);
			}
			if (reportTab2Arrow != null) {
				reportTab2Arrow.setVisibility(View.GONE);
			}
			if (reportTab3Arrow != null) {
				reportTab3Arrow.setVisibility(View.GONE);
			}

			// Clearing the list and removing every row together keeps row positions equal to list
			// indices; addReport1ExtraRow then adds the single empty row the tab starts with.
			opinions1.clear();

			if (report1ExtraLayout != null) {
				report1ExtraLayout.removeAllViews();
			}

			addReport1ExtraRow();

			// Refreshes the hospital labels, since a search made while another tab was showing
			// updates only the fields and not these views.
			if (report1NameText != null) {
				report1NameText.setText(emogName); // 병의원명
			}
			if (report1EmogNameText != null) {
				report1EmogNameText.setText(emogName);
			}
			if (report1EmogAddrText != null) {
				report1EmogAddrText.setText(emogAddr); // 병의원 주소
			}
			if (report1EmogTelText != null) {
				report1EmogTelText.setText(emogTel); // 병의원 전화번호
			}

		} else if (tabNo == 2) {
			
			// 접근성 : 텝버튼별 접근성 설명 바꿔줌
			reportTab1Button.setContentDescription("병의원·약국 정보 수정 탭");
			reportTab2Button.setContentDescription("선택됨, 기타의견 탭");
			reportTab3Button.setContentDescription("병의원·약국 관계자 탭");
			
			reportTab1Text.setTextColor(Color.parseColor("#A8A8A8"));
			reportTab2Text.setTextColor(Color.parseColor("#FFFFFF"));
			reportTab3Text.setTextColor(Color.parseColor("#A8A8A8"));

			report1Layout.setVisibility(View.GONE);
			report2Layout.setVisibility(View.VISIBLE);
			report3Layout.setVisibility(View.GONE);

			reportTab1Arrow.setVisibility(View.GONE);
			reportTab2Arrow.setVisibility(View.VISIBLE);
			reportTab3Arrow.setVisibility(View.GONE);

			// Same reset as tab 1, with the tab 2 list and rows.
			opinions2.clear();
			
			if (report2ExtraLayout != null) {
				report2ExtraLayout.removeAllViews();
			}

			report2ExtraLayout.removeAllViews();
			addReport2ExtraRow();

		} else if (tabNo == 3) {
			
			// 접근성 : 텝버튼별 접근성 설명 바꿔줌
			reportTab1Button.setContentDescription("병의원·약국 정보 수정 탭");
			reportTab2Button.setContentDescription("기타의견 탭");
			reportTab3Button.setContentDescription("선택됨, 병의원·약국 관계자 탭");
			
			reportTab1Text.setTextColor(Color.parseColor("#A8A8A8"));
			reportTab2Text.setTextColor(Color.parseColor("#A8A8A8"));
			reportTab3Text.setTextColor(Color.parseColor("#FFFFFF"));

			report1Layout.setVisibility(View.GONE);
			report2Layout.setVisibility(View.GONE);
			report3Layout.setVisibility(View.VISIBLE);

			reportTab1Arrow.setVisibility(View.GONE);
			reportTab2Arrow.setVisibility(View.GONE);
			reportTab3Arrow.setVisibility(View.VISIBLE);

			if (report3NameText != null) {
				report3NameText.setText(emogName); // 병의원명
			}
			if (report3EmogNameText != null) {
				report3EmogNameText.setText(emogName);
			}
			if (report3EmogAddrText != null) {
				report3EmogAddrText.setText(emogAddr); // 병의원 주소
			}
			if (report3EmogTelText != null) {
				report3EmogTelText.setText(emogTel); // 병의원 전화번호
			}

			// 시작시간, 종료시간 디폴트 설정
			if (startTimeText != null) {
				// Template times that the weekday and holiday buttons copy into the day arrays;
				// the two time pickers open at the same 08:30 and 17:30.
				startTimeText.setText("08:30");
				
				// 접근성 
				startTimeText.setContentDescription("시작시간 08:30");
			}
			if (endTimeText != null) {
				endTimeText.setText("17:30");
				
				endTimeText.setContentDescription("종료시간 17:30");
			}

			updateSubmitClickable();

			// 요일별 진료시간 초기화
			for (int i = 0; i < 8; i++) {
				// Empties every day so the screen shows nothing until requestDayTimes answers.
				dayStartTimes[i] = "";
				dayEndTimes[i] = "";
				dayStartTexts[i].setText("");
				dayEndTexts[i].setText("");
			}

			// Tags are refilled from the server response by applyTagsToInputs.
			emogTag = "";

			for (int i = 0; i < tagCount; i++) {
				tagInputs[i].setText("");
			}

			if (image1View != null) {
				image1View.setImageBitmap(null);
				image1View.setVisibility(View.GONE);
			}

			if (image2View != null) {
				image2View.setImageBitmap(null);
				image2View.setVisibility(View.GONE);
			}

			if (image3View != null) {
				image3View.setImageBitmap(null);
				image3View.setVisibility(View.GONE);
			}

			if (image1Text != null) {
				image1Text.setText("병의원·약국 이미지 1번");
				image1Text.setVisibility(View.VISIBLE);
			}

			if (image2Text != null) {
				image2Text.setText("병의원·약국 이미지 2번");
				image2Text.setVisibility(View.VISIBLE);
			}

			if (image3Text != null) {
				image3Text.setText("병의원·약국 이미지 3번");
				image3Text.setVisibility(View.VISIBLE);
			}

			if (image1Button != null) {
				image1Button.setVisibility(View.VISIBLE);
			}

			if (image1DeleteButton != null) {
				image1DeleteButton.setVisibility(View.GONE);

			}

			if (image2Button != null) {
				image2Button.setVisibility(View.VISIBLE);

			}

			if (image2DeleteButton != null) {
				image2DeleteButton.setVisibility(View.GONE);

			}

			if (image3Button != null) {
				image3Button.setVisibility(View.VISIBLE);

			}

			if (image3DeleteButton != null) {
				image3DeleteButton.setVisibility(View.GONE);

			}

			// Clearing paths and bitmaps with the previews keeps hidden photos out of the next upload.
			for (int i = 0; i < 3; i++) {
				imagePaths[i] = "";
				bitmaps[i] = null;
			}

			// The request is asynchronous: its response overwrites the hours, tags and Sunday
			// flags that this reset has just cleared.
			if (emogCode.length() > 0) {
				requestDayTimes(emogCode);
			}
			// A fresh tab 3 has no pending change, so the inputs stay locked until the user edits
			// hours or turns on the pass switch.
			dayPassOn = false;

			dataChanged = false;

			if (dayPassToggle != null)

				dayPassToggle.setBackgroundResource(R.drawable.toggle_switch_off);
		}
	}

	private void updateSundayToggle(int idx, String flag) {
		// Only "Y" is drawn as selected; for idx 0 the description becomes "선택됨,1주", otherwise
		// "1주".
		if (flag.equals("Y")) {
			sundayButtons[idx].setBackgroundResource(R.drawable.btn_serch_option_orange);
			sundayTexts[idx].setTextColor(Color.parseColor("#FE8F1C"));
			
			sundayTexts[idx].setContentDescription("선택됨," + (idx+1) + "주");
		} else {
			sundayButtons[idx].setBackgroundResource(R.drawable.btn_serch_option_gray);
			sundayTexts[idx].setTextColor(Color.parseColor("#A7A7A7"));

			sundayTexts[idx].setContentDescription((idx+1) + "주");
		}
	}

	private void applyTagsToInputs() {
		String[] tagTexts;

		AppConfig.vlog(2, "setTag : " + emogTag);
		// String.split drops trailing empty strings, so "a,b," gives two parts and the third input
		// is cleared. Tags beyond tagCount are ignored, and an empty emogTag clears all three
		// inputs.
		tagTexts = emogTag.split(",");

		int count = tagTexts.length;
		AppConfig.vlog(2, "setTag size : " + count);

		for (int i = 0; i < tagCount; i++) {
			if (i < count) {
				String tagText = tagTexts[i];
				tagInputs[i].setText(tagText);
			} else {
				tagInputs[i].setText("");
			}
		}

	}

	private void applyDayTimeTexts() {
		try {
			// Copies all eight start and end strings into their views; nothing is converted here.
			for (int i = 0; i < 8; i++)
			{
				dayStartTexts[i].setText(dayStartTimes[i]);
				
				
				dayEndTexts[i].setText(dayEndTimes[i]);
			}
		}
		catch (IllegalArgumentException e) {
			AppConfig.vlog(2, "오류 : " + e.getMessage());
		}
	}

	/*************************************************************************
	 * 버튼 추가하기
	 *************************************************************************/

	private void addReport1ExtraRow() {
		// The entry is added before the view so the index captured below always points at this
		// row's CategoryContent, even when no view is inflated.
		opinions1.add(new CategoryContent());
		final int index = opinions1.size() - 1;

		
		if( inflater1 != null )
		{
			// Inflated without a parent and then added to the container; ScreenUtil scales it to
			// the app's screen height first.
			final LinearLayout lButton = (LinearLayout) inflater1.inflate(R.layout.report_extra_row, null);
			ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, lButton);

			if (report1ExtraLayout != null) {
				report1ExtraLayout.addView(lButton);
			}

			final Spinner spinner = (Spinner) lButton.findViewById(R.id.sp_report_extra_row);
			// Spinner positions follow categories1 order. If categories have not loaded yet, the
			// list is empty and the row's category stays at its default.
			SpinnerAdapter myAdapter = new SpinnerAdapter(mContext, getCategoryNames(1));
			spinner.setAdapter(myAdapter);
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					// Stores the category code, not the display name, for the selected position.
					String code = categories1.get(pos).code;

					opinions1.get(index).category = code;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			final EditText edittext = (EditText) lButton.findViewById(R.id.edt_report_extra_row);
			edittext.setTag(index);
			edittext.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					AppConfig.vlog(2, "onTextChanged selected index : " + index);
					AppConfig.vlog(2, "onTextChanged changed txt : " + s.toString());

					// Text longer than 500 characters is cut back. setText fires this callback
					// again with exactly 500 characters, and that second call stores them. For
					// example, pasting 501 characters shows the popup and keeps the first 500.
					if (s.length() > 500) {
						ShowPopup("글쓰기 알림", "내용은 최대 500자까지 적을수 있습니다.");
						edittext.setText(s.toString().substring(0, 500));
					} else {
						opinions1.get(index).contents = s.toString();
					}

				}
			});

		}
	}

	private void addReport2ExtraRow() {
		// Same row setup as addReport1ExtraRow, wired to opinions2 and categories2.
		opinions2.add(new CategoryContent());
		final int index = opinions2.size() - 1;

		if( inflater2 != null )
		{
			final LinearLayout lButton = (LinearLayout) inflater2.inflate(R.layout.report_extra_row, null);
			ScreenUtil.AdjustScreen(mContext, AppConfig.APP_SCREEN_HEIGHT, lButton);
			if (report2ExtraLayout != null) {
				report2ExtraLayout.addView(lButton);
			}

			final Spinner spinner = (Spinner) lButton.findViewById(R.id.sp_report_extra_row);
			SpinnerAdapter myAdapter = new SpinnerAdapter(mContext, getCategoryNames(2));

			spinner.setAdapter(myAdapter);
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					String code = categories2.get(pos).code;

					opinions2.get(index).category = code;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			final EditText edittext = (EditText) lButton.findViewById(R.id.edt_report_extra_row);
			edittext.setTag(index);
			edittext.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					AppConfig.vlog(2, "onTextChanged selected index : " + index);
					AppConfig.vlog(2, "onTextChanged changed txt : " + s.toString());

					// Same 500-character cap as in tab 1; the re-fired callback stores the cut
					// text.
					if (s.length() > 500) {
						ShowPopup("글쓰기 알림", "내용은 최대 500자까지 적을수 있습니다.");

						edittext.setText(s.toString().substring(0, 500));
					} else {
						opinions2.get(index).contents = s.toString();
					}

				}
			});

		}
	}

	/*************************************************************************
	 * 네트워크 함수
	 *************************************************************************/

	private void uploadImages() {
		ImageUploadTask uploader = new ImageUploadTask(mContext);
		// The upload result goes to onImageUploadResponse, which sends the tab 3 save only on
		// success.
		uploader.CallBack = new ImageUploadTask.ResponseListener() {

			@Override
			public void Response(String result) {
				AppConfig.vlog(2, "result : " + result);
				onImageUploadResponse(result);
			}
		};

		// 선택된 이미지만 업로드 목록에 추가
		if (bitmaps[0] != null) {
			uploader.addBitmap(bitmaps[0]);
			uploader.addfilename(imagePaths[0]);
		}

		if (bitmaps[1] != null) {
			uploader.addBitmap(bitmaps[1]);
			uploader.addfilename(imagePaths[1]);
		}

		if (bitmaps[2] != null) {
			uploader.addBitmap(bitmaps[2]);
			uploader.addfilename(imagePaths[2]);
		}

		uploader.execute("FileUpload.do");

	}

	private void requestCategories() {
		// AppConfig holds one shared parameter buffer, so each request empties it before adding
		// its own values; otherwise the last request's fields would be appended too.
		if (!AppConfig.getParam().isEmpty()) {
			AppConfig.setEmptyParam();
		}

		AppConfig.addParam("osType", "A");

		// The built parameter string is appended directly to the endpoint URL.
		String url = AppConfig.SERVER_IP + "InquiryOpinionCategory.do" + AppConfig.getParam();

		FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						onCategoryResponse(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());

						Toast.makeText(
										mContext,

										"서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.",
										Toast.LENGTH_SHORT).show();
					}
				});

		// Sending is asynchronous; onCategoryResponse runs when the queue delivers the reply.
		requestQueue.add(request);
	}

	/**
	 * Asks for the stored hours, tags and Sunday flags of one hospital; the reply is handled by
	 * onDayTimeResponse.
	 */
	private void requestDayTimes(String code)
	{
		if (!AppConfig.getParam().isEmpty()) {
			AppConfig.setEmptyParam();
		}

		AppConfig.addParam("osType", "A");
		AppConfig.addParam("emogcode", code);

		String url = AppConfig.SERVER_IP + "InquiryOpinionTarget.do" + AppConfig.getParam();

		FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						onDayTimeResponse(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());

						Toast.makeText(
										mContext,

										"서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.",
										Toast.LENGTH_SHORT).show();
					}
				});

		requestQueue.add(request);
	}

	// 진료시간을 수정했거나 수정 없음 스위치가 켜진 경우에만 입력 항목을 활성화
	final void updateSubmitClickable() {
		// Unlocks the three photo buttons, the contact name and phone inputs and the three tag
		// inputs once hours were edited or the pass switch is on, and locks them otherwise. The
		// submit button itself is not touched; the tab 3 submit checks the same two flags on its
		// own.
		if (dataChanged || dayPassOn)
		{
			if (image1Button != null) {
				image1Button.setClickable(true);
			}

			if (image2Button != null) {
				image2Button.setClickable(true);
			}

			if (image3Button != null) {
				image3Button.setClickable(true);
			}

			if (report3NameInput != null) {
				report3NameInput.setClickable(true);
			}

			if (report3PhoneInput != null) {
				report3PhoneInput.setClickable(true);
			}

			tagInputs[0].setClickable(true);
			tagInputs[1].setClickable(true);
			tagInputs[2].setClickable(true);

		} else {
			image1Button.setClickable(false);
			image2Button.setClickable(false);
			image3Button.setClickable(false);

			report3NameInput.setClickable(false);
			report3PhoneInput.setClickable(false);

			tagInputs[0].setClickable(false);
			tagInputs[1].setClickable(false);
			tagInputs[2].setClickable(false);
		}

	}

	/*************************************************************************
	 * 결과처리 함수
	 *************************************************************************/

	private void onImageUploadResponse(String result)
	{
		// retCode stays null when the body is not valid JSON or has no retCode, which leads to the
		// failure branch below.
		String retCode = null;
		JSONObject jobj = null;

		try {
			jobj = new JSONObject(result);
			retCode = jobj.getString("retCode");
			// The value is discarded. If msg is missing, the exception comes after retCode was
			// already read, so it is only logged.
			jobj.getString("msg");

		} catch (JSONException e) {
			AppConfig.vlog(2, "이미지업로드 오류 : " + e.getMessage());
		}

		// The save for the third tab is sent only after a successful upload. Any other code, or a
		// body without one, shows an error and nothing is saved.
		if ("0000".equals(retCode)) {
			try {
				// The returned fileuuid links the uploaded photos to this save; a success reply
				// without it is reported as a failed upload.
				String fileUuid = jobj.getString("fileuuid");

				// Uses the current emogCode and the name, phone and tags stored when submit was
				// pressed, plus the current hours arrays.
				saveReport3(emogCode, reportName, reportPhone, emogTag, fileUuid);
			} catch (JSONException e) {

				AppConfig.vlog(2, "이미지업로드 오류 : " + e.getMessage());
				ShowPopup("오류", "이미지업로드가 실패했습니다.");
			}

		} else {

			AppConfig.vlog(2, "이미지업로드 오류 retCode : " + retCode);
			ShowPopup("오류", "이미지업로드가 실패했습니다.");

		}

	}

	private void onCategoryResponse(String result) {

		// Parsed with Gson into ListResponse. A null result or any retCode other than "0000"
		// returns at once, and switchTab is not called.
		ListResponse reponse = null;
		try {
			Gson gson = new Gson();
			reponse = gson.fromJson(result.toString(), ListResponse.class);

			if (reponse == null || !"0000".equals(reponse.retCode)) {
				AppConfig.vlog(2, "카테고리 조회 오류 retCode : " + (reponse == null ? null : reponse.retCode));

				return;
			}

			// Each category list has its own try, so a missing or bad hList still lets eList load,
			// and the other way round.
			try {
				for (int i = 0; i < reponse.list.hList.length; i++) {
					// Appends without clearing. onResume only fetches while both lists are empty,
					// which keeps entries from doubling.
					categories1.add(new NameCode(reponse.list.hList[i].text, reponse.list.hList[i].code));
				}
			} catch (UnsupportedOperationException e) {
				AppConfig.vlog(2, "병원 카테고리 조회 오류 : " + e.getMessage());
			} catch (ClassCastException e) {
				AppConfig.vlog(2, "병원 카테고리 조회 오류 : " + e.getMessage());
			} catch (NullPointerException e) {
				AppConfig.vlog(2, "병원 카테고리 조회 오류 : " + e.getMessage());
			} catch (IllegalArgumentException e) {
				AppConfig.vlog(2, "병원 카테고리 조회 오류 : " + e.getMessage());
			}

			try {
				for (int i = 0; i < reponse.list.eList.length; i++) {
					categories2.add(new NameCode(reponse.list.eList[i].text, reponse.list.eList[i].code));
				}
			} catch (UnsupportedOperationException e) {
				AppConfig.vlog(2, "기타 카테고리 조회 오류 : " + e.getMessage());
			} catch (ClassCastException e) {
				AppConfig.vlog(2, "기타 카테고리 조회 오류 : " + e.getMessage());
			} catch (NullPointerException e) {
				AppConfig.vlog(2, "기타 카테고리 조회 오류 : " + e.getMessage());
			} catch (IllegalArgumentException e) {
				AppConfig.vlog(2, "기타 카테고리 조회 오류 : " + e.getMessage());
			}
		} catch (JsonSyntaxException e) {
			AppConfig.vlog(2, "오류 : " + e.getMessage());
		}

		// Rebuilds the current tab so its fresh opinion row gets a spinner with the loaded names.
		// This also runs after a JSON syntax error, with whatever categories were loaded.
		switchTab(currentTab);
	}

	private void onDayTimeResponse(String result) {

		// retCode stays null when the body is not JSON or lacks retCode.
		String retCode = null;
		JSONObject jobj = null;

		try {
			jobj = new JSONObject(result);
			retCode = jobj.getString("retCode");
			jobj.getString("msg");
		} catch (JSONException e) {
			AppConfig.vlog(2, "진료시간 조회 오류 : " + e.getMessage());
		}

		// "0000" is the only code treated as success. Any other code, or a body without one, leaves
		// the current times and tags untouched.
		if (!"0000".equals(retCode)) {
			AppConfig.vlog(2, "진료시간 조회 오류 retCode : " + retCode);

			return;
		}

		try {
			// Hours sit under data.clinicInfo. A missing field anywhere below throws, skips the
			// remaining assignments and leaves the earlier ones in place.
			jobj = jobj.getJSONObject("data").getJSONObject("clinicInfo");
			String mon = jobj.getString("monSttTme");
			String tue = jobj.getString("tueSttTme");
			String wed = jobj.getString("wedSttTme");
			String thu = jobj.getString("thuSttTme");
			String fri = jobj.getString("friSttTme");
			String sat = jobj.getString("satSttTme");
			String sun = jobj.getString("sunSttTme");
			String hol = jobj.getString("holSttTme");

			String eMon = jobj.getString("monEndTme");
			String eTue = jobj.getString("tueEndTme");
			String eWed = jobj.getString("wedEndTme");
			String eThu = jobj.getString("thuEndTme");
			String eFri = jobj.getString("friEndTme");
			String eSat = jobj.getString("satEndTme");
			String eSun = jobj.getString("sunEndTme");
			String eHol = jobj.getString("holEndTme");

			// Tags are read before the times, so a reply missing a time field still updates
			// emogTag.
			emogTag = jobj.getString("emogtag");

			// InputValidator.convertTime turns each server time into the form shown and stored in
			// the arrays; index 6 is Sunday and 7 the holiday row.
			dayStartTimes[0] = InputValidator.convertTime(mon);
			dayStartTimes[1] = InputValidator.convertTime(tue);
			dayStartTimes[2] = InputValidator.convertTime(wed);
			dayStartTimes[3] = InputValidator.convertTime(thu);
			dayStartTimes[4] = InputValidator.convertTime(fri);
			dayStartTimes[5] = InputValidator.convertTime(sat);
			dayStartTimes[6] = InputValidator.convertTime(sun);
			dayStartTimes[7] = InputValidator.convertTime(hol);

			dayEndTimes[0] = InputValidator.convertTime(eMon);
			dayEndTimes[1] = InputValidator.convertTime(eTue);
			dayEndTimes[2] = InputValidator.convertTime(eWed);
			dayEndTimes[3] = InputValidator.convertTime(eThu);
			dayEndTimes[4] = InputValidator.convertTime(eFri);
			dayEndTimes[5] = InputValidator.convertTime(eSat);
			dayEndTimes[6] = InputValidator.convertTime(eSun);
			dayEndTimes[7] = InputValidator.convertTime(eHol);

			// The five Sunday week flags are optional as a group: if any one is missing, all five
			// fall back to "N".
			try {
				String s1 = jobj.getString("sunFrtYon");
				String s2 = jobj.getString("sunScdYon");
				String s3 = jobj.getString("sunThiYon");
				String s4 = jobj.getString("sunFurYon");
				String s5 = jobj.getString("sunFifYon");

				sundayFlags[0] = s1;
				sundayFlags[1] = s2;
				sundayFlags[2] = s3;
				sundayFlags[3] = s4;
				sundayFlags[4] = s5;
			} catch (JSONException e) {
				sundayFlags[0] = "N";
				sundayFlags[1] = "N";
				sundayFlags[2] = "N";
				sundayFlags[3] = "N";
				sundayFlags[4] = "N";
			}

			for (int i = 0; i < 5; i++) {
				updateSundayToggle(i, sundayFlags[i]);
			}

		} catch (JSONException e) {
			AppConfig.vlog(2, "진료시간 조회 오류 : " + e.getMessage());
		}

		// view update
		applyDayTimeTexts();
		// These two view refreshes run even when parsing stopped partway, so the screen shows
		// whatever the arrays and emogTag now hold.
		applyTagsToInputs();
	}

	// 여기서의 result값은 SaveOpinion

	private void onSaveResponse(String result) {
		// Shared by all three saves: "0000" shows the success popup through ShowPopupFinish, and
		// anything else, including unparsable JSON, shows the failure popup.
		BaseResponse reponse = null;
		try {
			Gson gson = new Gson();
			reponse = gson.fromJson(result, BaseResponse.class);

			if (reponse == null || !"0000".equals(reponse.retCode)) {
				AppConfig.vlog(2, "병원정보수정 오류 retCode : " + (reponse == null ? null : reponse.retCode));
				ShowPopup("오류", "의견 올리기가 실패했습니다.");

				return;
			}
			ShowPopupFinish("알림", "의견을 올렸습니다.");

		} catch (JsonSyntaxException e) {
			AppConfig.vlog(2, "오류 : " + e.getMessage());
			ShowPopup("오류", "의견 올리기가 실패했습니다.");
		}
	}

	private void saveReport1(String code, String email, String phone, ArrayList<CategoryContent> categoryContent) {// SaveOpinion
		// Clears the shared buffer before building, as every request does.
		if (!AppConfig.getParam().isEmpty()) {
			AppConfig.setEmptyParam();
		}

		// Fields are numbered from 1 in list order. If only rows 1 and 3 had text, the caller
		// passes those two, and they go out as category1 and category2.
		if (categoryContent != null) {
			int size = categoryContent.size();
			for (int i = 0; i < size; i++) {
				String cls = categoryContent.get(i).category;
				String text = categoryContent.get(i).contents;

				AppConfig.addParam("category" + (i + 1), cls);
				AppConfig.addParam("category" + (i + 1) + "Context", text);
			}
		}

		AppConfig.addParam("osType", "A");
		AppConfig.addParam("emogcode", code);
		// "H" marks a hospital opinion and is the only save that sends both emogcode and email
		// with opinion rows.
		AppConfig.addParam("opinionType", "H");
		AppConfig.addParam("email", email);
		AppConfig.addParam("opinionPhone", phone);

		String url = AppConfig.SERVER_IP + "SaveOpinion.do" + AppConfig.getParam();

		FormRequest<String> request = new FormRequest<String>(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						onSaveResponse(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());

						Toast.makeText(
										mContext,

										"서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.",
										Toast.LENGTH_SHORT).show();
					}
				});

		requestQueue.add(request);
	}

	/**
	 * Builds the same numbered category fields as saveReport1, but with opinionType "E" and no
	 * hospital code.
	 */
	private void saveReport2(String email, String phone, ArrayList<CategoryContent> categoryContent)// SaveOpinion
	{
		if (!AppConfig.getParam().isEmpty()) {
			AppConfig.setEmptyParam();
		}

		if (categoryContent != null) {
			int size = categoryContent.size();
			for (int i = 0; i < size; i++) {
				String cls = categoryContent.get(i).category;
				String text = categoryContent.get(i).contents;

				AppConfig.addParam("category" + (i + 1), cls);
				AppConfig.addParam("category" + (i + 1) + "Context", text);
			}
		}

		AppConfig.addParam("osType", "A");
		AppConfig.addParam("opinionType", "E");
		AppConfig.addParam("email", email);
		AppConfig.addParam("opinionPhone", phone);

		String url = AppConfig.SERVER_IP + "SaveOpinion.do" + AppConfig.getParam();

		FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						onSaveResponse(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());

						Toast.makeText(
										mContext,

										"서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.",
										Toast.LENGTH_SHORT).show();
					}
				});

		requestQueue.add(request);
	}

	/**
	 * Sends the full tab 3 form with opinionType "M": contact, tags, eight start and eight end
	 * times, five Sunday flags and the upload's fileuuid, which is "" when no photo was chosen.
	 */
	private void saveReport3(String code, String name, String phone, String emogTag, String fileuuid) { // SaveOpinion
		
		
		AppConfig.vlog(2, "emogcode : " + code);
		AppConfig.vlog(2, "name : " + name);
		AppConfig.vlog(2, "tel : " + phone);
		AppConfig.vlog(2, "emogTag : " + emogTag);

		
		
		if (!AppConfig.getParam().isEmpty()) {
			AppConfig.setEmptyParam();
		}

		AppConfig.addParam("osType", "A");
		AppConfig.addParam("opinionType", "M");
		AppConfig.addParam("emogcode", code);
		AppConfig.addParam("name", name);
		AppConfig.addParam("tel", phone);
		AppConfig.addParam("emogTag", emogTag);
		// Times go out without colons: "08:30" is sent as "0830" and an unset day as "".
		AppConfig.addParam("monSttTme", stripColons(dayStartTimes[0]));
		AppConfig.addParam("tueSttTme", stripColons(dayStartTimes[1]));
		AppConfig.addParam("wedSttTme", stripColons(dayStartTimes[2]));
		AppConfig.addParam("thuSttTme", stripColons(dayStartTimes[3]));
		AppConfig.addParam("friSttTme", stripColons(dayStartTimes[4]));
		AppConfig.addParam("satSttTme", stripColons(dayStartTimes[5]));
		AppConfig.addParam("sunSttTme", stripColons(dayStartTimes[6]));
		AppConfig.addParam("holSttTme", stripColons(dayStartTimes[7]));
		AppConfig.addParam("monEndTme", stripColons(dayEndTimes[0]));

		AppConfig.addParam("tueEndTme", stripColons(dayEndTimes[1]));
		AppConfig.addParam("wedEndTme", stripColons(dayEndTimes[2]));
		AppConfig.addParam("thuEndTme", stripColons(dayEndTimes[3]));
		AppConfig.addParam("friEndTme", stripColons(dayEndTimes[4]));
		AppConfig.addParam("satEndTme", stripColons(dayEndTimes[5]));
		AppConfig.addParam("sunEndTme", stripColons(dayEndTimes[6]));
		AppConfig.addParam("holEndTme", stripColons(dayEndTimes[7]));

		AppConfig.addParam("sunFrtYon", sundayFlags[0]);
		AppConfig.addParam("sunScdYon", sundayFlags[1]);
		AppConfig.addParam("sunThiYon", sundayFlags[2]);
		AppConfig.addParam("sunFurYon", sundayFlags[3]);
		AppConfig.addParam("sunFifYon", sundayFlags[4]);
		AppConfig.addParam("fileuuid", fileuuid);

		String url = AppConfig.SERVER_IP + "SaveOpinion.do" + AppConfig.getParam();
		
		

		
		FormRequest<String> request = new FormRequest<String>(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						onSaveResponse(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());

						Toast.makeText(
										mContext,

										"서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.",
										Toast.LENGTH_SHORT).show();
					}
				});

		requestQueue.add(request);
	}

	/*************************************************************************
	 * 이벤트 핸들러
	 *************************************************************************/

	public String getPathFromUri(Uri uri) {
		// Takes the "_data" column of the first row returned for the picked image. Providers
		// without that column, as on newer Android versions, get the picture copied to a cache
		// file whose path is used instead.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// Moves to the first row of the query result; only that row is read.
		cursor.moveToNext();
		int column = cursor.getColumnIndex("_data");
		String path = column < 0 ? null : cursor.getString(column);
		cursor.close();

		if (path == null) {
			// The cache file is named from the URI's last segment, so a URI ending in "1234" is
			// copied to "report_1234.jpg" and picking it again overwrites the same file.
			File file = new File(getCacheDir(), "report_" + uri.getLastPathSegment() + ".jpg");
			try (InputStream in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// Wrapped as a RuntimeException, which the image branches of onActivityResult
				// catch and log.
				throw new RuntimeException(e);
			}
			path = file.getPath();
		}

		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppConfig.vlog(2, "onActivityResult requestCode : " + requestCode);
		AppConfig.vlog(2, "onActivityResult resultCode : " + resultCode);

		if (requestCode == pickRequestCode) {
			// The result code is not checked here; any return carrying an Intent is taken as a
			// pick.
			if (data == null) {
				return;
			}
			String name = data.getStringExtra("emogname");
			String code = data.getStringExtra("emogcode");
			String address = data.getStringExtra("emogaddr");
			String tel = data.getStringExtra("emogtel");

			emogName = name;
			emogCode = code;
			emogAddr = address;
			emogTel = tel;

			AppConfig.vlog(2, "emogname : " + emogName);
			AppConfig.vlog(2, "emogcode : " + emogCode);
			AppConfig.vlog(2, "emogaddr : " + emogAddr);
			AppConfig.vlog(2, "emogtel : " + emogTel);

			// 접근성
			report1SearchButton.setContentDescription(emogName+", 병의원 검색 버튼");
			report3SearchButton.setContentDescription(emogName+", 병의원 검색 버튼");
			
			// Only the visible tab's labels are updated now; the other tab picks up the new fields
			// when switchTab shows it.
			if (currentTab == 1) {
				if (report1NameText != null) {
					report1NameText.setText(emogName); // 병의원명
				}
				if (report1EmogNameText != null) {
					report1EmogNameText.setText(emogName);
				}
				if (report1EmogAddrText != null) {
					report1EmogAddrText.setText(emogAddr); // 병의원 주소
				}
				if (report1EmogTelText != null) {
					report1EmogTelText.setText(emogTel); // 병의원 전화번호
				}

			} else if (currentTab == 3) {
				if (report3NameText != null) {
					report3NameText.setText(emogName); // 병의원명
				}
				if (report3EmogNameText != null) {
					report3EmogNameText.setText(emogName);
				}
				if (report3EmogAddrText != null) {
					report3EmogAddrText.setText(emogAddr); // 병의원 주소
				}
				if (report3EmogTelText != null) {
					report3EmogTelText.setText(emogTel); // 병의원 전화번호
				}

				// A newly picked hospital on tab 3 reloads its stored hours, tags and Sunday
				// flags.
				if (emogCode.length() > 0) {
					requestDayTimes(emogCode);
				}
			}
		}

		else if (requestCode == requestImage1) {
			AppConfig.vlog(2, "onActivityResult img1");

			if (resultCode == RESULT_OK) {
				AppConfig.vlog(2, "onActivityResult ok");
				if (data == null) {
					return;
				}

				try {
					data.getDataString();
					Uri selectedImage = data.getData();

					String imgPath = selectedImage.toString();

					// The raw URI path and file name are only logged; the file used is the one
					// getPathFromUri resolves.
					String path = selectedImage.getPath();
					String fileName = new File(path).getName();

					AppConfig.vlog(2, "onActivityResult img : " + imgPath);
					AppConfig.vlog(2, "onActivityResult path : " + path);
					AppConfig.vlog(2, "onActivityResult filename : " + fileName);

					if (image1Text != null) {
						image1Text.setVisibility(View.GONE);
					}

					// A real file path is needed because BitmapUtil reads from a path and
					// uploadImages sends this path as the file name.
					imagePaths[0] = getPathFromUri(selectedImage);

					// The resized bitmap, not the original file, is what the preview shows and
					// what the upload sends.
					Bitmap bitmap = BitmapUtil.getResizedBitmap(imagePaths[0]);

					bitmaps[0] = bitmap;

					if (image1View != null) {
						image1View.setVisibility(View.VISIBLE);
						image1View.setImageBitmap(bitmap);
					}

					if (image1Button != null) {
						image1Button.setVisibility(View.GONE);
					}

					if (image1DeleteButton != null) {
						image1DeleteButton.setVisibility(View.VISIBLE);
					}

				} catch (RuntimeException e) {
					AppConfig.vlog(2, "이미지1 가져오기 오류 : " + e.getMessage());
				}
			} else {
				AppConfig.vlog(2, "이미지1 가져오기 오류 resultCode : " + resultCode);
			}
		}

		else if (requestCode == requestImage2) {
			AppConfig.vlog(2, "onActivityResult img2");

			if (resultCode == RESULT_OK) {
				AppConfig.vlog(2, "onActivityResult ok");
				if (data == null) {
					return;
				}

				try {
					data.getDataString();
					Uri selectedImage = data.getData();

					String imgPath = selectedImage.toString();

					String path = selectedImage.getPath();
					String fileName = new File(path).getName();

					AppConfig.vlog(2, "onActivityResult img : " + imgPath);
					AppConfig.vlog(2, "onActivityResult path : " + path);
					AppConfig.vlog(2, "onActivityResult filename : " + fileName);

					if (image2Text != null) {
						image2Text.setVisibility(View.GONE);
					}

					// Same flow as slot 1, storing into index 1.
					imagePaths[1] = getPathFromUri(selectedImage);

					Bitmap bitmap = BitmapUtil.getResizedBitmap(imagePaths[1]);

					bitmaps[1] = bitmap;

					if (image2View != null) {
						image2View.setVisibility(View.VISIBLE);
						image2View.setImageBitmap(bitmap);
					}

					if (image2Button != null) {
						image2Button.setVisibility(View.GONE);
					}

					if (image2DeleteButton != null) {
						image2DeleteButton.setVisibility(View.VISIBLE);
					}

				} catch (RuntimeException e) {
					AppConfig.vlog(2, "이미지2 가져오기 오류 : " + e.getMessage());
				}
			} else {
				AppConfig.vlog(2, "이미지2 가져오기 오류 resultCode : " + resultCode);
			}
		}

		else if (requestCode == requestImage3) {
			AppConfig.vlog(2, "onActivityResult img3");

			if (resultCode == RESULT_OK) {
				AppConfig.vlog(2, "onActivityResult ok");
				if (data == null) {
					return;
				}

				try {
					data.getDataString();
					Uri selectedImage = data.getData();
					String imgPath = selectedImage.toString();

					String path = selectedImage.getPath();
					String fileName = new File(path).getName();

					AppConfig.vlog(2, "onActivityResult img : " + imgPath);
					AppConfig.vlog(2, "onActivityResult path : " + path);
					AppConfig.vlog(2, "onActivityResult filename : " + fileName);

					if (image3Text != null) {
						image3Text.setVisibility(View.GONE);
					}

					// Same flow as slot 1, storing into index 2.
					imagePaths[2] = getPathFromUri(selectedImage);

					Bitmap bitmap = BitmapUtil.getResizedBitmap(imagePaths[2]);

					bitmaps[2] = bitmap;

					if (image3View != null) {
						image3View.setVisibility(View.VISIBLE);
						image3View.setImageBitmap(bitmap);
					}

					if (image3Button != null) {
						image3Button.setVisibility(View.GONE);
					}

					if (image3DeleteButton != null) {
						image3DeleteButton.setVisibility(View.VISIBLE);
					}

				} catch (RuntimeException e) {
					AppConfig.vlog(2, "이미지3 가져오기 오류 : " + e.getMessage());
				}
			} else {
				AppConfig.vlog(2, "이미지3 가져오기 오류 resultCode : " + resultCode);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key first closes an open side menu; only a second press leaves the screen.
		if (menubar_sidemenu != null && menubar_sidemenu.opened == true) {
			menubar_sidemenu.hide();

		} else {
			FinishAnim();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		final int vid = v.getId();

		if (vid == R.id.btn_back) {
			AppConfig.vlog(2, "btn_back Click");

			FinishAnim();

		} else if (vid == R.id.btn_report_tab1) {
			switchTab(1);
		} else if (vid == R.id.btn_report_tab2) {
			switchTab(2);
		} else if (vid == R.id.btn_report_tab3) {
			switchTab(3);
		} else if ((vid == R.id.btn_report1_search) || (vid == R.id.btn_report3_search)){
			intent = new Intent(mContext, ReportSearch.class);
			startActivityForResult(intent, pickRequestCode);
		} else if (vid == R.id.btn_report1_extra_add) {
			AppConfig.vlog(2, "btn_report1_extra_add clicked");

			// Tab 1 rows need a hospital first; tab 2 rows do not.
			if (emogCode.equals("")) {
				ShowPopup("카테고리 추가 오류", "먼저 병원을 검색해 주세요.");
				return;
			}

			if (opinions1.size() >= maxExtraRows) {
				ShowPopup("카테고리 추가 오류", "최대 " + maxExtraRows + "개의 의견을 등록할수 있습니다.");
				return;
			}

			addReport1ExtraRow();

		} else if (vid == R.id.btn_report1_submit) {
			AppConfig.vlog(2, "btn_report1_submit");

			if (emogCode.length() < 2) {
				ShowPopup("알림", "먼저 병원을 검색해 주세요.");
				return;
			}

			// Only rows with at least one character of text are sent; empty rows are dropped
			// without a message.
			ArrayList<CategoryContent> input = new ArrayList<CategoryContent>();
			CategoryContent report;
			int size = opinions1.size();
			for (int i = 0; i < size; i++) {
				report = opinions1.get(i);
				if (report.contents.length() >= 1) {
					input.add(report);
				}
			}

			if (input.size() == 0) {
				ShowPopup("알림", "의견을 작성해 주세요.");
				return;
			}

			// Checks run in order: email format, phone present, phone format. The first failure
			// shows its popup and stops the submit.
			String email = report1EmailInput.getText();
			if (!InputValidator.isValidEmail(email)) {
				ShowPopup("알림", "이메일 주소가 바르지 않습니다.");
				return;
			}

			if (report1PhoneInput.getText().isEmpty()) {
				ShowPopup("알림", "전화번호를 입력해 주시길 바랍니다.");
				return;
			}

			if (!InputValidator.isValidPhone(report1PhoneInput.getText())) {
				ShowPopup("알림", "전화번호가 바르지 않습니다.");
				return;
			}

			saveReport1(emogCode, email, report1PhoneInput.getText(), input);

		} else if (vid == R.id.btn_report2_extra_add) {
			AppConfig.vlog(2, "btn_report2_extra_add clicked");

			if (opinions2.size() >= maxExtraRows) {
				ShowPopup("카테고리 추가 오류", "최대 " + maxExtraRows + "개의 의견을 등록할수 있습니다.");
				return;
			}

			addReport2ExtraRow();

		} else if (vid == R.id.btn_report2_submit) {
			AppConfig.vlog(2, "btn_report2_submit");

			ArrayList<CategoryContent> input = new ArrayList<CategoryContent>();
			CategoryContent report;
			int size = opinions2.size();
			for (int i = 0; i < size; i++) {
				report = opinions2.get(i);
				if (report.contents.length() >= 1) {
					input.add(report);
				}
			}

			if (input.size() == 0) {
				ShowPopup("알림", "의견을 작성해 주세요.");
				return;
			}

			String email = report2EmailInput.getText();
			if (!InputValidator.isValidEmail(email)) {
				ShowPopup("알림", "이메일 주소가 바르지 않습니다.");
				return;
			}

			if (report2PhoneInput.getText().isEmpty()) {
				ShowPopup("알림", "전화번호를 입력해 주시길 바랍니다.");
				return;
			}

			if (!InputValidator.isValidPhone(report2PhoneInput.getText())) {
				ShowPopup("알림", "전화번호가 바르지 않습니다.");
				return;
			}

			saveReport2(email, report2PhoneInput.getText(), input);

		} else if (vid == R.id.btn_report3_submit) {
			AppConfig.vlog(2, "btn_report3_submit");

			if (emogCode.length() < 2) {
				ShowPopup("알림", "먼저 병원을 검색해 주세요.");
				return;
			}

			// Kept in a field, not a local, because the photo upload path calls saveReport3 later
			// from its callback. A name needs at least two characters.
			reportName = report3NameInput.getText();
			if (reportName.length() < 2) {
				ShowPopup("알림", "이름을 입력해 주세요.");
				return;
			}

			reportPhone = report3PhoneInput.getText();
			if (!InputValidator.isValidPhone(reportPhone)) {
				ShowPopup("알림", "전화번호가 바르지 않습니다.");
				return;
			}
			// Tags are gathered here rather than while typing. With no photos the save goes out at
			// once with an empty fileuuid; otherwise the photos are uploaded and the save waits
			// for their reply.
			if (dataChanged || dayPassOn) {
				String tag = collectTags();
				emogTag = tag;

				if (bitmaps[0] == null && bitmaps[1] == null && bitmaps[2] == null) {
					saveReport3(emogCode, reportName, reportPhone, tag, "");
					return;
				}

				uploadImages();

			} else {
				ShowPopup("알림", "진료시간을 수정해 주세요.");
			}
		} else if (vid == R.id.tv_report3_start) {
			if (emogCode.length() < 2) {
				ShowPopup("알림", "먼저 병원을 검색해 주세요.");
				return;
			}

			// Sets only the template start time that the weekday and holiday buttons copy; the
			// picker opens at 08:30 in 24-hour mode.
			TimePickerDialog dialog = new TimePickerDialog(
					mContext,
					AlertDialog.THEME_HOLO_LIGHT, 
					new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Built as "HHmm" so it can be compared as a number with the end text
							// once its colon is removed.
							String start = String.format("%02d%02d", hourOfDay,	minute);
							
							String end = "";
							if (startTimeText != null) {
								startTimeText.getText().toString();
							}
							if (endTimeText != null) {
								end = endTimeText.getText().toString();
							}
							String time;
							if (end.equals("")) {
								time = String.format("%02d:%02d", hourOfDay,
										minute);
								startTimeText.setText(time);
								
								// 접근성
								startTimeText.setContentDescription("시작시간 " + time);
								
							} else {
								end = end.replaceAll(":", "");
								
								AppConfig.vlog(1, "start : " + start);
								AppConfig.vlog(1, "end : " + end);
								
								// Start must be strictly earlier than end. Picking 18:00 against
								// an end of "17:30" compares 1800 with 1730 and is refused; with
								// no end text there is no comparison.
								if (Integer.parseInt(start) >= Integer.parseInt(end)) {
									Toast.makeText(mContext, "시작시간은 종료시간보다 작아야합니다", Toast.LENGTH_LONG)
											.show();

									return;
								}

								time = String.format("%02d:%02d", hourOfDay,
										minute);
								startTimeText.setText(time);
								
								startTimeText.setContentDescription("시작시간 " + time);
							}
						}

					}, 8, 30, true);

			dialog.show();

		} else if (vid == R.id.tv_report3_end) {
			if (emogCode.length() < 2) {
				ShowPopup("알림", "먼저 병원을 검색해 주세요.");
				return;
			}

			// Sets only the template end time; the picker opens at 17:30.
			TimePickerDialog dialog = new TimePickerDialog(
					mContext,
					AlertDialog.THEME_HOLO_LIGHT, 
					new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							String end = String.format("%02d%02d", hourOfDay,
									minute);
							
							String start = "";
							if (startTimeText != null) {
								start = startTimeText.getText().toString();
							}
							if (endTimeText != null) {
								endTimeText.getText().toString();
							}
							
							String time;
							
							if (start.equals("")) {
								time = String.format("%02d:%02d", hourOfDay,
										minute);
								endTimeText.setText(time);
								
								// 접근성 
								endTimeText.setContentDescription("종료시간 " + time);
								
							} else {
								start = start.replaceAll(":", "");
								
								AppConfig.vlog(1, "start : " + start);
								AppConfig.vlog(1, "end : " + end);
								
								// End must be strictly later than start. Picking 08:00 against a
								// start of "08:30" compares 800 with 830 and is refused.
								if (Integer.parseInt(start) >= Integer.parseInt(end)) {
									Toast.makeText(mContext, "종료시간은 시작시간보다 커야합니다",
											Toast.LENGTH_LONG).show();

									return;
								}

								time = String.format("%02d:%02d", hourOfDay,
										minute);
								endTimeText.setText(time);
								
								endTimeText.setContentDescription("종료시간 " + time);
								
							}
						}
					}, 17, 30, true);
			dialog.show();

		} else if (vid == R.id.btn_report3_normalday) {
			if (emogCode.equals("")) {
				ShowPopup("알림", "먼저 병원명 검색을 해주세요.");
				return;
			}

			// Copying the template counts as a change, so the tab 3 inputs unlock even before any
			// single day is edited.
			dataChanged = true;
			updateSubmitClickable();

			String start = "";
			String end = "";

			if (startTimeText != null) {
				start = startTimeText.getText().toString();
			}

			if (endTimeText != null) {
				end = endTimeText.getText().toString();
			}

			// 월~금 진료시간 일괄 설정
			for (int i = 0; i < 5; i++) {
				dayStartTimes[i] = start;
				dayStartTexts[i].setText(start);
				dayEndTimes[i] = end;
				dayEndTexts[i].setText(end);
			}
		} else if (vid == R.id.btn_report3_holiday) {
			if (emogCode.equals("")) {
				ShowPopup("알림", "먼저 병원명 검색을 해주세요.");
				return;
			}

			dataChanged = true;
			updateSubmitClickable();

			String start = "";
			String end = "";

			if (startTimeText != null) {
				start = startTimeText.getText().toString();
			}

			if (endTimeText != null) {
				end = endTimeText.getText().toString();
			}

			// Copies the template into Saturday (index 5) and the holiday row (index 7); Sunday
			// (index 6) keeps its own times.
			dayStartTimes[5] = start;
			dayStartTexts[5].setText(start);
			dayEndTimes[5] = end;
			dayEndTexts[5].setText(end);

			dayStartTimes[7] = start;
			dayStartTexts[7].setText(start);
			dayEndTimes[7] = end;
			dayEndTexts[7].setText(end);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Colours the status bar on API 21 and later, where that call exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
		}
		
		setContentView(R.layout.report);

		init_autoscreen();

		Intent intent = getIntent();
		// A caller may preset the hospital by name and code, which unlocks the hospital actions at
		// once; address and phone stay empty until a search.
		if (getIntent() != null) {
			emogName = intent.getStringExtra("name");
			emogCode = intent.getStringExtra("emogcode");
		}

		if (emogName == null) {
			emogName = "";
		}
		if (emogCode == null) {
			emogCode = "";
		}

		menubar_sidemenu = (SideMenu) findViewById(R.id.menubar_sidemenu);

		backButton = (LinearLayout) findViewById(R.id.btn_back);

		reportTab1Button = (FrameLayout) findViewById(R.id.btn_report_tab1);
		reportTab2Button = (FrameLayout) findViewById(R.id.btn_report_tab2);
		reportTab3Button = (FrameLayout) findViewById(R.id.btn_report_tab3);

		reportTab1Text = (TextView) findViewById(R.id.tv_report_tab1);
		reportTab2Text = (TextView) findViewById(R.id.tv_report_tab2);
		reportTab3Text = (TextView) findViewById(R.id.tv_report_tab3);

		reportTab1Arrow = (LinearLayout) findViewById(R.id.arw_report_tab1);
		reportTab2Arrow = (LinearLayout) findViewById(R.id.arw_report_tab2);
		reportTab3Arrow = (LinearLayout) findViewById(R.id.arw_report_tab3);

		report1Layout = (FrameLayout) findViewById(R.id.layout_report1);
		report2Layout = (FrameLayout) findViewById(R.id.layout_report2);
		report3Layout = (FrameLayout) findViewById(R.id.layout_report3);

		// All four header buttons share the activity's onClick.
		backButton.setOnClickListener(this);
		reportTab1Button.setOnClickListener(this);
		reportTab2Button.setOnClickListener(this);
		reportTab3Button.setOnClickListener(this);

		// No tab is switched here; the first switchTab(currentTab) runs when the category reply
		// reaches onCategoryResponse.
		initReport1Views();
		initReport2Views();
		initReport3Views();

		// Create a new RequestQueue
		requestQueue = Volley.newRequestQueue(mContext);
		// Start processing requests
		requestQueue.start();
	}

	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			// The filter accepts every request, so all pending replies are dropped and no callback
			// touches this activity after it is destroyed.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}

			});

			requestQueue.stop();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Categories are fetched again while both lists are still empty, as after a failed fetch.
		// Each response appends to categories1 and categories2 and never clears them, so a list
		// the server sent empty must not bring a second fetch.
		if (categories1.size() == 0 && categories2.size() == 0) {
			requestCategories();
		}
	}
}
