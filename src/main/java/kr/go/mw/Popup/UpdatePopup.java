/*
 * Non-cancelable update prompt with two image buttons. Cancel dismisses the dialog and ends the
 * app through APP_END; OK dismisses it and calls GotoMarket with a market details URI. Both
 * actions cast the static context to BaseActivity, so the popup must be built with a BaseActivity
 * or a press throws ClassCastException.
 */
package kr.go.mw.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

//업데이트 가능 시 나오는 팝업
public class UpdatePopup extends Dialog {

	private ImageButton cancelButton = null;
	private ImageButton okButton = null;
	
	/**
	 * Shared by all instances; the buttons read it at click time, so it holds the context of the
	 * most recently constructed UpdatePopup.
	 */
	static Context context = null;
	
	public UpdatePopup (Context context) {
		super(context);
		this.context = context; 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.updatepopup);
		
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Not cancelable, so the back key cannot skip the choice.
		setCancelable(false);
		ScreenUtil.AdjustScreen(this.context, AppConfig.APP_SCREEN_HEIGHT, this.getWindow().getDecorView());
		
		cancelButton = (ImageButton) findViewById(R.id.btn_updatepopup_cancel);
		okButton = (ImageButton) findViewById(R.id.btn_updatepopup_ok);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				((BaseActivity) UpdatePopup.context).APP_END();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				((BaseActivity) UpdatePopup.context).GotoMarket("market://details?id=kr.go.mw");
			}
		});
	}
	
    @Override
    public void show() {
    	super.show();
    }
}
