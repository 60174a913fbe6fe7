/*
 * Shows a biller-verification security-question screen built from XML in the fragment arguments,
 * and submits the answer for one account. getCreationIntent packs the account ID, the XML and the
 * bill into arguments, and doOnActivityCreated parses the XML and builds the layout with both a
 * click listener and an Enter-key listener that share one submit path. On the service reply the
 * listener reports analytics, sends RESULT_OK or RESULT_CANCELED to the target fragment and pops
 * the back stack; a back press also sends RESULT_CANCELED. The screen ID switches to a "Fixed"
 * value when the parsed bean has error text, and is read at submit time.
 */
package com.elrezo.check.billpay.billers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.data.accounts.PIASecurityQuestionsActivity;
import com.elrezo.check.data.accounts.SecurityQuestionsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;

public class VerifyBillerSecurityQuestionFragment extends AbstractFragment{
	private static final String LOG_TAG = "VerifyBillerSecurityQuestionFragment";
	private static final String ACCOUNT_ID_EXTRA = "ACCOUNT_ID_EXTRA";
	private static final String XML_EXTRA = "XML_EXTRA" ;
	/**
	 * Default screen ID, replaced in doOnActivityCreated when the parsed bean has error text.
	 */
	private String _screenId = "/BillPay/BillerSetupSecurityQuestion";
	
	 /**
	  * Builds the arguments read by the getters below; the bill goes under the literal key
	  * "billBean" that getPaymentItemBean falls back to.
	  */
	 public static Bundle getCreationIntent(Context context, String accountID, String xml, BillBean billbean) {
	     	Bundle bundle = new Bundle();
	     	bundle.putString(ACCOUNT_ID_EXTRA,accountID);
	     	bundle.putString(XML_EXTRA,xml);	
	     	bundle.putSerializable("billBean", billbean);
	     	return bundle;
	     }
	 
	   /**
	    * A missing XML argument becomes an empty string, so the parser is never handed null.
	    */
	   private String getXmlFromIntent(){
	    	String res = getArguments().getString(XML_EXTRA);
	    	if (res == null){
	    		res = "";
	    	}
	    	return res;
	    }
	 

	    private String getAccountIDFromIntent(){
	    	String res = getArguments().getString(ACCOUNT_ID_EXTRA);
	    	if (res == null){
	    		res = "";
	    	}
	    	return res;
	    }
	    
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ClientLog.d(LOG_TAG, "onCreateView started");
			View res =	inflater.inflate(R.layout.pia_security_questions, container, false);
			FontUtils.setRobotoFont(getActivity(), res);
			return res;
		}
	
	    @Override
	    protected void doOnActivityCreated(Bundle savedInstanceState) {
	    	super.doOnActivityCreated(savedInstanceState);
    	
	    	// Only a non-null bean leads to a built layout; otherwise no listeners are attached
	    	// and the question cannot be answered.
	    	SecurityQuestionsBean bean = PIASecurityQuestionsActivity.parseSecurityQuestionBeanFromRawXml(this.getXmlFromIntent());    	
	    	if (bean  != null){
	    		PIASecurityQuestionsActivity.buildLayout(getMyActivity(), getOnCLickListener(), getOnKeyListener(), getView(), bean);
	    		String error = bean.getErrorText();
	    		// The switched screen ID feeds both analytics and submitQuestion on the next
	    		// click.
	    		if (error != null){
	    			_screenId = "S30LinkedSecurityQuestionFixed";
    			}
	    	}	    	
	    }
	    
	    private View.OnKeyListener getOnKeyListener() { 
		    return new View.OnKeyListener(){ 
		        @Override 
		        public boolean onKey(View v, int keyCode, KeyEvent event) { 	        	
		            // Acts only on the key-down half of Enter, so one press submits once rather
		            // than again on key-up.
		            if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { 
		    			ClientLog.e(LOG_TAG, "enter pressed");
		    			// Enter reuses a fresh click listener, so keyboard and button submissions
		    			// report the same events and make the same call.
		    			getOnCLickListener().onClick(v);
		                ViewUtil.hideKeyboard(VerifyBillerSecurityQuestionFragment.this);     			
		    			// Returning true consumes the Enter press; all other keys return false and
		    			// keep their normal handling.
		    			return true;  
		            } 
		            return false; 
		        } 
		    }; 
		}
	    
	    /**
	     * Prefers the bill held by a BillPayAbstractActivity host and falls back to the serialized
	     * argument only when hosted by any other activity.
	     */
	    private BillBean getPaymentItemBean() {	    	
	    	BillBean res;
	    	AbstractActivity activity = getMyActivity();
	    	if (activity instanceof BillPayAbstractActivity){
	    		BillPayAbstractActivity paymentCentActivity = ((BillPayAbstractActivity)activity);
	    		res = paymentCentActivity.getPaymentItemBean();
	    	}else{
	    		res = (BillBean)getArguments().getSerializable("billBean");
	    	}
	    	return res;
	    }

	    private View.OnClickListener getOnCLickListener() {
	    	return new View.OnClickListener()
	    	{	
	    		@Override
	    		public void onClick(View v) {
	    			// Values are captured before the request so the callbacks use the screen ID,
	    			// account and bill as they were at submit time.
	    			final String screenId = getScreenId();
	    			final View parent = findViewInFragmentRootView(R.id.securityQuestionRoot);
	    			final  AbstractActivity activity = getMyActivity();
	    			final String accountID = getAccountIDFromIntent();
	    			final BillBean billBeanFromIntent = getPaymentItemBean();
	    			final Reporter reporter = Reporter.getInstance(getActivity());
	    			
	    		
	    			ServiceCaller<Object> serviceCaller = new ServiceCaller<Object>() {

	    				@Override
	    				public void success(Object data) {
	    					activity.hideWaitDialog();
	    					ClientLog.d(LOG_TAG, "recieve success from answerSecurityQuestions");
	    					
	    					reporter.reportEvent(new BillPayEvent("A-" + getBatchReportScreenName() + "-success", billBeanFromIntent));
	    					reporter.reportEvent(new AnalyticsEvent(getScreenId(), "A-" + getBatchReportScreenName() + "-success"));
	    					// The host activity's own intent is passed as result data; the target
	    					// fragment must be set for this call to reach anyone.
	    					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
	    					pop();
	    				}

	    				@Override
	    				public void failure(Object data, String description) {
	    					// The description is shown to the user before the wait dialog is
	    					// hidden and the screen is popped.
	    					PIALoginActivity.alert(activity, null, description);
	    					activity.hideWaitDialog();
	    					ClientLog.e(LOG_TAG, "Error! " + description);
	    					
	    					reporter.reportEvent(new BillPayEvent("A-" + getBatchReportScreenName() + "-failure", billBeanFromIntent).addSubEventParam("Description", description).addSubEventParam("data", data));
	    					// The failure description is appended to the label, e.g.
	    					// "A-S30LinkedQuestion-failure-" followed by the description text.
	    					reporter.reportEvent(new AnalyticsEvent(getScreenId(), "A-" + getBatchReportScreenName() + "-failure" + "-" + description));
	    					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
	    					pop();
	    				}
	    			};
	    			
	    			reporter.reportEvent(new BillPayEvent("A-" + getBatchReportScreenName() + "-submitQuestion", billBeanFromIntent));
	    			reporter.reportEvent(new AnalyticsEvent(getScreenId(), "A-" + getBatchReportScreenName() + "-submitQuestion"));
	    			
					PIASecurityQuestionsActivity.submitQuestion(parent, activity, screenId, accountID, serviceCaller);    					
	    		}
	    	};
			
	    }
	    
		/**
		 * Any exception from popping is logged and swallowed so a result callback cannot crash the
		 * screen.
		 */
		private void pop() {
			try{
				getMyActivity().getSupportFragmentManager().popBackStack();
			}catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
		
		@Override
		public boolean onBackPressed() {
			// Reports RESULT_CANCELED to the target before default back handling, so the target
			// hears an outcome on every way out.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
			return super.onBackPressed();
		}	
		
		@Override
		public boolean onFragmentResume(Intent data) {
			return super.onFragmentResume(data);
		}
		
		/**
		 * Fixed prefix for event names, giving labels such as "A-S30LinkedQuestion-success".
		 */
		public String getBatchReportScreenName() {
			return "S30LinkedQuestion";
		}
		
		@Override
		public String getMyTag() {
			return VerifyBillerSecurityQuestionFragment.class.getSimpleName();
		}
		
		@Override
		public String getScreenId() {
			return _screenId;
		}
	
		
		public String getGreenLabel() {
			return ReplacableText.VERIFY_BILLER_SECURITY_QUESTION_TITLE.getText();
		}
	    
}
