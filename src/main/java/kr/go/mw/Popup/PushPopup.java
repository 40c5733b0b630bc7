/*
 * Activity shown as a dimmed popup when a push message arrives, displaying the text held in the
 * static title and msg fields. Those fields are copied into the views on each onResume, so a
 * sender sets them before starting or resuming the activity. OK finishes the popup and, when it is
 * the last entry in AppConfig.actList, first starts Intro; cancel simply finishes.
 */
package kr.go.mw.Popup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Intro.Intro;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;

//푸쉬 수신 시 나오는 Activity UI
public class PushPopup extends BaseActivity {
	
	TextView titleText = null;
	TextView messageText = null;
	FrameLayout okButton = null;
	FrameLayout cancelButton = null;

	public static String title = "";
	public static String msg = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // A fresh LayoutParams replaces the window attributes, dimming what lies behind the popup
        // by a factor of 0.7.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);
        
		setContentView(R.layout.pushpopup);
        
		init_autoscreen();
		init_fullscreen();
		
        titleText = (TextView) findViewById(R.id.tv_title);
        messageText = (TextView) findViewById(R.id.tv_msg);
        
        okButton = (FrameLayout) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The Handler is created on the UI thread, so the runnable runs there about 10 ms
				// after the tap.
				Handler delayHandler = new Handler();
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 남은 Activity가 이 팝업뿐이면 앱을 처음부터 다시 띄운다
						int size = AppConfig.actList.size();
						AppConfig.vlog(2, "size = " + size);

						// ClearTop runs before MoveToActivity, and finish() follows in either
						// case, so the popup closes whether or not Intro is launched.
						if (size <= 1) {
							ClearTop();
							Intent intent;
							intent = new Intent(mContext, Intro.class);
							MoveToActivity(intent);
						}
						finish();
					}
				}, 10);
				

			}
        });
        

        cancelButton = (FrameLayout) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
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
		AppConfig.vlog(2, "onResume");

		if (titleText != null) titleText.setText(title);
		if (messageText != null) messageText.setText(msg);
	}

	
}
