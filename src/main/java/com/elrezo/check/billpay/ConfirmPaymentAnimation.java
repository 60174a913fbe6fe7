/*
 * Runs the bill pay confirmation progress screen. On creation it waits for the result of a payment
 * task started elsewhere, found by the task id in its arguments, and routes it to doSuccess or
 * doFailure. On success it stores the PaymentResult, reports analytics and refreshes cached data.
 * It then waits up to ten seconds for the payment method list to update before calling
 * finalizeProgress; the progress end listener then opens a free credit guard or up-sale success
 * fragment. On failure it reports analytics and opens a failure fragment with the error
 * description. The three step texts depend on whether the payment is scheduled and whether the
 * method is a card.
 */
package com.elrezo.check.billpay;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Screen;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.Condition;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.confirmation.PaymentResult;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.paymentHub.FreeCreditGuardSuccessFragment;
import com.elrezo.check.billpay.paymentHub.PaymentFailureFragment;
import com.elrezo.check.billpay.paymentHub.PaymentSuccessUpSaleFragment;
import com.elrezo.check.billpay.receipt.BillPayReceiptBean;
import com.elrezo.check.billpay.receipt.ReceiptActivity;
import com.elrezo.check.billpay.transactionFee.TransactionFeeSwitch;
import com.elrezo.check.billpay.transactionFee.TransactionFeeUtils;
import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.TransactionFee;
import com.elrezo.check.marketing.TransactionFeeBean;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.services.backgroundTasksExecution.BackgroundTasksRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfirmPaymentAnimation extends GreenAnimationFragment {

	private static final String LOG_TAG = "PaymentSignatureActivity";
	public static final int PAYMENT_COMPLETED = 873;
	/**
	 * doOnActivityResult shows a toast with the PAYMENT_ERROR_DESC extra only when the result code
	 * equals PAYMENT_FAILED.
	 */
	public static final int PAYMENT_FAILED = -444;
	public static String PAYMENT_RESULT_EXTRA = "PAYMENT_RESULT_EXTRA";
	public static final String PAYMENT_ERROR_DESC = "paymentError";

	private static final SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat("MMM");

	/**
	 * Null until doSuccess stores the server result. The success end listener, the payment method
	 * observer and the Mixpanel report read it through getPaymentResult afterwards.
	 */
	private PaymentResult _paymentResult = null;

	private Animation _updatingAnimationEnter;
	private long _paymentBegin;

	/**
	 * Screen number used to build the enter event name; getEnterProps gives "PV-S85" with this
	 * default, and setScreenNum changes it.
	 */
	private String _screenNum = "S85";
	private String _screenId = "/BillPay/PaymentConfirmation";

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		getMyActivity().setBackEnabled(false);
		super.doOnActivityCreated(savedInstanceState);
		// The task id is put there by getCreationArguments; if the key is absent, Bundle.getInt
		// returns 0.
		int paymentTaskID = getArguments().getInt("PAYMENT_TASK_ID_EXTRA");
		ServiceCaller<PaymentResult> serviceCaller = new ServiceCaller<PaymentResult>() {

			@Override
			public void success(PaymentResult paymentResult) {
				doSuccess(paymentResult);
			}

			@Override
			public void failure(Object data, String description) {
				doFailure(description);
			}
		};
		// The payment itself runs as a background task; this only subscribes to its outcome, which
		// the anonymous caller above forwards to doSuccess or doFailure.
		BackgroundTasksRunner.getInstance(getActivity()).getResult(paymentTaskID,
				serviceCaller, true);
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(),
				shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}

	@Override
	protected String getGreenLabel() {
		// isSchedule is false for a missing when option, so a fragment without that argument shows
		// the paying label.
		boolean schedule = isSchedule();
		return schedule ? ReplacableText.SCHEDULE_YOUR_PAYMENT.getText()
				: ReplacableText.PAYING_YOUR_BILL.getText();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-" + getScreenNum(), getPaymentItemBean());
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored, and nothing is shown.
		if (resultCode == PAYMENT_FAILED) {
			String errorDesc = data.getStringExtra(PAYMENT_ERROR_DESC);
			showError(errorDesc);
		}
	}

	private void showError(String errorDesc) {
		Toast.makeText(getMyActivity(), errorDesc, Toast.LENGTH_LONG).show();

	}

	private void displayedAmountToPay(final TextView textView, final String currency,
			boolean fromReciept, final int transactionFeeDescriptionViewId, final PaymentResult paymentResult) {

		final TextView transactionFeeDescriptionView = (TextView) findViewById(transactionFeeDescriptionViewId);
		BillBean billBean = getPaymentItemBean();
		final String amountToPay;
		if ((getMyActivity().getAmountToPay() == 0) && billBean.isScanned()) {
			amountToPay = "Payment due";
		} else {

			amountToPay = BillRenderUtils.formatAmount(paymentResult.getPaymentAmount(), "$");
		}
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		final PaymentMethodType paymentMethodType = paymentMethodBean.getPaymentMethodType();
		final WhenOption whenOption = getWhenOption();
		final WhenOptionType whenOptionType = whenOption.getType();

		final Double amountToPayDouble = TransactionFeeUtils.getDouble(amountToPay);
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				TransactionFeeBean transactionFeeBean = (data == null) ? null : data
						.getTransactionFeeBean();
				Screen screen;
				if (isSchedule()) {
					screen = Screen.S94;
				} else {
					screen = Screen.S90;
				}
				final TransactionFee transactionFee = (transactionFeeBean == null) ? null
						: transactionFeeBean.getTransactionFee(whenOptionType,
								getPaymentItemBean(), paymentMethodType, screen);
				if ((transactionFee == null)
						|| (TextUtils.isEmpty(paymentResult.getFeeDescription()))) {
					textView.setText(amountToPay);
				} else {
					transactionFeeDescriptionView.setText(paymentResult.getFeeDescription());
					TransactionFeeSwitch transactionFeeSwitch = new TransactionFeeSwitch() {

						@Override
						public void onShow() {
							if (transactionFeeDescriptionView != null) {
								transactionFeeDescriptionView.setVisibility(View.VISIBLE);
							}
							textView.setText(amountToPay);
						}

						@Override
						public void onHide() {
							Double totalFee = transactionFee.getTotalFee(amountToPayDouble);
							String totalValue = TransactionFeeUtils.getTotalValue(currency,
									totalFee, amountToPayDouble.doubleValue());
							findViewInFragmentRootView(transactionFeeDescriptionViewId)
									.setVisibility(View.GONE);
							textView.setText(totalValue);
						}

						@Override
						public void onDefault() {
							onHide();
						}
					};
					TransactionFeeUtils.setAmountValueForTransactionFee(transactionFeeBean,
							getScreenNum(), transactionFeeSwitch);
				}
			}

			@Override
			public void failure(Object data, String description) {
				success(null);
			}
		};
		DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA,
				dataCaller, false);
	}

	private boolean isExpedite() {
		return (getWhenOption() instanceof ExpediteOption);
	}

	private WhenOption getWhenOption() {
		return (WhenOption) getArguments().getSerializable("WHEN_OPTION_EXTRA");
	}

	public static Bundle getCreationArguments(int taskID, WhenOption selectedWhenOption,
			Calendar expediteDateEdit) {
		Bundle bundle = new Bundle();
		// These three keys must match the ones read in doOnActivityCreated, getWhenOption and
		// getScheduleDate; the expedite date is stored under the schedule date key.
		bundle.putInt("PAYMENT_TASK_ID_EXTRA", taskID);
		bundle.putSerializable("WHEN_OPTION_EXTRA", selectedWhenOption);
		bundle.putSerializable("SCHEDULE_DATE_EXTRA", expediteDateEdit);
		return bundle;
	}

	protected void initPaymentRewardHorizontalLabel(double rewardsAmount, TextView textView,
			String receiptNumberOrBlank) {
		ClientLog.d(LOG_TAG, "initPaymentHorizontalLabel " + this.getClass().getSimpleName());
		if (textView != null) {
			// The label is shown only for a non-null, non-empty text; otherwise the view is hidden
			// so no blank row remains.
			String lableText = getPaymentRewardHorizontalLabelText(rewardsAmount,
					receiptNumberOrBlank);
			if ((lableText != null) && (lableText.length() > 0)) {
				textView.setText(lableText);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		} else {
			ClientLog.w(LOG_TAG, "initPaymentHorizontalLabel recieved a null view");
		}
	}

	private void setMethodDescription(PaymentMethodBean methodBean, TextView methodDesc) {
		if (methodDesc != null) {
			methodDesc.setVisibility(View.GONE);
			methodDesc.setText(methodBean.getSubAccountNumber());
			if (methodBean.getSubAccountNumber() != null
					&& !methodBean.getSubAccountNumber().equals("")) {
				methodDesc.setVisibility(View.VISIBLE);
				methodDesc.setText(methodBean.getSubAccountNumber());
			}
		}
	}

	private void setBillerName(TextView billerNameTextView) {
		BillBean billBean = getPaymentItemBean();
		if (billBean != null) {
			String billerName = billBean.getTitle();
			if (billerName != null) {
				billerNameTextView.setText(billerName);
			}
		}
	}

	private MyProgressBar.OnAnimationEndListener getOnAnimationEndListenerSuccess() {
		return new MyProgressBar.OnAnimationEndListener() {

			@Override
			public void onAnimationEnd() {
				// The fragment may already be detached when the animation ends, so no screen is
				// started without an activity.
				BillPayAbstractActivity myActivity = getMyActivity();
				if (myActivity != null) {
					// Both beans are read from the cache only, with no request. A missing bean
					// counts as not eligible, which falls through to the up-sale screen.
					OverviewBean overviewBean = (OverviewBean) DataProvider
							.getInstance(myActivity).getCachedData(Urls.OVERVIEW);
					MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider
							.getInstance(myActivity).getCachedData(Urls.MARKETING_DATA);
					boolean isFreeCreditGuard = (marketingDataBean != null && marketingDataBean
							.isFreeCreditGuard());
					boolean isInEnrollment = (overviewBean != null
							&& overviewBean.getTilesStrip() != null && overviewBean
							.getTilesStrip().hasTile(TilesStripItemType.creditGuard1));
					// The free credit guard screen needs both the marketing flag and a
					// creditGuard1 tile in the overview tiles strip; only the up-sale fragment
					// also receives the payment result.
					if (isFreeCreditGuard && isInEnrollment) {
						Bundle creationArguments = FreeCreditGuardSuccessFragment
								.getCreationArguments(isSchedule(), getScheduleDate());
						FreeCreditGuardSuccessFragment freeCreditGuardSuccessFragment = new FreeCreditGuardSuccessFragment();
						freeCreditGuardSuccessFragment.setArguments(creationArguments);
						myActivity.startFragment(freeCreditGuardSuccessFragment);
					} else {
						Bundle creationArguments = PaymentSuccessUpSaleFragment
								.getCreationArguments(isSchedule(), getScheduleDate(),
										getPaymentResult());
						PaymentSuccessUpSaleFragment paymentSuccessUpSaleFragment = new PaymentSuccessUpSaleFragment();
						paymentSuccessUpSaleFragment.setArguments(creationArguments);
						myActivity.startFragment(paymentSuccessUpSaleFragment);
					}
				}
			}
		};
	}

	private Calendar getScheduleDate() {
		return (Calendar) getArguments().getSerializable("SCHEDULE_DATE_EXTRA");
	}

	private void doSuccess(final PaymentResult paymentResult) {
		// A null result is dropped: nothing is reported, stored or opened.
		if (paymentResult != null) {
			final BillPayAbstractActivity myActivity = getMyActivity();
			final MyProgressBar progress = getProgressBar();
			if (myActivity != null) {
				final BillBean billBean = getPaymentItemBean();
				myActivity.reportEventGoogle("BillPay", isSchedule() ? "/BillPay/ScheduledPaymentSuccess" :"/BillPay/PaymentSuccess", "", 0);
				myActivity.reportBillsPay(getProps("A-S85-PayBill-Success", billBean));
				// Stored before any request below is made, because the end listener and the
				// payment method observer read it through getPaymentResult.
				setPaymentResult(paymentResult);
				
				
				
				// Receipts are fetched fresh only to trigger the Facebook report, with the fee
				// parsed from the result's fee description. Failure calls success(null), and since
				// the bean is never read, the report is sent either way.
				ServiceCaller<ReceiptsBean> caller = new ServiceCaller<ReceiptsBean>() {

					@Override
					public void success(ReceiptsBean receiptsBean) {
						if (billBean != null) {
							double fee = extractFeeFromDescription(paymentResult.getFeeDescription());
							String categoryName = (billBean.getCategory() != null) ? billBean
									.getCategory().getDisplayName() : "UNDEFINED";
							myActivity.reportFacebookPayment(true, billBean.getProviderId(),
									categoryName, fee);
						}
					}

					@Override
					public void failure(Object data, String description) {
						success(null);
					}
				};
				DataProvider.getInstance(getActivity()).getFreshData(Urls.RECEIPTS, caller);
				// The end listener is set before the marketing request whose callback leads to
				// finalizeProgress, so it is already in place when that chain completes.
				progress.setEndListener(getOnAnimationEndListenerSuccess());
				// Whether marketing data arrives or fails, the flow goes on to wait for the
				// updated payment method.
				DataProvider.getInstance(getActivity()).getFreshData(Urls.MARKETING_DATA,
						new ServiceCaller<MarketingDataBean>() {

							@Override
							public void success(MarketingDataBean data) {
								getPaymentMethodFromListAndContinue();
							}

							@Override
							public void failure(Object data, String description) {
								success(null);
							}
						});
				// Lists that the payment changes are refreshed without waiting on them. The
				// account details URL of the paid bill's account is refreshed in a separate call.
				DataProvider.getInstance(getActivity()).refreshData(Urls.BILLS, Urls.OVERVIEW,
						Urls.CASH_SUMMARY, Urls.ALERTS, Urls.PAYMENT_METHODS, Urls.BILLS_HISTORY);
				DataProvider.getInstance(getActivity()).refreshData(
						PIAAccountDetailsActivity.getUrl(getPaymentItemBean().getAccountID()));
			}
		}
	}

	public void reportPaymentToMixPanel(BillPayAbstractActivity myActivity, double rewardAmount,
			PaymentMethodBean paymentMethodBean) {
		// Property keys, including "fee amount;", are sent exactly as written, so editing them
		// changes what the reports contain.
		MixpanelEvent mixpanelEvent = new MixpanelEvent("Hub/Pay confirm success");
		mixpanelEvent.addProp("amount", myActivity.getAmountToPay());
		mixpanelEvent.addProp("fee amount;", myActivity.getFeeAmount());
		// This reads the activity's when option, not the one in this fragment's arguments.
		mixpanelEvent.addProp("WHEN", myActivity.getWhenOption().getFirstLine());
		mixpanelEvent.addProp("payment method", paymentMethodBean.getFirstLine());
		mixpanelEvent.addProp("reward amount", rewardAmount);
		mixpanelEvent.addProp("account name", getPaymentItemBean().getFirstLine());
		mixpanelEvent.addProp("type", getPaymentItemBean().getMixPanelType());
		Reporter.getInstance(myActivity).reportEvent(mixpanelEvent);
	}

	protected void getPaymentMethodFromListAndContinue() {
		final BillPayAbstractActivity activity = getMyActivity();
		// Shared by the observer and the timeout so that finalizeProgress runs once, whichever
		// fires first; getAndSet makes the test and the set one atomic step.
		final AtomicBoolean continued = new AtomicBoolean(false);
		if (activity != null) {
			// Runs on the activity's handler each time the payment methods URI reports a change.
			final ContentObserver observer = new ContentObserver(activity.getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					if (!continued.get()) {
						PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
						PaymentMethodsBean paymentMethods = (PaymentMethodsBean) DataProvider
								.getInstance(getActivity()).getCachedData(Urls.PAYMENT_METHODS);
						// The cached list is searched by the current method's account and
						// sub-account ids. No match means the list has not caught up yet, so the
						// observer keeps waiting.
						PaymentMethodBean bean = ((paymentMethodBean == null) || (paymentMethods == null)) ? null
								: paymentMethods.getBean(paymentMethodBean.getAccountId(),
										paymentMethodBean.getSubAccountId());
						if (bean != null) {
							PaymentResult paymentResult = getPaymentResult();
							// Mixpanel is reported only on this path, with the matched bean from
							// the updated list.
							reportPaymentToMixPanel(activity, paymentResult.getRewardAmount(),
									bean);
							// Unregistered once a match is found. The activity's payment method is
							// replaced, and progress finalized, only if the timeout has not
							// already continued.
							activity.getContentResolver().unregisterContentObserver(this);
							if (!continued.getAndSet(true)) {
								activity.setPaymentMethodBean(bean);
								finalizeProgress();
							}
						}
					}
				}
			};
			activity.getContentResolver().registerContentObserver(
					PIASettingsManager.XML_URIs.PAYMENT_METHODS_URI, false, observer);
			// Called once directly, so a cached list that is already up to date continues at once
			// without waiting for a change notification.
			observer.onChange(true);
			// Continue anyway if the payment methods list is not updated in time
			activity.getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// After 10000 ms the observer is removed. If nothing has continued yet,
					// progress is finalized with the old payment method and no Mixpanel event is
					// sent.
					activity.getContentResolver().unregisterContentObserver(observer);
					if (!continued.getAndSet(true)) {
						finalizeProgress();
					}
				}
			}, 10000);
		} else {
			ClientLog.e(LOG_TAG, "Error onChange called with null activity");
		}
	}

	private double extractFeeFromDescription(String feeDescription) {
		double res = 0.0;
		// Every character except digits and dots is removed, e.g. "Fee: $2.50" becomes "2.50" and
		// parses to 2.5.
		String stripedValue = ((feeDescription != null)) ? feeDescription
				.replaceAll("[^0-9\\.]", "") : null;
		if (!TextUtils.isEmpty(stripedValue)) {
			try {
				res = Double.parseDouble(stripedValue);
			} catch (Exception e) {
				res = 0;
			}
		}
		return res;
	}

	private void doFailure(String description) {
		BillPayAbstractActivity activity = getMyActivity();
		if (activity != null) {
			// A null or empty description is reported as a general failure; any other text is
			// reported as a specific failure.
			if ((description != null) && !description.equals("")) {
				activity.reportBillsPay(getProps("A-S85-PayBill-Failure", getPaymentItemBean()));
			} else {
				activity.reportBillsPay(getProps("A-S85-PayBill-GeneralFailure", getPaymentItemBean()));
			}

			activity.reportEventGoogle("BillPay", "/BillPay/PaymentFailure", "", 0);
			BillBean billBean = getPaymentItemBean();
			if (billBean != null) {
				// The category comes from the mapped provider model here, while the success path
				// uses the bill category; the failure report always passes a fee of 0.
				String categoryName = (billBean.getOrccMappedProviderModel() != null) ? billBean
						.getOrccMappedProviderModel().getDisplayName() : "UNDEFINED";
				activity.reportFacebookPayment(false, billBean.getProviderId(), categoryName, 0);

				MixpanelEvent mixpanelEvent = new MixpanelEvent("Hub/Pay confirm error");
				mixpanelEvent.addProp("error type", description);
				mixpanelEvent.addProp("account name", getPaymentItemBean().getFirstLine());
				mixpanelEvent.addProp("type", getPaymentItemBean().getMixPanelType());
				Reporter.getInstance(activity).reportEvent(mixpanelEvent);
			}
		}
		ClientLog.e(LOG_TAG, "Error! " + description);
		// These refreshes run even without an activity; only opening the failure screen needs one.
		DataProvider.getInstance(getActivity()).refreshData(Urls.BILLS, Urls.OVERVIEW,
				Urls.RECEIPTS);

		// The failure fragment receives the raw description, which may be null or empty.
		Bundle creationArguments = PaymentFailureFragment.getCreationArguments(description);
		PaymentFailureFragment paymentFailureFragment = new PaymentFailureFragment();
		paymentFailureFragment.setArguments(creationArguments);
		if (activity != null) {
			activity.startFragment(paymentFailureFragment);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public String getScreenId() {
		return _screenId;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.confirm_payment_animation;
	}

	public boolean isSchedule() {
		WhenOption whenOption = getWhenOption();
		WhenOptionType type = (whenOption == null) ? null : whenOption.getType();
		// Calling equals on the constant means a null option or a null type yields false.
		boolean schedule = WhenOptionType.SCHEDULE.equals(type);
		return schedule;
	}

	@Override
	protected String getFirstText() {
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		PaymentMethodType paymentMethodType = (paymentMethodBean) != null ? paymentMethodBean.getPaymentMethodType()
				: null;
		String text;
		// Non-card or unknown methods skip the switch; its default case covers card types other
		// than credit, anonymous and debit.
		if ((paymentMethodType == null) || !paymentMethodType.isCard()) {
			text = ReplacableText.S85_SECURING_YOUR_CONNCETION.getText();
		} else {

			switch (paymentMethodType) {
			case CREDIT_CARD:
			case ANONYMOUS_CARD:
				text = ReplacableText.S85_CONTACTING_CREDIT_PROVIDER.getText();
				break;
			case DEBIT_CARD:
				text = ReplacableText.S85_CONTACTING_BANK.getText();
				break;
			default:
				text = ReplacableText.S85_CONTACTING_CARD_PROVIDER.getText();
				break;
			}
		}
		return text;
	}

	@Override
	protected String getSecondText() {
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		PaymentMethodType paymentMethodType = (paymentMethodBean) != null ? paymentMethodBean.getPaymentMethodType()
				: null;
		// Scheduling takes precedence: a scheduled card payment shows the scheduling text, not the
		// verifying text.
		String text = (isSchedule()) ? ReplacableText.SCHEDULING_YOUR_PAYMENT.getText()
				: ((paymentMethodType != null) && paymentMethodType.isCard()) ? ReplacableText.VERIFYING_TRANSACTION
						.getText() : ReplacableText.SENDING_YOUR_PAYMENT.getText();
		return text;
	}

	@Override
	protected String getThirdText() {
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		PaymentMethodType paymentMethodType = (paymentMethodBean) != null ? paymentMethodBean.getPaymentMethodType()
				: null;
		// Same card test as getFirstText: card methods show the initiating text, others and
		// unknown methods show the validating text.
		String text = ((paymentMethodType == null) || !paymentMethodType.isCard()) ? ReplacableText.VALIDATING_YOUR_PAYMENT
				.getText()
				: ReplacableText.INITIATING_BILL_PAYMENT.getText();
		return text;
	}

	public PaymentResult getPaymentResult() {
		return _paymentResult;
	}

	public void setPaymentResult(PaymentResult paymentResult) {
		_paymentResult = paymentResult;
	}

	@Override
	protected int getProgressId() {
		return R.id.payment_progress_billPayProgress;
	}

	/**
	 * This getter and the ones below search the hosting activity's views, not the fragment's root
	 * view, and return null while no activity is attached.
	 */
	@Override
	protected ImageView getMainImageView() {
		return (getMyActivity() != null) ? (ImageView) getMyActivity().findViewById(
				R.id.payment_progress_mainImage) : null;
	}

	@Override
	protected ImageView getThirdImageViView() {
		return (getMyActivity() != null) ? (ImageView) getMyActivity().findViewById(
				R.id.payment_progress_initiatingVi) : null;
	}

	@Override
	protected ImageView getSecondImageViView() {
		return (getMyActivity() != null) ? (ImageView) getMyActivity().findViewById(
				R.id.payment_progress_verifyingVi) : null;
	}

	@Override
	protected ImageView getFirstImageViView() {
		return (getMyActivity() != null) ? (ImageView) getMyActivity().findViewById(
				R.id.payment_progress_contactingVi) : null;
	}

	@Override
	protected TextView getThirdTextView() {
		return (getMyActivity() != null) ? (TextView) getMyActivity().findViewById(
				R.id.payment_progress_initiating) : null;
	}

	@Override
	protected TextView getSecondTextView() {
		return (getMyActivity() != null) ? (TextView) getMyActivity().findViewById(
				R.id.payment_progress_verifying) : null;
	}

	@Override
	protected TextView getFirstTextView() {
		return (getMyActivity() != null) ? (TextView) getMyActivity().findViewById(
				R.id.payment_progress_contacting) : null;
	}

	@Override
	protected int getMainImageId() {
		return R.drawable.processing_envelope;
	}

	@Override
	public String getBillpayTag() {
		return ConfirmPaymentAnimation.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	public long getPaymentBegin() {
		return _paymentBegin;
	}

	public void setPaymentBegin(long paymentBegin) {
		_paymentBegin = paymentBegin;
	}

	public String getScreenNum() {
		return _screenNum;
	}

	public void setScreenNum(String screenNum) {
		_screenNum = screenNum;
	}

	@SuppressWarnings("unused")
	private void handleCancelClick() {
		getMyActivity().reportBillsPay(
				getProps("A-" + getScreenNum() + "-Cancel", getPaymentItemBean()));
		ClientLog.i(LOG_TAG, "showReceipt called");
		final Dialog dialog = new ProcessingDialog(getMyActivity(),
				ReplacableText.PROCESSING.getText());
		dialog.show();
		ServiceCaller<ReceiptsBean> caller = new ServiceCaller<ReceiptsBean>() {

			@Override
			public void success(ReceiptsBean data) {
				BillPayReceiptBean receipt = data.getReceipt(getPaymentResult().getReferenceId());
				final BillPayAbstractActivity myActivity = getMyActivity();
				if ((receipt != null) && (myActivity != null)) {
					dialog.dismiss();
					Intent intent = ReceiptActivity.getCreationIntent(myActivity, receipt);
					startActivityForResult(intent, 0);
					myActivity.finish();
				} else {
					String errorMessage = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
							.getText();
					failure(null, errorMessage);
				}
			}

			@Override
			public void failure(Object data, String description) {
				dialog.dismiss();
				ClientLog.e(LOG_TAG, "failed to get receipts afetr cancel click");
			}
		};
		Condition<ReceiptsBean> cacheCondition = new Condition<ReceiptsBean>() {

			@Override
			public boolean satisfied(ReceiptsBean data) {
				return ((data != null) && (data
						.getReceipt(getPaymentResult().getReferenceId()) != null));
			}
		};
		DataProvider.getInstance(getActivity()).getFreshData(Urls.RECEIPTS, caller, cacheCondition);
	}
}
