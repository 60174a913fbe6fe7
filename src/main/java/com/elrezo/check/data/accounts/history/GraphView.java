/*
 * A custom view that draws a twelve-slot bar chart. When items are set, onDraw draws two axes, ten
 * gridlines with dollar labels, month labels that start at the start month, and up to three bars
 * for each month slot. initScale picks a round ceiling above the largest value, and each bar's
 * height is a fraction of that ceiling. The year added to some month labels comes from the
 * GraphBean's first-month string. doDraw indexes the items 0 to 11, so the list must have at least
 * twelve entries.
 */
package com.elrezo.check.data.accounts.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elrezo.android.ViewUtil;
import com.elrezo.android.util.FontUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GraphView extends View {

	/**
	 * These initializers run after the View constructor has stored the context, so getContext() is
	 * usable here. The plot spans 67dp to 297dp horizontally and 30dp to 210dp vertically.
	 */
	private int graphXStart = ViewUtil.dpToPixels(getContext(), 20 + 47);
	private int graphXEnd = ViewUtil.dpToPixels(getContext(),267 + 30);
	private int graphYStart = ViewUtil.dpToPixels(getContext(),30);
	private int graphYEnd = ViewUtil.dpToPixels(getContext(),210);
	/**
	 * The height is split into ten value levels and the width into twelve month slots. At density
	 * 1, (210-30)/10 gives 18px per level and (297-67)/12 gives 19px per slot.
	 */
	private int graphYLevelSize = (graphYEnd - graphYStart) / 10;
	private int graphXLevelSize = (graphXEnd - graphXStart) / 12;
	/**
	 * This is applied as dp for the label offset but as raw pixels when computing bar width.
	 */
	private static final int ROOM_BETWEEN_BARS = 4;

	private List<GraphItem> _graphItems;
	private static final String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
		"Oct", "Nov", "Dec" };
	/**
	 * This is reduced modulo 12 when labelling, so it should be non-negative to index months.
	 */
	private int _startMonth;
	public GraphView(Context context) {
		super(context);
		
	}

	public GraphView(Context context, int startMonth, List<GraphItem> graphItems){
		super(context);
		setStartMonth(startMonth);
		setGraphItems(graphItems);
	}


	public GraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no items set, only the base view draws.
		if(getGraphItems() != null){
			doDraw(canvas);
		}
		super.onDraw(canvas);

	}	

	private void doDraw(Canvas canvas) {
		int scale = initScale();
		List<Path> lines = new ArrayList<Path>();;
		// Vertical axis
		Path Y = new Path();
		Y.moveTo(graphXStart, graphYStart);
		Y.lineTo(graphXStart, graphYEnd);
		lines.add(Y);

		// Second axis line
		Path X = new Path();
		X.moveTo(graphXStart, graphYEnd);
		X.lineTo(graphXEnd, graphYEnd);
		lines.add(X);

		//axis line color
		Paint mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.BEVEL);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setStrokeWidth(1);
		//horizontal lines paint
		Paint horizontalLinePaint = new Paint();
		horizontalLinePaint.setDither(true);
		horizontalLinePaint.setColor(0x7FE2EBE0);
		horizontalLinePaint.setStyle(Paint.Style.STROKE);
		horizontalLinePaint.setStrokeJoin(Paint.Join.BEVEL);
		horizontalLinePaint.setStrokeCap(Paint.Cap.SQUARE);
		horizontalLinePaint.setStrokeWidth(1);
		Paint textPaint = new Paint();
		textPaint.setColor(0xFF333333);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ViewUtil.dpToPixels(getContext(), 15));
		textPaint.setTextAlign(Paint.Align.RIGHT);
		
		//draw axis
		for (Path path : lines) {
			canvas.drawPath( path, mPaint );
		}
		
		List<Path> horizontalLines = new ArrayList<Path>();
		// The scale is always at least 10, so the step is at least 1. A scale of 200 gives labels
		// $20 through $200.
		int jumpBy = scale / 10;
		String axisValue;
		//draw $ values along the vertical axis
		for(int i = 0; i < 10; i++){
			axisValue = getAxisValue((i+1) * jumpBy, jumpBy);
			// Labels are right-aligned so they end 4dp to the left of the vertical axis.
			int textXPosition = graphXStart - ViewUtil.dpToPixels(getContext(), ROOM_BETWEEN_BARS);
			// Level i sits i+1 steps above the bottom; its label is raised 12dp above the line.
			int textYPosition = graphYEnd - (graphYLevelSize * (i + 1));
			canvas.drawText(axisValue, textXPosition, textYPosition - ViewUtil.dpToPixels(getContext(), 12), textPaint);
			Path level = new Path();
			level.moveTo(graphXStart + 1, textYPosition);
			level.lineTo(graphXEnd, textYPosition);
			horizontalLines.add(level);
		}
		//draw horizontal lines
		for (Path path : horizontalLines) {
			canvas.drawPath( path, horizontalLinePaint );
		}
		//draw months
		Paint axisValuesPaint = new Paint();
		axisValuesPaint.setAntiAlias(true);
		axisValuesPaint.setTextSize(ViewUtil.dpToPixels(getContext(), 14));
		axisValuesPaint.setTypeface(FontUtils.getRobotoTypeface(getContext(), "NORMAL"));
		for (int i = 0; i < 12; i++) {
			Path monthPath = new Path();
			// Each label path runs downward from 3dp to 55dp below the axis, so the month text is
			// drawn vertically.
			int xPosition = graphXStart + 6 + graphXLevelSize * i;
			monthPath.moveTo(xPosition, graphYEnd + ViewUtil.dpToPixels(getContext(), 3));
			monthPath.lineTo(xPosition, graphYEnd + ViewUtil.dpToPixels(getContext(), 50 + 5));
			// With start month 10, the slots read Nov, Dec, Jan and so on. Jan gets the following
			// year, and twelve slots wrap past December at most once.
			int month = (getStartMonth() + i) % 12;
			String txt = getMonthName(month);
			if (i == 0) {
				txt = addYearToMonth(txt, 0);
			} else if (month == 0) {
				txt = addYearToMonth(txt, 1);
			}
			canvas.drawTextOnPath(txt, monthPath, 0f, 0f, axisValuesPaint);
		}
		
		//pay bills text path
		textPaint.setTextAlign(Paint.Align.LEFT);
		Path payBills = new Path();
		payBills.moveTo(20, ViewUtil.dpToPixels(getContext(),graphYStart + 100));
		payBills.lineTo(20, ViewUtil.dpToPixels(getContext(),graphYStart + 20));
		//draw bars
		Paint barPaint = new Paint();
		barPaint.setColor(Color.parseColor("#84B219"));
		int maxBarsInSet = 3;
		for (int i = 0; i < 12; i++) {
			List<Float> values = getValuesForItem(i);
			if(values == null || values.size() <= 0){
				continue;
			}
			int setCount = values.size();
			// Extra values beyond three are ignored. With a 19px slot and two values, each bar is
			// (19-4)/2 = 7px wide.
			int numOfBars = setCount > maxBarsInSet ? maxBarsInSet : setCount;
			int barsToPaint = numOfBars;
			int barWIdth = (graphXLevelSize - ROOM_BETWEEN_BARS) / numOfBars; 
			//draw up to three bars for current set
			for (int j = 0; j < barsToPaint; j++) {
				Float value = values.get(j);
				float barHeight = calcBarHeight(value, scale);
				// This converts the bar height into the y of the bar's top edge.
				barHeight = (float)graphYEnd - barHeight;
				// Two pixels of padding on each side leave the four-pixel gap between month
				// groups.
				int left = graphXStart + (graphXLevelSize * i) + (2);//2 - because ROOM_BETWEEN_BARS are splitted to 2
				left += j *barWIdth;
				// The minus one leaves a one-pixel gap between adjacent bars.
				canvas.drawRect(left, barHeight, left + barWIdth - 1, graphYEnd, barPaint);
			}
		}
	}

	/**
	 * The month name comes back unchanged when there is no bean, the first month is empty, or the
	 * parsed year falls outside 2000–9999. A failed parse yields 0, which that range rejects.
	 */
	public String addYearToMonth(String monthName, int shift) {
		GraphBean bean = getGraphBean();
		if (bean != null) {
			String date = bean.getFirstMonth();
			if (!TextUtils.isEmpty(date)) {
				int year = getYearAsNumber(date);
				year += shift;
				if (year >= 2000 && year <= 9999) {
					monthName = monthName + " " + year;
				}
			}
		}
		return monthName;
	}

	private List<Float> getValuesForItem(int index){
		GraphItem graphItem = getGraphItems().get(index);
		if(graphItem == null){
			return null;
		}
		return graphItem.getValues();
	}

	/**
	 * Return max value for scale. It can be for example 10, 20, 50, 100, 200, 500 etc';
	 * 
	 */
	private int initScale(){		
		// Starting at 0 means empty or all-non-positive data still yields the minimum scale of 10.
		float maxValue = 0;
		for (int i = 0; i < getGraphItems().size(); i++) {
			GraphItem item = getGraphItems().get(i);
			if(item == null || item.getValues() == null){
				continue;
			}
			for (Float value : item.getValues()) {
				if(value > maxValue){
					maxValue = value;
				}
			}
		}
		int scale = 0;
		int s = 0;
		// Candidates run 10, 20, 50, 100, 200, 500 and so on. For a maximum of 130, the first pass
		// fails at 10, 20 and 50, and the second pass stops at 200.
		while(scale == 0){
			int upTo = (int) Math.pow(10, s);
			int v = 10 * upTo;
			if(v >= maxValue){
				scale = v;
				break;
			}
			v = 20 * upTo;
			if(v >= maxValue){
				scale = v;
				break;
			}
			v = 50 * upTo;
			if(v >= maxValue){
				scale = v;
				break;
			}
			s++;
		}
		return scale;
	}

	/**
	 * Return Y axis label for specific position, abbreviated with K, M or B by the size of a step
	 */
	private String getAxisValue(int currentJumpValue , int lowestJumpValue){
		String axisValue = "$";
		// The suffix is chosen from the step size, not from each value, so all ten labels share
		// one unit. Scale 20000 gives a 2000 step and labels $2K to $20K, with integer division
		// truncating the rest.
		if(lowestJumpValue < 1000){
			axisValue += NumberFormat.getIntegerInstance().format(currentJumpValue);
		} else if(lowestJumpValue < 1000000){
			axisValue += NumberFormat.getIntegerInstance().format(currentJumpValue / 1000) + "K";
		} else if(lowestJumpValue < 1000000000){
			axisValue += NumberFormat.getIntegerInstance().format(currentJumpValue / 1000000) + "M";
		} else {
			axisValue += NumberFormat.getIntegerInstance().format(currentJumpValue / 1000000000) + "B";
		}
		return axisValue;
	}	

	private String getMonthName(int mont){
		return months[mont];

	}

	private float calcBarHeight(float barValue, int scale) {
		// A value of 130 on scale 200 with a 180px plot gives 117px.
		float height = barValue / scale * (graphYEnd - graphYStart);
		float floorResult = (float) Math.floor(height);
		// Values that floor to zero still get a 1px bar, so small amounts stay visible.
		if(floorResult == 0){
			return 1;
		}
		return floorResult;
	}
	
	private int getYearAsNumber(String date) {
		int result = 0;
		// Any failure to parse or convert leaves the result at 0.
		try {
			Date fdate = CalendarAdapter._internalMonthNameFormatter.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(fdate);
			result = calendar.get(Calendar.YEAR);
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

	private List<GraphItem> getGraphItems() {
		return _graphItems;
	}

	public  void setGraphItems(List<GraphItem> graphItems ) {
		_graphItems = graphItems;
	}

	private int getStartMonth() {
		return _startMonth;
	}

	public void setStartMonth(int _StartMonth) {
		this._startMonth = _StartMonth;
	}

	/**
	 * Holds one month slot's values; the outer view can still read them through the private
	 * getter.
	 */
	public static class GraphItem{
		private List<Float> _values;

		public GraphItem(List<Float> values){
			setValues(values);
		}

		private List<Float> getValues() {
			return _values;
		}

		private void setValues(List<Float> _values) {
			this._values = _values;
		}
	}
	private GraphBean _graphBean;
	
	public void setGraphBean(GraphBean _graphBean) {
		this._graphBean = _graphBean;
	}
	
	public GraphBean getGraphBean() {
		return _graphBean;
	}

	@Override
	public void setLayerType (int layerType, Paint paint) {
		// A NoSuchMethodError from the platform is swallowed, so the call simply has no effect
		// there.
		try {
			super.setLayerType(layerType, paint);
		} catch (NoSuchMethodError e) {
			// do nothing
		}
	}
}
