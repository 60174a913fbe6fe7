/*
 * Error screen shown when credit guard activation fails. It shows the problem text and an error
 * sentence whose support phone number is a bold, colored, tappable span; tapping it reports an
 * event and starts a call. Back and home-as-up do nothing, so the submit button is the only way
 * out, and it closes all activities with RESULT_CLOSE_ALL_ACTIVITIES. The "reason" extra selects
 * the reporting name that the base class uses for its PV/PE events.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

public class CreditScoreActivationErrorActivity extends
		CreditScoreAbstractActivity {
	
	private static final String LOG_TAG = CreditScoreActivationErrorActivity.class.getSimpleName();

	/**
	 * Read from the "reason" extra; selects the reporting name.
	 */
	private String _reason;

	private String _trackingID;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		final String problemString;

		this.setContentView(R.layout.credit_score_activation_error);
		super.doOnCreate(savedInstanceState);
		boolean isFreeTest = isFreeCreditGuardTest();
		setTitle(getTitleText(isFreeTest));
		// The up arrow is hidden here and also refused through isDisplayHomeAsUpEnabled.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		findViewById(R.id.submitBtn_ref).setOnClickListener(nextPressed());

		((TextView) findViewById(R.id.problemTextLabel)).setText(getIntent()
				.getStringExtra("problemText"));

		TextView errorTextView = (TextView) findViewById(R.id.errorText);

		// getCreationIntent does not put "error_message", so screens started through it get the
		// default sentence.
		String errorText = getIntent().getStringExtra("error_message");
		if (TextUtils.isEmpty(errorText)) {
			errorText = "We are unable to get online authentication for you.";
		}
		problemString = errorText + " Please call our customer support at "
				+ ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText() + " to activate your account";
		SpannableString spannedText = new SpannableString(problemString);
		final CreditScoreActivationErrorActivity activity = this;
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// For reason "authenticating" this reports "A-S514-CallSupport" before dialing.
				report("A-" + getReportingName() + "-CallSupport");
				PIAAbstractActivity.startPhoneCall(activity, 
						ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText());
			}
		};
		// The span covers only the phone number: start is errorText length plus the length of the
		// fixed sentence (37); with the default 51-character message and a 14-character number it
		// spans 88 to 102. The literal must match the one used to build problemString.
		spannedText
				.setSpan(
						clickableSpan,
						errorText.length()
								+ " Please call our customer support at "
										.length(),
						errorText.length()
								+ " Please call our customer support at "
										.length()
								+ ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText().length(), 0);
		// Colors the same range as the clickable span.
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(-11428397);
		spannedText
				.setSpan(
						foregroundColorSpan,
						errorText.length()
								+ " Please call our customer support at "
										.length(),
						errorText.length()
								+ " Please call our customer support at "
										.length()
								+ ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText().length(), 0);
		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		// Bold covers the whole text, number included.
		spannedText.setSpan(styleSpan, 0, spannedText.length(), 0);

		// Without LinkMovementMethod the ClickableSpan never receives taps.
		errorTextView.setMovementMethod(LinkMovementMethod.getInstance());
		errorTextView.setText(spannedText, TextView.BufferType.SPANNABLE);
		_reason = getIntent().getStringExtra("reason");
		_trackingID = getIntent().getStringExtra("trackingID");

	}

	@Override
	public boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	/**
	 * Back is ignored.
	 */
	@Override
	public void onBackPressed() {
	}

	private View.OnClickListener nextPressed() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndStartNextActivity();
			}

		};

	}

	/**
	 * The close-all result is set on the activity and in PIAApplication before
	 * doOnCloseAllActivities runs with RESULT_OK.
	 */
	@Override
	protected void validateAndStartNextActivity() {
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, this);
		this.doOnCloseAllActivities(RESULT_OK);
	}

	public static Intent getCreationIntent(Activity thisActivity,
			String problemText, String reason, String trackingID) {

		Intent i = new Intent(thisActivity,
				CreditScoreActivationErrorActivity.class);
		i.putExtra("problemText", problemText);
		i.putExtra("reason", reason);
		i.putExtra("trackingID", trackingID);
		return i;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}
	
	@Override
	protected String getTrackingID() {
		return _trackingID;
	}
	
	/**
	 * "authenticating" gives S514, "activating" gives S511, and anything else, null included,
	 * gives S512QERROR.
	 */
	@Override
	protected String getReportingName() {
		return "authenticating".equals(_reason) ? "S514"
				: "activating".equals(_reason) ? "S511"
				: "S512QERROR";
	}
	
	@Override
    protected List<ContentObserver> getContentObservers() {
	    return null;
	}

}
