/*
 * Builds a nested summary from SAX start-element events: month summaries contain category
 * summaries, and category summaries contain bills. Attachment follows document order. Each
 * category joins the most recently started month, and each bill joins the last category of that
 * month. doStartDocument must run before any element so that the list exists, and getData returns
 * that same list. Many optional bill attributes fall back to the text "false" rather than null
 * when absent.
 */
package com.elrezo.check.data.payments.model;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.data.payments.BillBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BillsSummarySaxHandler extends AbstractSaxhandler {

	/**
	 * Holds the parse result, replaced at each document start and null before the first one.
	 */
	private List<BillMonthSummary> _billsSummary;
	private static final String ELEMENT_BILL = "bill";
	private static final String ELEMENT_CATEGORY = "category";
	public static final String ELEMENT_MONTH = "month";
	
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_TOTAL = "total";
	private static final String ATTRIBUTE_CURRENCY = "currency";
	private static final String ATTRIBUTE_CHANGE = "change";
	private static final String ATTRIBUTE_VALUE = "value";
	private static final String ATTRIBUTE_TITLE = "title";
	private static final String ATTRIBUTE_DESCRIPTION = "description";
	/**
	 * The "normalized-date" attribute becomes the bill's due date.
	 */
	private static final String ATTRIBUTE_BILL_DUE_DATE = "normalized-date";
	private static final String ATTRIBUTE_ACCOUNT_ID = "accountId";
	private static final String ATTRIBUTE_BILL_KEY = "bill-key";
	private static final String ATTRIBUTE_MANUAL = "manual";
	private static final String ATTRIBUTE_PAYMENT_STATUS = "payment-status";
	private static final String ATTRIBUTE_PROVIDER_ID = "provider-id";
	private static final String ATTRIBUTE_PAYMENT_INIT_MSG = "payment-init-msg";
	/**
	 * The "account-number-mask" attribute feeds the bean's unmaskedName argument.
	 */
	private static final String ATTRIBUTE_UNMASKED_NAME = "account-number-mask";
	private static final String ATTRIBUTE_PHONE_NUMBER = "phone-number";
	private static final String ATTRIBUTE_CITY = "city";
	private static final String ATTRIBUTE_COUNTRY = "country";
	private static final String ATTRIBUTE_ZIPCODE = "zipcode";
	private static final String ATTRIBUTE_SECONDARY_ZIPCODE = "secondaryZipcode";
	private static final String ATTRIBUTE_ADDRESS = "address";
	private static final String ATTRIBUTE_FIRST_NAME = "firstName";
	private static final String ATTRIBUTE_LAST_NAME = "lastName";
	private static final String ATTRIBUTE_STATE = "state";
	private static final String ATTRIBUTE_IS_CONFIGURED = "is-configured";
	private static final String ATTRIBUTE_DO_INQUIRE = "do-inquire";
	private static final String ATTRIBUTE_BILL_CONFIGURATION = "bill-configuration";
	private static final String ATTRIBUTE_BILL_REF_ID = "ref-id";
	private static final String ATTRIBUTE_FORMATTED_DATE = "formatted-due-date";
	private static final String ATTRIBUTE_IS_STATUS_OK = "is-status-ok";

	@Override
	public Object getData() {
		// Returns the same live list as getBillsSummary.
		return getBillsSummary();
	}

	@Override
	public void doStartDocument() {
		// A fresh list per document stops a reused handler from keeping months from an earlier
		// parse.
		setBillsSummary(new ArrayList<BillMonthSummary>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		
		// The month gets an empty change string and is appended last, so it becomes the current
		// month for the categories that follow.
		if (ELEMENT_MONTH.equals(localName)) {
			String name = atts.getValue(ATTRIBUTE_NAME);
			String total = atts.getValue(ATTRIBUTE_TOTAL);
			String currency = atts.getValue(ATTRIBUTE_CURRENCY);
			BillMonthSummary month = new BillMonthSummary(name, total, currency, "");
			getBillsSummary().add(month);
		}
		// A category needs an earlier month; with none, getCurrentMonth calls get(-1) and throws
		// IndexOutOfBoundsException.
		if (ELEMENT_CATEGORY.equals(localName)) {
			String name = atts.getValue(ATTRIBUTE_NAME);
			String total = atts.getValue(ATTRIBUTE_TOTAL);
			String currency = atts.getValue(ATTRIBUTE_CURRENCY);
			String change = atts.getValue(ATTRIBUTE_CHANGE);
			BillCategorySummary category = new BillCategorySummary(name,total,currency,change);
			BillMonthSummary currentMonth = getCurrentMonth();
			currentMonth.addCategory(category);
		}
		if (ELEMENT_BILL.equals(localName)) {			
			String value = atts.getValue(ATTRIBUTE_VALUE);
			String currency = atts.getValue(ATTRIBUTE_CURRENCY);
			String change  = atts.getValue(ATTRIBUTE_CHANGE);
			String title = atts.getValue(ATTRIBUTE_TITLE);
			String description = atts.getValue(ATTRIBUTE_DESCRIPTION);
			String dueDate = atts.getValue(ATTRIBUTE_BILL_DUE_DATE);
			String accountID = atts.getValue(ATTRIBUTE_ACCOUNT_ID);
			String billKey = atts.getValue(ATTRIBUTE_BILL_KEY);
			// These defaults reach BillBean as the text "false" whenever the attribute is absent.
			String manual = "false";
            String phone  =  "false";
			String unmaskedName  = "false";
			String city  = "false";
			String country  = "false";
			String zipcode  = "false";
			String secondary_zip_code  = "false";
			String address  = "false";
			String first_name  = "false";
			String last_name  = "false";
			String state ="false";
			String is_configured = "false";
			String do_inquire ="false";
			String confugured ="false";
			String ref_id ="false";
			String providerId = "false";
			String paymentInitMsg = "false";
			String formattedDueDate = "false";
			String is_status_ok = "false";
			try{
				// Attributes.getValue returns null for an absent attribute instead of throwing, so
				// manual ends up null, not "false", when missing.
				manual = atts.getValue(ATTRIBUTE_MANUAL);
			
			}catch(Exception ex){
				ex.printStackTrace();
			}
			String paymentStatusStr = atts.getValue(ATTRIBUTE_PAYMENT_STATUS);
			// A missing attribute gives a null status; otherwise PaymentStatus resolves the
			// display name.
			PaymentStatus paymentStatus = paymentStatusStr == null ? null : 
				PaymentStatus.getByDisplayName(paymentStatusStr);
			
			// Each override happens only when the attribute is present; a present but empty
			// attribute replaces the default with "".
			if(atts.getValue(ATTRIBUTE_PROVIDER_ID)!=null){
				providerId = atts.getValue(ATTRIBUTE_PROVIDER_ID);
			}
			
			if(atts.getValue(ATTRIBUTE_PAYMENT_INIT_MSG)!=null){
				paymentInitMsg = atts.getValue(ATTRIBUTE_PAYMENT_INIT_MSG);
			}
			
			if(atts.getValue(ATTRIBUTE_UNMASKED_NAME)!=null){
				unmaskedName = atts.getValue(ATTRIBUTE_UNMASKED_NAME);
			}
			
			if(atts.getValue(ATTRIBUTE_IS_STATUS_OK)!=null){
				is_status_ok = atts.getValue(ATTRIBUTE_IS_STATUS_OK);
			}
			
			if(atts.getValue(ATTRIBUTE_PHONE_NUMBER)!=null){
				phone = atts.getValue(ATTRIBUTE_PHONE_NUMBER);
			}
			
			if(atts.getValue(ATTRIBUTE_CITY)!=null){
				city = atts.getValue(ATTRIBUTE_CITY);
			}
			
			if(atts.getValue(ATTRIBUTE_COUNTRY)!=null){
				country = atts.getValue(ATTRIBUTE_COUNTRY);
			}																		
			
			if(atts.getValue(ATTRIBUTE_ZIPCODE)!=null){ 
				zipcode = atts.getValue(ATTRIBUTE_ZIPCODE);
			}
			
			if(atts.getValue(ATTRIBUTE_SECONDARY_ZIPCODE)!=null){
				secondary_zip_code = atts.getValue(ATTRIBUTE_SECONDARY_ZIPCODE);
			}
			
			if(atts.getValue(ATTRIBUTE_ADDRESS)!=null){
				address = atts.getValue(ATTRIBUTE_ADDRESS);
			}
			
			if(atts.getValue(ATTRIBUTE_FIRST_NAME)!=null){
				first_name = atts.getValue(ATTRIBUTE_FIRST_NAME);
			}
			
			if(atts.getValue(ATTRIBUTE_LAST_NAME)!=null){
				last_name = atts.getValue(ATTRIBUTE_LAST_NAME);
			}
			
			if(atts.getValue(ATTRIBUTE_STATE)!=null){
				state = atts.getValue(ATTRIBUTE_STATE);
			}
			
			if(atts.getValue(ATTRIBUTE_IS_CONFIGURED)!=null){
				is_configured = atts.getValue(ATTRIBUTE_IS_CONFIGURED);
			}
			
			if(atts.getValue(ATTRIBUTE_DO_INQUIRE)!=null){
				do_inquire = atts.getValue(ATTRIBUTE_DO_INQUIRE);
			}
			
			// This follows the same rule as the ifs above, written as if/else.
			if(atts.getValue(ATTRIBUTE_BILL_CONFIGURATION)==null){
				confugured = "false";
			}else{
				confugured = atts.getValue(ATTRIBUTE_BILL_CONFIGURATION);
			}
			
			if(atts.getValue(ATTRIBUTE_BILL_REF_ID)==null){
				ref_id = "false";
			}else{
				ref_id  = atts.getValue(ATTRIBUTE_BILL_REF_ID);
			}
			
			if(atts.getValue(ATTRIBUTE_FORMATTED_DATE)==null){
				formattedDueDate = "false";
			}else{
				formattedDueDate  = atts.getValue(ATTRIBUTE_FORMATTED_DATE);
			}
			
			// The constructor is positional, so argument order must match BillBean exactly; the
			// nulls and false flags fill positions this handler never reads from XML.
			BillBean billBean = new BillBean(billKey, accountID, title, dueDate,value,currency,null, null,null, null,manual,is_status_ok,paymentStatus,providerId,paymentInitMsg,unmaskedName,phone,city,country,zipcode,secondary_zip_code,address,first_name,last_name,state,confugured,ref_id,formattedDueDate,false,false,false,false,false,false,null,null,null,null,null,null,null,null,null,null,false,false);
			// If the current month has no category yet, getCurrentCategory calls get(-1) and
			// throws.
			BillCategorySummary category = getCurrentCategory();
			category.addBill(billBean);
		}
	}
	
	private BillCategorySummary getCurrentCategory() {
		BillMonthSummary month = getCurrentMonth();
		// Takes the last category of the current month, so the month's category list must be
		// non-empty.
		BillCategorySummary currentCategory = month.getCategories().get(month.getCategories().size()-1);
		return currentCategory;
	}
	
	private BillMonthSummary getCurrentMonth() {
		// Takes the last month appended, which is the one whose element started most recently.
		return getBillsSummary().get(getBillsSummary().size() - 1 );
	}

	public List<BillMonthSummary> getBillsSummary() {
		return _billsSummary;
	}

	private void setBillsSummary(List<BillMonthSummary> billsSummary) {
		this._billsSummary = billsSummary;
	}

}
