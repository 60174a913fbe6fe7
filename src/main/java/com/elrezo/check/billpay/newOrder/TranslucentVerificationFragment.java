/*
 * Runs payment validation on a screen with no input of its own and, when validation succeeds, pops
 * the top back stack entry and asks the activity to open the confirmation screen. If the when
 * option carries force-card data, a card choice dialog is shown first. Accepting it loads payment
 * methods and then marketing data, opens the card screen and sets a resume action. When the user
 * comes back, that action either validates with the newly configured card or restores the payment
 * method saved earlier. If payment methods fail to load, the screen is popped at once.
 */
package com.elrezo.check.billpay.newOrder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillPayValidationCallerFragment;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.expedite.ExpediteChooseCardDialog;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.billpay.validation.ValidationPostExecute;
import com.elrezo.check.billpay.when.ForceCardData;
import com.elrezo.check.billpay.when.ForceCardFlowData;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

public class TranslucentVerificationFragment extends BillPayValidationCallerFragment {
	private static final String LOG_TAG = TranslucentVerificationFragment.class.getSimpleName();
	private Runnable         _onResumeAction;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.translucent_verification_fragment_layout, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		FontUtils.setRobotoFont(getActivity(), view);

		return view;
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		// Validation starts as soon as the activity is created; doValidate reads the when option
		// without a null check.
		doValidate(getMyActivity().getWhenOption());
	}

	/**
	 * A helper method to get the creation arguments of this fragment in a standard way.
	 * @return the arguments that should be sent to this fragment on creation
	 */
	public static Bundle getCreationArguments() {
		Bundle bundle = new Bundle();
		return bundle;
	}

	/**
	 * Decide if the payment rewards message should be presented or not.
	 * Presented only when a payment reward is available.
	 * @return true to provide regular rewards, false to skip it.
	 */
	@Override
	protected boolean shouldShowPaymentRewards(MarketingDataBean marketingDataBean) {
		// The marketing data is ignored; rewards are shown only when a payment reward exists.
		return getPaymentReward() != null;
	}

	@Override
	public String getBillpayTag() {
		return TranslucentVerificationFragment.class.getSimpleName();
	}


	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// The enter event is named by prefixing the report screen name, which gives "PV-S80Pre".
		final LinkedHashMap<String, String> res = getProps("PV-" + getBatchReportScreenName(), getPaymentItemBean());
		return res;
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		// The header is shown before the parent's resume handling, and the stored action runs
		// after it. The action is not cleared, so it runs again on every later resume.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(),shouldShowQuestionMarkInGreenHeader(),getGreenLableAnimationListener());

	    boolean result = super.onFragmentResume(data);
	    final Runnable runnable = getOnResumeAction();
	    if (runnable != null) {
	    	runnable.run();
	    }

	    return result;
	}
	
	private void doValidate(final WhenOption whenOption) {
		// Validation goes ahead only if ViewUtil.checkAndDisableView returns true for this view.
		if ( ViewUtil.checkAndDisableView(getView(),2000)) {
			final ForceCardData forceCardData = whenOption.getForceCardData();

			if (forceCardData == null) {
				validateAndStartConfirmFragment(whenOption);
			} else {
		 		final Runnable greenButtonAction = new Runnable() {
					@Override
					public void run() {
						// The back stack size is recorded before leaving for the card flow.
						getMyActivity().saveBackStackEntryCount();

						setOnResumeAction(new Runnable() {
							
							// Captured when this runnable is created, before the card screen
							// opens, so a card flow that is not completed can restore the earlier
							// method.
							PaymentMethodBean _oldPaymentMethodBean = getPaymentMethodBean();
							
							@Override
							public void run() {
								getMyActivity().getForceCardFlowData().setInFlow(false);
								// On success the saved method is refreshed, so a later resume
								// restores the new card rather than the old one.
								if ( getMyActivity().getForceCardFlowData().isCcConfigureDone()) {
									validateAndStartConfirmFragment(whenOption);
									_oldPaymentMethodBean = getPaymentMethodBean();
								} else {
									getMyActivity().setPaymentMethodBean(_oldPaymentMethodBean);
								}
								// The flow state is replaced with a fresh object so that the next
								// forced-card flow starts clean.
								getMyActivity().setForceCardFlowData(new ForceCardFlowData());
							}
						});

						
						final ServiceCaller<PaymentMethodsBean> caller = new ServiceCaller<PaymentMethodsBean>() {
							@Override
							public void success(final PaymentMethodsBean data) {
								final ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>() {
									@Override
									public void success(final MarketingDataBean result) {
										// The card flow is marked as in progress just before the
										// card screen opens, and the resume action clears the
										// mark.
										getMyActivity().getForceCardFlowData().setInFlow(true);
										final PaymentMethodsScreensSelector paymentMethodsScreensSelector = new PaymentMethodsScreensSelector( getMyActivity(), getPaymentItemBean(), data, result);
										final BillPayFragment nextFragment = paymentMethodsScreensSelector.getCardsScreen();
										getMyActivity().startFragment(nextFragment);
									}
									
									@Override
									public void failure(Object response, String errMsg) {
										// If marketing data fails to load, the card screen is
										// still opened, with null marketing data.
										success(null);
									}
								};
								
								DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, caller);
							}
							
							@Override
							public void failure(Object code, String errMsg) {
								// Without payment methods no card screen is started. The failure
								// is logged and this screen is popped.
								ClientLog.e(LOG_TAG, "Error! can't find payment methods");
								popIfNeeded();
							}
						};
						// Payment methods are loaded first, and only their success triggers the
						// marketing data request.
						DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, caller);					
					}

		 		};
				// The dialog runs greenButtonAction when its accept button is used; otherwise
				// nothing further happens here.
				final Dialog dialog = new ExpediteChooseCardDialog(getMyActivity(), getPaymentItemBean(), forceCardData, greenButtonAction);
		 		dialog.show();
			}
		}
	}

	public void validateAndStartConfirmFragment(final WhenOption whenOption) {
			final ValidationPostExecute validationPostExecute = new ValidationPostExecute() {
				@Override
				public void startNextActivity(ValidatePaymentResultBean validatePaymentResultBean) {
					try {
						// The asynchronous pop removes the top back stack entry before the
						// confirmation screen starts; a failure is logged and confirmation still
						// goes ahead.
						getMyActivity().getSupportFragmentManager().popBackStack();
					} catch (Exception e) {
						ClientLog.e(LOG_TAG, "Error!", e);
					}
					getMyActivity().startConfirmFragment(whenOption, validatePaymentResultBean, getMyActivity().getScheduleDate() );
				}
			};
			// The amount comes from the activity, and validationPostExecute runs once validation
			// succeeds.
			callValidatePayment(null, Double.valueOf(getMyActivity().getAmountToPay()), whenOption, validationPostExecute, true, null);
	}

	@Override
	protected void popIfNeeded() {
		try {
			// The pop is immediate, so the back stack has already changed when this method
			// returns.
			getMyActivity().getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected void popToAmountScreen() {
		final BillPayAbstractActivity activity = getMyActivity();
		// Only BillPayNewOrderActivity can pop back to the amount screen; any other host activity
		// leaves the stack as it is.
		if (activity instanceof BillPayNewOrderActivity) {
			((BillPayNewOrderActivity)activity).popToAmountScreen();
		}
	}
	
	@Override
	public String getBatchReportScreenName() {
		return "S80Pre";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return getPaymentItemBean().getTrackingID();
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}

	@Override
	protected String getAnalyticsSuffix() {
		return "translucentValidation";
	}

	public Runnable getOnResumeAction() {
		return _onResumeAction;
	}

	public void setOnResumeAction(Runnable onResumeAction) {
		_onResumeAction = onResumeAction;
	}

}
