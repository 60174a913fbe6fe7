/*
 * Hosts the payment hub flow and its editing screens. The creation intent carries a
 * PaymentTransaction, a PaymentHubBean and a flag that decides whether the bill-pay start is
 * reported. getFirstFragment restores the activity state from the hub bean: the cached bill, the
 * cached payment method, the amount, the timing and the fee. It then shows a PaymentHubFragment,
 * or finishes if no bean was passed. startFragmentNow intercepts certain moves out of the editing
 * screens and calls callUpdateHubAndGetXML instead. That method snapshots the current state, sends
 * it through PaymentsHubUpdateAndGetXMLActivity, and shows a processing dialog only when no valid
 * prefetched result exists.
 */
package com.elrezo.check.billpay.paymentHub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.EnterCvv;
import com.elrezo.check.billpay.GreenAnimationFragment;
import com.elrezo.check.billpay.PIAPaymentMethodsListActivity;
import com.elrezo.check.billpay.PIASetPaymentActivity;
import com.elrezo.check.billpay.PaymentKYCActivity;
import com.elrezo.check.billpay.method.AddCreditCardGreenAnimation;
import com.elrezo.check.billpay.method.ConfigureCCPaymentMethod;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.schedule.ScheduleCalendarFragment;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenToPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PaymentHubActivity extends BillPayAbstractActivity {
	private static final String LOG_TAG = "PaymentHubActivity";
	public static final String WHEN_OPTION_EXTRA = "WHEN_OPTION_EXTRA";
	public static final String SCHEDULE_DATE_EXTRA = "SCHEDULE_DATE_EXTRA";
	public static final String REWARD_AMOUNT = "REWARD_AMOUNT";
	public static final String SEND_DESCRIPTION_EXTRE = "SEND_DESCRIPTION_EXTRE";
	public static final String PAYMENT_TASK_ID_EXTRA = "PAYMENT_TASK_ID_EXTRA";
	public static final String VALIDATE_PAYMENT_RESULT_BEAN_EXTRA = "validatePaymentResultBean";
	public static final String VERIFY_BEAN_EXTRA = "verifyBean";
	public static final String REPORT_BILL_PAY_START = "REPORT_BILL_PAY_START";

	/**
	 * Pattern of weekday, short month and day of month, using the device's default locale.
	 */
	public static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("E MMM d");

	@Override
	protected int getLayoutId() {
		return R.layout.bill_pay_new_s80_layout;
	}

	@Override
	protected void doOnCreate(Bundle bundle) {
		super.doOnCreate(bundle);
	}

	public static Intent getCreationIntent(AbstractActivity activity, PaymentTransaction pp, PaymentHubBean phb) {
		Intent result = new Intent(activity, PaymentHubActivity.class);
		result.putExtra("SERIAL_KEY_EXTRA", pp);
		// True unless the caller is a BillPayActivity; reportStartBillPay reads this flag, with
		// false as the default.
		result.putExtra(REPORT_BILL_PAY_START, !(activity instanceof BillPayActivity));

		result.putExtra("PAYMENT_HUB_BEAN_EXTRA", phb);
		return result;
	}

	@Override
	protected BillPayFragment getFirstFragment(PaymentMethodsBean paymentMethodsBean, MarketingDataBean marketingDataBean) {
		ClientLog.i(LOG_TAG, "getFirstFragment called");
		Intent intent = getIntent();
		// Read under the same literal key that getCreationIntent writes.
		PaymentHubBean phb = (PaymentHubBean) intent.getSerializableExtra("PAYMENT_HUB_BEAN_EXTRA");
		PaymentHubFragment fragment = new PaymentHubFragment();
		if (phb != null) {
			reportFacebookAchievedLevel("ConfirmScreen");
			initActivityState(phb);
			Bundle arg = PaymentHubFragment.getCreationArguments(phb);
			fragment.setArguments(arg);
		} else {
			ClientLog.e(LOG_TAG, "paymentHubBean is null");
			// The activity is finished, but a fragment without arguments is still returned to the
			// caller.
			finish();
		}

		return fragment;
	}

	public void initActivityState(PaymentHubBean phb) {

		// The bill is resolved from cached BILLS data by account id and bill key; on any miss the
		// current payment item is left as it was.
		BillsBean billsBean = (BillsBean) DataProvider.getInstance(PaymentHubActivity.this).getCachedData(Urls.BILLS);
		BillElementBean billElementBean = phb.getBillElementBean();
		BillBean b = null;

		if (billElementBean != null && billsBean != null) {
			b = billsBean.getBean(billElementBean.getAccountId(), billElementBean.getBillKey());
			if (b != null) {
				setPaymentItemBean(b);
			}
		}

		PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean) DataProvider.getInstance(PaymentHubActivity.this).getCachedData(Urls.PAYMENT_METHODS);
		PaymentMethodElementBean paymentMethodElementBean = phb.getPaymentMethodElementBean();
		PaymentMethodBean paymentMethodBean = null;
		if (paymentMethodElementBean != null && paymentMethodsBean != null) {
			// The payment method is matched by account id and sub-account id; a miss leaves the
			// current method unchanged.
			paymentMethodBean = paymentMethodsBean.getBean(paymentMethodElementBean.getAccountId(), paymentMethodElementBean.getSubAccountId());

			if (paymentMethodBean != null) {
				setPaymentMethodBean(paymentMethodBean);
			}
		}

		// The amount is always applied, so the hub bean must carry a payment-due element.
		setAmountToPay(phb.getPaymentDueElementBean().getAmount());
		// Schedule date and fee are applied only with a when option; with no fee bean the fee
		// becomes null. preFetchHub then starts from this state.
		if (phb.getWhenOption() != null) {
			setWhenOption(phb.getWhenOption());
			setScheduleDate(phb.getScheduleDate());
			setFeeAmount((phb.getPaymentFeeBean() != null) ? phb.getPaymentFeeBean().getFeeAmount() : null);
			preFetchHub();
		}
	}

	
	@Override
	public void reportStartBillPay() {
		if (getIntent().getBooleanExtra(REPORT_BILL_PAY_START, false)) {
			super.reportStartBillPay();
		}

	}

	public void startFragmentNow(AbstractFragment nextFragment) {

		AbstractFragment currFragment = getCurrentFragment();
		String currFragmentName = (currFragment != null) ? currFragment.getClass().getSimpleName() : "null";
		String nextFragmentName = (nextFragment != null) ? nextFragment.getClass().getSimpleName() : "null";

		ClientLog.i(LOG_TAG, "startFragment currFragment = " + currFragmentName + " nextFragment=" + nextFragmentName);

		// When the move leads back to the hub, the keyboard is hidden and the hub is refreshed
		// from the server instead of pushing nextFragment.
		if (shouldReturnToPaymentHubFromFragment(currFragment, nextFragment)) {
			ViewUtil.hideKeyboard(currFragment);
			callUpdateHubAndGetXML();
		} else {
			super.startFragmentNow(nextFragment);
		}

	}

	
	public void startConfirmFragment() {
		callUpdateHubAndGetXML();
	}

	public void callUpdateHubAndGetXML() {

		final BillBean paymentItemBean = getPaymentItemBean();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		WhenOption whenOption = getWhenOption();
		double amountToPay = getAmountToPay();
		
		// With no bill selected the tracking id is an empty string.
		String trackingId = (getPaymentItemBean() != null) ? getPaymentItemBean().getTrackingID() : "";

		Calendar scheduleDate = getScheduleDate();
		String feeAmount = getFeeAmount();
		PaymentHubEditData paymentHubEditData = new PaymentHubEditData();
		// The edit data is a snapshot of the activity state at this moment; later edits do not
		// change this request.
		paymentHubEditData.init(paymentItemBean, paymentMethodBean, amountToPay, whenOption, scheduleDate, feeAmount);

		String message = ReplacableText.PAYMENT_HUB_UPDATING.getText();
		final HubProccessingDialog processingDialog = new HubProccessingDialog(this, message, paymentItemBean);

		final boolean containcsValidResults = PaymentHubPreFetch.getInstance(this).containcsValidResults(this, paymentHubEditData);
		// With valid prefetched results, showDialog is false. With none, it is true unless the
		// current fragment is a GreenAnimationFragment, in which case it is also false.
		final boolean showDialog = !containcsValidResults
				&& (!(getCurrentFragment() != null && (getCurrentFragment() instanceof GreenAnimationFragment)));

		if (containcsValidResults) {
			Reporter.getInstance(this).reportEvent(new BillPayEvent("A-S80HubDataReceivedFromCache", paymentItemBean));

		}

		if (showDialog) {
			processingDialog.show();
		}

		// The Runnable handed to the task dismisses the processing dialog, whether or not it was
		// shown.
		new PaymentsHubUpdateAndGetXMLActivity(PaymentHubActivity.this, trackingId, new Runnable() {

			@Override
			public void run() {
				processingDialog.dismiss();
			}
		}) {

			@Override
			protected void doFinish(PaymentHubBean result) {
				// The result is applied unless a shown dialog was cancelled. If the dialog was
				// never shown, !showDialog is true and the result is always applied.
				if (!processingDialog.isCanceled() || !showDialog) {
					super.doFinish(result);
				}
			}
		}.execute(this, paymentHubEditData);
	}

	@Override
	public void startSetAmount(int fragmentsToPop) {
		// fragmentsToPop is ignored; a new set-amount screen is always pushed.
		startFragment(new PIASetPaymentActivity());
	}

	/**
	 * Each rule ORs in one way of returning to the hub from an editing screen. The final AND lets
	 * a PaymentHubFragment target through only when it carries no hub bean. Example: from
	 * ScheduleCalendarFragment the result is true, but if nextFragment is a PaymentHubFragment
	 * with a bean, the last line makes it false and the normal push happens.
	 */
	private boolean shouldReturnToPaymentHubFromFragment(Fragment currFragment, AbstractFragment nextFragment) {
		boolean res = false;

		res |= (currFragment instanceof AddCreditCardGreenAnimation) && (nextFragment instanceof PIASetPaymentActivity);

		res |= (currFragment instanceof PIAPaymentMethodsListActivity) && (nextFragment instanceof PIASetPaymentActivity);

		res |= (currFragment instanceof PaymentKYCActivity) && (nextFragment instanceof PIASetPaymentActivity);

		res |= (currFragment instanceof EnterCvv) && (nextFragment instanceof PIASetPaymentActivity);

		// From set-amount, any target other than the hub fragment triggers a hub refresh.
		res |= (currFragment instanceof PIASetPaymentActivity) && !(nextFragment instanceof PaymentHubFragment);

		// From when-to-pay, a refresh happens unless the user moves on to the calendar, the
		// methods list or card configuration.
		res |= (currFragment instanceof WhenToPayFragment) && !(nextFragment instanceof ScheduleCalendarFragment) && !(nextFragment instanceof PIAPaymentMethodsListActivity)
				&& !(nextFragment instanceof ConfigureCCPaymentMethod);

		res |= (currFragment instanceof ScheduleCalendarFragment);

		res &= !(nextFragment instanceof PaymentHubFragment) || ((PaymentHubFragment) nextFragment).getPaymentHubBean() == null;

		return res;
	}

}
