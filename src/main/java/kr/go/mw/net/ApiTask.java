/*
 * Runs one form POST per task. onPreExecute shows a loading popup on the UI thread, then
 * doInBackground sends the body built by addParam through HttpPostConn. onPostExecute hides the
 * popup before passing the text to CallBack. Set parameters, show_progress and CallBack before
 * execute, since the worker thread reads the body.
 */
package kr.go.mw.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.go.drarenex.R;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.config.AppConfig;

/**
 * Posts the parameters added with addParam as a UTF-8 form to AppConfig.SERVER_IP plus the path
 * passed to execute (for example "InquiryDetail.do"), and hands the response text to CallBack on
 * the UI thread; a failed request hands over "".
 */
public class ApiTask extends AsyncTask<String,Void,String>{

	@Override
	protected void onPreExecute() {

		// The popup is created at most once per task, and only when show_progress is true at
		// execute time.
		if (show_progress) {
	        if (progressDialog == null) {

		        progressDialog = new LoadingPopup(context,
						R.drawable.loading1);
	        }

	        progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {

        return HttpPostConn(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		// Dismissing first means the popup is gone before CallBack runs, including when result is
		// "".
		dismissProgress();

		if (CallBack != null) {

			CallBack.Response(result);
		}
	}

	Context context = null;
	public ApiTask(Context context) {
		this.context = context;
	}

	public interface HttpCallback {
		public void Response(String rtnMsg);
	}

	public HttpCallback CallBack = null;

	public boolean show_progress = true;
	private LoadingPopup progressDialog = null;

	private StringBuilder param = new StringBuilder();

	public void addParam(String key, String value) {

		// Unlike AppConfig.addParam there is no leading '?', since this text is the request body.
		// addParam("hpid","A1") then addParam("q","a&b") gives hpid=A1&q=a%26b.
		if (param.length() > 0) {
			param.append("&");
		}
		try {
			param.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			AppConfig.vlog(2, "addParam error : " + e.getMessage());
		}
	}

	public String HttpPostConn(String send_url) {

		String urlString = AppConfig.SERVER_IP + send_url;
		AppConfig.vlog(2, "ApiTask url : " + urlString + " param : " + param);

		try {

			URL url = new URL(urlString);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();

			hc.setConnectTimeout(AppConfig.WEB_TIMEOUT);
			hc.setReadTimeout(AppConfig.WEB_TIMEOUT);
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			hc.setRequestProperty("Accept","application/json");

			try (OutputStream os = hc.getOutputStream()) {
				os.write(param.toString().getBytes("UTF-8"));
			}

			// Error statuses make getInputStream throw IOException inside readResponse, so they
			// also end in the "" below.
			return readResponse(hc);

		} catch (IOException e) {
			AppConfig.vlog(2, "ApiTask [IOException] : " + e.getMessage());
		}
		return "";
	}

	/** The response body as UTF-8 text, its lines joined; GetTask and JsonPostTask read theirs here too. */
	static String readResponse(HttpURLConnection hc) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(hc.getInputStream(),
				"UTF-8"))) {
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line breaks, so a body "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			return builder.toString();
		}
	}

	private void dismissProgress() {

		// A failure while dismissing is only logged, so onPostExecute still reaches CallBack.
		try {

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}catch (RuntimeException e){

			Log.e(AppConfig.TAG, "ApiTask closeProgress error : " + e
					.getMessage());
		}
	}
}
