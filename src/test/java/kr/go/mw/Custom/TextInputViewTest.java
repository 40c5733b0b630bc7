/*
 * Checks how the custom text input applies its layout attributes and filters what is set into it.
 * It uses the inputs of real form screens and views built from hand-made attribute sets. It covers
 * the title label, hint, input type and keyboard action, email and length filtering through
 * setText, and the clear button. It also checks that the title hides while its own field has
 * focus.
 */
package kr.go.mw.Custom;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.go.drarenex.R;
import kr.go.mw.AppTest;
import kr.go.mw.Report.ReportSearch;

public class TextInputViewTest extends AppTest {

    /**
     * The label inside a TextInputView that shows its title attribute.
     */
    private static TextView title(TextInputView input) {
        return input.findViewById(R.id.tv_textinputview_name);
    }

    @Test
    public void formInputsFollowTheirLayoutAttributes() {
        // the opinion form (its inputs are laid out before any answer comes in)
        android.app.Activity report = Robolectric.buildActivity(kr.go.mw.Report.Report.class).setup().get();
        TextInputView email = report.findViewById(R.id.edt_report1_email);
        assertEquals("이메일", title(email).getText().toString());
        assertEquals(View.VISIBLE, title(email).getVisibility());
        assertEquals("이메일 주소", email.et_textinputview_input.getHint().toString());
        assertEquals(EditorInfo.IME_ACTION_NEXT, email.et_textinputview_input.getImeOptions());
        // In the email field, an address with a Hangul character is dropped whole rather than
        // trimmed, so the text stays empty.
        email.setText("김@example.com");
        assertEquals("", email.getText());
        email.setText("me@example.com");
        // The clear button is shown while the field has text; clicking it empties the field and
        // hides the button again.
        View clear = email.findViewById(R.id.btn_textinputview_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", email.getText());
        assertEquals(View.GONE, clear.getVisibility());

        TextInputView phone = report.findViewById(R.id.edt_report1_phone);
        assertEquals(InputType.TYPE_CLASS_PHONE, phone.et_textinputview_input.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, phone.et_textinputview_input.getImeOptions());
        // The phone field caps its length: the 15-character string comes back as 13 characters.
        phone.setText("010-1234-5678-9");
        assertEquals(13, phone.getText().length());

        TextInputView name = report.findViewById(R.id.edt_report3_name);
        name.setText("김담당");
        assertEquals("김담당", name.getText());
        // Focusing a field hides its own title; moving focus to another field shows that title
        // again.
        name.et_textinputview_input.requestFocus();
        assertEquals(View.GONE, title(name).getVisibility());
        email.et_textinputview_input.requestFocus();
        assertEquals(View.VISIBLE, title(name).getVisibility());

        ReportSearch search = Robolectric.buildActivity(ReportSearch.class).setup().get();
        TextInputView key = search.findViewById(R.id.edt_reportsearch);
        // The search screen's input shows no title, only its hint.
        assertEquals(View.GONE, title(key).getVisibility());
        assertEquals("병의원·약국명 (2글자 이상)", key.et_textinputview_input.getHint().toString());
    }

    @Test
    public void inputsWithoutModeOrActionAndBirthInputs() {
        android.app.Activity report = Robolectric.buildActivity(kr.go.mw.Report.Report.class).setup().get();
        TextInputView plain = new TextInputView(report, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "이름").build());
        // With neither inputMode nor imeAction set, the class is plain text, the action is Done,
        // and a missing hint reads as empty.
        assertEquals(InputType.TYPE_CLASS_TEXT, plain.et_textinputview_input.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(EditorInfo.IME_ACTION_DONE, plain.et_textinputview_input.getImeOptions());
        assertEquals("", plain.et_textinputview_input.getHint().toString());

        TextInputView birth = new TextInputView(report, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inputMode, "birth").addAttribute(R.attr.imeAction, "next").build());
        // inputMode "birth" maps to the date-time class with the date variation.
        assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE,
                birth.et_textinputview_input.getInputType());
    }
}
