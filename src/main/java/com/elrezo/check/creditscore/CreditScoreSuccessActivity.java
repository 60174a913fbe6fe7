/*
 * Final screen of the credit-score flow: it picks one of two layouts by the free-test flag. Its
 * single button opens CreditScoreAccountDetailsActivity with the account and tracking IDs from its
 * own intent, then sets RESULT_CLOSE_ALL_ACTIVITIES and finishes. Back and up navigation are both
 * disabled, so that button is the only way forward.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;

import com.elrezo.R;

import java.util.List;

public class CreditScoreSuccessActivity extends CreditScoreAbstractActivity {
	
	private static final String LOG_TAG = CreditScoreSuccessActivity.class.getSimpleName();
	
	private String _accountID;
	private String _trackingID;
	
	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
				
		super.doOnCreate(savedInstanceState);
		
		final boolean isFreeTestOn = isFreeCreditGuardTest();
		
		// Both layouts need a view with id submitBtn, since it is looked up right after.
		if (isFreeTestOn) {
			setContentView(R.layout.free_credit_score_success_test);
		} else {
			setContentView(R.layout.credit_score_success);
		}
		
		setTitle(getTitleText(isFreeTestOn));
		
		final View submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(nextPressed());
		
		_trackingID = getIntent().getStringExtra("trackingID");
		_accountID = getIntent().getStringExtra("accountID");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
	}
	
	@Override
	public boolean isDisplayHomeAsUpEnabled() {
		return false;
	}
	
	/**
	 * The empty body swallows the back key, so back does nothing on this screen.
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

	@Override
	protected void validateAndStartNextActivity() {
		
		// The next screen is started before this one finishes; setResult has to come before
		// finish() to reach a caller waiting for a result.
		final Intent creationIntent = CreditScoreAccountDetailsActivity.getCreationIntent(this, _accountID, _trackingID);
		startActivity(creationIntent);
		
		//tell the hosting activity we are done
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		finish();
	}

	/**
	 * Writes the two extras under the keys doOnCreate reads.
	 */
	public static Intent getCreationIntent(final Activity callingActivity, final String accountID, final String trackingID) {
		final Intent creationIntent = new Intent(callingActivity, CreditScoreSuccessActivity.class);
		creationIntent.putExtra("trackingID", trackingID);
		creationIntent.putExtra("accountID", accountID);
		return creationIntent;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected String getTrackingID() {
		return _trackingID;
	}

	@Override
	protected String getReportingName() {
		return "S515";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
