package kr.go.mw.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.go.drarenex.R;
import kr.go.drarenex.Styleable;
import kr.go.mw.location.InputValidator;

/**
 * Titled input box built from R.layout.textinputview, with a clear button and an input mode read
 * from XML attributes.
 */
public class TextInputView extends FrameLayout {

    FrameLayout focusLayout = null;                             //테두리 효과를 만들기 위한 framelayout
    LinearLayout inputLayout = null;
    TextView nameText = null;                                   //inputLayout 위 타이틀 TextView
    public EditText et_textinputview_input = null;            //사용자 입력 EditText
    LinearLayout clearButton = null;                            //X 버튼을 위한 LinearLayout

    String titleText = "";                                      //inputLayout 위에 보여지는 타이틀의 텍스트
    String hint = "";                                           //EditText의 hint text
    String inputMode = "";                                      //입력 데이터 모드 (pw, name)
    String imeAction = "done";                                  //키보드 한번에 다음 포커스 이동 (next)
    int maxLength = 20;                                        //입력 max length
    boolean showTitle = true;                                   //상단 title textview를 화면 보여지게 할지 from xml
    boolean highlightOnFocus = true;                            //focus받았을 때 highlight할지 from xml
    boolean useDefaultColor = true;                             //default text color, edittext color 사용할지 from xml

    String focusColor = "#696A72";
    String normalColor = "#DCDEE2";

    public ChangedTextListener TxtChanged = null;
    public interface ChangedTextListener {
        public void ChangedText(String str);
    }

    /**
     * Only this constructor exists, so the view is meant to be inflated from XML, and the attrs
     * are required by initView.
     */
    public TextInputView(Context context, AttributeSet attrs){
        super(context, attrs);

        // In the layout editor nothing is inflated, so the child fields stay null; getText,
        // setText and setClickable check for that.
        if(!this.isInEditMode()){
            initView(attrs);
        }
    }
    private void initView(AttributeSet attrs){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and added by hand, so rootView is the layout's own root
        // and findViewById below searches it.
        View rootView = inflater.inflate(R.layout.textinputview, this, false);     //최상위 view
        addView(rootView);

        focusLayout = rootView.findViewById(R.id.layout_textinputview_focus);            //테두리 효과를 위한 layout
        inputLayout = rootView.findViewById(R.id.layout_textinputview);
        nameText = rootView.findViewById(R.id.tv_textinputview_name);                     //상단 title textview
        et_textinputview_input = rootView.findViewById(R.id.et_textinputview_input);    //사용자 입력 edittext
        TextView msgText = rootView.findViewById(R.id.tv_textinputview_msg);              //edittext 아래 경고 및 메시지를 보여주기 위한 textview

        // A tap anywhere on the row moves focus to the EditText, not only a tap on the text
        // itself.
        inputLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_textinputview_input.requestFocus();
            }
        });
        et_textinputview_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field holds at least one character; it is
                // assigned further down, before any text can change.
                int strLen = et_textinputview_input.getText().toString().length();
                if(strLen>=1){
                    clearButton.setVisibility(VISIBLE);
                }else{
                    clearButton.setVisibility(GONE);
                }

                // Called on every edit, including the setText("") done by the clear button.
                if(TxtChanged!= null) TxtChanged.ChangedText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        //edittext focus받았을 때의 효과 (테두리 색 돌아오기, 상단 title hide)
        et_textinputview_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused the title is hidden; on focus loss it returns only if a title text
                // was given.
                if(hasFocus){
                    if(highlightOnFocus)focusLayout.setBackgroundColor(Color.parseColor(focusColor));
                    nameText.setVisibility(GONE);
                }else{
                    focusLayout.setBackgroundColor(Color.parseColor(normalColor));
                    if(!showTitle)return;
                    nameText.setVisibility(VISIBLE);

                }
            }
        });
        //ClearButton Click
        clearButton = rootView.findViewById(R.id.btn_textinputview_clear);
        // Clearing keeps focus in the field so typing can continue.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_textinputview_input.setText("");
                et_textinputview_input.requestFocus();
            }
        });

        //xml 속성 읽기
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, Styleable.TextInputView);

        // Attribute indexes 0 to 6 follow the order of Styleable.TextInputView; reordering that
        // array changes which value each index reads.
        titleText = attrArray.getString(6);    //상단 타이틀 텍스트 얻어오기
        if(titleText!=null && titleText.length() > 0){
            showTitle = true;
            nameText.setText(titleText);
        }else{
            showTitle = false;
            nameText.setVisibility(GONE);
        }
        if(attrArray.hasValue(2)) hint = attrArray.getString(2);         //에디트텍스트 hint text 얻어오기
        // Wrapped in big tags so the hint is drawn larger than plain text; a missing hint
        // attribute leaves it empty.
        et_textinputview_input.setHint(Html.fromHtml("<big>" + hint + "</big>"));
        // maxLength is applied only in the num and birth modes; id, pw, phone and email use their
        // own fixed limits.
        maxLength = attrArray.getInteger(5, 20);        //입력 글자 수 제한 얻어오기
        if(attrArray.hasValue(4)) inputMode = attrArray.getString(4);           //입력 텍스트 모드 얻어오기 (이름, 비밀번호, 생년월일, 전화번호)
        // name mode, like a missing attribute, keeps the layout's default input settings.
        if(inputMode.equals("name")){

        }else if(inputMode.equals("id")){
            et_textinputview_input.setPrivateImeOptions("defaultInputmode=english;");
            // id and pw share the same filter and a 16 character cap; id uses the visible-password
            // variation so the text stays readable.
            et_textinputview_input.setFilters(new InputFilter[]{InputValidator.filter_PW , new InputFilter.LengthFilter(16)});
            et_textinputview_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else if(inputMode.equals("pw")){
            et_textinputview_input.setPrivateImeOptions("defaultInputmode=english;");
            et_textinputview_input.setFilters(new InputFilter[]{InputValidator.filter_PW , new InputFilter.LengthFilter(16)});
            et_textinputview_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The transformation method is set explicitly so the text is masked even if the input
            // type does not apply it.
            et_textinputview_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else if(inputMode.equals("phone")){
            et_textinputview_input.setInputType(InputType.TYPE_CLASS_PHONE);
            // 13 characters leaves room for the hyphens added by PhoneNumberFormattingTextWatcher.
            et_textinputview_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13) });
            et_textinputview_input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }else if(inputMode.equals("num")){
            et_textinputview_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_textinputview_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) });
        }else if(inputMode.equals("birth")){
            et_textinputview_input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            et_textinputview_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) });
        }else if(inputMode.equals("email")){
            et_textinputview_input.setPrivateImeOptions("defaultInputmode=english;");
            et_textinputview_input.setFilters(new InputFilter[]{InputValidator.filter_EMAIL , new InputFilter.LengthFilter(30)});
            et_textinputview_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        //key done 눌렀을 때, 키패드 다음 글자로 갈 것인지 얻어오기
        if(attrArray.hasValue(3)) imeAction = attrArray.getString(3);
        // Any value other than "next", or none, gives the done action.
        if(imeAction.equals("next")){
            et_textinputview_input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }else{
            et_textinputview_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        //focus 받았을 때 테두리 하일라이트 할 것인지 얻어오기
        highlightOnFocus = attrArray.getBoolean(1, true);

        //default testcolor, edittext color를 사용할 것인지 얻어오기
        useDefaultColor = attrArray.getBoolean(0, true);
        // With default colors off, the border color is white both before and after focus.
        if(!useDefaultColor){
            normalColor = "#FFFFFF";
            focusLayout.setBackgroundColor(Color.parseColor(normalColor));
        }
        attrArray.recycle();
    }

    public String getText(){
        return (et_textinputview_input!= null)?et_textinputview_input.getText().toString():"";
    }

    @Override
    public void setClickable(boolean clickable) {
        // Disabling also removes focusability so the keyboard cannot open on the field.
        if (et_textinputview_input != null) {
            et_textinputview_input.setClickable(clickable);
            et_textinputview_input.setClickable(clickable);
            et_textinputview_input.setEnabled(clickable);
            et_textinputview_input.setFocusable(clickable);
            et_textinputview_input.setFocusableInTouchMode(clickable);
        }
        if (clearButton != null) {
            clearButton.setClickable(clickable);
        }
    }

    public void setText(String str) {
        if (et_textinputview_input != null)
            et_textinputview_input.setText(str);
    }
}
