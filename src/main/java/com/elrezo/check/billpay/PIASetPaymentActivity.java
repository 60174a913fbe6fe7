/*
 * Lets the user pick how much to pay on a bill: the full amount due, the minimum due, or a typed
 * "other amount". doOnActivityCreated builds the preset rows first, and their visibility flags
 * decide whether the other-amount row shares the list or opens at once in edit mode. They also
 * decide the reported screen names. Every choice goes through doPayment, which stores the amount
 * on the hosting activity and starts the confirm fragment, sometimes after a good-funds dialog. A
 * text watcher keeps typed input in a "$" format and prefetches the hub. A runnable defers the
 * keyboard until the green header animation ends.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Limitation;
import com.elrezo.android.constants.Screen;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.dialogs.GoodFundsScreen84A;
import com.elrezo.check.billpay.dialogs.GoodFundsScreenAbstractDialog;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodStatus;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.transactionFee.TransactionFeeSwitchStatus;
import com.elrezo.check.billpay.transactionFee.TransactionFeeUtils;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.TransactionFee;
import com.elrezo.check.marketing.TransactionFeeBean;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

public class PIASetPaymentActivity extends BillPayFragment implements Reportable {

	static String LOG_TAG = PIASetPaymentActivity.class.getSimpleName();

	/**
	 * Work to run when the green header animation ends; showOnlyOtherAmount sets it when the
	 * keyboard must wait for the animation.
	 */
	private Runnable _greenLableAnimationEndAction;

	private Animation.AnimationListener _greenLableAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Read through the getter when the animation ends, so the most recently set runnable
			// is used; when none has been set, nothing happens.
			Runnable greenLableAnimationEndAction = getGreenLableAnimationEndAction();
			if (null != greenLableAnimationEndAction) {
				greenLableAnimationEndAction.run();
			}
		}
	};

	/**
	 * Dialog shown when a good-funds warning applies; the OK listener sets it back to null, so the
	 * dialog's action runs once.
	 */
	private GoodFundsScreenAbstractDialog _goodFundsDialog;

	/**
	 * True only when initMinPaymentDue found a positive minimum due and showed its row.
	 */
	private boolean _shouldShowMinAmount;
	/**
	 * Set by initPaymentDue: true for scanned bills and for non-payee bills with a positive first
	 * value.
	 */
	private boolean _shouldShowAmount;
	/**
	 * True while the other-amount editor is open and preset rows exist, so Back returns to the row
	 * list instead of leaving the screen.
	 */
	private boolean _backToOthers;

	/**
	 * Set when doPayment goes straight to confirmation and cleared in onResume; the deferred
	 * keyboard checks it so it does not open after the user has moved on.
	 */
	private boolean _nextClicked;

	/**
	 * The watcher that is currently attached, kept so showOnlyOtherAmount can remove it before
	 * adding a new one; otherwise repeated calls would stack watchers that all rewrite the text.
	 */
	private TextWatcher _amountTextWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView");
		View v = inflater.inflate(R.layout.set_payment, container, false);

		// The superclass is called for its side effects only; its returned view is ignored and the
		// inflated set_payment layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);

		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		super.doOnActivityCreated(bundle);
		ClientLog.d(LOG_TAG, "doOnActivityCreated");

		// May be null when the marketing data is not cached; initTransactionFee treats a null bean
		// as having no fee.
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider
				.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);

		BillBean billBean = getPaymentItemBean();

		// Order matters: initPaymentDue and initMinPaymentDue set the two visibility flags that
		// initOtherPaymentDue reads to choose its mode.
		hubPreLoadCache();
		initPaymentDue(billBean);
		initMinPaymentDue(billBean);
		// true here makes the keyboard wait for the header animation when the editor opens
		// straight away.
		initOtherPaymentDue(billBean, true);
		initTransactionFee(marketingDataBean);

	}

	@Override
	public void onResume() {
		super.onResume();
		_nextClicked = false;
	}

	/**
	 * Starts a hub preload request; success only logs the elapsed time in milliseconds, and
	 * failure is ignored.
	 */
	public void hubPreLoadCache() {
		ClientLog.w(LOG_TAG, "call to requestHubPreLoad start");
		final long start = System.currentTimeMillis();
		APIManager.requestHubPreLoad(getMyActivity(),
				new ServiceCaller<Object>() {

					@Override
					public void success(Object data) {
						final long diff = System.currentTimeMillis() - start;
						ClientLog.w(LOG_TAG, "call to requestHubPreLoad took "
								+ diff + " ms");
					}

					@Override
					public void failure(Object data, String description) {

					}

				});
	}

	/**
	 * Scanned bills always show this row with no amount text, and their click passes getFirstValue
	 * (possibly null) to doPayment. Other bills hide the row when that value is null, zero or
	 * negative, or when the bill is a payee. Example: first value 250 and second value 25 show the
	 * statement-balance label with 250 formatted.
	 */
	private void initPaymentDue(BillBean paymentItemBean) {
		ClientLog.d(LOG_TAG, "initPaymentDue");
		View layout = getMyActivity().findViewById(
				R.id.screen_70_payment_due);
		final Double amountDue = paymentItemBean.getFirstValue();
		View image = layout
				.findViewById(R.id.screen_70_list_item_circle_icon);
		image.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.green_circled_arrow));
		String firstline = null;
		TextView secondLineLabelView = (TextView) layout
				.findViewById(R.id.secondLineLabel);
		if (paymentItemBean.isScanned()) {
			firstline = ReplacableText.PAYMENT_DUE.getText();
			((TextView) layout.findViewById(R.id.firstLineLabel)).setText(firstline);

			secondLineLabelView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			_shouldShowAmount = true;
		}

		else {
			if (amountDue == null || amountDue <= 0 || paymentItemBean.isPayee()) {
				layout.setVisibility(View.GONE);
				_shouldShowAmount = false;

			} else {
				// Prefetches hub data for this amount before the user taps the row.
				getMyActivity().preFetchHub(amountDue);
				firstline = ReplacableText.PAYMENT_DUE.getText();
				Double minAmountDue = paymentItemBean.getSecondValue();
				if (null != minAmountDue && minAmountDue > 0) {
					firstline = ReplacableText.STATEMENT_BALANCE.getText();
				}
				((TextView) layout.findViewById(R.id.firstLineLabel)).setText(firstline);

				String displayValue = BillRenderUtils.formatAmount(amountDue,
						paymentItemBean.getCurrency());
				secondLineLabelView.setText(displayValue);
				layout.setVisibility(View.VISIBLE);
				_shouldShowAmount = true;
			}
		}

		// The label text becomes the reported payment-amount type for this row.
		final String type = firstline;
		layout.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPayment(amountDue, type);
			}
		});
	}

	/**
	 * Shows the minimum-due row only for a positive second value; otherwise it hides the row and
	 * clears the flag that getScreen and getBatchReportScreenName read.
	 */
	private void initMinPaymentDue(BillBean paymentItemBean) {
		ClientLog.d(LOG_TAG, "init_min_payment_due");

		View layout = getMyActivity().findViewById(
				R.id.screen_70_min_payment_due);

		final Double minAmountDue = paymentItemBean.getSecondValue();
		if (null == minAmountDue || minAmountDue <= 0) {
			layout.setVisibility(View.GONE);
			_shouldShowMinAmount = false;
		} else {
			getMyActivity().preFetchHub(minAmountDue);
			String firstline = ReplacableText.MINIMUM_DUE.getText();
			((TextView) layout.findViewById(R.id.firstLineLabel)).setText(firstline);

			String displayValue = BillRenderUtils.formatAmount(minAmountDue,
					paymentItemBean.getCurrency());
			TextView secondLineLabelView = (TextView) layout
					.findViewById(R.id.secondLineLabel);
			secondLineLabelView.setText(displayValue);

			View image = layout
					.findViewById(R.id.screen_70_list_item_circle_icon);
			image.setBackgroundDrawable(getActivity().getResources().getDrawable(
					R.drawable.green_circled_arrow));

			layout.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					doPayment(minAmountDue, "minimum due");

				}
			});
			layout.setVisibility(View.VISIBLE);
			_shouldShowMinAmount = true;
		}
	}

	/**
	 * Must run after both preset rows are set up. With any preset row visible, the row is labelled
	 * "other amount" and waits for a tap; with none, it is labelled "amount to pay" and opens
	 * directly in edit mode.
	 */
	private void initOtherPaymentDue(BillBean billBean, boolean waitForGreenAnimation) {
		ClientLog.d(LOG_TAG, "init_other_payment_due");
		View layout = getMyActivity().findViewById(
				R.id.screen_70_other_amount);
		String firstline = ReplacableText.OTHER_AMOUNT.getText();
		if (_shouldShowAmount || _shouldShowMinAmount) {
			showOtherAsWell();
		} else {
			firstline = ReplacableText.AMOUNT_TO_PAY.getText();
			showOnlyOtherAmount(waitForGreenAnimation);
		}
		((TextView) layout.findViewById(R.id.firstLineLabel)).setText(firstline);

	}

	/**
	 * Returns to list mode: the edit box is cleared and hidden, Next is hidden, and tapping the
	 * row opens the editor. _backToOthers is cleared so a later Back goes to the superclass.
	 */
	private void showOtherAsWell() {
		ClientLog.d(LOG_TAG, "ShowOtherAsWell");
		_backToOthers = false;

		findViewInFragmentRootView(R.id.screen_70_next_button).setVisibility(View.GONE);
		
		View layout = getMyActivity().findViewById(
				R.id.screen_70_other_amount);

		final EditText amountEditText = (EditText) layout
				.findViewById(R.id.amountEditBox);
		amountEditText.setText("");
		amountEditText.setVisibility(View.GONE);

		layout.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOnlyOtherAmount(false);

			}
		});
		ViewUtil.hideKeyboard(getActivity(), amountEditText);
		if (_shouldShowAmount)
			getMyActivity().findViewById(
					R.id.screen_70_payment_due).setVisibility(View.VISIBLE);
		if (_shouldShowMinAmount)
			getMyActivity().findViewById(
					R.id.screen_70_min_payment_due).setVisibility(
					View.VISIBLE);

	}

	/**
	 * Switches the other-amount row into edit mode: preset rows are hidden, the edit box gets a
	 * new watcher and is cleared, and Next is wired to the same parse-and-pay logic as the
	 * keyboard action.
	 */
	protected void showOnlyOtherAmount(boolean waitForGreenAnimation) {
		View layout = getMyActivity().findViewById(
				R.id.screen_70_other_amount);

		// Recomputes the fee text from the cached marketing data each time the editor opens.
		initTransactionFee();
		final EditText amountEditText = (EditText) layout
				.findViewById(R.id.amountEditBox);

		amountEditText
				.setOnEditorActionListener(new OnEditorActionNoDown() {

					@Override
					public boolean onEditorAction(TextView v) {
						ViewUtil.hideKeyboard(
								PIASetPaymentActivity.this.getActivity(), v);
						// The watcher prefixes "$", so it is stripped before parsing; a bare "$"
						// becomes empty and is skipped.
						String amountString = v.getText().toString()
								.replace("$", "");
						if (!TextUtils.isEmpty(amountString)) {
							Double amount = Double.valueOf(amountString);
							doPayment(amount, "other amount");
						}
						return true;
					}
				});

		amountEditText.removeTextChangedListener(_amountTextWatcher);
		_amountTextWatcher = getTextWatcher();
		amountEditText.addTextChangedListener(_amountTextWatcher);
		// Cleared after the watcher is attached; empty text passes through the watcher without any
		// rewrite.
		amountEditText.setText("");
		ClientLog.d(LOG_TAG, "ShowOnlyOtherAmount");

		if (_shouldShowAmount || _shouldShowMinAmount)
			_backToOthers = true;

		// Removes the row's click listener so taps inside the editor do not reopen it.
		layout.setOnClickListener(null);
		getMyActivity().findViewById(
				R.id.screen_70_payment_due).setVisibility(View.GONE);
		getMyActivity().findViewById(
				R.id.screen_70_min_payment_due).setVisibility(View.GONE);
		amountEditText.setVisibility(View.VISIBLE);

		View nextButton = findViewById(R.id.screen_70_next_button);
		nextButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtil.hideKeyboard(getActivity(), v);
				String amountString = amountEditText.getText().toString()
						.replace("$", "");
				if (!TextUtils.isEmpty(amountString)) {
					Double amount = Double.valueOf(amountString);
					doPayment(amount, "other amount");
				}
				
			}
		});
		findViewInFragmentRootView(R.id.screen_70_next_button).setVisibility(View.VISIBLE);
		amountEditText.requestFocus();
		// When waiting, the keyboard appears only at animation end, and only if the fragment still
		// has an activity, is resumed and _nextClicked is false.
		if (waitForGreenAnimation) {
			setGreenLableAnimationEndAction(new Runnable() {

				@Override
				public void run() {
					FragmentActivity activity = getActivity();
					if (null != activity && isResumed() && !_nextClicked) {
						ViewUtil.showKeyboard2(activity);
					}
				}
			});
		} else {
			ViewUtil.showKeyboard2(getActivity());
		}

	}

	protected void initTransactionFee() {
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(getActivity())
				.getCachedData(Urls.MARKETING_DATA);
		initTransactionFee(marketingDataBean);
	}

	/**
	 * Looks up the fee for the bill, the payment method type (UNKNOWN when no method is set) and
	 * the current screen. Both fee views start INVISIBLE, and only the SHOW switch status reveals
	 * them. For scanned bills the top view is set to GONE instead, so its space collapses.
	 */
	public void initTransactionFee(MarketingDataBean marketingDataBean) {
		TransactionFeeBean transactionFeeBean = null;
		if (null != marketingDataBean) {
			transactionFeeBean = marketingDataBean.getTransactionFeeBean();
		}
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		PaymentMethodType paymentMethodType = paymentMethodBean == null ? PaymentMethodType.UNKNOWN :
				paymentMethodBean.getPaymentMethodType();
		TransactionFee transactionFee = (transactionFeeBean == null) ? null : transactionFeeBean
				.getTransactionFee(WhenOptionType.UNKNOWN, getPaymentItemBean(), paymentMethodType, getScreen());

		TextView transactionFeeLayout = (TextView) getMyActivity().findViewById(R.id.transactionFeeLayout);
		TextView bottomTransactionFee = (TextView) getMyActivity().findViewById(R.id.screen_70_bottom_transaction_fee);

		transactionFeeLayout.setVisibility(View.INVISIBLE);
		bottomTransactionFee.setVisibility(View.INVISIBLE);

		// The short description depends on the amount currently stored on the hosting activity.
		String feeDescription = transactionFee == null ? null : transactionFee.getDescription(getMyActivity()
				.getAmountToPay());
		String feeDescriptionLong = transactionFee == null ? null : transactionFee.getDescriptionLong();

		boolean scanned = getPaymentItemBean() != null && getPaymentItemBean().isScanned();
		if (!TextUtils.isEmpty(feeDescription)) {
			TransactionFeeSwitchStatus switchStatus = TransactionFeeUtils.getSwitchStatus(
					getBatchReportScreenName(), getActivity(), marketingDataBean);
			switch (switchStatus) {
				case SHOW:
					transactionFeeLayout.setText(feeDescription);
					bottomTransactionFee.setText(feeDescriptionLong);
					transactionFeeLayout.setVisibility(View.VISIBLE);
					bottomTransactionFee.setVisibility(View.VISIBLE);
					break;
				case HIDE:
				case DEFAULT:
					transactionFeeLayout.setVisibility(scanned ? View.GONE : View.INVISIBLE);
					bottomTransactionFee.setVisibility(View.INVISIBLE);
					break;
				// Any other status leaves both views INVISIBLE, as set above.
				default:
					break;
			}
		} else {
			transactionFeeLayout.setVisibility(scanned ? View.GONE : View.INVISIBLE);
		}
	}

	@Override
	public String getBillpayTag() {
		return PIASetPaymentActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	/**
	 * In the editor with preset rows present, Back restores the list and reports the event as
	 * handled; otherwise the superclass decides.
	 */
	@Override
	public boolean onBackPressed() {
		EditText amountEditText = (EditText) (findViewInFragmentRootView(R.id.amountEditBox));
		ViewUtil.hideKeyboard(getMyActivity(), amountEditText);
		boolean handled = true;
		if (_backToOthers) {
			showOtherAsWell();
		} else {
			handled = super.onBackPressed();
		}
		return handled;

	}

	// Keeps the amount field in "$" format with at most two decimals
	private TextWatcher getTextWatcher() {
		TextWatcher textWatcher = new TextWatcher() {
			EditText _amount;

			{
				// Looks up the edit box once, when the watcher is created, and rewrites that view.
				BillPayAbstractActivity myActivity = getMyActivity();
				int amountId = R.id.amountEditBox;
				_amount = (EditText) myActivity.findViewById(amountId);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				_amount.setTypeface(Typeface.DEFAULT_BOLD);
				// Detached while rewriting so setText does not re-enter this method; it is
				// re-attached at the end. Each rewrite therefore happens once per user edit.
				_amount.removeTextChangedListener(this);
				String string = s.toString();
				if (!TextUtils.isEmpty(string)) {
					// Example: "$05" becomes "$5".
					if (string.matches("\\$0[1-9].*")) {
						// begins with $0[1-9]
						string = string.replaceFirst("0", "");
						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());
					} else if (string.matches("\\$0{2,}.*")) {
						string = string.replaceFirst("0{2,}", "0");
						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());

					} else if (string
							.matches("\\$[0-9]+(\\.[0-9]{0,2})?")) {
						// do nothing
					} else if (string.matches("\\$[0-9]+\\.[0-9]{3,}")) {
						string = string.substring(0, string.length() - 1);
						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());
					} else if (string.startsWith(".")) {
						string = "$0.";
						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());
					} else if (string.startsWith("$.")) {
						if (string.matches("\\$\\.[0-9]{0,2}?")) {
							string = "$0." + string.substring(2);
						} else {
							string = "$0.";
						}

						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());

					} else if (!string.startsWith("$")) {
						string = "$"
								+ (string.matches("[0-9]+(\\.[0-9]{0,2})?") ? string
										: "");
						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());
					} else {
						string = "$";
						_amount.setText(string);
						_amount.setSelection(_amount.getText().toString()
								.length());
					}
				}
				if (!TextUtils.isEmpty(string)) {
					// A failed parse, for example of a bare "$", leaves the amount at 0, so no
					// prefetch happens.
					Double amount = 0d;
					try {
						amount = Double.valueOf(string.replace("$", ""));
					} catch (Exception ex) {

					}
					if (amount > 0) {
						getMyActivity().preFetchHub(amount);
					}
				}
				_amount.addTextChangedListener(this);
			}
		};
		return textWatcher;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentAmount";
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-" + getBatchReportScreenName(), getPaymentItemBean());
	}

	@Override
	protected String getGreenLabel() {
		return "How much would you like to pay?";
	}

	/**
	 * A 1000 ms view lock ignores quick repeat taps. A scanned bill with no amount goes to
	 * confirmation with 0. Other null or non-positive amounts are ignored. Inside
	 * PaymentHubActivity the amount goes straight to confirmation. Otherwise the good-funds dialog
	 * shows only when the popup is not hidden, the method status is good funds, and the bill is
	 * not local.
	 */
	private void doPayment(Double amount, String type) {
		if (!ViewUtil.checkAndDisableView(getView(), 1000)) {
			return;
		}
		ClientLog.i(LOG_TAG, "doPayment");
		BillBean billBean = getPaymentItemBean();
		BillPayAbstractActivity myActivity = getMyActivity();
		// Only the full-due row of a scanned bill passes a null amount, so this is that row's
		// path.
		if (billBean != null && billBean.isScanned() && null == amount) {
			myActivity.setAmountToPay(0d);
			myActivity.startConfirmFragment();
			return;
		}

		if (null == amount || amount <= 0) {
			return;
		}
		// Read before the hub check, although only the non-hub path uses it.
		boolean hideGoodFundsPopup = LimitationsManager.getScreenStatusBoolean(Limitation.HideGoodFundsPopup);
		final PaymentMethodBean methodBean = getPaymentMethodBean();
		PaymentMethodStatus paymentMethodStatus = null;
		if (methodBean != null) {
			paymentMethodStatus = methodBean.getPaymentMethodStatus();
		}
		if (myActivity instanceof PaymentHubActivity) {
			myActivity.setAmountToPay(amount);
			myActivity.startConfirmFragment();
			return;
		}

		if (hideGoodFundsPopup || paymentMethodStatus == null
				|| !paymentMethodStatus.isGoodFunds()
				|| billBean.isLocalBill()) {
			BillBean paymentItemBean = getPaymentItemBean();
			MixpanelEvent me = new MixpanelEvent("Hub/Payment amount");
			me.addProp("payment amount type", type).addProp(
					"payment amount",
					paymentItemBean.isScanned() ? -1d :
							amount);
			Reporter.getInstance(myActivity).reportEvent(me);
			myActivity.setAmountToPay(amount);
			myActivity.startConfirmFragment();
			// Set only on this direct path, so a keyboard runnable that is still pending stays
			// closed.
			_nextClicked = true;
			return;
		}

		// The amount reaches confirmation only when the dialog's OK button is pressed.
		_goodFundsDialog = new GoodFundsScreen84A(myActivity,
				getDialogOkListener(amount));
		_goodFundsDialog.show();

	}

	private View.OnClickListener getDialogOkListener(final Double amountToPay) {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the first tap the field is null, so later taps do nothing.
				if (null != _goodFundsDialog) {

					_goodFundsDialog.reportEvent("A",
							"OK");
					_goodFundsDialog.dismiss();
					_goodFundsDialog = null;
					getMyActivity().setAmountToPay(amountToPay);
					getMyActivity().startConfirmFragment();

				}
			}
		};
		return result;
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		// Passes the animation listener so a deferred keyboard action runs when the header
		// animation ends.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}

	/**
	 * Returns "S70" when only the full-due row shows, "S70-CreditCard" when the minimum-due row
	 * shows, and "S70-AmountToPay" when neither shows.
	 */
	@Override
	public String getBatchReportScreenName() {
		String res = "S70";
		if (_shouldShowAmount || _shouldShowMinAmount) {
			if (_shouldShowMinAmount)
				res += "-CreditCard";
		} else {
			res += "-AmountToPay";
		}
		ClientLog.d(LOG_TAG, "getScreenName returns " + res);
		return res;
	}

	/**
	 * Uses the same mapping as getBatchReportScreenName, expressed as Screen values; the fee
	 * lookup depends on it.
	 */
	public Screen getScreen() {
		Screen res = Screen.S70;
		if (!_shouldShowAmount && !_shouldShowMinAmount) {
			res = Screen.S70AmountToPay;
		} else if (_shouldShowMinAmount) {
			res = Screen.S70CreditCard;
		}
		ClientLog.d(LOG_TAG, "getScreenName returns " + res);
		return res;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		// Returns null when no bill is set.
		BillBean paymentItemBean = getPaymentItemBean();
		return paymentItemBean == null ? null : paymentItemBean.getTrackingID();
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public Animation.AnimationListener getGreenLableAnimationListener() {
		return _greenLableAnimationListener;
	}

	public Runnable getGreenLableAnimationEndAction() {
		return _greenLableAnimationEndAction;
	}

	public void setGreenLableAnimationEndAction(Runnable greenLableAnimationEndAction) {
		this._greenLableAnimationEndAction = greenLableAnimationEndAction;
	}

}
