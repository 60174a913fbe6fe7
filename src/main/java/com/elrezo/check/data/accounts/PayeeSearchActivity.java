/*
 * Lets the user choose a bill provider and add it as a payee. On start it binds a default list,
 * taken from the cached server list or, failing that, from an asset file for the intent's
 * category. Typed or spoken queries go to a server search, and the results replace that list.
 * Tapping a provider starts an asynchronous chain: it may delete a matching existing account, adds
 * the payee, refetches bills, loads payment methods, and hands off to the bill-pay handler. The
 * shared _type field records which list is showing, and the report screen names and analytics
 * categories are read from it.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.interrupt.BillPayInterruptHandler;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.OrccMappedProviderModel;
import com.elrezo.check.billpay.payee.GenericBill;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.billpay.payee.PayeeProviderBean;
import com.elrezo.check.billpay.payee.PayeeProvidersBean;
import com.elrezo.check.billpay.payee.PayeeProvidersSaxHandler;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own item click and key listener, so this one instance is registered on both
 * the search field and the result list.
 */
public class PayeeSearchActivity extends PIAAbstractActivity implements
													OnItemClickListener,
													OnKeyListener,
													Reportable{
	public static final String LOG_TAG = "AnonymousBillerSearchActivity";
	/**
	 * Intent extra key under which getCreationIntent stores the PayeeCategory that
	 * getPayeeCategory reads back.
	 */
	private static final String PAYEE_CATEGORY_EXTRA = "PAYEE_CATEGORY_EXTRA";

	/**
	 * Request code for the speech recognizer, kept apart from the login (1) and registration (3)
	 * request codes used below.
	 */
	private static final int VOICE_SEARCH_REQUEST_CODE = 58395;

	/**
	 * Set at the end of each bindList call and read by getBatchReportScreenName and the analytics
	 * reports; it starts as HARDCODED so anything reported before the first bind uses the
	 * default-list names.
	 */
	private Type _type = Type.HARDCODED;


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Layout setup and the first list bind share one guard, so an exception is only logged and
		// the listeners below are still attached.
		try
		{
			setContentView(R.layout.anonymous_biller_search_layout);
			// The spinner stays visible until bindList(providers, query) hides it.
			showView(R.id.loadingProgress);
			setTitle();
			bindList();
		}
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		// Enter triggers a search, and a key release on an emptied field restores the default
		// list; see onKey.
		findViewById(R.id.anonymous_biller_search_edit_text).setOnKeyListener(this);

		final Activity activity = this;
		
		findViewById(R.id.anonymous_biller_search_edit_text).setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus)
				{
					ViewUtil.hideKeyboard(activity, findViewById(R.id.searchBox));
				}
			}
		});

		// The base setup runs only after this activity's own views and listeners are in place.
		super.doOnCreate(savedInstanceState);
	}

	@Override
	protected boolean isHomeButtonEnabled() {
		// Up navigation is offered only when back does not close the app, which matches the choice
		// made in onBackPressed.
		return !isCloseAppOnBack();
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return !isCloseAppOnBack();
	}
	
	public void speakButtonClicked(View v) {
		startVoiceRecognitionActivity();
	}

	/**
	 * Fire an intent to start the speech recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		// Only one result is requested, since doOnActivityResult uses just the first match.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

		startActivityForResult(intent, VOICE_SEARCH_REQUEST_CODE);
	}

	/**
	 * Handle the results from the voice recognition, login and registration screens.
	 */
	@Override
	public void doOnActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if ((requestCode == VOICE_SEARCH_REQUEST_CODE) && (resultCode == RESULT_OK)) {
			// Search for the first match the recognition engine returned
			ArrayList<String> matches = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS);
			// A missing or empty match list leaves the search field untouched and starts no
			// search.
			if (matches!= null && matches.size() > 0)
			{
				String suggestion = matches.get(0);
				EditText editText = (EditText)findViewById(R.id.anonymous_biller_search_edit_text);
				editText.setText(suggestion);
	
				// Goes through the button path so spoken text gets the same reports, keyboard
				// hiding and empty check as typed text; the view argument is not read there.
				searchButtonOnClick(null);
			}
		}
		else if (resultCode != RESULT_CANCELED &&
				requestCode == 1 &&
				"register".equals(getSelectionFromIntent(data)))
		{
			// The login screen (request 1) returned the register choice, so the registration
			// screen opens next.
			showRegister();
		}
		else if (resultCode != RESULT_CANCELED &&
				requestCode == 3 &&
				"login".equals(getSelectionFromIntent(data)))
		{
			// The registration screen (request 3) asked for login instead; its description and
			// user name are forwarded to the login screen.
			ClientLog.d(LOG_TAG, "user clicked login from signup screen");
			String description = data.getStringExtra("loginDesc");
			String userName = data.getStringExtra("LOGIN_USER_NAME");
			showLoginScreen(description, userName);
		}
		// Base handling runs for every result, including those handled above.
		super.doOnActivityResult(requestCode, resultCode, data);
	}

	private void showRegister()
	{
		Intent intent = PIARegistrationActivity.getCreationIntent(this, false,
				false, false, getBatchReportTrackingId(), true, true);
		startActivityForResult(intent, 3);
	}

	/*
	 * open login screen
	 */
	protected void showLoginScreen(String errDescription, String loginUserName)
	{
		Intent intent = PIALoginActivity.getCreationIntent(
				this, errDescription, loginUserName, true, true);
		startActivityForResult(intent, 1);
	}

	/**
	 * Never returns null: a null intent or a missing extra becomes the empty string, so callers
	 * can compare with equals directly.
	 */
	private String getSelectionFromIntent(Intent intent)
	{
		String res = null;
		if (intent != null)
		{
			res = intent.getStringExtra("PARAMETER_SELECTION");
		}
		if (res == null)
		{
			res = "";
		}
		return res;
	}


	/**
	 * Binds the default, non-search list. A non-empty cached server list is used first. Otherwise
	 * the category's asset file is parsed, and only on that path is the category's list header
	 * shown or hidden.
	 */
	protected void bindList()
	{
		PayeeCategory payeeCategory = getPayeeCategory();

		// try to get server list
		PayeeProvidersBean providersList =
				(PayeeProvidersBean)DataProvider.getInstance(this).getCachedData(Urls.INITIAL_ANONYMOUSE_LIST);

		if(providersList == null ||
				providersList.getPayeeProviderBeans() == null ||
				providersList.getPayeeProviderBeans().size() == 0)
		{
			// we don't have server list, take hardcoded from assets folder
			AssetManager am = getAssets();
			InputStream inputStream = null;

			try {
				// If the asset cannot be opened, the error is logged and the parser is given a
				// null stream.
				inputStream =
						am.open(payeeCategory.getHardCodedList());
			} catch (IOException e) {
				ClientLog.e(LOG_TAG, "Error", e);
			}

			GenericSaxParser<PayeeProvidersBean> parser = new GenericSaxParser<PayeeProvidersBean>();
			providersList = parser.parseInputStream(inputStream, new PayeeProvidersSaxHandler());


			String listHeader = payeeCategory.getListHeader();
			TextView listHeaderView =
					(TextView) findViewById(R.id.anonymous_biller_search_list_header);
			if (!TextUtils.isEmpty(listHeader))
			{
				listHeaderView.setText(listHeader);
				listHeaderView.setVisibility(View.VISIBLE);
			}
			else
			{
				listHeaderView.setVisibility(View.GONE);
			}
		}

		// A null query marks this as the default list, so the bind sets the type to HARDCODED.
		bindList(providersList, null);
	}



	private PayeeCategory getPayeeCategory()
	{
		// The category is read from the creation intent on every call. bindList uses it only on
		// the asset fallback path.
		return 	(PayeeCategory)getIntent().getSerializableExtra(PAYEE_CATEGORY_EXTRA);
	}



	private void setTitle()
	{
		String titleText = ReplacableText.PAY_A_BILL.getText();
		setTitle(titleText);
	}


	/**
	 * Starts a server search and binds its answer. With an empty query it only hides the header
	 * and shows the spinner, without sending a request; the button and voice paths already reject
	 * empty text.
	 */
	private void search(final String query)
	{
		try {
			findViewById(R.id.anonymous_biller_search_list_header).setVisibility(View.GONE);
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(query))
			{
				final Activity activity = this;
				ServiceCaller<String> caller = new ServiceCaller<String>() {

					@Override
					public void success(String response) {

						GenericSaxParser<PayeeProvidersBean> parser  = new GenericSaxParser<PayeeProvidersBean>();
						// The response XML is parsed and bound with the query, so an empty answer
						// leads to the no-results view rather than the default list.
						PayeeProvidersBean providerBeans = parser.parseXml(response, new PayeeProvidersSaxHandler());
						bindList(providerBeans, query);
						findViewById(R.id.loadingProgress).setVisibility(View.GONE);


					}

					@Override
					public void failure(Object data, String errorDescription) {
						ClientLog.e(LOG_TAG, "Error! " + errorDescription);
						findViewById(R.id.loadingProgress).setVisibility(View.GONE);
						// On failure the spinner is hidden and the server's error text is shown,
						// while the list stays cleared.
						Toast.makeText(activity, errorDescription, Toast.LENGTH_SHORT).show();

					}

				};

				APIManager.searchAnonymousBiller(this, getHandler(), query, 20, caller);
			}

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Shows a provider list and then reports the page view. There are three cases: search with no
	 * hits, any non-empty list, and an empty default list.
	 */
	private void bindList(PayeeProvidersBean providers, String query)
	{
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);

		// Example: a search for "gas" that returns zero providers gives isListEmpty true and
		// isSearchResultBind true, so the no-results view appears and the type becomes NO_RESULTS.
		// A non-empty default bind gives HARDCODED.
		boolean isListEmpty = providers == null || providers.size() == 0;
		boolean isSearchResultBind = !TextUtils.isEmpty(query);

		if (isListEmpty && isSearchResultBind)
		{
			handleNoSearchResult(query);
		}
		else if (!isListEmpty)
		{
			showView(R.id.anonymous_biller_search_results_layout);
			// Every bind builds a new adapter instead of refilling the existing one.
			ProviderListAdapter adapter = new ProviderListAdapter(this);
			List<ListItemBean> items = convertToListItemBeans(providers);
			adapter.setList(items);

			ListView list = (ListView) findViewById(R.id.anonymous_biller_search_list);
			list.setVisibility(View.VISIBLE);

			list.setOnItemClickListener(this);
			list.setAdapter(adapter);
		}
		else
		{
			hideView(R.id.anonymous_biller_search_results_layout);

		}

		// The type is set before reporting so that the screen name and analytics suffix below
		// describe this bind and not the previous one.
		if (isListEmpty && isSearchResultBind)
		{
			setType(Type.NO_RESULTS);
		}
		else
		{
			if (isSearchResultBind)
			{
				setType(Type.RESULTS);
			}
			else
			{
				setType(Type.HARDCODED);
			}
		}

		// A page-view event is sent on every bind, whether it is the default list or a search.
		Event pvEvent = new Event("PV-" + getBatchReportScreenName());
		pvEvent.setTrackingID(getBatchReportTrackingId());
		Reporter.getInstance(this).reportEvent(pvEvent);

		// For default binds the query label is null.
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(
						"/BillPay/AnonymousBillers" + getType().getAnalyticsCategorySuffix(),
						"Search",
						query,
						-1L));
	}


	private void handleNoSearchResult(String query) {
		try {

			hideView(R.id.anonymous_biller_search_list_header);

			showView(R.id.anonymous_biller_search_no_results_layout);

			TextView text = (TextView) findViewById(R.id.anonymous_biller_search_no_results_description);
			// The raw query text is shown inside quotes.
			text.setText("No results for \"" + query + "\"");
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Wraps each provider in a list item whose subtitle is the display name of its mapped model
	 * category.
	 */
	private List<ListItemBean> convertToListItemBeans(PayeeProvidersBean providers) {
		List<ListItemBean> items = new ArrayList<ListItemBean>();

		for (PayeeProviderBean provider : providers)
		{
			String model = provider.getModel();
			OrccMappedProviderModel item = OrccMappedProviderModel.getCategory(model);
			// A provider whose model maps to no known category is still listed, with a placeholder
			// label.
			String displayItem = "--Empty--";
			if (item != null)
			{
				displayItem = item.getDisplayName();
			}

			String providerName = provider.getName();

			ProviderListItemBean bean = new ProviderListItemBean(providerName, displayItem,
					Integer.valueOf(provider.getId()).toString(), null, 2, provider);
			// One provider, matched by exact name, is dropped only when the setting is exactly the
			// string "false"; a missing setting keeps it.
			boolean hide = "false".equals(PIASettingsManager
					.getString(this, "DESERT_WATER_SUPPORTED")) &&
					"Desert Water Agency".equals(providerName);
			if (!hide) {
				items.add(bean);
			}

		}
		return items;
	}

	/**
	 * provider clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) 
	{
		// The dialog is made non-cancelable and passed down the payee chain, where every failure
		// path dismisses it.
		final ProcessingDialog dialog = new ProcessingDialog(this, ReplacableText.PROCESSING.getText());
		dialog.show();
		dialog.setCancelable(false);
		
		ListItemBean listItemBean = (ListItemBean)adapterView.getItemAtPosition(position);
		if (listItemBean instanceof ProviderListItemBean)
		{
			ProviderListItemBean providerListItemBean = (ProviderListItemBean)listItemBean;
			PayeeProviderBean provider = (PayeeProviderBean)providerListItemBean.getProviderBean();

			Event event = new Event("A-" + getBatchReportScreenName() + "-Provider");
			event.setTrackingID(getBatchReportTrackingId());
			Reporter.getInstance(this).reportEvent(event);

			Reporter.getInstance(this).reportEvent(new AnalyticsEvent(
							"/BillPay/AnonymousBillers" + getType().getAnalyticsCategorySuffix(),
							"Provider",
							provider.getName(),
							provider.getId() + 1));

			String providerId = providerListItemBean.getID();
			String providerModel = provider.getModel();
			PayeeCategory payeeCategory = getPayeeCategory();

			String providerName = provider.getName();
			// The category's generic bill is passed as the bill to replace, so createAndPayPayee
			// may first delete an existing account for that provider.
			GenericBill genericBill = GenericBill.getByCategory(payeeCategory);

			// No success action is given, both flags are false, and the add is reported as not
			// suggested.
			createAndPayPayee(this, getBatchReportTrackingId(), dialog, providerId,
					providerModel, providerName, genericBill, null, false, false);
		}


	}


	/**
	 * Replaces or adds a payee and then opens payment. If the cached bills hold a bill whose
	 * provider id matches genericBillToDelete, that account is deleted first and createPayee runs
	 * only after the delete succeeds. Otherwise createPayee runs at once. A found bill leads to a
	 * payment-methods fetch and then a hand-off to BillPayInterruptHandler. Each failure logs and
	 * dismisses the dialog; every failure except the delete one also shows a toast.
	 */
	public static void createAndPayPayee(final AbstractActivity abstractActivity,
			final String trackingId, final ProcessingDialog dialog,
			final String providerId, final String providerModel,
			final String providerName,
			final GenericBill genericBillToDelete, final Runnable successAction,
			final boolean closeAppOnBackFromBillsList, final boolean isSuggested) {
		
		DataProvider dataProvider = DataProvider.getInstance(abstractActivity);
		
		BillBean billBean = null;
		
		// Only the cached bills are searched here, with no network call; with no cache, an empty
		// cache or no bill to replace, billBean stays null.
		BillsBean bills = (BillsBean)dataProvider.getCachedData(Urls.BILLS);
		if (genericBillToDelete != null &&
				bills != null
				&& !bills.isEmpty()) {
			for (BillBean bean : bills.getBillsList()) {
				// The first bill with a matching provider id is taken.
				if (genericBillToDelete.getProviderId() == Integer.valueOf(bean.getProviderId())) {
					billBean = bean;
					break;
				}
			}
		}

		final ServiceCaller<BillBean> billCaller =
				new ServiceCaller<BillBean>() {

			@Override
			public void success(final BillBean bean) {
				ServiceCaller<PaymentMethodsBean> paymentMethodsCaller =
				new ServiceCaller<PaymentMethodsBean>() {
					@Override
					public void success(PaymentMethodsBean paymentMethodsList) {
						

						// The caller's action runs before tracking, reporting and the hand-off.
						if (successAction != null) {
							successAction.run();
						}

						bean.setTrackingID(trackingId);
						
						MixpanelEvent.setSource(abstractActivity.getMixPanelSource());

						Event event = new BillPayEvent(
								"AddAnonymousBiller-BillsListSyncDone", bean);
						Reporter.getInstance(abstractActivity).reportEvent(event);

						// The dialog is passed on still showing; dismissing it is left to the
						// handler.
						BillPayInterruptHandler.getInstance().doDataReady(
								abstractActivity, trackingId, dialog,
								bean, closeAppOnBackFromBillsList, paymentMethodsList);
					}

					@Override
					public void failure(Object data, String errorDescription) {

						ClientLog.e(LOG_TAG, "Error! " + errorDescription);
						dialog.dismiss();
						Toast.makeText(abstractActivity, errorDescription, Toast.LENGTH_LONG).show();
					}

				};

				DataProvider.getInstance(abstractActivity).getDataFromWeb(
						Urls.PAYMENT_METHODS, paymentMethodsCaller);
			}

			@Override
			public void failure(Object data, String errorDescription) {
				ClientLog.e(LOG_TAG, "Error! " + errorDescription);
				dialog.dismiss();

				Toast.makeText(abstractActivity,
						errorDescription,
						Toast.LENGTH_LONG)
				.show();
			}
		};

		if (billBean != null)
		{
			final BillBean billBeanToDelete = billBean;
			ServiceCaller<Object> caller = new ServiceCaller<Object>() {

				@Override
				public void success(Object response) {
					createPayee(abstractActivity, trackingId, dialog, providerId, providerModel,
							providerName, null, null, billCaller, isSuggested);
				}

				@Override
				public void failure(Object data, String errorDescription) {
					ClientLog.e(LOG_TAG, "Error! " + errorDescription);
					// A failed delete shows no toast and skips creating the new payee.
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}

			};


			APIManager.getInstance(abstractActivity).deleteAccount(
					abstractActivity,
					abstractActivity.getHandler(),
					billBeanToDelete.getAccountID(), caller);
		}
		else
		{

			createPayee(abstractActivity, trackingId, dialog, providerId, providerModel,
					providerName, null, null, billCaller, isSuggested);
		}

		
	}

	/**
	 * Adds the payee on the server, then fetches bills fresh and looks up the new bill by the
	 * account and sub-account ids in the response. The found bill is passed to billCaller's
	 * success, and a missing bill goes to its failure. createAndPayPayee always passes null
	 * amountDue and dueDate.
	 */
	public static void createPayee(final AbstractActivity abstractActivity,
			final String trackingId, final Dialog dialog,
			final String providerId, final String providerModel,
			final String providerName,
			final Double amountDue, Calendar dueDate,
			final ServiceCaller<BillBean> billCaller,
			final boolean isSuggested){

		ServiceCaller<String> addNewAnonymousBillerCaller = new ServiceCaller<String>() {

			@Override
			public void success(String response) {
				ClientLog.i(LOG_TAG, "addNewAnonymousBiller success");
				// Both ids come from the plain XML of the add response, and together they identify
				// the new bill in the refreshed list.
				final String accountId = PlainXmlParser.getElementTextValue(response, "accountID");
				final String subAccountId = PlainXmlParser.getElementTextValue(response, "subAccountID");

				// Suggested adds are reported under their own success event name.
				String eventName = isSuggested ? "AddAnonymousBillerSuggestion-Success" : "AddAnonymousBiller-Success";

				Reporter.getInstance(abstractActivity).reportEvent(new Event(Events.USER_STATE_0));
				abstractActivity.reportFacebookAchievedLevel("addAnonymousBill");
				abstractActivity.reportAppsFlyerEvent("addAccount");
				Reporter.getInstance(abstractActivity).reportEvent(
						MixpanelEvent.newAddAccountEvent("New account added",
								"big biller", "anonymous",
								providerName));

				Event event = new BillPayEvent(
						eventName,
						accountId,
						subAccountId,
						new Timestamp(0), trackingId);


				Reporter.getInstance(abstractActivity).reportEvent(event);

				ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
					@Override
					public void success(BillsBean bills) {

						BillBean bean = null;

						if (bills != null)
						{
							// If the fresh list does not contain the new account, billCaller gets
							// a failure with the generic retry message.
							bean = bills.getBean(accountId, subAccountId);
						}

						if (billCaller != null) {
							if (bean != null) {
								billCaller.success(bean);
							} else {
								String errorDescription =
										ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
								billCaller.failure(null, errorDescription);
							}
						}
					}

					@Override
					public void failure(Object data, String errorDescription) {
						ClientLog.e(LOG_TAG, "Error! " + errorDescription);
						if (dialog != null)
						{
							dialog.dismiss();
						}
						String errorDesc =
								ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();

						Toast.makeText(abstractActivity, errorDesc, Toast.LENGTH_LONG).show();
					}

				};

				// Bills are fetched fresh rather than from cache so the new account is included;
				// overview and accounts data are refreshed alongside.
				DataProvider.getInstance(abstractActivity).getFreshData(Urls.BILLS, caller);
				DataProvider.getInstance(abstractActivity).refreshData(Urls.OVERVIEW, Urls.ACCOUNTS);


			}

			@Override
			public void failure(Object data, String errorDescription) {
				// The dialog parameter may be null here, unlike in createAndPayPayee's callbacks.
				if (dialog != null)
				{
					dialog.dismiss();
				}
				// The failure event carries both the description and the raw error data for
				// reports.
				Event event = new Event("AddAnonymousBiller-Failure")
				.addSubEventParam("description", errorDescription)
				.addSubEventParam("data", data);
				event.setTrackingID(trackingId);
				Reporter.getInstance(abstractActivity).reportEvent(event);

				ClientLog.e(LOG_TAG, "Error! " + errorDescription);
				String errorDesc =
						ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(abstractActivity, errorDesc, Toast.LENGTH_SHORT).show();
			}
		};


		APIManager apiManager = APIManager.getInstance(abstractActivity);
		
		Handler handler = abstractActivity.getHandler();
		
		apiManager.addNewAnonymousBiller(
				handler, 
				addNewAnonymousBillerCaller,
				providerId,
				providerModel,
				amountDue,
				dueDate);
	}


	public void searchButtonOnClick(View view) 
	{
		try
		{
			hideView(R.id.anonymous_biller_search_no_results_layout);

			EditText searchEditText = (EditText)findViewById(R.id.anonymous_biller_search_edit_text);
			String query = searchEditText.getText().toString();

			// Both search events are reported before the empty check, so an empty query is still
			// counted.
			Event event = new Event("A-" + getBatchReportScreenName() + "-Search");
			event.setTrackingID(getBatchReportTrackingId());
			Reporter.getInstance(this).reportEvent(event);

			event = new Event("PE-" + getBatchReportScreenName());
			event.setTrackingID(getBatchReportTrackingId());
			Reporter.getInstance(this).reportEvent(event);
			
			
			ViewUtil.hideKeyboard(this, searchEditText);

			if (TextUtils.isEmpty(query))
			{
				Toast.makeText(this, "Enter search criteria", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Old results are cleared before the request so they are not shown while the
				// search runs.
				clearProviderList();
				search(query);
			}
		} 
		catch (Exception e) 
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Does nothing before the first bind has set an adapter on the list.
	 */
	private void clearProviderList()
	{
		ListView providerList = (ListView) findViewById(R.id.anonymous_biller_search_list);
		ProviderListAdapter adapter = (ProviderListAdapter)providerList.getAdapter();
		if (adapter != null)
		{
			adapter.setList(new ArrayList<ListItemBean>());
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down searches and consumes the event. Any key-up on an empty field rebinds
		// the default list and hides the no-results view. All other events are left unhandled.
		boolean isHandled = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			searchButtonOnClick(v);
			ViewUtil.hideKeyboard(this, v);
			isHandled = true;
		}
		else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			final EditText editText = (EditText)findViewById(R.id.anonymous_biller_search_edit_text);
			if (editText != null && TextUtils.isEmpty(editText.getText()))
			{
				// clear results
				bindList();
				hideView(R.id.anonymous_biller_search_no_results_layout);
			}
		}

		return isHandled;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return "";
	}



	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// The base menu is built only for a logged-in user in variant D; otherwise true is
		// returned with no items added here.
		boolean isVariantD = PIASettingsManager.getOneUXVariant(this).isOfVariantD();
		boolean isAnonymous = getLoginManagerInstance().isAnonymousUser(this);
		boolean hasVarianD = PIASettingsManager.hasOneUXVariant(this);


		if (!isAnonymous && hasVarianD && isVariantD)
		{
			return super.onCreateOptionsMenu(menu);
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public String getBatchReportScreenName() {

		// The screen name follows _type, so it changes after each bind.
		return getType().getScreenName();

	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		// getCreationIntent always sets this extra, generating an id when the caller passes none.
		String trackingID = getIntent().getStringExtra("trackingID");

		return trackingID;
	}

	/**
	 * Builds the start intent. An empty tracking id is replaced by a generated one, so reports
	 * from this screen always carry an id.
	 */
	public static Intent getCreationIntent(AbstractActivity context,
			String trackingID,
			PayeeCategory category,
			boolean _closeAppOnBack)
	{
		String trackingId = trackingID;
		if (TextUtils.isEmpty(trackingId))
		{
			trackingId = ReportsUtils.generateClientTrackingId();
		}
		Intent creation = new Intent(context, PayeeSearchActivity.class);
		creation.putExtra("trackingID", trackingId);
		creation.putExtra(PAYEE_CATEGORY_EXTRA, category);
		creation.putExtra("CLOSE_APP_ON_BACK_PARAM", _closeAppOnBack);

		return creation;
	}
	
	
	@Override
	public void onBackPressed() {
		final EditText editText = (EditText)findViewById(R.id.anonymous_biller_search_edit_text);
		
		ViewUtil.hideKeyboard(this, editText);
		
		// When back is set to close the app, the whole application closes instead of returning to
		// the previous screen.
		boolean closeAppOnBack = isCloseAppOnBack();
		
		if (closeAppOnBack)
		{
			closeApplication();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private boolean isCloseAppOnBack() {
		// A missing extra reads as false, so back behaves normally by default.
		Boolean closeAppOnBackObj = getIntent().getBooleanExtra("CLOSE_APP_ON_BACK_PARAM", false);
		boolean closeAppOnBack;
		if (closeAppOnBackObj != null && closeAppOnBackObj)
		{
			closeAppOnBack = true;
		}
		else
		{
			closeAppOnBack = false;
		}
		return closeAppOnBack;
	}

	/**
	 * Each list state supplies its own analytics category suffix and report screen name; bindList
	 * chooses the state.
	 */
	public enum Type
	{
		HARDCODED
		{
			@Override
			public String getAnalyticsCategorySuffix() {
				return "";
			}

			public String getScreenName() {
				return "S10Anonymous";
			}
		},

		RESULTS
		{
			@Override
			public String getAnalyticsCategorySuffix() {
				return "/Results";
			}

			public String getScreenName() {
				return "S10AnonymousResults";
			}
		},

		NO_RESULTS
		{
			@Override
			public String getAnalyticsCategorySuffix() {
				return "/NoResults";
			}

			public String getScreenName() {
				return "S10AnonymousNoResults";
			}
		};

		public abstract String getAnalyticsCategorySuffix();

		public abstract String getScreenName();
	}

	public Type getType()
	{
		return _type;
	}

	public void setType(Type type)
	{
		_type = type;
	}

	@Override
	public String getMixPanelSource() {
		// createAndPayPayee reads this source through the activity before it reports the bills
		// sync event.
		return "big biller";
	}

}
