/*
 * Shows a date dialog for picking a birth date and reports the choice through DateSetListener,
 * never giving a date less than 18 years in the past. onCreateDialog sets the starting date and
 * computes maxDate. onDateSet relies on maxDate, so it needs the dialog to have been created
 * first.
 */
package com.zennerel.dating;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {

	public interface DateSetListener {
		void onDateChosen(Date date);
	}

	private Date initialDate;
	private Calendar maxDate;

	private DateSetListener listener;

	public void setInitialDate(Date date) {
		this.initialDate = date;
	}

	public void setOnDateChosenListener(DateSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int year;
		int month;
		int day;

		// Without an initial date the picker opens on today's month and day, twenty years back;
		// Calendar.MONTH is zero-based, as DatePickerDialog expects.
		if(initialDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(initialDate);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		else {
			// default to 20 years before today
			final Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR) - 20;
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}

		// determine maximum date (18 years)
		maxDate = Calendar.getInstance();
		// maxDate is the current moment minus 18 years, time of day included, and also caps the
		// picker's selectable range.
		maxDate.add(Calendar.YEAR, -18);

		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog dlg = new DatePickerDialog(getActivity(), this, year, month, day);
		dlg.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		return dlg;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		// cal.set keeps the current time-of-day fields, so picking exactly the maximum day can
		// fall after maxDate by a few milliseconds and is clamped to maxDate, as is any later day.
		if(cal.after(maxDate)) {
			// user not allowed to use ages < 18
			cal.setTimeInMillis(maxDate.getTimeInMillis());
		}

		if(listener != null) {
			listener.onDateChosen(cal.getTime());
		}
	}
}
