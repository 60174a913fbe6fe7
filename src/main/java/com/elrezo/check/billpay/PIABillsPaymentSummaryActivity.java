/*
 * Read-only summary screen shown after a bill payment. getCreationIntent packs the bill, payment
 * method, amount, reference id and posting time into extras, and populateViews reads them back
 * into text views. The submit button sets PAYMENT_COMPLETED as the result code and closes the
 * screen.
 */
package com.elrezo.check.billpay;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.data.payments.BillBean;

import java.util.List;

public class PIABillsPaymentSummaryActivity extends PIAAbstractActivity {

	private static final String AMOUNT_EXTRA = "amount";
	private static final String REF_ID_EXTRA = "refID";
	private static final String METHOD_BEAN_EXTRA = "methodBean";
	private static final String BILL_BEAN_EXTRA = "billBean";
    private static final String POSTING_EXTRA = "postingTime";
	/**
	 * Passed to setResult; the starting activity receives it only if it opened this screen for a
	 * result.
	 */
	public static final int PAYMENT_COMPLETED = 873;
			
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.payment_transaction_summary);
		reportCheck("BillPayPage_PaymentSummaryAfter", getMyApplication().getReportProperties());
		super.doOnCreate(savedInstanceState);
		setTitle("Pay a Bill");
		findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(PAYMENT_COMPLETED);
				finish();						
			}
		});
		populateViews();
	}

	private void populateViews() {
		final TextView amountToPay = (TextView)findViewById(R.id.amountToPay);
		final TextView postingTime = (TextView)findViewById(R.id.postingDateValue);
		final TextView referenceId = (TextView)findViewById(R.id.referenceIdValue);
		final TextView methodName = (TextView)findViewById(R.id.paymentSourceName);
		final TextView accountClass  = ( TextView )findViewById( R.id.accountClass );
		// Both labels come from the methodBean extra; if that extra is missing, getMethodBean
		// returns null and this call throws.
		methodName.setText(getMethodBean().getAccountLabel());
		accountClass.setText(getMethodBean().getAccountClass());
		 referenceId.setText(getRefIdFromIntent());
		 postingTime.setText(getPostingTime());
		 amountToPay.setText(getAmount());
	}


	/**
	 * Extra keys read here must match those written in getCreationIntent; a missing string extra
	 * comes back as null, which setText shows as empty text.
	 */
	private String getRefIdFromIntent() {
		return getIntent().getStringExtra(REF_ID_EXTRA);
	}


	private PaymentMethodBean getMethodBean() {
		return (PaymentMethodBean)getIntent().getSerializableExtra(METHOD_BEAN_EXTRA);
	}


	private String getAmount() {
		return getIntent().getStringExtra(AMOUNT_EXTRA);
	}
    
    private String getPostingTime() {
        return getIntent().getStringExtra(POSTING_EXTRA);
    }
	

	/**
	 * The beans travel as extras, so PaymentMethodBean must be Serializable for the cast in
	 * getMethodBean to succeed when it is read back.
	 */
	public static Intent getCreationIntent(Activity context, BillBean billBean, PaymentMethodBean methodBean, 
			String amount, String refID, String postingTime  ) {

		Intent intent = new Intent(context, PIABillsPaymentSummaryActivity.class);
		intent.putExtra(BILL_BEAN_EXTRA, billBean);
		intent.putExtra(METHOD_BEAN_EXTRA, methodBean);
		intent.putExtra(AMOUNT_EXTRA, amount);
		intent.putExtra(REF_ID_EXTRA, refID);
        intent.putExtra(POSTING_EXTRA, postingTime);
		return intent;
	}

	public String getScreenId() {
		return "PIABillsPaymentSummaryActivity";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
}
