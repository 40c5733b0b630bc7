/*
 * Shows the holiday popup layout as a non-cancelable dialog with one OK button that dismisses it
 * and then runs OK_Click if the caller has set it. The message content comes entirely from the
 * layout; the constructor only wires the button. The context is kept in a static field shared by
 * every instance.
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

public class OneButtonPopup extends Dialog {

	static Context context = null;
	
	private FrameLayout okButton = null;
	
	public interface ClickListener {
        void onClick();
    }
	
	/**
	 * Read at click time, so it can be assigned any time after construction and before the press.
	 */
	public ClickListener OK_Click = null;
	
	public OneButtonPopup (Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.holidaypopup);
		
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setCancelable(false);
		ScreenUtil.AdjustScreen(this.context, AppConfig.APP_SCREEN_HEIGHT, this.getWindow().getDecorView());
		
		LinearLayout oneBtnLayout = (LinearLayout) findViewById(R.id.layout_popup_1btn);
		okButton = (FrameLayout) findViewById(R.id.btn_popup_1btn_ok);
		
		TextView oneBtnOkText = (TextView) findViewById(R.id.tv_popup_1btn_ok);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (OK_Click != null) {
					OK_Click.onClick();
				}
			}
		});		
	}
	
    @Override
    public void show() {
    	super.show();
    }
}
