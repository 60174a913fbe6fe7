/*
 * Lets the user in a bill-pay flow add a credit card either by scanning it with the card.io camera
 * activity or by typing it in. Clicking the card image or the scan button starts CardIOActivity
 * for a result, optionally guarded by a 60-second timer that closes the scanner and shows a
 * timeout dialog. The result comes back through onActivityResult, which validates the number,
 * expiry and CVV and either shows inline errors or stores the scanned values and opens
 * CCHolderInformation. The manual button opens the manual-entry fragment with the stored scan
 * values. The timer, its task and the timed-out flag are shared by the click listener, the timer
 * callback and the result handler, and each of them cancels and clears them.
 */
package com.elrezo.check.billpay.method;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.CCNumberValidationUtil;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseCCPaymentMethod extends BillPayFragment implements PMConfigFragment {
	/**
	 * Inserted into every analytics event name built here, as in "A-" + NAME + "-CardScanned" or
	 * "PV-" + NAME.
	 */
	private static final String NAME = "S54C";
	/**
	 * Sent to card.io as the io.card.payment.appToken extra when a scan starts.
	 */
	public static final String CHECK_ME_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";
	/**
	 * Matched in onActivityResult, and passed to finishActivity by the timeout so the scanner it
	 * started is closed.
	 */
	public static final int CHOOSE_CC_PAYMENT_METHOD_CARD_IO_SCAN_REQUEST_CODE = 12134;

	private static final String LOG_TAG = "ChooseCCPaymentMethod";
	
	private static final int MAX_CHARS = 27;
	
	/**
	 * Values from the last scan that passed every check: month zero-padded to two digits, year as
	 * card.io gave it. They stay null until such a scan, and moveToManual passes them on either
	 * way.
	 */
	private String _strLastScanMonth;
	private String _strLastScanYear;
	private String _srLastScanCardNumber;
	private String _strLastScanCvv;
	private Timer _scanTimeoutTimer = null;
	private TimerTask _scanTimeoutTimerTask = null;
	/**
	 * Set by the timeout callback so that the result delivered after the forced finishActivity is
	 * swallowed without reporting a cancel or showing an error.
	 */
	private boolean _bScanTimedout = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ClientLog.d(LOG_TAG, "onCreateView started");
		View v = inflater.inflate(R.layout.cc_choose_payment_method_layout, container,false);
		
		// The view returned by super is ignored; this fragment's own inflated layout is what is
		// returned.
		super.onCreateView(inflater, container, savedInstanceState);
		
		FontUtils.setRobotoFont(getActivity(), v);
		
		return v;
	}
	

	/**
	 * Delegates to card.io's camera capability check; nothing in this class calls it.
	 */
	public static boolean isScanChoicePossible() {
		return CardIOActivity.canReadCardWithCamera();
	}
	
	@Override
	protected void doOnActivityCreated(final Bundle bundle) {
		super.doOnActivityCreated(bundle);
		
		View cardImage = findViewInFragmentRootView(R.id.cc_choose_method_card_image);
		// The image and the button share one listener type and differ only in the analytics event
		// name they report.
		cardImage.setOnClickListener(new ScanOnClickListener("ScanCardImageClick"));
		
		View scanBtn = findViewInFragmentRootView(R.id.cc_choose_method_scan_button);
		scanBtn.setOnClickListener(new ScanOnClickListener("ScanCardButtonClick"));
		
		View manualBtn = findViewInFragmentRootView(R.id.cc_choose_method_manual_button);
		manualBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The manual path runs only when checkAndDisableView returns true, the same gate
				// the scan listener uses with the same 2000 argument.
				if (ViewUtil.checkAndDisableView(arg0, 2000)) {
					getMyActivity().reportBillsPay(getProps("A-" + NAME + "-ManuallyClicked",
							getPaymentItemBean()));
					moveToManual();
				}
			}
		});
		
		// All three error labels start hidden; showError and the scan result handler are what make
		// them visible.
		findViewInFragmentRootView(R.id.cc_choose_method_genericError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.cc_choose_method_expYearErrorText).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.cc_choose_method_cvvError).setVisibility(View.GONE);
		
		BillsPayUtils.hideRedHeader(getMyActivity());
		populateViews();
	}
	
	/**
	 * Builds the manual-entry fragment from cached marketing data and the four last-scan fields,
	 * which are null unless a scan passed validation. It is called from the manual button and from
	 * the failure-popup path in onFragmentResume.
	 */
	private void moveToManual() {
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider
				.getInstance(getMyActivity())
				.getCachedData(Urls.MARKETING_DATA);
		BillPayFragment nextFragment = BillPayAbstractActivity
				.getManualCCPaymentFragment(
						getMyActivity(),
						marketingDataBean,
						_srLastScanCardNumber, 
						_strLastScanMonth, 
						_strLastScanYear, 
						_strLastScanCvv);
		getMyActivity().startFragment(nextFragment);
	}
	
	@Override
	public LinkedHashMap<String,String> getEnterProps(){
		LinkedHashMap<String,String> props = getProps("PV-" + NAME, getPaymentItemBean());
		return props;
	}
	
	private void populateViews() {
			
		final View linkedAccountHeader = findViewInFragmentRootView(R.id.cc_choose_method_header_layout);
		// A pre-draw listener is used because the header's measured height, needed for the
		// anonymous-card layout, exists only after layout. The listener stays registered and
		// relies on its own once-only flag.
		ViewTreeObserver obs = linkedAccountHeader.getViewTreeObserver();
		obs.addOnPreDrawListener(new AccountHeaderListener());
		
		List<TextReplacement> textReplacements = new LinkedList<TextReplacement>();
		textReplacements.add(new TextReplacement(R.id.cc_choose_method_greenTitle, getGreenLabel()));
		
		ReplacableTextUtils.applyTextReplacements(getMyActivity(), textReplacements);
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		BillsPayUtils.hideRedHeader(getMyActivity());
		ViewUtil.hideKeyboard(this);
		
		if (null != data) {
			
			String possibleError = data.getStringExtra("addCcFail");
			boolean isErrorPopup = data.getBooleanExtra("IS_FAILURE_POPUP_EXTRA", false);
			AddCreditCardGreenAnimation.FailureField failureField = (AddCreditCardGreenAnimation.FailureField) data.getSerializableExtra("addCcFailField");
			
			if (null != failureField) {
				// Hook for subclasses; in this class the method body is empty.
				onFragmentResumeDoFailureField(failureField);
			}
			
			if (isErrorPopup && (!TextUtils.isEmpty(possibleError))) {
			    GeneralOopsDialog generalOopsDialog = new GeneralOopsDialog(getMyActivity(), possibleError);
			    generalOopsDialog.show();
			    findViewInFragmentRootView(R.id.cc_choose_method_genericError).setVisibility(View.GONE);
			    // Removing the extras means the same Intent no longer carries this failure if it
			    // is read again.
			    data.removeExtra("addCcFail");
			    data.removeExtra("IS_FAILURE_POPUP_EXTRA");
			    data.removeExtra("addCcFailField");
			    moveToManual();
			} else {
			    // An empty but non-null message also lands here when the popup flag is false, and
			    // is shown as an empty inline error.
			    if (null != possibleError) {
			        showError(possibleError, failureField);
			        return true;
			    }
			}
		}
		return super.onFragmentResume(data);
	}
	
	protected void onFragmentResumeDoFailureField(final AddCreditCardGreenAnimation.FailureField failureField) {
	}
	
	@SuppressLint("DefaultLocale")
	protected void showError(String description, AddCreditCardGreenAnimation.FailureField failureField) {
		TextView accountError = (TextView) findViewInFragmentRootView(R.id.cc_choose_method_expYearErrorText);
		TextView genericError = (TextView) findViewInFragmentRootView(R.id.cc_choose_method_genericError);
		
		if (description != null)
		{
			if (description.toLowerCase().contains("account"))
			{
				accountError.setText(description);
				accountError.setVisibility(View.VISIBLE);
			}
			else
			{
				genericError.setText(description);
				genericError.setVisibility(View.VISIBLE);				
			}
		}
		else
		{
			genericError.setText(description);
			genericError.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected String getGreenLabel(){
		String greenLable = ReplacableText.CHOOSE_CARD_METHOD_HEADER.getText();
		return greenLable;
	}
	
	@Override
	public void onPause(){
		// Hides any wait dialog still showing before the fragment pauses.
		getMyActivity().hideWaitDialog();
		super.onPause();
	}
	
	@Override
	public String getScreenId() {
		return "/BillPay/ChooseCreditCardMethod";
	}

	@Override
	public String getBillpayTag() {
		// The tag is the configure-method activity's simple name, not this fragment's.
		return PIAConfigurePaymentMethodActivity.class.getSimpleName();
	}


	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
	    // Only scan results are handled here; every other request code goes to super.
	    if (CHOOSE_CC_PAYMENT_METHOD_CARD_IO_SCAN_REQUEST_CODE == requestCode) {
	    	doChooseCCPaymentCardScanResult(resultCode, data);
	    } else {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@SuppressLint("DefaultLocale")
	private void doChooseCCPaymentCardScanResult(int resultCode, Intent data) {
	    
	    // The timeout task and timer are cleared first, so once any scan result arrives the
	    // timeout can no longer fire or show its dialog.
	    if (_scanTimeoutTimerTask != null) {
	        _scanTimeoutTimerTask.cancel();
	        _scanTimeoutTimerTask = null;
	    }
	    
	    if (_scanTimeoutTimer != null) {
		    _scanTimeoutTimer.cancel();
		    _scanTimeoutTimer.purge();
		    _scanTimeoutTimer = null;
        }
	    
	    boolean bErrorOccured = false;
	    
	    TextView genericError = (TextView) findViewInFragmentRootView(R.id.cc_choose_method_genericError);
	    TextView dateError = (TextView) findViewInFragmentRootView(R.id.cc_choose_method_expYearErrorText);
	    TextView cvvError = (TextView) findViewInFragmentRootView(R.id.cc_choose_method_cvvError);
	    
	    genericError.setVisibility(View.GONE);
	    dateError.setVisibility(View.GONE);
	    cvvError.setVisibility(View.GONE);
	    
	    // A result caused by the timeout's finishActivity only resets the flag; the error labels
	    // were already hidden above and nothing is reported.
	    if (_bScanTimedout) {
	        _bScanTimedout = false;
	    } else if (CardIOActivity.RESULT_ENTRY_CANCELED == resultCode) {
	        getMyActivity().reportBillsPay(getProps("A-" + NAME + "-CardScanCancelled", getPaymentItemBean()));
	    } else if (Activity.RESULT_CANCELED == resultCode) {
	    	getMyActivity().reportBillsPay(getProps("A-" + NAME + "-CardScanBackPressed", getPaymentItemBean()));
	    } else {
	    	// check scan info
	    	if ((CardIOActivity.RESULT_CARD_INFO == resultCode) && (null != data) && data.hasExtra("io.card.payment.scanResult")) {
	    		CreditCard scanResult = (CreditCard)data.getParcelableExtra("io.card.payment.scanResult");
	    		
	    		if (null != scanResult) {
	    			// An empty number shows the generic error but does not stop the expiry and CVV
	    			// checks, so several error labels can appear together.
	    			if (TextUtils.isEmpty(scanResult.cardNumber)) {
	    				bErrorOccured = true;
	    				genericError.setVisibility(View.VISIBLE);
	    				genericError.setText(ReplacableText.CHOOSE_CARD_METHOD_GENERAL_ERROR.getText());
	    			} else {
		    			// check number validity
		    			final String ccNumValidation = CCNumberValidationUtil.validateNumber(scanResult.cardNumber)[0];
		    			if (null != ccNumValidation) {
		    				bErrorOccured = true;
		    				genericError.setVisibility(View.VISIBLE);
		    				genericError.setText(ccNumValidation);
	    				}
	    			}
	    			
		    		// check expiration
		    			if (scanResult.isExpiryValid() && (scanResult.expiryMonth != 0) && (scanResult.expiryYear != 0)) {
		    				final String ccExpValidation = CCNumberValidationUtil.validateExpDate(scanResult.expiryMonth,scanResult.expiryYear);
		    				if (ccExpValidation != null) {
		    					bErrorOccured = true;
		    					dateError.setVisibility(View.VISIBLE);
		    					dateError.setText(ccExpValidation);
		    				}
		    			} else {
		    				bErrorOccured = true;
		    				dateError.setVisibility(View.VISIBLE);
		    				dateError.setText(ReplacableText.CHOOSE_CARD_METHOD_DATE_ERROR.getText());
		    			}
		    		
		    		// check cvv
	    		  	final String[] cvvValidation = CCNumberValidationUtil.validateCvv(scanResult.cvv, scanResult.cardNumber, false);
					 if (cvvValidation != null) {
						 bErrorOccured = true;
						 cvvError.setVisibility(View.VISIBLE);
						 cvvError.setText(cvvValidation[0]);
						
						 getMyActivity().reportBillsPay(getProps("A-" + NAME + "-" + cvvValidation[1], getPaymentItemBean()));
					 }
					 
					 // On any error the stored last-scan fields are left untouched, so values from
					 // an earlier valid scan remain for manual entry.
					 if (bErrorOccured) {
						 getMyActivity().reportBillsPay(getProps("A-" + NAME + "-CardScanError", getPaymentItemBean()));
						 return;
					 }
					 
	    		 // Month 3 becomes "03"; the year is converted with no padding.
	    		 _strLastScanMonth = String.format(Locale.US, "%02d", scanResult.expiryMonth);
	    		 _strLastScanYear = String.valueOf(scanResult.expiryYear);
	    		 _srLastScanCardNumber = scanResult.cardNumber;
	    		 _strLastScanCvv = scanResult.cvv; 
	    		 
	    		 // The application-level current card gets the number and expiry but no CVV; the
	    		 // CVV reaches the next screen only through the bundle.
	    		 PayByCCBean payByCcBean = new PayByCCBean();
				 payByCcBean.setCreditCardNumber(_srLastScanCardNumber);
				 payByCcBean.setCardExpirationDate(_strLastScanMonth);
				 payByCcBean.setCardExpirationYear(_strLastScanYear);
				 getMyActivity().getMyApplication().setCurrentCC(payByCcBean);
				 
		    	getMyActivity().reportBillsPay(getProps("A-" + NAME + "-CardScanned", getPaymentItemBean()));
	    	
		    	Bundle bundle = CCHolderInformation.getCreationArguments(
		    			_srLastScanCardNumber, 
		    			_strLastScanMonth, 
		    			_strLastScanYear, 
		    			_strLastScanCvv,
		    			true);
		    	CCHolderInformation nextFragment = new CCHolderInformation();
		    	nextFragment.setArguments(bundle);
		    	getMyActivity().startFragment(nextFragment);
	    	
		    	return;
	    	}
        }
	    
	    	// Reached when the scanner returned neither cancel code nor usable card data.
	    	getMyActivity().reportBillsPay(getProps("A-" + NAME + "-CardScanError", getPaymentItemBean()));
	    	genericError.setVisibility(View.VISIBLE);
	    	genericError.setText(ReplacableText.CHOOSE_CARD_METHOD_GENERAL_ERROR.getText());
	    }
	}
	
	/**
	 * Starts a card.io scan, reporting an event named after the clicked view and arming the
	 * optional timeout first.
	 */
	private class ScanOnClickListener implements View.OnClickListener {
		private final String _strClickName;
		
		public ScanOnClickListener(String strClickName) {
			super();
			
			_strClickName = strClickName;
		}

		@Override
		public void onClick(View v) {
			if (ViewUtil.checkAndDisableView(v, 2000)) {
				// Cleared so that a timeout from an earlier scan cannot cause this scan's result
				// to be ignored.
				_bScanTimedout = false;
				
				getMyActivity().reportBillsPay(getProps("A-" + NAME + "-" + _strClickName, getPaymentItemBean()));
				
				// The timeout is armed only when settings allow it, and any earlier timer is
				// cancelled first so that at most one is pending.
				if (PIASettingsManager.shouldEnableTimeoutOnCardScan()) {
					if (_scanTimeoutTimerTask != null) {
						_scanTimeoutTimerTask.cancel();
						_scanTimeoutTimerTask = null;
					}
		    		
		    		if (_scanTimeoutTimer != null) {
		    			_scanTimeoutTimer.cancel();
		    			_scanTimeoutTimer.purge();
		    			_scanTimeoutTimer = null;
		    		}
		    		
		    		final int CC_SCAN_TIMEOUT = 60000; //60 seconds
		    		_scanTimeoutTimer = new Timer();
		    		_scanTimeoutTimerTask = new TimerTask() {

						@Override
						public void run() {
							// Timer tasks run on the timer's background thread, so the dialog and
							// activity calls are posted to the UI thread.
							ConcurrencyUtil.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BillPayAbstractActivity myActivity = getMyActivity();
									
									// Everything is skipped when getMyActivity() returns null by
									// the time the runnable runs.
									if (myActivity != null) {
										// If the result handler cleared the task before this
										// runnable ran, no timeout is declared and only the timer
										// is cleaned up.
										if (_scanTimeoutTimerTask != null) {
											_scanTimeoutTimerTask.cancel();
											_scanTimeoutTimerTask = null;
											_bScanTimedout = true;
											// Closes the scanner started with this request code;
											// its result then arrives with _bScanTimedout set and
											// is ignored.
											myActivity.finishActivity(CHOOSE_CC_PAYMENT_METHOD_CARD_IO_SCAN_REQUEST_CODE);
											myActivity.reportBillsPay(getProps("A-" + NAME + "-CardScanTimedout", getPaymentItemBean()));
											
											GeneralOopsDialog generalOopsDialog = new GeneralOopsDialog(myActivity, ReplacableText.CHOOSE_CARD_METHOD_SCAN_CARD_TIMEOUT_DIALOG_BODY.getText());
											generalOopsDialog.setTitle(ReplacableText.CHOOSE_CARD_METHOD_SCAN_CARD_TIMEOUT_DIALOG_TITLE.getText());
											generalOopsDialog.show();
										}
										
										if (_scanTimeoutTimer != null) {
							    			_scanTimeoutTimer.cancel();
							    			_scanTimeoutTimer.purge();
							    			_scanTimeoutTimer = null;
							    		}
									}
								}
								
							});
						}
		    			
		    		};
		    		
		    		// One-shot: fires once after 60000 ms unless cancelled by a result or a new
		    		// click.
		    		_scanTimeoutTimer.schedule(_scanTimeoutTimerTask, CC_SCAN_TIMEOUT);
				}

		    	Intent scanIntent = new Intent(ChooseCCPaymentMethod.this.getActivity(), CardIOActivity.class);
		    	
		    	scanIntent.putExtra("io.card.payment.appToken", CHECK_ME_CARDIO_APP_TOKEN);
		    	// The scanner must capture expiry and CVV but not a postal code; its own
		    	// manual-entry option stays available.
		    	scanIntent.putExtra("io.card.payment.requireExpiry", true);
		    	scanIntent.putExtra("io.card.payment.requireCVV", true);
		    	scanIntent.putExtra("io.card.payment.requireZip", false);
		    	scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
		    	scanIntent.putExtra("io.card.payment.suppressManual", false);
		    	scanIntent.putExtra("io.card.payment.guideColor", getResources().getColor(R.color.Green));
		    	
		    	// Started through the activity with the scan request code; this fragment's
		    	// onActivityResult sees the result only when the activity passes it on.
		    	getMyActivity().startActivityForResult(scanIntent, CHOOSE_CC_PAYMENT_METHOD_CARD_IO_SCAN_REQUEST_CODE);
			}
		}
	}
	
	/**
	 * Runs before each draw but acts only once, on the first pass where the masked-number view is
	 * found, and always returns true so drawing proceeds.
	 */
	private class AccountHeaderListener implements ViewTreeObserver.OnPreDrawListener{

		private boolean _bDoneOnce = false;
		
		@Override
		public boolean onPreDraw() {

			TextView maskedNumber = (TextView) ChooseCCPaymentMethod.this.findViewInFragmentRootView(R.id.cc_choose_method_maskedNumber);			
			if (!_bDoneOnce && (maskedNumber != null)){
				_bDoneOnce = true;
				
				PaymentMethodBean bean = getPaymentMethodBean();
				// The masked number is shown only when the sub-account number is non-null and
				// non-empty; otherwise it is hidden.
				if (bean.getSubAccountNumber()!= null && !bean.getSubAccountNumber().equals(""))
				{
					maskedNumber.setVisibility(View.VISIBLE);
					maskedNumber.setText(bean.getSubAccountNumber());
				}
				else{
					maskedNumber.setVisibility(View.GONE);
				}
				
				// For an anonymous card the header is hidden and its measured height is split
				// between the two spacers, e.g. a 200 px header gives each spacer 100 px.
				if(BillsPayUtils.isAddAnonymousCard(bean)) {
					View linkedAccountHeader = findViewInFragmentRootView(R.id.cc_choose_method_header_layout);
					View imageTopSpace = findViewInFragmentRootView(R.id.cc_choose_method_image_top_space);
					View imageBottomSpace = findViewInFragmentRootView(R.id.cc_choose_method_image_bottom_space);
					
					int iLinkedAccountHeaderHeight = linkedAccountHeader.getMeasuredHeight();
					android.view.ViewGroup.LayoutParams topParams = imageTopSpace.getLayoutParams();
					topParams.height = iLinkedAccountHeaderHeight / 2;
					
					android.view.ViewGroup.LayoutParams bottomParams = imageBottomSpace.getLayoutParams();
					bottomParams.height = iLinkedAccountHeaderHeight / 2;
					
					linkedAccountHeader.setVisibility(View.GONE);
				}
				
			
				// The account label is set whether or not the card is anonymous.
				TextView methodName = (TextView) findViewInFragmentRootView(R.id.cc_choose_method_methodName);
				methodName.setText(bean.getAccountLabel());
			}
			
			return true;
		}
		
	}


}
