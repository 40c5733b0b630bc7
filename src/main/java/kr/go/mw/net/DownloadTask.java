/*
 * Fetches one URL per task and either decodes it into a Bitmap or writes it to the public
 * Downloads folder. The whole body is buffered in memory before FileType decides which. The
 * outcome reaches CallBack as a status string after the popup is hidden. With FileType 1, img is
 * read from the task once "sucess" arrives.
 */
package kr.go.mw.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.go.drarenex.R;
import kr.go.mw.Popup.LoadingPopup;
import kr.go.mw.config.AppConfig;

/**
 * Downloads params[0]. With FileType 1 the bytes are decoded into img; otherwise, given a file name
 * as params[1], they are saved under that name in the Downloads folder. CallBack gets "sucess" or
 * an error text on the UI thread. A path starting with "/" is taken from AppConfig.SERVER.
 */
public class DownloadTask extends AsyncTask<String,Void,String>{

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

		String url = params[0];
		// A leading "/" marks a server path: "/files/a.pdf" becomes SERVER + "/files/a.pdf". Any
		// other text is used as a full URL.
		if (url.startsWith("/")) {
			url = AppConfig.SERVER + url;
		}
		// The name is optional because FileType 1 never writes a file.
		String filename = params.length > 1 ? params[1] : null;
		return Download(url, filename);
	}

	@Override
	protected void onPostExecute(String result) {

		dismissProgress();

		if (CallBack != null) {

			CallBack.Response(result);
		}
	}

	Context context = null;
	public DownloadTask(Context context) {
		this.context = context;
	}

	public interface DownloadCallback {
		public void Response(String rtnMsg);
	}

	public DownloadCallback CallBack = null;

	public boolean show_progress = true;
	private LoadingPopup progressDialog = null;

	/** 0: save to a file, 1: decode an image into img. */
	public int FileType = 0;
	public Bitmap img = null;

	public String Download(String send_url, String filename) {

		AppConfig.vlog(2, "DownloadTask url : " + send_url);
		try {

			URL url = new URL(send_url);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();
			hc.setConnectTimeout(AppConfig.WEB_TIMEOUT);
			hc.setReadTimeout(AppConfig.WEB_TIMEOUT);

			byte[] data;
			try (InputStream is = hc.getInputStream();
				 ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) != -1) {
					baos.write(buffer, 0, read);
				}
				data = baos.toByteArray();
			}

			if (FileType == 1) {
				img = BitmapFactory.decodeByteArray(data, 0, data.length);
				// decodeByteArray returns null for bytes it cannot decode, which becomes the error
				// text rather than an exception.
				return img != null ? "sucess" : "[Error] : not an image";
			}

			if (filename == null) {
				return "[Error] : no file name";
			}
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			// Only the last part of the name is kept, so "a/b/c.pdf" is saved as Downloads/c.pdf,
			// replacing any existing file of that name.
			try (FileOutputStream fos = new FileOutputStream(new File(dir, new File(filename).getName()))) {
				fos.write(data);
			}
			return "sucess";

		} catch (IOException e) {
			// Connection, read and write failures become a status string here, so they still reach
			// CallBack as text.
			return "[IOException] : " + e.getMessage();
		}
	}

	private void dismissProgress() {

		try {

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}catch (RuntimeException e){

			Log.e(AppConfig.TAG, "DownloadTask closeProgress error : " + e
					.getMessage());
		}
	}
}
