/*
 * Holds the sub-views of one calendar cell, stored as the cell's tag, together with the day number
 * it shows and which month that day belongs to. CalendarAdapter fills it when binding a cell, and
 * the enricher receives it to decorate the cell. CalendarView reads the day and the month flag
 * when a cell is tapped.
 */
package com.elrezo.check.data.accounts.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CalendarViewHolder {

	/**
	 * Flags for setWhichMonth; CalendarView compares them with == to route a tap.
	 */
	public static int MONTH_PREVIOUS = -1, MONTH_CURRENT = 0, MONTH_NEXT = 1;
	/**
	 * day is the number displayed, which for gray cells is a day of the neighbouring month.
	 */
	private int day, _whichMonth;
	private TextView _textView;
	private ImageView _redCircleView;
	private ImageView _orangeCircleView;
	private ImageView _greenCircleView;
	private View _bulletView;
	private View _leftBorderView;
	private View _topBorderView;
	private View _lowerBorder;

	public CalendarViewHolder(TextView textView, ImageView redCircleView, ImageView orangeCircleView, ImageView greenCircleView, View bulletView, View leftBorderView, View topBorderView, View lowerBorder) {
		_textView = textView;
		_redCircleView = redCircleView;
		_orangeCircleView = orangeCircleView;
		_greenCircleView = greenCircleView;
		_bulletView = bulletView;
		_leftBorderView = leftBorderView;
		_topBorderView = topBorderView;
		_lowerBorder = lowerBorder;
	}// constructor

	// GETTERS & SETTERS
	public TextView getTextView() {
		return _textView;
	}

	public ImageView getRedCircleView() {
		return _redCircleView;
	}

	public ImageView getOrangeCircleView() {
		return _orangeCircleView;
	}

	public ImageView getGreenCircleView() {
		return _greenCircleView;
	}

	public View getBulletView() {
		return _bulletView;
	}

	public View getLeftBorderView() {
		return _leftBorderView;
	}

	public View getTopBorderView() {
		return _topBorderView;
	}

	public int getWhichMonth() {
		return _whichMonth;
	}

	public void setWhichMonth(int _whichMonth) {
		this._whichMonth = _whichMonth;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setLowerBorder(View _lowerBorder) {
		this._lowerBorder = _lowerBorder;
	}

	public View getLowerBorder() {
		return _lowerBorder;
	}

}
