/*
 * Shows a horizontal layout holding a weekday header grid and a seven-column month grid fed by a
 * CalendarAdapter, separated by thin colored lines. setAdapter links the adapter back to this
 * view, which lets the adapter auto-select today or the 1st. Taps on month cells arrive through
 * onItemClick. A tap on a current-month cell moves the highlight to it and reports the day. A tap
 * on a gray cell of the previous or next month only reports the day to the month listener. The
 * last selected cell is kept so its highlight can be removed on the next tap.
 */
package com.elrezo.check.data.accounts.history;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

	private GridView _monthGrid;
	private CalendarAdapter _calendarAdapter;
	/**
	 * Cell that currently carries the highlight; null until the first selection, which checkView
	 * and unCheckView tolerate.
	 */
	private View _selectedDayView;
	private CalendarMonthListener _monthListener;
	private GridView _daysGrid;
	/**
	 * Keeps the weekday header adapter from being replaced when setAdapter is called again for
	 * another month.
	 */
	private boolean _isDaysGridSet;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
				
		setDaysGridSet(false);
		// Both grids come from createGrid, so the header columns line up with the day columns.
		setDaysGrid(createGrid());		

		setMonthGrid(createGrid());
		LinearLayout dataContainer = new LinearLayout(getContext());
		dataContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dataContainer.addView(getDaysGrid(), params);
		View upperBorder = new View(getContext());
		upperBorder.setBackgroundColor(Color.parseColor("#A6CDEC"));
		// Separator lines are 2 pixels high and stop 2 pixels short of the right edge.
		LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		_params.setMargins(0, 0, 2, 0);
		dataContainer.addView(upperBorder, _params);
		dataContainer.addView(getMonthGrid(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		View lowerBorder = new View(getContext());
		lowerBorder.setBackgroundColor(Color.parseColor("#A6CDEC"));
		LinearLayout.LayoutParams _params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		_params2.setMargins(0, 0, 2, 0);
		dataContainer.addView(lowerBorder, _params2);
		
		View marginView = new View(getContext());
		// A 2-pixel spacer on the left, before the grids.
		addView(marginView, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		
		addView(dataContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		getMonthGrid().setOnItemClickListener(this);
	}// init

	public void setAdapter(CalendarAdapter calendarAdapter) {
		setCalendarAdapter(calendarAdapter);
		// Gives the adapter a way back to this view for its first automatic selection in getView.
		calendarAdapter.setCalendarView(this);
		GridView gridView = getMonthGrid();
		gridView.setAdapter(calendarAdapter);	
		if(isDaysGridSet() == false){
			getDaysGrid().setAdapter(new WeekDaysAdapter((AbstractActivity) getContext()));
			setDaysGridSet(true);
		}// if		
	}// setAdapter

	public Adapter getAdapter() {
		return getMonthGrid().getAdapter();
	}// getAdapter

	private GridView createGrid() {
		GridView gridView = new GridView(getContext());
		// Seven columns, one per weekday, Sunday first.
		gridView.setNumColumns(7);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		return gridView;
	}

	public void checkView(View view) {

		// Ignores null, the case before any selection, and views that are not calendar cells.
		if (view != null && getCalendarAdapter() != null && view.getTag() != null && view.getTag() instanceof CalendarViewHolder) {
			boolean isToday = isToday(view);					
			if(isToday){
				view.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
			}else{
				view.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
			}// else
		}// if		
	}// checkView

	public void unCheckView(View view) {

		if (view != null && getCalendarAdapter() != null && view.getTag() != null && view.getTag() instanceof CalendarViewHolder) {
			boolean isToday = isToday(view);			
			if(isToday){
				// Today's cell returns to a distinct light gray when unselected; other cells
				// return to #E7E7E7.
				view.setBackgroundColor(getResources().getColor(R.color.LightGray));
			}else{
				view.setBackgroundColor(Color.parseColor("#E7E7E7"));
			}// else	
			
		}// if		
	}// uncheckView

	private boolean isToday(View view) {
		
		boolean result = false;
		
		// Only the current month can contain today; the match is by the holder's day number alone.
		if(getCalendarAdapter().isShowingCurrentMonth()){
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);		
			CalendarViewHolder viewHolder = (CalendarViewHolder) view.getTag();		
			if(currentDay == viewHolder.getDay()){
				result = true;
			}
		}// if		
		return result;
	}// isToday	

	// Reactions
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (view.getTag() != null && view.getTag() instanceof CalendarViewHolder) {
			CalendarViewHolder viewHolder = (CalendarViewHolder) view.getTag();
			// Clears the old highlight first, so after a tap on a previous or next month cell no
			// cell stays highlighted.
			unCheckView(_selectedDayView);

			// Only current-month cells become the selected view; gray cells leave any change of
			// month to the listener.
			if (viewHolder.getWhichMonth() == CalendarViewHolder.MONTH_CURRENT) {
				selectDateInThisMonth(view, viewHolder.getDay());
			}// if
			else if (viewHolder.getWhichMonth() == CalendarViewHolder.MONTH_NEXT) {
				if (getMonthListener() != null) {
					// The day is the number shown in the next month, for example 1 for the first
					// gray cell after the month.
					getMonthListener().onNextMonthClicked(viewHolder.getDay());
				}
			}// else if
			else if (viewHolder.getWhichMonth() == CalendarViewHolder.MONTH_PREVIOUS) {
				if (getMonthListener() != null) {
					getMonthListener().onPreviousMonthClicked(viewHolder.getDay());
				}
			}// else if
		}// if
	}// onItemClick

	public void selectDateInThisMonth(View view, int dayInThisMonth) {		
		checkView(view);
		if (getMonthListener() != null) {
			getMonthListener().onCurrentMonthClicked(dayInThisMonth);
		}
		// Remembered so the next tap can uncheck it.
		_selectedDayView = view;
	}

	// GETTERS & SETTERS
	private CalendarMonthListener getMonthListener() {
		return _monthListener;
	}// getMonthListener

	public void setMonthListener(CalendarMonthListener _monthListener) {
		this._monthListener = _monthListener;
	}// setMonthListener

	private boolean isDaysGridSet() {
		return _isDaysGridSet;
	}// isDaysGridSet

	private void setDaysGridSet(boolean isDaysGridSet) {
		this._isDaysGridSet = isDaysGridSet;
	}// setDaysGridSet

	private GridView getDaysGrid() {
		return _daysGrid;
	}// getDaysGrid

	private void setDaysGrid(GridView _daysGrid) {
		this._daysGrid = _daysGrid;
	}// setDaysGrid

	private GridView getMonthGrid() {
		return _monthGrid;
	}// getMonthGrid

	private void setMonthGrid(GridView _monthGrid) {
		this._monthGrid = _monthGrid;
	}// setMonthGrid

	private CalendarAdapter getCalendarAdapter() {
		return _calendarAdapter;
	}// getCalendarAdapter

	private void setCalendarAdapter(CalendarAdapter _calendarAdapter) {
		this._calendarAdapter = _calendarAdapter;
	}// setCalendarAdapter

	// ---------------------------------------------------------------------------------------------------------------
	class WeekDaysAdapter extends BaseAdapter {

		private AbstractActivity _context;

		public WeekDaysAdapter(AbstractActivity context) {
			setContext(context);
		}// constructor

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater vi = getContext().getLayoutInflater();
			// Inflates a new header cell on every call; the recycled view is not reused.
			view = vi.inflate(R.layout.calendar_day, null);
			TextView textView = (TextView) view.findViewById(R.id.day_title);
			textView.setText(getDayByPosition(position));
			return view;
		}// getView

		@Override
		public final int getCount() {
			// One header per weekday.
			return 7;
		}

		@Override
		public final Object getItem(int position) {
			return "" + position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		// GETTERS&SETTERS
		private AbstractActivity getContext() {
			return _context;
		}// getContext

		private void setContext(AbstractActivity context) {
			_context = context;
		}// setConetxt
		
		private String getDayByPosition(int position){
			// Fallback for positions outside 0 to 6; position 0 is Sunday, matching the adapter's
			// Sunday-first layout.
			String result = "---";
			switch(position){
			case 0:
				result = "Sun";
				break;
			case 1:
				result = "Mon";
				break;
			case 2:
				result = "Tue";
				break;
			case 3:
				result = "Wed";
				break;
			case 4:
				result = "Thu";
				break;
			case 5:
				result = "Fri";
				break;
			case 6:
				result = "Sat";
				break;
			}		
			return result;
		}// getDayByPosition

	}// WeekDaysAdapter

}// class
