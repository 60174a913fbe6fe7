/*
 * SAX handler that reads a pay-bill interstitial XML document into a PayBillInrestitialBean. Each
 * element end is routed by name, ignoring case, into one of three accumulators: bill data, button
 * configuration, or plain string fields for tracking id, first paragraph and due month. At
 * document end these parts are copied into the bean. getData therefore returns a filled bean only
 * after parsing has finished; before that the bean's parts are unset.
 */
package com.elrezo.check.landmine;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.landmine.payBillInterstitial.BillData;
import com.elrezo.check.landmine.payBillInterstitial.PayBillInrestitialBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayBillInrestitialSaxParser extends GenericAbstractSaxhandler<PayBillInrestitialBean> {
	/**
	 * Pattern is two-digit month, two-digit day and two-digit year; the instance is static, so
	 * every parser instance shares it.
	 */
	private static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("MM/dd/yy");

	private static final String LOG_TAG = "PayBillInrestitialSaxParser";

    private static final String ELEMENT_SUGGESTION_FIRST_PARAGRAPH = "suggestion-first-paragraph";
    
    private static final String ELEMENT_BILL_PROVIDER_NAME = "bill-provider-name";
    
    private static final String ELEMENT_BILL_DUE_DATE = "bill-due-date";
    
    private static final String ELEMENT_DUE_MONTH = "due-month";
    
    private static final String ELEMENT_BILL_AMOUNT_DUE = "bill-amount-due";
    
    private static final String ELEMENT_BILL_MIN_AMOUNT_DUE = "bill-min-amount-due";
    
    private static final String ELEMENT_BILL_CURRENCY = "bill-currency";
    
    private static final String ELEMENT_ACCOUNT_ID = "account-id";
    
    private static final String ELEMENT_BILL_KEY = "bill-key";
    
    private static final String ELEMENT_BUTTON_TEXT = "button-text";
    
    private static final String ELEMENT_BUTTON_ACTION = "button-action";
    
    private static final String ELEMENT_TRACKING_ID = "tracking-id";

    /**
     * Accumulators are created once per parser instance and never reset, so one instance parses
     * one document.
     */
    private PayBillInrestitialBean _bean 	= new PayBillInrestitialBean();
    
    private BillData _billData 				= new BillData();
    
    private ButtonConfiguration _buttonConfiguration 	= new ButtonConfiguration();
    
    private String _trackingId;
    
    private String _firstParagraph;
    
    private String _dueMonth;
    
    @Override
    public PayBillInrestitialBean getData() {
        return _bean;
    }

    @Override
    protected void doEndElement(String elementName, String propertyValue) {
		if (ELEMENT_BILL_PROVIDER_NAME.equalsIgnoreCase(elementName)) {
			_billData.setBillProviderName(propertyValue);
		} else if (ELEMENT_BILL_DUE_DATE.equalsIgnoreCase(elementName)) {
			Date d = null;
			try {
				// A malformed date is logged and null is stored, so one bad field does not stop
				// the rest of the document.
				d = DATE_FORMATER.parse(propertyValue);
			} catch (ParseException e) {
				ClientLog.e(LOG_TAG, "Error", e);
			}
			_billData.setBillDueDate(d);
		} else if (ELEMENT_BILL_AMOUNT_DUE.equalsIgnoreCase(elementName)) {
			Double d = null;
			try {
				// For example "42.50" becomes 42.5, while "abc" is logged and null is stored as
				// the amount.
				d = Double.valueOf(propertyValue);
			} catch (NumberFormatException e) {
				ClientLog.e(LOG_TAG, "Error", e);
			}
			_billData.setBillAmountDue(d);
		} else if (ELEMENT_BILL_MIN_AMOUNT_DUE.equalsIgnoreCase(elementName)) {
			Double d = null;
			try {
				d = Double.valueOf(propertyValue);
			} catch (NumberFormatException e) {
				ClientLog.e(LOG_TAG, "Error", e);
			}
			_billData.setBillMinAmountDue(d);
		} else if (ELEMENT_BILL_CURRENCY.equalsIgnoreCase(elementName)) {
			_billData.setBillCurrency(propertyValue);
		} else if (ELEMENT_ACCOUNT_ID.equalsIgnoreCase(elementName)) {
			_billData.setAccountId(propertyValue);
		} else if (ELEMENT_BILL_KEY.equalsIgnoreCase(elementName)) {
			_billData.setBillKey(propertyValue);
		} else if (ELEMENT_BUTTON_TEXT.equalsIgnoreCase(elementName)) {
			_buttonConfiguration.setText(propertyValue);
		} else if (ELEMENT_BUTTON_ACTION.equalsIgnoreCase(elementName)) {
			_buttonConfiguration.setAction(propertyValue);
		} else if (ELEMENT_TRACKING_ID.equalsIgnoreCase(elementName)) {
			_trackingId = propertyValue;
		}  else if (ELEMENT_SUGGESTION_FIRST_PARAGRAPH.equalsIgnoreCase(elementName)) {
			_firstParagraph = propertyValue;
		} else if (ELEMENT_DUE_MONTH.equalsIgnoreCase(elementName)) {
			_dueMonth = propertyValue;
		}
		// Runs for every element after the local routing, so the base handler's own processing is
		// kept.
		super.doEndElement(elementName, propertyValue);
	}
    
    @Override
    protected void doEndDocument() {
    	// Done once at document end, so values from every element, in any order, are in place
    	// before the bean is assembled.
    	_bean.setBillData(_billData);
		_bean.setButtonConfiguration(_buttonConfiguration);
		_bean.setTrackingId(_trackingId);
		_bean.setFirstParagraph(_firstParagraph);
		_bean.setDueMonth(_dueMonth);
    	super.doEndDocument();
    }

}
