/*
 * Builds the cells of a month grid from a month string parsed as MM/dd/yy. The constructor works
 * out the weekday of the first and last day, the length of the month and the last date of the
 * month before. getCount and getView turn these into a Sunday-first grid of whole weeks, padded
 * with gray days of the neighbouring months. Each cell's holder records its day and which month it
 * belongs to, and an optional enricher decorates it. Once a CalendarView is attached, the first
 * build of the cell for the day to select hands that cell to the view for selection, so
 * setCalendarView must come before the grid renders.
 */
package com.elrezo.check.data.accounts.history;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

	private static final String LOG_TAG = "CalendarAdapter";

	/**
	 * Shared parser for the month argument; only the month and year of the parsed date are used,
	 * because the day is overwritten in the constructor.
	 */
	public static final DateFormat _internalMonthNameFormatter = new SimpleDateFormat("MM/dd/yy");
	public static final DateFormat _displayMonthNameFormatter = new SimpleDateFormat("MMMM yyyy");
	/**
	 * Cleared after the first automatic selection in getView, so rebinding or recycling cells does
	 * not select the day again.
	 */
	private boolean _firstUsage = true;
	/**
	 * Weekdays use Calendar numbering, Sunday 1 through Saturday 7, which matches the Sunday-first
	 * header columns; _dayToSelect is a day of the input month.
	 */
	private int _dayInWeekOfFirstDayOfMonth, _dayInWeekOfLastDayOfMonth, _numOfDaysInMonth, _dateOfLastDayInPreviousMonth, _dayToSelect;
	private String _inputMonth;
	private CalendarEnricher _enricher;
	private AbstractActivity _context;
	private CalendarView _calendarView;
	/**
	 * Read by CalendarView to decide whether a cell can be today.
	 */
	private boolean _showingCurrentMonth;

	public CalendarAdapter(AbstractActivity context, String month, CalendarEnricher enricher) throws ParseException {
		setContext(context);
		setInputMonth(month);
		setEnricher(enricher);

		// Throws ParseException when the string does not match MM/dd/yy, before any grid values
		// are computed.
		Date date = _internalMonthNameFormatter.parse(month);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int inputMonth = calendar.get(Calendar.MONTH);
		int inputYear = calendar.get(Calendar.YEAR);

		// first day of the month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		_dayInWeekOfFirstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);

		// step to the next month and back one day to reach the last day of this month
		calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) + 1));
		// Calendar is lenient by default, so after the month step, day 1 minus 1 becomes day 0 and
		// rolls back to the last day of the input month. A December input first rolls into January
		// of the next year and back again.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
		_dayInWeekOfLastDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
		// The rolled-back date's day is the month's length, for example 31 for a March input.
		_numOfDaysInMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// previous month
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The same roll-back applies here: day 0 of the input month is the last day of the month
		// before, for example 28 or 29 for a March input.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
		_dateOfLastDayInPreviousMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// Defaults to the 1st when some other month is shown.
		_dayToSelect = 1;
		// tuki sem nastavu da bi se izbral danasnji datum, samo v primeru da je trenutni mesec
		calendar.setTime(new Date());
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);

		// Month and year must both match, so the same month of another year still selects the 1st.
		if (currentMonth == inputMonth && currentYear == inputYear) {
			setShowingCurrentMonth(true);
			_dayToSelect = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			setShowingCurrentMonth(false);
		}

	}// constuct

	// tu dava talk metodecka ki je zadolzna za prikazovanje posamesnih elementov v
	// grid stolpcih
    @Override
	public View getView(int position, View view, ViewGroup parent) {

		try {
			ClientLog.d(LOG_TAG, "position=" + position);
			// day of this month shown at this position
			int dayInThisMoth = position - _dayInWeekOfFirstDayOfMonth + 2;

			CalendarViewHolder viewHolder;
			// A recycled view is reused only when its tag is a holder created here; otherwise a
			// new cell is inflated.
			if (view == null || view.getTag() == null || !(view.getTag() instanceof CalendarViewHolder)) {
				LayoutInflater vi = getContext().getLayoutInflater();
				view = vi.inflate(R.layout.calendar_cell, null);
				TextView textView = (TextView) view.findViewById(R.id.cell_title);
				// Keeps the layout's original text colors in the TextView's tag, so current-month
				// cells can restore them after a recycled cell was grayed.
				textView.setTag(textView.getTextColors());
				ImageView redCircleView = (ImageView) view.findViewById(R.id.alert_red_circle);
				ImageView orangeCircleView = (ImageView) view.findViewById(R.id.alert_orange_circle);
				ImageView greenCircleView = (ImageView) view.findViewById(R.id.alert_green_circle);
				View bulletView = view.findViewById(R.id.cell_bullet);
				View leftBorderView = view.findViewById(R.id.calendar_cell_left_border);
				View topBorderView = view.findViewById(R.id.calendar_cell_top_border);
				View lowerBorderView = view.findViewById(R.id.lowerBar);
				
				viewHolder = new CalendarViewHolder(textView, redCircleView, orangeCircleView, greenCircleView, bulletView, leftBorderView, topBorderView, lowerBorderView);
				view.setTag(viewHolder);
			}// if
			else {
				viewHolder = (CalendarViewHolder) view.getTag();
			}// else
			viewHolder.getTopBorderView().setVisibility(View.GONE);
			// Only the first column draws a left border.
			if (position % 7 != 0) {
				viewHolder.getLeftBorderView().setVisibility(View.GONE);
			} else {
				viewHolder.getLeftBorderView().setVisibility(View.VISIBLE);
			}
			int count = getCount();
			// Hides the lower border on the last row of seven cells.
			if (position >= count - 7) {
				viewHolder.getLowerBorder().setVisibility(View.GONE);
			} else {
				viewHolder.getLowerBorder().setVisibility(View.VISIBLE);
			}
			// Position of the first next-month cell. With the 1st at weekday 4 and 30 days, 4 + 30
			// - 1 = 33, so position 32 shows day 30 and position 33 shows day 1 of the next month.
			int positionOfNextMonth = _dayInWeekOfFirstDayOfMonth + _numOfDaysInMonth - 1;
			int dayToBeDisplayed;
			if (isInPreviousMonth(position)) {
				// Counts back from the previous month's last date: for a 30-day previous month and
				// the 1st at weekday 4, positions 0, 1 and 2 show 28, 29 and 30.
				dayToBeDisplayed = _dateOfLastDayInPreviousMonth - _dayInWeekOfFirstDayOfMonth + position + 2;
				viewHolder.setDay(dayToBeDisplayed);
				viewHolder.setWhichMonth(CalendarViewHolder.MONTH_PREVIOUS);
				viewHolder.getTextView().setTextColor(Color.LTGRAY);
				// -1000 and 1000 lie outside every day number from 1 to 31, so they never equal a
				// day of the input month handed to the enricher.
				enrich(viewHolder, -1000); // vzames pretiran datum, da te enricher ne zmoti  PAZI to
			} else if (isInNextMonth(position, positionOfNextMonth)) {
				dayToBeDisplayed = position - positionOfNextMonth + 1;
				viewHolder.setDay(dayToBeDisplayed);
				viewHolder.setWhichMonth(CalendarViewHolder.MONTH_NEXT);
				viewHolder.getTextView().setTextColor(Color.LTGRAY);
				enrich(viewHolder, 1000);
			} else {
				dayToBeDisplayed = position - _dayInWeekOfFirstDayOfMonth + 2;
				viewHolder.setDay(dayToBeDisplayed);
				// Restores the colors saved in the tag when the cell was inflated.
				viewHolder.getTextView().setTextColor((ColorStateList) viewHolder.getTextView().getTag());
				enrich(viewHolder, dayInThisMoth);
				viewHolder.setWhichMonth(CalendarViewHolder.MONTH_CURRENT);
				// the day to select is selected only on the first pass
				if (dayInThisMoth == _dayToSelect && getCalendarView() != null && _firstUsage) {
					_firstUsage = false;
					getCalendarView().selectDateInThisMonth(view, dayInThisMoth);
				}
			}// else
			viewHolder.getTextView().setText("" + dayToBeDisplayed);
			return view;
		}// try
		catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			// Any failure is logged and rethrown unchecked, so it propagates out of the grid's
			// layout pass.
			throw new RuntimeException(e);
		}// catch

	}// getView

	/**
	 * Passes the input month string along with the day; does nothing when no enricher was given.
	 */
	private void enrich(CalendarViewHolder viewHolder, int dayInThisMoth) {
		if (getEnricher() != null) {
			getEnricher().enrich(viewHolder, dayInThisMoth, getInputMonth());
		}
	}

	private boolean isInNextMonth(int position, int positionOfNextMonth) {
		return position >= positionOfNextMonth;
	}

	private boolean isInPreviousMonth(int position) {
		// True for the leading cells, whose count is the first day's weekday minus 1, for example
		// 3 when the month starts on a Wednesday.
		return position < _dayInWeekOfFirstDayOfMonth - 1;
	}

	@Override
	public final int getCount() {
		// Always whole weeks: a 30-day month starting on a Wednesday (4) and ending on a Thursday
		// (5) gives 3 + 30 + 2 = 35 cells, five rows.
		int result = (_dayInWeekOfFirstDayOfMonth - 1) // previous month trailing days
		+ _numOfDaysInMonth // this month days
		+ (7 - _dayInWeekOfLastDayOfMonth) // next month leading days
		;
		ClientLog.d(LOG_TAG, "result=" + result);
		return result;
	}

	@Override
	public final Object getItem(int position) {
		// Items carry no data; cells are built from the computed fields, not from getItem.
		return "" + position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	private String getInputMonth() {
		return _inputMonth;
	}

	private void setInputMonth(String inputMonth) {
		this._inputMonth = inputMonth;
	}

	private CalendarEnricher getEnricher() {
		return _enricher;
	}

	private void setEnricher(CalendarEnricher _enricher) {
		this._enricher = _enricher;
	}

	private AbstractActivity getContext() {
		return _context;
	}

	private void setContext(AbstractActivity context) {
		this._context= context;
	}
	
	private CalendarView getCalendarView() {
		return _calendarView;
	}

	/**
	 * Must be set before the grid draws for the automatic first selection to happen;
	 * CalendarView.setAdapter does this.
	 */
	public void setCalendarView(CalendarView _calendarView) {
		this._calendarView = _calendarView;
	}
	
	public boolean isShowingCurrentMonth() {
		return _showingCurrentMonth;
	}

	private void setShowingCurrentMonth(boolean showingCurrentMonth) {
		this._showingCurrentMonth = showingCurrentMonth;
	}

}// class
