/*
 * Runs the add-card step of the bill-pay flow behind a three-stage progress animation.
 * doOnActivityCreated may first register an anonymous card, then addCreditCard submits either the
 * full card and holder details or only a CVV, and its success path calls validationSuccess.
 * validationSuccess checks the charge type and starts a validation call whose failure callback
 * polls again every second while the server answers "waiting", until 30 seconds have passed since
 * resetTimer. Inputs and the failure outcome travel in the fragment's arguments Bundle, built by
 * getCreationArguments. On success, finishProgress continues the flow once the animation ends; on
 * error, handleError sends the user back to the input screens.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.GreenAnimationFragment;
import com.elrezo.check.billpay.MyProgressBar;
import com.elrezo.check.billpay.PaymentKYCActivity;
import com.elrezo.check.billpay.card.CardHolderInfo;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.landmine.PaymentConfigurationLandMineNativeActivity;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Progress fragment for adding a card or a CVV. It keeps one mutable field, the validation start
 * time; everything else comes from its arguments or the hosting BillPayAbstractActivity.
 */
public class AddCreditCardGreenAnimation extends  GreenAnimationFragment {
	

	private static final String LOG_TAG = "AddCreditCardGreenAnimation";
	
	/**
	 * Argument keys. The private keys are only written by getCreationArguments, while the
	 * ADD_CREDIT_CARD_FAILURE keys are written by handleError for the previous screen to read.
	 */
	private static final String CARD_HOLDER_INFO_EXTRA = "CARD_HOLDER_INFO_EXTRA";
	public static final String CARD_NUMBER_EXTRA = "cardNumberExtra";
	public static final String CARD_EXP_MONTH_EXTRA = "cardExpMonthExtra";
	public static final String CARD_EXP_YEAR_EXTRA = "cardExpYearExtra";
	public static final String CVV_EXTRA = "cvvExtra";
	private  static final String ADD_CVV_MODE = "addCvvMode";
	/**
	 * failure description passed back with the last fragment intent
	 */
	public static final String ADD_CREDIT_CARD_FAILURE = "addCcFail";
	/**
	 * whether to go back twice on failure
	 */
	public static final String ADD_CREDIT_CARD_FAILURE_TWICE_BACK = "addCcFail2Back";
	/**
	 * serialized field
	 */
	public static final String ADD_CREDIT_CARD_FAILURE_FIELD = "addCcFailField";
	/**
	 * special condition needed when error is returned as pop up
	 */
	public static final String IS_FAILURE_POPUP_EXTRA = "IS_FAILURE_POPUP_EXTRA";
	
	private static final String IS_FROM_SCANED_CARD = "IS_FROM_SCANED_CARD";
	
	/**
	 * Wall-clock millis stored by resetTimer when addCreditCard starts; isElapsedTime measures the
	 * 30 second polling limit from here.
	 */
	private long _validationBegin;

	/**
	 * Classifies a failed response by which field name its text contains. HTML_RESPONSE makes
	 * handleError show a toast and pop three entries instead of returning field details.
	 */
	public enum FailureField {
		NUMBER, DATE, CCV, UNKNOWN, HTML_RESPONSE 
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Analytics properties sent when the screen is entered, built from the current payment
		// item.
		return getProps("PV-S55C", getPaymentItemBean());
	}
	
	@Override
	protected String getGreenLabel() {
		// Defaults to the generic card wording, which also covers ANONYMOUS_CARD, UNKNOWN and a
		// null payment method bean. Only CREDIT_CARD and DEBIT_CARD pick their own text.
		String greenLable = ReplacableText.VERIFYING_YOUR_CARD.getText();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		final PaymentMethodType recognitionType = paymentMethodBean == null? PaymentMethodType.UNKNOWN : paymentMethodBean.getPaymentMethodType();
		
		if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType) ) {
			greenLable = ReplacableText.VERIFYING_YOUR_CARD.getText();
		}else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType) ) {
			greenLable = ReplacableText.VERIFYING_YOUR_CREDIT_CARD.getText();
		}else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType) ) {
			greenLable = ReplacableText.VERIFYING_YOUR_DEBIT_CARD.getText();
		}
		
		return greenLable;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		// Sets the green header text and slides it in after a 500 ms offset, then starts the
		// server work. An anonymous card outside CVV mode needs an account first: the reply's
		// accountID and subAccountID are stored on the bean before addCreditCard runs. On failure
		// of that first call the flow stops with a toast.
		super.doOnActivityCreated(savedInstanceState);
		BillsPayUtils.hideRedHeader(getMyActivity());
		
		TextView greenHeaderView = (TextView)getActivity().findViewById(R.id.greenLabel);
		greenHeaderView.setText(getGreenLabel());
		Animation rightInAnimation = AnimationUtils.loadAnimation(getMyActivity(), R.anim.push_left_in);
		rightInAnimation.setStartOffset(500);
		greenHeaderView.setAnimation(rightInAnimation);
		
		if (BillsPayUtils.isAddAnonymousCard(getPaymentMethodBean()) && !isAddCvvMode()) {
			ClientLog.i(LOG_TAG,"isAnonymousPaymentMethod");
			final PaymentMethodBean beanFromIntent = getPaymentMethodBean();
			final BillPayAbstractActivity myActivity = getMyActivity();
			final ServiceCaller<String> addNewAnonymousCCValidationCaller = new ServiceCaller<String>() {
				@Override
				public void success(final String data) {
					ClientLog.i(LOG_TAG,"addNewAnonymous payment method success");
					String accountId = PlainXmlParser.getElementTextValue(data, "accountID");
					String subAccountid = PlainXmlParser.getElementTextValue(data, "subAccountID");
					beanFromIntent.setAccountId(accountId);
					beanFromIntent.setSubAccountId(subAccountid);
					// The reply can arrive after the fragment has left its activity, so the card
					// is only submitted while an activity is still attached.
					if (getMyActivity() != null) {
						addCreditCard();
					}
				}
				
				@Override
				public void failure(final Object t, final String description) {
					ClientLog.e(LOG_TAG,"Error in adding anonymous cc");
					FragmentActivity activity = getActivity();
					if (activity != null){
						Toast.makeText(activity, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
					}
				}
			};	
			ClientLog.i(LOG_TAG,"addNewAnonymousCreditCard");
			APIManager.addNewAnonymousCreditCard(myActivity, addNewAnonymousCCValidationCaller);
		}else{
			addCreditCard();
		}
	}

	
	/**
	 * Restarts the validation timer, so the 30 second limit counts from card submission. CVV mode
	 * sends only the account ids and the CVV. Otherwise the number, expiry, CVV and card holder
	 * details are sent, with the phone first passed through PaymentKYCActivity.processPhoneNumber.
	 */
	private void addCreditCard() {
		ClientLog.i(LOG_TAG,"addCreditCard started");
		resetTimer();
		final ServiceCaller<String> addCreditCardCaller = new ServiceCaller<String>() {
			@Override
			public void success(final String data) {
				ClientLog.i(LOG_TAG,"addCreditCard success");
				if (getMyActivity() != null){
					if(!isAddCvvMode()){
						// The hub prefetch happens only for a newly added card, never for a
						// CVV-only update.
						getMyActivity().preFetchHub();
					}
					validationSuccess(data);
				}
			}

			@Override
			public void failure(final Object t, final String description) {
				ClientLog.i(LOG_TAG,"addCreditCard failure, description: "+description);
				if (getMyActivity() != null){
					// The payment methods list is refreshed even on failure.
					DataProvider.getInstance(getActivity()).refreshData(Urls.PAYMENT_METHODS);
					// A non-empty description counts as a server error and an empty or null one as
					// a general error. Each is reported under a CVV or configure event name
					// depending on the mode.
					if(description!= null && !description.equals("")){
						// server error
						if(isAddCvvMode()){
							getMyActivity().reportBillsPay(getProps("A-S55C-CCVSetup-Failure", getPaymentItemBean()));
						}else{
							getMyActivity().reportBillsPay(getProps("A-S55C-ConfigurePaymentMethod-Failure", getPaymentItemBean()));
						}
					}else{// general error
						if(isAddCvvMode()){
							getMyActivity().reportBillsPay(getProps("A-S55C-CCVSetup-GeneralFailure", getPaymentItemBean()));
						}else{
							getMyActivity().reportBillsPay(getProps("A-S55C-ConfigurePaymentMethod-GeneralFailure", getPaymentItemBean()));
						}
					}
					ClientLog.e(LOG_TAG, "Error! " + description);
					// Stops the progress bar from redrawing before the screen is popped.
					getProgressBar().setShouldInvalidate(false);
					// The failure object is treated as the raw response text. Both the back-step
					// count and the failure field are derived from that same string, and a null
					// value gives false and UNKNOWN.
					String stringForParse = (String)t;
					boolean shouldGoBackTwice = shouldGoBackTwice(stringForParse);
					FailureField failureField = getFailureFieldFromResponce(stringForParse);
					handleError(description, shouldGoBackTwice, failureField, false);
				}
			}
		};

		if (isAddCvvMode()) {
			getMyActivity().getAPIManagerInstance().addCreditCard(getMyActivity().getMyApplication(),
					getMyActivity().getHandler(),
					getPaymentMethodBean().getAccountId(),
					getPaymentMethodBean().getSubAccountId(),
					getCcCvv(), 
					addCreditCardCaller);
		}
		else {
			// Only the full-card getCreationArguments overload stores this object; the CVV-only
			// bundle never reaches this branch.
			CardHolderInfo cardHolderInfo = (CardHolderInfo)getArguments().getSerializable(CARD_HOLDER_INFO_EXTRA);
			getMyActivity().getAPIManagerInstance().addCreditCard(getMyActivity().getMyApplication(),
					getMyActivity().getHandler(),
					getPaymentMethodBean().getAccountId(),
					getPaymentMethodBean().getSubAccountId(),
					getCCNumber(),
					getCcExpMonth(),
					getCcExpYear(),
					getCcCvv(),
					cardHolderInfo.getFirstName(),
					cardHolderInfo.getLastName(),
					cardHolderInfo.getStreet(), 
					cardHolderInfo.getCity(),
					cardHolderInfo.getState(),
					cardHolderInfo.getZipCode(),
					PaymentKYCActivity.processPhoneNumber(cardHolderInfo.getPhoneNumber()),
					addCreditCardCaller);
		}
	}
	
	public void setValidationBegin(long bankBegin) {
		_validationBegin = bankBegin;
	}
	
	public long getValidationBegin() {
		return _validationBegin;
	}

	
	/**
	 * Reports the failed addition, labelling the step "payment details" when going back twice and
	 * "know your customer" otherwise. An HTML response gets a generic toast posted to the UI
	 * thread. Any other failure is written into this fragment's arguments and attached as the
	 * activity's last fragment intent, then one or two fragments are popped.
	 */
	protected void handleError(final String description, final boolean shouldGoBackTwice, final FailureField failureField, final boolean isFailurePopup) {
		getMyActivity().reportFacebookPaymentMethodeAdded(false);
		final PaymentMethodBean beanFromIntent = getPaymentMethodBean();
		MixpanelEvent mixpanelEvent = MixpanelEvent.newPaymentMethodEvent("Hub/New payment method/Error", "new account", beanFromIntent);
		mixpanelEvent.addProp("error", description);
		mixpanelEvent.addProp("step", shouldGoBackTwice? "payment details" : "know your customer");
		Reporter.getInstance(getMyActivity()).reportEvent(mixpanelEvent);
		
		if(FailureField.HTML_RESPONSE  == failureField){
			getMyActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			});
			getMyActivity().popThenStartFragment(null, 3);
			
		}else{
			getArguments().putString(ADD_CREDIT_CARD_FAILURE, description);
			getArguments().putBoolean(ADD_CREDIT_CARD_FAILURE_TWICE_BACK, shouldGoBackTwice);
			getArguments().putSerializable(ADD_CREDIT_CARD_FAILURE_FIELD, failureField);
			// special condition needed when error is returned as pop up
			getArguments().putBoolean(IS_FAILURE_POPUP_EXTRA, isFailurePopup);
			
			Intent lastFragmentIntent = new Intent();
			// Every argument goes into the intent, including the card input keys, so the screen
			// returned to can read both the failure keys and the original values.
			lastFragmentIntent.putExtras(getArguments());
			getMyActivity().setLastFragmentIntent(lastFragmentIntent);
			getMyActivity().popFragment(shouldGoBackTwice? 2 : 1, false);
			
		}
	}
	
	/**
	 * True when the response names the card number or an expiry field, or names ccv outside CVV
	 * mode. For example, a response containing "expirationYear" makes handleError pop two
	 * fragments, while a ccv error in CVV mode pops one.
	 */
	protected boolean shouldGoBackTwice(final String respond) {
		return (respond != null && (respond.contains("creditCardNumber") || respond.contains("expirationMonth")|| respond.contains("expirationYear") || (respond.contains("ccv") && !isAddCvvMode())));
	}
	
	/**
	 * Checks run in order, so a response naming both creditCardNumber and ccv maps to NUMBER.
	 * "<html>" is only considered when no field name matched, and null or unmatched text gives
	 * UNKNOWN.
	 */
	private FailureField getFailureFieldFromResponce(final String respond) {
		FailureField res = FailureField.UNKNOWN;
		if (respond == null) {
			return res;
		}
		if (respond.contains("creditCardNumber")) {
			res = FailureField.NUMBER;
		} else if (respond.contains("expirationMonth") || respond.contains("expirationYear")){
			res = FailureField.DATE;
		} else if (respond.contains("ccv")){
			res = FailureField.CCV;
		} else if (respond.contains("<html>")){
			res = FailureField.HTML_RESPONSE;
		}
		return res;
	}

	/**
	 * These getters read the creation arguments and return null for an absent key. The card number
	 * key is absent when an empty number was given, and the CVV bundle only carries the CVV.
	 */
	private String getCcCvv() {
		return getArguments().getString(CVV_EXTRA);
		
	}

	private String getCcExpYear() {
		return getArguments().getString(CARD_EXP_YEAR_EXTRA);
	}

	
	private String getCcExpMonth() {
		return getArguments().getString(CARD_EXP_MONTH_EXTRA);
	}

	
	private String getCCNumber() {
		return getArguments().getString(CARD_NUMBER_EXTRA);
	}



	/**
	 * called when we need to enter ammount to pay 
	 * @param activity - the bill pay activity to continue the flow in
	 * @param configFragmentsToRemove - fragments to remove from backStack when moving on
	 */
	public static void startSetPaymentActivity(final BillPayAbstractActivity activity, final int configFragmentsToRemove) {
		// With a payment item, the force-card flow marks its card setup done and restores the
		// saved back stack, putting the red header back. Otherwise the activity moves to amount
		// entry. Without a payment item, the activity finishes with the land-mine success result.
		if(activity.getPaymentItemBean() != null) {
			// One more than the count asked for, used only for startSetAmount. For example, a
			// count of 3 passes 4.
			int fragmentsToPop = configFragmentsToRemove + 1;
			if (activity.getForceCardFlowData().isInFlow()){
				activity.getForceCardFlowData().setCcConfigureDone(true);
				activity.restoreBackStackToSavedEntryCount();
				BillsPayUtils.returnRedHeader(activity);
			}else{
				activity.startSetAmount(fragmentsToPop);
			}

			
		}
		else {
			if (activity != null) {
				activity.setResult(PaymentConfigurationLandMineNativeActivity.LAND_MINE_ACTIVITY_SUCCESS_RESULT);
				activity.finish();
			}
			ClientLog.d(LOG_TAG, "startSetPaymentActivity was called but we need to end process");
		}
	}

	/**
	 * listener that continues the flow once the success animation ends
	 */
	private MyProgressBar.OnAnimationEndListener getOnAnimationEndListenerSuccess(final int configFragmentsToRemove){
		return new MyProgressBar.OnAnimationEndListener() {
			
			@Override
			public void onAnimationEnd() {
				ClientLog.d(LOG_TAG, "getOnAnimationEndListenerSuccess");
				if(isResumed()){
					startSetPaymentActivity(getMyActivity(), configFragmentsToRemove);
				}else{
					setOnResumeAction(new Runnable() {
						
						@Override
						public void run() {
							startSetPaymentActivity(getMyActivity(), configFragmentsToRemove);
							
						}
					});
				}
			}
		};
	}

	/**
	 * call this when you want the animation to finish<br>
	 * configFragmentsToRemove fragments are removed from the back stack when moving on
	 */
	protected void finishProgress(int configFragmentsToRemove) {
		// The end listener is installed before finalizeProgress, so it is in place when the
		// finishing animation completes.
		getProgressBar().setEndListener(getOnAnimationEndListenerSuccess(configFragmentsToRemove));
		finalizeProgress();
	}
	
	private boolean isAddCvvMode() {
		return getArguments().getBoolean(ADD_CVV_MODE, false);
	}
	
	private boolean isFromScanedCard() {
		return getArguments().getBoolean(IS_FROM_SCANED_CARD, false);
	}

	/**
	 * True once more than 30000 ms have passed since _validationBegin, and each true result also
	 * reports an event. For example, a start at T and a check at T+31000 gives true, so
	 * validationFailure stops polling.
	 */
	protected boolean isElapsedTime() {
		Calendar cal = Calendar.getInstance();
		boolean toReturn = false;
		if (cal.getTimeInMillis() - getValidationBegin() > 30000L) {
			toReturn = true;
			Reporter.getInstance(getActivity()).reportEvent(new BillPayEvent("A-S55C-MoreThen90", getPaymentItemBean()));
		}
		return toReturn;
	}
	
	private void resetTimer() {
		Calendar cal = Calendar.getInstance();
		setValidationBegin(cal.getTimeInMillis());
	}

    /**
     * CVV-only bundle. ADD_CVV_MODE routes addCreditCard to the CVV call and makes
     * validationSuccess skip line parsing and validation polling, finishing with
     * finishProgress(1).
     */
    public static Bundle getCreationArguments(String ccv){
        Bundle bundle = new Bundle();
        bundle.putString(CVV_EXTRA, ccv);
        bundle.putBoolean(ADD_CVV_MODE, true);
        return bundle;
    }

    /**
     * Full card bundle. An empty or null card number is left out, so getCCNumber then returns
     * null, while the other values are stored as given.
     */
    public static Bundle getCreationArguments(CardHolderInfo cardHolderInfo,
                                              final String creditCardNumber,
                                              final String mm,
                                              final String year,
                                              final String ccv,
                                              boolean isFromScannedCard){
        Bundle bundle = new Bundle();
        bundle.putSerializable(CARD_HOLDER_INFO_EXTRA, cardHolderInfo);
        if (!TextUtils.isEmpty(creditCardNumber)) {
            bundle.putString(CARD_NUMBER_EXTRA, creditCardNumber);
        }
        bundle.putString(CARD_EXP_MONTH_EXTRA, mm);
        bundle.putString(CARD_EXP_YEAR_EXTRA, year);
        bundle.putString(CVV_EXTRA, ccv);
        bundle.putBoolean(IS_FROM_SCANED_CARD, isFromScannedCard);

        return bundle;
    }
	
	@Override
	public String getScreenId() {
		return "/BillPay/CreditCardDetailsSetup/Processing";
	}

	@Override
	protected int getMainImageId() {
		return R.drawable.bill_pay_bar_credit_cards;
	}

	@Override
	protected String getFirstText() {
		return "Securing your connection";
	}

	@Override
	protected String getSecondText() {
		// Same type switch as getGreenLabel: generic wording by default, with credit and debit
		// cards getting provider- and bank-specific text.
		String secondText = ReplacableText.CONTACTING_CARD_PROVIDER.getText();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		final PaymentMethodType recognitionType = paymentMethodBean == null? PaymentMethodType.UNKNOWN : paymentMethodBean.getPaymentMethodType();
		
		if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType) ) {
			secondText = ReplacableText.CONTACTING_CARD_PROVIDER.getText();
		}else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType) ) {
			secondText = ReplacableText.CONTACTING_CREDIT_PROVIDER.getText();
		}else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType) ) {
			secondText = ReplacableText.CONTACTING_BANK.getText();
		}
		
		return secondText;
	}

	@Override
	protected String getThirdText() {
		// Same type switch for the last stage's "verified" text.
		String thirdText  = ReplacableText.CARD_ACCOUNT_VERIFIED.getText();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		final PaymentMethodType recognitionType = paymentMethodBean == null? PaymentMethodType.UNKNOWN : paymentMethodBean.getPaymentMethodType();
		
		if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType) ) {
			thirdText = ReplacableText.CARD_ACCOUNT_VERIFIED.getText();
		}else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType) ) {
			thirdText = ReplacableText.CREDIT_CARD_ACCOUNT_VERIFIED.getText();
		}else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType) ) {
			thirdText = ReplacableText.DEBIT_CARD_ACCOUNT_VERIFIED.getText();
		}
		
		return thirdText;
	}

	@Override
	protected int getProgressId() {
		return R.id.do_method_billPayProgress;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_method_progress;
	}



	@Override
	protected ImageView getMainImageView() {
		// These view lookups search the activity's whole view tree and return null once the
		// fragment has no activity.
		return getMyActivity() != null ? (ImageView)getMyActivity().findViewById(R.id.do_method_mainImage) : null;
	}

	@Override
	protected ImageView getThirdImageViView() {
		return getMyActivity() != null ?(ImageView)getMyActivity().findViewById(R.id.do_method_initiatingVi) : null;
	}

	@Override
	protected ImageView getSecondImageViView() {
		return getMyActivity() != null ?(ImageView)getMyActivity().findViewById(R.id.do_method_verifyingVi) : null;
	}

	@Override
	protected ImageView getFirstImageViView() {
		return getMyActivity() != null ?(ImageView)getMyActivity().findViewById(R.id.do_method_contactingVi) : null;
	}

	@Override
	protected TextView getThirdTextView() {
		return getMyActivity() != null ?(TextView)getMyActivity().findViewById(R.id.do_method_initiating) : null;
	}

	@Override
	protected TextView getSecondTextView() {
		return getMyActivity() != null ?(TextView)getMyActivity().findViewById(R.id.do_method_verifying) : null;
	}

	@Override
	protected TextView getFirstTextView() {
		return getMyActivity() != null ?(TextView)getMyActivity().findViewById(R.id.do_method_contacting) : null;
	}
	
	@Override
	public String getBillpayTag() {
		return PaymentKYCActivity.class.getSimpleName();
	}
	
	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	/**
	 * Handles the validation call. validationFailure's timeout path also calls success(null), so
	 * this runs after 30 seconds of "waiting" as well as on a real success.
	 */
	final ServiceCaller<String> _validationCaller = new ServiceCaller<String>() {

		@Override
		public void success(final String data) {
			DataProvider.getInstance(getActivity()).refreshData(Urls.PAYMENT_METHODS);
			// number of configuration fragments to remove from the back stack
			finishProgress((isFromScanedCard() ? 1 : 2) + (ChooseCCPaymentMethod.isScanChoicePossible() ? 1 : 0));

			AbstractActivity activity = getMyActivity();
			Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-S55C-CardInputValidation-Success", getPaymentItemBean()));
			if (activity != null){
				final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
				activity.reportFacebookPaymentMethodeAdded(true);
				activity.reportAppsFlyerEvent("paymentMethodConfig");
				Reporter.getInstance(activity).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/New payment method added", isFromScanedCard() ? "card.io" : "manual", paymentMethodBean));
				Reporter.getInstance(activity).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method","new account", paymentMethodBean));
			}
			
		}

	
		@Override
		public void failure(final Object t, final String description) {
			// validationFailure returns true only for a final error, so a scheduled re-poll or a
			// timeout reports no failure event here.
			boolean isFailure = validationFailure(_validationCaller, t, description);
			if(isFailure){
				Reporter.getInstance(getActivity()).reportEvent(new BillPayEvent("A-S55C-CardInputValidation-Failure", getPaymentItemBean()).addSubEventParam("description", description));
			}
		}
	};


	
	/**
	 * Treats null data as empty text. Outside CVV mode, non-empty first-line and second-line
	 * values from the reply replace the bean's display lines. A card-charge-type that contradicts
	 * the chosen debit or credit type clears the bean's key and fails with NUMBER as a popup going
	 * back two steps; otherwise validation polling starts.
	 */
	public void validationSuccess(final String data) {
		
		// extract first and second line and set them to bean
		String responseXml = "";
		if (data == null) {
			responseXml = "";
		} else {
			responseXml = data;
		}
		
		PaymentMethodBean beanFromIntent = getPaymentMethodBean();
		if(beanFromIntent != null && !isAddCvvMode()){
			String str1 = PlainXmlParser.getElementTextValue(responseXml, "first-line");
			String str2 = PlainXmlParser.getElementTextValue(responseXml, "second-line");
			
			if (!TextUtils.isEmpty(str1)) {
				beanFromIntent.setFirstLine(str1);
			}
			if (!TextUtils.isEmpty(str2)) {
				beanFromIntent.setSecondLine(str2);
			}	
		}
		
		

		if(isAddCvvMode()){
			getMyActivity().reportBillsPay(getProps("A-S55C-CCVSetup-Success", getPaymentItemBean()));
			finishProgress(1);
		} else {
			String errorDescription = "";
			String cardCargeType = PlainXmlParser.getElementTextValue(responseXml, "card-charge-type");
			final PaymentMethodType paymentMethodType = getPaymentMethodBean().getPaymentMethodType();
			
			if ("credit".equals(cardCargeType) && PaymentMethodType.DEBIT_CARD.equals(paymentMethodType)) {
				getMyActivity().reportBillsPay(getProps("S50C-CreditNumberInsteadOfDebit", getPaymentItemBean()));
				errorDescription = ReplacableText.THE_NUMBER_YOU_ENTERED_IS_NOT_A_VALID_DEBIT_CARD_NUMBER_BR_BR_PLEASE_TRY_AGAIN.getText();
				
				getPaymentMethodBean().clearKey();
			} else if ("debit".equals(cardCargeType) && PaymentMethodType.CREDIT_CARD.equals(paymentMethodType)) {
				getMyActivity().reportBillsPay(getProps("S50C-DebitNumberInsteadOfCredit", getPaymentItemBean()));
				errorDescription = ReplacableText.THE_NUMBER_YOU_ENTERED_IS_NOT_A_VALID_CREDIT_CARD_NUMBER_BR_BR_PLEASE_TRY_AGAIN.getText();
				getPaymentMethodBean().clearKey();
			}

			if (TextUtils.isEmpty(errorDescription)) {
				getMyActivity().reportBillsPay(getProps("A-S55C-ConfigurePaymentMethod-Success", getPaymentItemBean()));
				// The first validation request passes a null validation id. Later polls pass the
				// validationID taken from the previous "waiting" response.
				APIManager.getInstance(getActivity()).validateCreditCardNumberStripe(getMyActivity().getHandler(), _validationCaller, getPaymentMethodBean().getAccountId(), getPaymentMethodBean().getSubAccountId(), getPaymentItemBean() == null ? null : getPaymentItemBean().getAccountID(), getPaymentItemBean() == null ? null : getPaymentItemBean().getSubAccountID(),
		                null);
			} else {
				handleError(errorDescription, true, FailureField.NUMBER, true);
			}
		}
	}

	/**
	 * Handles a failed validation response. The 30 second check comes first and turns a timeout
	 * into success(null). A "waiting" status schedules the same request again after 1000 ms, and
	 * any other status is a final error sent to handleError as an UNKNOWN popup going back two
	 * steps.
	 */
	public boolean validationFailure(final ServiceCaller<String> validationCaller, final Object t, final String description) {
		// while the server is still validating, poll again after a delay
		String response;
		if (t == null) {
			response = "";
		} else {
			response = (String) t;

		}
		final String statusCode = PlainXmlParser.getElementTextValue(response, "status-code");

		if (isElapsedTime()) {
			validationCaller.success(null);
			return false;
		} else if ("waiting".equals(statusCode)) {

			// The handler is created on the thread running this callback, so the delayed poll runs
			// on that thread's looper.
			Handler handler = new Handler();
			final String responseXml = response;
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					String responseValidationID = PlainXmlParser.getElementTextValue(responseXml, "validationID");
					APIManager.getInstance(getActivity()).validateCreditCardNumberStripe(getMyActivity().getHandler(), validationCaller,
							getPaymentMethodBean().getAccountId(), getPaymentMethodBean().getSubAccountId(), getPaymentItemBean() == null ? null : getPaymentItemBean().getAccountID(), getPaymentItemBean() == null ? null : getPaymentItemBean().getSubAccountID(), responseValidationID);

				}
			};
			handler.postDelayed(runner, 1000);
		} else {
			handleError(description, true, FailureField.UNKNOWN, true);
			return true;
		}
		// A "waiting" response also returns false, since the outcome is still pending.
		return false;
	}




}
