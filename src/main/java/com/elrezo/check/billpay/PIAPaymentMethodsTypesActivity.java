/*
 * A bill-pay screen offering up to three payment method types (credit card, debit card and
 * checking account), each row shown only when the payment item bean enables it. After the activity
 * is created, each row gets a label, an icon, a click listener and an optional fee label. A click
 * reports analytics events, then fetches payment methods and, only after that succeeds, marketing
 * data, then starts the screen that PaymentMethodsScreensSelector picks for that type. Fee labels
 * make their own marketing-data request, and the bundle from getCreationArguments decides which
 * fee labels and whether the cards image appear.
 */
package com.elrezo.check.billpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Screen;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.method.PMConfigFragment;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.TransactionFee;
import com.elrezo.check.marketing.TransactionFeeBean;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

/**
 * Select payment methods types (CC, Debit or ACH)
 */
public class PIAPaymentMethodsTypesActivity extends BillPayFragment implements PMConfigFragment
{
	/**
	 * Tag for every ClientLog call here; the two keys below name the creation arguments in the
	 * fragment's Bundle.
	 */
	private static String LOG_TAG = "PIAPaymentMethodsTypesActivity";
	private static String PAYMENT_METHOD_SHOW_FEE = "PAYMENT_METHOD_SHOW_FEE";
	private static String PAYMENT_METHOD_SHOW_CARDS_IMAGE = "PAYMENT_METHOD_SHOW_CARDS_IMAGE";

	/**
	 * The fee string is matched per type by lowercase substring, so "ACH,CreditCard" turns on the
	 * ACH and credit card fee labels but not debit; a null string shows no fee labels.
	 */
	public static Bundle getCreationArguments(String paymentMethodeTypeSelectionFlowShowFee, boolean paymentMethodeTypeSelectionFlowShowCardsImage)
	{
		Bundle bundle = new Bundle();
		bundle.putString(PAYMENT_METHOD_SHOW_FEE,paymentMethodeTypeSelectionFlowShowFee);
		bundle.putBoolean(PAYMENT_METHOD_SHOW_CARDS_IMAGE,paymentMethodeTypeSelectionFlowShowCardsImage);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG,"onCreateView");
		View v = inflater.inflate(R.layout.payment_methods_types_layout, container,false);
		// The view returned by the base class is ignored; the layout inflated above is the
		// fragment's root view.
		super.onCreateView(inflater, container, savedInstanceState);

		FontUtils.setRobotoFont(getActivity(), v);

		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		// The base setup runs before the three rows are filled; the cards image comes last because
		// its visibility depends on the same enable flags the rows use.
		super.doOnActivityCreated(bundle);
		ClientLog.d(LOG_TAG,"doOnCreate");
		initCreditCardItem();
		initDebitCardItem();
		initACHItem();
		initCardsImage();
	}

	/**
	 * A missing argument yields null, so no ACH fee is shown; any value containing "ach" in any
	 * case, such as "ACH", turns it on.
	 */
	private boolean shouldShowAchFee() {
		boolean showFee = false;
		String paymentMethodShowFee = getArguments().getString(PAYMENT_METHOD_SHOW_FEE);
		if(paymentMethodShowFee != null) {
			showFee = paymentMethodShowFee.toLowerCase().contains("ach");
		}
		return showFee;
	}
	/**
	 * Matching needs the exact token "creditcard" after lowercasing, so "Credit Card" with a space
	 * does not match.
	 */
	private boolean shouldShowCreditCardFee() {
		boolean showFee = false;
		String paymentMethodShowFee = getArguments().getString(PAYMENT_METHOD_SHOW_FEE);
		if(paymentMethodShowFee != null) {
			showFee = paymentMethodShowFee.toLowerCase().contains("creditcard");

		}
		return showFee;
	}
	/**
	 * Same rule as the credit card check with the token "debitcard"; "DebitCard" matches, "Debit
	 * Card" does not.
	 */
	private boolean shouldShowDebitCardFee() {
		boolean showFee = false;
		String paymentMethodShowFee = getArguments().getString(PAYMENT_METHOD_SHOW_FEE);
		if(paymentMethodShowFee != null) {
			showFee = paymentMethodShowFee.toLowerCase().contains("debitcard");

		}
		return showFee;
	}

	/**
	 * Both the flag and at least one enabled card type are required: with the flag true but only
	 * ACH enabled, the image stays hidden.
	 */
	private boolean shouldShowCardsImage() {
		boolean showCardsImage = getArguments().getBoolean(PAYMENT_METHOD_SHOW_CARDS_IMAGE,false);
		return showCardsImage && (isCCEnabled() || isDcEnabled());
	}

	@SuppressLint("DefaultLocale")
	private void initCreditCardItem() {
		ClientLog.d(LOG_TAG,"initCreditCardItem");

		final String text = ReplacableText.PAYMENT_METHODE_TYPES__PAY_BY_CREDIT_CARD.getText();
		final String googleEventToReport = "CreditCard";
		final String eventType = "creditCardType";

		int imageId = R.drawable.green_circle_credit_card_icon;

		// Runs only after the click listener has reported its events; requests are nested so
		// marketing data is fetched only once payment methods have arrived.
		Runnable toRun = new Runnable()
			{
				@Override
				public void run()
				{
					DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>()
					{
						@Override
						public void success(final PaymentMethodsBean paymentMethodsBean)
						{
							final ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>()
							{
								@Override
								public void success(MarketingDataBean data)
								{
									// If the fragment has no activity when the response arrives,
									// nothing is started.
									if (getMyActivity() == null) {
										return;
									}
									BillPayFragment billPayFragment = new PaymentMethodsScreensSelector(getMyActivity(), getPaymentItemBean(), paymentMethodsBean, data).getCreditCardsScreen();
									getMyActivity().startFragment(billPayFragment);
								}

								@Override
								public void failure(Object data, String description)
								{
									// A marketing-data failure is handled as success with null
									// data, so navigation still proceeds without marketing data.
									success(null);
								}
							};
							DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller, false);
						}

						@Override
						public void failure(Object data, String description)
						{
							// When payment methods fail, the failure is logged and its description
							// is shown. No screen is started.
							ClientLog.e(LOG_TAG, "get payment methods failed");
							showPaymentMethodsFailure(description);
						}
					}, false);
				}
			};

		OnClickListener onclick = getOnClickListener(googleEventToReport, eventType, toRun);

		// The enable flag sets both row visibility and, inside initItem, whether a fee is
		// requested at all.
		initItem(R.id.screen_44_cc_type, imageId, text, isCCEnabled(), onclick, shouldShowCreditCardFee(),PaymentMethodType.CREDIT_CARD);

	}

	/**
	 * Same two-step fetch as the credit card row, but it opens the debit card screen and reuses
	 * the credit card icon.
	 */
	private void initDebitCardItem() {
		ClientLog.d(LOG_TAG,"initDebitCardItem");

		final String text = ReplacableText.PAYMENT_METHODE_TYPES__PAY_BY_DEBIT_CARD.getText();
		final String googleEventToReport = "DebitCard";
		final String eventType = "debitCardType";

		int imageId = R.drawable.green_circle_credit_card_icon;


		Runnable toRun = new Runnable()
			{
				@Override
				public void run()
				{
					DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>()
					{
						@Override
						public void success(final PaymentMethodsBean paymentMethodsBean)
						{
							final ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>()
							{
								@Override
								public void success(MarketingDataBean data)
								{
									if (getMyActivity() == null) {
										return;
									}
									BillPayFragment billPayFragment = new PaymentMethodsScreensSelector(getMyActivity(), getPaymentItemBean(), paymentMethodsBean, data).getDebitCardsScreen();
									getMyActivity().startFragment(billPayFragment);
								}

								@Override
								public void failure(Object data, String description)
								{
									// As for credit cards, missing marketing data does not block
									// navigating to the debit card screen.
									success(null);
								}
							};
							DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller, false);
						}

						@Override
						public void failure(Object data, String description)
						{
							ClientLog.e(LOG_TAG, "get payment methods failed");
							showPaymentMethodsFailure(description);
						}
					}, false);
				}
			};

		OnClickListener onclick = getOnClickListener(googleEventToReport, eventType, toRun);

		initItem(R.id.screen_44_dc_type, imageId, text, isDcEnabled(), onclick, shouldShowDebitCardFee(), PaymentMethodType.DEBIT_CARD);

	}



	/**
	 * Same flow again for checking accounts, with the bank icon and the ACH screen from the
	 * selector.
	 */
	private void initACHItem() {
		ClientLog.d(LOG_TAG,"initACHItem");

		final String text = ReplacableText.PAYMENT_METHODE_TYPES__PAY_WITH_A_CHECKING_ACCOUNT.getText();
		final String googleEventToReport = "CheckingAccount";
		final String eventType = "achType";

		int imageId = R.drawable.green_circle_bank_icon;


		Runnable toRun = new Runnable()
			{
				@Override
				public void run()
				{
					DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>()
					{
						@Override
						public void success(final PaymentMethodsBean paymentMethodsBean)
						{
							final ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>()
							{
								@Override
								public void success(MarketingDataBean data)
								{
									if (getMyActivity() == null) {
										return;
									}
									BillPayFragment billPayFragment = new PaymentMethodsScreensSelector(getMyActivity(), getPaymentItemBean(), paymentMethodsBean, data).getAchScreen();
									getMyActivity().startFragment(billPayFragment);
								}

								@Override
								public void failure(Object data, String description)
								{
									// Marketing failure still leads to the ACH screen, with null
									// data passed to the selector.
									success(null);
								}
							};
							DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller, false);
						}

						@Override
						public void failure(Object data, String description)
						{
							ClientLog.e(LOG_TAG, "get payment methods failed");
							showPaymentMethodsFailure(description);
						}
					}, false);
				}
			};

		OnClickListener onclick = getOnClickListener(googleEventToReport, eventType, toRun);

		initItem(R.id.screen_44_ach_type, imageId, text, isAchEnabled(), onclick, shouldShowAchFee(), PaymentMethodType.ACH);

	}

	/**
	 * Shows nothing if the fragment is detached or the description is null or empty; in that case
	 * only the error log remains.
	 */
	private void showPaymentMethodsFailure(String description) {
		if (getActivity() != null && !TextUtils.isEmpty(description)) {
			Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hides the cards image with GONE, so it takes no space when no card type is offered.
	 */
	private void initCardsImage() {
		View layout = findViewInFragmentRootView(R.id.cards_image);
		layout.setVisibility(shouldShowCardsImage() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The activity is captured when the listener is built during setup, not at click time; the
	 * runner's network work starts only after both events are reported.
	 */
	private OnClickListener getOnClickListener(final String googleEventToReport, final String subEventType, final Runnable runner) {
		final BillPayAbstractActivity myActivity = getMyActivity();
		ClientLog.d(LOG_TAG,"getOnClickListener");
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reporting and navigation happen only when ViewUtil.checkAndDisableView(v, 2000)
				// returns true.
				if (ViewUtil.checkAndDisableView(v,2000)){
					myActivity.reportEventGoogle(getScreenId(), googleEventToReport, "", 0);
					SubEvent subEvents = new SubEvent();
					subEvents.addSubEvent("type", subEventType);
					// With the fixed screen name the action key becomes
					// "A-S44-PaymentMethodeType".
					final LinkedHashMap<String, String> props = getProps("A-" + getScreenName() + "-PaymentMethodeType",getPaymentItemBean());
					myActivity.reportEvent(null, getTrackingId(), subEvents, props);
					runner.run();
				}
			}
		};
	}

	/**
	 * The second label line is always hidden, whatever the type. A missing fee label view is
	 * tolerated, and a fee request is made only when the row is visible and the fee flag is on.
	 */
	private void initItem(int itemViewId, int imageId, String text, boolean isVisible, OnClickListener onClick, boolean showFee,final PaymentMethodType paymentMethodType) {
		ClientLog.i(LOG_TAG, "initItem " + text + " to be enabled: " + isVisible);

		View layout = findViewInFragmentRootView(itemViewId);

		layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		// hide the second line:
		View secondLineLabel = layout.findViewById(R.id.secondLineLabel);
		secondLineLabel.setVisibility(View.GONE);

		TextView firstLineLabel = (TextView) layout.findViewById(R.id.firstLineLabel);
		firstLineLabel.setText(text);

		layout.findViewById(R.id.screen_70_list_item_circle_icon).setBackgroundResource(imageId);


		layout.setOnClickListener(onClick);

		final TextView firstLineFeeLabel = (TextView) layout.findViewById(R.id.firstLineFeeLabel);

		if (firstLineFeeLabel != null) {
			if (isVisible && showFee) {
				firstLineFeeLabel.setVisibility(View.VISIBLE);
				// Clearing first means the label shows no text until the asynchronous fee result
				// arrives; if no description is produced it stays empty but visible.
				firstLineFeeLabel.setText("");
				displayFee(firstLineFeeLabel, "$",paymentMethodType);
			} else {
				firstLineFeeLabel.setVisibility(View.GONE);
			}
		}



	}

	/**
	 * Looks up the fee for sending now, this payment item, this method type and screen S44. No fee
	 * shows the FreePayment string. A fixed-only fee of 2.5 gives " (+$2.5)", and a
	 * percentage-only fee uses the bean's percentage string. Other cases leave the label
	 * untouched.
	 */
	private void displayFee(final TextView transactionFeeDescriptionView, final String currency, final PaymentMethodType paymentMethodType) {

		if (transactionFeeDescriptionView != null) {
			//Marketing data..
			ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

				@Override
				public void success(MarketingDataBean marketingData) {
					final TransactionFeeBean transactionFeeBean = (marketingData == null) ? null : marketingData.getTransactionFeeBean();
					final TransactionFee transactionFee = (transactionFeeBean!= null) ?  transactionFeeBean.getTransactionFee(WhenOptionType.SEND_NOW, getPaymentItemBean(),paymentMethodType, Screen.S44) : null;
					if(transactionFee != null && (transactionFee.hasFee())){
						String description = null;
						if(transactionFee.hasOnlyFixed()){
							final Double fixed = transactionFee.getFixed();
							// A zero or null fixed amount produces no description, so the label
							// keeps the empty text set by initItem.
							if((fixed != null )&&(0.0 != fixed)){
								description = " (+" + currency + fixed.toString() + ")";
							}
						} else if (transactionFee.hasOnlyPrecentage()){
							final Double precentage = transactionFee.getPrecentage();
							if((precentage != null )&&(0.0 != precentage)) {
								description = " (+" + transactionFee.getPrecentageString() + ")";
							}
						}

						if (!TextUtils.isEmpty(description)) {
							transactionFeeDescriptionView.setText(description);
							transactionFeeDescriptionView.setVisibility(View.VISIBLE);
						}
					} else {
						transactionFeeDescriptionView.setText(R.string.FreePayment);
						transactionFeeDescriptionView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void failure(Object data, String description) {
					// A failed marketing request becomes null data, which falls into the no-fee
					// branch and shows the free-payment text.
					success(null);
				}
			};


			DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller, false);
		}
	}



	/**
	 * The three enable checks read the payment item bean each time and are used for row
	 * visibility, the cards image and the entry counts.
	 */
	private boolean isCCEnabled() {
		return getPaymentItemBean().isCCEnabled();
	}

	private boolean isDcEnabled() {
		return getPaymentItemBean().isDcEnabled();
	}

	private boolean isAchEnabled() {
		return getPaymentItemBean().isAchEnabled();
	}


	@Override
	protected String getTrackingId() {
		return getPaymentItemBean().getTrackingID();
	}

	/**
	 * Constant "S44" builds both the click action key and the page-view key.
	 */
	private String getScreenName() {
		String res = "S44";
		ClientLog.d(LOG_TAG, "getScreenName returns " + res);
		return res;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentMethodsTypes";
	}

	@Override
	public String getBillpayTag() {
		return PIAPaymentMethodsTypesActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Page-view properties use the key "PV-S44", then receive the per-type counts.
		LinkedHashMap<String, String> props = getProps("PV-" + getScreenName(), getPaymentItemBean());
		addEnrtySubEvents(props);
		return props;
	}

	/**
	 * Each count is 1 or 0 from the matching enable flag, for example credit card and ACH enabled
	 * gives 1, 0, 1. The new sub-events are appended directly after any existing SUBEVENT text
	 * instead of replacing it.
	 */
	public void addEnrtySubEvents(LinkedHashMap<String, String> paymentMethodsProperties) {
		int numberOfCc = isCCEnabled() ? 1 : 0;
		int numberOfDc = isDcEnabled() ? 1 : 0;
		int numberOfAch = isAchEnabled() ? 1 : 0;

		SubEvent subEvents = new SubEvent();
		subEvents.addSubEvent("numberOfCcType", String.valueOf(numberOfCc));
		subEvents.addSubEvent("numberOfDcType", String.valueOf(numberOfDc));
		subEvents.addSubEvent("numberOfAchType", String.valueOf(numberOfAch));

		String newSubEvent = subEvents.toString();
		String oldSubEvent = paymentMethodsProperties.get(Events.SUBEVENT);

		if (!TextUtils.isEmpty(oldSubEvent)) {
			newSubEvent = oldSubEvent + newSubEvent;
		}

		paymentMethodsProperties.put(Events.SUBEVENT, newSubEvent);
	}


	@Override
	protected String getGreenLabel() {
		return ReplacableText.CHOOSE_HOW_TO_PAY_THIS_BILL.getText();
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		// The header is redrawn with this screen's label each time the fragment resumes, before
		// the base class handles the resume.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}
}
