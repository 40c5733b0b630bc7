/*
 * Dialog of sharing targets for one item identified by emogCode, built from the snspopup layout.
 * The constructor first builds two links from AppConfig.SERVER, then wires the buttons. The first
 * is a full applayer.do URL with metadata for Facebook; the second is a short one carrying only
 * emogCode, used for email and SMS. Each target button first reports the share through reportShare
 * and dismisses the dialog. Kakao, Facebook, email and SMS then hand off to their target using the
 * static context, which each new SharePopup overwrites.
 */
package kr.go.mw.Popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.ApiTask;
import kr.go.mw.share.FacebookShare;
import kr.go.mw.share.KakaoShare;

//SNS공유하기 팝업
public class SharePopup extends Dialog {

	private LinearLayout kakaoButton = null;
	private LinearLayout facebookButton = null;
	private LinearLayout bandButton = null;
	private LinearLayout emailButton = null;
	private LinearLayout smsButton = null;
	private FrameLayout cancelButton = null;
	
	String facebookUrl = "";
	String shareText = "";
	
	static Context context = null;
	
	public SharePopup (Context context, final FacebookShare facebookShare, final String imageUrl, final String title,
					   final String description, final String emogCode, final String type,
					   final String addrRoad, final String addrLage, final String lat, final String lon) {
		super(context);
		this.context = context; 
		
		try {
			// Title, description and both addresses are URL-encoded as UTF-8, while emogCode,
			// type, lat and lon are appended as given; for example a title of "A B" becomes "A+B".
			facebookUrl = AppConfig.SERVER + "/applayer.do?emogcode=" + emogCode
					 + "&app_id=" + this.context.getResources().getString(R.string.facebook_app_id)
					 + "&title=" + URLEncoder.encode(title, "UTF-8")
					 + "&description=" + URLEncoder.encode(description, "UTF-8")
					 + "&type=" + type
					 + "&addrroad=" + URLEncoder.encode(addrRoad, "UTF-8")
					 + "&addrlage=" + URLEncoder.encode(addrLage, "UTF-8")
					 + "&lat=" + lat
					 + "&lon=" + lon;
			shareText = AppConfig.SERVER + "/applayer.do?emogcode=" + emogCode;
			
		} catch (UnsupportedEncodingException e) {
			AppConfig.vlog(2, "shareToFacebook detail_url Error : " + e.getMessage());
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.snspopup);
		
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Cancelable: the back key closes the popup without reporting a share.
		setCancelable(true);
		ScreenUtil.AdjustScreen(this.context, AppConfig.APP_SCREEN_HEIGHT, this.getWindow().getDecorView());
		
		kakaoButton = (LinearLayout) findViewById(R.id.btn_snspopup_kakao);
		
		kakaoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportShare();
				dismiss();
				// Kakao receives the raw item fields rather than the prebuilt links.
				KakaoShare.shareToKakao(SharePopup.context, imageUrl, title, description, emogCode, type, addrRoad, addrLage, lat, lon);
			}
		});
		
		facebookButton = (LinearLayout) findViewById(R.id.btn_snspopup_facebook);
		
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportShare();
				dismiss();
				facebookShare.shareToFacebook(facebookUrl);
			}
		});
		
		bandButton = (LinearLayout) findViewById(R.id.btn_snspopup_band);
		
		bandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportShare();
				dismiss();
			}
		});
		
		emailButton = (LinearLayout) findViewById(R.id.btn_snspopup_email);
		
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportShare();
				dismiss();
				// Opens a compose screen with no recipient, the item title as subject and the
				// short link as body; Uri.encode escapes each part.
				Uri uri = Uri.parse("mailto:" + Uri.encode("") + "?subject=" + Uri.encode(title) + "&body=" + Uri.encode(shareText));
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				
				Context current = SharePopup.context;
				if (current != null) {
					current.startActivity(intent);
				}
				
			}
		});
		
		smsButton = (LinearLayout) findViewById(R.id.btn_snspopup_sms);
		
		smsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportShare();
				dismiss();
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// The message body is the title, a newline, then the short link; smsto: with no
				// number leaves the recipient to the user.
				intent.putExtra("sms_body", title + "\n" + shareText);
				
				Context current = SharePopup.context;
				if (current != null) {
					current.startActivity(intent);
				}
			}
		});
		
		cancelButton = (FrameLayout) findViewById(R.id.btn_snspopup_cancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 공유카운트 전송
	 */
	private void reportShare() {
		// Calls Share.do with no progress indicator; the empty callback discards the server's
		// reply.
		ApiTask apiTask = new ApiTask(context);
		apiTask.CallBack = new ApiTask.HttpCallback() {
			
			@Override
			public void Response(String result) {

			}
		};
		apiTask.show_progress = false;
		apiTask.execute("Share.do");
	}
	
    @Override
    public void show() {
    	super.show();
    }
}
