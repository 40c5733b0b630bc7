/*
 * Works like ApiTask but uses GET and shows no popup. addParam builds a query string that
 * HttpGetConn appends to the caller's URL on the worker thread. The joined response text then
 * reaches CallBack.
 */
package kr.go.mw.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.go.mw.config.AppConfig;

/**
 * GETs the full URL passed to execute with the parameters added with addParam as its query string
 * (UTF-8, URL-encoded), and hands the response text to CallBack on the UI thread; a failed
 * request hands over "".
 */
public class GetTask extends AsyncTask<String,Void,String>{

	@Override
	protected String doInBackground(String... params) {

        return HttpGetConn(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		if (CallBack != null) {

			CallBack.Response(result);
		}
	}

	Context context = null;
	public GetTask(Context context) {
		this.context = context;
	}

	public interface GetCallback {
		public void Response(String rtnMsg);
	}

	public GetCallback CallBack = null;

	private StringBuilder param = new StringBuilder();

	public void addParam(String key, String value) {

		// The first pair opens the query with '?' and later ones join with '&':
		// addParam("query","a b") then addParam("page","1") gives ?query=a+b&page=1.
		param.append(param.length() == 0 ? "?" : "&");
		try {
			param.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			AppConfig.vlog(2, "addParam error : " + e.getMessage());
		}
	}

	public String HttpGetConn(String send_url) {

		// With nothing added, param is empty and the URL is requested unchanged.
		String urlString = send_url + param;
		AppConfig.vlog(2, "GetTask url : " + urlString);

		try {

			URL url = new URL(urlString);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();

			hc.setConnectTimeout(AppConfig.WEB_TIMEOUT);
			hc.setReadTimeout(AppConfig.WEB_TIMEOUT);
			hc.setUseCaches(false);
			hc.setRequestMethod("GET");
			hc.setRequestProperty("Accept","application/json");

			// Error statuses throw from getInputStream inside readResponse and end in the ""
			// below.
			return ApiTask.readResponse(hc);

		} catch (IOException e) {
			AppConfig.vlog(2, "GetTask [IOException] : " + e.getMessage());
		}
		return "";
	}
}
