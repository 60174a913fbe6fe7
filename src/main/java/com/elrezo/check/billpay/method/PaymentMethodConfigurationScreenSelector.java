/*
 * Picks the next bill-pay screen for a selected payment method. Cards fetch marketing data, with a
 * failure treated as no data. An unconfigured card goes to card setup; a configured one goes to
 * CVV entry or straight to amount entry. Bank methods are routed by status: problem statuses show
 * a good-funds dialog, and the rest continue to routing or account number setup, the user payment
 * profile, or amount entry. The activity and bill are required non-null. The last good-funds
 * dialog is kept so the INVALID dialog's fix action can dismiss it.
 */
package com.elrezo.check.billpay.method;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.EnterCvv;
import com.elrezo.check.billpay.PIAUpdateUserPaymentProfileActivity;
import com.elrezo.check.billpay.dialogs.GoodFundsScreen41A;
import com.elrezo.check.billpay.dialogs.GoodFundsScreen41B;
import com.elrezo.check.billpay.dialogs.GoodFundsScreen41C;
import com.elrezo.check.billpay.dialogs.GoodFundsScreen41D;
import com.elrezo.check.billpay.dialogs.GoodFundsScreen42A;
import com.elrezo.check.billpay.dialogs.GoodFundsScreenAbstractDialog;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;

public class PaymentMethodConfigurationScreenSelector {

    private static final String LOG_TAG = "ConfigureScreensSelector";
	private BillPayAbstractActivity _context;
	private BillBean _paymentItemBean;
	private GoodFundsScreenAbstractDialog _goodFundsDialog;

	public PaymentMethodConfigurationScreenSelector(BillPayAbstractActivity context, BillBean paymentItemBean) {
		setContext(context);
		setPaymentItemBean(paymentItemBean);
	}

	public void doConfigure(final PaymentMethodBean selectedItem, final boolean skipList) {
		ClientLog.i(LOG_TAG, "doConfigure called with skipList = " + skipList);

		// Credit, debit and anonymous cards take the card path; ACH and UNKNOWN go to doAch.
		if (selectedItem.getPaymentMethodType().isCard())
		{
			doCc(selectedItem, skipList);
		}
		else
		{
			doAch(selectedItem, skipList);
		}

	}

	public void doCc(final PaymentMethodBean selectedItem, final boolean skipList) {

		ClientLog.i(LOG_TAG, "doCc called with skipList = " + skipList);
		
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				// When skipList is true, the back stack is popped once before pushing the card
				// setup fragment.
				if (!selectedItem.isConfigured()) {
					skipListIfNeeded(skipList);
					startFragment(BillPayAbstractActivity.getConfigureCCPaymentFragment(getContext(), data,
							selectedItem));
				} else {
					// Null data, which includes any fetch failure, is treated like skipCvv, so the
					// user goes straight to amount entry with 0.
					if ((data == null) || (data.isSkipCvv())) {
						getContext().startSetAmount(0);
					} else {
						EnterCvv nextFragment = new EnterCvv();
						startFragment(nextFragment);
					}
				}
			}

			@Override
			public void failure(Object data, String description) {
				// A failed fetch reuses the success path with null data instead of showing an
				// error.
				success(null);
			}
		};

		DataProvider.getInstance(getContext()).getData(Urls.MARKETING_DATA, dataCaller, false);


	}

	public void doAch(final PaymentMethodBean selectedItem, final boolean skipList) {

		ClientLog.i(LOG_TAG, "doAch called with skipList = " + skipList);

		// A null status skips the good-funds checks and continues like VERIFIED.
		PaymentMethodStatus paymentMethodStatus = selectedItem.getPaymentMethodStatus();

		if (paymentMethodStatus != null)
		{
			switch (paymentMethodStatus) {
				case VERIFIED:
				case UNVERIFIED:
					continuePaymentFlow(selectedItem, skipList);
					break;
				// Of the dialogs, only the NSF one receives the selected item.
				case NSF:
					_goodFundsDialog = new GoodFundsScreen41A(getContext(), selectedItem);
					_goodFundsDialog.show();
					break;
				case BLOCKED:
					_goodFundsDialog = new GoodFundsScreen41D(getContext());
					_goodFundsDialog.show();
					break;
				case BAD:
					_goodFundsDialog = new GoodFundsScreen41C(getContext());
					_goodFundsDialog.show();
					break;
				case BAD_WITH_OWE:
					_goodFundsDialog = new GoodFundsScreen41B(getContext());
					_goodFundsDialog.show();
					break;
				// Only the INVALID dialog gets an action that resumes setup, through
				// getFixListener.
				case INVALID:
					_goodFundsDialog = new GoodFundsScreen42A(getContext(), getFixListener(selectedItem));
					_goodFundsDialog.show();
					break;
				// All seven current statuses have cases above, so only a status added later would
				// land here; it just logs, and no screen changes.
				default:
					ClientLog.w(LOG_TAG, "Unhandled status when selecting payment mathod = " + selectedItem.getPaymentMethodStatus());
					break;
			}
		}
		else
		{
			continuePaymentFlow(selectedItem, skipList);
		}

	}

	/**
	 * Fixing reports the event, closes the dialog, and marks the method UNVERIFIED. It then
	 * restarts number entry with skipList false, so nothing is popped.
	 */
	private View.OnClickListener getFixListener(final PaymentMethodBean selectedItem) {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// act only if a good funds dialog has been created
				if (_goodFundsDialog != null) {
					_goodFundsDialog.reportEvent("A", "Fix");
	    			_goodFundsDialog.dismiss();
	    			selectedItem.setPaymentMethodStatus(PaymentMethodStatus.UNVERIFIED);
	    			if ((selectedItem != null) && (selectedItem.isSkipRoutingNumber())) {
	    				startAccountNumberConfig(selectedItem);
	    			} else {
	    				startRoutingNumberConfig(selectedItem, false);
	    			}
				}
			}
		};
		return result;
	}
	
	private void startAccountNumberConfig(PaymentMethodBean selectedItem) {
		BillPayFragment nextFragment;
		// Reads only cached marketing data without fetching; with nothing cached, the PIA account
		// number screen is used.
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(getContext()).getCachedData(Urls.MARKETING_DATA);
		if ((marketingDataBean != null) && (marketingDataBean.isACHPMTest())) {
			nextFragment = new ConfigureACHNumbersFragment();
		} else {
			nextFragment = new PIAConfigureAccountNumberActivity();
		}
		startFragment(nextFragment);
	}
	
	private void continuePaymentFlow(PaymentMethodBean selectedItem, boolean skipList) {
		
		ClientLog.i(LOG_TAG, "continuePaymentFlow called");

		// Order matters. An unconfigured method needing a routing number goes to routing setup,
		// and one skipping it goes to account number setup. A configured method whose user has no
		// bill-pay profile gets the profile screen with null arguments. Otherwise the flow goes to
		// amount entry with 0.
		if ((!selectedItem.isConfigured()) && (!selectedItem.isSkipRoutingNumber())) {
			startRoutingNumberConfig(selectedItem, skipList);
		} else if ((!selectedItem.isConfigured()) && (selectedItem.isSkipRoutingNumber())) {
			startAccountNumberConfig(selectedItem);
		} else if (!PIASettingsManager.isUserBillPayConfigured(getContext())) {
			Bundle bundle = PIAUpdateUserPaymentProfileActivity.getCreationArguments(null, null);
			PIAUpdateUserPaymentProfileActivity nextFragment = new PIAUpdateUserPaymentProfileActivity(); 
			nextFragment.setArguments(bundle);
			startFragment(nextFragment);
		} else {
			getContext().startSetAmount(0);
		}
	}

	private void startRoutingNumberConfig(PaymentMethodBean selectedItem, boolean skipList) {

		BillBean paymentItem = getPaymentItemBean();

		// A non-empty list of routing options shows the selection fragment with the bill. In that
		// branch skipList is ignored, and the back stack is popped only in the manual-entry
		// branch.
		if ((selectedItem.getRoutingSelectionOptions() != null)
				&& (selectedItem.getRoutingSelectionOptions().getOptions() != null)
				&& (selectedItem.getRoutingSelectionOptions().getOptions().size() > 0)) {
			BillPayFragment nextFragment = RoutingSelectionFragment.getInstance(selectedItem, paymentItem);
			startFragment(nextFragment);
		} else {
            MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(getContext()).getCachedData(Urls.MARKETING_DATA);
			BillPayFragment nextFragment;

            if ((marketingDataBean != null) && (marketingDataBean.isACHPMTest())) {
                nextFragment = new ConfigureACHNumbersFragment();
            } else {
                nextFragment = new PIAConfigureRoutingNumberActivity();
            }

            skipListIfNeeded(skipList);
            startFragment(nextFragment);
        }
    }

    private void skipListIfNeeded(boolean skipList) {
        if (skipList) {
            try 
            {
            	FragmentManager manager = getContext().getSupportFragmentManager();
            	// Pops one entry immediately so the next fragment replaces the list screen instead
            	// of stacking on it; any exception is logged and navigation continues.
            	manager.popBackStackImmediate();
            } 
            catch (Exception e) 
            {
                ClientLog.e(LOG_TAG, "Error!", e);
            }
        }
    }
	
	private void startFragment(BillPayFragment nextFragment) {
		ClientLog.i(LOG_TAG, "startFragment called with " + nextFragment.getClass().getSimpleName());
		getContext().startFragment(nextFragment);
	}
	
	private BillPayAbstractActivity getContext() {
		return _context;
	}

	private void setContext(BillPayAbstractActivity context) {
		// Null is rejected here so the rest of the class can use the activity without null checks.
		if (context == null) {
			throw new IllegalArgumentException();
		}
		_context = context;
	}

	private BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	private void setPaymentItemBean(BillBean paymentItemBean) {
		if (paymentItemBean == null) {
			throw new IllegalArgumentException();
		}
		_paymentItemBean = paymentItemBean;
	}

}
