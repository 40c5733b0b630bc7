/*
 * Lets the user type a search term, choose where to search from, and set facility-type and
 * opening-hours filters, then hands the term back to the calling screen. onCreate reads the
 * coordinates passed in, falling back to the ones AppConfig stores, binds the views and paints the
 * filter buttons; onClick then routes every tap. Filter taps go through updateSearchOptions, which
 * repaints both button groups and writes the choice into AppConfig's static fields and persists
 * it, so other code reading AppConfig sees it. A valid search ends the activity with RESULT_OK and
 * the term plus a location flag as extras.
 */
package kr.go.mw.Searchmenu;

import com.ravindu1024.keyboardlistener.KeyboardUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.SimpleSearch.SimpleSearch;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.InputValidator;

/**
 * The bound fields are filled by ButterKnife.bind in onCreate, so none of them may be touched
 * before that call.
 */
public class DetailSearchActivity extends BaseActivity{
    @BindView(R.id.edt_searchmenu_search) EditText edt_searchmenu_search;
    @BindView(R.id.chk_mylocation) RadioButton chk_mylocation;
    @BindView(R.id.chk_maplocation) RadioButton chk_maplocation;
    @BindView(R.id.btn_searchresult_option1) ViewGroup btn_searchresult_option1;
    @BindView(R.id.btn_searchresult_option2) ViewGroup btn_searchresult_option2;
    @BindView(R.id.btn_searchresult_option3) ViewGroup btn_searchresult_option3;
    @BindView(R.id.btn_searchresult_option4) ViewGroup btn_searchresult_option4;
    @BindView(R.id.btn_searchresult_option5) ViewGroup btn_searchresult_option5;
    @BindView(R.id.tv_searchresult_option1) TextView tv_searchresult_option1;
    @BindView(R.id.tv_searchresult_option2) TextView tv_searchresult_option2;
    @BindView(R.id.tv_searchresult_option3) TextView tv_searchresult_option3;
    @BindView(R.id.tv_searchresult_option4) TextView tv_searchresult_option4;
    @BindView(R.id.tv_searchresult_option5) TextView tv_searchresult_option5;
    @BindView(R.id.btn_searchresult_option6) ViewGroup btn_searchresult_option6;
    @BindView(R.id.btn_searchresult_option7) ViewGroup btn_searchresult_option7;
    @BindView(R.id.tv_searchresult_option6) TextView tv_searchresult_option6;
    @BindView(R.id.tv_searchresult_option7) TextView tv_searchresult_option7;
    @BindView(R.id.detail_search_close) ViewGroup detail_search_close;
    private LoadingPopup loadingPopup;
    /**
     * Coordinates passed on to SimpleSearch; they stay 0 only if onCreate finds no intent,
     * otherwise they come from the "lat"/"lon" extras or from AppConfig's stored values.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Handles the screen's taps by view id; ids not listed match no case and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.detail_search_close:
                FinishAnim();
                break;
            case R.id.btn_searchmenu_search:
                // An empty term shows an error popup whose OK handler is empty, so tapping it only
                // closes the popup.
                if(edt_searchmenu_search.getText().toString().isEmpty()){
                    MessagePopup popup = new MessagePopup(mContext, "입력오류", "검색어를 입력하여 주시길 바랍니다.", "", "닫기");
                    popup.OK_Click = new MessagePopup.ClickListener() {
                        @Override
                        public void onClick() {
                        }

                    };
                    popup.show();
                }
                // Showing the popup does not stop this method, so this return is what keeps an
                // empty term from reaching the length checks below.
                if(edt_searchmenu_search.getText().toString().length()==0) return;

                // 검색어 길이와 마지막 글자 완성 여부 확인
                if (edt_searchmenu_search.getText().toString().length() >= 2) {
                    // A term is submitted only if it has two or more characters and
                    // InputValidator.checkLastWord accepts it. For example, a one-character term
                    // goes to the short-term log branch and the screen stays open.
                    if (InputValidator.checkLastWord(edt_searchmenu_search.getText().toString())) {
                        // The caller gets the term under "search_key". It also gets
                        // "search_location", which is true when the my-location radio is checked
                        // and false when the map-location one is.
                        setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("search_key", edt_searchmenu_search.getText().toString())
                                .putExtra("search_location", chk_mylocation.isChecked())
                        );
                        // Hides the soft keyboard before finishing so it does not stay over the
                        // caller; this step is skipped when mContext is null.
                        if(mContext!=null) ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt_searchmenu_search.getWindowToken(), 0);
                        finish();
                    } else {
                        // A rejected term is only logged; the user sees no message and the screen
                        // stays open.
                        AppConfig.vlog(2, "onTextChanged 검색창 문자가 완성되지 않아서 검색하지 않음");
                    }
                } else {
                    AppConfig.vlog(2, "onTextChanged 검색창 문자가 짧아서 검색하지 않음");
                }
                break;
            // Facility buttons 1 to 5 change only the type and keep the current opening-hours flag
            // read from AppConfig.
            case R.id.btn_searchresult_option1: updateSearchOptions(1, AppConfig.arround_option_operation); break;
            case R.id.btn_searchresult_option2: updateSearchOptions(2, AppConfig.arround_option_operation); break;
            case R.id.btn_searchresult_option3: updateSearchOptions(3, AppConfig.arround_option_operation); break;
            case R.id.btn_searchresult_option4: updateSearchOptions(4, AppConfig.arround_option_operation); break;
            case R.id.btn_searchresult_option5: updateSearchOptions(5, AppConfig.arround_option_operation); break;
            // Buttons 6 and 7 keep the current facility type and set the hours flag to true and
            // false respectively.
            case R.id.btn_searchresult_option6: updateSearchOptions(AppConfig.arround_option_SearchType, true); break;
            case R.id.btn_searchresult_option7: updateSearchOptions(AppConfig.arround_option_SearchType, false); break;
            case R.id.btn_searchresult_sample_search:
                // Opens SimpleSearch with the coordinates read in onCreate; the typed term is not
                // passed along.
                Intent intent = new Intent(mContext, SimpleSearch.class);
                intent.putExtra("lat",latitude);
                intent.putExtra("lon",longitude);
                ((BaseActivity) mContext).MoveToActivity(intent) ;
                break;
        }

    }

    /**
     * Repaints the selection state. The chosen facility button gets the orange background and
     * #FE6000 text, while the other four get the gray background and #A8A8A8 text. Only the chosen
     * button's accessibility description gains the selected prefix; for example, type 3 highlights
     * option3 alone. A type outside 1 to 5 matches no case and leaves the five buttons as they
     * were, but it is still stored below.
     */
    private void updateSearchOptions(int arround_option_SearchType, boolean arround_option_operation) {
        switch (arround_option_SearchType) {
            case 1:
                tv_searchresult_option1.setTextColor(Color.parseColor("#FE6000"));
                tv_searchresult_option2.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option3.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option4.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option5.setTextColor(Color.parseColor("#A8A8A8"));

                btn_searchresult_option1.setBackgroundResource(R.drawable.btn_serch_option_orange);
                btn_searchresult_option2.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option3.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option4.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option5.setBackgroundResource(R.drawable.btn_serch_option_gray);

                btn_searchresult_option1.setContentDescription("선택됨, 응급실 버튼");
                btn_searchresult_option2.setContentDescription("병의원 버튼");
                btn_searchresult_option3.setContentDescription("약국 버튼");
                btn_searchresult_option4.setContentDescription("자동심장충격기 버튼");
                btn_searchresult_option5.setContentDescription("달빛어린이병원 버튼");

                break;
            case 2:
                tv_searchresult_option1.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option2.setTextColor(Color.parseColor("#FE6000"));
                tv_searchresult_option3.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option4.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option5.setTextColor(Color.parseColor("#A8A8A8"));

                btn_searchresult_option1.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option2.setBackgroundResource(R.drawable.btn_serch_option_orange);
                btn_searchresult_option3.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option4.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option5.setBackgroundResource(R.drawable.btn_serch_option_gray);

                btn_searchresult_option1.setContentDescription("응급실 버튼");
                btn_searchresult_option2.setContentDescription("선택됨, 병의원 버튼");
                btn_searchresult_option3.setContentDescription("약국 버튼");
                btn_searchresult_option4.setContentDescription("자동심장충격기 버튼");
                btn_searchresult_option5.setContentDescription("달빛어린이병원 버튼");

                break;
            case 3:
                tv_searchresult_option1.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option2.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option3.setTextColor(Color.parseColor("#FE6000"));
                tv_searchresult_option4.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option5.setTextColor(Color.parseColor("#A8A8A8"));

                btn_searchresult_option1.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option2.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option3.setBackgroundResource(R.drawable.btn_serch_option_orange);
                btn_searchresult_option4.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option5.setBackgroundResource(R.drawable.btn_serch_option_gray);

                btn_searchresult_option1.setContentDescription("응급실 버튼");
                btn_searchresult_option2.setContentDescription("병의원 버튼");
                btn_searchresult_option3.setContentDescription("선택됨, 약국 버튼");
                btn_searchresult_option4.setContentDescription("자동심장충격기 버튼");
                btn_searchresult_option5.setContentDescription("달빛어린이병원 버튼");

                break;
            case 4:
                tv_searchresult_option1.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option2.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option3.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option4.setTextColor(Color.parseColor("#FE6000"));
                tv_searchresult_option5.setTextColor(Color.parseColor("#A8A8A8"));

                btn_searchresult_option1.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option2.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option3.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option4.setBackgroundResource(R.drawable.btn_serch_option_orange);
                btn_searchresult_option5.setBackgroundResource(R.drawable.btn_serch_option_gray);

                btn_searchresult_option1.setContentDescription("응급실 버튼");
                btn_searchresult_option2.setContentDescription("병의원 버튼");
                btn_searchresult_option3.setContentDescription("약국 버튼");
                btn_searchresult_option4.setContentDescription("선택됨, 자동심장충격기 버튼");
                btn_searchresult_option5.setContentDescription("달빛어린이병원 버튼");

                break;
            case 5:
                tv_searchresult_option1.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option2.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option3.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option4.setTextColor(Color.parseColor("#A8A8A8"));
                tv_searchresult_option5.setTextColor(Color.parseColor("#FE6000"));

                btn_searchresult_option1.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option2.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option3.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option4.setBackgroundResource(R.drawable.btn_serch_option_gray);
                btn_searchresult_option5.setBackgroundResource(R.drawable.btn_serch_option_orange);

                btn_searchresult_option1.setContentDescription("응급실 버튼");
                btn_searchresult_option2.setContentDescription("병의원 버튼");
                btn_searchresult_option3.setContentDescription("약국 버튼");
                btn_searchresult_option4.setContentDescription("자동심장충격기 버튼");
                btn_searchresult_option5.setContentDescription("선택됨, 달빛어린이병원 버튼");
                break;
        }
        // The flag chooses which of buttons 6 and 7 is highlighted: true highlights 6 and false
        // highlights 7, each with the same color, background and description rules as above.
        if (arround_option_operation) {
            tv_searchresult_option6.setTextColor(Color.parseColor("#FE6000"));
            tv_searchresult_option7.setTextColor(Color.parseColor("#A8A8A8"));
            btn_searchresult_option6.setBackgroundResource(R.drawable.btn_serch_option_orange);
            btn_searchresult_option7.setBackgroundResource(R.drawable.btn_serch_option_gray);

            btn_searchresult_option6.setContentDescription("선택됨, 진료시간 아닌경우포함(전체) 버튼");
            btn_searchresult_option7.setContentDescription("현재 진료가능한 경우만 버튼");

        } else {
            tv_searchresult_option6.setTextColor(Color.parseColor("#A8A8A8"));
            tv_searchresult_option7.setTextColor(Color.parseColor("#FE6000"));
            btn_searchresult_option6.setBackgroundResource(R.drawable.btn_serch_option_gray);
            btn_searchresult_option7.setBackgroundResource(R.drawable.btn_serch_option_orange);

            btn_searchresult_option6.setContentDescription("진료시간 아닌경우포함 버튼");
            btn_searchresult_option7.setContentDescription("선택됨, 현재 진료가능한 경우만 버튼");
        }
        // Stores both values in AppConfig's static fields and persists them through
        // SAVE_ARROUND_OPTION, so the choice outlives this screen. This runs on every call,
        // including the one made from onCreate.
        AppConfig.arround_option_SearchType = arround_option_SearchType;
        AppConfig.arround_option_operation = arround_option_operation;
        AppConfig.SAVE_ARROUND_OPTION(mContext);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop (API 21) onward, hence the version guard.
        // The added flag is what lets the window draw the status bar background in that color.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }

        // The layout must be set before ButterKnife.bind, which looks up every bound view inside
        // it.
        setContentView(R.layout.activity_detail_search);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // When the extras are missing, the coordinates that AppConfig returns for this context
            // are used instead.
            latitude = getIntent().getDoubleExtra("lat",AppConfig.getLat(mContext));
            longitude = getIntent().getDoubleExtra("lon",AppConfig.getLon(mContext));
        }

        if (loadingPopup == null) {
            loadingPopup = new LoadingPopup(mContext, R.drawable.loading1);
        }

        // Defaults the location choice to my location, so "search_location" is true unless the
        // user switches it.
        chk_mylocation.setChecked(true);
        // Restores the saved facility type but always passes true for the hours flag. Opening the
        // screen therefore resets the selection to button 6 and saves that.
        updateSearchOptions(AppConfig.arround_option_SearchType, true);
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                // Hides the close control while the soft keyboard is shown and brings it back once
                // the keyboard closes.
                detail_search_close.setVisibility(isVisible?View.GONE:View.VISIBLE);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
