/*
 * Sends one JSON body to the fixed push address. doInBackground posts the text given to execute
 * through HttpPostJson, and onPostExecute passes the reply to CallBack, or "" after an IO failure.
 * No popup is shown, and the target URL cannot be chosen per call.
 */
package kr.go.mw.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.go.mw.config.AppConfig;

/**
 * Posts the JSON text passed to execute to AppConfig.PUSH_URL and hands the response text to
 * CallBack on the UI thread; a failed request hands over "".
 */
public class JsonPostTask extends AsyncTask<String,Void,String>{

	@Override
	protected String doInBackground(String... params) {

        return HttpPostJson(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		if (CallBack != null) {

			CallBack.Response(result);
		}
	}

	Context context = null;
	public JsonPostTask(Context context) {
		this.context = context;
	}

	public interface JsonCallback {
		public void Response(String rtnMsg);
	}

	public JsonCallback CallBack = null;

	public String HttpPostJson(String json) {

		AppConfig.vlog(2, "JsonPostTask url : " + AppConfig.PUSH_URL);

		try {

			URL url = new URL(AppConfig.PUSH_URL);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();

			hc.setConnectTimeout(AppConfig.WEB_TIMEOUT);
			hc.setReadTimeout(AppConfig.WEB_TIMEOUT);
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			hc.setRequestProperty("Accept","application/json");

			try (OutputStream os = hc.getOutputStream()) {
				// The text is sent as UTF-8 bytes exactly as given; nothing here checks that it
				// parses as JSON.
				os.write(json.getBytes("UTF-8"));
			}

			// Reading through ApiTask.readResponse gives the same line joining and error handling
			// as the other tasks.
			return ApiTask.readResponse(hc);

		} catch (IOException e) {
			AppConfig.vlog(2, "JsonPostTask [IOException] : " + e.getMessage());
		}
		return "";
	}
}
