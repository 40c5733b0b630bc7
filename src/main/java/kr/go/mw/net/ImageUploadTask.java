/*
 * Uploads bitmaps to the server as a multipart/form-data POST and passes the response text to
 * CallBack. Callers add bitmaps and file names in matching order, set CallBack, then call execute
 * with a path relative to AppConfig.SERVER_IP. The loading popup is shown before the upload and
 * dismissed afterward. When the result carries one of the exception prefixes produced by
 * HttpPostConn, or "Error.0", a dialog offers to end the app or retry. Retrying copies the lists,
 * CallBack and the stored SEND_URL into a fresh task, because an AsyncTask can be executed only
 * once.
 */
package kr.go.mw.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kr.go.drarenex.R;
import kr.go.drarenex.BaseActivity;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;

public class ImageUploadTask extends AsyncTask<String,Void,String>{

	/**
	 * Runs on the UI thread before the upload. The popup is built lazily and only when
	 * show_progress is true.
	 */
	@Override
	protected void onPreExecute() {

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

        // Only the first argument is read; execute must be given the path, and any extra arguments
        // are ignored.
        return HttpPostConn(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		// The popup is closed at once, while the result is handled 100 ms later on the main thread
		// through this Handler.
		dismissProgress();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// task 실행 완료 후 종료하고자 하는 메소드
				// A failed upload is the bracketed exception text of HttpPostConn, not a server answer.
				if (result.contains("Error.0") || result.startsWith("[IOException] : ")
						|| result.startsWith("[UnsupportedEncodingException] : ")) {

					showErrorDialog(result);

				} else if (CallBack != null) {

					// On success with no CallBack set, the result is discarded.
					CallBack.Response(result);
				}
			}
		}, 100);
	}

	/**
	 * Must be a BaseActivity, because the error dialog's exit button casts it.
	 */
	Context context = null;
	public ImageUploadTask(Context context) {
		this.context = context;
		imgList.clear();
		Bitmap_List.clear();

	}

	public interface ResponseListener {
		public void Response(String rtnMsg);
	}

	public ResponseListener CallBack = null;

	/**
	 * Connect and read timeouts in milliseconds for HttpPostConn.
	 */
	public static final int MAX_CONNECT_TIME = 15000;
	public static final int MAX_READ_TIME = 10000;

	/**
	 * errorMessage is not shown; the dialog text always comes from the data_failed string
	 * resource.
	 */
	private void showErrorDialog(String errorMessage) {

		String message = context.getResources().getString(R.string.data_failed);

		MessagePopup alert_confirm = new MessagePopup(
				context,
				"통신오류",
				message,
				"앱종료",
				"다시시도");
			    alert_confirm.Cancel_Click = new MessagePopup.ClickListener() {

				@Override
				public void onClick() {

					((BaseActivity) context).APP_END();
				}
			};

		alert_confirm.OK_Click = new MessagePopup.ClickListener() {

			@Override
			public void onClick() {

				ImageUploadTask http_data = new ImageUploadTask(context);
				// show_progress is not copied, so the retry always shows the loading popup.
				http_data.CallBack = CallBack;
				http_data.imgList.addAll(imgList);
				http_data.Bitmap_List.addAll(Bitmap_List);
				// SEND_URL holds the relative path saved by HttpPostConn, so the retry posts to
				// the same server address.
				http_data.execute(SEND_URL);
			}
		};

		alert_confirm.show();
	}

	public boolean show_progress = true;
	private LoadingPopup progressDialog = null;

	public String SEND_URL = "";

	/**
	 * imgList and Bitmap_List are parallel: entry i of each forms one part. imgList needs at least
	 * as many entries as Bitmap_List, or the get at the loop below throws
	 * IndexOutOfBoundsException outside the IOException catch.
	 */
	public ArrayList<String> imgList = new ArrayList<String>();
	public ArrayList<Bitmap> Bitmap_List = new ArrayList<Bitmap>();
	// Content-Type 문자 보내기

	String lineEnd = "\r\n";
	String twoHyphens = "--";
	/**
	 * Must match both the Content-Type header and the closing line in WriteEnd, or the server
	 * cannot split the parts.
	 */
	String boundary = "*****";



	public String HttpPostConn(String send_url) {

		// The path is stored before connecting so that the retry dialog can resend it after a
		// failure.
		SEND_URL = send_url;

		String response="";
		String urlString = AppConfig.SERVER_IP + send_url;


		try {

			// -------------------------------------------------------------------------
			// Http 커넥션처리
			// -------------------------------------------------------------------------
			URL url = new URL(urlString);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();

			hc.setConnectTimeout(MAX_CONNECT_TIME);
			hc.setReadTimeout(MAX_READ_TIME);
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Connection", "Keep-Alive");
			hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			hc.setRequestProperty("Accept","application/json");

			hc.connect(); // connect 호출시 setXXXX(true) 구분에 따라 송/수신용 outputstream/inputstream이 생성됨


			OutputStream os = hc.getOutputStream();


			// 이미지처리
			int size = Bitmap_List.size();
			AppConfig.vlog(2, "Bitmap_List size2 : "+size);
			for (int i=0;i<size;i++){
				WriteImage(new DataOutputStream(os), Bitmap_List.get(i), imgList.get(i));
			}


			// 끝 처리
			WriteEnd(new DataOutputStream(os));
			os.close();

			// HttpURLConnection throws an IOException here for HTTP error statuses. A 4xx or 5xx
			// answer therefore becomes an "[IOException] : " result and triggers the retry dialog.
			InputStream is = hc.getInputStream();
			// -------------------------------------------------------------------------

			// -------------------------------------------------------------------------
			// 받은 데이터 처리
			// -------------------------------------------------------------------------
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"))) {
				StringBuilder builder = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line body is joined with no separators.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

				return builder.toString();
			}


		} catch (UnsupportedEncodingException e){
			// UnsupportedEncodingException is a subclass of IOException, so it has to be caught
			// first to keep its own prefix.
			response = "[UnsupportedEncodingException] : " + e.getMessage();
		}catch (IOException e) {
			response = "[IOException] : "+ e.getMessage();
		}
		return response;

	}



	/**
	 * Writes one part: a CRLF, the boundary line, headers naming img_path as the file name, a
	 * blank line, then the image bytes. Write errors are only logged, and the upload goes on with
	 * whatever reached the stream.
	 */
	private void WriteImage(DataOutputStream dos, Bitmap bmp, String img_path) {

		AppConfig.vlog(2, "WriteImage img_path : " +img_path);
		try {
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);



			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"upload\";filename=\"" + img_path + "\""
					+ lineEnd);
			dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			dos.writeBytes(lineEnd);

			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				// The whole JPEG (quality 90) is built in memory before it is copied, so memory
				// use grows with the bitmap size.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				dos.write(baos.toByteArray());
			}

		} catch (IOException e) {
			AppConfig.vlog(2, "WriteImage Exception : "+e.getMessage());
		}
	}

	// 마지막 줄 하이픈2개+ 경계줄+하이픈2개
	private void WriteEnd(DataOutputStream dos) {

		try {
			dos.writeBytes(lineEnd);
			// The closing delimiter is the boundary followed by two hyphens, which ends the
			// multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();

		} catch (IOException e) {
			AppConfig.vlog(2, "WriteEnd Exception : "+e.getMessage());
		}
	}


    /**
     * Call this and addfilename in the same order, so that index i pairs a bitmap with its file
     * name.
     */
    public void addBitmap(Bitmap bmp) {

        Bitmap_List.add(bmp);

    }

	public void addfilename(String filename) {

		imgList.add(filename);


	}

	/**
	 * A failed dismiss is logged instead of crashing onPostExecute.
	 */
	private void dismissProgress() {

		try {

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}catch (RuntimeException e){

			Log.e(AppConfig.TAG, "HttpPostSendData closeProgress error : " + e
					.getMessage());
		}
	}
}
