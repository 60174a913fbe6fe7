/*
 * Drives the processing screen shown while a bank account is set up for bill pay. Once the
 * activity is created, it does one of three things: registers an anonymous ACH account first, adds
 * the payment method directly, or only updates the user's payment profile. Each server call runs
 * through a ServiceCaller whose success handler chains to the next step, so an anonymous add flows
 * into addPaymentMethod, which can flow into updateUserProfile. The last success arms the progress
 * bar's end listener, so startSetPaymentActivity runs only when the animation finishes. Failures
 * put the error text and the entered values into an Intent handed to the host activity, then pop
 * back stack entries so earlier entry screens can show them.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodStatus;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.landmine.PaymentConfigurationLandMineNativeActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.LinkedHashMap;

public class PaymentKYCActivity extends GreenAnimationFragment {

	/**
	 * Keys shared by the argument Bundle and the failure Intent; the routing and account keys are
	 * read from the arguments and written back on failure so the entry screens can refill the
	 * fields.
	 */
	protected static final String UPDATE_PROFILE_ERROR_DESC = "updateProfileErrorDesc";
	public static final String ROUTING_NUMBER_EXTRA = "routingExtra";
	public static final String ACCOUNT_NUMBER_EXTRA = "accountExtra";
	public static final String ADD_ACH_ROUTING_FAILURE = "addAchRoutingErrorDesc";
	public static final String ADD_ACH_ACCOUNT_FAILURE = "addAchAccountErrorDesc";
	public static final String ADD_ACH_GENERAL_FAILURE = "addAchGeneralErrorDesc";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String ZIP = "zip";
	public static final String PHONE = "phone";
	private static final String LOG_TAG = "PaymentKYCActivity";
	/**
	 * Read by isNeedToUpdateProfile; only the six-argument getCreationArguments sets it to true.
	 */
	private static final String UPDATE_NEEDED_EXTRA = "updateNeeded";
	
	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-S55", getPaymentItemBean());
	}
	
	@Override
	protected String getGreenLabel() {
		return "Verifying your bank account...";
	}
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		BillsPayUtils.hideRedHeader(getMyActivity());
		TextView greenHeader = (TextView) getActivity().findViewById(R.id.greenLabel);
		greenHeader.setText(getGreenLabel());
		Animation anim = AnimationUtils.loadAnimation(getMyActivity(), R.anim.push_left_in);
		// The green label slides in half a second after the screen appears.
		anim.setStartOffset(500);
		greenHeader.setAnimation(anim);
		// Anonymous ACH needs a server-side account first, because addPaymentMethod sends the
		// bean's account and sub-account ids, which this call's reply supplies.
		if (BillsPayUtils.isAddAnonymousAch(getPaymentMethodBean())) {
			ClientLog.i(LOG_TAG, "isAnonymousPaymentMethod");
			final PaymentMethodBean beanFromIntent = getPaymentMethodBean();
			final BillPayAbstractActivity activity = getMyActivity();
			ServiceCaller serviceCaller = new ServiceCaller() {
				
				@Override
				public void success(Object data) {
					ClientLog.i(LOG_TAG, "addNewAnonymous payment method success");
					// The reply is XML text; the ids go into the same bean that addPaymentMethod
					// later reads, and the method is marked UNVERIFIED before that call.
					String accountId = PlainXmlParser.getElementTextValue((String) data, "accountID");
					String subAccountId = PlainXmlParser.getElementTextValue((String) data, "subAccountID");
					beanFromIntent.setAccountId(accountId);
					beanFromIntent.setSubAccountId(subAccountId);
					beanFromIntent.setPaymentMethodStatus(PaymentMethodStatus.UNVERIFIED);
					
					addPaymentMethod();
				}
				
				@Override
				public void failure(Object data, String errorDesc) {
					ClientLog.e(LOG_TAG, "addNewAnonymousBank failed " + errorDesc);
					// The fragment may be detached by the time the call returns, so nothing is
					// reported or popped without an activity.
					BillPayAbstractActivity current = getMyActivity();
					if (current != null) {
						getProgressBar().setShouldInvalidate(false);
						Intent intent = new Intent();
						// This path always reports under the general key, together with the
						// numbers the user typed, so the previous screen can refill them.
						intent.putExtra(ADD_ACH_GENERAL_FAILURE, errorDesc);
						intent.putExtra(ACCOUNT_NUMBER_EXTRA, getAccountNumber());
						intent.putExtra(ROUTING_NUMBER_EXTRA, getRoutingNumber());
						current.setLastFragmentIntent(intent);
						try {
							current.getSupportFragmentManager().popBackStack();
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
						}
					}
				}
			};
			ClientLog.i(LOG_TAG, "addNewAnonymousBank");
			APIManager.addNewAnonymousBank(activity, serviceCaller);
		} else if (isNeedToAddPaymentMethod()) {
			// Reached only when isNeedToAddPaymentMethod is true; otherwise updateUserProfile(1)
			// counts a single screen, which startSetPaymentActivity later turns into
			// startSetAmount(2).
			addPaymentMethod();
		} else {
			updateUserProfile(1);
		}
	}
	
	/**
	 * True unless a number is missing that is not marked skippable. Example: routing present and
	 * account null with isSkipAccountNumber false gives false, so only the profile is updated; the
	 * same null with the skip flag true gives true.
	 */
	private boolean isNeedToAddPaymentMethod() {
		final PaymentMethodBean beanFromIntent = getPaymentMethodBean();
		return !((getAccountNumber() == null && !beanFromIntent.isSkipAccountNumber())
				|| (getRoutingNumber() == null && !beanFromIntent.isSkipRoutingNumber()));
	}
	
	/**
	 * Sends the bean's account ids, the typed routing and account numbers and the account name. On
	 * success it reports, refreshes the cached payment methods, and either continues with the
	 * profile update or finishes the animation.
	 */
	private void addPaymentMethod() {
		ClientLog.d(LOG_TAG, "addPaymentMethod started");
		ServiceCaller serviceCaller = new ServiceCaller() {
			// Captured when the caller is built, so both handlers use the progress bar that
			// existed at that moment.
			MyProgressBar progress = getProgressBar();
			@Override
			public void success(Object data) {
				BillPayAbstractActivity activity = getMyActivity();
				if (activity != null) {
					activity.preFetchHub();
					activity.reportFacebookPaymentMethodeAdded(true);
					activity.reportAppsFlyerEvent("paymentMethodConfig");
					
					PaymentMethodBean beanFromIntent = getPaymentMethodBean();
					Reporter.getInstance(activity).reportEvent(
							MixpanelEvent.newPaymentMethodEvent("Hub/New payment method added", "manual",
									beanFromIntent));
					Reporter.getInstance(activity).reportEvent(
							MixpanelEvent.newPaymentMethodEvent("Hub/Payment method", "new account",
									beanFromIntent));
					if (beanFromIntent != null) {
						// Display lines from the reply replace the bean's only when non-empty, so
						// a reply without them keeps the old lines.
						String firstLine = PlainXmlParser.getElementTextValue((String)data, "first-line");
						String secondLine = PlainXmlParser.getElementTextValue((String)data, "second-line");
						if (!TextUtils.isEmpty(firstLine)) {
							beanFromIntent.setFirstLine(firstLine);
						}
						
						if (!TextUtils.isEmpty(secondLine)) {
							beanFromIntent.setSecondLine(secondLine);
						}
						
					}
					activity.reportBillsPay(getProps("A-S55-ConfigurePaymentMethod-Success", getPaymentItemBean()));
					ClientLog.d(LOG_TAG, "addPaymentMethod received success");
					// Refreshes the cached payment method list so later screens see the new
					// method.
					DataProvider.getInstance(getActivity()).refreshData(
							Urls.PAYMENT_METHODS);
					// Worked count: with neither number skipped the count is 2; with a profile
					// update and a bill, updateUserProfile(3) runs and its success leads to
					// startSetAmount(4); otherwise the end listener gets 2 and startSetAmount(3)
					// follows.
					if (isNeedToUpdateProfile() && getPaymentItemBean() != null) {
						updateUserProfile(getAmoutofConfigurationFragments(beanFromIntent) + 1);
					} else {
						progress.setEndListener(getOnAnimationEndListenerSuccess(getAmoutofConfigurationFragments(beanFromIntent)));
						finalizeProgress();
					}
				}
			}

			// Counts the entry screens the flow showed, one each for routing and account number
			// unless skipped, so the result is 0, 1 or 2.
			protected int getAmoutofConfigurationFragments(
					PaymentMethodBean beanFromIntent) {
				int res = 0;
				res = res + (beanFromIntent.isSkipRoutingNumber() ? 0 : 1);
				res = res + (beanFromIntent.isSkipAccountNumber() ? 0 : 1);
				return res;
			}

			@Override
			public void failure(Object data, String errorDesc) {
				BillPayAbstractActivity activity = getMyActivity();
				if (activity != null) {
					// A non-empty description selects the Failure event; a null or empty one
					// selects GeneralFailure.
					String eventName = (errorDesc != null && !errorDesc.equals("") ? "A-S55-ConfigurePaymentMethod-Failure" : "A-S55-ConfigurePaymentMethod-GeneralFailure");
					activity.reportFacebookPaymentMethodeAdded(false);
					Event event = new BillPayEvent(eventName, getPaymentItemBean())
							.addSubEventParam("description", errorDesc)
							.addSubEventParam("data", data);
					Reporter.getInstance(activity).reportEvent(event);
					ClientLog.e(LOG_TAG, "Error! " + errorDesc);
					progress.setShouldInvalidate(false);
					Intent intent = new Intent();
					// The key comes from getErrorType, so the receiving screen knows whether the
					// routing number, the account number or neither was rejected.
					intent.putExtra(getErrorType((String) data), errorDesc);
					intent.putExtra(ACCOUNT_NUMBER_EXTRA, getAccountNumber());
					intent.putExtra(ROUTING_NUMBER_EXTRA, getRoutingNumber());
					activity.setLastFragmentIntent(intent);
					try {
						PaymentMethodBean beanFromIntent = getPaymentMethodBean();
						MixpanelEvent mixpanelEvent = MixpanelEvent.newPaymentMethodEvent("Hub/New payment method/Error", "new account", beanFromIntent);
						mixpanelEvent.addProp("error", errorDesc);
						Reporter.getInstance(activity).reportEvent(mixpanelEvent );
						// The first pop always happens. A second pop happens for any error but an
						// account number one, unless the cached marketing data has the ACH PM test on.
						// A third happens when a profile update was requested.
						activity.getSupportFragmentManager().popBackStack();
						MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider
								.getInstance(getActivity()).getCachedData(
										Urls.MARKETING_DATA);
						if ((marketingDataBean == null || !marketingDataBean
								.isACHPMTest())
								&& !ADD_ACH_ACCOUNT_FAILURE.equals(getErrorType((String) data))) {
							activity.getSupportFragmentManager().popBackStack();
						}
						if (isNeedToUpdateProfile()) {
							// The profile fields are sent back with the error so the profile form
							// can be refilled.
							String firstName = getArguments().getString(FIRST_NAME);
							String lastName = getArguments().getString(LAST_NAME);
							String phone = getArguments().getString(PHONE);
							String zip = getArguments().getString(ZIP);
							intent.putExtra(FIRST_NAME, firstName);
							intent.putExtra(LAST_NAME, lastName);
							intent.putExtra(ZIP, zip);
							intent.putExtra(PHONE, phone);
							getMyActivity().getSupportFragmentManager().popBackStack();
						}
					} catch (Exception e) {
						ClientLog.e(LOG_TAG, "Error!", e);
					}
				}
			}
		};
		getMyActivity().getAPIManagerInstance().addPaymentMethod(
				getMyActivity().getMyApplication(),
				getMyActivity().getHandler(),
				getPaymentMethodBean().getAccountId(),
				getPaymentMethodBean().getSubAccountId(), getRoutingNumber(),
				getAccountNumber(), getPaymentMethodBean().getAccountName(),
				serviceCaller);
	}
	
	/**
	 * Defers startSetPaymentActivity until the progress animation ends rather than running it as
	 * soon as the server replies.
	 */
	private MyProgressBar.OnAnimationEndListener getOnAnimationEndListenerSuccess(
			final int configFragmentsToRemove) {
		return new MyProgressBar.OnAnimationEndListener() {

			@Override
			public void onAnimationEnd() {
				ClientLog.d(LOG_TAG, "getOnAnimationEndListenerSuccess");
				startSetPaymentActivity(configFragmentsToRemove);
			}

			
		};
	}

	/**
	 * Reads the reply's error-field element, ignoring case: "Routing-Number" gives the routing
	 * key, "Account-Number" gives the account key, and anything else, including no field, gives
	 * the general key. A null reply gives null.
	 */
	protected String getErrorType(String failResponse) {
		String res;
		if (failResponse != null) {
			String errorField = PlainXmlParser.getElementValue(failResponse, "error-field");
			res = ("Routing-Number".equalsIgnoreCase(errorField)) ? ADD_ACH_ROUTING_FAILURE
					: ("Account-Number".equalsIgnoreCase(errorField)) ? ADD_ACH_ACCOUNT_FAILURE
							: ADD_ACH_GENERAL_FAILURE;
		} else {
			res = null;
		}
		return res;
	}

	protected boolean isNeedToUpdateProfile() {
		// Defaults to false when the flag is absent from the arguments.
		return getArguments().getBoolean(UPDATE_NEEDED_EXTRA, false);
	}
	
	private String getAccountNumber() {
		return getArguments().getString(ACCOUNT_NUMBER_EXTRA);
	}
	
	private String getRoutingNumber() {
		return getArguments().getString(ROUTING_NUMBER_EXTRA);
	}
	
	/**
	 * Sends the names, the zip and the phone reduced to digits; configFragmentsToRemove passes
	 * unchanged to the success end listener.
	 */
	private void updateUserProfile(final int configFragmentsToRemove) {
		ServiceCaller serviceCaller = new ServiceCaller() {
			MyProgressBar progress = getProgressBar();

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "received success");
				if (getMyActivity() != null) {
					getMyActivity().reportBillsPay(
							getProps("A-S55-SetUserData-Success",
									getPaymentItemBean()));
					getMyActivity().hideWaitDialog();
					// Bill pay is marked configured only after the profile call succeeds.
					PIASettingsManager.setIsUserBillPayConfigured(getMyActivity(), true);
					progress.setEndListener(getOnAnimationEndListenerSuccess(configFragmentsToRemove));
					finalizeProgress();
				}
			}

			@Override
			public void failure(Object data, String errorDesc) {
				ClientLog.e(LOG_TAG, "Error " + errorDesc);
				if (getMyActivity() != null) {
					String eventName = (errorDesc != null && !errorDesc.equals("") ? "A-S55-SetUserData-Failure" : "A-S55-SetUserData-GeneralFailure");
					getMyActivity().reportBillsPay(
							getProps(eventName, getPaymentItemBean()));
					progress.setShouldInvalidate(false);
					Intent intent = new Intent();
					// Only the error text goes back, under its own key, followed by a single pop.
					intent.putExtra(UPDATE_PROFILE_ERROR_DESC, errorDesc);
					getMyActivity().setLastFragmentIntent(intent);
					try {
						getMyActivity().getSupportFragmentManager()
								.popBackStack();
					} catch (Exception e) {
						ClientLog.e(LOG_TAG, "Error!", e);
					}
				}
			};
		};
		String firstName = getArguments().getString(FIRST_NAME);
		String lastName = getArguments().getString(LAST_NAME);
		String phone = getArguments().getString(PHONE);
		String zip = getArguments().getString(ZIP);
		getMyActivity().getAPIManagerInstance().updateUserPaymentProfile(
				getMyActivity().getMyApplication(),
				getMyActivity().getHandler(), firstName, lastName,
				processPhoneNumber(phone), zip, serviceCaller);
	}
	
	/**
	 * With a bill to pay, asks the activity for the amount screen, passing one more than the count
	 * it received; without a bill, ends the host activity with the landmine success result.
	 */
	private void startSetPaymentActivity(int configFragmentsToRemove) {
		if (getPaymentItemBean() != null) {
			getMyActivity().startSetAmount(configFragmentsToRemove + 1);
		}  else  if (getMyActivity() != null) {
			if (getMyActivity() != null) {
				getMyActivity().setResult(PaymentConfigurationLandMineNativeActivity.LAND_MINE_ACTIVITY_SUCCESS_RESULT);
				getMyActivity().finish();
			}
			ClientLog.d(
					LOG_TAG,
					"startSetPaymentActivity was called but we need to end process");
		}
	}
	
	/**
	 * Keeps only digits: "+1 (555) 010-2030" becomes "15550102030", and null gives an empty
	 * string.
	 */
	public static String processPhoneNumber(String phone) {
		String res = "";
		if (phone != null) {
			res = phone.replaceAll("\\D", "");
		}
		return res;
	}

	/**
	 * Builds arguments for the flow that also updates the profile; the true flag makes a
	 * successful add continue to updateUserProfile.
	 */
	public static Bundle getCreationArguments(String firstName,
			String lastName, String zip, String phone, String routing,
			String account) {
		Bundle res = new Bundle();
		res.putString(FIRST_NAME, firstName);
		res.putString(LAST_NAME, lastName);
		res.putString(ZIP, zip);
		res.putString(PHONE, phone);
		res.putString(ROUTING_NUMBER_EXTRA, routing);
		res.putString(ACCOUNT_NUMBER_EXTRA, account);
		res.putBoolean(UPDATE_NEEDED_EXTRA, true);
		return res;
	}
	
	/**
	 * Builds arguments for adding the method alone, so success ends the flow without a profile
	 * call.
	 */
	public static Bundle getCreationArguments(String routing, String account) {
		Bundle res = new Bundle();
		res.putString(ROUTING_NUMBER_EXTRA, routing);
		res.putString(ACCOUNT_NUMBER_EXTRA, account);
		res.putBoolean(UPDATE_NEEDED_EXTRA, false);
		return res;
	}
	
	@Override
	public String getScreenId() {
		return "/BillPay/PaymentMethodSetup/Processing";
	}
	
	@Override
	protected int getMainImageId() {
		return R.drawable.payment_method_house;
	}
	
	@Override
	protected String getFirstText() {
		// Captions for the three steps; the matching text and image views come from the getters
		// below.
		return "Securing your connection";
	}
	
	@Override
	protected String getSecondText() {
		return "Contacting your bank";
	}
	
	@Override
	protected String getThirdText() {
		return "Verifying bank account";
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
		// Looks up each view on the host activity, returning null while the fragment is detached.
		return (getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_method_mainImage) : null);
	}
	
	@Override
	protected ImageView getThirdImageViView() {
		return (getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_method_initiatingVi) : null);
	}
	
	@Override
	protected ImageView getSecondImageViView() {
		return (getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_method_verifyingVi) : null);
	}
	
	@Override
	protected ImageView getFirstImageViView() {
		return (getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_method_contactingVi) : null);
	}
	
	@Override
	protected TextView getThirdTextView() {
		return (getMyActivity() != null ? (TextView) getMyActivity().findViewById(R.id.do_method_initiating) : null);
	}
	
	@Override
	protected TextView getSecondTextView() {
		return (getMyActivity() != null ? (TextView) getMyActivity().findViewById(R.id.do_method_verifying) : null);
	}
	
	@Override
	protected TextView getFirstTextView() {
		return (getMyActivity() != null ? (TextView) getMyActivity().findViewById(R.id.do_method_contacting) : null);
	}
	
	@Override
	public String getBillpayTag() {
		return PaymentKYCActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

}
