/*
 * Shows one manual bill in one of two modes, chosen by whether the intent carries a serialized
 * payment bean. Without that bean, the account ID from the intent drives an asynchronous fetch.
 * Its success callback stores the bill in _bean and fills the views, and a ContentObserver on the
 * account's cached details URI repeats the fetch whenever that entry changes. With the bean, the
 * views are filled straight from it and show a paid status, and the options menu stays empty. The
 * fetch callback sets _bean and _editEnabled, and the menu code and the report methods read them
 * afterwards.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.fileCabinet.FileCabinetGraphViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetUtils;
import com.elrezo.android.interrupt.InterruptHandler;
import com.elrezo.android.interrupt.MarkAsPaidInterruptHandler;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.data.NoBotProductsTypesBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsListAdapter;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PIAManualBillDetailsActivity extends PIAAbstractActivity implements Reportable {
	private static final String LOG_TAG = "PIAManualBillDetailsActivity";
	/**
	 * Serves both as the intent extra key for the account ID and as the query parameter name that
	 * getUrl appends.
	 */
	private static final String ACCOUNT_ID_EXTRA = "accountID";
	
	/**
	 * Whether this extra is present picks the mode: every getPaymentBean() != null check in this
	 * class means payment mode.
	 */
	private static final String BILL_FROM_PAYMENT = "beanBill";
	/**
	 * Set only by the fetch success callback, so it stays null in payment mode and before the
	 * first response arrives; isManualPaybale and isTypeOfAccountKnown return false while it is
	 * null.
	 */
	private ManualBillBean _bean;

	
	/**
	 * doOnActivityResult treats this code, SHOW_HISTORY and 1000 as returns that keep this screen
	 * open.
	 */
	private static final int EDIT_REQUEST_CODE = 1917;
	private static final int MENU_ITEM_EDIT = 1982;
	private static final int SHOW_HISTORY = 1954;
	private static final int MENU_ITEM_DELETE = 3;
	/**
	 * Computed once from cached data in checkHistoryData and read when the menu is built, so
	 * History appears only if the cache already held this account.
	 */
	private boolean _containsHistory = false;
	/**
	 * Stays false until populateBean finds a bill that is neither local nor NoBot-backed.
	 */
	private boolean _editEnabled;
	
	/**
	 * Registered only in details mode and handed to the base class through getContentObservers.
	 */
	private ContentObserver _observer;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The progress spinner stays visible and the content stays hidden until populateCommon
		// swaps them once a bean is available.
		setContentView(R.layout.manual_bill_details_layout);
		hideView(R.id.manual_bill_details_left_pipe);
		showView(R.id.loadingProgress);
		hideView(R.id.scrollviewManualBillDetails);
		super.doOnCreate(savedInstanceState);
		
		// The observer is needed only when the bill is loaded from the server; payment mode uses
		// the serialized bean alone.
		if (getPaymentBean() == null) {
			_observer =  new ContentObserver(getHandler()) {
		        @Override 
		        public void onChange(boolean selfChange) {
		            showBillDetails();
		        }
		    }; 
		    //reload the details every time the account details change
		    Uri uri = getUri(getAccountID());
		    getContentResolver().registerContentObserver(uri, false, _observer); 
		}

		// Optional sections start hidden, and the init methods reveal each one only if the bean
		// has data for it.
		hideView(R.id.lastPaymentLayout);
		hideView(R.id.notesValue);
		hideView(R.id.notesLabel);
		hideView(R.id.paymentLabel);

		
		setTitleAndPopulateBeanFromPayment();		
	}

	private void setTitleAndPopulateBeanFromPayment() {
		if (getPaymentBean() == null) {
			setTitle("Bill Details");
			showBillDetails();			
			// Reads only the cache and returns at once, so the history flag is already set when
			// the asynchronous fetch later invalidates the menu.
			checkHistoryData();
		}
		else {
			setTitle("Bill Payment");
			ManualBillPaymentBean paymentBean = getPaymentBean();
			populateBeanFromPayment(paymentBean);
		}
	}

	/**
	 * In payment mode it returns true without calling super or adding items, so the menu has no
	 * entries at all.
	 */
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		boolean superResult = true;
		if (getPaymentBean() != null) {
			return superResult; 
		}
		
		superResult = super.doOnCreateOptionsMenu(menu);
		createAdditionalMenuItems(menu);
		return superResult;
	}
	
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is ignored. For example, a return with request code 1917 keeps the screen,
		// while any code other than 1917, 1954 or 1000 closes this screen and the ones beneath it
		// through RESULT_CLOSE_ALL_ACTIVITIES.
		boolean closeActivity = (requestCode != EDIT_REQUEST_CODE && requestCode != SHOW_HISTORY && 
				requestCode != 1000);
		
		if ( closeActivity ) {
			setResult(RESULT_CLOSE_ALL_ACTIVITIES);
			doOnCloseAllActivities(Activity.RESULT_OK);
		}
		
		
		
	}
	
	/**
	 * History requires both a cached history entry and file cabinet membership, Edit requires
	 * _editEnabled, and Delete is always added.
	 */
	@Override
	public void createAdditionalMenuItems( Menu menu ) {
		
		// Adding history menu item only if user connected to file cabinet.
		MarketingDataBean  marketingData = (MarketingDataBean)DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
		boolean isUserConnectedFileCabinet = FileCabinetUtils.userJoinedFileCabinet(this ,marketingData);
		
		if ( _containsHistory && isUserConnectedFileCabinet ) {
			// The literal id 12 is the value the case 12 branch in onOptionsItemSelected matches.
			menu.add(Menu.NONE, 12 , Menu.NONE, "History").setIcon(R.drawable.history);
		}
		
		if (_editEnabled){
			menu.add(Menu.NONE, MENU_ITEM_EDIT , Menu.NONE, "Edit").setIcon(R.drawable.edit);
		}

		menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, "Delete").setIcon(R.drawable.delete);
		
	}
	
	
	
	
	
	/**
	 * Each handled item first reports an analytics event labelled with the bill's first line,
	 * taken from the payment bean if present and otherwise from _bean, then performs its action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 12:
			if (getPaymentBean() != null && getPaymentBean().getPaymentItemBean()!=null){
				reportEventGoogle(getScreenId(), "Menu_History",
						getPaymentBean().getPaymentItemBean().getFirstLine(),
						0);
			}
			else if (_bean!=null){
				reportEventGoogle(getScreenId(), "Menu_History",
						_bean.getPaymentItemBean().getFirstLine(),
						0);
			}
			

			// The history screen is opened for a result so that its return code (SHOW_HISTORY)
			// keeps this screen open.
			Intent intent = FileCabinetGraphViewActivity.getCreationIntent(this, getAccountID());
			startActivityForResult(intent, SHOW_HISTORY);
			return true;
		case MENU_ITEM_EDIT:
			
			if (getPaymentBean() != null){
				reportEventGoogle(getScreenId(), "Menu_Edit",
						getPaymentBean().getPaymentItemBean().getFirstLine(),
						0);
			}
			else if (_bean!=null && _bean.getPaymentItemBean()!=null){
				reportEventGoogle(getScreenId(), "Menu_Edit",
						_bean.getPaymentItemBean().getFirstLine(),
						0);
			}
			doEdit();
			return true;
			
		case MENU_ITEM_DELETE: 
			if (getPaymentBean() != null){
				reportEventGoogle(getScreenId(), "Menu_Delete",
						getPaymentBean().getPaymentItemBean().getFirstLine(),
						0);
			}
			else if (_bean!=null && _bean.getPaymentItemBean()!=null){
				reportEventGoogle(getScreenId(), "Menu_Delete",
						_bean.getPaymentItemBean().getFirstLine(),
						0);
			}
			// The confirmation dialog is not cancelable, so only Continue or Cancel dismisses it,
			// and the delete request is sent only from Continue.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        final PIAManualBillDetailsActivity activity = this;
	    	dialog.setMessage("Are you sure you want to delete this bill?")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   showWaitDialog("Deleting...");
	    	        	   
	    	        	   // On success the wait dialog is hidden, the application is told the
	    	        	   // account is gone, and all stacked screens close. On failure the screen
	    	        	   // stays open and the server message is appended to the toast.
	    	        	   ServiceCaller<Object> callback = new ServiceCaller<Object>() {
								
	    					@Override
	    					public void success(Object data) {
	    						hideWaitDialog();
	    						Toast.makeText(activity, "Bill was successfully deleted", Toast.LENGTH_LONG).show();
	    						getMyApplication().onDeleteAccount(activity, getAccountID());
	    						setResult(RESULT_CLOSE_ALL_ACTIVITIES);
	    						doOnCloseAllActivities(Activity.RESULT_OK);
	    					}
	    					
	    					@Override
	    					public void failure(Object data, String errorMessage) {
	    						Toast.makeText(activity, "Bill was not deleted: " + errorMessage, Toast.LENGTH_LONG).show();
	    						hideWaitDialog();
	    					}
	    				};
	    				
	    				// The handler is passed along with the callback so the result is delivered
	    				// through this activity's handler.
	    				activity.getAPIManagerInstance().deleteAccount(activity, getHandler(), getAccountID(), callback);
	    	           }
	    	       })
	    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                if (dialog != null) {
	    	                     dialog.cancel();
	    	                }
	    	           }
	    	       });
	    	AlertDialog alert = dialog.create();
	    	alert.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * NoBot-backed bills are not editable, so nothing happens for them. Other bills open the
	 * add/edit screen in "edit" mode with the current _bean.
	 */
	private void doEdit() {
		if (!isManualPaybale()){
			Intent intent = PIAAddManualBillFragment.getCreationIntent(this , _bean, "edit");
			startActivityForResult(intent,  EDIT_REQUEST_CODE);
		}
	}

	/**
	 * The request URL comes from getUrl, not from the content URI the observer watches. A failed
	 * fetch is only logged, so the spinner stays on screen.
	 */
	private void showBillDetails() {
		ServiceCaller<ManualBillBean> serviceCallback = new ServiceCaller<ManualBillBean>() {
			public void success(ManualBillBean data) {
				// _bean must be assigned before reportPageView and populateBean, because both read
				// it through isManualPaybale, and populateBillItem reads _bean directly.
				_bean = data;
				reportPageView();
				try {
					populateBean(data);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG,  "Error!",  e);
				}
			}
			public void failure(Object data, String errorMessage) {
				ClientLog.e(LOG_TAG,  "Error! " + errorMessage);
			}
		};
		
		Uri uri = getUrl(getAccountID());
		DataProvider.getInstance(this).getDataFromWeb(uri, serviceCallback);
	}

	/**
	 * The event code depends on whether the fetched bill has a NoBot ID: PV-S110 if so, PV-S105
	 * otherwise.
	 */
	private void reportPageView() {
		if (isManualPaybale()){
			reportEvent("PV-S110");
		}
		else {
			reportEvent("PV-S105");
		}
	}
	
	private boolean isTypeOfAccountKnown() {
		return _bean != null;
	}
	
	/**
	 * A bill counts as manually payable only when it was fetched and its NoBot ID is non-empty.
	 */
	private boolean isManualPaybale() {
		return _bean!=null && !TextUtils.isEmpty(_bean.getNoBotID());
	}

	/**
	 * A paid bill has nothing due, so the amount due is fed "0". The info, type and repeat lines
	 * are hidden because the payment bean carries no schedule.
	 */
	private void populateBeanFromPayment(ManualBillPaymentBean paymentBean) {
		BillBean billItemBean = paymentBean.getPaymentItemBean();
		populateCommon(billItemBean);

		String currency = "$";
		if (billItemBean!=null && !TextUtils.isEmpty(billItemBean.getCurrency())){
			currency = billItemBean.getCurrency();
		}
		
		initAmountDue(currency, "0");
		
		hideView(R.id.lastPaymentLayout);
		hideView(R.id.infoLabel);
		hideView(R.id.typeLabel);
		hideView(R.id.repeatLabel);
		
		initNotes(paymentBean.getNotes());
		
		populateBillEditItem(paymentBean.getPaymentItemBean());
	}

	/**
	 * A null bean or a bean without a payment item finishes the screen with a toast, since every
	 * later step dereferences the item.
	 */
	protected void populateBean(ManualBillBean bean) {
		if (bean == null || bean.getPaymentItemBean() == null){
			finish();
			Toast.makeText(this, "Could not show account details", Toast.LENGTH_LONG).show();
			return;
		}
		BillBean billItemBean = bean.getPaymentItemBean();
		populateCommon(billItemBean);

		String dueAmount = "";
		if (billItemBean!=null && !TextUtils.isEmpty(billItemBean.getFirstValueString())){
			dueAmount = billItemBean.getFirstValueString();
		}
		String currency = "$";
		if (billItemBean!=null && !TextUtils.isEmpty(billItemBean.getCurrency())){
			currency = billItemBean.getCurrency();
		}
		initAmountDue(currency, dueAmount);
		initManualBillDetailsAutoPayOnText(bean);
		initPaymentSection(bean);
		initInfoAndRepeatSections(bean);
		// This must run after initInfoAndRepeatSections, which hides infoLabel first; in the other
		// order that hide would undo the label shown here for the type line.
		initTypeSection(bean);
		initNotes(bean.getNotes());
		
		
		populateBillItem();
		
		// Edit is offered only for bills that are not local and have no NoBot ID, and the menu is
		// invalidated so the Edit item is added after the data arrives.
		_editEnabled = false;
		if (billItemBean != null && !billItemBean.isLocalBill() && !isManualPaybale()){
			_editEnabled = true;
			invalidateOptionsMenu();
		}
	}

	/**
	 * If the formatted amount is empty the text is "N/A"; otherwise the currency is put directly
	 * before it, for example "$" followed by the formatted "12.50".
	 */
	private void initAmountDue(String currency, String dueAmount) {
		TextView amountDue = (TextView)findViewById(R.id.amountDue);
		String amount = ViewUtil.formatForManualBills(dueAmount);
		
		String dueAmountWithCurrency = !TextUtils.isEmpty(amount) ?
				new StringBuilder(currency).append(amount).toString() :
				"N/A";
				
		amountDue.setText(dueAmountWithCurrency);
	}

	/**
	 * The type line appears only when the bill has a NoBot ID and more than one product. The first
	 * product whose id equals that ID supplies the name, for example "Type: Gas".
	 */
	private void initTypeSection(ManualBillBean bean) {
		TextView typeLabel = (TextView)findViewById(R.id.typeLabel);
		typeLabel.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(bean.getNoBotID()) && bean.getProducts().size()>1){
			for (NoBotProductsTypesBean typeBean : bean.getProducts()){
				if (typeBean.getId().equals(bean.getNoBotID())){
					showView(R.id.infoLabel);
					typeLabel.setVisibility(View.VISIBLE);
					typeLabel.setText("Type: " + typeBean.getName());
					break;
				}
			}
		}
	}

	private void initInfoAndRepeatSections(ManualBillBean bean) {
		TextView repeatLabel = (TextView)findViewById(R.id.repeatLabel);
		
		hideView(R.id.infoLabel);
		
		// A null type or the exact value "NONE" hides the repeat line; any other value goes to the
		// else branch.
		if (bean.getRepeatType() == null || bean.getRepeatType().equals("NONE")) {
			repeatLabel.setVisibility(View.GONE);
		} else {
			showView(R.id.infoLabel);
			repeatLabel.setVisibility(View.VISIBLE);
			String prefix = "Repeats: Due once every ";
			// parseBoolean yields true only for "true" in any letter case, and a null value counts
			// as false.
			if (Boolean.parseBoolean(bean.getAutoPay())) {
				prefix = "Paid automatically every ";
			}

			try {
				// For example, interval "2" with type "month" gives "Repeats: Due once every 2
				// Months". A non-numeric interval throws inside the try, leaving the label visible
				// with its previous text.
				repeatLabel.setText(prefix + bean.getRepeatInterval() + " " + getRepeatUnit(bean.getRepeatType(), Integer.parseInt( bean.getRepeatInterval())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The last payment section shows only for a non-null, non-empty amount. The currency comes
	 * from the payment item with no "$" fallback.
	 */
	private void initPaymentSection(ManualBillBean bean) {
		if (bean.getLastPaymentAmount() != null && !bean.getLastPaymentAmount().equals("")) {
			showView(R.id.lastPaymentLayout);
			showView(R.id.paymentLabel);			
			TextView lastPaymentDate = (TextView)findViewById(R.id.lastPaymentDate);
			lastPaymentDate.setText(bean.getLasPaymentDate());
			TextView lastPaymentAmount = (TextView)findViewById(R.id.lastPaymentAmount);
			lastPaymentAmount.setText(bean.getPaymentItemBean().getCurrency() + ViewUtil.formatForManualBills(bean.getLastPaymentAmount()));
		}		
		else {
			hideView(R.id.lastPaymentLayout);
		}
	}
	
	/**
	 * The auto-pay line gets its wording from ReplacableText.AUTO_PAY_ON and is shown only when
	 * autoPay parses as true.
	 */
	private void initManualBillDetailsAutoPayOnText(ManualBillBean bean) {
		int autoPayOnViewId = R.id.manual_bill_details_auto_pay_on_text;
		boolean autoPayOn = Boolean.parseBoolean(bean.getAutoPay());
		if(autoPayOn) {
			TextReplacement autoPayOnText = new TextReplacement(autoPayOnViewId, ReplacableText.AUTO_PAY_ON.getText());
			ReplacableTextUtils.applyTextReplacements(this, Arrays.asList(autoPayOnText));
			showView(autoPayOnViewId);
		} else {
			hideView(autoPayOnViewId);
		}
	}

	/**
	 * Both modes go through here, so this is where the spinner gives way to the content. The
	 * summary background colour follows the bill's category through getColorCode.
	 */
	private void populateCommon(BillBean billItemBean) {
		hideView(R.id.loadingProgress);
		showView(R.id.manual_bill_details_left_pipe);
		findViewById(R.id.scrollviewManualBillDetails).setVisibility(View.VISIBLE);
		TextView accountName = (TextView)findViewById(R.id.firstLine);
		accountName.setText(billItemBean.getFirstLine());
		
		findViewById(R.id.summaryLayout).setBackgroundColor(Color.parseColor(getColorCode(billItemBean.getCategory())));
	}

	
	/**
	 * Builds an interrupt URL whose actionUrl carries the account ID, appends a freshly generated
	 * tracking ID with APIManager.addParam, and hands the URL to the shared
	 * MarkAsPaidInterruptHandler instance.
	 */
	public void markAsPaidOnClick(View v) {
		String accountId = getAccountID();
		String trackingId = ReportsUtils.generateInterTrackingId(getBatchReportScreenName());
		String url = "/interupt/reportAndAction?event=MarkAsPaid&analyticsEvent=MarkAsPaid&actionUrl=/interupt/MarkAsPaid?accountID=" + accountId;
		url += APIManager.addParam("&trackingID=", trackingId);
		InterruptHandler interuptHandler = MarkAsPaidInterruptHandler.getInstance();
		interuptHandler.doInterrupt(this, url);
	}

	
	private void initNotes(String notes) {
		// A note equal to "optional" in any letter case is treated like an empty one, and the
		// notes label and value are hidden.
		if (!TextUtils.isEmpty(notes) && !notes.toLowerCase().equals("optional")) {
			findViewById(R.id.notesValue).setVisibility(View.VISIBLE);
			findViewById(R.id.notesLabel).setVisibility(View.VISIBLE);
			TextView ntsValue = (TextView)findViewById(R.id.notesValue);
			ntsValue.setText(notes);
		} else {
			findViewById(R.id.notesValue).setVisibility(View.GONE);
			findViewById(R.id.notesLabel).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null category and OTHER both map to #5D5C5C. Categories not listed in the switch keep the
	 * #CD511B default, while CREDIT_CARDS, for example, gives #197ABE.
	 */
	public static String getColorCode(Category category) {
		String colorCode = "#CD511B";
		if (category == null){
			colorCode = "#5D5C5C";
		}
		else {
			switch (category){
			case CREDIT_CARDS:
				colorCode = "#197ABE";
				break;
			case LOANS:
				colorCode = "#E8AB29";
				break;
			case INSURANCE:
				colorCode = "#B59E6F";
				break;
			case OTHER:
				colorCode = "#5D5C5C";
				break;
			}
		}
		return colorCode;
	}
	
	/**
	 * Matching ignores case. An unknown type leaves the unit empty, but an interval above 1 still
	 * adds "s". For example ("WEEK", 1) gives "Week" and ("day", 3) gives "Days".
	 */
	private String getRepeatUnit(String type, Integer interval) {
		String unit = "";
		if (type.toLowerCase().equals("year")) {
			unit = "Year";
		} else if (type.toLowerCase().equals("month")) {
			unit = "Month";
		} else if (type.toLowerCase().equals("week")) {
			unit = "Week";
		} else if (type.toLowerCase().equals("day")) {
			unit = "Day";
		}
		
		if (interval > 1) {
			unit = unit + "s";
		}
		
		return unit;
	}
	
	
	/**
	 * Looks only at the cached bills-history data, keyed by account ID, and starts no request when
	 * nothing is cached.
	 */
	private void checkHistoryData() {
		_containsHistory = false;
		AccountsBillsHistory billsHistoryBean = (AccountsBillsHistory)DataProvider.getInstance(this).getCachedData(Urls.BILLS_HISTORY);
		_containsHistory = billsHistoryBean!=null && billsHistoryBean.get(getAccountID())!=null;
	}

	/**
	 * Builds the content URI that the observer watches. It is keyed by the encoded absolute
	 * details URL, and getFixedUrl prefixes the server again only if that URL does not start with
	 * "http".
	 */
	public static Uri getUri(String billId) {		
		String url = getRequestedUrl(billId);
		url = getFixedUrl(url);
		Uri uri = Uri.parse("content://com.elrezo.android.provider.pia.free.htmls/html/" + HTMLsProvider.encodeUrl(url));
		return uri;
	}
	
	/**
	 * The fetch URL is Urls.MANUAL_ACCOUNT_DETAILS with the account ID added as the accountID
	 * query parameter.
	 */
	public static Uri getUrl(String billId) {
		Uri serverUrl = Urls.MANUAL_ACCOUNT_DETAILS;
		Uri.Builder builder = serverUrl.buildUpon();
		builder.appendQueryParameter(ACCOUNT_ID_EXTRA, billId);
		return builder.build();		
	}
	
	public static String getRequestedUrl(String billId){
		return createAccountUrl(billId);
	}
	
	public static String createAccountUrl(String accountId) {
		return LoginManager.commonServer + "/mobile/bills/getPayableManualBillDetails.htm?accountID=" + accountId;		
	}
	
	private String getAccountID() {
		return getIntent().getStringExtra(ACCOUNT_ID_EXTRA);
	}
	
	/**
	 * Relative paths get the common server prefixed, so "/x" becomes commonServer + "/x"; URLs
	 * starting with "http" pass through unchanged.
	 */
	public static String getFixedUrl(String url) {
		if (!url.startsWith("http") && !url.startsWith("https")) {
			return LoginManager.commonServer + url;
		}
		return url;
	}


	public static Intent getCreationIntent(Activity activity, String accountId) {
		Intent i = new Intent(activity, PIAManualBillDetailsActivity.class);
		i.putExtra(ACCOUNT_ID_EXTRA, accountId);
		return i;
	}
	
	/**
	 * The intent carries only the payment bean and no account ID, so getAccountID returns null in
	 * payment mode.
	 */
	public static Intent getCreationAfterPayment(Activity activity, ManualBillPaymentBean paymentBean) {
		Intent i = new Intent(activity, PIAManualBillDetailsActivity.class);
		i.putExtra(BILL_FROM_PAYMENT, paymentBean);
		return i;
	}
	
	/**
	 * The bean is read from the intent on every call rather than cached, so the mode checks always
	 * reflect the launching intent.
	 */
	private ManualBillPaymentBean getPaymentBean() {
		return (ManualBillPaymentBean)getIntent().getSerializableExtra(BILL_FROM_PAYMENT);
	}

	/**
	 * Payment mode takes precedence, then NoBot-backed bills, and all other bills get the plain
	 * manual-bill id.
	 */
	@Override
	public String getScreenId() {
		if (getPaymentBean() != null) {
			return "/AccountDetails/ManualBill/Paid";
		}
		if (isManualPaybale()){
			return "/AccountDetails/AnonymousBiller";
		}
		return "/AccountDetails/ManualBill";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers(){
		List<ContentObserver> contentObservers = new ArrayList<ContentObserver>();
		contentObservers.add(_observer);
		return contentObservers;
	}
	
	/**
	 * Uses the same three-way choice as getScreenId, and its code also seeds the tracking IDs
	 * generated for interrupts.
	 */
	@Override
	public String getBatchReportScreenName() {
		if (getPaymentBean() != null) {
			return "S108";
		}
		if (isManualPaybale()){
			return "S110";
		}
		return "S105";
	}
	
	/**
	 * Page states are reported in payment mode at once, and in details mode only after a bean has
	 * been fetched.
	 */
	@Override
	public boolean shouldReportPageStates() {
		return getPaymentBean()!=null || isTypeOfAccountKnown();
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
	 * Forces a paid look: the status text comes from ReplacableText.PAID and the circle and text
	 * use the "green" colour. The action buttons and the auto-pay line are hidden.
	 */
	private void populateBillEditItem(BillBean billItemBean) {
		hideView(R.id.manual_bill_details_mark_as_paid_button);
		hideView(R.id.payBtn);
		hideView(R.id.manual_bill_details_auto_pay_on_text);
		
		showView(R.id.dueDateText);
		showView(R.id.dueDateSubText);
		
		TextView statusText = (TextView)findViewById(R.id.dueDateText);
		ImageView circle = (ImageView)findViewById(R.id.manual_bill_details_circle);
		
		statusText.setText(ReplacableText.PAID.getText());
		int statusColor = PaymentsListAdapter.getTextColor(this, "green");
		statusText.setTextColor(statusColor);
		
		int circleImageResId = PaymentsListAdapter.getCircleImage("green", false);
		circle.setImageDrawable(getResources().getDrawable(circleImageResId));
		
		TextView amount = (TextView) findViewById(R.id.dueDateSubText);
		amount.setTextColor(statusColor);
		if (billItemBean != null && !TextUtils.isEmpty(billItemBean.getFirstValueString())) {
			String firstValue = billItemBean.getFirstValueString();
			String currency = "$";
			if (!TextUtils.isEmpty(billItemBean.getCurrency())){
				currency = billItemBean.getCurrency();
			}
			// For example, currency "$" and value "40" give "amount: $40"; a missing value hides
			// the line instead.
			amount.setText("amount: " + currency + firstValue);
		} else {
			hideView(R.id.dueDateSubText);
		}
	}
	
	/**
	 * Starts with the status, amount and pay button hidden, then reveals each one only when the
	 * fetched item supplies its text.
	 */
	private void populateBillItem() {
		TextView statusText = (TextView)findViewById(R.id.dueDateText);
		TextView amount = (TextView) findViewById(R.id.dueDateSubText);
		ImageView circle = (ImageView)findViewById(R.id.manual_bill_details_circle);
		TextView statusButton = (TextView) findViewById(R.id.payBtn);
		
		statusText.setVisibility(View.GONE);
		amount.setVisibility(View.GONE);
		statusButton.setVisibility(View.GONE);
		
		BillBean billItemBean = _bean.getPaymentItemBean();
		
		// The listener is attached even when the button stays hidden, and it captures the current
		// item's action URL.
		statusButton.setOnClickListener(getOnActionClickListener(billItemBean, this));
		
		// Status and logo
		if (!TextUtils.isEmpty(billItemBean.getStatusText())) {
			ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
			mDrawable.getPaint().setColor(PaymentsListAdapter.getTextColor(this, billItemBean.getStatusColor()));
			
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(billItemBean.getStatusText());
			statusText.setTextColor(PaymentsListAdapter.getTextColor(this, billItemBean.getStatusColor()));
			int circleImageResId = PaymentsListAdapter.getCircleImage(billItemBean.getStatusColor(), false);
			circle.setImageDrawable(getResources().getDrawable(circleImageResId));
		}
		
		// Amount due and date
		CharSequence description = billItemBean.getBillDueDescription();
		if (!TextUtils.isEmpty(description)) {
			amount.setVisibility(View.VISIBLE);
			amount.setText(description);
			amount.setTextColor(PaymentsListAdapter.getTextColor(this, billItemBean.getStatusColor()));
		}
		
		// Action buttons
		if (TextUtils.isEmpty(billItemBean.getButtonText())) {
			findViewById(R.id.manual_bill_details_mark_as_paid_button).setVisibility(View.GONE);
			} else {
			// The action button appears only when the payment status is set, is not ZOMBIE and is
			// not NOT_PAYABLE.
			if (billItemBean.getPaymentStatus() != null && !PaymentStatus.ZOMBIE.equals(billItemBean.getPaymentStatus())
					&& !PaymentStatus.NOT_PAYABLE.equals(billItemBean.getPaymentStatus())
					&& !TextUtils.isEmpty(billItemBean.getButtonText())) {
					String buttonText = billItemBean.getButtonText();
					statusButton.setVisibility(View.VISIBLE);
					statusButton.setText(buttonText);
					int markAsPaidButtonId = R.id.manual_bill_details_mark_as_paid_button;
					if("Pay".equals(buttonText) && isManualPaybale()) {
						TextReplacement markAsPaidLabel = new TextReplacement(markAsPaidButtonId, ReplacableText.MARK_AS_PAID.getText());
						ReplacableTextUtils.applyTextReplacements(this, Arrays.asList(markAsPaidLabel));
						showView(markAsPaidButtonId);
					} else {
						hideView(markAsPaidButtonId);
					}
			}
		}
	}
	
	/**
	 * The tracking ID is generated at click time and appended to the item's button action URL
	 * before the URL is handed to a new WebViewInteruptClient.
	 */
	private View.OnClickListener getOnActionClickListener(final BillBean bean, final AbstractActivity context)
	 {
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WebViewInteruptClient interuptClient = new WebViewInteruptClient(context);
				String trackingId = ReportsUtils.generateInterTrackingId(getBatchReportScreenName());
				String url = bean.getButtonAction();
				url += APIManager.addParam("&trackingID=", trackingId);
				interuptClient.doInterupt(null, url);
			}
		};
		return listener;
	 }
}
