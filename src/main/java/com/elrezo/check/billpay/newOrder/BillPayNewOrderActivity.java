/*
 * Routes the new-order bill payment flow by intercepting each startFragment request and checking
 * the current and next screen pair against three groups of transitions: end of schedule, end of
 * payment method and end of biller verification. For a match it picks a different next screen,
 * such as a payment method screen, a biller configuration screen or
 * TranslucentVerificationFragment; any other pair goes to the parent unchanged. It also filters
 * the shared payment method. The getter returns null on the set-payment, when-to-pay and calendar
 * screens, and the setter ignores writes while a biller configuration screen is current. Before
 * the payment method step ends, a good-funds dialog may take over the navigation.
 */
package com.elrezo.check.billpay.newOrder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.ConfirmPaymentFragment;
import com.elrezo.check.billpay.PIAPaymentMethodsListActivity;
import com.elrezo.check.billpay.PIAPaymentMethodsTypesActivity;
import com.elrezo.check.billpay.PIASetPaymentActivity;
import com.elrezo.check.billpay.PaymentKYCActivity;
import com.elrezo.check.billpay.billers.InquiryButterfliesActivity;
import com.elrezo.check.billpay.billers.VerifyBillerActivity;
import com.elrezo.check.billpay.billers.VerifyBillerWithLinkedPoorCodeActivity;
import com.elrezo.check.billpay.dialogs.GoodFundsNewOrder;
import com.elrezo.check.billpay.method.AddCreditCardGreenAnimation;
import com.elrezo.check.billpay.method.ConfigureCCPaymentMethod;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodStatus;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.billpay.paymentHub.PaymentHubFragment;
import com.elrezo.check.billpay.schedule.ScheduleCalendarFragment;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.billpay.when.WhenToPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;

import java.util.Calendar;

public class BillPayNewOrderActivity extends BillPayActivity {

	private static final String LOG_TAG = "BillPayNewOrderActivity";

    @Override
   	protected void doOnCreate(Bundle savedInstanceState) {
    	super.doOnCreate(savedInstanceState);
   	}

	@Override
    protected BillPayFragment getFirstFragment(PaymentMethodsBean paymentMethodsData, MarketingDataBean marketingDataBean) {
		ClientLog.i(LOG_TAG, "getFirstFragment called");
		BillPayFragment fragment;
		// The values "localBill" and "localBillSendPaymentInformation" keep the parent's first
		// screen; any other value starts on the set-payment screen.
		final String firstFragmentRequested = getIntent().getStringExtra("firstFragment");
		if (firstFragmentRequested.equals("localBill") || firstFragmentRequested.equals("localBillSendPaymentInformation")) {
			fragment = super.getFirstFragment(paymentMethodsData, marketingDataBean);
		} else {
			fragment = new PIASetPaymentActivity();
		}
		return fragment;
    }

	@Override
	public void startFragment(BillPayFragment nextFragment, Fragment currFragment) {
		String currFragmentName = "null";
		if (currFragment != null) {
			currFragmentName = currFragment.getClass().getSimpleName();
		}
		String nextFragmentName = "null";
		if (nextFragment != null) {
			nextFragmentName = nextFragment.getClass().getSimpleName();
		}
		ClientLog.i(LOG_TAG, "startFragment currFragment = " + currFragmentName + " nextFragment=" + nextFragmentName);

		// Both beans are read from the DataProvider cache, not fetched, and are handed to
		// whichever transition handler matches.
		final PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean) DataProvider.getInstance(this).getCachedData(Urls.PAYMENT_METHODS);
		final MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);

		// The checks run in order and the first match wins. isEndOfVerifyBiller also includes
		// every isEndOfPaymentMethode pair, but those are caught by the earlier branch. So only
		// InquiryButterfliesActivity pairs reach doEndOfVerifyBiller.
		if (isEndOfschedule(nextFragment, currFragment)) {
			doEndOfSchedule(currFragment, paymentMethodsBean, marketingDataBean);
		} else if (isEndOfPaymentMethode(nextFragment, currFragment)) {
			doEndOfPaymentMethode(nextFragment, currFragment, paymentMethodsBean, marketingDataBean);
		} else if (isEndOfVerifyBiller(nextFragment, currFragment)) {
			doEndOfVerifyBiller(currFragment);
		} else {
			super.startFragment(nextFragment, currFragment);
		}
	}

	public void doEndOfVerifyBiller(Fragment currFragment) {
		BillPayFragment nextFragment;
		// Whatever screen was requested is replaced by the verification screen, which validates
		// the payment as soon as its activity is created.
		nextFragment = new TranslucentVerificationFragment();
		super.startFragment(nextFragment, currFragment);
	}

	public void doEndOfPaymentMethode(BillPayFragment nextFragment, Fragment currFragment, final PaymentMethodsBean paymentMethodsBean, MarketingDataBean marketingDataBean) {
		// The payment method is saved before the parent's getFirstFragment call and restored after
		// it, so any change that call makes to the stored method does not last.
		final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		BillPayFragment tempFragment = super.getFirstFragment(paymentMethodsBean, marketingDataBean);
		setPaymentMethodBean(paymentMethodBean);
		// If the parent would open a biller configuration screen, that screen goes next in place
		// of the requested one. Otherwise a request to return to set-payment becomes the
		// verification screen, and any other request is left as it is.
		if (isBillerConfigFragment(tempFragment)){
			nextFragment = tempFragment;
		} else if (nextFragment instanceof PIASetPaymentActivity) {
			nextFragment = new TranslucentVerificationFragment();
		}
		// A true result means the good-funds dialog is showing, and its yes/no runners start the
		// next screen; starting it here as well would navigate twice.
		if (!runClientValidation(nextFragment, currFragment, paymentMethodsBean, marketingDataBean)) {
			// no good fund validation needed
			super.startFragment(nextFragment, currFragment);
		}
	}

	public void doEndOfSchedule(Fragment currFragment, final PaymentMethodsBean paymentMethodsBean, MarketingDataBean marketingDataBean) {
		final BillBean billBean = getPaymentItemBean();
		// The selector chooses the payment method screen from the current bill and the cached
		// payment method and marketing beans.
		final PaymentMethodsScreensSelector paymentMethodsScreensSelector = new PaymentMethodsScreensSelector( this, billBean, paymentMethodsBean, marketingDataBean);
		BillPayFragment nextFragment = paymentMethodsScreensSelector.getScreen();
		super.startFragment(nextFragment, currFragment);
	}

	private boolean isBillerConfigFragment(BillPayFragment nextFragment) {
		// True for any of the three biller configuration screen types; a null fragment gives
		// false.
		boolean res = false;
		res |= nextFragment instanceof VerifyBillerWithLinkedPoorCodeActivity;
		res |= nextFragment instanceof VerifyBillerActivity;
		res |= nextFragment instanceof InquiryButterfliesActivity;
		return res;
	}

	// pick up schedule
    private boolean isEndOfschedule(BillPayFragment nextFragment,Fragment currFragment) {
		boolean res = false;
		// Matches leaving when-to-pay for any screen except the calendar, leaving the calendar for
		// any screen, or going from set-payment to confirm or the payment hub.
		res |= currFragment instanceof WhenToPayFragment && ! (nextFragment instanceof ScheduleCalendarFragment);
		res |= currFragment instanceof ScheduleCalendarFragment;
		res |=(currFragment instanceof PIASetPaymentActivity && isConfirm(nextFragment));
		return res;
	}

	private boolean isConfirm(BillPayFragment nextFragment) {
		boolean res = false;
		res |= nextFragment instanceof ConfirmPaymentFragment;
		res |= nextFragment instanceof PaymentHubFragment;
		return res;
	}

	// pick up payment method
	private boolean isEndOfPaymentMethode(BillPayFragment nextFragment,Fragment currFragment) {
		// True only when the add-card animation, the payment methods list or the KYC screen is
		// returning to the set-payment screen.
		boolean res = false;
		res |= currFragment instanceof AddCreditCardGreenAnimation && nextFragment instanceof PIASetPaymentActivity;
		res |= currFragment instanceof PIAPaymentMethodsListActivity && nextFragment instanceof PIASetPaymentActivity;
		res |= currFragment instanceof PaymentKYCActivity && nextFragment instanceof PIASetPaymentActivity;
		return res;
	}

	// after verify biller
	private boolean isEndOfVerifyBiller(BillPayFragment nextFragment,
			Fragment currFragment) {
		// Starts from the payment method pairs, then adds InquiryButterfliesActivity moving on to
		// the methods list, card configuration, method types or confirm screen.
		boolean res = isEndOfPaymentMethode( nextFragment, currFragment);
		res |= currFragment instanceof InquiryButterfliesActivity &&  nextFragment instanceof PIAPaymentMethodsListActivity;
		res |= currFragment instanceof InquiryButterfliesActivity &&  nextFragment instanceof ConfigureCCPaymentMethod;
		res |= currFragment instanceof InquiryButterfliesActivity &&  nextFragment instanceof PIAPaymentMethodsTypesActivity;
		res |= currFragment instanceof InquiryButterfliesActivity &&  nextFragment instanceof ConfirmPaymentFragment;
		return res;
	}

	@Override
	protected boolean shouldConfirmWithHub(MarketingDataBean marketingDataBean) {
		final Fragment fragment = getCurrentFragment();
		boolean res = super.shouldConfirmWithHub(marketingDataBean);
		// Hub confirmation is allowed only while the verification screen is current; on any other
		// screen the parent's answer is overridden to false.
		if (fragment == null || ! (fragment instanceof TranslucentVerificationFragment)) {
			res = false;
		}
		return res;
	}
    
	@Override
	public void finish() {
		super.finish();
	}

    public void popToAmountScreen() {
    	final FragmentManager fragmentManager = getSupportFragmentManager();
    	final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    	int i;
    	// Scans the back stack from the top for the nearest entry whose lowercased name contains
    	// "amount". Example: with 5 entries and a match at index 2, i ends at 2 and 5-2-1 = 2
    	// entries are popped. With no match, i ends at -1 and all 5 are popped.
    	for (i = backStackEntryCount - 1; i >= 0; i--) {
			final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
			final String name = entry.getName().toLowerCase();
			if (name.contains("amount")) {
				break;
			}
		}
    	popThenStartFragment(null, backStackEntryCount - i - 1, true);	
    }

    /**
     * Pops the back stack down to the nearest when, date or amount screen,
     * then starts the given fragment.
     * @param nextFragment
     */
	@Override
	public void popAndCrossPaymentMethod(BillPayFragment nextFragment) {
    	final FragmentManager fragmentManager = getSupportFragmentManager();
    	final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    	int i;
    	// The same top-down search as popToAmountScreen, but it stops at the first name containing
    	// "when", "date" or "amount"; the pop count is worked out the same way, and then
    	// nextFragment is started.
    	for (i = backStackEntryCount - 1; i >= 0; i--) {
			final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
			final String name = entry.getName().toLowerCase();
			if (name.contains("when") || name.contains("date") || name.contains("amount") ) {
				break;
			}
		}
    	popThenStartFragment(nextFragment, backStackEntryCount - i - 1, true);	
	}

	@Override
	public void runValidation(String oneTimeCode, Double amountToPay, boolean isAmountExceedsLimit, Calendar scheduleDate, 
			final ServiceCaller<String> rush, BillBean currentBillBean, PaymentMethodBean paymentMethodBean,
			String tag) {
		
		// without a complete payment method, validate the payment without one
		if ( paymentMethodBean == null || TextUtils.isEmpty(paymentMethodBean.getAccountId() ) || TextUtils.isEmpty(paymentMethodBean.getSubAccountId()) ) {
			// An incomplete method, one missing its account or sub-account id, is cleared and the
			// payment is validated with null ids. While a biller configuration screen is current,
			// setPaymentMethodBean ignores the clear.
			setPaymentMethodBean(null);
			getAPIManagerInstance().validatePayment(getMyApplication(), getHandler(), currentBillBean.getAccountID(), currentBillBean.getBillKey(), null, null, amountToPay, 
					oneTimeCode, rush, tag, isAmountExceedsLimit, scheduleDate, true);
			} else {
			super.runValidation(oneTimeCode, amountToPay, isAmountExceedsLimit, scheduleDate, rush, currentBillBean, paymentMethodBean,
					tag);
		}
	}
	
	/**
	 * Check for good funds and if we need to show the dialog
	 * @param nextFragment 
	 * @param currFragment 
	 * @param paymentMethodsBean
	 * @param marketingDataBean 
	 * @return true if we need to show the dialog o/w false
	 */
	private boolean runClientValidation(final BillPayFragment nextFragment, final Fragment currFragment, final PaymentMethodsBean paymentMethodsBean, 
			final MarketingDataBean marketingDataBean) {
		boolean showGoodFundsAlert = false;
		// This goes through the overridden getter, so it is null on the set-payment, when-to-pay
		// and calendar screens, and then no alert is shown.
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		final PaymentMethodStatus paymentMethodStatus = paymentMethodBean != null ? paymentMethodBean.getPaymentMethodStatus() : null;
		final boolean goodFunds = paymentMethodStatus != null ? paymentMethodStatus.isGoodFunds() : false;

		final WhenOption whenOption = getWhenOption();
		final WhenOptionType type = whenOption != null ? whenOption.getType() : null;
		// The alert is needed only for a good-funds method combined with an expedite, RUSH or
		// SCHEDULE when option. Example: good funds with SEND_NOW gives false, and the caller
		// starts the next screen itself.
		final boolean goodFundsAlert = (goodFunds && 
				   ( // good fund considerations
					   ( type != null && 
					     ( type.isExpedite() || type.equals(WhenOptionType.RUSH) || type.equals(WhenOptionType.SCHEDULE) )
					   ) 
				   )
				);
		
		showGoodFundsAlert = goodFundsAlert;
		if (showGoodFundsAlert) {
			final GoodFundsNewOrder goodFundsNewOrder = new GoodFundsNewOrder(this, paymentMethodBean);
			goodFundsNewOrder.setYesRunner(new Runnable() {
				
				@Override
				public void run() {				
					// "Yes" changes the payment to SEND_NOW and continues through the parent's
					// startFragment, skipping this class's transition routing.
					whenOption.setType(WhenOptionType.SEND_NOW);
					setWhenOption(whenOption);
					BillPayNewOrderActivity.super.startFragment(nextFragment, currFragment);
				}
			});
			
			goodFundsNewOrder.setNoRunner(new Runnable() {
				
				@Override
				public void run() {
					// "No" builds the card selection screen and pops back to the nearest when,
					// date or amount entry before showing it.
					final BillBean billBean = getPaymentItemBean();
					final PaymentMethodsScreensSelector paymentMethodsScreensSelector = new PaymentMethodsScreensSelector( BillPayNewOrderActivity.this, billBean, paymentMethodsBean, marketingDataBean);
					BillPayFragment nextFragment = paymentMethodsScreensSelector.getCardsScreen();
					popAndCrossPaymentMethod(nextFragment);
				}
			});
			
			goodFundsNewOrder.show();
		}
		return showGoodFundsAlert;
	}
	
	/**
	 * The new payment method is ignored while a biller configuration screen is showing.
	 * @param paymentMethodBean the new payment method
	 */
	@Override
	public void setPaymentMethodBean(PaymentMethodBean paymentMethodBean) {
		final Fragment fragment = getCurrentFragment();
		// The write goes through when there is no current fragment, the current fragment is not a
		// BillPayFragment, or it is not a biller configuration screen.
		if ( fragment == null || ! (fragment instanceof BillPayFragment)  || !isBillerConfigFragment((BillPayFragment)fragment)) {
			_paymentTransaction._paymentMethodBean = paymentMethodBean;
		}
	}

	/**
	 * No payment method is returned while the set payment, when to pay or schedule calendar screen is showing.
	 * @return null or the payment methods bean
	 */
	@Override
	public PaymentMethodBean getPaymentMethodBean() {
		PaymentMethodBean res;
		final Fragment currentFragment = getCurrentFragment();
		// On these three screens null is returned even if a method is stored; everywhere else the
		// parent's value is returned.
		if (currentFragment != null && (currentFragment instanceof PIASetPaymentActivity ||
										currentFragment instanceof WhenToPayFragment ||
										currentFragment instanceof ScheduleCalendarFragment) ) {
			res = null;						
		} else {
			res = super.getPaymentMethodBean();
		}
		return res;
	}
}
