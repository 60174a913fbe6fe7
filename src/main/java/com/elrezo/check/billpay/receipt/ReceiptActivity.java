/*
 * Shows the receipt of one bill payment, including amounts, fee, reward, dates and a status stamp,
 * and lets the user cancel the payment. The receipt comes straight from a serialized intent extra.
 * Otherwise the receipts list is fetched and searched by a reference id taken from the intent;
 * with no match the app opens the receipts list screen instead. While the screen is resumed, a
 * content observer re-fetches the receipts on any change and repopulates the views. Cancelling
 * goes from the button to a confirmation dialog to an API call, which is retried every 3 seconds
 * while the server answers "waiting", for up to 90 seconds from confirmation.
 */
package com.elrezo.check.billpay.receipt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillRenderUtils;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.paymentHub.PaymentHubPreFetch;
import com.elrezo.check.billpay.receipt.dialogs.CancelPaymetDialog;
import com.elrezo.check.billpay.receipt.dialogs.CancelPaymetErrorDialog;
import com.elrezo.check.billpay.receipt.dialogs.CancelPaymetTooLateDialog;
import com.elrezo.check.billpay.transactionFee.TransactionFeeSwitch;
import com.elrezo.check.billpay.transactionFee.TransactionFeeUtils;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.marketing.TransactionFeeBean;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.security.SimpleSivuvatorDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also supplies batch-report values: the screen name is the status-specific code while a receipt
 * with a status is loaded, and the sub-events and tracking id are null.
 */
public class ReceiptActivity extends PIAAbstractActivity implements Reportable {

	/**
	 * Extra key written by getCreationIntent(Activity, String) and read back by
	 * getRefIdFromIntent.
	 */
	private static final String REF_ID_EXTRA = "refId";

	private static final String LOG_TAG = "BillPayReciptActivity";

	/**
	 * A new observer is created and registered in every onResume and unregistered in onPause, so
	 * it only fires while the screen is in the foreground.
	 */
	private ContentObserver _observer;
	/**
	 * Null until the intent or a receipts fetch provides a receipt; populateViews dereferences it
	 * without a check, so it must be set before that call.
	 */
	private BillPayReceiptBean _receiptBean;

	/**
	 * Created once in doOnCreate and reused for every cancel attempt; its "Yes" listener starts
	 * the cancel request.
	 */
	private CancelPaymetDialog _cancelDialog;
	private CancelPaymetErrorDialog _cancelErrorDialog;
	private CancelPaymetTooLateDialog _cancelToLateDialog;

	/**
	 * Non-null only while a cancel request is in flight; showSivuvatorDialog uses this to avoid
	 * opening a second dialog when a retry calls cancelPayment again.
	 */
	private SimpleSivuvatorDialog _sivuvatorDialog;
	/**
	 * Wall-clock millis at which the user confirmed the cancel. Retries do not reset it, so the
	 * 90-second limit covers the whole retry sequence.
	 */
	private long _cancelBegin;
	/**
	 * Parsed from the receipt's cancel deadline in populateViews and handed to the too-late dialog
	 * when the server rejects a cancel.
	 */
	private Date _cancelDate;

	/**
	 * Maps a status to the reporting screen code used in "PV-"/"PE-" event names and batch
	 * reports; a status absent from the map yields null.
	 */
	private static Map<PaymentStatus, String> SCREEN_NAMES = new EnumMap<PaymentStatus, String>(PaymentStatus.class);
	/**
	 * True between onResume and onPause; lookForBeanAndPopulate redirects to the list only while
	 * this is true.
	 */
	private boolean _activityShown;
	private static Map<PaymentStatus, Integer> STAMP_IDS = new EnumMap<PaymentStatus, Integer>(PaymentStatus.class);

	static {
		SCREEN_NAMES.put(PaymentStatus.INITIATED, "S92Initiated");
		SCREEN_NAMES.put(PaymentStatus.PAID, "S92Paid");
		SCREEN_NAMES.put(PaymentStatus.SENT, "S92Sent");
		SCREEN_NAMES.put(PaymentStatus.CANCELLED, "S92Cancelled");
		SCREEN_NAMES.put(PaymentStatus.FAILED, "S92Failed");
		SCREEN_NAMES.put(PaymentStatus.REFUNDED, "S92Refunded");
		SCREEN_NAMES.put(PaymentStatus.SCHEDULED, "S92Scheduled");

		STAMP_IDS.put(PaymentStatus.INITIATED, R.drawable.screen_92_initiated_stamp);
		STAMP_IDS.put(PaymentStatus.PAID, R.drawable.screen_92_paid_stamp);
		// SENT and PAID deliberately share the paid stamp.
		STAMP_IDS.put(PaymentStatus.SENT, R.drawable.screen_92_paid_stamp);
		STAMP_IDS.put(PaymentStatus.CANCELLED, R.drawable.screen_92_canceled_stamp);
		STAMP_IDS.put(PaymentStatus.FAILED, R.drawable.screen_92_faild_stamp);
		STAMP_IDS.put(PaymentStatus.REFUNDED, R.drawable.screen_92_refunded_stamp);
		STAMP_IDS.put(PaymentStatus.SCHEDULED, R.drawable.screen_92_scheduled_stamp);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_92_layout);
		setTitle("Payment Receipt");
		
		super.doOnCreate(savedInstanceState);

		// Stays visible until populateViews or a failed receipts request hides it. If no receipt
		// ever matches, the spinner is what remains.
		showView(R.id.loadingProgress);

		// A receipt passed in the intent is rendered at once without any network call; only when
		// it is absent is the receipts list fetched and matched by reference id.
		BillPayReceiptBean receiptBean = getReceiptBeanFromIntent();
		setReceiptBean(receiptBean);
		if (receiptBean != null) {
			populateViews();
		} else {
			getReceiptsList();
		}
		
		// Safe to create after populateViews, because the cancel button's listener reads
		// _cancelDialog only when it is clicked.
		_cancelDialog = new CancelPaymetDialog(this, getCancelYesListener());
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		setActivityShown(true);

		// Any change notified on the payment-receipts URI re-runs the fetch, so a status change,
		// for example after a cancel, is redrawn on screen.
		_observer = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				getReceiptsList();
			}
		};

		// notifyForDescendants is false, so only changes to exactly this URI trigger the observer.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.PAYMENT_RECEIPTS_URI, false, _observer);
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.payment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Home first closes the customer-support overlay if it is open; otherwise it goes back
		// only when isBackEnabled allows it.
		case android.R.id.home: {
			if (BillsPayUtils.isCustomerSupportvisible()) {
				BillsPayUtils.closeCustomerSupport(this);
			} else if(isBackEnabled()) {
				super.onBackPressed();
			}
			break;
		}
		case R.id.payment_menu_phone_support: {
			// Acts only when support is not already visible, so repeated taps neither report twice
			// nor reopen it; the icon is switched to its disabled look.
			if (!BillsPayUtils.isCustomerSupportvisible()) {
				item.setIcon(R.drawable.actionbar_phone_support_disabled);
				LinkedHashMap<String, String> props = BillsPayUtils.getProps("PV-SHD",this);
				reportBillsPay(props);
				BillsPayUtils.showCustomerSupport(this);
			}
			break;
		}
		default: {
			result = false;
			// The base class handles unknown items, but this method still reports false for them.
			super.onOptionsItemSelected(item);
			break;
		}

		}

		return result;

	}
	
	/**
	 * Insertion-ordered so the properties are reported in a fixed order; the id and date values
	 * fall back to "" when no receipt or bill bean is available.
	 */
	private LinkedHashMap<String, String> getProps(String event, String accountId, String subAccountId, String dueDate) {
		LinkedHashMap<String, String> enterProps = new LinkedHashMap<String, String>();
		enterProps.put("event", event);
		enterProps.put("timestamp", BillPayFragment.getNow());
		enterProps.put("accountID", accountId);
		enterProps.put("subAccountID", subAccountId); // bill key
		enterProps.put("dueDate", dueDate);
		return enterProps;
	}

	public LinkedHashMap<String, String> getProps(String event) {
		return getProps(event, getAccountId(), getSubAccountID(), getDueDate());
	}

	@Override
	protected void onPause() {
		// A status-specific exit event ("PE-" plus the status code) is sent first, then the
		// generic screen exit event, which is sent even when no receipt was loaded.
		if(getReceiptBean()!=null && getReceiptBean().getPaymentStatus()!=null) {
			BillPayReceiptBean bean = getReceiptBean();
			PaymentStatus status = bean.getPaymentStatus();
			String screenName = getScreenName(status);
			reportBillsPay(getProps("PE-" + screenName, getAccountId(), getSubAccountID(), getDueDate()));
		}
		reportBillsPay(getProps("PE-S92", getAccountId(), getSubAccountID(), getDueDate()));
		// Any error from unregistering is only logged, so onPause always reaches super.onPause.
		try {
			getContentResolver().unregisterContentObserver(_observer);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		setActivityShown(false);
		super.onPause();
	}

	/**
	 * Returns null for a status missing from SCREEN_NAMES.
	 */
	private String getScreenName(PaymentStatus key) {
		return SCREEN_NAMES.get(key);
	}

	/**
	 * Takes the value from the loaded receipt first, then from the "billBean" extra, and returns
	 * "" when neither exists. The two getters below follow the same order.
	 */
	private String getDueDate() {
		BillPayReceiptBean recipetBean = getReceiptBean();
		String normalizedDate = "";
		if(recipetBean!=null) {
			 normalizedDate = recipetBean.getNormalizedDueDate();
		} else {
			BillBean billBean = getBillBean();
			if(billBean!=null) {
				normalizedDate = billBean.getNormalizedDate();
			}
		}
		return normalizedDate;
	}

	private String getSubAccountID() {
		BillPayReceiptBean recipetBean = getReceiptBean();
		String billKey = "";
		if(recipetBean!=null) {
			billKey = recipetBean.getBillKey();
		} else {
			BillBean billBean = getBillBean();
			if(billBean!=null) {
				billKey = billBean.getBillKey();
			}
		}
		return billKey;
	}

	private String getAccountId() {
		BillPayReceiptBean recipetBean = getReceiptBean();
		String accountId = "";
		if(recipetBean!=null) {
			 accountId = recipetBean.getAccountId();
		} else {
			BillBean billBean = getBillBean();
			if(billBean!=null) {
				accountId = billBean.getAccountID();
			}
		}
		return accountId;
	}
	

	@Override
	public void onBackPressed() {
		// An open customer-support overlay is closed instead of leaving the screen.
		if (BillsPayUtils.isCustomerSupportvisible()) {
			BillsPayUtils.closeCustomerSupport(this);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Asks the DataProvider for the receipts. On success the list is matched against the requested
	 * reference id; a null list changes nothing and leaves the spinner showing.
	 */
	protected void getReceiptsList() {
		ServiceCaller<ReceiptsBean> caller = new ServiceCaller<ReceiptsBean>() {

			@Override
			public void success(ReceiptsBean receiptsBean) {
				List<BillPayReceiptBean> list = receiptsBean.getReceiptsList();
				if (list != null) {
					ClientLog.d(LOG_TAG, "coming back from DBFetchTask to lookForBeanAndPopulate");
					lookForBeanAndPopulate(list);
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "getReceiptsList failure " + description);
				// On failure the spinner is hidden and a toast asks the user to try again; the
				// screen itself stays open.
				hideView(R.id.loadingProgress);
				Toast.makeText(ReceiptActivity.this, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_LONG).show();
			}
		};

		DataProvider.getInstance(this).getData(Urls.RECEIPTS, caller, false);
	}

	/**
	 * Takes the reference id from the first available source: the bill bean extra, then the refId
	 * extra, then the receipt bean extra. With none of them present the receipts list screen is
	 * opened unconditionally and this one finishes.
	 */
	private void lookForBeanAndPopulate(List<BillPayReceiptBean> list) {
		String givenRefId = "";
		if(getBillBean()!=null) {
			givenRefId = getBillBean().getRefId();
		} else if(getRefIdFromIntent()!=null) {
			givenRefId = getRefIdFromIntent();
		} else if(getReceiptBeanFromIntent()!=null) {
			givenRefId = getReceiptBeanFromIntent().getPaymentRefId();
		} else {
			Intent intent = BillPayReceiptsListActivity.getCreationIntent(this, null, null);
			startActivity(intent);
			finish();
			return;
		}
		
		boolean foundRefId = false;
		// An empty or null id skips the search, so control falls through to the no-match redirect
		// below.
		if (!TextUtils.isEmpty(givenRefId)) {
			for (BillPayReceiptBean billPayReceiptBean : list) {
				if (billPayReceiptBean != null) {
					// The first receipt whose payment reference id equals the requested one is
					// stored and rendered, and the loop stops.
					if (billPayReceiptBean.getPaymentRefId().equals(givenRefId)) {
						foundRefId = true;
						setReceiptBean(billPayReceiptBean);
						populateViews();
						break;
					}
				}
			}
		} else {
			ClientLog.d(LOG_TAG, "lookForBeanAndPopulate TextUtils.isEmpty(givenRefId)");
		}

		// With no match, the list screen replaces this one only while the activity is shown. A
		// response that arrives at any other time leaves whatever the screen already displays,
		// such as the spinner.
		if (!foundRefId) {
			ClientLog.d(LOG_TAG, "can't find a matching bill bean. rendering the list");
			Intent intent = BillPayReceiptsListActivity.getCreationIntent(this, null, null);
			if (isActivityShown()) {
				startActivity(intent);
				finish();
			}
		}
	}

	private String getRefIdFromIntent() {
		return getIntent().getStringExtra(REF_ID_EXTRA);
	}

	/**
	 * Fills every view from the current receipt. Called both on the first load and on each
	 * observer-driven refetch, so each branch sets visibility explicitly rather than relying on
	 * the layout defaults.
	 */
	private void populateViews() {
		findViewById(R.id.screen_92_support_view).setVisibility(View.GONE);
		hideView(R.id.loadingProgress);

		BillPayReceiptBean bean = getReceiptBean();

		TextView title = (TextView) findViewById(R.id.billAccountName);
		title.setText(bean.getFirstLine());

		TextView dueDateLabel = (TextView) findViewById(R.id.dueDateLabel);
		TextView dueDateTextView = (TextView) findViewById(R.id.dueDate);

		TextView notesLabel = (TextView) findViewById(R.id.screen_92_notes_label);
		TextView notesTextView = (TextView) findViewById(R.id.screen_92_notes);

		String dueDate = bean.getDueDate();
		String notes = bean.getPaymentDetailsDescription();
		String fundsDeductionMessage = bean.getFundsDeductionMessage();
		// The payment details description wins. The funds-deduction message is used only when the
		// description is empty.
		notes = TextUtils.isEmpty(notes) ? fundsDeductionMessage : notes;
		
		boolean dateAvailable = TextUtils.isEmpty(dueDate)?false:true;
		boolean noteAvailable = TextUtils.isEmpty(notes)?false:true;
		
		
		// Chooses one of four layouts from whether a due date and a note exist. When both exist
		// the layout is left as inflated.
		if (dateAvailable && noteAvailable) { // SUBSCENE1
			
			
			
		} else if (dateAvailable && !noteAvailable) { // SUBSCENE2
			
			View noteLayout = findViewById(R.id.screen_92_notes_layout);
			View bottomLayout = findViewById(R.id.screen_92_bottom_layout);
			// The blocks are changed only when all looked-up layouts exist, so a layout lacking
			// one of them keeps its default arrangement.
			if (noteLayout != null && bottomLayout != null) {
				noteLayout.setVisibility(View.GONE);
			}
			
		} else if (!dateAvailable && noteAvailable) { // SUBSCENE3
			
			View dueDateLayout = findViewById(R.id.screen_92_due_date_layout);
			View noteLayout = findViewById(R.id.screen_92_notes_layout);
			View bottomLayout = findViewById(R.id.screen_92_bottom_layout);
			if (dueDateLayout != null && noteLayout != null && bottomLayout != null) {
				// The notes block takes over the due-date block's background before that block is
				// hidden, so the remaining row keeps that block's look.
				noteLayout.setBackgroundDrawable(dueDateLayout.getBackground());
				dueDateLayout.setVisibility(View.GONE);
			}
			
		} else if (!dateAvailable && !noteAvailable) { // SUBSCENE4
			
			View noteLayout = findViewById(R.id.screen_92_notes_layout);
			View dueDateLayout = findViewById(R.id.screen_92_due_date_layout);
			View bottomLayout = findViewById(R.id.screen_92_bottom_layout);

			if (dueDateLayout != null && noteLayout != null && bottomLayout != null) {
				dueDateLayout.setVisibility(View.GONE);
				noteLayout.setVisibility(View.GONE);
			}
		}

		// An INITIATED payment always shows the due-date row, labelled "Deliver on:" and holding
		// the estimated date, even when the sub-scene above hid it.
		if(PaymentStatus.INITIATED.equals(bean.getPaymentStatus())) {
			View dueDateLayout = findViewById(R.id.screen_92_due_date_layout);
			dueDateLayout.setVisibility(View.VISIBLE);
			dueDateLabel.setVisibility(View.VISIBLE);
			dueDateLabel.setText("Deliver on:");
			dueDateTextView.setVisibility(View.VISIBLE);
			dueDateTextView.setText(bean.getPaymentEstDate());
		} else if (!dateAvailable) {
			dueDateLabel.setVisibility(View.GONE);
			dueDateTextView.setVisibility(View.GONE);
		} else {
			dueDateTextView.setText(dueDate);
		}
		
		if (!noteAvailable) { // hide all view
			notesLabel.setVisibility(View.GONE);
			notesTextView.setVisibility(View.GONE);
		} else {
			// The label depends only on whether a funds-deduction message exists. With description
			// "x" and message "y", the text shows "x" but the label reads FUNDS_DEDUCTED.
			notesLabel.setText(TextUtils.isEmpty(fundsDeductionMessage) ? ReplacableText.NOTES.getText() :
				ReplacableText.FUNDS_DEDUCTED.getText()	);
			
			notesTextView.setText(notes);
		}

		TextView billBalance = (TextView) findViewById(R.id.amount);
		// US symbols force a '.' decimal separator whatever the device locale, and "#0.00" gives
		// two decimals: "12.5" becomes "12.50" and ".5" becomes "0.50".
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		Double value = null;
		
		try {value = Double.parseDouble(bean.getAmountDue());} catch (NumberFormatException e) {ClientLog.w(LOG_TAG, "failed to parse bean.getAmountDue()=" + bean.getAmountDue());}
		String formattedValue;
		if (value != null) {
			formattedValue = df.format(value);
		} else {
			// A value that fails to parse, such as "N/A", is shown exactly as received, after the
			// currency.
			formattedValue = bean.getAmountDue(); // use the original value
		}
		billBalance.setText(bean.getCurrency() + formattedValue);

		TextView minPayment = (TextView) findViewById(R.id.screen_92_min_payment);
		String minPaymentValue = bean.getMinPayment();
		// An empty formatted result hides the minimum-payment view.
		String formatMinPayment = BillRenderUtils.formatSum(minPaymentValue, bean.getCurrency());
		if (!TextUtils.isEmpty(formatMinPayment)) {
			minPayment.setText("min " + formatMinPayment);
		} else {
			hideView(R.id.screen_92_min_payment);
		}

		TextView bankName = (TextView) findViewById(R.id.paymentMethodName);
		TextView accountNumber = (TextView) findViewById(R.id.paymentMethodDesc);
		// Hidden by default and shown below only when the receipt carries a source account number.
		accountNumber.setVisibility(View.GONE);

		TextView payFromLabel = (TextView) findViewById(R.id.payFromLabel);
		TextView amountLabel = (TextView) findViewById(R.id.amountLabel);
		TextView dateSentLabel = (TextView) findViewById(R.id.dateSentLabel);
		TextView dateSent = (TextView) findViewById(R.id.dateSentValue);
		TextView refId = (TextView) findViewById(R.id.refeIdValue);

		TextView phone = (TextView) findViewById(R.id.screen_92_support_view);
		View stamp = findViewById(R.id.screen_92_payment_status_image_view);

		phone.setText(Html.fromHtml(ReplacableText.PAGEONCE_SUPPORT_BR_1_888_536_4801_OR_A_HREF_MAILTO_SUPPORT.getText()));
		bankName.setText(bean.getPaymentSourceTitle());

		if (!TextUtils.isEmpty(bean.getPaymentSourceAccountNumber())) {
			accountNumber.setVisibility(View.VISIBLE);
			accountNumber.setText(bean.getPaymentSourceAccountNumber());
		}

		TextView amountValue = (TextView) findViewById(R.id.amountValue);
		
		// Sets the amount text, possibly including the fee. The visibility toggle below depends
		// only on whether a payment amount exists.
		initPaymentAmountAndFee(bean, df);
		
		if (TextUtils.isEmpty(bean.getPaymentAmount())) {
			hideView(R.id.amountValue);
			hideView(R.id.amountLabel);
			((TextView) findViewById(R.id.transactionFeeDescription)).setGravity(Gravity.LEFT);
		} else {
			showView(R.id.amountValue);
			showView(R.id.amountLabel);
			((TextView) findViewById(R.id.transactionFeeDescription)).setGravity(Gravity.RIGHT);
		}
		
		initPaymentRewardHorizontalLabel(bean);
		
		// Schedule timing affects two things: a SENT status is displayed as SCHEDULED, and the
		// date row shows the estimated date instead of the sent date, whatever the status.
		boolean pendingSchedule = TimingType.SCHEDULE.equals(bean.getTimingType());
		PaymentStatus status = bean.getPaymentStatus();
		if (pendingSchedule && PaymentStatus.SENT.equals(status)) {
			// a sent payment with schedule timing is displayed as scheduled
			status = PaymentStatus.SCHEDULED;
		}

		boolean scheduled = PaymentStatus.SCHEDULED.equals(status);
		// Scheduled payments use forward-looking wording ("pay from", "amount", "pay on"); every
		// other status uses past-tense wording.
		payFromLabel.setText(scheduled ? ReplacableText.PAY_FROM.getText() : ReplacableText.PAID_FROM.getText());
		amountLabel.setText(scheduled ? ReplacableText.AMOUNT.getText() : ReplacableText.AMOUNT_PAID.getText());
		dateSentLabel.setText(scheduled ? ReplacableText.PAY_ON.getText() : ReplacableText.DATE_PAID.getText());
		dateSent.setText(pendingSchedule ? bean.getPaymentEstDate() : bean.getPaymentSentDate());

		// Cancelled and failed payments show their date and amount in an orange text colour.
		if (Arrays.asList(new PaymentStatus[] { PaymentStatus.CANCELLED, PaymentStatus.FAILED }).contains(status)) {
			dateSent.setTextColor(Color.parseColor("#D46C3D"));
			amountValue.setTextColor(Color.parseColor("#D46C3D"));
		}

		refId.setText(bean.getPaymentRefId());

		findViewById(R.id.errorDescription).setVisibility(View.GONE);

		// The view event and the stamp use the adjusted status, so a scheduled-timing SENT payment
		// gets the scheduled stamp. FAILED also shows the support text and the server's
		// description.
		if(status!=null) {
			String screenName = getScreenName(status);
			reportBillsPay(getProps("PV-" + screenName, getAccountId(),getSubAccountID(), getDueDate()));
			int id = getStampId(status);
			stamp.setBackgroundDrawable(getResources().getDrawable(id));
			if (PaymentStatus.FAILED.equals(status)) {
				findViewById(R.id.screen_92_support_view).setVisibility(View.VISIBLE);
				TextView messageView = (TextView) findViewById(R.id.errorDescription);
				messageView.setVisibility(View.VISIBLE);

				messageView.setText(Html.fromHtml("<b>Details:</b> " + bean.getPaymentDescription()));
			}
		}
		

		
		// The cancel section stays hidden unless the receipt has a cancel deadline that parses.
		View cancelLinearLayout = findViewById(R.id.cancelLinearLayout);
		cancelLinearLayout.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(bean.getPaymentCancelDate())) {
			// The pattern expects a date, a 24-hour time and a zone name; the zone in the text
			// decides the absolute instant of the parsed Date.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			try {
				ClientLog.d(LOG_TAG, "cancel date in utc = " + bean.getPaymentCancelDate());
				_cancelDate = format.parse(bean.getPaymentCancelDate());
				ClientLog.d(LOG_TAG, "cancel date in local time = " + _cancelDate.toString());

			} catch (ParseException e) {
				ClientLog.e(LOG_TAG, "error pasrsing date");
			}

			// The deadline is shown in the device's default zone and locale, as hour, minutes,
			// am/pm marker, zone, then "on" plus the full month name, day and year.
			SimpleDateFormat dateFormater = new SimpleDateFormat("h:mmaaa z 'on' MMMM dd, yyyy");
			String cancelDateString = _cancelDate != null ? dateFormater.format(_cancelDate) : null;
			Date curretnDateTime = new Date();

			if (_cancelDate != null) {
				cancelLinearLayout.setVisibility(View.VISIBLE);

				TextView cancelTextView1 = (TextView) findViewById(R.id.cancelTextView1);

				String cancel = ReplacableText.S90_CANCEL_TEXT_FIRST_LINE.getText();
				String cancelInner = ReplacableText.S90_CANCEL_TEXT_FIRST_LINE_INNER.getText();

				// The first line's "{cancel}" placeholder is replaced with the inner cancel text,
				// and the second line's "{date}" placeholder with the formatted deadline.
				String cancelString = cancel.replace("{cancel}", cancelInner);
				cancelTextView1.setText(cancelString);

				TextView cancelTextView2 = (TextView) findViewById(R.id.cancelTextView2);

				cancelInner = ReplacableText.S90_CANCEL_TEXT_SECOND_LINE.getText();
				if(_cancelDate!=null) {
					cancelString = cancelInner.replace("{date}", cancelDateString);
				} else {
					cancelString = cancelInner.replace("{date}", bean.getPaymentCancelDate());	
				}

				cancelTextView2.setText(cancelString);

				View cancelButton = findViewById(R.id.cancelBtn);
				
				// A tap only opens the confirmation dialog; the request starts from that dialog's
				// "Yes" listener.
				cancelButton.setOnClickListener(getCancelButton());
			}
		}
		
	}

	/**
	 * First shows the raw currency plus amount, then lets TransactionFeeUtils call one of the
	 * switch's callbacks for screen "S92", based on the cached marketing fee settings. Those
	 * settings may be null when no marketing data is cached.
	 */
	public void initPaymentAmountAndFee(final BillPayReceiptBean bean,
			final DecimalFormat df) {
		final TextView amountValue = (TextView) findViewById(R.id.amountValue);
		String amountToPay = bean.getPaymentAmount();
		String currency = bean.getCurrency();			
		amountValue.setText(currency +  amountToPay);
		
		MarketingDataBean data = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
		TransactionFeeBean tfBean = null;
		if(data!=null) {
			tfBean = data.getTransactionFeeBean();
		} 
		
		TransactionFeeSwitch transactionFeeSwitch = new TransactionFeeSwitch() {
			
			@Override
			public void onShow() {
				// Shows the payment amount alone and, when the receipt has one, the fee
				// description row. The row is hidden first, so an empty description never leaves
				// stale text.
				Double value =null;;
				
				try {
					value = Double.parseDouble(bean.getPaymentAmount());
				} catch (NumberFormatException e) {
					ClientLog.e(LOG_TAG, "failed to parse bean.getPaymentAmount()=" + bean.getPaymentAmount());
				}
				String toDisplay = value!=null?df.format(value):bean.getPaymentAmount();
				
				amountValue.setText(formatPaymentAmount(bean, toDisplay));
				
				final TextView transactionFeeReciptDescription = (TextView)findViewById(R.id.transactionFeeDescription);
				transactionFeeReciptDescription.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(bean.getTransactionFeeDescription())) {
					transactionFeeReciptDescription.setText(bean.getTransactionFeeDescription());		
					transactionFeeReciptDescription.setVisibility(View.VISIBLE);		
				}
			}
			
			@Override
			public void onHide() {
				Double value =null;;
				
				try {
					value = Double.parseDouble(bean.getPaymentAmount());
				} catch (NumberFormatException e) {
					ClientLog.e(LOG_TAG, "failed to parse bean.getPaymentAmount()=" + bean.getPaymentAmount());
				}
				
				String toDisplay = value!=null?df.format(value):bean.getPaymentAmount();
				
				if(!TextUtils.isEmpty(bean.getTransactionFee())) {
					Double fee =null;
					
					try {
						fee=Double.parseDouble(bean.getTransactionFee());
					} catch (NumberFormatException e) {
						ClientLog.e(LOG_TAG, "Error!", e);
					}
					
					if(value!=null && fee!=null) {
						Double	total = value + fee;
						toDisplay = df.format(total);
					}
				}
				
				
				amountValue.setText(formatPaymentAmount(bean, toDisplay));
			}
			
			@Override
			public void onDefault() {
				// The default case shows the fee-inclusive total, like onHide.
				onHide();
			}
		};
			
		TransactionFeeUtils.setAmountValueForTransactionFee(tfBean, "S92",transactionFeeSwitch);
	}

	/**
	 * Unboxes the mapped drawable id for the given status.
	 */
	private int getStampId(PaymentStatus key) {
		return STAMP_IDS.get(key);
	}

	private void initPaymentRewardHorizontalLabel(BillPayReceiptBean bean) {
		TextView labelView = (TextView) findViewById(R.id.screen_92_payment_reward_horizontal_label);
		initPaymentRewardHorizontalLabel(bean, labelView);
	}
	
	/**
	 * A SCHEDULED status selects the "will pay" template and every other status the "paid"
	 * template. This reads the receipt's raw status, not the SENT-to-SCHEDULED adjustment made in
	 * populateViews.
	 */
	private void initPaymentRewardHorizontalLabel(BillPayReceiptBean bean, TextView labelView) {
		ClientLog.d(LOG_TAG, "initPaymentHorizontalLabel " + getClass().getSimpleName());
		if (labelView != null) {
			PaymentStatus status = bean.getPaymentStatus();
			String defString;
			if(PaymentStatus.SCHEDULED.equals(status)) {
				defString = ReplacableText.CHECK_WILL_PAY_0_OF_THIS_BILL.getText();
			} else {
				defString = ReplacableText.CHECK_PAID_0_OF_THIS_BILL.getText();
			}
			String labelText = getPaymentRewardHorizontalLabelText(bean, defString);
			// With no reward text the label is hidden rather than left with old content.
			if (labelText != null && labelText.length() > 0) {
				labelView.setText(labelText);
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}
		} else {
			ClientLog.w(LOG_TAG, "initPaymentHorizontalLabel recieved a null view");
		}
	}
	
	/**
	 * The formatted reward replaces the {0} argument of the template. Returns null, and so hides
	 * the label, when the bean is null or when the reward or its formatted amount is empty.
	 */
	private String getPaymentRewardHorizontalLabelText(BillPayReceiptBean bean, String defString) {
		String result = null;
		if (bean != null) {
			String rewardStr = bean.getReward();
			String formattedAmount = PaymentRewardBean.getFormattedAmount(rewardStr);
			if (!TextUtils.isEmpty(rewardStr) && !TextUtils.isEmpty(formattedAmount)) {
				result = MessageFormat.format(defString, formattedAmount);
			}
		}
		return result;
	}
	
	/**
	 * Public and taking a View, so it can act as a click handler. It opens a chooser over email
	 * apps addressed to the support address, and shows a toast when no app can handle the intent.
	 */
	public void sendEmailToSupport(View view) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ReplacableText.SUPPORT_CHECK_COM.getText() });

		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(ReceiptActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private OnClickListener getCancelButton() {
		OnClickListener result = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Made non-cancelable so the user has to answer Yes or No.
				_cancelDialog.setCancelable(false);
				_cancelDialog.show();
			}
		};
		return result;
	}

	private OnClickListener getCancelYesListener() {
		OnClickListener result = new OnClickListener() {
			public void onClick(View v) {
				// Reports the choice and the payment's name, amount and fee before the request
				// starts.
				_cancelDialog.reportEvent("A", "Yes");
				_cancelDialog.dismiss();
				
				BillPayReceiptBean receiptBean = getReceiptBean();
				MixpanelEvent event = new MixpanelEvent("Payment cancelled").addProp("account name", receiptBean.getFirstLine());
				event.addProp("amount", receiptBean.getPaymentAmount()).addProp("fee amount;", receiptBean.getTransactionFee());
				Reporter.getInstance(ReceiptActivity.this).reportEvent(event );
				
				// The timer is reset before the first request, so the 90-second window for
				// "waiting" retries starts at confirmation.
				resetTimer();
				cancelPayment();
			}
		};
		return result;
	}

	/**
	 * Shows the progress dialog, which does nothing if one is already open during a retry, then
	 * sends the cancel request for the receipt's reference id.
	 */
	private void cancelPayment() {
		final ReceiptActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "success on cancel payment");

				// On success, fresh receipts are fetched first and then fresh marketing data. Each
				// failure is routed to its own success path so the chain always continues, and the
				// progress dialog is closed only at the end, after the payment-hub cache is
				// cleared.
				DataProvider.getInstance(ReceiptActivity.this).getFreshData(Urls.RECEIPTS, new ServiceCaller<Object>() {
					
					@Override
					public void failure(Object data, String description) {
						success(null);
					}
					
					@Override
					public void success(Object o) {
						DataProvider.getInstance(ReceiptActivity.this).getFreshData(Urls.MARKETING_DATA, new ServiceCaller<Object>() {
							@Override
							public void success(Object o) {
								PaymentHubPreFetch.getInstance(activity).clearCache();
								dissmissSivuvatorDialog();
							}
							
							@Override
							public void failure(Object data, String description) {
								success(null);
							}
						}); 
					}
				});
				
				// Bills, overview, cash summary and this account's details are refreshed alongside
				// the chain; nothing waits for them.
				DataProvider.getInstance(ReceiptActivity.this).refreshData(Urls.BILLS, Urls.OVERVIEW, Urls.CASH_SUMMARY);
				updateAccountDetailsHtml(); 
			}

			@Override
			public void failure(Object data, String description) {
				// A failure response is read as XML and handled by its status-code: "too-late"
				// opens the too-late dialog with the deadline, and "error" opens the error dialog.
				String dataXml = (String) data;
				String code = PlainXmlParser.getElementValue(dataXml, "status-code");
				if (!TextUtils.isEmpty(code)) {
					ClientLog.d(LOG_TAG, "error in cancel payment - " + dataXml);
					if (code.equalsIgnoreCase("too-late")) {
						dissmissSivuvatorDialog();

						_cancelToLateDialog = new CancelPaymetTooLateDialog(activity, _cancelDate);
						_cancelToLateDialog.show();

					} else if (code.equalsIgnoreCase("error")) {
						dissmissSivuvatorDialog();
						_cancelErrorDialog = new CancelPaymetErrorDialog(activity);
						_cancelErrorDialog.show();
					} else if (!isElapsedTime(90000) && code != null && code.equalsIgnoreCase("waiting")) {
						delayCancelPayment();
					} else {
						dissmissSivuvatorDialog();
						_cancelErrorDialog = new CancelPaymetErrorDialog(activity);
						_cancelErrorDialog.show();
					}
				} else {
					// A failure without a status code only closes the progress dialog, with no
					// message to the user.
					dissmissSivuvatorDialog();
				}
			}

		};

		showSivuvatorDialog();
		getAPIManagerInstance().cancelPayment(getMyApplication(), getHandler(),
				getReceiptBean().getPaymentRefId(), caller);
	}

	/**
	 * Refreshes the cached account details page for the receipt's account.
	 */
	private void updateAccountDetailsHtml() {
		DataProvider.getInstance(this).refreshData(PIAAccountDetailsActivity.getUrl(getAccountId()));
	}

	/**
	 * True only when strictly more than the interval has passed since the cancel timer was reset.
	 */
	protected boolean isElapsedTime(int interval) {
		boolean res = false;
		Calendar cal = Calendar.getInstance();
		if (cal.getTimeInMillis() - getCancelBegin() > interval) {
			ClientLog.e(LOG_TAG, "elapsed time for cancel with interval " + interval);
			res = true;
		}
		return res;
	}

	protected void delayCancelPayment() {
		// The handler is bound to the calling thread's looper, and the retry repeats the whole
		// cancelPayment call after 3000 ms.
		Handler handler = new Handler();
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				ClientLog.d(LOG_TAG, "delayed cancelPayment run()");
				cancelPayment();
			}
		};

		ClientLog.d(LOG_TAG, "posting delayCancelPayment in 3 seconds");
		handler.postDelayed(runner, 3000);
	}

	private void resetTimer() {
		Calendar cal = Calendar.getInstance();
		setCancelBegin(cal.getTimeInMillis());
	}

	private void showSivuvatorDialog() {
		if (_sivuvatorDialog == null) {
			_sivuvatorDialog = new SimpleSivuvatorDialog(ReceiptActivity.this, ReplacableText.S92_CANCELING_DIALOG_TEXT.getText(),
					R.layout.security_wizard_dialog, false);
			_sivuvatorDialog.setCancelable(false);
			_sivuvatorDialog.show();
			// The cancel button stays disabled while the dialog is up, so the user cannot start a
			// second request.
			findViewById(R.id.cancelBtn).setEnabled(false);
		}
	}

	private void dissmissSivuvatorDialog() {

		if (_sivuvatorDialog != null) {
			_sivuvatorDialog.dismiss();
			_sivuvatorDialog = null;
		}

		// Re-enabled on every call, even when no dialog was open.
		findViewById(R.id.cancelBtn).setEnabled(true);
	}

	private BillBean getBillBean() {
		// Null when the caller did not pass a "billBean" extra.
		return (BillBean) getIntent().getSerializableExtra("billBean");
	}

	private BillPayReceiptBean getReceiptBeanFromIntent() {
		return (BillPayReceiptBean) getIntent().getSerializableExtra("receiptBean");
	}

	@Override
	public String getScreenId() {
		// Gives "/BillPayReciptActivity".
		return "/" + LOG_TAG;
	}

	/**
	 * Falls back to "S92" until a receipt with a status is loaded.
	 */
	private String getScreenCode() {
		String result = "S92";
		if(getReceiptBean()!=null && getReceiptBean().getPaymentStatus()!=null) {
			BillPayReceiptBean bean = getReceiptBean();
			PaymentStatus status = bean.getPaymentStatus();
			result = getScreenName(status);
		}
		
		return result;
	}

	@Override
	public String getBatchReportScreenName() {
		return getScreenCode();
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	/**
	 * Creates the intent that renders the given receipt bean.
	 */
	public static Intent getCreationIntent(Activity activity, BillPayReceiptBean selectedItem) {

		Intent intent = new Intent(activity, ReceiptActivity.class);
		// The bean travels as a Serializable under "receiptBean", which getReceiptBeanFromIntent
		// reads back.
		intent.putExtra("receiptBean", selectedItem);
		return intent;
	}

	/**
	 * Creates the intent that fetches the receipts and renders the receipt
	 * of the refId.
	 * 
	 * @param refId
	 *            if NULL will render the list
	 */
	public static Intent getCreationIntent(Activity activity, String refId) {
		Intent intent = new Intent(activity, ReceiptActivity.class);
		// A null refId stores a null extra. With no bill bean or receipt bean either,
		// lookForBeanAndPopulate then opens the receipts list.
		intent.putExtra(REF_ID_EXTRA, refId);

		return intent;
	}

	public BillPayReceiptBean getReceiptBean() {
		return _receiptBean;
	}

	public void setReceiptBean(BillPayReceiptBean receiptBean) {
		_receiptBean = receiptBean;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	public boolean isActivityShown() {
		return _activityShown;
	}

	public void setActivityShown(boolean activityShown) {
		_activityShown = activityShown;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		// Holds the current observer, which is null before the first onResume.
		result.add(_observer);
		return result;
	}


	public long getCancelBegin() {
		return _cancelBegin;
	}

	public void setCancelBegin(long paymentBegin) {
		this._cancelBegin = paymentBegin;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
	
	public static String formatPaymentAmount(final BillPayReceiptBean bean,
			String toDisplay) {
		// "N/A" is shown without a currency. Any other value gets the payment currency prefix, so
		// "12.00" with currency "$" becomes "$12.00".
		return !"N/A".equals(toDisplay) ? bean.getPaymentCurrency() + toDisplay : toDisplay;
	}
}
