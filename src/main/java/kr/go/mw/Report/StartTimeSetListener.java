/*
 * Checks the start time picked for one report day against that day's end time and stores it if it
 * is earlier.
 */
package kr.go.mw.Report;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import kr.go.mw.config.AppConfig;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final StartTimeClickListener parent;

	StartTimeSetListener(StartTimeClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Times are compared as HHmm integers. For example, a pick of 08:30 becomes 830 and an end
		// of "17:30" becomes 1730, so the pick is accepted; an equal or later start is refused
		// with a toast.
		String sStartTime = String.format("%02d%02d", hourOfDay, minute);
		if (parent.report.dayEndTimes[parent.index].equals(""))
		{
			// With no end time set yet, the start time is stored without a comparison, and the
			// report is not marked changed.
			parent.report.dayStartTimes[parent.index] = String.format("%02d:%02d", hourOfDay, minute);
			parent.report.dayStartTexts[parent.index].setText(parent.report.dayStartTimes[parent.index]);
		}
		else
		{
			String sEndTime = parent.report.dayEndTimes[parent.index].replaceAll(":", "");
			AppConfig.vlog(1, "start : " + sStartTime);
			AppConfig.vlog(1, "end : " + sEndTime);
			if (Integer.parseInt(sStartTime) < Integer.parseInt(sEndTime))
			{
				parent.report.dayStartTimes[parent.index] = String.format("%02d:%02d", hourOfDay, minute);
				parent.report.dayStartTexts[parent.index].setText(parent.report.dayStartTimes[parent.index]);
				parent.report.dataChanged = true;
				parent.report.updateSubmitClickable();
			}
			else
			{
			    Toast.makeText(parent.report.mContext, "시작시간은 종료시간보다 작아야합니다", Toast.LENGTH_LONG).show();
			}
		}
	}
}
