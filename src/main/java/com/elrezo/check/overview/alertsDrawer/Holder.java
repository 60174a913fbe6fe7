/*
 * Keeps the ten child views of one alert row so AlertsDrawerListAdapter can fill the row without
 * looking each view up again. The adapter creates one Holder for each inflated row and stores it
 * as that row's tag. Every field is set once in the constructor and only read after that.
 */
package com.elrezo.check.overview.alertsDrawer;

import android.view.View;
import android.widget.TextView;

class Holder {
	
	private TextView _newTextView;
	
	private TextView _providerNameTextView;
	
	private TextView _dateTextView;
	
	private TextView _subjectTextView;
	
	/**
	 * The first pair shows the field at index 0 and the second pair any later field. Both keep the
	 * layout's default visibility until a field fills them.
	 */
	private TextView _firstKeyTextView;
	
	private TextView _firstValueTextView;
	
	private TextView _secondKeyTextView;
	
	private TextView _secondValueTextView;
	
	/**
	 * The clickable button area is kept apart from its label, because the adapter attaches the
	 * click listener to the whole area.
	 */
	private View _buttonView;
	
	private TextView _buttonTextView;
	
	public Holder(TextView newTextView, TextView providerNameTextView, TextView dateTextView,
			TextView subjectTextView, TextView firstKeyTextView, TextView firstValueTextView,
			TextView secondKeyTextView, TextView secondValueTextView, View buttonView,
			TextView buttonTextView) {
		
		_newTextView = newTextView;
		_providerNameTextView = providerNameTextView;
		_dateTextView = dateTextView;
		_subjectTextView = subjectTextView;
		_firstKeyTextView = firstKeyTextView;
		_firstValueTextView = firstValueTextView;
		_secondKeyTextView = secondKeyTextView;
		_secondValueTextView = secondValueTextView;
		_buttonView = buttonView;
		_buttonTextView = buttonTextView;
	}

	public TextView getNewTextView() {
		return _newTextView;
	}

	public TextView getProviderNameTextView() {
		return _providerNameTextView;
	}

	public TextView getDateTextView() {
		return _dateTextView;
	}

	public TextView getSubjectTextView() {
		return _subjectTextView;
	}

	public TextView getFirstKeyTextView() {
		return _firstKeyTextView;
	}

	public TextView getFirstValueTextView() {
		return _firstValueTextView;
	}

	public TextView getSecondKeyTextView() {
		return _secondKeyTextView;
	}

	public TextView getSecondValueTextView() {
		return _secondValueTextView;
	}

	public View getButtonView() {
		return _buttonView;
	}

	public TextView getButtonTextView() {
		return _buttonTextView;
	}
}
