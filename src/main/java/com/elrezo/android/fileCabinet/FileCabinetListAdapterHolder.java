/*
 * Stores references to one list row's views: two icon views for whether a statement exists, and
 * text views for the month, sum and year. It only hands these views back through its accessors and
 * does no work on them itself.
 */
package com.elrezo.android.fileCabinet;

import android.view.View;
import android.widget.TextView;

public class FileCabinetListAdapterHolder {
	private View noStatementIcon;
	private View hasStatementIcon;
	private TextView monthTextView;
	private TextView sumTextView;
	private TextView yearTextView;
	
	/**
	 * Each view is stored as passed and none is checked for null, so a missing view only shows up
	 * when a caller uses its getter.
	 */
	public FileCabinetListAdapterHolder(View noStatementIcon,
			View hasStatementIcon, TextView monthTextView, TextView sumTextView, TextView yearTextView) {
		super();
		this.noStatementIcon = noStatementIcon;
		this.hasStatementIcon = hasStatementIcon;
		this.monthTextView = monthTextView;
		this.sumTextView = sumTextView;
		this.yearTextView = yearTextView;
	}
	
	/**
	 * The icon, month and sum accessors are protected, limiting them to this package and
	 * subclasses, while the year accessors are public.
	 */
	protected View getNoStatementIcon() {
		return noStatementIcon;
	}
	protected void setNoStatementIcon(View noStatementIcon) {
		this.noStatementIcon = noStatementIcon;
	}
	protected View getHasStatementIcon() {
		return hasStatementIcon;
	}
	protected void setHasStatementIcon(View hasStatementIcon) {
		this.hasStatementIcon = hasStatementIcon;
	}
	protected TextView getMonthTextView() {
		return monthTextView;
	}
	protected void setMonthTextView(TextView monthTextView) {
		this.monthTextView = monthTextView;
	}
	protected TextView getSumTextView() {
		return sumTextView;
	}
	protected void setSumTextView(TextView sumTextView) {
		this.sumTextView = sumTextView;
	}

	public TextView getYearTextView() {
		return yearTextView;
	}

	public void setYearTextView(TextView yearTextView) {
		this.yearTextView = yearTextView;
	}
}
