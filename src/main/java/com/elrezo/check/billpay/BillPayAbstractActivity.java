/*
 * Runs a multi-screen bill payment flow inside one activity: a series of fragments is hosted in a
 * single container, and the payment in progress is kept in a serializable PaymentTransaction that
 * every screen reads and writes through this activity's getters and setters. On a fresh start it
 * builds the transaction from intent extras and reports the start. It then fetches payment methods
 * and marketing data, and passes both to the subclass's getFirstFragment. On recreation the
 * transaction comes from saved state, and none of the fetching or reporting runs. As the amount,
 * date or fee changes, the hub can be fetched ahead of time; startConfirmFragment and startHub
 * then use those cached results or show a processing dialog, and launch PaymentHubActivity for a
 * result. Back presses, menus, landmine context, screen id and report props are passed to the
 * current fragment when it is a BillPayFragment.
 */
package com.elrezo.check.billpay;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.billers.InquiryButterfliesActivity;
import com.elrezo.check.billpay.billers.VerifyBillerActivity;
import com.elrezo.check.billpay.confirmation.PaymentResult;
import com.elrezo.check.billpay.method.ChooseCCPaymentMethod;
import com.elrezo.check.billpay.method.ConfigureCCPaymentMethod;
import com.elrezo.check.billpay.method.LinkYourPaymentMethodFragment;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.paymentHub.HubProccessingDialog;
import com.elrezo.check.billpay.paymentHub.PaymentFinishFragment;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubBean;
import com.elrezo.check.billpay.paymentHub.PaymentHubEditData;
import com.elrezo.check.billpay.paymentHub.PaymentHubPreFetch;
import com.elrezo.check.billpay.paymentHub.PaymentsHubUpdateAndGetXMLAbstract;
import com.elrezo.check.billpay.when.ForceCardFlowData;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Subclasses supply the first screen through getFirstFragment and may override getLayoutId and
 * isNeedToHide. All state that must survive recreation belongs in _paymentTransaction, because
 * that is the only object onSaveInstanceState writes.
 */
public abstract class BillPayAbstractActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = "BillPayAbstractActivity";

	/**
	 * Request code startHub uses to launch PaymentHubActivity. Its result reaches
	 * doOnActivityResult, where every code except the card scan code goes to the superclass.
	 */
	public static final int REQUEST_CODE_BillPayActivityNewScreen80 = 10087;

	/**
	 * Serves two keys at once: the intent extra carrying a prebuilt PaymentTransaction, and the
	 * saved-state bundle entry. doOnCreate checks the saved state first.
	 */
	public static final String SERIAL_KEY_EXTRA = "SERIAL_KEY_EXTRA";
	/**
	 * Optional intent extra; when it is absent the title stays "Pay a Bill".
	 */
	public static final String TITLE_KEY_EXTRA = "TITLE_KEY_EXTRA";

	/**
	 * State shared by the whole flow. The setters below write its public fields directly, so when
	 * doOnCreate replaces this object every value changes at once.
	 */
	protected PaymentTransaction _paymentTransaction = new PaymentTransaction();

	/**
	 * One-shot action for the next onResume. It is cleared before it runs, so it fires at most
	 * once for each time it is set.
	 */
	private Runnable _onResumeAction;
	
	/**
	 * Each constant carries the name of a flow screen. ToString returns the same value as
	 * toString, which is the constant's name.
	 */
	public static enum BillpayFragmentTypes {
		
		VerifyBillerActivity,
		PIAPaymentMethodsListActivity,
		AreYouSureActivity,
		PIASetPaymentActivity,
		PaymentSignatureActivity,
		FailInquireFragment,
		PIAUpdateUserPaymentProfileActivity,
		PaymentKYCActivity,
		AddBillerButterfliesActivity,
		PaymentProgressingActivity,
		PIAConfigureRoutingNumberActivity,
		InquiryButterfliesActivity;
		
			public String ToString(){
				return this.toString();
			}
	}

	/**
	 * Back stack depth recorded by saveBackStackEntryCount. restoreBackStackToSavedEntryCount pops
	 * down to this depth.
	 */
	protected int _savedBackStackEntryCount;
	
	/**
	 * Kept outside PaymentTransaction, so onSaveInstanceState does not save it, and after
	 * recreation it starts again from a new instance.
	 */
	private ForceCardFlowData _forceCardFlowData = new ForceCardFlowData();

	/**
	 * Default layout. It must contain billpay_onclick_view, billHeader and
	 * billpay_header_fragmentItem, because this class looks up all three ids.
	 */
	protected int getLayoutId() {
		return R.layout.bill_pay_new_s80_layout;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
	    // The content view has to be set before the findViewById call at the end of this method.
	    setContentView(getLayoutId());
	    
	    String title = "Pay a Bill";
	    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(TITLE_KEY_EXTRA)) {
	    	title = getIntent().getExtras().getString(TITLE_KEY_EXTRA);
	    }
	    setTitle(title);
	    setBackEnabled(true);

		// The transaction comes from the first source present: saved state, then a whole
		// transaction in the intent, then separate "billBean" and "methodBean" extras. Only the
		// two non-restore paths report the start and fetch payment methods, so a rotation neither
		// reports again nor adds another first fragment.
		if (savedInstanceState != null && savedInstanceState.containsKey(SERIAL_KEY_EXTRA)) {
			_paymentTransaction = (PaymentTransaction) savedInstanceState.getSerializable(SERIAL_KEY_EXTRA);
			
		} else {
			
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(SERIAL_KEY_EXTRA)) {
				_paymentTransaction = (PaymentTransaction) getIntent().getExtras().getSerializable(SERIAL_KEY_EXTRA);
				
			} else {
				// Either extra may be absent, which leaves null in the transaction;
				// reportStartBillPay then returns without reporting anything.
				BillBean paymentItemBean = ((BillBean) getIntent().getSerializableExtra("billBean"));
				setPaymentItemBean(paymentItemBean);
				PaymentMethodBean paymentMethodBean = ((PaymentMethodBean) getIntent().getSerializableExtra("methodBean"));
				setPaymentMethodBean(paymentMethodBean);
			}

			// Has to run after the beans are set, because it reads the bill from the transaction.
			reportStartBillPay();
			
			// On success the chain goes on to the marketing data and then the first fragment. On
			// failure only a toast is shown, so no fragment is added and the container stays
			// empty.
			ServiceCaller<PaymentMethodsBean> serviceCaller = new ServiceCaller<PaymentMethodsBean> () {

				@Override
				public void success( PaymentMethodsBean data ) {
					startFirstFragment( data );
				}

				@Override
				public void failure( Object data, String description ) {
					ClientLog.e(LOG_TAG, "get payment methods failed");
					String msg = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
					Toast.makeText( getApplicationContext(), msg, Toast.LENGTH_LONG ).show( );
				}
			};

			DataProvider.getInstance( this ).getDataFromWeb( Urls.PAYMENT_METHODS, serviceCaller );
			
		}

		// Registered on every create, including restores.
		startBackStackListener();
		
		// Touching the root area hides the soft keyboard. The listener does not consume the touch,
		// so child views still receive it.
		findViewById(R.id.billpay_onclick_view).setOnTouchListener( getHideKeyboardOnclick() );
		
	}

	
	/**
	 * The started and user-state events are skipped for the three reminder entry points, but the
	 * Mixpanel event is always sent. Nothing is reported without a bill (the payment method
	 * configuration entries carry none).
	 */
	public void reportStartBillPay(){
		String firstFragmentRequested = getIntent().getStringExtra("firstFragment");
		BillBean paymentItemBean = getPaymentItemBean();
		if (paymentItemBean == null) {
			return;
		}
		
		// A bill without a category is reported under Category.OTHER's display name.
		if (!"setReminderOrLink".equals(firstFragmentRequested) && !"setReminderOrEdit".equals(firstFragmentRequested)	&& !"setReminder".equals(firstFragmentRequested)){
			String category;
			if (paymentItemBean.getCategory() != null){
				category = paymentItemBean.getCategory().getDisplayName();
			} else {
				category = Category.OTHER.getDisplayName();
			}
			
			PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean)DataProvider.getInstance(this).getCachedData(Urls.PAYMENT_METHODS);
			
			// Reads only what is already cached and never fetches. The value is one of three: the
			// last method's type as text, "None" when there is no last method, or
			// "paymentMethodsBean null" when payment methods were never cached.
			String lastPaymentMethodType = paymentMethodsBean != null ? 
					paymentMethodsBean.getLastPaymentMethodBean() != null ? "" + paymentMethodsBean.getLastPaymentMethodBean().getPaymentMethodType() : "None" 
					: "paymentMethodsBean null";
			
			Event event = new BillPayEvent("A-BillPayStarted", paymentItemBean)
					.addSubEventParam("category", category)
					.addSubEventParam("lastPaymentMethodType", lastPaymentMethodType);
			 
			Reporter.getInstance(this).reportEvent(event );

			Event eventUserState = new Event(Events.USER_STATE_1).addSubEventParam("accountID", paymentItemBean.getAccountID())
					.addSubEventParam("subAccountID", paymentItemBean.getBillKey());
			Reporter.getInstance(this).reportEvent(eventUserState );
			
		}

		//mix panel
		Reporter.getInstance(this).reportEvent(new MixpanelEvent("payment flow started",true).addProp("type", paymentItemBean.getMixPanelType()));
	}
	
	
	
	@Override
	protected void onResume() {
		// The pending action runs before super.onResume. Because it is cleared first, an action
		// that sets a new one leaves that new action in place for the next resume.
		Runnable onResumeAction = getOnResumeAction();
		if (onResumeAction != null){
			setOnResumeAction(null);
			onResumeAction.run();
		}
		
		super.onResume();

		Fragment currFragObj = getCurrentFragment( );
		
		
		
		// LinkYourPaymentMethodFragment receives an extra resume callback with a null argument
		// each time the activity resumes.
		if ( currFragObj instanceof LinkYourPaymentMethodFragment ) {
			((LinkYourPaymentMethodFragment)currFragObj).onFragmentResume( null );
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ClientLog.i(LOG_TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Stored under SERIAL_KEY_EXTRA, which is the first source doOnCreate checks on
		// recreation.
		outState.putSerializable(SERIAL_KEY_EXTRA, _paymentTransaction);
	}

	@Override
	public boolean doOnCreateOptionsMenu(final Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");		
		
		AbstractFragment currentFragment = getCurrentFragment( );
		
		MenuInflater supportMenuInflater = getSupportMenuInflater( );
		
		// On the finish screen the success menu replaces the payment menu. Its items use custom
		// action views, so clicks on those views are passed to performIdentifierAction in order to
		// reach onOptionsItemSelected.
		if (isEndPaymentFragment(currentFragment)){
			supportMenuInflater.inflate( R.menu.free_credit_card_success, menu );
			for (int i = 0; i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				item.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menu.performIdentifierAction(item.getItemId(), 0);
					}
				});
			}
			return true;
		}

		supportMenuInflater.inflate( R.menu.payment, menu );
		
		// Sets the support icon back to full opacity, undoing the alpha of 100 applied when
		// customer support is opened.
		getResources( ).getDrawable( R.drawable.actionbar_phone_support ).setAlpha( 255 );

		return true;
	}

	public boolean isEndPaymentFragment( AbstractFragment currentFragment ) {
		// True only for PaymentFinishFragment. The result decides the success menu, the Done
		// action and the green container background.
		return currentFragment != null && currentFragment instanceof PaymentFinishFragment;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		// Returns true for the three ids handled here. Any other id is passed to super, and the
		// method returns false whatever super returned.
		boolean handled = true;
		
		switch (menuItem.getItemId()) {

		case android.R.id.home:
			// Home and back follow the same order. An open support overlay is closed first;
			// otherwise the child fragment may consume the back, and only if it does not does the
			// activity go back.
			if ( BillsPayUtils.isCustomerSupportvisible() ) {
				BillsPayUtils.closeCustomerSupport( this );
			} else {
				if ( isBackEnabled() && !handleBackFromChildFragment() ) {
					// Calls the superclass directly, which skips this class's onBackPressed and
					// its second overlay check.
					super.onBackPressed();
				}
			}
			break;
			
		case R.id.action_bar_done: 
			AbstractFragment currentFragment = getCurrentFragment( );
			// Done has an effect only while the finish fragment is showing.
			if (isEndPaymentFragment(currentFragment)){
				if (currentFragment instanceof PaymentFinishFragment){
					PaymentFinishFragment paymentFinishFragment = (PaymentFinishFragment)currentFragment;
					paymentFinishFragment.onDoneClick();
				}
			}
			
			break;
			
		case R.id.payment_menu_phone_support:
			// Opening support dims the icon to alpha 100, reports the "PV-SHD" props and shows the
			// overlay. Tapping again while the overlay is visible does nothing.
			if ( !BillsPayUtils.isCustomerSupportvisible() ) {
				Drawable d = getResources( ).getDrawable( R.drawable.actionbar_phone_support );
				d.setAlpha( 100 );
				menuItem.setIcon(d);
				LinkedHashMap< String, String > props = BillsPayUtils.getProps( "PV-SHD", this );
				reportBillsPay( props );
				BillsPayUtils.showCustomerSupport( this );
			} 			
			break;
			
		default:
			super.onOptionsItemSelected( menuItem );
			handled = false;
			break;
		}
		return handled;
	}
	
	
	// ///////////////////
	// landmine handling
	// ///////////////////
	
	@Override
	public final boolean isShownOnLandMine() {
		// Only a current BillPayFragment can answer true; with no fragment, or any other type, the
		// result is false.
		boolean res = false;
		Fragment currFragObj = getCurrentFragment( );
		
		if ( currFragObj != null ) {
			if ( currFragObj instanceof BillPayFragment ) {
				res = ( ( BillPayFragment ) currFragObj ).isShownOnLandMine( );
			}
		}
		return res;
	}
	
	
	@Override
	protected String getLandMineContext() {
		// The context is the fragment's "event" entry prop, or its own landmine context when that
		// prop is missing. It is then cut down to one segment, for example "PV-SetAmount-Entry"
		// becomes "SetAmount".
		String res = null;
		Fragment currFrag = getCurrentFragment( );
		
    	if (currFrag != null) {
    		if (currFrag instanceof BillPayFragment) {
    			LinkedHashMap<String, String> enterProps = ( ( BillPayFragment ) currFrag ).getEnterProps( );
    			// A null props map and a missing "event" key are handled the same way: both fall
    			// back to the fragment's landmine context.
    			final String entryEvent = (enterProps != null) ? enterProps.get("event"): null;

    			res = entryEvent;
    			if (entryEvent == null) {
    				res = ((BillPayFragment) currFrag).getLandMineContext();
    			}

    			// Uses the fragment's "event" entry prop, else its own landmine context.
    			res = stripEntryEventConstant(res);
    			res = stripBatchReportScreenName(res);
    		}
		}
		
    	ClientLog.d(LOG_TAG, "getLandMineContext for " + ((currFrag != null) ? currFrag.getClass().getSimpleName(): "null frag") + " returning " + res);
		return res;
	}
	
	
	/**
	 * Keeps the text between the first and second hyphens. For example, "A-Pay-Done" becomes
	 * "Pay-Done" and then "Pay", and "PV-SetAmount" becomes "SetAmount". A hyphen at index 0 is
	 * not cut, and text with no hyphen, empty text or null is returned unchanged.
	 */
	private String stripEntryEventConstant(String res) {
		if (!TextUtils.isEmpty(res)) {
			int indexOf = res.indexOf("-");
			if (indexOf > 0) {
				res = res.substring(indexOf + 1);
			}
			indexOf = res.indexOf("-");
			if (indexOf > 0) {
				res = res.substring(0, indexOf);
			}
		}
		return res;
	}
	
	
	@Override
	protected void onPause() {

		Fragment currFragObj = getCurrentFragment( );
		if ( currFragObj != null ) {
			ClientLog.d( LOG_TAG, "onPause() currFrag is " + currFragObj );
		}

		// A FirstFragment skips keyboard hiding. Any other current fragment must be null or a
		// BillPayFragment, because the else branch casts it.
		if ( currFragObj instanceof FirstFragment ) {
			super.onPause( );
		} else {
			BillPayFragment currFrag = ( BillPayFragment ) getCurrentFragment( );
			boolean shouldReport = true;
			// A fragment that implements Reportable can opt out of keyboard hiding through
			// shouldReportPageStates; every other fragment has the keyboard hidden.
			if ( currFrag instanceof Reportable ) {
				shouldReport = ( ( Reportable ) currFrag ).shouldReportPageStates( );
			}

			if ( shouldReport && currFrag != null ) {
				ViewUtil.hideKeyboard( currFrag );
			}
			super.onPause( );
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy( );
	}

	
	/**
	 * Acts only on ACTION_DOWN and only when isNeedToHide is true. It hides the keyboard using
	 * billHeader's window token and returns false, so the touch is not consumed.
	 */
	private View.OnTouchListener getHideKeyboardOnclick( ) {
		
		View.OnTouchListener result = new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, final MotionEvent event ) {
				ClientLog.d( LOG_TAG, "onTouch " + event.getAction( ) );
				if (event.getAction( ) == MotionEvent.ACTION_DOWN) {
					InputMethodManager service = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
					if ( isNeedToHide() ) {
						service.hideSoftInputFromWindow( findViewById( R.id.billHeader ).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					}
				}
				return false;
			}
		};
		return result;
	}

	
	/**
	 * Hook for subclasses: returning false leaves the keyboard open when the root area is touched.
	 */
	protected boolean isNeedToHide() {
		return true;
	}
	

	/**
	 * Only a VerifyBillerActivity that fails ends the activity; every other fragment or result
	 * code is ignored here.
	 */
	public void finishFragment(AbstractFragment currFragment, int resultCode) {
		if (currFragment instanceof VerifyBillerActivity && resultCode == AbstractActivity.RESULT_FAILED ) {
			finish();
		}
	}
	

	/**
	 * A failure to get marketing data is turned into success(null), so the first fragment still
	 * starts and receives null marketing data.
	 */
	private void startFirstFragment( final PaymentMethodsBean paymentMethodsBean ) {
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
			@Override
			public void success( MarketingDataBean data ) {
				startFirstFragment(paymentMethodsBean, data );
			}
			@Override
			public void failure( Object data, String description ) {
				success( null );
			}
		};
		
		DataProvider.getInstance( this ).getData( Urls.MARKETING_DATA, dataCaller, false);
	}

	
	/**
	 * Clears the whole back stack before starting the given fragment.
	 */
	public void popAndCrossPaymentMethod(BillPayFragment nextFragment) {
		popAllThenStartFragment(nextFragment);
	}

	@Override
	public void onBackPressed() {
		
		if ( BillsPayUtils.isCustomerSupportvisible() ) {
			BillsPayUtils.closeCustomerSupport( this );
		} else {
			if ( isBackEnabled() ) {
				if ( !handleBackFromChildFragment() ) {
					super.onBackPressed();
				}
			}
		}
	}


	@Override
	protected int getFragmentId() {
		// Container for every fragment transaction. startFragment also turns it green for the
		// finish screen.
		return R.id.billpay_header_fragmentItem;
	}


	/**
	 * The scan choice screen is picked only when the marketing test flag is on, the method does
	 * not skip the card number, and scanning is possible. Null marketing data counts as the flag
	 * being off, and a null method counts as not skipping. For example, with the flag on, no skip
	 * and no camera, the method reports "A-CardIO-NoCamera" and falls back to manual entry.
	 */
	public static BillPayFragment getConfigureCCPaymentFragment(Context context, MarketingDataBean marketingDataBean, PaymentMethodBean paymentMethodBean) {
		BillPayFragment fragment;

		boolean isCCPaymentCardIOTest = marketingDataBean != null && marketingDataBean.isCCPaymentCardIOTest();

		boolean scanChoicePossible =  ChooseCCPaymentMethod.isScanChoicePossible();

		boolean skipCreditCardNumber = paymentMethodBean == null ? false : paymentMethodBean.isSkipCreditCardNumber();

		if ( isCCPaymentCardIOTest && !skipCreditCardNumber && scanChoicePossible) {
			fragment = new ChooseCCPaymentMethod();

		} else {
			if (isCCPaymentCardIOTest && !skipCreditCardNumber) {
				Reporter.getInstance(context).reportEvent(new Event("A-CardIO-NoCamera"));
			}

			// Manual entry starts with every card field null, which means an empty form.
			String cardNumber = null;
			String cardExpMonth = null;
			String cardExpYear = null;
			String cardCvv = null;
			fragment = getManualCCPaymentFragment(context, marketingDataBean, cardNumber, cardExpMonth, cardExpYear, cardCvv);
		}
		return fragment;
	}

	public static BillPayFragment getManualCCPaymentFragment(Context context, MarketingDataBean marketingDataBean, String cardNumber, 
																String cardExpMonth, String cardExpYear, String cardCvv) {
		// The card fields travel as fragment arguments, set before the fragment is returned.
		Bundle bundle = ConfigureCCPaymentMethod.getCreationArguments(cardNumber, cardExpMonth, cardExpYear, cardCvv);
		
		BillPayFragment fragment = new ConfigureCCPaymentMethod();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	// ///////////////
	// reporting
	// //////////////
	@Override
	public String getScreenId() {
		ClientLog.d(LOG_TAG, "getScreenId called");
		// Uses the screen id of the current BillPayFragment, or "general" for any other fragment
		// or none.
		Fragment fregment = getCurrentFragment( );
		String screenId;
		
		if (fregment instanceof BillPayFragment) {
			BillPayFragment billPayFragment = (BillPayFragment)fregment;
			screenId = billPayFragment.getScreenId();
		} else {
			screenId = "general";
		}
		
		return screenId;
	}
	

	public LinkedHashMap<String, String> getProps(String event) {
		ClientLog.d(LOG_TAG, "getProps called");		
		Fragment currFrag = getCurrentFragment();
		// Never returns null: when the current fragment is not a BillPayFragment the result is an
		// empty map; otherwise it is whatever the fragment builds for the event and its own bill.
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		
		if ( currFrag instanceof BillPayFragment ) {
			BillPayFragment billPayFragment = (BillPayFragment)currFrag;
			result = billPayFragment.getProps( event, billPayFragment.getFragmentBillBean() );
		}
		return result;
	}
	

	@Override
	protected boolean isScreenSupportPromotions() {
		// Promotions are turned off for every screen of this flow.
		return false;	
	}
	
	
	@Override
	protected List< ContentObserver > getContentObservers() {
		return null;
	}
	
	



	/**
	 * These accessors read and write _paymentTransaction fields directly. A value set on one
	 * screen is therefore seen by the next one and is saved with the transaction.
	 */
	public BillBean getPaymentItemBean() {
		return _paymentTransaction._paymentItemBean;
	}


	public void setPaymentItemBean(BillBean bean) {
		_paymentTransaction._paymentItemBean = bean;
	}

	
	public PaymentMethodBean getPaymentMethodBean() {
		return _paymentTransaction._paymentMethodBean;
	}


	public void setPaymentMethodBean(PaymentMethodBean bean) {
		_paymentTransaction._paymentMethodBean = bean;
	}


	/**
	 * Returns 0.0 until an amount is set.
	 */
	public double getAmountToPay() {
		return _paymentTransaction._amount;
	}


	public void setAmountToPay(double amount) {
		_paymentTransaction._amount = amount;
	}

	
	public WhenOption getWhenOption() {
		return _paymentTransaction._whenOption;
	}

	public void setWhenOption(WhenOption whenOption) {
		_paymentTransaction._whenOption = whenOption;
	}

	
	public String getFeeAmount() {
		return _paymentTransaction._feeAmount;
	}


	public void setFeeAmount(String feeAmount) {
		_paymentTransaction._feeAmount = feeAmount;
	}


	public Calendar getScheduleDate() {
		return _paymentTransaction._scheduleDate;
	}


	public void setScheduleDate(Calendar scheduleDate) {
		_paymentTransaction._scheduleDate = scheduleDate;
	}


	public void setSendDescription(String sendDescription) {
		_paymentTransaction._sendDescription = sendDescription;
	}


	public String getSendDescription() {
		return _paymentTransaction._sendDescription;
	}


	public PaymentResult getPaymentResult() {
		return _paymentTransaction._paymentResult;
	}


	public void setPaymentResult(PaymentResult paymentResult) {
		_paymentTransaction._paymentResult = paymentResult;
	}


	public PaymentTransaction getPaymentTransaction() {
		return _paymentTransaction;
	}



	/**
	 * Records the current back stack depth. restoreBackStackToSavedEntryCount can later return to
	 * this point.
	 */
	public void saveBackStackEntryCount() {
		int backStackEntryCount = getSupportFragmentManager( ).getBackStackEntryCount( );
		setSaveBackStackEntryCount(backStackEntryCount);
	}

	
	public int getSavedBackStackEntryCount()
	{
		return _savedBackStackEntryCount;
	}
	
	
	public void setSaveBackStackEntryCount(int backStackEntryCount) {
		_savedBackStackEntryCount = backStackEntryCount;
		
	}

	
	/**
	 * Pops immediately until the depth matches the saved count, so a saved count of 2 and a depth
	 * of 5 means three pops. Nothing is popped when the saved count is equal or higher. Any
	 * exception is logged and ends the loop, which can leave the stack partly popped.
	 */
	public void restoreBackStackToSavedEntryCount() {
		try {
			while (getSavedBackStackEntryCount() < getSupportFragmentManager().getBackStackEntryCount()) {
				getSupportFragmentManager().popBackStackImmediate();
			}
		} catch (Exception e) {
			ClientLog.e("BillPayAbstractActivity", "Error!", e);
		}
	}


	public ForceCardFlowData getForceCardFlowData() {
		return _forceCardFlowData;
	}

	public void setForceCardFlowData(ForceCardFlowData forceCardFlowData) {
		this._forceCardFlowData = forceCardFlowData;
	}

	
	/**
	 * Travels in the PaymentHubActivity creation intent and in saved state through
	 * putSerializable, so every field's runtime type must be serializable.
	 */
	public static class PaymentTransaction implements Serializable {
		private static final long serialVersionUID = 1L;

		public BillBean _paymentItemBean;
		public PaymentMethodBean _paymentMethodBean;
		public double _amount = 0.0;
		public WhenOption _whenOption;
		public String _sendDescription;
		public String _feeAmount;
		public PaymentResult _paymentResult;
		public Calendar _scheduleDate;
	}


	/**
	 * When the subclass returns no first fragment, the activity finishes. Otherwise the header is
	 * filled from that fragment before the fragment is added.
	 */
	public void startFirstFragment(PaymentMethodsBean paymentMethodsBean, MarketingDataBean data) {
		BillPayFragment firstFragment = getFirstFragment( paymentMethodsBean, data );

		if (firstFragment != null) {
			BillsPayUtils.populateBillerHeader(this, firstFragment.getGreenLabel(), firstFragment.shouldShowQuestionMarkInGreenHeader(), firstFragment.getGreenLableAnimationListener());
			addFirstFragment(firstFragment);
		} else {
			finish();
		}
	}


	
	/**
	 * data is null when the marketing fetch failed, and subclasses must handle that.
	 */
	protected abstract BillPayFragment getFirstFragment(PaymentMethodsBean paymentMethods, MarketingDataBean data);

	
	/**
	 * When BillPayActivity.isSkipSetAmount is true for the bill, the bill's own value becomes the
	 * amount (0 if that value is null) and the flow goes straight to confirmation with the same
	 * pop count. Otherwise PIASetPaymentActivity is started through popThenStartFragment.
	 */
	public void startSetAmount(int fragmentsToPop) {
		if (BillPayActivity.isSkipSetAmount(getPaymentItemBean())) {
			Double valueDouble = getPaymentItemBean().getValueDouble();
			setAmountToPay(valueDouble== null ? 0 : valueDouble);
			
			startConfirmFragment(fragmentsToPop);
		} else {
			popThenStartFragment(new PIASetPaymentActivity(), fragmentsToPop);
		}
	}


	// ///////////////////
	// hub pre-fetching
	// ///////////////////
	
	public void preFetchHub() {
		// Every overload below fills any argument it does not take from the current transaction
		// and ends in the four-argument version. That version builds PaymentHubEditData and starts
		// a background fetch.
		ClientLog.i(LOG_TAG, "preFetchHub");
		preFetchHub(getAmountToPay(), getWhenOption(), getFeeAmount());
	}


	public void preFetchHub(Double amount) {
		ClientLog.i(LOG_TAG, "preFetchHub amount " + amount);
		preFetchHub(amount, getWhenOption(), getFeeAmount());
	}


	public void preFetchHub(WhenOption whenOption) {
		ClientLog.i(LOG_TAG, "preFetchHub whenOption " + (whenOption != null ? whenOption.getType() : "null"));
		preFetchHub(getAmountToPay(), whenOption, getFeeAmount());
	}


	/**
	 * Passes the given date as it is, whatever the option's type, instead of the stored schedule
	 * date.
	 */
	public void preFetchHub(WhenOption whenOption, Calendar selectedDate) {
		preFetchHub(getAmountToPay(), whenOption, getFeeAmount(), selectedDate);
	}


	public void preFetchHub(String feeAmount) {
		preFetchHub(getAmountToPay(), getWhenOption(), feeAmount);
	}


	public void preFetchHub(Double amount, WhenOption whenOption, String feeAmount) {
		// A schedule date is sent only for a SCHEDULE option; any other option sends null, even if
		// the transaction still holds a date.
		Calendar scheduleDate = (whenOption != null && WhenOptionType.SCHEDULE.equals(whenOption.getType())) ? getScheduleDate() : null;
		
		preFetchHub(amount, whenOption, feeAmount, scheduleDate);
	}


	public void preFetchHub(Double amount, WhenOption whenOption, String feeAmount, Calendar scheduleDate) {
		BillBean paymentItemBean = getPaymentItemBean();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();

		PaymentHubEditData paymentHubEditData = new PaymentHubEditData();
		paymentHubEditData.init(paymentItemBean, paymentMethodBean, amount, whenOption, scheduleDate, feeAmount);
		// The results stay in the PaymentHubPreFetch singleton. startHub later asks that singleton
		// whether it has valid results for its own edit data.
		PaymentHubPreFetch.getInstance(this).getResultsBackGround(this, paymentHubEditData);
	}

	
	/**
	 * Static version for callers outside the flow. The amount is the bill's own value, and no
	 * option, date or fee is sent. Any exception, including one from a null bill, is logged and
	 * not thrown.
	 */
	public static void preFetchHub(AbstractActivity activity, BillBean paymentItemBean, PaymentMethodBean paymentMethodBean) {
		try {
			Double amount = paymentItemBean.getValueDouble();
			PaymentHubEditData paymentHubEditData = new PaymentHubEditData();
			paymentHubEditData.init(paymentItemBean, paymentMethodBean, amount, null, null, null);
			PaymentHubPreFetch.getInstance(activity).getResultsBackGround(activity, paymentHubEditData);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "preFetchHub Error: " + e.getMessage(), e);
		}
	}


	@Override
	public void startFragment(AbstractFragment nextFragment) {
		View fragmentContainerView = findViewById(getFragmentId());
		// The background turns green only when moving to the finish fragment and the container
		// exists; this method never changes it back.
		if (isEndPaymentFragment(nextFragment) && fragmentContainerView != null) {
		    fragmentContainerView.setBackgroundResource(R.color.Green);
		}
		
		super.startFragment(nextFragment);
	}


	public void startConfirmFragment() {
		startConfirmFragment( 0 );
	}

	
	public void startConfirmFragment(final int fragmentsToPop) {
		BillBean paymentItemBean = getPaymentItemBean();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		double amount = getAmountToPay();
		WhenOption whenOption = getWhenOption();
		Calendar scheduleDate = getScheduleDate();
		String feeAmount = getFeeAmount();

		// An empty tracking id is sent when there is no bill.
		String trackingId = getPaymentItemBean() != null ? getPaymentItemBean().getTrackingID() : "";

		PaymentHubEditData paymentHubEditData = new PaymentHubEditData();
		paymentHubEditData.init(paymentItemBean, paymentMethodBean, amount, whenOption, scheduleDate, feeAmount);

		final AbstractFragment currentFragment = getCurrentFragment();
		final BillPayAbstractActivity billPayActivity = this;
		// Runs after the hub is launched, or after a hub failure is shown. A BillPayActivity that
		// was on the inquiry screen finishes itself; then, 100 ms later, fragmentsToPop fragments
		// are popped, even if finish was called. currentFragment is the fragment that was current
		// when this method was called.
		Runnable postRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (billPayActivity instanceof BillPayActivity &&  currentFragment instanceof InquiryButterfliesActivity) {
					billPayActivity.finish();
				}
				
				getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						billPayActivity.popFragment(fragmentsToPop, false);
					}
				}, 100);
			}
			
		};
		
		startHub(this, paymentItemBean, trackingId, paymentHubEditData, currentFragment, postRunnable, _paymentTransaction);
		

		
		
	}


	public static void startHub(final AbstractActivity activity, final BillBean paymentItemBean, String trackingId, PaymentHubEditData paymentHubEditData, final AbstractFragment currentFragment,
			final Runnable postRunnable, final PaymentTransaction paymentTransaction) {
		
		
		boolean containcsValidResults = PaymentHubPreFetch.getInstance(activity).containcsValidResults(activity, paymentHubEditData);
		
		final boolean showDialog;
		// The dialog is shown only when there are no valid cached results and the current fragment
		// is not a GreenAnimationFragment. A cache hit is also reported.
		if ( currentFragment instanceof GreenAnimationFragment || containcsValidResults) {
			showDialog = false;
		} else {
			showDialog = true;
		}
		

		if(containcsValidResults) {	
			Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-S80HubDataReceivedFromCache", paymentItemBean));
		}

		
		// The dialog is always created but shown only when showDialog is true. Both callbacks
		// dismiss it.
		final HubProccessingDialog processingDialog = new HubProccessingDialog(activity, ReplacableText.PAYMENT_HUB_UPDATING.getText(), paymentItemBean);
		if (showDialog) {
			processingDialog.show();
		}

		ClientLog.w("BillPayAbstractActivity", "call to paymentsHubUpdateAndGetXMLAbstract start");

		PaymentsHubUpdateAndGetXMLAbstract paymentsHubUpdateAndGetXMLAbstract = new PaymentsHubUpdateAndGetXMLAbstract(activity, trackingId) {


			@Override
			protected void doFinish(PaymentHubBean paymentHubBean) {
				// If the user cancelled a dialog that was shown, the result is dropped: the hub is
				// not launched, the dialog is not dismissed and postRunnable does not run. When no
				// dialog was shown, the cancel state is ignored.
				if ( processingDialog.isCanceled()  && showDialog) {
					//prevent from starting the activity
				} else {
					Intent intent;
					// A null transaction, as from the static callers, is replaced by a new one
					// that carries only the bill.
					if (paymentTransaction == null) {
						PaymentTransaction newPaymentTransaction = new PaymentTransaction();
						newPaymentTransaction._paymentItemBean = paymentItemBean;
						intent = PaymentHubActivity.getCreationIntent(activity, newPaymentTransaction, paymentHubBean);
					} else {
						intent = PaymentHubActivity.getCreationIntent(activity, paymentTransaction, paymentHubBean);
					}
					
					// Launched before postRunnable, so the hub starts before the calling activity
					// may finish.
					activity.startActivityForResult(intent, BillPayAbstractActivity.REQUEST_CODE_BillPayActivityNewScreen80 );
					processingDialog.dismiss();
						
					if (postRunnable != null) {
						postRunnable.run();
					}
				}
			}
			
			@Override
			protected void doFailure(Object data, String description) {
				if ( processingDialog.isCanceled()  && showDialog) {
					//prevent from dialog
				} else {
					
					String msg = ""; 
					// The failure counts as no connection only when data is a String containing
					// "UnknownHostException". Then the description is shown as it is and nothing
					// is reported. Every other failure is reported as "A-StartHubError-10200" and
					// shows the generic message prefixed with "Error #10200".
					if ((data != null) && (data instanceof String) && ((data + "").contains("UnknownHostException"))) {
						// no internet - show this, don't report
						msg = description;
					} else {
						Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-StartHubError-10200", paymentItemBean).addSubEventParam("description",  description));
						msg = "Error #10200 " + ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
					}
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					
					
					processingDialog.dismiss();
					if (postRunnable != null) {
						postRunnable.run();
					}
				}
			}
			
		};
		
		paymentsHubUpdateAndGetXMLAbstract.execute(activity, paymentHubEditData);
	}
	
	
	// results for request code 12134 go to the current fragment
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ChooseCCPaymentMethod.CHOOSE_CC_PAYMENT_METHOD_CARD_IO_SCAN_REQUEST_CODE) {
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		
		}  else {
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}


	
	/**
	 * Read and cleared by onResume; setting a new action replaces any action still pending.
	 */
	public Runnable getOnResumeAction() {
		return _onResumeAction;
	}


	public void setOnResumeAction(Runnable onResumeAction) {
		this._onResumeAction = onResumeAction;
	}	
	
	@Override
	public String getMixPanelSource() {
		return MixpanelEvent.getSource(  );
	}	
	
	
}
