/*
 * Shows one campaign entry. onCreate reads the "brdctsno" extra, finds the title, date and
 * contents views, then requests PolicyDetail.do for that number. The callback rebuilds policyItem
 * from the response, and showDetail copies its subject, date and contents into the views; any code
 * other than "0000" shows the server message in a popup instead.
 */
package kr.go.mw.Policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Dto.BoardDetail;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.net.ApiTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyDetail extends BaseActivity implements View.OnClickListener {

	LinearLayout backButton = null;
	String brdctsno = "";
	TextView titleView = null;
	TextView dateView = null;
	TextView contentsView = null;

	/**
	 * Replaced by a new BoardDetail on each successful response, so file names from an earlier
	 * response are not carried over.
	 */
	BoardDetail policyItem = new BoardDetail();

	@Override
	public void onBackPressed() {
		FinishAnim();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_back) {
			FinishAnim();
		}
	}

	public void PolicyDetail(String brdctsno) {
		ApiTask task = new ApiTask(mContext);
		task.CallBack = new ApiTask.HttpCallback() {
			public void Response(String result) {
				String retCode = null;
				String msg = null;
				JSONObject retData = new JSONObject();	// data가 없는 "0000" 응답은 빈 내용

				try {
					JSONObject json = new JSONObject(result);
					retCode = json.getString("retCode");
					msg = json.getString("msg");
					retData = json.getJSONObject("data");
				} catch (JSONException e) {
					AppConfig.vlog(2, "오류 : " + e.getMessage());
				}

				// A non-JSON response (a failed request hands over ""), or one without retCode,
				// leaves retCode null and goes to the popup below.
				if ("0000".equals(retCode)) {

					policyItem = new BoardDetail();
					// The five fields are read before any is assigned, so if one is missing none
					// of them is set, yet showDetail still runs.
					try {
						JSONObject obj = retData.getJSONObject("policyDetail");
						String brdctsno = obj.getString("brdctsno");
						String subject = obj.getString("subject");
						String contents = obj.getString("contents");
						String viewcnt = obj.getString("viewcnt");
						String resDte = obj.getString("resDte");
						policyItem.brdctsno = brdctsno;
						policyItem.subject = subject;
						policyItem.contents = contents;
						policyItem.viewcnt = viewcnt;
						policyItem.resDte = resDte;

					} catch (JSONException e) {
						AppConfig.vlog(2, "policyDetail 오류 : " + e.getMessage());
					}
					// fileInfo is parsed in its own try, so a missing or malformed file list does
					// not stop the text from showing; an entry without fileName is skipped and the
					// rest are still added.
					try {
						JSONArray arr = retData.getJSONArray("fileInfo");
						int count = arr.length();
						for (int i = 0; i < count; i++) {
							AppConfig.vlog(2, arr.getJSONObject(i).toString());
							try {
								String fileName = arr.getJSONObject(i).getString("fileName");
								policyItem.imglist.add(fileName);
							} catch (JSONException e) {
								AppConfig.vlog(2, "fileInfo 오류 : " + e.getMessage());
							}
						}
					} catch (JSONException e) {
						AppConfig.vlog(2, "fileInfo 오류 : " + e.getMessage());
					}

					showDetail();

				} else {
					// Any code but "0000" ends here, including "0001" and the null left by an
					// unparsable reply, and the views keep their layout text.
					ShowPopup("알림", msg);
					AppConfig.vlog(2, "오류 retCode : " + retCode);
				}
			}
		};
		task.addParam("osType", "A");
		// brdctsno is sent as the intent gave it; getStringExtra returns null if the launcher did
		// not set it.
		task.addParam("brdctsno", brdctsno);
		task.execute("PolicyDetail.do");
	}

	private void showDetail() {
		if (titleView != null) {
			titleView.setText(policyItem.subject);
		}
		if (dateView != null) {
			dateView.setText(policyItem.resDte);
		}
		if (contentsView != null) {
			contentsView.setText(policyItem.contents);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policydetail);
		init_autoscreen();
		init_fullscreen();

		Intent intent = getIntent();
		brdctsno = intent.getStringExtra("brdctsno");

		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_policydetail_title);
		dateView = (TextView) findViewById(R.id.tv_policydetail_date);
		contentsView = (TextView) findViewById(R.id.tv_policydetail_contents);

		// Called last, after the views are found, so showDetail can fill them when the reply
		// arrives.
		PolicyDetail(brdctsno);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
