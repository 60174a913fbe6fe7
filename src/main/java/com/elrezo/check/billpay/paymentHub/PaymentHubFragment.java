/*
 * Shows a payment confirmation screen built from the PaymentHubBean in the fragment arguments,
 * with rows for payment method, amount, timing and fee, plus a pay button. Each row's edit button
 * and the pay button first reload the bill and payment method from the server through syncBeans,
 * then run their action: open an edit screen, or, for pay, open card configuration, a warning
 * dialog or doPayment. doPayment starts a background MakePaymentTask and moves to a confirmation
 * animation fragment that carries the task id. Error text on a row or a missing fee disables the
 * pay button, and missing or invalid input closes the activity.
 */
package com.elrezo.check.billpay.paymentHub;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.interrupt.ReceiptInterruptHandler;
import com.elrezo.android.interrupt.builder.ReceiptInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillRenderUtils;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.ConfirmPaymentAnimation;
import com.elrezo.check.billpay.PIASetPaymentActivity;
import com.elrezo.check.billpay.PaymentValidationDialog;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.confirmation.MakePaymentTask;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodConfigurationScreenSelector;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.billpay.schedule.AlreadyScheduledDialog;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenToPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.services.backgroundTasksExecution.BackgroundTasksRunner;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class PaymentHubFragment extends BillPayFragment implements Reportable {

	/**
	 * Bundle key under which getCreationArguments stores the PaymentHubBean and getPaymentHubBean
	 * reads it back.
	 */
	public static final String PAYMENT_HUB_BEAN_EXTRA = "PAYMENT_HUB_BEAN_EXTRA";

	private final static String LOG_TAG = PaymentHubFragment.class
			.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and returned even when the input is rejected, because
		// onInvalidInput finishes the activity instead of replacing the view.
		View layout = inflater.inflate(R.layout.confirm_payment_new_layout,
				container, false);
		PaymentHubBean paymentHubBean = getPaymentHubBean();
		if (paymentHubBean == null) {
			// A missing bean is reported with the fixed code 9999, so the toast reads "Error #9999
			// ..." and the activity finishes. In this branch super.onCreateView is not called.
			onInvalidInput(9999);
		} else {
			// validateInput returns a positive error code when the bean is unusable and zero or
			// less when it is valid. For example, a result of 3 logs "InputError-3" and shows
			// "Error #3 " before the standard difficulty message.
			int validateInputResult = paymentHubBean.validateInput();
			if (validateInputResult > 0) {
				onInvalidInput(validateInputResult);
			} else {
				populateView(layout, paymentHubBean);
			}
			// Reached for both valid and invalid beans, but only when a bean is present.
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return layout;
	}

	/**
	 * Logs the code, reports it as an "InputError-<code>" event, shows a long toast prefixed with
	 * the code, then finishes the hosting activity, which ends this whole screen.
	 */
	private void onInvalidInput(int validateInputResult) {
		ClientLog.e(LOG_TAG, "InputError-" + validateInputResult);
		reportEvent("InputError-" + validateInputResult);
		String msg = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
				.getText();
		msg = "Error #" + validateInputResult + " " + msg;
		Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG).show();
		// The toast is shown before finish, so the message is still displayed after the activity
		// closes.
		getMyActivity().finish();
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		super.doOnActivityCreated(bundle);
		ViewUtil.hideKeyboard(this);
	}

	private void populateView(View layout, PaymentHubBean paymentHubBean) {
		layout.findViewById(R.id.confirm_payment_new_layout).setVisibility(
				View.VISIBLE);
		initRows(layout, paymentHubBean);
		// Applied after the rows are filled, so it covers every text view that initRows set.
		FontUtils.setRobotoFont(getActivity(), layout);
	}

	/**
	 * The call order matters: initTransactionFee and initRow may disable the pay button, and
	 * initPayButton only attaches a listener, so an earlier disable stays in effect.
	 */
	private void initRows(View layout, PaymentHubBean paymentHubBean) {
		boolean hasPaymentMethode = hasPaymentMethode(paymentHubBean);
		initPaymentMethodRow(layout, paymentHubBean, hasPaymentMethode);
		initAmountRow(layout, paymentHubBean);
		initWhenRow(layout, paymentHubBean);
		initTransactionFee(layout, paymentHubBean);
		initPayButton(layout);
	}

	/**
	 * True only when the method element exists, has a first line, and that line's text is
	 * non-empty.
	 */
	private boolean hasPaymentMethode(PaymentHubBean paymentHubBean) {
		PaymentMethodElementBean paymentMethodElementBean = paymentHubBean
				.getPaymentMethodElementBean();
		return (paymentMethodElementBean != null)
				&& (paymentMethodElementBean.getFirstLine() != null)
				&& paymentMethodElementBean.getFirstLine().getText()
						.length() > 0;
	}

	private void initPaymentMethodRow(View layout,
			final PaymentHubBean paymentHubBean, boolean hasPaymentMethod) {
		// Refreshes the beans through syncBeans, then loads the payment methods list and marketing
		// data in sequence, and opens whichever screen PaymentMethodsScreensSelector picks for
		// them.
		Runnable editAction = new Runnable() {
			public void run() {
				reportEvent("EditPayment");
				reportMixPanelEdit("Payment method");
				DataProvider.getInstance(getActivity()).getDataFromWeb(
						Urls.PAYMENT_METHODS,
						new ServiceCaller<PaymentMethodsBean>() {
							public void success(
									final PaymentMethodsBean paymentMethodsBean) {
								ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
									public void success(MarketingDataBean data) {
										PaymentMethodsScreensSelector screensSelector = new PaymentMethodsScreensSelector(
												getMyActivity(),
												getPaymentItemBean(),
												paymentMethodsBean, data);
										BillPayFragment fragment = screensSelector
												.getScreen();
										getMyActivity().startFragment(fragment);
									}
									@Override
									public void failure(Object data,
											String description) {
										// A failed marketing data request falls back to success
										// with null data, so the method selection screen still
										// opens, just without marketing data.
										success(null);
									}
								};
								DataProvider.getInstance(getActivity())
										.getDataFromWeb(Urls.MARKETING_DATA,
												dataCaller);
							};
							@Override
							public void failure(Object data,
									final String description) {
								// A failed payment methods request is only logged, so the edit tap
								// has no visible effect once the sync dialog closes.
								ClientLog.e(LOG_TAG,
										"get payment methods faild");
							}
						});
			};
		};
		// Without a payment method, initRow is skipped for this row, so the row keeps its layout
		// defaults and gets no edit listener. Only an error event is reported.
		if (hasPaymentMethod) {
			initRow(layout, paymentHubBean.getPaymentMethodElementBean(),
					R.id.confirm_payment_new_method, editAction);
		} else {
			reportEvent("Error-NoPaymentMethode");
		}

	}

	protected void initAmountRow(View layout,
			final PaymentHubBean paymentHubBean) {
		initRow(layout, paymentHubBean.getPaymentDueElementBean(),
				R.id.confirm_payment_new_amount, new Runnable() {
					public void run() {
						reportEvent("EditAmount");
						reportMixPanelEdit("amount");
						// The amount edit screen is started without arguments. It works from the
						// beans that syncBeans has just stored on the activity.
						BillPayFragment fragment = new PIASetPaymentActivity();
						getMyActivity().startFragment(fragment);
					};
				});
	}

	protected String getAmountHeaderText() {
		return ReplacableText.CONFIRM_PAYMENT_NEW__AMOUNT.getText();
	}

	protected void initWhenRow(View layout,
			final PaymentHubBean paymentHubBean) {

		PaymentTimingElementBean paymentTimingElementBean = paymentHubBean
				.getPaymentTimingElementBean();
		initRow(layout, paymentTimingElementBean,
				R.id.confirm_payment_new_when, new Runnable() {
					public void run() {
						// WhenToPayFragment is built from the validate-payment result. When that
						// result is absent, the user gets the generic difficulty toast instead of
						// a new screen.
						ValidatePaymentResultBean validatePaymentResultBean = (paymentHubBean != null) ? paymentHubBean.getValidatePaymentResultBean() : null;
						if (validatePaymentResultBean != null){
							reportEvent("EditTiming");
							reportMixPanelEdit("when");
							BillPayFragment fragment = new WhenToPayFragment();
							fragment.setArguments(WhenToPayFragment
									.getCreationArguments(validatePaymentResultBean));
							getMyActivity().startFragment(fragment);
						}else{
							reportEvent("Error-ValidatePaymentResultEmpty");
							String text = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
							Toast.makeText(getMyActivity(),  text, Toast.LENGTH_LONG).show();
						}
					};
				});
	}

	protected void initTransactionFee(View layout,
			final PaymentHubBean paymentHubBean) {
		ClientLog.i(LOG_TAG, "initTransactionFee");
		TextView transactionFeeView = (TextView) layout
				.findViewById(R.id.confirm_payment_new_transaction_fee_description);
		ImageView transactionFeeImageView = (ImageView) layout
				.findViewById(R.id.confirm_payment_new_transaction_fee_description_icon);
		View EditButton = layout
				.findViewById(R.id.confirm_payment_new_transaction_fee_edit_button);
		PaymentFeeElementBean paymentFeeElementBean = paymentHubBean
				.getPaymentFeeBean();
		// The fee message stays null when the fee element has no first line, which sends it down
		// the empty-fee path below.
		String transactionFeeMessage = null;
		if(paymentFeeElementBean.getFirstLine() != null){
			transactionFeeMessage = paymentFeeElementBean.getFirstLine().getText();
		}
		
		// With no fee text the user cannot pay: the info icon is hidden and the pay button is
		// disabled. The fee edit button is left as laid out.
		if (TextUtils.isEmpty(transactionFeeMessage)) {
			ClientLog.e(LOG_TAG, "Did not recieve fee from server");
			transactionFeeImageView.setVisibility(View.GONE);
			layout.findViewById(R.id.confirm_payment_new_pay_button)
					.setEnabled(false);
			reportEvent("Error-TransactionFeeEmpty");
		}else{
			transactionFeeView.setText(transactionFeeMessage);
			// An editable fee shows the edit button and hides the info icon. A fixed fee hides the
			// edit button and shows the info icon only when a description exists. Only one of the
			// two controls is ever offered.
			if (paymentFeeElementBean.isEditEnabled()) {
				transactionFeeImageView.setVisibility(View.GONE);
				initFeeEditButton(EditButton, paymentHubBean);
			} else {
				EditButton.setVisibility(View.GONE);
				initFeeQuestionImage(transactionFeeImageView, paymentFeeElementBean);
			}
		}
		
		
	}

	private void initFeeEditButton(View editButton,
			final PaymentHubBean paymentHubBean) {
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Built per tap and run only after syncBeans has refreshed the beans, so
				// FeeToPayFragment receives the hub bean passed in here alongside the refreshed
				// bill and method.
				Runnable editAction = new Runnable() {
					public void run() {
						reportEvent("EditFee");
						reportMixPanelEdit("fee");
						BillPayFragment fragment = new FeeToPayFragment();
						fragment.setArguments(FeeToPayFragment
								.getCreationArguments(paymentHubBean));
						getMyActivity().startFragment(fragment);
					};
				};
				// Proceeds only when ViewUtil.checkAndDisableView accepts the fragment's root view
				// with a 1000 ms argument. This limits how quickly taps reach syncBeans.
				if (ViewUtil.checkAndDisableView(getView(), 1000l)) {
					syncBeans(editAction);
				}
			}
		});
	}

	/**
	 * Shows the info icon only when a fee description exists. Tapping it opens a popup anchored to
	 * the icon with the description header, the HTML body, and an optional HTML note.
	 */
	public void initFeeQuestionImage(ImageView transactionFeeImageView,
			final PaymentFeeElementBean paymentFeeElementBean) {
		String feeDescriptionMessage = paymentFeeElementBean
				.getFeeDescriptionMessage();
		if (TextUtils.isEmpty(feeDescriptionMessage)) {
			transactionFeeImageView.setVisibility(View.GONE);
		} else {
			transactionFeeImageView.setVisibility(View.VISIBLE);
			transactionFeeImageView
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (ViewUtil
									.checkAndDisableView(getView(), 1000l)) {
								PopFromViewDialog fromViewDialog = new PopFromViewDialog(
										getMyActivity());
								fromViewDialog.setHeader(paymentFeeElementBean.getFeeDescriptionHeader());
								fromViewDialog.setBodyHtml(paymentFeeElementBean.getFeeDescriptionMessage());
								
								// An empty note hides the note area instead of leaving an empty
								// block in the popup.
								if (!TextUtils.isEmpty(paymentFeeElementBean.getFeeDescriptionNote())){
									fromViewDialog.setNoteHtml(paymentFeeElementBean.getFeeDescriptionNote());
								}else{
									fromViewDialog.hideNote();
								}
								fromViewDialog.popFromView(arg0);
								reportEvent("FeePopup");
								Reporter.getInstance(getActivity()).reportEvent(new MixpanelEvent("Hub/Fee details"));
							}
						}
					});
		}
	}

	/**
	 * Sends two events: a BillPayEvent named "A-" + screen number + "-" + event, for example
	 * "A-S80Hub-EditAmount", tied to the current bill, and an AnalyticsEvent under the screen id
	 * with the bare event name.
	 */
	public void reportEvent(String event) {
		Reporter.getInstance(getActivity()).reportEvent(
				new BillPayEvent("A-" + getScreenNum() + "-" + event,
						getPaymentItemBean()));
		Reporter.getInstance(getActivity()).reportEvent(new AnalyticsEvent(getScreenId(), event));
	}
	
	/**
	 * Same as reportEvent but with the "PV-" prefix, for example "PV-S80Hub-CheckAmount-Warning".
	 * It is used when a warning dialog is shown.
	 */
	public void reportPVEvent(String event) {
		Reporter.getInstance(getActivity()).reportEvent(
				new BillPayEvent("PV-" + getScreenNum() + "-" + event,
						getPaymentItemBean()));
		Reporter.getInstance(getActivity()).reportEvent(new AnalyticsEvent(getScreenId(), event));
	}


	/**
	 * Sends a single "Hub/Edit" event whose "edit" property names the row that was edited.
	 */
	public void reportMixPanelEdit(String editItem) {
		MixpanelEvent mixpanelEvent = new MixpanelEvent("Hub/Edit").addProp("edit", editItem);
		Reporter.getInstance(getActivity()).reportEvent(mixpanelEvent);
	}

	protected void initPayButton(View layout) {
		Button button = (Button) layout
				.findViewById(R.id.confirm_payment_new_pay_button);
		// The listener is attached even when earlier steps disabled the button, so disabling it is
		// what blocks payment.
		button.setOnClickListener(new SubmitButtonOnClickListener());
	}

	/**
	 * Fills one row view from its element bean. A non-empty error description disables the whole
	 * screen's pay button, not just this row. The edit button wrapper runs editAction only after
	 * syncBeans succeeds.
	 */
	private void initRow(View root, RowElementBean rowElementBean, int rowId,
			final Runnable editAction) {

		View row = root.findViewById(rowId);
		TextView firstLineView = (TextView) row
				.findViewById(R.id.confirm_payment_new_row_first_line);
		TextViewConfiguration firstLine = rowElementBean.getFirstLine();
		initLine(firstLineView, firstLine);

		TextView secondLineView = (TextView) row
				.findViewById(R.id.confirm_payment_new_row_second_line);
		TextViewConfiguration secondLine = rowElementBean.getSecondLine();
		// initLine returns false for a missing or empty second line, and transparentView is then
		// applied to that view.
		if (!initLine(secondLineView, secondLine)) {
			transparentView(secondLineView);
		}

		TextView errorDescriptionView = (TextView) row
				.findViewById(R.id.confirm_payment_new_row_error_description);
		String errorDescription = rowElementBean.getErrorDescription();
		// Error text is shown in the row and also blocks payment. Nothing in this fragment enables
		// the button again.
		if (initLine(errorDescriptionView, errorDescription)) {
			View payBtn = root.findViewById(R.id.confirm_payment_new_pay_button);
			payBtn.setEnabled(false);
		}

		View editButtonView = row
				.findViewById(R.id.confirm_payment_new_row_edit_button_wrapper);
		if (rowElementBean.isEditEnabled()) {
			editButtonView.setVisibility(View.VISIBLE);

			editButtonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (ViewUtil.checkAndDisableView(getView(), 1000l)) {
						syncBeans(editAction);
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the edit button's space, so rows with and without
			// an edit button line up.
			editButtonView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A null configuration counts as no text and leaves the view's visibility untouched. The
	 * String overload hides the view only for empty text.
	 */
	private boolean initLine(TextView lineView, TextViewConfiguration line) {
		if (line != null) {
			return initLine(lineView, line.getText());
		}
		return false;
	}

	private boolean initLine(TextView lineView, String text) {
		boolean hasText = false;
		if (!TextUtils.isEmpty(text)) {
			lineView.setVisibility(View.VISIBLE);

			try {
				// Text is rendered as HTML first. If parsing throws, the raw string is shown
				// instead, so markup problems never leave the line blank.
				lineView.setText(Html.fromHtml(text));
			} catch (Exception e) {
				lineView.setText(text);
			}

			hasText = true;
		} else {
			lineView.setVisibility(View.GONE);
		}
		return hasText;
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		// Each resume redraws the shared activity header: the label with its question mark and
		// animation listener, plus the lock icon.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(),
				shouldShowQuestionMarkInGreenHeader(),
				getGreenLableAnimationListener());
		getActivity().findViewById(R.id.billpay_header_lock).setVisibility(
				View.VISIBLE);
		PaymentHubBean paymentHubBean = getPaymentHubBean();
		// Without a bean, the reward label and activity state are left as they are. onCreateView
		// has already started finishing the activity in that case.
		if (paymentHubBean != null){
			initPaymentRewardTopLabel();
			if (getMyActivity() instanceof PaymentHubActivity) { 
				((PaymentHubActivity) getMyActivity()).initActivityState(paymentHubBean);
			}
		}
		
		return super.onFragmentResume(data);
	}

	@Override
	public void onPause() {
		ClientLog.d(LOG_TAG,"onPause " + getClass().getSimpleName());
		View paymentRewardLayout = getPaymentRewardLayout();
		// The reward layout belongs to the activity header, so it is hidden when this fragment
		// pauses. onFragmentResume shows it again through initPaymentRewardTopLabel.
		hideView(paymentRewardLayout);
		super.onPause();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-" + getScreenNum(), getPaymentItemBean());
	}

	@Override
	protected String getGreenLabel() {
		return ReplacableText.CONFIRM_YOUR_PAYMENT.getText();
	}

	/**
	 * Expects the arguments built by getCreationArguments. It returns null when the bundle has no
	 * bean under the key.
	 */
	protected PaymentHubBean getPaymentHubBean() {
		return (PaymentHubBean) getArguments().getSerializable(
				PAYMENT_HUB_BEAN_EXTRA);
	}

	/**
	 * The bean is stored with putSerializable, so it must be serializable and is restored by
	 * getPaymentHubBean on the fragment side.
	 */
	public static Bundle getCreationArguments(
			PaymentHubBean paymentHubBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(PAYMENT_HUB_BEAN_EXTRA, paymentHubBean);
		return bundle;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentConfirmationHub";
	}

	@Override
	public String getBillpayTag() {
		return PaymentHubFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}
	
	/**
	 * Gives "S80Hub", or "S80Hub-init" when no hub bean is present, so events from an invalid
	 * launch can be told apart. Subclasses change the base by overriding getScreenSubNum.
	 */
	public String getScreenNum(){
		PaymentHubBean paymentHubBean = getPaymentHubBean();
		String res = getScreenSubNum();
		if (paymentHubBean == null){
			 res += "-init";
		}
		return res;
	}
	
	protected String getScreenSubNum() {
		return "S80Hub";
	}

	public final class SubmitButtonOnClickListener implements
			View.OnClickListener {

		public void onClick(View view) {
			// The pay button uses its own view and a 2000 ms argument, unlike the 1000 ms used for
			// the edit buttons.
			if (ViewUtil.checkAndDisableView(view, 2000l)) {
				Runnable runnable = new Runnable() {
					// Runs after syncBeans, so the checks below see the bill and payment method
					// the server just returned, not the ones from when the screen opened.
					public void run() {

						PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
						PaymentHubBean paymentHubBean = getPaymentHubBean();
						BillPayAbstractActivity myActivity = getMyActivity();
						if (myActivity instanceof PaymentHubActivity) {
							PaymentHubActivity paymentHubActivity = (PaymentHubActivity) myActivity;
						}
						// An unconfigured card is sent to configuration instead of being charged.
						// Any other method goes on to the warning check.
						if(!paymentMethodBean.isConfigured() && paymentMethodBean.getPaymentMethodType().isCard()){
							PaymentMethodConfigurationScreenSelector paymentMethodConfigurationScreenSelector = new PaymentMethodConfigurationScreenSelector(
									myActivity, getPaymentItemBean());
							paymentMethodConfigurationScreenSelector
									.doConfigure(paymentMethodBean, false);
						} else {
							// A warning applies only when its first line has non-empty text.
							// Otherwise the payment starts with no dialog.
							if(paymentHubBean.getPaymentWarning() != null && paymentHubBean.getPaymentWarning().getFirstLine() != null && !TextUtils.isEmpty(paymentHubBean
									.getPaymentWarning().getFirstLine().getText())){
								showWarningDialog(myActivity, paymentHubBean);
							} else {
								doPayment();
							}
						}
					}
				};
				syncBeans(runnable);
				// Reported as soon as the sync starts, so "PayBill" is logged even when the sync
				// later fails and no payment is made.
				reportEvent("PayBill");
			}
		}
	}

	/**
	 * Reloads the bill and payment method beans from the server and then runs
	 * postSync; on failure the dialog is dismissed and postSync is not run.
	 * */
	public void syncBeans(final Runnable postSync) {

		// The dialog cannot be cancelled, so the user cannot interact until one of the callbacks
		// below dismisses it.
		final ProcessingDialog dialog = new ProcessingDialog(getMyActivity(),
				ReplacableText.PROCESSING.getText());
		dialog.setCancelable(false);
		dialog.show();
		ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {

			@Override
			public void success(BillsBean data) {
				// Keeps the tracking id of the bill already in use and copies it onto the
				// refreshed bill, so tracking carries across the refresh.
				String trackingID = "";
				if(getPaymentItemBean() != null){
					trackingID = getPaymentItemBean().getTrackingID();
				}
				final BillBean billBean = getBillBean(data);
				ClientLog.i(LOG_TAG,"SyncBeansThread billBean is null: " + (billBean == null));
				// If the server list no longer contains the bill, the activity keeps its old bill
				// and the sync still continues to the payment methods.
				if (billBean != null) {
					billBean.setTrackingID(trackingID);
					getMyActivity().setPaymentItemBean(billBean);
				}

				// The payment methods request is made only after the bills request succeeds, so
				// the two updates happen in this order.
				ServiceCaller<PaymentMethodsBean> caller = new ServiceCaller<PaymentMethodsBean>() {

					@Override
					public void success(PaymentMethodsBean data) {
						PaymentMethodBean methodBean = getMethodBean(data);
						if (methodBean != null) {
							getMyActivity().setPaymentMethodBean(methodBean);
						}
						ClientLog.i(LOG_TAG,"SyncBeansThread post sync started");
                        // postSync runs before the dialog is dismissed, so a screen or dialog it
                        // opens comes up while the processing dialog is still showing.
                        postSync.run();

 	 			        dialog.dismiss();
 						ClientLog.i(LOG_TAG,"SyncBeansThread post sync finished");
					}

					@Override
					public void failure(Object data, String description) {
						// When either request fails, only the dialog is dismissed and the failure
						// logged. postSync does not run, so the tapped action is dropped.
						dialog.dismiss();
						ClientLog.e(LOG_TAG, "sync payment method faild");
					}
				};

				DataProvider.getInstance(getActivity()).getDataFromWeb(
						Urls.PAYMENT_METHODS, caller);

			}

			@Override
			public void failure(Object data, String description) {
				dialog.dismiss();
				ClientLog.e(LOG_TAG, "sync bill item faild");
			}
		};

		DataProvider.getInstance(getActivity()).getDataFromWeb(Urls.BILLS,
				caller);
	}

	/**
	 * Picks the dialog by the validate-payment result: a non-empty duplicate reference id leads to
	 * the duplicate-payment dialog, otherwise the amount warning. Both show the warning's first
	 * line as the message.
	 */
	public void showWarningDialog(final BillPayAbstractActivity myActivity,
			PaymentHubBean paymentHubBean) {
		final BillBean paymentItemBean = getPaymentItemBean();
		ValidatePaymentResultBean validatePaymentResultBean = paymentHubBean
				.getValidatePaymentResultBean();
		final String duplicateReferenceId = (validatePaymentResultBean == null) ? null
				: validatePaymentResultBean.getDuplicateReferenceId();
		String msg = paymentHubBean.getPaymentWarning().getFirstLine()
				.getText();
		if (TextUtils.isEmpty(duplicateReferenceId)) {
			showAmountWarningDialog(myActivity, paymentHubBean,
					paymentItemBean, msg);
		} else {
			showDuplicatePaymentWarning(myActivity, duplicateReferenceId, msg);
		}
	}

	public void showAmountWarningDialog(
			final BillPayAbstractActivity myActivity,
			PaymentHubBean paymentHubBean, final BillBean paymentItemBean,
			String msg) {
		reportPVEvent("CheckAmount-Warning");
		// Confirming the amount warning goes straight to doPayment without another sync.
		Runnable greenRunnable = new Runnable() {
			public void run() {
				doPayment();
			}
		};
		// The bill's first value goes to the dialog as its value, next to the "Amount Due" label.
		// The amount to pay comes from the hub's due element, formatted with a "$" sign.
		Double value = paymentItemBean.getFirstValue();
		PaymentValidationDialog validation = new PaymentValidationDialog(
				myActivity, msg, greenRunnable, value);
		validation.setAmountToPayLabel("Amount to pay");
		validation.setAmountToPay(BillRenderUtils.formatAmount(
				paymentHubBean.getPaymentDueElementBean().getAmount(), "$"));
		validation.setAmountDueLabel("Amount Due");
		validation.show();
	}

	public void showDuplicatePaymentWarning(
			final BillPayAbstractActivity myActivity,
			final String duplicateReferenceId, String msg) {
		reportPVEvent("DuplicatePayment-Warning");
		// Opens the receipt of the earlier payment through the receipt interrupt handler, using
		// the duplicate reference id.
		Runnable viewReceiptAction = new Runnable() {
			public void run() {
				String receiptInterrupt = new ReceiptInterruptBuilder(null,
						duplicateReferenceId).build();
				ReceiptInterruptHandler.getInstance().doInterrupt(myActivity,
						receiptInterrupt);
			}
		};

		// Continuing past the duplicate warning pays again through doPayment.
		Runnable greenButtonAction = new Runnable() {
			public void run() {
				doPayment();
			}
		};

		AlreadyScheduledDialog dialog = new AlreadyScheduledDialog(myActivity,
				viewReceiptAction, greenButtonAction, getPaymentItemBean());
		dialog.setFirstLine(msg);
		dialog.setThirdLine(ReplacableText
				.ARE_YOU_SURE_YOU_WANT_TO_CONTINUE.getText());
		dialog.show();
	}

	/**
	 * Reads the timing choice and schedule date from the activity, reports the payment, and queues
	 * MakePaymentTask with the current bill and method. The returned task id is passed, along with
	 * the timing, to the ConfirmPaymentAnimation fragment that is opened next.
	 */
	public void doPayment() {
		BillPayAbstractActivity myActivity = getMyActivity();
		WhenOption whenOption = myActivity.getWhenOption();
		Calendar scheduleDate = myActivity.getScheduleDate();
		myActivity.reportEventGoogle("BillPay", "PayBill", "", 0);
		reportPaymentToMixPanel(myActivity);
		// The task is submitted before the next fragment is built, because the id that
		// BackgroundTasksRunner returns goes into that fragment's arguments.
		int taskID = BackgroundTasksRunner.getInstance(getActivity()).run(
				new MakePaymentTask(myActivity, getPaymentItemBean(),
						getPaymentMethodBean(), whenOption, scheduleDate));
		ConfirmPaymentAnimation nextFragment = new ConfirmPaymentAnimation();
		Bundle bundle = ConfirmPaymentAnimation.getCreationArguments(taskID,
				whenOption, scheduleDate);
		nextFragment.setArguments(bundle);
		myActivity.startFragment(nextFragment);
	}

	/**
	 * Builds the "Hub/Pay confirm" event from activity and bean values. The property keys are used
	 * exactly as written.
	 */
	public void reportPaymentToMixPanel(BillPayAbstractActivity myActivity) {
		MixpanelEvent mixpanelEvent = new MixpanelEvent("Hub/Pay confirm");
		mixpanelEvent.addProp("amount", myActivity.getAmountToPay());
		mixpanelEvent.addProp("fee amount;", myActivity.getFeeAmount());
		mixpanelEvent.addProp("WHEN", myActivity.getWhenOption().getFirstLine());
		mixpanelEvent.addProp("payment method", getPaymentMethodBean().getFirstLine());
		// The reward amount is added only when the hub has a reward bean. The other properties are
		// always added.
		if (getPaymentHubBean().getPaymentRewardBean() != null) {
			mixpanelEvent.addProp("reward amount", getPaymentHubBean().getPaymentRewardBean().getAmount());
		}
		mixpanelEvent.addProp("account name", getPaymentItemBean().getFirstLine());
		mixpanelEvent.addProp("type", getPaymentItemBean().getMixPanelType());
		Reporter.getInstance(myActivity).reportEvent(mixpanelEvent);
	}

	/**
	 * Batch reports use the same "S80Hub" or "S80Hub-init" name as the event prefixes, and leave
	 * the tracking id and sub-events empty.
	 */
	@Override
	public String getBatchReportScreenName() {
		return getScreenNum();
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	/**
	 * Finds the refreshed bill in the server list by the account id and bill key in the hub's bill
	 * element. It returns null when the list is null or has no match.
	 */
	private BillBean getBillBean(BillsBean billsBean) {
		BillBean billBean = null;
		BillElementBean billElementBean = getPaymentHubBean()
				.getBillElementBean();
		if (billsBean != null) {
			billBean = billsBean.getBean(
					billElementBean.getAccountId(),
					billElementBean.getBillKey());
		}
		return billBean;
	}

	/**
	 * Finds the refreshed method by account id and sub-account id. It returns null when the hub
	 * has no payment method element, and then syncBeans keeps the activity's current method.
	 */
	private PaymentMethodBean getMethodBean(PaymentMethodsBean paymentMethodsBean) {
		PaymentMethodBean methodBean = null;
		PaymentMethodElementBean paymentMethodElementBean = getPaymentHubBean()
				.getPaymentMethodElementBean();
		if (paymentMethodElementBean != null) {
			methodBean = paymentMethodsBean.getBean(
					paymentMethodElementBean.getAccountId(),
					paymentMethodElementBean.getSubAccountId());
		}
		return methodBean;
	}

	/**
	 * Runs only when the header has a reward layout. It hides the layout when both reward lines
	 * are missing or empty, and otherwise shows it with each missing line set to an empty string.
	 */
	protected void initPaymentRewardTopLabel() {
		ClientLog.d(LOG_TAG,"initPaymentRewardTopLabel " + getClass().getSimpleName());
		View paymentRewardLayout = getPaymentRewardLayout();
		TextViewConfiguration firstLine = null;
		TextViewConfiguration secondLine = null;
		if (paymentRewardLayout != null) {
			RowElementBean rowElementBean = getPaymentHubBean()
					.getPaymentRewardBean();
			
			if (rowElementBean != null) {
				firstLine = rowElementBean.getFirstLine();
				secondLine = rowElementBean.getSecondLine();
			}
			
			// With a first line "You earn" and no second line, for example, the layout is shown
			// with "You earn" and an empty money line.
			if ((firstLine == null || TextUtils.isEmpty(firstLine.getText()))
					&& (secondLine == null || TextUtils.isEmpty(secondLine.getText()))){
				
				hideView(paymentRewardLayout);
			} else {
			

				showView(paymentRewardLayout);
	
				TextView firstLineTextView = (TextView) paymentRewardLayout
						.findViewById(R.id.billpay_header_payment_reward_firstline);
				setText(firstLineTextView, firstLine == null ? "" : firstLine
						.getText());
	
				TextView secondLineTextView = (TextView) paymentRewardLayout
						.findViewById(R.id.billpay_header_payment_reward_secondline_money);
				setText(secondLineTextView, secondLine == null ? "" : secondLine
						.getText());
			}
		}
	}

	@Override
	public boolean isShownOnLandMine() {
		return false;
	}

	/**
	 * Exit animation used when this fragment is popped: the screen pushes out to the left.
	 */
	@Override
	protected Animation getPopAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_out);
		return animation;
	}

	
	}
