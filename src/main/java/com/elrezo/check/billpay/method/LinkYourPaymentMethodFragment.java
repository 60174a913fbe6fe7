/*
 * Shows a prompt telling the user to add a payment account before paying a bill, choosing
 * credit-card or bank wording and destination from the bill's enabled payment types.
 * doOnActivityCreated fills the header and link text, and a tap on the link reports analytics and
 * starts the provider list for credit cards or banks. On resume, onFragmentResume reads the cached
 * payment methods and, once a linked method matching the bill exists, replaces this screen with
 * the one PaymentMethodsScreensSelector picks. Credit card is tested before ACH in every branch,
 * so a bill with both enabled gets credit-card wording.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.reports.SubEventParam;

import java.util.LinkedHashMap;

public class LinkYourPaymentMethodFragment extends BillPayFragment implements Reportable,
		PMConfigFragment {
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.link_your_payment_method_layout, container, false);
        // The superclass's returned view is discarded; only the inflated layout v is returned,
        // after the Roboto font is applied across it.
        super.onCreateView(inflater, container, savedInstanceState);
        FontUtils.setRobotoFont(getActivity(), v);
        return v;
    }

	@Override
	protected void doOnActivityCreated(Bundle bundle) {		
		final BillBean paymentItemBean = getPaymentItemBean();
		
		
		final TextView noAccountFirstText = (TextView) findViewById(R.id.link_your_payment_method_header);
		final TextView addPaymentAccountLink = (TextView) findViewById(R.id.link_your_payment_method_link);
		
		// Credit-card texts are the defaults, so a bill with neither CC nor ACH enabled still
		// shows the credit-card prompt.
		String noAccountFirstTextText = ReplacableText.IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_CREDIT_CARD_ACCOUNT.getText();
		String addPaymentAccountLinkText = ReplacableText.U_ADD_NEW_CREDIT_CARD_ACCOUNT_U.getText();
		
		if (paymentItemBean.isCCEnabled()) {
			noAccountFirstTextText = ReplacableText.IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_CREDIT_CARD_ACCOUNT.getText();
			addPaymentAccountLinkText = ReplacableText.U_ADD_NEW_CREDIT_CARD_ACCOUNT_U.getText();
		} 
		else if (paymentItemBean.isAchEnabled()) {
			noAccountFirstTextText = ReplacableText.IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_BANK_ACCOUNT.getText();
			addPaymentAccountLinkText = ReplacableText.U_ADD_NEW_BANK_ACCOUNT_U.getText();
		}
			
		noAccountFirstText.setText(noAccountFirstTextText);
		// The link text goes through Html.fromHtml so markup inside the replaceable text renders
		// as styling instead of appearing literally.
		addPaymentAccountLink.setText(Html.fromHtml(addPaymentAccountLinkText));		
	    addPaymentAccountLink.setOnClickListener(new View.OnClickListener() {
	
	        @Override
	        public void onClick(View v) {
	        	// Same defaulting as the texts above: with neither flag set, the tap still opens
	        	// the credit-card provider list.
	        	String type = "creditCard";
	        	String action = "AddCreditCard";
	        	Intent intent = PIAProvidersListActivity.getCreationIntent(getActivity(),"credit_cards", null, true);
	        
	        	if (paymentItemBean.isCCEnabled()) {
	        		type = "creditCard";
		        	action = "AddCreditCard";
		        	intent = PIAProvidersListActivity.getCreationIntent(getActivity(),"credit_cards", null, true);
	        	} 
	        	else if (paymentItemBean.isAchEnabled()) {
	        		type = "ach";
		        	action = "AddBank";
		        	intent = PIAProvidersListActivity.getCreationIntent(getActivity(),"banks", null, true);
	        	}
	        	
	        	// Event name is "A-S41-" plus the action, e.g. "A-S41-AddBank" for an ACH-only
	        	// bill, with the type added as a sub-event.
	        	LinkedHashMap<String, String> props = getProps("A-S41-" + action, paymentItemBean);
	        	props.put(Events.SUBEVENT, new SubEventParam("type",type).toString());
	           
	           	// Both reports are sent before the activity starts, so they fire even if the user
	           	// backs out of the provider list.
	           	getMyActivity().reportEventGoogle("BillPay",action ,"" ,0 );
	            getMyActivity().reportBillsPay(props);
	            startActivity(intent);
	        }
	    });
	    // The superclass step runs last, after the texts and click listener are in place.
	    super.doOnActivityCreated(bundle);	    	    
	}

	@Override
	public boolean onFragmentResume(Intent data) {

        BillBean paymentItemBean = getPaymentItemBean();
		PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean) DataProvider.getInstance(getActivity()).getCachedData(Urls.PAYMENT_METHODS);
		
		// If either bean is missing, nothing changes and the screen stays.
		if ((paymentMethodsBean != null) && (paymentItemBean != null)) {	
					
	    	boolean runSelector = true;
			// The selector runs only when a linked method fits the bill. Example: an ACH-only bill
			// with only a credit card linked fails the else-if check, so runSelector becomes false
			// and this prompt remains.
			if (paymentMethodsBean.hasLinkedAch() || paymentMethodsBean.hasLinkedCreditCard()) {
	
				if (paymentItemBean.isCCEnabled() && !paymentMethodsBean.hasLinkedCreditCard()) {
					runSelector = false;
				}
				else if (paymentItemBean.isAchEnabled() && !paymentMethodsBean.hasLinkedAch()) {
					runSelector = false;
				}					
			}
			else {
				runSelector = false;
			}
				
			if (runSelector) {
	
				MarketingDataBean marketingDataBean =  (MarketingDataBean) DataProvider.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);
				 			
				// Marketing data comes from the same cache and is passed on as found, possibly
				// null.
				BillPayFragment fragment = new PaymentMethodsScreensSelector(getMyActivity(), paymentItemBean, paymentMethodsBean, marketingDataBean).getScreen();					
	
				getMyActivity().popThenStartFragment(fragment, 1);
			}
	    }
		
		// Returns false whether or not a replacement screen was started.
		return false;
	}

	
	@Override
	public String getScreenId() {
		return "/BillPay/PaymentMethods/NoPaymentMethods";
	}

	@Override
	public String getBillpayTag() {
		return LinkYourPaymentMethodFragment.class.getSimpleName();
	}
	
	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	protected String getGreenLabel() {
		return ReplacableText.CHOOSE_HOW_TO_PAY_THIS_BILL.getText();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Page-view properties are named "PV-S41" from the batch screen name below.
		return this.getProps("PV-" + getBatchReportScreenName(), getPaymentItemBean());
	}

	@Override
	public String getBatchReportScreenName() {
		return "S41";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	/**
	 * No tracking id or sub-events are supplied for this screen.
	 */
	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
	

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
}
