/*
 * Shows the final bill-payment confirmation screen, arranged by whether the payment is sent now or
 * scheduled, and starts the payment when the pay button is tapped. The validation result, when
 * option and schedule date come in through the fragment arguments built by getCreationArguments.
 * populateViews fills the source, amount, date, message and guaranteed-delivery views from those
 * arguments, from cached marketing data and from the selected payment method. The pay-button
 * handler then starts ConfirmPaymentAnimation with the same data plus the guaranteed-delivery
 * choice. Analytics events are tagged with the screen number from getScreenNum.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Screen;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.transactionFee.TransactionFeeSwitch;
import com.elrezo.check.billpay.transactionFee.TransactionFeeUtils;
import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.billpay.when.SendNow;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.TransactionFee;
import com.elrezo.check.marketing.TransactionFeeBean;
import com.elrezo.check.marketing.TransactionFeeType;
import com.elrezo.check.reports.BillPayEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Confirmation step of the bill-pay flow; every getter below reads the arguments Bundle, so the
 * fragment needs arguments in the layout made by getCreationArguments before it is shown.
 */
public class ConfirmPaymentFragment extends BillPayFragment {
	public static final String VALIDATE_PAYMENT_RESULT_BEAN_EXTRA = "validatePaymentResultBean";
	public static final String WHEN_OPTION_EXTRA = "WHEN_OPTION_EXTRA";
	public static final String SCHEDULE_DATE_EXTRA = "SCHEDULE_DATE_EXTRA";
	public static final String VERIFY_BEAN_EXTRA = "verifyBean";
	public static final String IS_GUARANTEE_DELIVERY = "IS_GUARANTEE_DELIVERY";
	
	private static final String LOG_TAG = "ConfirmPaymentFragment";
	/**
	 * Abbreviated weekday, abbreviated month and day of month with no year, used only for the
	 * scheduled date shown in the delivered-by field.
	 */
	public static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("E MMM d");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated before calling super, and Roboto is then applied to the whole
		// inflated tree.
		View v = inflater.inflate(R.layout.confirm_payment, container, false);
		super.onCreateView(inflater,container,savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		// The pay button starts the payment: it reports events, trims the back stack and opens the
		// animation fragment that carries the payment data forward.
		getMyActivity().findViewById(R.id.payNowBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view != null) {
					// Removing the listener on the first tap means later taps do nothing, so the
					// payment flow cannot be started twice from this screen.
					view.setOnClickListener(null);
				}
				if(getMyActivity() != null)
					getMyActivity().reportEventGoogle("BillPay", "PayBill", "", 0);
				Reporter.getInstance(getActivity()).reportEvent(
						new BillPayEvent("A-"+getScreenNum()+"-PayButton", getPaymentItemBean()));

				String className = ConfirmPaymentFragment.class.getSimpleName();

				List<String> exclusionFragment = new ArrayList<String>();
				exclusionFragment.add(className);
				// Every fragment except this one is cleared from the back stack, so back
				// navigation cannot return to earlier bill-pay steps once the payment is
				// submitted.
				clearAllstack(exclusionFragment);

				ValidatePaymentResultBean validatePaymentResultBean = getValidatePaymentResultBean();
				// Read before the bundle is built because the choice is passed to the next screen;
				// it also triggers its own guaranteed-delivery action event.
				boolean isGuaranteedDeliveryChecked = isGuaranteedDeliveryChecked();
				if(isGuaranteedDeliveryChecked) {
					BillPayEvent event = new BillPayEvent("A-"+getScreenNum()+"-GuaranteedDelivery", getPaymentItemBean());
					Reporter.getInstance(getActivity()).reportEvent(event);

				}
				Bundle bundle = ConfirmPaymentAnimation.getCreationArguments(
						validatePaymentResultBean,
						getWhenOption(),getScheduleDate(),isGuaranteedDeliveryChecked);

				ConfirmPaymentAnimation next = new ConfirmPaymentAnimation();
				
				next.setArguments(bundle);
				getMyActivity().startFragment(next);
			}
		});
		// Views are filled first, then a page-view event such as "PV-S80" is sent with flags
		// saying which message kind the user saw.
		populateViews();
		BillPayEvent event = new BillPayEvent(
				"PV-" + getScreenNum(),
				getPaymentItemBean()
				);

		String hasShowedLateMessageInDialog = "0";
		String hasShowedGoodFundsMessageInDialog = "0";
		WhenOption whenOption = getWhenOption();
		String goodFundsMessage = (whenOption instanceof SendNow) ? ((SendNow)whenOption).getGoodFundsMessage(): null;
		String lateMessage = (whenOption == null)? null : whenOption.getLateMessage();
		// Same precedence as the first branches of populateViews for these two messages: a
		// good-funds message counts only when there is no late message. For example, SendNow with
		// a good-funds text and an empty late text gives late "0" and good funds "1", while any
		// non-empty late text gives late "1" and good funds "0".
		if(!TextUtils.isEmpty(goodFundsMessage) && TextUtils.isEmpty(lateMessage)){
			hasShowedGoodFundsMessageInDialog = "1";
		}else if(!TextUtils.isEmpty(lateMessage)){
			hasShowedLateMessageInDialog = "1";
		}
		event.addSubEventParam("confirmationNumberOfLateMessage", hasShowedLateMessageInDialog);
		event.addSubEventParam("confirmationNumberOfGoodFundsMessage", hasShowedGoodFundsMessageInDialog);
		Reporter.getInstance(getActivity()).reportEvent(event);
        getMyActivity().reportFacebookAchievedLevel("ConfirmScreen");
	}

	/**
	 * Guaranteed delivery is offered only when the validation result allows it and the cached
	 * marketing data has a guaranteed-delivery fee whose description for the current amount is
	 * non-empty; a null validation result or missing marketing data gives false.
	 */
	private boolean shouldShowGuaranteeDelivery(){
		ValidatePaymentResultBean validatePaymentResultBean = getValidatePaymentResultBean();
        MarketingDataBean marketing = (MarketingDataBean) DataProvider.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);
        TransactionFeeBean transactionFeeBean = (marketing != null)? marketing.getTransactionFeeBean() : null;
        TransactionFee transactionFee = (transactionFeeBean != null)? (TransactionFee) transactionFeeBean.getFeeForType().get(TransactionFeeType.GUARANTEED_DELIVERY): null;
        boolean show = (validatePaymentResultBean != null)? validatePaymentResultBean.getGuaranteedDeliveryShouldShow() : false;
		// A non-short-circuit & on booleans, so the fee check is evaluated even when the
		// validation flag is already false.
		show = show & (transactionFee != null && !TextUtils.isEmpty(transactionFee.getDescription(getMyActivity().getAmountToPay())));
		return show;
	}
	
	/**
	 * Called from initGuaranteedDelivery only after shouldShowGuaranteeDelivery returned true,
	 * which means the guaranteed-delivery fee was found in the same cached data; the fee's enabled
	 * flag becomes the checkbox's initial state.
	 */
	private boolean getGuaranteedDeliveryDefualtValue(MarketingDataBean marketing){
        TransactionFeeBean transactionFeeBean = (marketing != null)? marketing.getTransactionFeeBean() : null;
        TransactionFee transactionFee = (transactionFeeBean != null)? (TransactionFee) transactionFeeBean.getFeeForType().get(TransactionFeeType.GUARANTEED_DELIVERY): null;
		return transactionFee.isEnabled();
	}
	
	/**
	 * Same precondition as the default-value lookup; the label is the fee description worked out
	 * for the amount being paid.
	 */
	private String getGuaranteedDeliveryText(MarketingDataBean marketing){
        TransactionFeeBean transactionFeeBean = (marketing != null)? marketing.getTransactionFeeBean() : null;
        TransactionFee transactionFee = (transactionFeeBean != null)? (TransactionFee) transactionFeeBean.getFeeForType().get(TransactionFeeType.GUARANTEED_DELIVERY): null;
		return transactionFee.getDescription(getMyActivity().getAmountToPay());
	}
	
	/**
	 * A ticked checkbox counts only while the offer is still valid, so a box that is hidden but
	 * left ticked from its default is not reported as chosen.
	 */
	private boolean isGuaranteedDeliveryChecked(){
		CheckBox checkbox = (CheckBox) findViewInFragmentRootView(R.id.signature_guaranteed_delivery_check_box);
		return (checkbox != null && checkbox.isChecked() && shouldShowGuaranteeDelivery());
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		// The header is redrawn on every resume, so its label switches between the schedule and
		// confirm texts according to isSchedule.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(),
				shouldShowQuestionMarkInGreenHeader(),
				getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}
	

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return null;
	}
	
	@Override
	protected String getGreenLabel() {
		// Scheduled payments get the schedule title; send-now and any other when option get the
		// confirm title.
		boolean schedule = isSchedule();
		return schedule ? ReplacableText.SCHEDULE_YOUR_PAYMENT.getText()
				: ReplacableText.CONFIRM_YOUR_PAYMENT.getText();
	}
	
	/**
	 * Fills every view on the screen from the arguments and the selected payment method; all
	 * lookups go through the activity, so the layout must already be attached.
	 */
	private void populateViews() {
		PaymentMethodBean methodBean = getPaymentMethodBean();
		TextView paymentSourceName = (TextView) getMyActivity().findViewById(
				R.id.paymentSourceName);
		TextView amountToPay = (TextView) getMyActivity().findViewById(
				R.id.amountToPay);
		TextView deliveredBy = (TextView) getMyActivity().findViewById(
				R.id.deliveredByDate);

		View lateMessageAndIconView = getMyActivity().findViewById(
				R.id.late_message_and_icon_layout);
		TextView lateMessageView = (TextView) getMyActivity().findViewById(
				R.id.late_message);
		ImageView lateMessageIconView = (ImageView) getMyActivity()
				.findViewById(R.id.late_message_icon);
		
		TextView accountClass = (TextView) getMyActivity().findViewById(
				R.id.accountClass);

		// The second line joins the account class and the method's own second line with one space,
		// for example "Checking" and "1234" give "Checking 1234"; if only one is set it appears
		// alone, and if both are empty the view is hidden.
		String payFromSecondLine = "";
		if (methodBean != null
				&& !TextUtils.isEmpty(methodBean.getAccountClass())) {
			payFromSecondLine += methodBean.getAccountClass();
		}

		if (methodBean != null
				&& !TextUtils.isEmpty(methodBean.getSecondLine())) {
			payFromSecondLine += (TextUtils.isEmpty(payFromSecondLine) ? ""
					: " ");
			payFromSecondLine += methodBean.getSecondLine();
		}

		if (!TextUtils.isEmpty(payFromSecondLine)) {
			accountClass.setVisibility(View.VISIBLE);
			accountClass.setText(payFromSecondLine);
		} else {
			accountClass.setVisibility(View.GONE);
		}
		paymentSourceName.setText(methodBean != null ? methodBean.getFirstLine()
				: "");
		
		// The amount view is filled asynchronously once marketing data is available; the currency
		// falls back to "$" when no payment method is selected.
		displayedAmountToPay(amountToPay, methodBean != null ? methodBean.getCurrency() : "$",false, R.id.screen_80_transaction_fee_description);
		String paymentDate = null;
		// A scheduled payment shows the chosen calendar date formatted locally; otherwise the date
		// string supplied by the validation result is shown as is.
		if (isSchedule()) {
			paymentDate = DISPLAY_DATE_FORMAT.format(getScheduleDate()
					.getTime());
		} else {
			paymentDate = getValidatePaymentResultBean().getPaymentDate();
		}

		deliveredBy.setText(paymentDate);
		
		WhenOption whenOption = getWhenOption();
		String goodFundsMessage = (whenOption instanceof SendNow) ? ((SendNow)whenOption).getGoodFundsMessage(): null;
		String lateMessage = (whenOption == null)? null : whenOption.getLateMessage();
		String fundsDeductionMessage = (getValidatePaymentResultBean() == null)? null : getValidatePaymentResultBean().getFundsDeductionMessage();
		// Only one message is shown, picked in this order: good-funds text with no late text,
		// funds-deduction text with no late text, funds-deduction together with late text, late
		// text alone, and finally none.
		if(!TextUtils.isEmpty(goodFundsMessage) && TextUtils.isEmpty(lateMessage)){
			lateMessageView.setText(goodFundsMessage);
			lateMessageView.setTextColor(getResources().getColor(R.color.Gray));
			lateMessageIconView.setImageDrawable(getResources().getDrawable(R.drawable.question_mark_gray));
			// The gray question-mark icon opens a popup explaining the good-funds check and
			// reports the popup as both an internal and a Google event.
			findViewInFragmentRootView(R.id.late_message_icon).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
					fromViewDialog.setHeader(ReplacableText.GOOD_FUNDS_S84A_TITLE.getText());
					fromViewDialog.setBody(Html.fromHtml(ReplacableText.PAGEONCE_NEEDS_TO_VERIFY_THAT_YOUR_BANK_ACCOUNT_IS_READY_FOR_BILL_PAYMENTS.getText()));
					fromViewDialog.hideNote();
					fromViewDialog.popFromView(v);
					getMyActivity().reportEvent("A-"+getScreenNum()+"-DeliveryPopup");
					getMyActivity().reportEventGoogle("BillPay", "/BillPay/PaymentDate/GoodFundsPopup", "", 0);				
				}
			});
			lateMessageAndIconView.setVisibility(View.VISIBLE);
			lateMessageView.setVisibility(View.VISIBLE);
			lateMessageIconView.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(fundsDeductionMessage) && TextUtils.isEmpty(lateMessage)){
			lateMessageView.setText(fundsDeductionMessage);
			lateMessageView.setTextColor(getResources().getColor(R.color.Gray));
			lateMessageAndIconView.setVisibility(View.VISIBLE);
			lateMessageView.setVisibility(View.VISIBLE);
			lateMessageIconView.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(fundsDeductionMessage) && !TextUtils.isEmpty(lateMessage)){
			lateMessageView.setText(fundsDeductionMessage);
			lateMessageView.setTextColor(getResources().getColor(R.color.Gray));
			lateMessageAndIconView.setVisibility(View.VISIBLE);
			lateMessageView.setVisibility(View.VISIBLE);
			lateMessageIconView.setVisibility(View.GONE);
			View lateMessageIcon = findViewInFragmentRootView(R.id.delivered_by_date_late_message_icon);
			lateMessageIcon.setVisibility(View.VISIBLE);
			lateMessageIcon.setOnClickListener(new LateMessageClickListener());
		}else if(!TextUtils.isEmpty(lateMessage)){
			handleLateMessage(deliveredBy, lateMessageView, lateMessageIconView, lateMessageAndIconView);
		}else {
			// With no message the date colour is reset to black and the whole message block is
			// hidden.
			deliveredBy.setTextColor(Color.parseColor("black"));
			lateMessageView.setText("");
			lateMessageAndIconView.setVisibility(View.GONE);
			lateMessageView.setVisibility(View.GONE);
			lateMessageIconView.setVisibility(View.GONE);
		}
		initPaymentRewardHorizontalLabel();
		initGuaranteedDelivery();

		getMyActivity().findViewById(R.id.postingMsg).setVisibility(View.GONE);
		Button button = (Button) findViewInFragmentRootView(R.id.payNowBtn);
		// The pay button label matches the header: "schedule" for scheduled payments, "pay bill"
		// otherwise.
		button.setText(isSchedule() ? ReplacableText.SCHEDULE.getText()
				: ReplacableText.PAY_BILL.getText());

	}
	
	/**
	 * When the offer applies, the checkbox starts with the fee's enabled flag, shows the fee
	 * description, and gets a help icon that explains guaranteed delivery; a guaranteed-delivery
	 * page-view event is sent only in that case. Otherwise the checkbox and icon are hidden, and
	 * nothing happens if the layout has no checkbox.
	 */
	private void initGuaranteedDelivery(){
        CheckBox checkBox = (CheckBox) findViewInFragmentRootView(R.id.signature_guaranteed_delivery_check_box);
        ImageView questionIcon = (ImageView) findViewInFragmentRootView(R.id.signature_guaranteed_delivery_message_icon);
        if(checkBox != null){
        	if(shouldShowGuaranteeDelivery()){
        		MarketingDataBean marketing = (MarketingDataBean) DataProvider.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);
        		checkBox.setChecked(getGuaranteedDeliveryDefualtValue(marketing));
        		checkBox.setText(getGuaranteedDeliveryText(marketing));
        		checkBox.setVisibility(View.VISIBLE);
        		questionIcon.setVisibility(View.VISIBLE);
        		questionIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
						fromViewDialog.setHeader(ReplacableText.WHY_GUARENTEED_DELIVERY_HEADER.getText());
						fromViewDialog.setBody(Html.fromHtml(ReplacableText.WHY_GUARENTEED_DELIVERY_BODY.getText()));
						fromViewDialog.setNote(ReplacableText.WHY_GUARENTEED_DELIVERY_NOTE.getText());
						fromViewDialog.popFromView(v);
					}
				});
        		BillPayEvent event = new BillPayEvent("PV-"+getScreenNum()+"-GuaranteedDelivery", getPaymentItemBean());
        		Reporter.getInstance(getActivity()).reportEvent(event);
        	}else{
        		questionIcon.setVisibility(View.GONE);
        		checkBox.setVisibility(View.GONE);
        	}
        }
	}

	/**
	 * Passes the payment reward, the reward label view and the template text to the three-argument
	 * overload, which renders the horizontal reward label.
	 */
	private void initPaymentRewardHorizontalLabel() {
		TextView labelView = (TextView) findViewInFragmentRootView(R.id.signature_payment_reward_horizontal_label);
		initPaymentRewardHorizontalLabel(getPaymentReward(), labelView,
				ReplacableText.CHECK_WILL_PAY_0_OF_THIS_BILL.getText()
				);
	}
	
	/**
	 * Popup explaining why the bill will be late, with a note about possible late fees; shared by
	 * the message icon and the delivery-date icon.
	 */
	private final class LateMessageClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			PopFromViewDialog fromViewDialog = new PopFromViewDialog(
					getMyActivity());
			fromViewDialog
					.setHeader(ReplacableText.WHY_WILL_THIS_BILL_BE_LATE
							.getText());
			fromViewDialog
					.setBody(Html
							.fromHtml(ReplacableText.IT_TAKES_1_2_BUSINESS_DAYS_FOR_A_PAYMENT_TO_BE_PROCESSED
									.getText()));
			fromViewDialog
					.setNote(ReplacableText.NOTE_YOUR_BILLER_MIGHT_ASSESS_A_LATE_FEE
							.getText());
			fromViewDialog.popFromView(v);
		}
	}


	/**
	 * Handles the late-only case: the delivery date is recoloured to the highlight colour, the
	 * late text and icon are shown, and tapping the icon opens the late-payment popup. It rechecks
	 * the when option itself and leaves the views unchanged if there is no late text.
	 */
	private void handleLateMessage(TextView deliveredBy,
			TextView lateMessageView, ImageView lateMessageIconView,
			View lateMessageAndIconView) {

		String lateMessage = null;
		WhenOption whenOption = getWhenOption();
		lateMessage = (whenOption == null) ? null : whenOption
				.getLateMessage();
		if (!TextUtils.isEmpty(lateMessage)) {
			deliveredBy.setTextColor(Color.parseColor("#DF4812"));
			lateMessageView.setText(lateMessage);
			lateMessageAndIconView.setVisibility(View.VISIBLE);
			lateMessageView.setVisibility(View.VISIBLE);
			lateMessageIconView.setVisibility(View.VISIBLE);
			findViewInFragmentRootView(R.id.late_message_icon)
					.setOnClickListener(new LateMessageClickListener());
		}
	}

    /**
     * Fills the amount view after the marketing data arrives through DataProvider. If a
     * transaction fee applies for this when-option type, bill, payment method type and screen, and
     * the fee has a description, TransactionFeeUtils picks through the switch whether to show the
     * base amount with the description or the total including the fee. Otherwise the plain
     * formatted amount is shown. The when option must not be null, since its type is read
     * directly.
     */
    private void displayedAmountToPay(final TextView textView, final String currency, boolean fromReciept,final int transactionFeeDescriptionViewId) {
         final TextView transactionFeeDescriptionView =  (TextView)findViewInFragmentRootView(transactionFeeDescriptionViewId);
        boolean isExpedite =  isExpedite();

        // Expedite options show the fee description in blue; this is set before the asynchronous
        // fill, so the colour is ready when the description appears.
        if(isExpedite) {
            setFeeDescriptionColorToBlue(transactionFeeDescriptionView);
        }

        // The values used inside the callback are computed once here and kept in final locals, so
        // the callback works with the amount and types as they were when it was set up.
        final String amountToPay = BillRenderUtils.formatAmount(getMyActivity().getAmountToPay(), "$");
        final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
        final PaymentMethodType  paymentMethodType = (paymentMethodBean != null) ? paymentMethodBean.getPaymentMethodType() : null;
        WhenOption whenOption = getWhenOption();
        final WhenOptionType whenOptionType =whenOption.getType();
        final Double amountToPayDouble = TransactionFeeUtils.getDouble(amountToPay);
        ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

            @Override
            public void success(MarketingDataBean data) {
                TransactionFeeBean transactionFeeBean =( data == null) ? null : data.getTransactionFeeBean();
                final TransactionFee transactionFee = (transactionFeeBean  == null)? null : transactionFeeBean.getTransactionFee(whenOptionType, getPaymentItemBean(), paymentMethodType, Screen.S80);
                String description =  (transactionFee == null)? null : transactionFee.getDescription(getMyActivity().getAmountToPay());
                if(transactionFee != null && !TextUtils.isEmpty(description)){
                    transactionFeeDescriptionView.setText(description);
                    TransactionFeeSwitch transactionFeeSwitch = new TransactionFeeSwitch() {

                        // Shows the fee description and leaves the base amount in the amount view.
                        @Override
                        public void onShow() {
                            findViewInFragmentRootView(transactionFeeDescriptionViewId).setVisibility(View.VISIBLE);
                            textView.setText(amountToPay);
                        }

                        // Hides the description and shows the total built by TransactionFeeUtils
                        // from the currency, the fee for the amount and the amount itself.
                        @Override
                        public void onHide() {
                            Double totalFee = transactionFee.getTotalFee(amountToPayDouble);
                            String totalValue = TransactionFeeUtils.getTotalValue(currency, totalFee, amountToPayDouble);
                            findViewInFragmentRootView(transactionFeeDescriptionViewId).setVisibility(View.GONE);
                            textView.setText(totalValue);
                        }

                        // The default case behaves the same as hiding, so the total including the
                        // fee is shown.
                        @Override
                        public void onDefault() {
                            onHide();
                        }
                    };
                    TransactionFeeUtils.setAmountValueForTransactionFee(transactionFeeBean,getScreenNum(), transactionFeeSwitch);
                }else {
                    textView.setText(amountToPay);
                }
            }

            @Override
            public void failure(Object data, String description) {
                // A failed load is treated like missing data, so the plain amount is still shown
                // instead of an empty field.
                success(null);
            }
        };
        DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller );

    }

    /**
     * True only for an ExpediteOption; a null when option gives false.
     */
    private boolean isExpedite() {
        boolean isExpedite = getWhenOption() instanceof ExpediteOption;
        return isExpedite;
    }

    private WhenOption getWhenOption() {
		WhenOption whenOption = (WhenOption) getArguments().getSerializable(
				WHEN_OPTION_EXTRA);
		return whenOption;
	}

	private ValidatePaymentResultBean getValidatePaymentResultBean() {
		ValidatePaymentResultBean validatePaymentResultBean = (ValidatePaymentResultBean) getArguments()
				.getSerializable(VALIDATE_PAYMENT_RESULT_BEAN_EXTRA);
		return validatePaymentResultBean;
	}

	/**
	 * Builds the Bundle this fragment reads back through getValidatePaymentResultBean,
	 * getWhenOption and getScheduleDate; all three values must be Serializable types and may be
	 * null, though a null when option makes displayedAmountToPay fail.
	 */
	public static Bundle getCreationArguments(
			ValidatePaymentResultBean validatePaymentResultBean,
			WhenOption whenOption, Calendar scheduleDate) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(
				ConfirmPaymentFragment.VALIDATE_PAYMENT_RESULT_BEAN_EXTRA,
				validatePaymentResultBean);

		bundle.putSerializable(ConfirmPaymentFragment.WHEN_OPTION_EXTRA,
				whenOption);

		bundle.putSerializable(SCHEDULE_DATE_EXTRA, scheduleDate);

		return bundle;
	}

	@Override
	public String getScreenId() {
		boolean schedule = isSchedule();
		return schedule ? "/BillPay/ScheduledPaymentConfirmation"
				: "/BillPay/PaymentConfirmation";
	}

	@Override
	public String getBillpayTag() {
		return ConfirmPaymentFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}
	
	/**
	 * "S84" for scheduled payments and "S80" otherwise; event names are built from it, for example
	 * "A-S80-PayButton" or "PV-S84-GuaranteedDelivery".
	 */
	public String getScreenNum(){
		boolean schedule = isSchedule();
		return schedule ? "S84" : "S80";
	}
	
	/**
	 * Compares with SCHEDULE.equals so that a missing when option, and so a null type, gives false
	 * rather than an exception.
	 */
	public boolean isSchedule() {
		WhenOption whenOption = getWhenOption();
		WhenOptionType whenOptionType = (whenOption == null) ? null
				: whenOption.getType();
		boolean schedule = WhenOptionType.SCHEDULE.equals(whenOptionType);

		return schedule;

	}

	/**
	 * The date is present only when the arguments carried one; populateViews formats it only in
	 * the scheduled case.
	 */
	private Calendar getScheduleDate() {
		Calendar calendar = (Calendar) getArguments().getSerializable(
				SCHEDULE_DATE_EXTRA);
		return calendar;
	}

	private void setFeeDescriptionColorToBlue(TextView transactionFeeDescriptionView) {
		transactionFeeDescriptionView.setTextColor(Color.parseColor("#0E75C5"));
	}

	@Override
	public String getLandMineContext() {
		return getScreenNum();
	}
}
