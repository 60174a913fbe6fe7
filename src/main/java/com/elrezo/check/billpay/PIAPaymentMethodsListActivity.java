/*
 * Shows a bill's saved payment methods in a bank section and a card section, then sends a tapped
 * method on to its configuration screens. doOnActivityCreated registers a content observer and
 * calls getPaymentMethodsList, which fetches PAYMENT_METHODS through DataProvider, reports a page
 * view and hands the result to populateList. populateList then fetches MARKETING_DATA and builds
 * one header-plus-adapter pair per section inside a shared MultiAdapter. Which sections appear,
 * which card types appear and which label texts they use come from the arguments Bundle built by
 * getCreationArguments. A tap goes through onItemClick and doPaymentMethodSelected to doAch or
 * doCc, which report it and open PaymentMethodConfigurationScreenSelector.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Screen;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.method.PMConfigFragment;
import com.elrezo.check.billpay.method.PaymentMethodAdapter;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodConfigurationScreenSelector;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.method.PaymentMethodsFlow;
import com.elrezo.check.billpay.method.PaymentMethodsListSection;
import com.elrezo.check.billpay.method.SelectionOptions;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.BillsHeaderViewController;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A BillPayFragment that is its own list item click listener, so every row tap on the screen's
 * ListView arrives at onItemClick below.
 */
public class PIAPaymentMethodsListActivity extends BillPayFragment implements AdapterView.OnItemClickListener,
		PMConfigFragment {

	/**
	 * Created in doOnActivityCreated and null until then, which is why onResume and onPause check
	 * it before touching the content resolver.
	 */
	protected ContentObserver _paymentMethodsObserver;

	/**
	 * This key and the two below are written by getCreationArguments and read back in
	 * populateList, isContainsBanks and isContainsCards; the key strings must stay in step with
	 * those readers.
	 */
	private static final String INCLUDED_SECTIONS_ARGUMENT = "INCLUDED_SECTIONS_ARGUMENT";

	private static final String LOG_TAG = "PIAPaymentMethodsListActivity";

	public static final String PAY = "pay";

	public static final String SETTINGS = "settings";

	/**
	 * Dismissed in onPause when set, so the dialog does not stay up over a paused screen.
	 */
	private VerifyingBillerDialog _verifyBillerDialog;

	private static final String PAYMENT_METHODS_FLOW_ARGUMENT = "PAYMENT_METHODS_FLOW";

	private static final String INCLUDED_CARD_TYPES_ARGUMENT = "INCLUDED_PAYMENT_METHOD_TYPES_ARGUMENT";

	/**
	 * populateList reads all three values back: it calls contains on both lists and switches on
	 * the flow, so callers are expected to supply all three rather than null.
	 */
	public static Bundle getCreationArguments(
			ArrayList<PaymentMethodsListSection> includedSections,
			ArrayList<PaymentMethodType> includedCardTypes,
			PaymentMethodsFlow paymentMethodsFlow) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(INCLUDED_SECTIONS_ARGUMENT, includedSections);
		bundle.putSerializable(INCLUDED_CARD_TYPES_ARGUMENT, includedCardTypes);
		bundle.putSerializable(PAYMENT_METHODS_FLOW_ARGUMENT, paymentMethodsFlow);
		return bundle;
	}

	/**
	 * The layout is inflated before super.onCreateView runs, and the view super returns is
	 * ignored; this method returns its own inflated view after applying the Roboto font to it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.payment_methods_list_layout, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	/**
	 * No extra properties are reported when the screen is entered; a fresh empty map is returned
	 * on each call.
	 */
	public LinkedHashMap<String, String> getEnterProps() {
		return new LinkedHashMap<String, String>();
	}

	/**
	 * Runs each time the fragment comes back to the front, so the header label and the hidden
	 * keyboard are restored before the superclass handles the returned data.
	 */
	@Override
	public boolean onFragmentResume(Intent data) {
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(),
				shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		ViewUtil.hideKeyboard(this);
		return super.onFragmentResume(data);
	}

	@Override
	protected String getGreenLabel() {
		return ReplacableText.CHOOSE_HOW_TO_PAY_THIS_BILL.getText();
	}

	/**
	 * Order: report the page, let the superclass set up, attach the click listener, register the
	 * observer, hide the list until data arrives, start the fetch, and register the list for a
	 * context menu.
	 */
	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		getMyActivity().reportCheck("BillPayPage_MethodsList",
				getMyActivity().getMyApplication().getReportProperties());
		super.doOnActivityCreated(bundle);
		ViewUtil.hideKeyboard(this);
		ListView listView = getListView();
		// The list view lookup can return null if the view is not found, so the click listener is
		// only attached when it exists.
		if (listView != null) {
			listView.setOnItemClickListener(this);
		}

		// The observer reloads only while the fragment is resumed; a change that arrives while
		// paused is not replayed later, and onResume re-registers the observer without fetching
		// again.
		_paymentMethodsObserver = new ContentObserver(getMyActivity().getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				if (isResumed()) {
					getPaymentMethodsList();
				}
			}
		};
		// notifyForDescendants is false, so only changes reported on this exact URI trigger
		// onChange.
		getMyActivity().getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.PAYMENT_METHODS_URI,
				false, _paymentMethodsObserver);

		// Kept hidden until populateList makes it visible, so an empty or partly built list is
		// never shown while loading.
		findViewInFragmentRootView(R.id.screen_40_list_layout).setVisibility(View.GONE);

		getPaymentMethodsList();

		registerForContextMenu(getListView());

	}

	/**
	 * First stage of loading: the DataProvider callback receives payment methods, and populateList
	 * then performs the second fetch for marketing data.
	 */
	private void getPaymentMethodsList() {
		ClientLog.d(LOG_TAG, "getPaymentMethodsList started");
		ServiceCaller<PaymentMethodsBean> caller = new ServiceCaller<PaymentMethodsBean>() {

			public void success(PaymentMethodsBean data) {
				ClientLog.d(LOG_TAG,
						"received success from dbfetch PAYMENT_METHODS_URI");
				// The callback can arrive after the fragment has lost its activity or view, so
				// nothing is touched unless both still exist.
				if (getMyActivity() != null
						&& findViewInFragmentRootView(R.id.loadingProgress) != null) {
					findViewInFragmentRootView(R.id.loadingProgress).setVisibility(View.GONE);
					findViewInFragmentRootView(R.id.cashLayout).setVisibility(View.VISIBLE);
					// A null bean comes from the failure path below; the spinner is hidden and the
					// cash layout is shown, but the list keeps whatever it showed before.
					if (data == null) {
						ClientLog.d(LOG_TAG,
								"getPaymentMethodsList got null in caller");
					} else {
						reportPageView(data);
						populateList(data);
					}
				}
			}

			// Builds the page-view properties under "PV-S40" and appends the per-type counts from
			// addSubEvents before reporting.
			protected void reportPageView(PaymentMethodsBean paymentMethodsBean) {
				LinkedHashMap<String, String> paymentMethodsProperties = getProps("PV-S40", getPaymentItemBean());
				addSubEvents(paymentMethodsBean, paymentMethodsProperties);
				getMyActivity().reportBillsPay(paymentMethodsProperties);
			}

			// Logs the error and treats the failure as an empty result, so the loading spinner is
			// still removed.
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
				success(null);
			}
		};
		// Skipped when the fragment is detached, because DataProvider needs an activity context.
		if (getActivity() != null) {
			DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, caller, false);
		}
	}

	@SuppressWarnings("rawtypes")
	protected void populateList(final PaymentMethodsBean paymentMethodsBean) {
		ServiceCaller dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				populateList(paymentMethodsBean, data);
			}

			@Override
			public void failure(Object data, String description) {
				success(null);
			}

		};
		DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA,
				(ServiceCaller<?>) dataCaller, false);
	}
	
	 

	/**
	 * Rebuilds the sections. The bank section always comes before the card section, and a section
	 * appears only if its PaymentMethodsListSection is in the arguments. Each section pairs a
	 * PaymentMethodsHeaderViewController with a PaymentMethodAdapter.
	 */
	public void populateList(final PaymentMethodsBean paymentMethodsBean,
			MarketingDataBean marketingDataBean) {

		// Guards against the view being gone by the time the marketing callback arrives.
		if (findViewInFragmentRootView(R.id.screen_40_list_layout) != null) {
			findViewInFragmentRootView(R.id.screen_40_list_layout).setVisibility(View.VISIBLE);

			List<MultiAdapter.NamedList> lists = new ArrayList<MultiAdapter.NamedList>();

			@SuppressWarnings("unchecked")
			List<PaymentMethodsListSection> includedSections = (List<PaymentMethodsListSection>) getArguments()
					.getSerializable(INCLUDED_SECTIONS_ARGUMENT);
			@SuppressWarnings("unchecked")
			List<PaymentMethodType> includedCardTypes = (List<PaymentMethodType>) getArguments()
					.getSerializable(INCLUDED_CARD_TYPES_ARGUMENT);
			PaymentMethodsFlow paymentMethodsFlow = (PaymentMethodsFlow) getArguments()
					.getSerializable(PAYMENT_METHODS_FLOW_ARGUMENT);

			// Labels depend on the flow and on the included card types. For example, AGGRESSIVE
			// gives the checking-account texts, while REGULAR gives the bank texts.
			String banksHeader = getBanksHeader(paymentMethodsFlow);
			String cardsHeader = getCardsHeader(includedCardTypes);
			String banksRowAdText = getBanksRowAdText(paymentMethodsFlow);
			String cardsRowAdText = getCardsRowAdText(paymentMethodsFlow, includedCardTypes);
			PaymentMethodType anonymousCardType = getAnonymousCardType(includedCardTypes);

			// Both lists are already filtered for local bills and, for cards, by the included
			// types before they reach an adapter.
			List<PaymentMethodBean> achList = getBanksList(paymentMethodsBean);
			List<PaymentMethodBean> cardsList = getCardsList(paymentMethodsBean, includedCardTypes);

			String banksHeaderRightText = getBanksHeaderRightText(marketingDataBean);
			String ccsHeaderRightText = getCardsHeaderRightText(marketingDataBean);
 
			if (includedSections.contains(PaymentMethodsListSection.BANKS)) {
			
				// The last argument is the inverse of isLocalBill, so local bills pass false to
				// each section's adapter.
				PaymentMethodAdapter adapter = new PaymentMethodAdapter(getMyActivity(), 
						PaymentMethodType.ACH, 
						banksRowAdText,!getPaymentItemBean().isLocalBill());				
				adapter.setList(achList);
				
				BillsHeaderViewController vc = new PaymentMethodsHeaderViewController(
						getMyActivity(), banksHeader, banksHeaderRightText);
				MultiAdapter.NamedList achNamedList = new MultiAdapter.NamedList(vc, adapter);
				
				lists.add(achNamedList);
			}

			// The card adapter gets the type chosen by getAnonymousCardType, which narrows to
			// credit or debit when only one of them is both enabled and included.
			if (includedSections.contains(PaymentMethodsListSection.CARDS)) {
				PaymentMethodAdapter adapter = new PaymentMethodAdapter(getMyActivity(), 
						anonymousCardType, 
						cardsRowAdText,!getPaymentItemBean().isLocalBill());
				adapter.setList(cardsList);
				
				BillsHeaderViewController vc = new PaymentMethodsHeaderViewController(
						getMyActivity(), cardsHeader, ccsHeaderRightText);

				MultiAdapter.NamedList ccNamedList = new MultiAdapter.NamedList(vc, adapter);
				lists.add(ccNamedList);
			}

	
		
			// A reload from the content observer reuses the existing adapter: its data is cleared,
			// its sources are replaced and it is notified. Only the first call creates and sets a
			// new MultiAdapter.
			MultiAdapter multiAdapter = (MultiAdapter) getListView().getAdapter();

			if (multiAdapter != null) {
				ClientLog.d(LOG_TAG, "multiAdapter != null");
				multiAdapter.setData(new ArrayList<MultiAdapter.ExtendedAdapter>());
				multiAdapter.setSources(lists);
				multiAdapter.notifyDataSetChanged();
			} else {
				ClientLog.d(LOG_TAG, "multiAdapter == null");
				multiAdapter = new MultiAdapter(getMyActivity(), lists);
				getListView().setAdapter(multiAdapter);
			}

		}
	}

	/**
	 * Walks the same ladder as getCardsHeader. For example, with all cards enabled but only
	 * CREDIT_CARD included, the first test fails and the result is CREDIT_CARD if credit is
	 * enabled. When no branch matches, it stays ANONYMOUS_CARD.
	 */
	private PaymentMethodType getAnonymousCardType(
			List<PaymentMethodType> includedCardTypes) {
		PaymentMethodType result = PaymentMethodType.ANONYMOUS_CARD;
		BillBean paymentItemBean = getPaymentItemBean();
		boolean allCardsEnabled = paymentItemBean.isAllCardsEnabled() ;
		boolean ccEnabled = paymentItemBean.isCCEnabled();
		boolean dcEnabled = paymentItemBean.isDcEnabled();

		boolean ccIncluded = includedCardTypes
				.contains(PaymentMethodType.CREDIT_CARD);
		boolean dcIncluded = includedCardTypes
				.contains(PaymentMethodType.DEBIT_CARD);

		if (allCardsEnabled && ccIncluded && dcIncluded) {
			result = PaymentMethodType.ANONYMOUS_CARD;
		} else if (ccEnabled && ccIncluded) {
			result = PaymentMethodType.CREDIT_CARD;
		} else if (dcEnabled && dcIncluded) {
			result = PaymentMethodType.DEBIT_CARD;
		}
		return result;
	}

	/**
	 * REGULAR picks the text from the bill's enabled flags alone and ignores the included types.
	 * AGGRESSIVE and TYPE_SELECTION also require the type to be included. If nothing matches, the
	 * row text is "".
	 */
	private String getCardsRowAdText(PaymentMethodsFlow paymentMethodsFlow,
			List<PaymentMethodType> includedCardTypes) {
		String result = "";
		BillBean paymentItemBean = getPaymentItemBean();
		boolean allCardsEnabled = paymentItemBean.isAllCardsEnabled() ;
		boolean ccEnabled = paymentItemBean.isCCEnabled();
		boolean dcEnabled = paymentItemBean.isDcEnabled();

		switch (paymentMethodsFlow) {
		case REGULAR:
			if (allCardsEnabled) {
				result = ReplacableText.PAY_BY_DEBIT_OR_CREDIT_CARD.getText();
			} else if (ccEnabled) {
				result = ReplacableText.PAY_BY_CREDIT_CARD.getText();
			} else if (dcEnabled) {
				result = ReplacableText.PAY_BY_DEBIT_CARD.getText();
			}
			break;

		case AGGRESSIVE:
		case TYPE_SELECTION:

			boolean ccIncluded = includedCardTypes
					.contains(PaymentMethodType.CREDIT_CARD);
			boolean dcIncluded = includedCardTypes
					.contains(PaymentMethodType.DEBIT_CARD);

			if (allCardsEnabled && ccIncluded && dcIncluded) {
				result = ReplacableText.NEW_DEBIT_OR_CREDIT_CARD.getText();
			} else if (ccEnabled && ccIncluded) {
				result = ReplacableText.NEW_CREDIT_CARD.getText();
			} else if (dcEnabled && dcIncluded) {
				result = ReplacableText.NEW_DEBIT_CARD.getText();
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Bank row text depends only on the flow: REGULAR gets the pay-with-any-bank text, AGGRESSIVE
	 * and TYPE_SELECTION get the new-checking-account text, and any other flow gets "".
	 */
	private String getBanksRowAdText(PaymentMethodsFlow paymentMethodsFlow) {
		String result = "";
		switch (paymentMethodsFlow) {
		case REGULAR:
			result = ReplacableText.PAY_WITH_ANY_BANK.getText();
			break;

		case AGGRESSIVE:
		case TYPE_SELECTION:
			result = ReplacableText.NEW_CHECKING_ACCOUNT.getText();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Same flow split as getBanksRowAdText, applied to the bank section header.
	 */
	private String getBanksHeader(PaymentMethodsFlow paymentMethodsFlow) {
		String banksHeader = "";
		switch (paymentMethodsFlow) {
		case REGULAR:
			banksHeader = ReplacableText.BANKS.getText();
			break;

		case AGGRESSIVE:
		case TYPE_SELECTION:
			banksHeader = ReplacableText.CHECKING_ACCOUNTS.getText();
			break;
		default:
			break;
		}
		return banksHeader;
	}

	/**
	 * A card type counts only when the bill enables it and the arguments include it. Both enabled
	 * and included gives the generic cards header; otherwise credit is tested before debit, and ""
	 * is returned if neither applies.
	 */
	protected String getCardsHeader(List<PaymentMethodType> includedCardTypes) {
		BillBean paymentItemBean = getPaymentItemBean();
		boolean allCardsEnabled = paymentItemBean.isAllCardsEnabled() ;
		boolean ccEnabled = paymentItemBean.isCCEnabled();
		boolean dcEnabled = paymentItemBean.isDcEnabled();
		String cardsHeader = "";
		boolean ccIncluded = includedCardTypes.contains(PaymentMethodType.CREDIT_CARD);
		boolean dcIncluded = includedCardTypes.contains(PaymentMethodType.DEBIT_CARD);
		if (allCardsEnabled && ccIncluded && dcIncluded) {
			cardsHeader = ReplacableText.CARDS.getText();
		} else if (ccEnabled && ccIncluded) {
			cardsHeader = ReplacableText.CREDIT_CARDS.getText();
		} else if (dcEnabled && dcIncluded) {
			cardsHeader = ReplacableText.DEBIT_CARDS.getText();
		}
		return cardsHeader;
	}

	

	/**
	 * Keeps every ACH bean except anonymous ones on a local bill; it does not check whether ACH is
	 * enabled on the bill.
	 */
	private List<PaymentMethodBean> getBanksList(
			PaymentMethodsBean paymentMethodsBean) {
		List<PaymentMethodBean> result = new LinkedList<PaymentMethodBean>();

		for (PaymentMethodBean bean : paymentMethodsBean
				.getAchPaymentMethodBeans()) {
			boolean localAnonymous = getPaymentItemBean().isLocalBill() && bean.isAnonymous();
			if (!localAnonymous) {
				result.add(bean);
			}

		}
		return result;
	}

	/**
	 * A card is kept when its type is in includedCardTypes, unless the bill is local and the card
	 * is anonymous. For example, with only DEBIT_CARD included, a saved credit card is dropped.
	 */
	private List<PaymentMethodBean> getCardsList(
			PaymentMethodsBean paymentMethodsBean,
			List<PaymentMethodType> includedCardTypes) {
		List<PaymentMethodBean> result = new LinkedList<PaymentMethodBean>();

		for (PaymentMethodBean bean : paymentMethodsBean.getCardPaymentMethodBeans()) {
			PaymentMethodType paymentMethodType = bean.getPaymentMethodType();
			boolean localAnonymous = getPaymentItemBean().isLocalBill() && bean.isAnonymous() ;
			if (includedCardTypes.contains(paymentMethodType) && !localAnonymous) {
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * Counts saved methods per type for the page-view report. Only types enabled on the bill are
	 * counted, and entries with a null bean, a null bill or a null type are skipped. The two "add
	 * anonymous" counts are always reported as 1.
	 */
	public void addSubEvents(
			PaymentMethodsBean paymentMethodsBean,
			LinkedHashMap<String, String> paymentMethodsProperties) {

		int numberOfAch = 0;
		int numberOfAnonymousAch = 0;
		int numberOfAddAnonymousAch;

		int numberOfCc = 0;
		int numberOfAnonymousCc = 0;
		int numberOfAddAnonymousCc;

		int numberOfDc = 0;
		int numberOfAnonymousDc = 0; 

		BillBean paymentItemBean = getPaymentItemBean();
		for (PaymentMethodBean paymentMethodBean : paymentMethodsBean
				.getAllPaymentMethodBeans()) {

			if (paymentItemBean == null || paymentMethodBean == null
					|| paymentMethodBean.getPaymentMethodType() == null) {
				continue;
			}
			PaymentMethodType paymentMethodType = paymentMethodBean
					.getPaymentMethodType();
			if (PaymentMethodType.ACH.equals(paymentMethodType) && paymentItemBean.isAchEnabled()) {
				if (paymentMethodBean.isAnonymous()) {
					numberOfAnonymousAch++;
				} else {
					numberOfAch++;
				}
			} else if (PaymentMethodType.CREDIT_CARD
					.equals(paymentMethodType) && paymentItemBean.isCCEnabled()) {
				if (paymentMethodBean.isAnonymous()) {
					numberOfAnonymousCc++;
				} else {
					numberOfCc++;
				}
			} else if (PaymentMethodType.DEBIT_CARD.equals(paymentMethodType) && paymentItemBean.isDcEnabled()) {
				if (paymentMethodBean.isAnonymous()) {
					numberOfAnonymousDc++;
				} else {
					numberOfDc++;
				}
			}
		}

		numberOfAddAnonymousAch = 1;
		numberOfAddAnonymousCc = 1;

		SubEvent subEvents = new SubEvent();

		subEvents.addSubEvent("numberOfAch", String.valueOf(numberOfAch));
		subEvents.addSubEvent("numberOfAnonymousAch",
				String.valueOf(numberOfAnonymousAch));
		subEvents.addSubEvent("numberOfAddAnonymousAch",
				String.valueOf(numberOfAddAnonymousAch));
		subEvents.addSubEvent("numberOfCc", String.valueOf(numberOfCc));
		subEvents.addSubEvent("numberOfAnonymousCc",
				String.valueOf(numberOfAnonymousCc));
		subEvents.addSubEvent("numberOfAddAnonymousCc",
				String.valueOf(numberOfAddAnonymousCc));
		subEvents.addSubEvent("numberOfDc", String.valueOf(numberOfDc));
		subEvents.addSubEvent("numberOfAnonymousDc",
				String.valueOf(numberOfAnonymousDc));

		String newSubEvent = subEvents.toString();
		String oldSubEvent = paymentMethodsProperties.get(Events.SUBEVENT);
		// Any sub-event text already in the properties is kept in front of the new counts, joined
		// without a separator.
		if (!TextUtils.isEmpty(oldSubEvent)) {
			newSubEvent = oldSubEvent + newSubEvent;
		}

		paymentMethodsProperties.put(Events.SUBEVENT, newSubEvent);
	}

	/**
	 * Any exception in the chain, including the one raised by a null marketing bean from a failed
	 * fetch, leaves the header's right text as "".
	 */
	private String getCardsHeaderRightText(MarketingDataBean marketingDataBean) {
		String ret = "";
		try {
			ret = marketingDataBean.getTransactionFeeBean()
					.getTransactionFee(WhenOptionType.UNKNOWN, getPaymentItemBean(),
							PaymentMethodType.ANONYMOUS_CARD, Screen.S40)
					.getDescriptionHeader();
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Same lookup as the card header, using ACH as the payment method type.
	 */
	private String getBanksHeaderRightText(MarketingDataBean marketingDataBean) {
		String ret = "";
		try {
			ret = marketingDataBean.getTransactionFeeBean()
					.getTransactionFee(WhenOptionType.UNKNOWN, getPaymentItemBean(),
							PaymentMethodType.ACH, Screen.S40).getDescriptionHeader();
		} catch (Exception e) {

		}

		return ret;

	}

	/**
	 * Returns null until the fragment's root view holds screen_40_list, so callers in early
	 * lifecycle steps check the result.
	 */
	private ListView getListView() {
		return (ListView) findViewInFragmentRootView(R.id.screen_40_list);
	}

	/**
	 * Only rows whose item is a PaymentMethodBean are acted on, and only when
	 * ViewUtil.checkAndDisableView(view, 2000L) returns true for the tapped view.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object selectedObject = adapterView.getItemAtPosition(position);
		if (selectedObject instanceof PaymentMethodBean) {
			if (ViewUtil.checkAndDisableView(view, 2000L)) {
				PaymentMethodBean selectedItem = (PaymentMethodBean) selectedObject;
				doPaymentMethodSelected(selectedItem);
			}
		}

	}

	/**
	 * Order matters: the selection is stored on the activity and its tracking id is copied onto
	 * the bill before the reports and the configuration screen read them. ANONYMOUS_CARD is routed
	 * with the card types, and any other type is reported but not opened.
	 */
	public void doPaymentMethodSelected(PaymentMethodBean selectedItem) {
		BillBean billBeanFromIntent = getPaymentItemBean();

		BillPayAbstractActivity myActivity = getMyActivity();
		if (myActivity != null) {
			if (selectedItem.isConfigured()) {
				// The Mixpanel source reflects the host: "hub edit" inside PaymentHubActivity,
				// "pay button" otherwise. Only configured methods are reported here.
				String source = (myActivity instanceof PaymentHubActivity) ? "hub edit" : "pay button";
				Reporter.getInstance(myActivity).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method", source, selectedItem));
			}
			myActivity.setPaymentMethodBean(selectedItem);
		}

		String pmTrackingId = selectedItem.getTrackingId();
		// An empty tracking id leaves the bill's existing tracking id unchanged.
		if (!TextUtils.isEmpty(pmTrackingId)) {
			billBeanFromIntent.setTrackingID(pmTrackingId);
		}

		PaymentMethodType methodTypeEnum = selectedItem.getPaymentMethodType();
		SubEvent subEvents = new SubEvent();

		addTypeSubEvent(selectedItem, methodTypeEnum, subEvents);

		reportGoogleOnSelection(selectedItem);

		switch (methodTypeEnum) {
		case ACH:
			doAch(selectedItem, billBeanFromIntent, subEvents);
			break;
		case CREDIT_CARD:
		case DEBIT_CARD:
		case ANONYMOUS_CARD:
			doCc(selectedItem, billBeanFromIntent, subEvents);
			break;
		default:
			break;
		}
	}

	/**
	 * The add-anonymous checks come first, so they override the type-based labels. A type that
	 * matches no branch, such as an ANONYMOUS_CARD that is not an add-anonymous card, is reported
	 * with type "".
	 */
	public void addTypeSubEvent(PaymentMethodBean selectedItem,
			PaymentMethodType methodTypeEnum, SubEvent subEvents) {
		String type = "";

		if (BillsPayUtils.isAddAnonymousAch(selectedItem)) {
			type = "addAnonymousAch";
		} else if (BillsPayUtils.isAddAnonymousCard(selectedItem)) {
			type = "addAnonymousCard";
		} else if (PaymentMethodType.ACH.equals(methodTypeEnum)) {
			if (selectedItem.isAnonymous()) {
				type = "anonymousAch";
			} else {
				type = "ach";
			}
		} else if (PaymentMethodType.CREDIT_CARD.equals(methodTypeEnum)) {
			if (selectedItem.isAnonymous()) {
				type = "anonymousCreditCard";
			} else {
				type = "creditCard";
			}
		} else if (PaymentMethodType.DEBIT_CARD.equals(methodTypeEnum)) {
			if (selectedItem.isAnonymous()) {
				type = "anonymousDebitCard";
			} else {
				type = "debitCard";
			}
		}

		subEvents.addSubEvent("type", type);
	}

	/**
	 * Adds the card config state to the shared sub-events and reports them under
	 * "A-S40-PaymentMethod". The false flag is passed to the selector's doCc, and nothing is
	 * reported or opened when the activity is gone.
	 */
	public void doCc(PaymentMethodBean selectedItem, BillBean billBeanFromIntent,
			SubEvent subEvents) {
		LinkedHashMap<String, String> props = getProps("A-S40-PaymentMethod", billBeanFromIntent);
		subEvents.addSubEvent("config", getCcConfigSubEventValue(selectedItem));
		BillPayAbstractActivity myActivity = getMyActivity();
		if (myActivity != null) {
			myActivity.reportEvent(null, null, subEvents,props);
			new PaymentMethodConfigurationScreenSelector(myActivity, getPaymentItemBean()).doCc(
					selectedItem, false);
		}
	}

	/**
	 * ACH counterpart of doCc, using the ACH config state and the selector's doAch.
	 */
	public void doAch(PaymentMethodBean selectedItem, BillBean billBeanFromIntent,
			SubEvent subEvents) {
		LinkedHashMap<String, String> props = getProps("A-S40-PaymentMethod", billBeanFromIntent);
		subEvents.addSubEvent("config", getAchConfigSubEventValue(selectedItem));
		BillPayAbstractActivity myActivity = getMyActivity();
		if (myActivity != null) {
			myActivity.reportEvent(null, null, subEvents,props);
			new PaymentMethodConfigurationScreenSelector(myActivity, getPaymentItemBean()).doAch(
					selectedItem, false);
		}
	}

	/**
	 * A null selection is reported with an empty label, and the event value is always 0.
	 */
	public void reportGoogleOnSelection(PaymentMethodBean selectedItem) {
		String accountLabel = selectedItem != null ? selectedItem
				.getAccountLabel() : "";

		getMyActivity().reportEventGoogle("BillPay", "PaymentMethod",
				accountLabel, 0);
	}

	/**
	 * Configured always wins. An unconfigured card that skips the card number gives "skipCCNum",
	 * and anything else gives "notConfigured".
	 */
	private String getCcConfigSubEventValue(PaymentMethodBean selectedItem) {
		String ret;
		boolean skipCreditCardNumber = selectedItem.isSkipCreditCardNumber();
		boolean isConfigured = selectedItem.isConfigured();

		if (isConfigured) {
			ret = "configured";
		} else if (!isConfigured && skipCreditCardNumber) {
			ret = "skipCCNum";
		} else {
			ret = "notConfigured";
		}

		return ret;
	}

	/**
	 * Configured wins first; the remaining cases depend on the two skip flags and on whether
	 * routing selection options exist. For example, an unconfigured method that skips the account
	 * number but not the routing number and has routing options gives "routingListSkipAccNum ".
	 * Both skip flags set gives "notConfigured".
	 */
	private String getAchConfigSubEventValue(PaymentMethodBean selectedItem) {
		String ret;
		boolean skipRoutingNumber = selectedItem.isSkipRoutingNumber();
		boolean skipAccountNumber = selectedItem.isSkipAccountNumber();
		boolean isConfigured = selectedItem.isConfigured();
		SelectionOptions routingSelectionOptions = selectedItem
				.getRoutingSelectionOptions();
		if (isConfigured) {
			ret = "configured";
		} else if (skipRoutingNumber && !skipAccountNumber && !isConfigured
				&& routingSelectionOptions == null) {
			ret = "skipRouting";
		} else if (skipAccountNumber && !skipRoutingNumber && !isConfigured
				&& routingSelectionOptions == null) {
			ret = "skipAccNum";
		} else if (!skipAccountNumber && !skipRoutingNumber && !isConfigured
				&& routingSelectionOptions != null) {
			ret = "routingList";
		} else if (skipAccountNumber && !skipRoutingNumber && !isConfigured
				&& routingSelectionOptions != null) {
			ret = "routingListSkipAccNum ";
		} else {
			ret = "notConfigured";
		}
		return ret;
	}

	/**
	 * The observer exists only after doOnActivityCreated, so the first resume re-registers the one
	 * registered there.
	 */
	public void onResume() {
		super.onResume();
		// Unregistered first so the observer is never registered twice.
		if (_paymentMethodsObserver != null) {
			getMyActivity().getContentResolver().unregisterContentObserver(_paymentMethodsObserver);
			getMyActivity().getContentResolver().registerContentObserver(
					PIASettingsManager.XML_URIs.PAYMENT_METHODS_URI, false, _paymentMethodsObserver);
		}
	}

	/**
	 * Stops observing and closes any dialogs before the superclass pauses, so no reload or dialog
	 * runs against a paused screen.
	 */
	public void onPause() {
		if (_paymentMethodsObserver != null)
			getMyActivity().getContentResolver().unregisterContentObserver(
					_paymentMethodsObserver);
		if (_verifyBillerDialog != null)
			_verifyBillerDialog.dismiss();
		getMyActivity().hideWaitDialog();
		super.onPause();
	}

	/**
	 * Fixed screen path used to identify this screen.
	 */
	public String getScreenId() {
		return "/BillPay/PaymentMethods/PaymentMethods";
	}

	/**
	 * The tag is derived from the class's simple name, so renaming the class changes it.
	 */
	public String getBillpayTag() {
		return PIAPaymentMethodsListActivity.class.getSimpleName();
	}

	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	/**
	 * The message argument is not used; only the "accontError" extra is removed from the
	 * activity's last fragment intent.
	 */
	public void doAccountError(String accountError) {
		getMyActivity().getLastFragmentIntent().removeExtra("accontError");
	}

	public String getLandMineContext() {
		return "S40";
	}

	/**
	 * These four getters read the enabled flags straight from the current bill bean on every call.
	 */
	private boolean isAchEnabled() {
		return getPaymentItemBean().isAchEnabled();
	}

	private boolean isAnyCardEnabled() {
		return getPaymentItemBean().isAnyCardEnabled();
	}

	private boolean isCCEnabled() {
		return getPaymentItemBean().isCCEnabled();
	}

	private boolean isDCEnabled() {
		return getPaymentItemBean().isDcEnabled();
	}

	/**
	 * Reads the same sections argument as populateList, so it follows the Bundle passed at
	 * creation.
	 */
	private boolean isContainsBanks() {
		@SuppressWarnings("unchecked")
		List<PaymentMethodsListSection> includedSections = (List<PaymentMethodsListSection>) getArguments()
				.getSerializable(INCLUDED_SECTIONS_ARGUMENT);
		return includedSections
				.contains(PaymentMethodsListSection.BANKS);

	}

	private boolean isContainsCards() {
		@SuppressWarnings("unchecked")
		List<PaymentMethodsListSection> includedSections = (List<PaymentMethodsListSection>) getArguments()
				.getSerializable(INCLUDED_SECTIONS_ARGUMENT);
		return includedSections
				.contains(PaymentMethodsListSection.CARDS);
	}

}
