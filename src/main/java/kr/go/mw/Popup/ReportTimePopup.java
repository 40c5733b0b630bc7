/*
 * Shows the report-time layout as a dialog with two buttons. Each button dismisses the dialog and
 * then runs its own callback, btn1_Click or btn2_Click, if set. Unlike the message popups it is
 * cancelable, and cancelling it runs neither of these callbacks.
 */
package kr.go.mw.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class ReportTimePopup extends Dialog {

	static Context context = null;
	private FrameLayout oneBtnOkButton = null;
	private FrameLayout twoBtnOkButton = null;
	
	public interface ClickListener {
        void onClick();
    }
	
	/**
	 * Run after a press on btn_popup_1btn_ok; btn2_Click follows btn_popup_2btn_ok. Both are read
	 * at click time, so they may be set after construction.
	 */
	public ClickListener btn1_Click = null;
	
	public ClickListener btn2_Click = null;
	
	public ReportTimePopup (Context context) {
		super(context);
		this.context = context; 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.reporttimepopup);
		
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setCancelable(true);
		ScreenUtil.AdjustScreen(this.context, AppConfig.APP_SCREEN_HEIGHT, this.getWindow().getDecorView());
		
		oneBtnOkButton = null;
		oneBtnOkButton = (FrameLayout) findViewById(R.id.btn_popup_1btn_ok);
		twoBtnOkButton = (FrameLayout) findViewById(R.id.btn_popup_2btn_ok);
		
		oneBtnOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (btn1_Click != null) {
					btn1_Click.onClick();
				}				
			}
		});
		
		twoBtnOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (btn2_Click != null) {
					btn2_Click.onClick();
				}				
			}
		});
		
	}
	
    @Override
    public void show() {
    	super.show();
    }
}
