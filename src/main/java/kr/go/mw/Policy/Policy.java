/*
 * Lists campaign entries fetched from the server and opens one in PolicyDetail when its row is
 * tapped. onCreate binds a PolicyAdapter to the shared policyList and then calls PolicyList, whose
 * ApiTask callback fills that list from the response's "policyList" array and tells the adapter to
 * redraw. The adapter builds each row from a BoardDetail and downloads a row image once per item,
 * keeping the bitmap on the item for later redraws. The back key first closes an open side menu
 * and finishes the activity only when no menu was open.
 */
package kr.go.mw.Policy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.BoardDetail;
import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.ApiTask;
import kr.go.mw.net.DownloadTask;
import kr.go.mw.location.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy extends BaseActivity implements View.OnClickListener {
	LinearLayout backButton = null;
	public SideMenu menubar_sidemenu = null;

	ListView listView = null;
	/**
	 * Backing list shared with the adapter: PolicyList clears and refills it and the adapter reads
	 * from it, so the rows on screen change only after notifyDataSetChanged.
	 */
	ArrayList<BoardDetail> policyList = new ArrayList<BoardDetail>();
	private PolicyAdapter adapter;

	@Override
	public void onBackPressed() {
		boolean menuflag = false;
		if (menubar_sidemenu != null) {
			if (menubar_sidemenu.opened) {
				menuflag = true;
				menubar_sidemenu.hide();
			}
		}

		if (menuflag == false) {
			FinishAnim();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 캠페인 리스트 조회
	 */
	public void PolicyList() {
		// Emptied before the request is sent, so each call starts from no entries, whatever the
		// response turns out to be.
		policyList.clear();
		ApiTask task = new ApiTask(mContext);
		task.CallBack = new ApiTask.HttpCallback() {
			public void Response(String result) {
				String retCode = null;
				String msg = null;
				JSONObject retData = new JSONObject();	// data가 없는 "0000" 응답은 빈 목록

				try {
					JSONObject json = new JSONObject(result);
					retCode = json.getString("retCode");
					msg = json.getString("msg");
					// retCode and msg are read before data, so a response without "data" still
					// keeps its code; that failure is only logged.
					retData = json.getJSONObject("data");
				} catch (JSONException e) {
					AppConfig.vlog(2, "오류 : " + e.getMessage());
				}

				// If the response is not valid JSON (a failed request hands over ""), or lacks
				// retCode, retCode stays null and the last branch shows the popup.
				if ("0000".equals(retCode)) {

					try {
						JSONArray arr = retData.getJSONArray("policyList");
						int count = arr.length();
						for (int i = 0; i < count; i++) {
							AppConfig.vlog(2, arr.getJSONObject(i).toString());
							BoardDetail item = new BoardDetail();
							// All six fields are read before any is assigned, so an entry missing
							// one of them is still added, but with none of its fields set from the
							// response.
							try {
								String brdctsno = arr.getJSONObject(i).getString("brdctsno");
								String subject = arr.getJSONObject(i).getString("subject");
								String contents = arr.getJSONObject(i).getString("contents");
								String viewcnt = arr.getJSONObject(i).getString("viewcnt");
								String resDte = arr.getJSONObject(i).getString("resDte");
								String imgSrc = arr.getJSONObject(i).getString("imgSrc");

								item.brdctsno = brdctsno;
								item.subject = subject;
								item.contents = contents;
								item.viewcnt = viewcnt;
								item.resDte = resDte;
								item.imgSrc = imgSrc;
							} catch (JSONException e) {
								AppConfig.vlog(2, "fixedNoticeList 오류 : " + e.getMessage());
							}
							policyList.add(item);
						}
					} catch (JSONException e) {
						AppConfig.vlog(2, "fixedNoticeList 오류 : " + e.getMessage());
					}

				} else if ("0001".equals(retCode)) {
					ShowPopup("캠페인", "현재 진행중인 캠페인이 없습니다.");
				} else {
					// Any other code, null included, shows the server message and returns without
					// notifying the adapter.
					ShowPopup("검색결과", msg);
					AppConfig.vlog(2, "오류 retCode : " + retCode);
					return;
				}
				adapter.notifyDataSetChanged();
			}
		};
		// Sends osType "A" to the PolicyList.do endpoint; the result arrives later in Response
		// above.
		task.addParam("osType", "A");
		task.execute("PolicyList.do");
	}

	// 리스트 셋팅
	static class ViewHolder {
		public TextView tv_policy_row_name;
		public TextView tv_policy_row_title;
		public TextView tv_policy_row_date;
		public TextView tv_policy_row_count;
		public ImageView iv_policy;
		public FrameLayout layout_policy_row;
	}
	class PolicyAdapter extends ArrayAdapter<BoardDetail> {
		private LayoutInflater inflater = null;
		private int layoutResId = 0;
		private Context context = null;

		/**
		 * The row layout is inflated in getView; context must be a BaseActivity, because row taps
		 * call MoveToActivity on it.
		 */
		public PolicyAdapter(Context context, int textViewResourceId, ArrayList<BoardDetail> object) {
			super(context, textViewResourceId, object);
			this.context = context;
			inflater = LayoutInflater.from(context);
			layoutResId = textViewResourceId;
		}

		/**
		 * getCount, getItem and getItemId only delegate to ArrayAdapter, which reads the list
		 * passed to the constructor.
		 */
		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public BoardDetail getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			AppConfig.vlog(2, "getView position: " + position);
			final BoardDetail item = getItem(position);
			ViewHolder holder;
			// A new row is inflated, scaled by ScreenUtil for AppConfig.APP_SCREEN_HEIGHT and
			// given a holder in its tag; a recycled row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				v = inflater.inflate(layoutResId, null);
				ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, v);
				holder.layout_policy_row = (FrameLayout) v.findViewById(R.id.layout_policy_row);
				holder.tv_policy_row_name = (TextView) v.findViewById(R.id.tv_policy_row_name);
				holder.tv_policy_row_title = (TextView) v.findViewById(R.id.tv_policy_row_title);
				holder.tv_policy_row_date = (TextView) v.findViewById(R.id.tv_policy_row_date);
				holder.tv_policy_row_count = (TextView) v.findViewById(R.id.tv_policy_row_count);
				holder.iv_policy = (ImageView) v.findViewById(R.id.iv_policy);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_policy_row_name.setText(item.subject);
			// contents is parsed as HTML, so its markup is rendered instead of being shown as
			// text.
			holder.tv_policy_row_title.setText(Html.fromHtml(item.contents));
			holder.tv_policy_row_date.setText(item.resDte);
			holder.tv_policy_row_count.setText(item.viewcnt);
			// A fresh listener is set on every call, so a recycled row opens the item it shows now
			// and passes that item's brdctsno to PolicyDetail.
			holder.layout_policy_row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PolicyDetail.class);
					intent.putExtra("brdctsno", item.brdctsno);
					((BaseActivity) context).MoveToActivity(intent);
				}
			});
			// A download starts only for a source longer than 5 characters and no cached bitmap. A
			// shorter source shows item.img, which is null, and so clears any image left in a
			// recycled row.
			// The ImageView is tagged with the item it shows now, so a download that finishes
			// after the row was recycled for another item does not land in it.
			holder.iv_policy.setTag(item);
			if (item.imgSrc.length() > 5 && item.img == null) {
				final ImageView imageView = holder.iv_policy;
				final DownloadTask task = new DownloadTask(context);
				task.FileType = 1;
				task.show_progress = false;
				task.CallBack = new DownloadTask.DownloadCallback() {
					@Override
					public void Response(String result) {
						AppConfig.vlog(2, "Response result : " + result);
						// The bitmap is stored on the item first, so later getView calls for that
						// item skip the download even if this row now shows another item.
						item.img = task.img;
						if (imageView.getTag() == item) {
							imageView.setImageBitmap(item.img);
						}
					}
				};
				task.execute(new String[] { item.imgSrc });
			} else {
				holder.iv_policy.setImageBitmap(item.img);
			}
			return v;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Lollipop and later the status bar is painted with color_fe6000; older versions keep
		// the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
		}
		setContentView(R.layout.policy);
		init_autoscreen();
		init_fullscreen();

		menubar_sidemenu = (SideMenu) findViewById(R.id.menubar_sidemenu);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.lv_policy);
		// The adapter is created before PolicyList runs, so the callback's notifyDataSetChanged
		// always has an adapter to call.
		adapter = new PolicyAdapter(this, R.layout.policy_row, policyList);
		listView.setAdapter(adapter);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.vlog(2, "btn_menu Click");
				FinishAnim();
			}
		});
		PolicyList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
