/*
 * Menu screen with three first-aid entries, a back button and a side menu. onCreate colors the
 * status bar, sets the layout and wires each button to onClick. onClick starts a viewer for one of
 * three server paths under AppConfig.SERVER.
 */
package kr.go.mw.FirstAid;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;
import kr.go.mw.config.AppConfig;

public class FirstAid extends BaseActivity implements View.OnClickListener {
	private LinearLayout backButton = null;
	public SideMenu menubar_sidemenu = null;
	private LinearLayout firstAidButton1 = null;
	private LinearLayout firstAidButton2 = null;
	private LinearLayout firstAidButton3 = null;

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu; only when the menu is closed does it finish the
		// screen.
		if (menubar_sidemenu != null && menubar_sidemenu.opened == true)
			menubar_sidemenu.hide();
		else
			FinishAnim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			FinishAnim();
			break; 
		case R.id.layout_firshtaid1:
			// The first two entries hand the server page to ACTION_VIEW, so the system picks an
			// app to display it outside this activity.
			Intent intent = new Intent(mContext, FirstAidWeb.class);
			intent.putExtra("title", "기본 응급처치요령");
			intent.putExtra("url", AppConfig.SERVER + "/app/contents1Basics.do");
			((BaseActivity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse(AppConfig.SERVER + "/app/contents1Basics.do")));
			break;
		case R.id.layout_firshtaid2:
			Intent intent2 = new Intent(mContext, FirstAidWeb.class);
			intent2.putExtra("title", "상황별 응급처치요령");
			intent2.putExtra("url", AppConfig.SERVER + "/app/contents2Basics.do");
			((BaseActivity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse(AppConfig.SERVER + "/app/contents2Basics.do")));
			break;
		case R.id.layout_firshtaid3:
			// The third entry opens the in-app FirstAidWeb through MoveToActivity, passing the
			// title shown in its header and the page URL.
			Intent intent3 = new Intent(mContext, FirstAidWeb.class);
			intent3.putExtra("title", "독극물 정보");
			intent3.putExtra("url", AppConfig.SERVER + "/app/toxic_chemicals.do");
			((BaseActivity) mContext).MoveToActivity(intent3);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
		// for the color to be drawn.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
		}

		setContentView(R.layout.firstaid);
		// Called after setContentView, once the layout's views exist.
		init_autoscreen();

		// 좌측 메뉴 바
		menubar_sidemenu = (SideMenu) this.findViewById(R.id.menubar_sidemenu);

		this.backButton = (LinearLayout) findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this);

		this.firstAidButton1 = (LinearLayout) findViewById(R.id.layout_firshtaid1);
		this.firstAidButton1.setOnClickListener(this);

		this.firstAidButton2 = (LinearLayout) findViewById(R.id.layout_firshtaid2);
		this.firstAidButton2.setOnClickListener(this);

		this.firstAidButton3 = (LinearLayout) findViewById(R.id.layout_firshtaid3);
		this.firstAidButton3.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
