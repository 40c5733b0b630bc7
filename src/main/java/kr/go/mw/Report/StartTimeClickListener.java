/*
 * Opens a 24-hour time picker preset to 08:30 for the day at index, and passes the picked time to
 * a StartTimeSetListener bound to this report and index.
 */
package kr.go.mw.Report;

import android.app.TimePickerDialog;

import kr.go.mw.Popup.ReportTimePopup;

class StartTimeClickListener implements ReportTimePopup.ClickListener
{
	final Report report;
	final int index;

	StartTimeClickListener(Report report, int index)
	{
		this.report = report;
		this.index = index;
	}

	@Override
	public void onClick()
	{
		TimePickerDialog startTimeDialog = new TimePickerDialog(report.mContext, TimePickerDialog.THEME_HOLO_LIGHT, new StartTimeSetListener(this), 8, 30, true);
		startTimeDialog.show();
	}
}
