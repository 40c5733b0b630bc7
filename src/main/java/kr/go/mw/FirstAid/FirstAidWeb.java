/*
 * In-app web page viewer that reads a title and a URL from the launching intent and loads the URL
 * in the inherited wv_view with JavaScript on. WebClient keeps every followed link inside the same
 * WebView. The hardware back key steps through page history. The on-screen back button sends the
 * situational first-aid subpages back to that section's index before it finishes the screen.
 */
package kr.go.mw.FirstAid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kr.go.drarenex.R;
import kr.go.drarenex.WebActivity;
import kr.go.mw.WebView.VideoWebChromeClient;
import kr.go.mw.config.AppConfig;

public class FirstAidWeb extends WebActivity implements View.OnClickListener {
	TextView titleView = null;
	LinearLayout backButton = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Example: with the title "상황별 응급처치요령" on a subpage that has history, the tap reloads
			// contents2Basics.do. A tap on the index itself, or on a page with no history,
			// finishes the screen.
			if (wv_view != null && wv_view.canGoBack()) {
				if(titleView.getText().equals("상황별 응급처치요령") && 
						wv_view.getUrl().contains("app/contents2Basics.do") == false) {
					wv_view.loadUrl(AppConfig.SERVER + "/app/contents2Basics.do");
					return;
				}
			}

			AppConfig.vlog(2, "btn_menu Click");

			FinishAnim();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views of R.layout.webpage already exist
		// when WebActivity.onCreate runs.
		setContentView(R.layout.webpage);
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
		}

		Intent intent = getIntent();

		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleView.setText(title);

		if (wv_view != null) {
			wv_view.setWebChromeClient(new VideoWebChromeClient(FirstAidWeb.this)); 
			wv_view.setWebViewClient(new WebClient());
		}
		wv_view.getSettings().setJavaScriptEnabled(true);

		wv_view.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Moves back through WebView history while any exists. On the first page the key falls
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (wv_view != null)) {

			if (wv_view.canGoBack()) {
				wv_view.goBack();

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public class WebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this WebView, and returning true stops the system from
			// opening it elsewhere.
			view.loadUrl(url);
			return true;
		}
	}
}
