/*
 * Success screen shown after a bill payment is paid or scheduled, which also offers the user a
 * next step. The creation bundle carries the schedule flag, the schedule date and an optional
 * PaymentResult. On activity creation it computes three flags: whether the payment method can be
 * linked, whether the bill can be linked, and whether the method is ACH. Those flags choose every
 * text and the button label, and then a sound plays. The button and the dialog's yes path both run
 * performeCallToAction, which ends the activity with PAYMENT_COMPLETED. Done can show a link
 * dialog once per ACH/non-ACH method type before finishing.
 */
package com.elrezo.check.billpay.paymentHub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.ConfirmPaymentAnimation;
import com.elrezo.check.billpay.confirmation.PaymentResult;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * This fragment is for the 90/94 screen (the success screen). The upsale code.
 * 
 */
public class PaymentSuccessUpSaleFragment extends BillPayFragment implements PaymentFinishFragment, Reportable {

	private static String LOG_TAG = PaymentSuccessUpSaleFragment.class.getSimpleName();

	/**
	 * Argument keys shared by getCreationArguments and the getters below; a key changed on one
	 * side alone makes the getters return defaults (false or null).
	 */
	private static final String IS_SCHEDULE_EXTRA = "IS_SCHEDULE_EXTRA";
	private static final String SCHEDULE_DATE_EXTRA = "SCHEDULE_DATE_EXTRA";
	private static final String PEYMENT_RESULT_EXTRA = "PEYMENT_RESULT_EXTRA";

	/**
	 * The fragment must be given this bundle as its arguments, because isSchedule and
	 * getPaymentResult read getArguments() without a null check.
	 */
	public static Bundle getCreationArguments(boolean isSchedule, Calendar scheduleDate, PaymentResult paymentResult) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_SCHEDULE_EXTRA, isSchedule);
		bundle.putSerializable(SCHEDULE_DATE_EXTRA, scheduleDate);
		bundle.putSerializable(PEYMENT_RESULT_EXTRA, paymentResult);
		return bundle;
	}

	/**
	 * Defaults to false when the key is absent, which selects the paid texts and the S90 screen
	 * name.
	 */
	protected boolean isSchedule() {
		return getArguments().getBoolean(IS_SCHEDULE_EXTRA);
	}

	/**
	 * Returns null when no result was stored; initButton and performeCallToAction then fall back
	 * to their local choices.
	 */
	private PaymentResult getPaymentResult() {
		return (PaymentResult) getArguments().getSerializable(PEYMENT_RESULT_EXTRA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView");
		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		View v = inflater.inflate(R.layout.screen_90_up_sale_layout, container, false);
		// The superclass result is discarded, so the view returned is always this layout.
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		ClientLog.d(LOG_TAG, "doOnCreate");
		BillsPayUtils.hideRedHeader(getMyActivity());
		// The flags are computed once and passed to every init method, so the texts and the button
		// label describe the same case.
		boolean isSchedule = isSchedule();
		boolean isPayLink = isPaymentyMethodLinkable();
		boolean isBillLink = isBillerPayee();
		boolean isAchLink = isPaymentyMethodACH();

		initTextView1(isSchedule);
		initTextView2(isSchedule);
		intiTextView3(isPayLink, isBillLink, isAchLink);
		intiTextView4(isPayLink, isBillLink, isAchLink);
		intiTextView5(isPayLink, isBillLink, isAchLink);
		intiTextView6(isPayLink, isBillLink, isAchLink);
		initButton(isSchedule, isPayLink, isBillLink, isAchLink);
		// Rebuilds the options menu for this screen and clears the activity's back flag, leaving
		// the button and Done as the ways out.
		getMyActivity().invalidateOptionsMenu();
		getMyActivity().setBackEnabled(false);
		// play the sound
		MediaPlayer mp = MediaPlayer.create(getMyActivity(), R.raw.alert);
		// Releasing the player when playback completes frees it without the fragment keeping a
		// reference.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	/**
	 * Returns true in case source for origin of current payment is a Biller
	 * Provider bill It is considered as valid only if provider bean is valid
	 */
	public boolean isBillerPayee() {
		// Every condition must hold; a null bill or a missing or invalid provider gives false, so
		// the bill-link texts are not used.
		final BillBean paymentItemBean = getPaymentItemBean();
		return paymentItemBean != null && paymentItemBean.isPayee() && paymentItemBean.isSuggestLinkAccount() && paymentItemBean.getProviderBean() != null
				&& paymentItemBean.getProviderBean().isValid();
	}

	/**
	 * Returns true in case payment method used to pay is a bank account of
	 * Credit CArd account that is linkable (was not yet linked)
	 */
	public boolean isPaymentyMethodLinkable() {
		final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		// The method must be anonymous, marked for link suggestion, and have a valid provider; a
		// null method gives false.
		return paymentMethodBean != null && paymentMethodBean.isAnonymous() && paymentMethodBean.isSuggestLink() && paymentMethodBean.getProviderBean() != null
				&& paymentMethodBean.getProviderBean().isValid();
	}

	/**
	 * Returns true in case payment method used is of ACH type
	 */
	public boolean isPaymentyMethodACH() {
		final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		// Calling equals on the constant means a null method type gives false rather than
		// throwing.
		return paymentMethodBean != null && PaymentMethodType.ACH.equals(paymentMethodBean.getPaymentMethodType());
	}

	private void initTextView1(boolean isSchedule) {
		setText(R.id.screen_90_up_sale_textView1, isSchedule ? ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT1.getText() : ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT1.getText());
	}

	private void initTextView2(boolean isSchedule) {
		// The size is read in pixels from dimension resources and converted back through
		// ViewUtil.pixelsToDp before it is applied.
		float size = isSchedule ? getResources().getDimension(R.dimen._17sdp) : getResources().getDimension(R.dimen._20sdp);
		// scanned bills get their own message
		String text = getPaymentItemBean() != null && getPaymentItemBean().isScanned() ? ReplacableText.SCREEN_90_UP_SALE_OSCAR_TEXT2.getText() : isSchedule ? ReplacableText.SCREEN_90_UP_SALE_SCHEDULE_TEXT2.getText() : ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT2.getText();
		setText(R.id.screen_90_up_sale_textView2, text);
		TextView textView = (TextView) findViewInFragmentRootView(R.id.screen_90_up_sale_textView2);
		textView.setTextSize(ViewUtil.pixelsToDp(getMyActivity(), size));
	}

	/**
	 * Precedence shared by text views 3 to 6 and the button: method link first, then bill link,
	 * then add account. Example: isPayLink false and isBillLink true gives LINK_BILL; isPayLink
	 * true with isAchLink false gives LINK_CC. isAchLink matters only when isPayLink is true.
	 */
	private void intiTextView3(boolean isPayLink, boolean isBillLink, boolean isAchLink) {
		String text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT3_ADD_ACCOUNT.getText();
		if (isPayLink) {
			if (isAchLink) {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT3_LINK_BANK_ACCOUNT.getText();
			} else {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT3_LINK_CC_ACCOUNT.getText();
			}
		} else if (isBillLink) {
			text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT3_LINK_BILL.getText();
		}
		setText(R.id.screen_90_up_sale_textView3, text);
	}

	private void intiTextView4(boolean isPayLink, boolean isBillLink, boolean isAchLink) {
		String text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT4_ADD_ACCOUNT.getText();
		if (isPayLink) {
			if (isAchLink) {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT4_LINK_BANK_ACCOUNT.getText();
			} else {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT4_LINK_CC_ACCOUNT.getText();
			}
		} else if (isBillLink) {
			text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT4_LINK_BILL.getText();
		}
		setText(R.id.screen_90_up_sale_textView4, text);
	}

	private void intiTextView5(boolean isPayLink, boolean isBillLink, boolean isAchLink) {
		String text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT5_ADD_ACCOUNT.getText();
		if (isPayLink) {
			if (isAchLink) {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT5_LINK_BANK_ACCOUNT.getText();
			} else {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT5_LINK_CC_ACCOUNT.getText();
			}
		} else if (isBillLink) {
			text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT5_LINK_BILL.getText();
		}
		setText(R.id.screen_90_up_sale_textView5, text);
	}

	private void intiTextView6(boolean isPayLink, boolean isBillLink, boolean isAchLink) {
		String text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT6_ADD_ACCOUNT.getText();
		if (isPayLink) {
			if (isAchLink) {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT6_LINK_BANK_ACCOUNT.getText();
			} else {
				text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT6_LINK_CC_ACCOUNT.getText();
			}
		} else if (isBillLink) {
			text = ReplacableText.SCREEN_90_UP_SALE_PAID_TEXT6_LINK_BILL.getText();
		}
		setText(R.id.screen_90_up_sale_textView6, text);
	}

	private void initButton(boolean isSchedule, boolean isPayLink, boolean isBillLink, boolean isAchLink) {
		String buttonLabel = null;
		// A non-empty label from the payment result overrides the local choice; null or empty
		// falls through to the same precedence used for the texts.
		PaymentResult paymentResult = getPaymentResult();
		if (paymentResult != null) {
			buttonLabel = paymentResult.getButtonText();
		}
		if (TextUtils.isEmpty(buttonLabel)) {
			buttonLabel = ReplacableText.SCREEN_90_UP_SALE_BUTTON_ADD_ACCOUNT.getText();
			if (isPayLink) {
				if (isAchLink) {
					buttonLabel = ReplacableText.SCREEN_90_UP_SALE_BUTTON_LINK_BANK_ACCOUNT.getText();
				} else {
					buttonLabel = ReplacableText.SCREEN_90_UP_SALE_BUTTON_LINK_CC_ACCOUNT.getText();
				}
			} else if (isBillLink) {
				buttonLabel = ReplacableText.SCREEN_90_UP_SALE_BUTTON_LINK_BILL.getText();
			}
		}
		setText(R.id.screen_90_up_sale_button_text, buttonLabel);
		View button = findViewInFragmentRootView(R.id.screen_90_up_sale_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action runs first and finishes the activity, then the returned action string
				// is reported to both event streams.
				String action = performeCallToAction();
				Event event = new BillPayEvent("A-" + getScreenName() + "-CTA", getPaymentItemBean()).addSubEventParam("action", action);
				Reporter.getInstance(getActivity()).reportEvent(new MixpanelEvent("Hub/Upsell/Action").addProp("action", action));
				Reporter.getInstance(getMyActivity()).reportEvent(event);
			}
		});
	}

	/**
	 * Returns the action taken, for reporting. A non-empty action from the payment result goes
	 * straight to WebViewInteruptClient. Otherwise the method link, bill link and add-account
	 * branches are tried in that order. Every path ends the activity with PAYMENT_COMPLETED.
	 */
	public String performeCallToAction() {
		final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		final BillBean paymentItemBean = getPaymentItemBean();
		String action = null;
		PaymentResult paymentResult = getPaymentResult();
		if (paymentResult != null) {
			action = paymentResult.getAction();
		}
		if (TextUtils.isEmpty(action)) {
			// The upsell source is set only on the local path, not when the payment result
			// supplies the action.
			MixpanelEvent.setSource("upsell");
			if (isPaymentyMethodLinkable()) {
				// need to link
				if (isPaymentyMethodACH()) {
					action = "link bank";
				} else {
					action = "link card";
				}
				
				// paymentMethodBean is not null here because isPaymentyMethodLinkable returned
				// true only for a non-null bean with a valid provider.
				ProviderBean providerBean = paymentMethodBean.getProviderBean();
				String accountId = paymentMethodBean.getAccountId();
				Intent intent = AccountCredentialsActivity.getCreationIntent(getActivity(), providerBean, accountId);
				startActivity(intent);
			} else if (isBillerPayee()) {

				action = "link bill";
				// isBillerPayee guarantees a non-null bill with a valid provider, so these reads
				// are guarded.
				ProviderBean providerBean = paymentItemBean.getProviderBean();
				String accountId = paymentItemBean.getAccountID();
				Intent intent = AccountCredentialsActivity.getCreationIntent(getActivity(), providerBean, accountId);
				startActivity(intent);
			} else {
				action = "add another bill";
				// Neither link applies, so the add-account interrupt path is sent with no extra
				// argument.
				new WebViewInteruptClient(getMyActivity()).doInterupt(null, "/interupt/addAccount.");
			}
		} else {
			WebViewInteruptClient interuptClient = new WebViewInteruptClient(getMyActivity());
			interuptClient.doInterupt(null, action);
		}
		// The result is set before finish so the caller receives PAYMENT_COMPLETED on every
		// branch.
		getMyActivity().setResult(ConfirmPaymentAnimation.PAYMENT_COMPLETED);
		getMyActivity().finish();
		return action;
	}

	@Override
	public void onDoneClick() {
		final BillPayAbstractActivity myActivity = getMyActivity();
		Event event = new BillPayEvent("A-" + getScreenName() + "-Done", getPaymentItemBean());
		Reporter.getInstance(getMyActivity()).reportEvent(event);
		Reporter.getInstance(getActivity()).reportEvent(new MixpanelEvent("Hub/Upsell/Action").addProp("action", "done"));
		if (PIASettingsManager.getBoolean(getActivity(), "USER_SAW_UPSALE_DIALOG_ISBANK_" + isPaymentyMethodACH(), false) || !isPaymentyMethodLinkable()) {
			myActivity.setResult(ConfirmPaymentAnimation.PAYMENT_COMPLETED);
			myActivity.finish();
		} else {
			PIASettingsManager.setBoolean(getActivity(), "USER_SAW_UPSALE_DIALOG_ISBANK_" + isPaymentyMethodACH(), true);
			showDialogOnce();
		}
	}

	/**
	 * ACH methods get a title and a bank message, and others get only the card message. Yes runs
	 * the same call to action as the screen button. No finishes with PAYMENT_COMPLETED. The page
	 * view is reported after show is called.
	 */
	private void showDialogOnce() {
		final String popupName = getScreenName() + "-LinkPopup";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		boolean isAch = isPaymentyMethodACH();
		if (isAch) {
			builder.setTitle(ReplacableText.SCREEN_90_UP_SALE_DIALOG_BANK_TITLE.getText());
			builder.setMessage(ReplacableText.SCREEN_90_UP_SALE_DIALOG_BANK_MSG.getText());
		} else {
			builder.setMessage(ReplacableText.SCREEN_90_UP_SALE_DIALOG_CC_MSG.getText());
		}
		final MixpanelEvent mixpanelEvent = new MixpanelEvent("Hub/Upsell/Action/Popup");
		// The source property is fixed when the dialog is built, and yes or no later add the
		// action property to the same event object.
		mixpanelEvent.addProp("source", isPaymentyMethodACH() ? "bank" : "credit card");
		builder.setPositiveButton(ReplacableText.SCREEN_90_UP_SALE_DIALOG_YES.getText(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String action = performeCallToAction();
				Event event = new BillPayEvent("A-" + popupName + "-CTA", getPaymentItemBean()).addSubEventParam("action", action);
				Reporter.getInstance(getMyActivity()).reportEvent(event);
				Reporter.getInstance(getMyActivity()).reportEvent(mixpanelEvent.addProp("action", "yes"));
			}
		});
		builder.setNegativeButton(ReplacableText.SCREEN_90_UP_SALE_DIALOG_NO.getText(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Event event = new BillPayEvent("A-" + popupName + "-No", getPaymentItemBean());
				Reporter.getInstance(getMyActivity()).reportEvent(event);
				BillPayAbstractActivity myActivity = getMyActivity();
				myActivity.setResult(ConfirmPaymentAnimation.PAYMENT_COMPLETED);
				Reporter.getInstance(getMyActivity()).reportEvent(mixpanelEvent.addProp("action", "no"));
				myActivity.finish();
			}
		});
		builder.show();
		Reporter.getInstance(getMyActivity()).reportEvent(new BillPayEvent("PV-" + popupName, getPaymentItemBean()));
	}

	@Override
	protected String getTrackingId() {
		// Reads the tracking id from the bill bean without a null check.
		return getPaymentItemBean().getTrackingID();
	}

	public String getScreenName() {
		boolean schedule = isSchedule();
		// The screen name is embedded in event names; for example, an immediate payment's button
		// click reports "A-S90-CTA" and a scheduled one "A-S94-CTA".
		String screenName = schedule ? "S94" : "S90";
		ClientLog.d(LOG_TAG, "getScreenName returns " + screenName);
		return screenName;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentSuccess";
	}

	@Override
	public String getBillpayTag() {
		return PaymentSuccessUpSaleFragment.class.getSimpleName();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Enter props use the page-view name with an empty SubEvent serialized under the SUBEVENT
		// key.
		LinkedHashMap<String, String> props = getProps("PV-" + getScreenName(), getPaymentItemBean());
		SubEvent subEvents = new SubEvent();
		props.put(Events.SUBEVENT, subEvents.toString());
		return props;
	}

	@Override
	protected String getGreenLabel() {
		// not showing the green label
		return "";
	}

	@Override
	public boolean onFragmentResume(Intent intent) {
		return super.onFragmentResume(intent);
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	public String getBatchReportTrackingId() {
		// Batch reporting gets no tracking id or sub-events; only the screen name and the
		// page-state flag supply values.
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportScreenName() {
		return getScreenName();
	}

}
