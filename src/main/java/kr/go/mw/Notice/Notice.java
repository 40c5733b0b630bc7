/*
 * Shows the notice board. onCreate builds the screen and a Volley queue, then NoticsList fetches
 * the notices: once with no keyword, and again from the search button when the user enters two or
 * more characters. NoticsList rebuilds its query parameters in AppConfig's shared store. Its
 * response listener fills noticeItems, the list the NoticeAdapter is built on, with pinned notices
 * first and then regular ones, and then tells the adapter. Tapping a row opens NoticeDetailWeb,
 * and attachments go through DownloadManager or DownloadTask. A completion receiver is registered
 * between onResume and onPause.
 */
package kr.go.mw.Notice;

import androidx.core.content.ContextCompat;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import kr.go.mw.Custom.TextInputView;
import kr.go.mw.Dto.BoardArticle;
import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.drarenex.BaseActivity;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.DownloadTask;
import kr.go.mw.net.FormRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends BaseActivity implements View.OnClickListener {

	//region Class variable
	private NoticeAdapter adapter;

 	/**
 	 * Created in onCreate before the first NoticsList call; onDestroy cancels every pending
 	 * request and stops it.
 	 */
 	private RequestQueue requestQueue;

	private DownloadManager downloadManager;
	/**
	 * Replaced on each confirmed download in ShowDownloadPopup; downloadId keeps the id that the
	 * latest enqueue returned.
	 */
	private DownloadManager.Request downloadRequest;
	private long downloadId;

	LinearLayout backButton = null;

	public SideMenu menubar_sidemenu = null;

	//검색
	TextInputView searchInput = null;
	Button searchButton = null;

	//공지사항 리스트
	ListView listView = null;

	/**
	 * The adapter is built on this same list object, so NoticsList changes rows by clearing and
	 * filling it and then calling notifyDataSetChanged.
	 */
	ArrayList<BoardArticle> noticeItems = new ArrayList<BoardArticle>();

	//endregion

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting the status bar colour needs API 21, so older devices keep the default.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
		}

		// 레이아웃 설정
		setContentView(R.layout.notice);

		init_autoscreen();
		init_fullscreen();

		// 큐 생성
		requestQueue = Volley.newRequestQueue(mContext);
		// The queue has to exist before the NoticsList call at the end of onCreate adds its
		// request to it.
		requestQueue.start();

		menubar_sidemenu = (SideMenu) findViewById(R.id.menubar_sidemenu);

		searchInput = findViewById(R.id.edt_notice_search);
		searchButton = findViewById(R.id.btn_notice_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfig.vlog(2, "btn_menu Click");
				String searchText = searchInput.getText();
				// A keyword must have at least two characters: "a" shows the popup and "ab" sends
				// a search; the unfiltered list is only requested from onCreate.
				if(searchText.length()>=2) {
					NoticsList(searchText);
				}else{
					ShowPopup("알림","검색어를 2글자이상 입력해주세요.");
				}
			}
		});

		backButton = (LinearLayout)findViewById(R.id.btn_back);

		listView = (ListView)findViewById(R.id.lv_notice);
		adapter = new NoticeAdapter(this ,R.layout.notice_row, noticeItems);
		listView.setAdapter(adapter);

		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				AppConfig.vlog(2, "btn_menu Click");
				FinishAnim();
			}
		});

		// ShowDownloadPopup enqueues through this manager, so it must be set before any download
		// popup is confirmed.
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// An empty keyword adds no searchKeyword parameter, so the server is asked for the full
		// list.
		NoticsList("");
	}

	@Override
	public void onBackPressed() {
		// Back closes an open side menu first and leaves the screen only when the menu is shut.
		if (menubar_sidemenu != null && menubar_sidemenu.opened) {
			menubar_sidemenu.hide();
		} else {
			FinishAnim();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver is registered here and unregistered in onPause, so the two calls stay
		// paired; a download that finishes while the screen is paused shows no popup.
		registerReceiver(downloadReceiver, filter);

	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(downloadReceiver);
	}

	/**
	 * Network
	 * */
	@Override
	public void onDestroy() {

		if(requestQueue!=null) {
			// The filter returns true for every request, so all of them are cancelled and Volley
			// delivers no response to this activity's views after it is destroyed.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});

			requestQueue.stop();
		}
		super.onDestroy();
	}

	public void NoticsList(final String searchText) {
		// The list is cleared before the request, so the old rows disappear even if the request
		// fails; the adapter is told at once, or a scroll or relayout before the answer meets rows
		// that are gone.
		if (noticeItems.size() > 0) {
			noticeItems.clear();
			adapter.notifyDataSetChanged();
		}
		String strurl;
		// Parameters live in AppConfig's shared store, so it is emptied first; otherwise an
		// earlier keyword would still be in the URL. osType is sent every time, searchKeyword only
		// for a non-empty keyword.
		if (!AppConfig.getParam().isEmpty()) {
			AppConfig.setEmptyParam();
		}
		AppConfig.addParam("osType", "A");
		if (searchText.length() > 0) {
			AppConfig.addParam("searchKeyword", searchText);
		}

		strurl = AppConfig.SERVER_IP + "NoticsList.do" + AppConfig.getParam();

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				String retCode = null;
				String retMsg = null;
				JSONObject data = new JSONObject();	// data가 없는 "0000" 응답은 빈 목록
				try {
					// If the body is not valid JSON or has no retCode, retCode stays null and the
					// else branch shows the popup. A missing msg makes getString throw before data
					// is read, so data stays empty.
					JSONObject jsonObject = new JSONObject(result);
					retCode = jsonObject.getString("retCode");
					retMsg = jsonObject.getString("msg");
					data = jsonObject.getJSONObject("data");
				} catch (JSONException e) {
					AppConfig.vlog(2, "오류 : " + e.getMessage());
				}

				// The pinned list is read before the regular list, so pinned notices come first in
				// the rows; if one array is missing, its catch skips only that array.
				if("0000".equals(retCode)){

					try{
						JSONArray fixeddata = data.getJSONArray("fixedNoticeList");
						int count = fixeddata.length();

						for(int idx=0;idx<count;idx++){
							AppConfig.vlog(2, fixeddata.getJSONObject(idx).toString());

							BoardArticle article = new BoardArticle();
							// All six fields are read before any is assigned, so when one key is
							// missing the article is still added but none of its fields are set
							// here.
							try{
								String brdctsno = fixeddata.getJSONObject(idx).getString("brdctsno");
								String brdclsname =fixeddata.getJSONObject(idx).getString("brdclsname");
								String subject = fixeddata.getJSONObject(idx).getString("subject");
								String viewcnt = fixeddata.getJSONObject(idx).getString("viewcnt");
								String fileuuid = fixeddata.getJSONObject(idx).getString("fileuuid");
								String resDte = fixeddata.getJSONObject(idx).getString("resDte");

								article.brdctsno = brdctsno;
								article.brdclsname = brdclsname;
								article.subject = subject;
								article.viewcnt = viewcnt;
								article.fileuuid = fileuuid;
								article.resDte = resDte;
							}catch (JSONException e){
								AppConfig.vlog(2, "fixedNoticeList 오류 : " + e.getMessage());
							}
							noticeItems.add(article);
						}
					}catch (JSONException e){
						AppConfig.vlog(2, "fixedNoticeList 오류 : " + e.getMessage());
					}
					try{
						JSONArray noticedata = data.getJSONArray("noticeList");
						int count = noticedata.length();

						for(int idx=0;idx<count;idx++){
							AppConfig.vlog(2, noticedata.getJSONObject(idx).toString());

							BoardArticle article = new BoardArticle();
							try{
								String brdctsno = noticedata.getJSONObject(idx).getString("brdctsno");
								String brdclsname =noticedata.getJSONObject(idx).getString("brdclsname");
								String subject = noticedata.getJSONObject(idx).getString("subject");
								String viewcnt = noticedata.getJSONObject(idx).getString("viewcnt");
								String fileuuid = noticedata.getJSONObject(idx).getString("fileuuid");
								String resDte = noticedata.getJSONObject(idx).getString("resDte");

								article.brdctsno = brdctsno;
								article.brdclsname = brdclsname;
								article.subject = subject;
								article.viewcnt = viewcnt;
								article.fileuuid = fileuuid;
								article.resDte = resDte;

							}catch (JSONException e){
								AppConfig.vlog(2, "noticeList 오류 : " + e.getMessage());
							}
							noticeItems.add(article);
						}
					}catch (JSONException e){
						AppConfig.vlog(2, "noticeList 오류 : " + e.getMessage());
					}
				}else{
					ShowPopup("검색결과",retMsg);
					AppConfig.vlog(2, "오류 retCode : " + retCode);
				}
				adapter.notifyDataSetChanged();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppConfig.vlog(2, "onErrorResponse : " + error.getMessage());
				Toast.makeText(mContext, "서버와 통신에 장애가 발생하였습니다.\n잠시 후, 다시 시도 하시길 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		};

		FormRequest<String> request = new FormRequest<>(strurl, listener, errorListener);
		requestQueue.add(request);
	}

	/**
	 * Holds one row's views; it is stored as the row's tag so a recycled row skips the
	 * findViewById calls.
	 */
	static class ViewHolder {
		public LinearLayout layout_notice_row;
		public FrameLayout layout_notice_row_name;
		public TextView tv_notice_row_name;
		public TextView tv_notice_row_file;
		public TextView tv_notice_row_title;
		public TextView tv_notice_row_date;
		public TextView tv_notice_row_count;
	}
	/**
	 * Responds to every download-complete broadcast it receives while registered, with a toast and
	 * then a popup whose OK button opens the system downloads screen.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
			MessagePopup popup = new MessagePopup(mContext,"알림","다운로드 폴더로 이동 하시겠습니까?","취소","폴더열기");
			popup.Cancel_Click = new MessagePopup.ClickListener() {
				@Override
				public void onClick() {

				}
			};
			popup.OK_Click = new MessagePopup.ClickListener() {
				@Override
				public void onClick() {
					// A file:// URI given to another app throws FileUriExposedException on Android 7+;
					// the system's downloads screen shows the folder instead.
					Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

					if (mContext != null) {
						mContext.startActivity(Intent.createChooser(intent, "Open Folder"));
					}
				}
			};
			popup.show();
		}
	};

	/**
	 * getCount, getItem and getItemId only pass through to ArrayAdapter, so all data comes from
	 * noticeItems.
	 */
	class NoticeAdapter extends ArrayAdapter<BoardArticle> {
		private LayoutInflater inflater = null;
		private int layout = 0;
		private Context context = null;

		public NoticeAdapter(Context context, int resource, ArrayList<BoardArticle> objects) {
			super(context, resource, objects);
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.layout = resource;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public BoardArticle getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppConfig.vlog(2, "getView position: " + position);

			final BoardArticle article = getItem(position);
			final ViewHolder holder;
			final View row;

			// A new row is inflated and scaled by ScreenUtil only when there is no recycled view;
			// a recycled row already has both done and only gets its texts reset below.
			if (convertView == null) {
				holder = new ViewHolder();

				row = inflater.inflate(layout, null);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, row);

				holder.layout_notice_row = row.findViewById(R.id.layout_notice_row);

				holder.tv_notice_row_name = row.findViewById(R.id.tv_notice_row_name);
				holder.tv_notice_row_file = row.findViewById(R.id.tv_notice_row_file);

				holder.tv_notice_row_title = row.findViewById(R.id.tv_notice_row_title);
				holder.tv_notice_row_date = row.findViewById(R.id.tv_notice_row_date);
				holder.tv_notice_row_count = row.findViewById(R.id.tv_notice_row_count);

				holder.layout_notice_row_name = row.findViewById(R.id.layout_notice_row_name);

				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_notice_row_name.setText(article.brdclsname);
			// The attachment marker shows only when fileuuid is non-empty. It is set on every bind
			// because a recycled row may still show the previous article's state.
			holder.tv_notice_row_file.setVisibility(article.fileuuid.length()>0?View.VISIBLE:View.GONE);

			holder.tv_notice_row_name.setText(article.brdclsname);
			holder.tv_notice_row_title.setText(article.subject);

			holder.tv_notice_row_date.setText(article.resDte + " | 관리자");
			holder.tv_notice_row_count.setText(article.viewcnt + " 조회");
			holder.tv_notice_row_count.setContentDescription(article.viewcnt + " 조회 링크");

			// The listener is replaced on every bind so that a recycled row opens its current
			// article, not the one it first showed.
			holder.layout_notice_row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String url = AppConfig.SERVER+"/nemc/notice_view_app.do?brdctsno="+article.brdctsno;

					// context is the activity passed to the constructor, a Notice and so a
					// BaseActivity, which the cast below relies on.
					Intent moveintent = new Intent(context, NoticeDetailWeb.class);
					moveintent.putExtra("title", "공지사항 상세");
					moveintent.putExtra("url", url);

					((BaseActivity) context).MoveToActivity(moveintent);
				}
			});
			return row;
		}
	}

	public void ShowDownloadPopup(final String url, final String filename) {
		// Shows no popup on an activity that is already finishing.
		if(!isFinishing()) {
			String message = filename + "\n\n " + "다운로드 하시겠습니까?";
			MessagePopup popup = new MessagePopup(mContext, "알림", message, "취소", "다운로드");
			popup.Cancel_Click = new MessagePopup.ClickListener() {
				@Override
				public void onClick() {

				}
			};
			popup.OK_Click = new MessagePopup.ClickListener() {
				@Override
				public void onClick() {
					AppConfig.vlog(2, "url : " + url);
					AppConfig.vlog(2, "fileName : " + filename);

					Uri uri = Uri.parse(url);
					uri.getPathSegments();

					downloadRequest = new DownloadManager.Request(uri);
					downloadRequest.setTitle(filename);
					downloadRequest.setDescription("첨부파일");
					// The file goes to the public Downloads folder under the given name; the
					// folder is created before enqueue so the target directory exists when the
					// download starts.
					downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
					downloadId = downloadManager.enqueue(downloadRequest);
				}
			};
			popup.show();
		}
	}

	public void SaveFileToDownload(final String url, final String filename) {
        DownloadTask task = new DownloadTask(mContext);
		task.CallBack = new DownloadTask.DownloadCallback() {
			@Override
			public void Response(String result) {
				AppConfig.vlog(2, result);
				// Only the exact string "sucess" from DownloadTask counts as success; any other
				// result shows the failure popup.
				if(result.equals("sucess")) {
					MessagePopup popup = new MessagePopup(mContext, "알림", "다운로드 폴더로 이동 하시겠습니까?", "취소", "폴더열기");
					popup.Cancel_Click = new MessagePopup.ClickListener() {
						@Override
						public void onClick() {

						}
					};
					popup.OK_Click = new MessagePopup.ClickListener() {
						@Override
						public void onClick() {
							Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

							if (mContext != null) {
								mContext.startActivity(Intent.createChooser(intent, "Open Folder"));
							}
						}
					};
					popup.show();
				}else{
					ShowPopup("알림","파일을 다운로드하지 못했습니다.");
				}
			}
		};
		// The arguments go in the order url, then filename.
		task.execute(url,filename);
	}
}
