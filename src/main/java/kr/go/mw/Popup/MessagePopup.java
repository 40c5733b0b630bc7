/*
 * Builds a titled message dialog from the popup layout that shows either one button or a pair of
 * buttons, chosen by whether the cancel label is empty. The constructor looks up every view, wires
 * the buttons, fills in the texts and toggles which button row is visible. The caller then assigns
 * OK_Click and Cancel_Click, which are read only when a button is pressed, and calls show(). Each
 * button dismisses the dialog before running its callback, and both OK buttons share OK_Click.
 */
package kr.go.mw.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class MessagePopup extends Dialog {

	Context context = null;
	
	private TextView titleView = null;
	private TextView messageView = null;
	private LinearLayout oneBtnLayout = null;
	private FrameLayout oneBtnOkButton = null;
	private TextView oneBtnOkText = null;
	private LinearLayout twoBtnLayout = null;
	private FrameLayout twoBtnCancelButton = null;
	private TextView twoBtnCancelText = null;
	private FrameLayout twoBtnOkButton = null;
	private TextView twoBtnOkText = null;
	
	
	/**
	 * No-argument callback run after the dialog has been dismissed; a null field means the button
	 * only closes the popup.
	 */
	public interface ClickListener {
        void onClick();
    }
	
	public ClickListener Cancel_Click = null;
	public ClickListener OK_Click = null;
	
	public MessagePopup (Context context, String title, String msg, String cancelButton, String okButton) {
		super(context);
		this.context = context; 
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.popup);
		
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Not cancelable, so the back key cannot close it; only a button press does.
		setCancelable(false);
		ScreenUtil.AdjustScreen(this.context, AppConfig.APP_SCREEN_HEIGHT, this.getWindow().getDecorView());
		
		// View 초기화
		titleView = (TextView) findViewById(R.id.tv_popup_title);
		messageView = (TextView) findViewById(R.id.tv_popup_msg);
		
		oneBtnLayout = (LinearLayout) findViewById(R.id.layout_popup_1btn);
		oneBtnOkButton = (FrameLayout) findViewById(R.id.btn_popup_1btn_ok);
		oneBtnOkText = (TextView) findViewById(R.id.tv_popup_1btn_ok);
		
		twoBtnLayout = (LinearLayout) findViewById(R.id.layout_popup_2btn);
		twoBtnCancelButton = (FrameLayout) findViewById(R.id.btn_popup_2btn_cancel);
		twoBtnCancelText = (TextView) findViewById(R.id.tv_popup_2btn_cancel);
		twoBtnOkButton = (FrameLayout) findViewById(R.id.btn_popup_2btn_ok);
		twoBtnOkText = (TextView) findViewById(R.id.tv_popup_2btn_ok);
		
		oneBtnOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (OK_Click != null) {
					OK_Click.onClick();
				}
			}
		});
		
		twoBtnOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (OK_Click != null) {
					OK_Click.onClick();
				}
			}
		});
		
		twoBtnCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (Cancel_Click != null) {
					Cancel_Click.onClick();
				}
			}
		});
		
		titleView.setText(title);
		messageView.setText(msg);
		
		// 2 Btn
		if (!cancelButton.equals("")) {
			// A non-empty cancel label selects the two-button row and hides the single one;
			// cancelButton and okButton must both be non-null, because equals is called on them.
			oneBtnLayout.setVisibility(View.GONE);
			twoBtnLayout.setVisibility(View.VISIBLE);
			twoBtnOkText.setText(okButton);
			
			// The accessibility description is chosen by matching the label text against known
			// string resources; a label that matches none of them, such as a custom wording,
			// leaves the button without a description.
			if (okButton.equals(context.getResources().getString(R.string.confirm_button))) {
				twoBtnOkButton.setContentDescription(context.getResources().getString(R.string.confirm_button_description));
			} else if (okButton.equals(context.getResources().getString(R.string.permit_button))) {
				twoBtnOkButton.setContentDescription(context.getResources().getString(R.string.permit_button_description));
			} else if (okButton.equals(context.getResources().getString(R.string.setting_button))) {
				twoBtnOkButton.setContentDescription(context.getResources().getString(R.string.setting_button_description));
			} else if (okButton.equals(context.getResources().getString(R.string.close_button))) {
				twoBtnOkButton.setContentDescription(context.getResources().getString(R.string.close_button_description));
			} else if (okButton.equals(context.getResources().getString(R.string.exit_button))) {
				twoBtnOkButton.setContentDescription(context.getResources().getString(R.string.exit_button_description));
			}
			
			twoBtnCancelText.setText(cancelButton);				
			
			// The cancel side recognises only the cancel, reject and close labels.
			if (cancelButton.equals(context.getResources().getString(R.string.cancel_button))) {
				twoBtnCancelButton.setContentDescription(context.getResources().getString(R.string.cancel_button_description));
			} else if (cancelButton.equals(context.getResources().getString(R.string.reject_button))) {
				twoBtnCancelButton.setContentDescription(context.getResources().getString(R.string.reject_button_description));
			} else if (cancelButton.equals(context.getResources().getString(R.string.close_button))) {
				twoBtnCancelButton.setContentDescription(context.getResources().getString(R.string.close_button_description));
			}
		}
		// 1 Btn
		else {
			// An empty cancel label means a single OK button; here only the confirm and close
			// labels get a description, so labels such as permit or exit set none in this layout.
			oneBtnLayout.setVisibility(View.VISIBLE);
			twoBtnLayout.setVisibility(View.GONE);
			oneBtnOkText.setText(okButton);
			
			if (okButton.equals(context.getResources().getString(R.string.confirm_button))) {
				oneBtnOkButton.setContentDescription(context.getResources().getString(R.string.confirm_button_description));
			} else if (okButton.equals(context.getResources().getString(R.string.close_button))) {
				oneBtnOkButton.setContentDescription(context.getResources().getString(R.string.close_button_description));
			}
		}
	}
	
    @Override
    public void show() {
    	super.show();
    }
    
}
