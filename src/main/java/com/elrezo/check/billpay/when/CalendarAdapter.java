package com.elrezo.check.billpay.when;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.BillPayAbstractActivity;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/*
 * BaseAdapter class for the calendar
 * 
 * Takes care of rendering and refreshing the calendar dates
 * 
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Latest possible date, used when no due date is given
	 */
	private static Calendar MAX_DATE;
	static {
		// Long.MAX_VALUE is the latest instant a Calendar can hold, so a missing due date lands
		// far beyond any month the grid shows and no cell gets the due marker.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.MAX_VALUE);
		MAX_DATE = calendar;
	}

	/**
	 * Offset from which a new month starts its days (the next month begins
	 * immediately after the previous one at the last week of it)
	 */
	private int _newMonthPosition;

	/**
	 * List of all rows/columns/cells a.k.a VIEWS
	 */
	private List<View> _views = new LinkedList<View>();

	/**
	 * The main activity
	 */
	private BillPayAbstractActivity _context;

	/**
	 * Current month (used to refresh the view based on month switching)
	 */
	private Calendar _currentMonthCalendar;

	/**
	 * Holding reference to the days array
	 */
	public int[] days;

	/**
	 * The user's expected due date
	 */
	private Calendar _dueDate;

	/**
	 * The earliest selectable date
	 */
	private Calendar _minDate;

	/**
	 * The currently selected date
	 */
	private Calendar _selectedDate;

	/**
	 * Schedule for future reference
	 */
	private Schedule _schedule;

	/**
	 * Interface instance between calendar to implement it's custom methods
	 */
	private CalendarAdapterHandle _calendarAdapterHandle;

	public CalendarAdapter(BillPayAbstractActivity context,
			Schedule schedule, Calendar calendar, Calendar minDate,
			Calendar dueDate, CalendarAdapterHandle calendarAdapterHandle) {
		this._currentMonthCalendar = calendar;
		this._minDate = minDate;
		this._context = context;
		this._dueDate = dueDate == null ? MAX_DATE : dueDate;
		this._schedule = schedule;
		this._currentMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// This must be assigned before refreshDays runs, because refreshDays calls the handle.
		this._calendarAdapterHandle = calendarAdapterHandle;
		this.refreshDays();
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Cells are recycled, so every branch below resets clickability, layout visibility, colours
	 * and the listener. Only newly inflated cells enter _views, which handleItemClick repaints.
	 */
	public View getView(int position, View convertView, final ViewGroup parent) {
		final View result;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = vi.inflate(R.layout.calendar_item, null);
			_views.add(result);
		} else {
			result = convertView;
		}

		int currentYear = _currentMonthCalendar.get(Calendar.YEAR);
		int currentMonth = _currentMonthCalendar.get(Calendar.MONTH);
		int currentDayOfMonth = days[position];
		int dueYear = _dueDate.get(Calendar.YEAR);
		int dueMonth = _dueDate.get(Calendar.MONTH);
		int dueDayOfMont = _dueDate.get(Calendar.DATE);
		int minYear = _minDate.get(Calendar.YEAR);
		int minMonth = _minDate.get(Calendar.MONTH);
		int minDayOfMonth = _minDate.get(Calendar.DATE);

		// A value of 0 marks a leading empty cell. Its text stays null and it is never selectable.
		boolean isRealDate = currentDayOfMonth > 0;
		boolean isSameYear = currentYear == minYear;
		boolean isSameMonth = currentMonth == minMonth;
		// Cells from _newMonthPosition on belong to the next month. A real day there is selectable
		// when it falls on or after _minDate.
		boolean isCurrentItemPostOffset = position >= this._newMonthPosition;
		boolean isFutureYear = currentYear > minYear;
		boolean isCurrentYearButOneDayLater = isSameYear
				&& currentMonth > minMonth;
		boolean isCurrentYearAndMonthAndDayLater = isSameYear && isSameMonth
				&& currentDayOfMonth >= minDayOfMonth;

		Calendar minDayStart = (Calendar) _minDate.clone();
		truncateDayTime(minDayStart);

		// A cell is selectable if it is a real day and it is a next-month cell on or after
		// _minDate, or it falls after _minDate's year, or after its month in the same year, or on
		// or after its day in the same month. The due date only changes the styling.
		boolean isPossibleDate = isRealDate
				&& ((isCurrentItemPostOffset && !getViewDate(currentMonth,
						currentDayOfMonth, true).before(minDayStart))
						|| isFutureYear
						|| isCurrentYearButOneDayLater || isCurrentYearAndMonthAndDayLater);

		final Calendar viewDateCalendar = getViewDate(currentMonth,
				currentDayOfMonth, isCurrentItemPostOffset);

		int viewYear = viewDateCalendar.get(Calendar.YEAR);
		int viewMonth = viewDateCalendar.get(Calendar.MONTH);
		int viewDayOfMonth = viewDateCalendar.get(Calendar.DATE);

		String dayText = isRealDate ? String.valueOf(days[position]) : null;

		if (isPossibleDate) {
			result.setClickable(true);
			result.setFocusable(true);
			result.setEnabled(true);

			// The comparison uses year, month and day only, so the time of day on _dueDate does
			// not matter.
			if (dueYear == viewYear && dueMonth == viewMonth
					&& dueDayOfMont == viewDayOfMonth) {

				setItemForDueDate(result, dayText);
			} else {
				setItemForRegularDate(result, dayText, Color.BLACK);
			}
			result.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// This changes the shared _dueDate in place.
					truncateDayTime(_dueDate);
					// truncate for proper compare
					truncateDayTime(viewDateCalendar);

					// A clone is passed so the receiver cannot change the cell's calendar.
					_context.preFetchHub(_schedule,
							(Calendar) viewDateCalendar.clone());
					handleItemClick(viewDateCalendar, v);
				}
			});
		} else {
			result.setClickable(false);
			result.setFocusable(false);
			result.setEnabled(false);

			if (isRealDate && dueYear == viewYear && dueMonth == viewMonth
					&& dueDayOfMont == viewDayOfMonth) {
				setItemForDueDate(result, dayText);
			} else {
				setItemForRegularDate(result, dayText,
						Color.parseColor("#BEBDBD"));
			}
			// The listener is cleared because a recycled view may still hold one from an enabled
			// cell.
			result.setOnClickListener(null);
		}

		return result;
	}

	protected void setItemForRegularDate(final View result,
			String dayText, int textColor) {
		result.findViewById(R.id.calendar_item_due_layout).setVisibility(
				View.INVISIBLE);
		result.findViewById(R.id.calendar_item_regular_layout).setVisibility(
				View.VISIBLE);
		((TextView) result
				.findViewById(R.id.calendar_item_regular_layout_text))
				.setText(dayText);
		((TextView) result
				.findViewById(R.id.calendar_item_regular_layout_text))
				.setTextColor(textColor);
	}

	protected void setItemForDueDate(final View result, String dayText) {
		result.findViewById(R.id.calendar_item_regular_layout).setVisibility(
				View.INVISIBLE);
		result.findViewById(R.id.calendar_item_due_layout).setVisibility(
				View.VISIBLE);

		int redColor = _context.getResources().getColor(R.color.Red);
		final TextView firstLine = ((TextView) result
				.findViewById(R.id.calendar_item_due_layout_first_line));
		final TextView secondLine = ((TextView) result
				.findViewById(R.id.calendar_item_due_layout_second_line));

		firstLine.setText(ReplacableText.DUE.getText());
		firstLine.setTextColor(redColor);
		secondLine.setText(dayText);
		secondLine.setTextColor(redColor);
	}

	/**
	 * Determine the view date
	 */
	public Calendar getViewDate(int currentMonth, int currentDate,
			boolean isNextMonth) {
		// Builds the date a cell stands for. Next-month cells take the following month, and a
		// December grid rolls over to January of the next year.
		Calendar viewDate = (Calendar) _currentMonthCalendar.clone();

		viewDate.set(Calendar.DATE, currentDate);
		truncateDayTime(viewDate);

		if (isNextMonth) {
			if (currentMonth == _currentMonthCalendar
					.getActualMaximum(Calendar.MONTH)
					/* next year */) {
				// Worked example: in a December grid, trailing cell 3 becomes January 3 of the
				// following year.
				viewDate.set(viewDate.get(Calendar.YEAR) + 1, viewDate
						.getActualMinimum(Calendar.MONTH)/* will be 0 */,
						currentDate);
			} else {
				// Trailing days are at most 6, so setting the month after the day cannot overflow
				// into a later month.
				viewDate.set(Calendar.MONTH, currentMonth + 1);
			}
		}

		return viewDate;
	}

	/**
	 * Truncates the day time to avoid issues when comparing
	 */
	public void truncateDayTime(Calendar calendar) {
		// The fields are zeroed in place on the given Calendar.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Rebuilds the days array for the current month
	 */
	public void refreshDays() {
		// clear items
		setSelectedDate(null);
		// This runs before days is rebuilt. On the call from the constructor, days is still null.
		this._calendarAdapterHandle.onDaysRefresh();
		int lastDay = _currentMonthCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = _currentMonthCalendar.get(Calendar.DAY_OF_WEEK);

		// Both branches equal lastDay + firstDay - 1, since SUNDAY is 1.
		int daysLengthByMonth = firstDay == Calendar.SUNDAY ? lastDay
				: lastDay + firstDay - 1;

		// Worked example: a 30-day month starting on a Wednesday (4) gives 33 cells. 33 % 7 = 5,
		// so 2 trailing cells are added, for 35 in total.
		int nextDaysPadding = daysLengthByMonth % 7 > 0 ? 7
				- (daysLengthByMonth % 7) : 0;
		int daysForSpecificMonth = daysLengthByMonth + nextDaysPadding;

		// figure size of the array
		days = new int[daysForSpecificMonth];

		// populate the days of the current month, leaving the cells before
		// the first day empty
		int nextDay = 1;
		// Cells before index firstDay - 1 keep Java's default 0, marking them empty.
		int i = firstDay - 1;

		for (; i < daysLengthByMonth; i++) {
			days[i] = nextDay;
			nextDay++;
		}

		// populate days for next month
		nextDay = 1;
		// This is the index of the first trailing cell. It equals days.length when the month ends
		// on a Saturday.
		this._newMonthPosition = i;

		for (; i < days.length; i++) {
			days[i] = nextDay;
			nextDay++;
		}
	}

	public Calendar getSelectedDate() {
		return _selectedDate;
	}

	public void setSelectedDate(Calendar selectedDate) {
		this._selectedDate = selectedDate;
	}

	public void handleItemClick(Calendar viewDateCalendar, View v) {
		int redColor = _context.getResources().getColor(R.color.Red);
		this._calendarAdapterHandle.onDateSelection();

		// All cells are reset before v is highlighted, so only one cell shows white text.
		for (View view : _views) {
			view.setSelected(false);
			// Only enabled cells get black text back, so disabled cells keep their grey.
			if (view.isEnabled()) {
				((TextView) view
						.findViewById(R.id.calendar_item_regular_layout_text))
						.setTextColor(Color.BLACK);
				((TextView) view
						.findViewById(R.id.calendar_item_due_layout_first_line))
						.setTextColor(redColor);
				((TextView) view
						.findViewById(R.id.calendar_item_due_layout_second_line))
						.setTextColor(redColor);
			}
		}

		v.setSelected(true);
		((TextView) v.findViewById(R.id.calendar_item_regular_layout_text))
				.setTextColor(Color.WHITE);
		((TextView) v.findViewById(R.id.calendar_item_due_layout_first_line))
				.setTextColor(Color.WHITE);
		((TextView) v.findViewById(R.id.calendar_item_due_layout_second_line))
				.setTextColor(Color.WHITE);

		// A clone is stored so later changes to the cell's calendar do not alter the selection.
		setSelectedDate((Calendar) viewDateCalendar.clone());
	}
}
