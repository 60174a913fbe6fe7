package com.elrezo.android.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for a due date. The caller sets the buttons and reads the chosen date with
 * getDueDate(); the year field can be hidden, as a due date is picked by month and day.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Activity activity, Calendar date) {
		super(activity, null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The date shown in the picker, at the start of that day.
	 */
	public Calendar getDueDate() {
		DatePicker datePicker = getDatePicker();
		datePicker.clearFocus();
		Calendar dueDate = Calendar.getInstance();
		dueDate.clear();
		dueDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return dueDate;
	}

	public ViewGroup getViewGroup() {
		return (ViewGroup) getWindow().getDecorView();
	}

	/**
	 * Depth-first search for the first DatePicker under viewGroup; null when there is none.
	 */
	public DatePicker findDatePicker(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof DatePicker) {
				return (DatePicker) child;
			} else if (child instanceof ViewGroup) {
				DatePicker datePicker = findDatePicker((ViewGroup) child);
				if (datePicker != null) {
					return datePicker;
				}
			}
		}
		return null;
	}

	/**
	 * Hides the picker's year field, found by the platform id "year".
	 */
	public void hideYear(DatePicker datePicker) {
		int yearId = Resources.getSystem().getIdentifier("year", "id", "android");
		View year = yearId == 0 ? null : datePicker.findViewById(yearId);
		if (year != null) {
			year.setVisibility(View.GONE);
		}
	}
}
