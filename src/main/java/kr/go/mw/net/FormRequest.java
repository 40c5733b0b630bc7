/*
 * Volley request that sends a GET to the given URL and hands the raw response body to the listener
 * as a String. The body is decoded in parseNetworkResponse, and deliverResponse then calls the
 * listener on Volley's delivery thread, which is the main thread by default.
 */
package kr.go.mw.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class FormRequest<T> extends Request<String> {

	private Response.Listener<String> listener;

	private static final String

		FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");

	public FormRequest(String url, Response.Listener<String> listener,

	Response.ErrorListener errorListener) {

		super(Method.GET, url, errorListener);

		// Each attempt starts with a 30 s socket timeout and allows 3 retries. With multiplier 1
		// Volley grows the timeout by 100 % per retry (30 s, 60 s, 120 s, 240 s), so one request
		// can take several minutes before the error listener fires.
		RetryPolicy policy = new DefaultRetryPolicy(30000, 3, 1f);

		this.setRetryPolicy(policy);

		this.listener = listener;

	}
	
	/**
	 * Reports a form content type, but the request is a GET and this class supplies no body.
	 */
	@Override

	public String getBodyContentType() {

		return FORM_CONTENT_TYPE;

	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		String parsed;
		try {
			// The charset comes from the Content-Type header. Volley's parser falls back to
			// ISO-8859-1 when the header names none, so UTF-8 text from a server that omits the
			// charset can come out garbled.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset instead of
			// failing the request.
			parsed = new String(response.data);
		}
	
		// Cache headers are parsed so that Volley's cache can honour the server's expiry.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override

	protected void deliverResponse(String response) {

		// A null listener drops the response silently, with no error callback.
		if(listener != null) {
			listener.onResponse(response);
		}

	}
}
