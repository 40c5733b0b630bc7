/*
 * Checks the end time picked for one report day against that day's start time and stores it if it
 * is later.
 */
package kr.go.mw.Report;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import kr.go.mw.config.AppConfig;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final EndTimeClickListener parent;

	EndTimeSetListener(EndTimeClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Times are compared as HHmm integers. For example, a start of "08:30" becomes 830 and a
		// pick of 17:30 becomes 1730, so the pick is accepted; an equal or earlier end is refused
		// with a toast.
		String sEndTime = String.format("%02d%02d", hourOfDay, minute);
		if (parent.report.dayStartTimes[parent.index].equals(""))
		{
			// With no start time set yet, the end time is stored without a comparison, and the
			// report is not marked changed.
			parent.report.dayEndTimes[parent.index] = String.format("%02d:%02d", hourOfDay, minute);
			parent.report.dayEndTexts[parent.index].setText(parent.report.dayEndTimes[parent.index]);
		}
		else
		{
			String sStartTime = parent.report.dayStartTimes[parent.index].replaceAll(":", "");
			AppConfig.vlog(1, "start : " + sStartTime);
			AppConfig.vlog(1, "end : " + sEndTime);
			if (Integer.parseInt(sStartTime) < Integer.parseInt(sEndTime))
			{
				parent.report.dayEndTimes[parent.index] = String.format("%02d:%02d", hourOfDay, minute);
				parent.report.dayEndTexts[parent.index].setText(parent.report.dayEndTimes[parent.index]);
				parent.report.dataChanged = true;
				parent.report.updateSubmitClickable();
			}
			else
			{
				Toast.makeText(parent.report.mContext, "종료시간은 시작시간보다 커야합니다", Toast.LENGTH_LONG).show();
			}
		}
	}
}
