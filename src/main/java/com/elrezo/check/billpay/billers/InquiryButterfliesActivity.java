/*
 * Runs a biller-account inquiry behind a three-step progress animation, then sends the user on
 * according to the server's reply. doOnActivityCreated calls doInquiry, which builds one
 * ServiceCaller and passes it to APIManager.doBillerInquire. On success, an animation-end listener
 * loads payment methods and marketing data, then opens the screen chosen by
 * PaymentMethodsScreensSelector. On failure, the code branches on the reply XML's status-code
 * element, and the is-running and not-payable paths feed back into that same caller. The arguments
 * bundle from getCreationArguments sets the inquiry type, how many fragments to pop, and how a
 * result is returned: setResult plus finish, or setLastFragmentIntent plus popBackStack.
 */
package com.elrezo.check.billpay.billers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.GreenAnimationFragment;
import com.elrezo.check.billpay.MyProgressBar;
import com.elrezo.check.billpay.OrccMappedProviderModel;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InquiryButterfliesActivity extends GreenAnimationFragment {
	 
	private static final String LOG_TAG = "InquiryButterfliesActivity";
	private static final String VERIFY_BEAN_EXTRA = "verifyBean";
	private static final String FLOW_MODE_EXTRA = "flowMode";
	private static final String USER_SELECTED_OPTION = "userSelectedOption";
	public static final String ERROR_INQUIRE_DESCRIPTION = "errorInquire";
	public static final String USER_SELECTION = "userSelection";
	public static final String STATUS_CODE = "STATUS_CODE";
	public static final String NOT_PAYABLE = "notPayable";
	public static final String OUT_OF_BILL_PAY_INQUIRE = "OUT_OF_BILL_PAY_INQUIRE";
	/**
	 * Result code set on the hosting activity when an inquiry started in OUT_OF_BILL_PAY_INQUIRE
	 * mode fails; the description travels under ERROR_INQUIRE_DESCRIPTION.
	 */
	public static final int RESULT_INQUIRE_FAILED = 1100;
	public static final int EDIT_BILLER = 9922;

	
	@Override
	protected String getGreenLabel()
	{
		return "Verifying your biller account...";
	}
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		doInquiry();
	}

	/**
	 * Reports the attempt, builds the response handler, works out the extra parameters, lookup
	 * flow name and inquiry type from the arguments, then starts the request. With a verification
	 * bean but an empty lookup flow name, it returns early without calling the API.
	 */
	private void doInquiry() {
		
		MixpanelEvent event = MixpanelEvent.newAddAccountEvent("Account configuration attempt",
				this.getPaymentItemBean().getMixPanelType(),  this.getPaymentItemBean().getFirstLine());
		Reporter.getInstance(getMyActivity()).reportEvent(event);

		ServiceCaller<String> caller = new ServiceCaller<String>() {
			
			// Captured when the caller is created so that failure paths can switch off
			// invalidation on this same bar before leaving the screen.
			MyProgressBar progress = getProgressBar();
			
			@Override
			public void success(String data) {
				ClientLog.d(LOG_TAG, "doBillerInquire=" + data);
				
				BillPayAbstractActivity myActivity = getMyActivity();
				if (myActivity != null) {
					myActivity.reportBillsPay(getProps(
							"A-S35-BillInquire-Success", getBillBean()));
					// Refreshing bills and payment methods
					DataProvider dataProvider = DataProvider.getInstance(getActivity());
					dataProvider.refreshData(Urls.BILLS, Urls.PAYMENT_METHODS);
				}

				// The listener is attached before finalizeProgress, so navigation to the payment
				// screen happens only after the finishing animation ends.
				getProgressBar().setEndListener(getOnAnimationEndListenerSuccess());
				finalizeProgress();
			}

			@Override
			public void failure(Object data, String description) {
				// The failure payload is treated as the raw reply XML; status-code picks the
				// branch: userSelection, is-running, notPayable, or anything else as a general or
				// credential failure.
				String xml = (String) data;
				String statusCode = PlainXmlParser.getElementValue(xml,
						"status-code");
				BillPayAbstractActivity myActivity = getMyActivity();
				if (myActivity != null) {
					// userSelection means the biller needs the user to pick an option (reported as
					// AddressRequired). The XML is either handed back to the previous fragment or
					// given to a new UserSelectBillerFragment.
					if (!TextUtils.isEmpty(statusCode) && statusCode.equalsIgnoreCase(USER_SELECTION))
					{
						progress.setShouldInvalidate(false);
						myActivity.reportBillsPay(getProps(
								"A-S35-BillInquire-AddressRequired", getBillBean()));
						MixpanelEvent event = MixpanelEvent.newAddAccountEvent("Account configuration Error",
								 getPaymentItemBean().getMixPanelType(),  getPaymentItemBean().getFirstLine());
						Reporter.getInstance(getMyActivity()).reportEvent(event.addProp("error type", "AddressRequired")); 
						if(getVerificationBean()!=null)
						{
							if(!isOutOfBillPayInquire())
							{
								Intent returnIntent = new Intent();
								returnIntent.putExtra(USER_SELECTION, xml);
								myActivity.setLastFragmentIntent(returnIntent);
								try {
									myActivity.getSupportFragmentManager().popBackStack();
								} 
								catch (Exception e) 
								{
									ClientLog.e(LOG_TAG, "Error!", e);
								}
							}
							else
							{
								Intent intent = UserSelectBillerFragment.getCreationIntent(myActivity, getBillBean(), xml, true,getVerificationBean());
								startFragment(new UserSelectBillerFragment(intent),getFragmentsToPop());
							}
						}
						else
						{
							Intent intent = UserSelectBillerFragment.getCreationIntent(myActivity, getBillBean(), xml, true,null);
							startFragment(new UserSelectBillerFragment(intent),getFragmentsToPop());
						}
						
					}
					else if("is-running".equals(statusCode))
					{
						// Passes this caller in, so the polling outcome re-enters this handler's
						// success or failure.
						isRunning(this,myActivity);
					}
					else if(NOT_PAYABLE.equals(statusCode))
					{
						notPayable(myActivity,this);
					}
					else 
					{
						String errorCode = PlainXmlParser.getElementValue(xml, "status-error-code");
						// For bad credentials, the biller link is cleared first, and only then is
						// the failure shown with the bad-credentials text.
						if ("harvesting-bad-credentials-error".equals(errorCode))
						{
							ServiceCaller<String> successAccountDeleteCaller = new ServiceCaller<String>() {
								
								@Override
								public void success(String response) 
								{
									String errorDesc = ReplacableText.SCREEN_35_BAD_CREDENTAILS_DESCRIPTION.getText();
									MixpanelEvent event = MixpanelEvent.newAddAccountEvent("Account configuration Error",
											 getPaymentItemBean().getMixPanelType(),  getPaymentItemBean().getFirstLine());
									Reporter.getInstance(getMyActivity()).reportEvent(event.addProp("error type", errorDesc));
									returnFailureResult(errorDesc,myActivity);
								}
								
								@Override
								public void failure(Object data, String description) {
									// A failed clear is treated like a successful one, so the user
									// sees the same bad-credentials result either way.
									success(null);
								}
							};
							Reporter.getInstance(myActivity).reportEvent(
									new BillPayEvent("A-S35-BillInquire-LinkFailure", getBillBean()));
							
							APIManager.getInstance(myActivity).clearBiller(
									myActivity.getMyApplication(),
									myActivity.getHandler(),
									successAccountDeleteCaller,
									getBillBean().getAccountID(), 
									getBillBean().getBillKey());
						} 
						else 
						{
							// Null and empty descriptions are reported as GeneralFailure, any
							// other as Failure; both then go to returnFailureResult with the
							// description as received, which may be null.
							if (description == null || description.equals("")) 
							{
								myActivity.reportBillsPay(getProps(
										"A-S35-BillInquire-GeneralFailure",
										getBillBean()));
							} 
							else 
							{
								myActivity.reportBillsPay(getProps(
										"A-S35-BillInquire-Failure",
										getBillBean()));
							}
							MixpanelEvent event = MixpanelEvent.newAddAccountEvent("Account configuration Error",
									 getPaymentItemBean().getMixPanelType(),  getPaymentItemBean().getFirstLine());
							Reporter.getInstance(getMyActivity()).reportEvent(event.addProp("error type", description));
							returnFailureResult(description, myActivity);
						}
					}
				}
			}

			// Chooses one exit in priority order. In out-of-bill-pay mode it finishes the activity
			// with RESULT_INQUIRE_FAILED. With a verification bean it returns the description to
			// the previous fragment and pops. Otherwise it opens a verification screen with flow
			// mode "afterFailAuto".
			public void returnFailureResult(String errorDesc,BillPayAbstractActivity myActivity) 
			{
				progress.setShouldInvalidate(false);
				if(isOutOfBillPayInquire())
				{
					Intent returnIntent = new Intent();
					returnIntent.putExtra(ERROR_INQUIRE_DESCRIPTION, errorDesc);
					myActivity.setResult(RESULT_INQUIRE_FAILED, returnIntent);
					myActivity.finish();
				}
				else if(getVerificationBean()!=null)
				{
					Intent returnIntent = new Intent();
					returnIntent.putExtra(ERROR_INQUIRE_DESCRIPTION, errorDesc);
					myActivity.setLastFragmentIntent(returnIntent);
					try {
						myActivity.getSupportFragmentManager().popBackStack();
					} 
					catch (Exception e) 
					{
						ClientLog.e(LOG_TAG, "Error!", e);
					}
				}
				else
				{
					MarketingDataBean marketingData = (MarketingDataBean) 
							DataProvider.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);
					BillBean fromItemBean = getBillBean();
					BillPayFragment fragment;
					Bundle newArgs;
					boolean payeeLinkedTest = false;
					boolean payee = false;
					payee = fromItemBean.isPayee();
					// The linked-code screen is used only when the bill is a payee, cached
					// marketing data exists with the payee-linked test set, and the bill suggests
					// linking. If the marketing data cache is empty, the plain
					// VerifyBillerActivity is chosen.
					if(payee && marketingData != null && marketingData.isPayeeLinkedTest()){
						payeeLinkedTest =true;
					}
					if(payeeLinkedTest && fromItemBean.isSuggestLinkAccount()){
						newArgs = VerifyBillerWithLinkedPoorCodeActivity.getCreationIntent(myActivity,fromItemBean, "afterFailAuto");
						fragment = new VerifyBillerWithLinkedPoorCodeActivity();
					}
					else{
						newArgs = VerifyBillerActivity.getCreationIntent(myActivity, getBillBean(),"afterFailAuto");
						fragment = new VerifyBillerActivity();
					}
					fragment.setArguments(newArgs);
					startFragment(fragment,getFragmentsToPop());
						
				}
			}
		};
		
		// A user-selected option becomes a single userSelectionValue parameter. When a
		// verification bean is present, its parameters later replace this list entirely.
		List<String> extraParams = null;
		Bundle args = getArguments();
		String selectedUserOption = args == null ? null : args.getString(USER_SELECTED_OPTION);
		if(!TextUtils.isEmpty(selectedUserOption))
		{
			extraParams = new ArrayList<String>();
			extraParams.add(APIManager.addParam("&userSelectionValue=", selectedUserOption));			
		}
		// Stays empty for auto inquiries; with a verification bean it must be non-empty, otherwise
		// the previous fragment receives "No lookup flow".
		String lookupName = "";
		if(getVerificationBean() != null){
			lookupName = getVerificationBean().getLookupFlowName();
			if(TextUtils.isEmpty(lookupName)){
				getMyActivity().reportBillsPay(getProps("A-S35-BillInquire-GeneralFailure",
						getBillBean()));
				Intent returnIntent = new Intent();
				returnIntent.putExtra(ERROR_INQUIRE_DESCRIPTION, "No lookup flow");
				getMyActivity().setLastFragmentIntent(returnIntent);
				try {
					getMyActivity().getSupportFragmentManager().popBackStack();
				} 
				catch (Exception e) 
				{
					ClientLog.e(LOG_TAG, "Error!", e);
				}
				return;
			}
			extraParams = getVerificationBean().getParameters();
		}
		// Example: flow mode "afterFailAuto" gives "noValidation" whether or not a bean exists.
		// With another flow mode, no bean gives "auto" and a bean gives "manual".
		String inquryType = "manual";
		if(isAfterFailureAuto())
		{
			inquryType = "noValidation";
		}
		else
		{
			if(getVerificationBean() == null)
			{
				inquryType = "auto";
			}
		}
		BillBean fromItemBean = getBillBean();
		OrccMappedProviderModel model = fromItemBean.getOrccMappedProviderModel();
		// Sends the mapped provider enum's name, or an empty string when the bill has no mapping.
		String orccName = model == null ? "" :model.name();
		APIManager.getInstance(getActivity()).doBillerInquire(
				getMyActivity().getHandler(), getBillBean().getAccountID(),
				fromItemBean.getBillKey(), inquryType, lookupName, extraParams, caller,orccName);
	}



	/**
	 * Polls APIManager.isRunning for the account. A completed run is forwarded as success(null),
	 * which starts the success animation path; a failure is forwarded with its data, so the
	 * inquiry caller branches on it again.
	 */
	private void isRunning(final ServiceCaller<String> serviceCaller,
			BillPayAbstractActivity myActivity) {
		ServiceCaller<String> caller = new ServiceCaller<String>(){

			@Override
			public void success(String data) {
				serviceCaller.success(null);
			}

			@Override
			public void failure(Object data, String description) {
				serviceCaller.failure(data, description);
				ClientLog.e(LOG_TAG, "Error " + description);
			}

		};
		APIManager.getInstance(myActivity).isRunning(
				myActivity.getHandler(), getBillBean().getAccountID(),
				caller,60000L);
	}

	/**
	 * Does nothing when the fragment is no longer attached to an activity; otherwise pops the
	 * given count and then starts the fragment.
	 */
	private void startFragment(BillPayFragment fragment , int fragmentsToPop) {
		BillPayAbstractActivity myActivity = getMyActivity();
		if (myActivity != null) {
			myActivity.popThenStartFragment(fragment,fragmentsToPop);
		}
	}

	/**
	 * Read afresh from the arguments on each call; null when there are no arguments or no bean
	 * stored.
	 */
	private BillerVerificationBean getVerificationBean() {
		Bundle args = getArguments();
		return (BillerVerificationBean)(args == null ? null : args.getSerializable(VERIFY_BEAN_EXTRA));
	}

	
	private BillBean getBillBean() {
		return getPaymentItemBean();
	}

	/**
	 * Always stores all three keys, even for null values, so FLOW_MODE_EXTRA is always present in
	 * bundles built here.
	 */
	public static Bundle getCreationArguments(BillerVerificationBean bean,String flowMode,String SelectedUserOption) 
	{
		Bundle args = new Bundle();
		args.putSerializable(VERIFY_BEAN_EXTRA, bean);
		args.putString(FLOW_MODE_EXTRA, flowMode);
		args.putString(USER_SELECTED_OPTION, SelectedUserOption);
		return args;
	}
	
	/**
	 * Example: arguments from getCreationArguments with flow mode "afterFailAuto" pop 2, because
	 * the key exists even when its value is null. OUT_OF_BILL_PAY_INQUIRE pops 1, and no arguments
	 * pop 1.
	 */
	private int getFragmentsToPop()
	{
		int popCount = 1;
		Bundle args = getArguments();
		if(args != null)
		{
			if(args.containsKey(FLOW_MODE_EXTRA))
			{
				popCount = 2;
			}
			if(isOutOfBillPayInquire())
			{
				popCount = 1;
			}
		}
		return popCount;
	}
	
	/**
	 * Both mode checks read the same string, so at most one of them is true at a time.
	 */
	private boolean isAfterFailureAuto() 
	{
		Bundle args = getArguments();
		String flowMode = args == null ? null : args.getString(FLOW_MODE_EXTRA);
		return !TextUtils.isEmpty(flowMode) && flowMode.equals("afterFailAuto");
	}
	
	private boolean isOutOfBillPayInquire() 
	{
		Bundle args = getArguments();
		String flowMode = args == null ? null : args.getString(FLOW_MODE_EXTRA);
		return !TextUtils.isEmpty(flowMode) && flowMode.equals(OUT_OF_BILL_PAY_INQUIRE);
	}
	
	@Override
	public LinkedHashMap<String, String> getEnterProps()
	{
		return getProps("PV-S35", getBillBean());
	}

	
	/**
	 * After the animation, this loads payment methods, then marketing data, then reports the
	 * configured biller and opens the selected screen. If payment methods fail, the failure is
	 * only logged.
	 */
	private MyProgressBar.OnAnimationEndListener getOnAnimationEndListenerSuccess() {
		return new MyProgressBar.OnAnimationEndListener() {
			
			@Override
			public void onAnimationEnd() {
				BillPayAbstractActivity myActivity = getMyActivity();
				if (myActivity != null) {
					
					ServiceCaller<PaymentMethodsBean> methodsCaller = new ServiceCaller<PaymentMethodsBean>() {

						@Override
						public void success(final PaymentMethodsBean paymentMethodBeansmethod) {
							ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>() {
								
								@Override
								public void success(MarketingDataBean data) {
									// The activity is fetched again because this callback can
									// arrive after the fragment has detached.
									BillPayAbstractActivity myActivity = getMyActivity();
									if (myActivity == null) {
										return;
									}
									myActivity.reportFacebookAchievedLevel("BillerSetup");
									myActivity.reportAppsFlyerEvent("billerConfig");
									BillBean fromItemBean = getPaymentItemBean();
									Reporter.getInstance(myActivity)
									.reportEvent(
											new BillPayEvent("A-PayConfiguredBiller",
													fromItemBean));
									Reporter.getInstance(myActivity).reportEvent(
											MixpanelEvent.newAddAccountEvent("Account configured",
													fromItemBean.getMixPanelType(),  fromItemBean.getFirstLine()));

									PaymentMethodsScreensSelector screenSelector = new PaymentMethodsScreensSelector(
											getMyActivity(),
											fromItemBean,paymentMethodBeansmethod,data);
									BillPayFragment fragment = screenSelector.getScreen();
									// A null screen from the selector leaves the user on this
									// screen.
									if (fragment != null) {
										startFragment(fragment,getFragmentsToPop());
									}
								}
								@Override
                        		public void failure(Object data, String description) {
									// A marketing-data failure still proceeds, passing null
									// marketing data to the selector.
									success(null);
                        		}
							};
							DataProvider dataProvider = DataProvider.getInstance(getActivity());
							dataProvider.getData(Urls.MARKETING_DATA,caller,false);
						}
						
						@Override
                    	public void failure(Object data, String description) {
                    		ClientLog.e(LOG_TAG, "get payment methods faild");
                    	}
                    };
                    
			        DataProvider dataProvider = DataProvider.getInstance(getActivity());
					dataProvider.getData(Urls.PAYMENT_METHODS,methodsCaller,false);
				}
			}
		};
	}

	@Override
	public String getScreenId() {
		return "/BillPay/BillerSetup/Processing";
	}

	@Override
	protected String getFirstText() {
		return "Securing your connection";
	}

	@Override
	protected String getSecondText() {
		return "Contacting your biller";
	}

	@Override
	protected String getThirdText() {
		return "Verifying biller account";
	}

	@Override
	protected int getMainImageId() {
		return R.drawable.icon_biller_account;
	}

	@Override
	protected int getProgressId() {
		return R.id.do_inquire_billPayProgress;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.do_inquire_progress;
	}

	@Override
	protected ImageView getMainImageView() {
		return getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_inquire_mainImage) : null;
	}

	@Override	
	protected ImageView getThirdImageViView() {
		return getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_inquire_initiatingVi) : null;
	}

	@Override	
	protected ImageView getSecondImageViView() {
		return getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_inquire_verifyingVi) : null;
	}

	@Override	
	protected ImageView getFirstImageViView() {
		return getMyActivity() != null ? (ImageView) getMyActivity().findViewById(R.id.do_inquire_contactingVi) : null;
	}

	@Override
	protected TextView getThirdTextView() {
		return getMyActivity() != null ? (TextView) getMyActivity().findViewById(R.id.do_inquire_initiating) : null;
	}

	@Override
	protected TextView getSecondTextView() {
		return getMyActivity() != null ? (TextView) getMyActivity().findViewById(R.id.do_inquire_verifying) : null;
	}

	@Override
	protected TextView getFirstTextView() {
		return getMyActivity() != null ? (TextView) getMyActivity().findViewById(R.id.do_inquire_contacting) : null;
	}
	
	/**
	 * Plain holders reached only through the accessors below; the inquiry logic here neither reads
	 * nor writes them.
	 */
	private String _returnedUserName;
	private String _returnedAccountNumber;
	
	public String getReturnedUserName() 
	{
		return _returnedUserName;
	}
	public void setReturnedUserName(String returnedUserName) 
	{
		_returnedUserName = returnedUserName;
	}
	
	public String getReturnedAccountNumber() 
	{
		return _returnedAccountNumber;
	}
	public void setReturnedAccountNumber(String returnedAccountNumber) 
	{
		_returnedAccountNumber = returnedAccountNumber;
	}
	
	@Override
	public String getBillpayTag() {
		return InquiryButterfliesActivity.class.getSimpleName();
	}
	
	@Override
	public BillBean getFragmentBillBean() {
		return getBillBean();
	}
	
	/**
	 * Reports the not-payable event, waits for the account run via isRunning, then forces a fresh
	 * bills fetch. Outside out-of-bill-pay mode it returns STATUS_CODE=notPayable to the previous
	 * fragment; in that mode it continues down the inquiry success path instead.
	 */
	private void notPayable(final BillPayAbstractActivity myActivity,final ServiceCaller<String> inquireCaller)
	{
		Reporter.getInstance(getActivity()).reportEvent(new BillPayEvent("A-S35-NotPayable", getPaymentItemBean()));
		ServiceCaller<String> caller = new ServiceCaller<String>(){
	
			@Override
			public void failure(Object data, String description) {
				// Forwarded to the inquiry caller, which parses the data as XML again and
				// re-branches on its status code.
				inquireCaller.failure(data, description);
				ClientLog.e(LOG_TAG, "Error " + description);
			}
	
			@Override
			public void success(String data) {
				 DataProvider  dataProvider = DataProvider.getInstance(getActivity());
				 dataProvider.getFreshData(Urls.BILLS,  
					   new ServiceCaller<BillsBean>() {
								
						@Override
						public void success(BillsBean bills) {
							if(!isOutOfBillPayInquire())
							{
								Intent returnIntent = new Intent();
								returnIntent.putExtra(STATUS_CODE, NOT_PAYABLE);
								myActivity.setLastFragmentIntent(returnIntent);
								try {
									myActivity.getSupportFragmentManager().popBackStack();
								} 
								catch (Exception e) 
								{
									ClientLog.e(LOG_TAG, "Error!", e);
								}
								
							}
							else
							{
								inquireCaller.success(null);
							}
						}
								
						@Override
						public void failure(Object data, String description) {
							inquireCaller.failure(data, description);
							ClientLog.e(LOG_TAG, "Error " + description);
						}
					});
				}
		};
		APIManager.getInstance(myActivity).isRunning(
				myActivity.getHandler(), getBillBean().getAccountID(),
				caller,60000L);
	}
}
