/*
 * Opens a 24-hour time picker preset to 17:30 for the day at index, and passes the picked time to
 * an EndTimeSetListener bound to this report and index.
 */
package kr.go.mw.Report;

import android.app.TimePickerDialog;

import kr.go.mw.Popup.ReportTimePopup;

class EndTimeClickListener implements ReportTimePopup.ClickListener
{
	final Report report;
	final int index;

	EndTimeClickListener(Report report, int index)
	{
		this.report = report;
		this.index = index;
	}

	@Override
	public void onClick()
	{
		TimePickerDialog endTimeDialog = new TimePickerDialog(report.mContext, TimePickerDialog.THEME_HOLO_LIGHT, new EndTimeSetListener(this), 17, 30, true);
		endTimeDialog.show();
	}
}
