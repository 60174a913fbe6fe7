/*
 * Runs the screen for marking a manual bill as paid, for the account ID passed in the launching
 * intent. On creation it hides the form behind a progress indicator and fetches payment details.
 * The XML reply is parsed twice: once into a ManualBillPaymentBean, and once into a bill list
 * whose first entry becomes that bean's payment item. A successful load shows the form with the
 * amount filled in and stores the bean. Pressing pay reads the amount and the picked date, rejects
 * past dates, writes both into the stored bean's payment item and sends them with payManualBill.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsSummarySaxHandler;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;

import java.util.Calendar;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class PIAManualBillConfirmPayment extends PIAAbstractActivity implements View.OnClickListener {
	private static final String LOG_TAG = "PIAManualBillConfirmPayment";
	private static final String ACCOUNT_ID_EXTRA = "accountId";
		
	/**
	 * Set only by a successful details load; onClick, getNotes, getNextPayment and getNextDate
	 * read it without a null check, so it must be set before any of them runs.
	 */
	private ManualBillPaymentBean bean;



	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.confirm_payment_layout);
		
		// The form stays hidden and the spinner visible until the details request ends;
		// populateBean or one of the failure paths switches them.
		findViewById(R.id.confirmPaymentLayout).setVisibility(View.GONE);
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		
		super.doOnCreate(savedInstanceState);
		
		setTitle("Confirm Payment");
		
		findViewById(R.id.payBtn).setOnClickListener(this);
		
		// Page-view event named "PV-" plus the screen name, i.e. "PV-S106", tagged with the
		// account ID.
		Reporter.getInstance(this).reportEvent(new Event("PV-" + getScreenName()).addSubEventParam("AccountID", getAccountID()));
		
		getPaymentDetails();
	}
	
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void getPaymentDetails() {
		final PIAManualBillConfirmPayment activity = this;		
		ServiceCaller<String> caller = new ServiceCaller<String>() {
			@Override
			public void success(final String listXml) {
				// The same XML goes through two handlers: the manual-bill handler gives the bean,
				// and the payments-summary handler gives the bill list.
				ManualBillPaymentBean bean = (ManualBillPaymentBean) SaxUtil.parseXml(listXml, new ManualBillPaymentSaxHandler());
				if (bean != null){
					BillsBean billsBean = (BillsBean)SaxUtil.parseXml(listXml, new PaymentsSummarySaxHandler());
					if (billsBean != null && billsBean.getBillsList() != null && billsBean.getBillsList().size() > 0){
						// Only the first bill is used as the payment item; any further bills in
						// the reply are ignored.
						BillBean paymentItemBean = billsBean.getBillsList().get(0);
						bean.setPaymentItemBean(paymentItemBean);
					}
				}
				
				if (bean == null || bean.getPaymentItemBean() == null){
					// Exactly one flag is true here: manualBillBeanEmpty when the bean is null,
					// paymentItemBeanEmpty when the bean exists but has no payment item (bean null
					// gives false || ... → false).
					boolean manualBillBeanEmpty = bean == null ? true : false;
					boolean paymentItemBeanEmpty = bean == null || bean.getPaymentItemBean() != null ? false : true;
					Event event = new Event(Events.PARSE_ERROR).addSubEventParam("url", "/getMarkedAsPaidDetails.htm").addSubEventParam("accountId", getAccountID());
					event.addSubEventParam("manualBillBeanEmpty", manualBillBeanEmpty).addSubEventParam("paymentItemBeanEmpty", paymentItemBeanEmpty);
					Reporter.getInstance(PIAManualBillConfirmPayment.this).reportEvent(event);
					// Only the spinner is hidden; the form stays GONE and the bean field is not
					// set.
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);
					Toast.makeText(activity, "Failed to load payment details.", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Reached only when parsing succeeded; populateBean also tolerates null and leaves
				// the amount blank.
				populateBean(bean);
				setBean(bean);
			}
			
			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
				// Event name becomes "A-S106-getMarkedAsPaidDetails-Failure", with the description
				// and raw data attached.
				Event event = new Event("A-" + getScreenName() + "-getMarkedAsPaidDetails-Failure").addSubEventParam("AccountID", getAccountID());
				event.addSubEventParam("description", description).addSubEventParam("data", data);
				Reporter.getInstance(activity).reportEvent(event);
			}
		};
		
		// The account ID is appended as is after "accountID="; String.valueOf turns a null
		// commonServer into the text "null".
		String url = new StringBuilder(String.valueOf(LoginManager.commonServer))
		.append("/mobile/bills/getMarkedAsPaidDetails.htm?accountID=").append(getAccountID()).toString();
		HttpGet getMethod = NetworkManager.createGetRequest(url, getUserAgent(this));
		getNetworkManagerInstance().runUrl(this, getHandler(), getMethod, null, null, caller, false, false);
	}
	
	
	/**
	 * Reveals the form and fills the amount with a "$" prefix when a payment item exists. It then
	 * attaches two listeners: one reformats the amount when it loses focus, the other hides the
	 * keyboard on an editor action.
	 */
	protected void populateBean(ManualBillPaymentBean bean) {
		findViewById(R.id.confirmPaymentLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		
		final EditText amount = (EditText)findViewById(R.id.billAmountDueValue);
		

		if (bean!=null && bean.getPaymentItemBean()!=null){
			amount.setText("$" + bean.getPaymentItemBean().getFirstValueString());	
		}
		
		amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On focus loss the text is stripped of its leading "$", formatted and prefixed
				// again; if formatting throws, the exception is logged and the text stays as
				// typed.
				if (!hasFocus){
					try{
						String formatedText = getFormattedText(amount);
						amount.setText("$" + formatedText);
					} catch (Exception e){
						ClientLog.e(LOG_TAG, "error", e);
					}
					
				}					
			}
		});
		
		amount.setOnEditorActionListener(new OnEditorActionNoDown(){
			@Override
			public boolean onEditorAction(TextView v) {
				ViewUtil.hideKeyboard(PIAManualBillConfirmPayment.this, v);
				// Returning false lets the default editor action still run after the keyboard is
				// hidden.
				return false;
			}	
		});
		

	}
	
	/**
	 * Removes only one leading "$" before formatting, so "$12.5" is passed on as "12.5"; text
	 * without the prefix is passed unchanged.
	 */
	private String getFormattedText(TextView amount) {
		String text = amount.getText().toString();
		if (text.startsWith("$"))
			text = text.substring(1);
		return ViewUtil.formatForManualBills(text);
	}
	
	private String getAccountID(){
		return getIntent().getStringExtra(ACCOUNT_ID_EXTRA);
	}
	
	/**
	 * The account ID stored here is what getAccountID later reads for the request URL and the
	 * event tags.
	 */
	public static Intent getCreationIntent(Activity context, String accountId){
		Intent intent = new Intent(context, PIAManualBillConfirmPayment.class);
		intent.putExtra(ACCOUNT_ID_EXTRA, accountId);
		return intent;
	}
	

	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}


	@Override
	public void onClick(View v) {
		final PIAManualBillConfirmPayment activity = this;
		ServiceCaller<Object> caller = new ServiceCaller<Object>() {
			@Override
			public void success(final Object data) {
				// The stored bean already carries the new amount and date, so the details screen
				// opens with them. The aggregate data is then refreshed and this screen closes.
				hideWaitDialog();
				Intent intent = PIAManualBillDetailsActivity.getCreationAfterPayment(activity, getBean());
				startActivity(intent);
				DataProvider.getInstance(PIAManualBillConfirmPayment.this).refreshData(Urls.getXMLAggrigateUrls());
				finish();
			}
			
			@Override
			public void failure(Object data, String description) {
				hideWaitDialog();
				ClientLog.d(LOG_TAG, "Error! " + description);
				// Gives "Failed to mark as paid." when the description is empty or null, otherwise
				// "Failed to mark as paid due to " followed by the description.
				Toast.makeText(activity, "Failed to mark as paid" + (TextUtils.isEmpty(description)? "." : " due to " + description), Toast.LENGTH_LONG).show();
				Event event = new Event("A-" + getScreenName() + "-MarkAsPaid-Failure").addSubEventParam("AccountId", getAccountID());
				event.addSubEventParam("description", description).addSubEventParam("data", data);
				Reporter.getInstance(activity).reportEvent(event);
			}
		};
		
		// The wait dialog opens before validation, so the past-date branch must hide it again
		// before returning.
		showWaitDialog("Marking as paid...");
		TextView amountToPayView = (TextView)findViewById(R.id.billAmountDueValue);
		// Falls back to "0" when the amount view is not found.
		String amount = "0";
		if (amountToPayView!= null)
			amount = getFormattedText(amountToPayView);			
		
		DatePicker datePicker = (DatePicker)findViewById(R.id.dueDatePicker);
		datePicker.clearFocus();
		
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();
		
		// The calendar keeps the current time of day and changes only the date; DatePicker's
		// zero-based month matches Calendar.MONTH.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		
		long nowTimeInMilies = System.currentTimeMillis();
		// Now minus (now % 86,400,000) is the start of the current UTC day. For example, now =
		// 1,000,000,000 gives a remainder of 49,600,000 and a cutoff of 950,400,000. Because the
		// time of day is kept, picking today always passes.
		if(cal.getTimeInMillis() < nowTimeInMilies - (nowTimeInMilies % (24 * 60 * 60 * 1000))){			
			hideWaitDialog();
			Toast.makeText(this, ReplacableText.CANT_SET_TO_PAST_DATE.getText(), Toast.LENGTH_LONG).show();
			return;
		}
		
		String dueDate = (String) DateFormat.format("MM/dd/yy", cal);	
		reportEventGoogle(getScreenId(), "Done", "", 0);

		
		// The bean is changed before the request is sent, so a failed request still leaves these
		// edits in the stored bean.
		getBean().getPaymentItemBean().setFirstValueString(amount);
		getBean().getPaymentItemBean().setFirstValue(null);
		getBean().getPaymentItemBean().setNormalizedDate(dueDate);		
		
		
		// Notes and the next payment amount and date come from the stored bean as loaded; only the
		// amount and due date come from the form.
		getAPIManagerInstance().payManualBill(this, getHandler(), amount, dueDate, getNotes(), getAccountID(), getNextPayment(), getNextDate(), caller);
	}
	
	private String getNextDate() {
		return getBean().getNextPaymentDate();
	}
	
	private String getNextPayment() {
		return getBean().getNextPaymentAmount();
	}


	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}


	@Override
	public String getScreenId() {
		return "/ManualBills/ConfirmPayment/Details";
	}

	/**
	 * Short screen code used to build the names of the reported events.
	 */
	private String getScreenName(){
		return "S106";
	}

	private String getNotes(){
		return getBean().getNotes();
	}

	public void setBean(ManualBillPaymentBean bean) {
		this.bean = bean;
	}

	public ManualBillPaymentBean getBean() {
		return bean;
	}
	
}
