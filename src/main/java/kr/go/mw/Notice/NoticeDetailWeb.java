/*
 * Shows a web page in this activity's WebView under a title bar, taking both the page and the
 * title from the launching intent's "title" and "url" extras. The back button and the system back
 * key both leave through FinishAnim, and so does any page navigation whose URL contains
 * "notice_app.do".
 */
package kr.go.mw.Notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.go.drarenex.R;
import kr.go.drarenex.WebActivity;
import kr.go.mw.WebView.AssetWebViewClient;
import kr.go.mw.WebView.VideoWebChromeClient;
import kr.go.mw.config.AppConfig;

public class NoticeDetailWeb extends WebActivity implements View.OnClickListener {

	LinearLayout backButton = null;
	TextView titleView = null;

	@Override
	public void onBackPressed() {
		FinishAnim();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_back) {
			AppConfig.vlog(2, "btn_menu Click");
			FinishAnim();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs, and wv_view is only used after
		// that call, and only when it is non-null.
		setContentView(R.layout.noticedetailweb);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		AppConfig.vlog(2, "title : "+title);
		AppConfig.vlog(2, "url : "+url);
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView.setText(title);
		if (wv_view != null) {
			wv_view.setWebChromeClient(new VideoWebChromeClient(this));
			wv_view.setWebViewClient(new AssetWebViewClient(mContext) {
				// Returning true cancels the WebView's own load of the closing link after the
				// dialog is closed and the activity finishes; returning false lets every other URL
				// load in place.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					AppConfig.vlog(2, "shouldOverrideUrlLoading url : " + url);
					
					// 마지막 닫기에서 호출되는 링크 처리
					if(url.contains("notice_app.do")){
						close_dialog();
				        FinishAnim();
				        return true;
					}
					return false;
				}
			});
			
			wv_view.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
