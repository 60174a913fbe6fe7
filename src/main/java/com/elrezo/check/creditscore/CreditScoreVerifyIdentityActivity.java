/*
 * Collects a social security number in three fields of 3, 2 and 4 digits plus a date of birth,
 * validates both, and forwards them in the serialized bean to the membership agreement screen. The
 * bean comes from saved state when the activity is recreated, otherwise from the launching intent,
 * and it is written back in onSaveInstanceState. Text watchers move focus forward as each field
 * fills. The delete key moves focus back out of an empty field. The last field hides the keyboard
 * and opens the date picker if no date has been chosen yet. Validation shows inline errors and
 * reports one analytics event for each failed check.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CreditScoreVerifyIdentityActivity extends CreditScoreAbstractActivity
{

	private static final String CREDIT_SCORE_BEAN = "creditScoreBean";
	private DatePickerDialog _datePickerDialog;
	private static final String LOG_TAG = CreditScoreVerifyIdentityActivity.class.getSimpleName();
	private static final String EMPTY_SOCIAL_SECURITY = "Your social security number has an incorrect number of digits.  Please try again";
	private static final String EMPTY_DATE_OF_BIRTH = "You must select a date of birth";
	private static final String DATE_OF_BIRTH_UNDER_15 = "You must be at least 15 years old to register for this service";
	/**
	 * Null until a date is picked; validateFields treats null as missing, and
	 * validateAndStartNextActivity formats it only after validation passes.
	 */
	private Calendar _dateOfBirth = null;
	private CreditScoreBean _creditScoreBean;
	/**
	 * Formats a birth date of 5 March 1990 as "03/05/1990" before it is stored in the bean.
	 */
	private DateFormat _dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	@Override
	protected void doOnCreate(Bundle bundle)
	{
		setContentView(R.layout.credit_score_verify_identity);
		super.doOnCreate(bundle);

		boolean isFreeCreditGuardTest = isFreeCreditGuardTest();
		setTitle(getTitleText(isFreeCreditGuardTest));
		findViewById(R.id.socialSecurityErrorText).setVisibility(View.GONE);
		findViewById(R.id.dateBirthErrorText).setVisibility(View.GONE);

		View submitBtn = findViewById(R.id.submitBtn_ref);
		submitBtn.setOnClickListener(nextPressed());

		EditText socialSecurity3 = (EditText) findViewById(R.id.socialSecurity3);
		// The third field uses the activity's onKey, which passes non-delete keys to the
		// superclass; the second field's own listener returns false for them instead.
		socialSecurity3.setOnKeyListener(this);

		EditText socialSecurity2 = (EditText) findViewById(R.id.socialSecurity2);
		socialSecurity2.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return event.getKeyCode() == KeyEvent.KEYCODE_DEL ? onDeleteKey(v) : false;
			}
		});

		// The picker opens on 1 January 1996, since month 0 is January in Calendar.
		_datePickerDialog = new DatePickerDialog(this, onDateSelected(), 1996, 0, 1);
		findViewById(R.id.monthButton).setOnClickListener(onDateClick());
		findViewById(R.id.dayButton).setOnClickListener(onDateClick());
		findViewById(R.id.yearButton).setOnClickListener(onDateClick());

		// Saved state takes precedence, so a recreated activity keeps the bean it held; the intent
		// extra is read only when no state was saved.
		if (bundle != null && bundle.containsKey(CREDIT_SCORE_BEAN))
		{
			_creditScoreBean = (CreditScoreBean) bundle.getSerializable(CREDIT_SCORE_BEAN);
		}
		else
		{
			_creditScoreBean = (CreditScoreBean) getIntent().getSerializableExtra(CREDIT_SCORE_BEAN);
		}

		EditText socialSecurity1 = (EditText) findViewById(R.id.socialSecurity1);

		// Lengths 3, 2 and 4 match the split that validateFields checks; a null next field marks
		// the last one.
		socialSecurity1.addTextChangedListener(getTextChangeListner(socialSecurity1, socialSecurity2, 3));
		socialSecurity2.addTextChangedListener(getTextChangeListner(socialSecurity2, socialSecurity3, 2));
		socialSecurity3.addTextChangedListener(getTextChangeListner(socialSecurity3, null, 4));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable(CREDIT_SCORE_BEAN, _creditScoreBean);
		super.onSaveInstanceState(outState);
	}

	/**
	 * When the user comes back to this screen, focus returns to the first field and the keyboard
	 * is shown after a 200 ms delay.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		EditText socialSecurity1 = (EditText) findViewById(R.id.socialSecurity1);
		socialSecurity1.requestFocus();

		socialSecurity1.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				ViewUtil.showKeyboard2(CreditScoreVerifyIdentityActivity.this);
			}
		}, 200);
	}

	/**
	 * Returns true only after it has moved focus back from an empty second or third field, which
	 * consumes the key; otherwise it returns false and the delete goes through normally.
	 */
	private boolean onDeleteKey(View v)
	{
		boolean handled = true;
		if (v.getId() == R.id.socialSecurity3)
		{
			EditText et = (EditText) v;
			if (et.getText().length() == 0)
			{
				EditText socialSecurity2 = (EditText) findViewById(R.id.socialSecurity2);
				socialSecurity2.requestFocus();
				return handled;
			}
		}
		else if (v.getId() == R.id.socialSecurity2)
		{
			EditText et = (EditText) v;
			if (et.getText().length() == 0)
			{
				EditText socialSecurity1 = (EditText) findViewById(R.id.socialSecurity1);
				socialSecurity1.requestFocus();
				return handled;
			}
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		return event.getKeyCode() == KeyEvent.KEYCODE_DEL ? onDeleteKey(v) : super.onKey(v, keyCode, event);
	}

	private View.OnClickListener onDateClick()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				_datePickerDialog.show();
			}
		};
	}

	private DatePickerDialog.OnDateSetListener onDateSelected()
	{
		final CreditScoreVerifyIdentityActivity activity = this;
		return new DatePickerDialog.OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Button monthButton = (Button) activity.findViewById(R.id.monthButton);
				Button dayButton = (Button) activity.findViewById(R.id.dayButton);
				Button yearButton = (Button) activity.findViewById(R.id.yearButton);
				monthButton.setText(getStringOfMonth(monthOfYear));
				dayButton.setText(String.valueOf(dayOfMonth));
				yearButton.setText(String.valueOf(year));
				// A fresh Calendar keeps the current time of day; only year, month and day are
				// replaced.
				_dateOfBirth = Calendar.getInstance();
				_dateOfBirth.set(year, monthOfYear, dayOfMonth);
			}
		};
	}

	private String getStringOfMonth(int month)
	{
		String[] months = getResources().getStringArray(R.array.months);
		return months[month + 1];
	}

	private View.OnClickListener nextPressed()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				validateAndStartNextActivity();
			}
		};
	}

	@Override
	protected void validateAndStartNextActivity()
	{
		if (validateFields())
		{
			ClientLog.d(LOG_TAG, "All fields are valid");
			String date = _dateFormat.format(_dateOfBirth.getTime());
			EditText socialSecurity1 = (EditText) findViewById(R.id.socialSecurity1);
			EditText socialSecurity2 = (EditText) findViewById(R.id.socialSecurity2);
			EditText socialSecurity3 = (EditText) findViewById(R.id.socialSecurity3);

			String socialSecurityNumber = socialSecurity1.getText().toString() + socialSecurity2.getText().toString() + socialSecurity3.getText().toString();

			_creditScoreBean.setDateOfBirth(date);
			_creditScoreBean.setSocialSecurityNumber(socialSecurityNumber);
			Intent intent = new Intent(this, CreditScoreMembershipAgreementActivity.class);
			intent.putExtra(CREDIT_SCORE_BEAN, _creditScoreBean);
			startActivity(intent);
		}
		else
		{
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}

	}

	public TextWatcher getTextChangeListner(final EditText current, final EditText next, final int maxlength)
	{
		TextWatcher listener = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Fires when the length equals maxlength exactly; typing the third digit in the
				// first field, for example, moves focus to the second.
				if (s.toString().length() == maxlength)
				{
					if (next != null)
					{
						next.requestFocus();
					}
					else
					{

						ViewUtil.hideKeyboard(CreditScoreVerifyIdentityActivity.this, current);

						// The picker opens automatically only if no date was chosen, so editing
						// the last field again does not reopen it.
						if (_dateOfBirth == null)
						{
							_datePickerDialog.show();
						}
					}
				}
			}
		};
		return listener;
	}

	/**
	 * Every check runs, so both error texts can show at once; the Missing event is sent only when
	 * all three fields are empty, and any short field otherwise sends TooShort.
	 */
	private boolean validateFields()
	{
		boolean valid = true;
		EditText socialSecurity1 = (EditText) findViewById(R.id.socialSecurity1);
		EditText socialSecurity2 = (EditText) findViewById(R.id.socialSecurity2);
		EditText socialSecurity3 = (EditText) findViewById(R.id.socialSecurity3);

		clearErrors();

		if (TextUtils.isEmpty(socialSecurity1.getText()) || socialSecurity1.getText().length() < 3 || TextUtils.isEmpty(socialSecurity2.getText())
				|| socialSecurity2.getText().length() < 2 || TextUtils.isEmpty(socialSecurity3.getText()) || socialSecurity3.getText().length() < 4)
		{
			showError(R.id.socialSecurityErrorText, EMPTY_SOCIAL_SECURITY);
			if (TextUtils.isEmpty(socialSecurity1.getText()) && TextUtils.isEmpty(socialSecurity2.getText()) && TextUtils.isEmpty(socialSecurity3.getText()))
			{
				report("A-S508-SocialSecurityNumber-Error-Missing");
			}
			else if (socialSecurity1.getText().length() < 3 || socialSecurity2.getText().length() < 2 || socialSecurity3.getText().length() < 4)
			{
				report("A-S508-SocialSecurityNumber-Error-TooShort");
			}
			valid = false;
		}

		if (_dateOfBirth == null)
		{
			showError(R.id.dateBirthErrorText, EMPTY_DATE_OF_BIRTH);
			report("A-S508-BirthDate-Error-Missing");
			valid = false;
		}
		else
		{
			// The cutoff is today minus 15 years, so a birth date even one day after that same day
			// 15 years ago fails.
			Calendar now = Calendar.getInstance();
			now.add(Calendar.YEAR, -15);

			if (_dateOfBirth.after(now))
			{
				showError(R.id.dateBirthErrorText, DATE_OF_BIRTH_UNDER_15);
				report("A-S508-BirthDate-Error-InvalidDate");
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Hides and empties both error texts so that only the current run's failures are shown.
	 */
	private void clearErrors()
	{
		((TextView) this.findViewById(R.id.socialSecurityErrorText)).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.dateBirthErrorText)).setVisibility(View.GONE);

		((TextView) this.findViewById(R.id.socialSecurityErrorText)).setText("");
		((TextView) this.findViewById(R.id.dateBirthErrorText)).setText("");
	}

	public static Intent getCreationIntent(Activity context)
	{
		Intent intent = new Intent(context, CreditScoreVerifyIdentityActivity.class);
		return intent;
	}

	@Override
	public String getScreenId()
	{
		return LOG_TAG;
	}

	/**
	 * Returns an empty string while no bean has been loaded.
	 */
	@Override
	protected String getTrackingID() {
		String res = "";
		if (_creditScoreBean != null) {
			res = _creditScoreBean.getTrackingID();
		}
		return res;
	}
	/**
	 * S508 is the page code that appears in this screen's error event names.
	 */
	@Override
	protected String getReportingName()
	{
		return "S508";
	}

	@Override
	protected List<ContentObserver> getContentObservers()
	{
		return null;
	}

}
