/*
 * Shares a link through the Facebook share dialog when the Facebook app is installed; otherwise it
 * opens the app's store page. shareToFacebook picks between the two paths. showShareDialog shows a
 * loading popup, hops back to the UI thread, builds the link content, dismisses the popup and
 * opens the dialog. mContext must be an Activity for the share path. The popup is rebuilt on each
 * show and also auto-dismissed after 10 seconds.
 */
package kr.go.mw.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import kr.go.drarenex.R;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.config.AppConfig;

public class FacebookShare {

	public Context mContext = null;

	private LoadingPopup progressDialog = null;

	public CallbackManager facebook_callbackManager;
	
	public FacebookShare(Context context) {
		mContext = context;

		progressDialog = new LoadingPopup(mContext,
				R.drawable.loading1);

		if (mContext!=null){
            // The SDK is given the application context, so that initialization does not hold the
            // Activity.
            FacebookSdk.sdkInitialize(this.mContext.getApplicationContext());
        }
	}


	public FacebookCallback<LoginResult> Facebook_Callback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        };

    public interface LoginCallback {

            public void onlogin(boolean isSuccess,String id,String nickName);
        }

	public LoginCallback callback ;

	// ==========================================================================
	// 페이스북 공유하기(로그인 API를 사용하지 않는경우)
	// ==========================================================================
	private void showShareDialog(String link) {

		// When the SDK reports that it cannot show a share dialog, nothing happens and the caller
		// is not told.
		if (ShareDialog.canShow(ShareContent.class)) {

			showProgress();


			new Thread(new Runnable() {

				@Override
				public void run() {

					// This catch covers the cast to Activity done on the worker thread, such as a
					// non-Activity context. Exceptions thrown inside the UI-thread Runnable are
					// not caught here.
					try {

						((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {

									ShareLinkContent content = new ShareLinkContent.Builder()
									.setContentUrl(Uri.parse(link))
									.build();

									dismissProgress();

									ShareDialog.show((Activity) mContext, content);
								}
						});

					}catch (RuntimeException e) {
						AppConfig.vlog(1, "[Exception] ShowShareDialog : "+e.getMessage());
						dismissProgress();
					}
				}
			}).start();

		}
	}

	private void dismissProgress() {


		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				// The field is cleared only when the popup was showing; showProgress builds a new
				// popup either way.
				progressDialog = null;
			}
		}
	}

	private void showProgress() {

		// The test amounts to "null or not showing"; a popup that is already visible is reused,
		// with no second timer.
		if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {

			progressDialog = new LoadingPopup(mContext,
					R.drawable.loading1);
			progressDialog.show();

			// Safety net: the popup closes after 10 s even if the share path never dismisses it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					dismissProgress();
				}
			}, 10000);
		}
	}

    public void shareToFacebook(String link) {

        AppConfig.vlog(2, "shareToFacebook link : "+link);

        PackageManager pm;

		if (mContext!=null){
            pm = mContext.getPackageManager();

            // Returns null when the Facebook app is not installed or not visible to this app.
            Intent intent = pm.getLaunchIntentForPackage("com.facebook.katana");
            if (intent == null) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // Opening a market: URI needs a store app; without one, startActivity throws
                // ActivityNotFoundException.
                marketIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
                mContext.startActivity(marketIntent);

                return;
            }else  {
                showShareDialog(link);
            }
        }
    }

}
