/*
 * Shows a consent screen before the report form. Agreeing opens Report and forwards the name and
 * emogcode this screen received, but only when both are present and non-empty. The screen then
 * finishes so that back from Report skips it; back or reject leaves through FinishAnim.
 */
package kr.go.mw.Report;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import kr.go.drarenex.BaseActivity;
import kr.go.drarenex.R;

public class Report_AgreeView extends BaseActivity {

    private String selectedName = "";
    private String selectedEmogCode = "";

    public void onClick(View v) {
        int id = v.getId();
        Intent intent;


        if(id == R.id.btn_agree) {
            intent = new Intent(this.mContext, Report.class);

            // getStringExtra returns null for a missing extra, so both null and empty values are
            // checked; in either case Report opens with no extras.
            if(this.selectedName == null || this.selectedEmogCode == null ||
                    this.selectedName.isEmpty() || this.selectedEmogCode.isEmpty()) {

            } else {
                intent.putExtra("name",this.selectedName);
                intent.putExtra("emogcode",this.selectedEmogCode);
            }
            ((BaseActivity) this.mContext).MoveToActivity(intent);
            finish();

        } else if (id == R.id.btn_back || id == R.id.btn_reject) {
            FinishAnim();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar color setter exists only from Lollipop on, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_fe6000));
        }
        setContentView(R.layout.activity_report_agree_view);

        if(getIntent() != null){
            this.selectedName = getIntent().getStringExtra("name");
            this.selectedEmogCode = getIntent().getStringExtra("emogcode");
        }
    }
}
