/*
 * Holds the app's settings: key names for values kept through the inherited SettingsManager get
 * and set helpers, typed static accessors that read and write those keys, and tables that tie
 * server request paths to content URIs. The static initializer fills four lookup maps once, when
 * the class loads: server path to data URI, data URI back to server path, server path to fetch
 * URI, and category name to color string. Most accessors are static and take a Context. Version,
 * user agent, package and app identity answers come from the single eagerly built instance
 * returned by getInstance, which overrides SettingsManager. The version fields stay at 0 and null
 * until setVersionCode and setVersionNumber run, so those setters need to be called before
 * getUserAgent.
 */
package com.elrezo.check;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.BillerProgramBean;
import com.elrezo.check.oneux.OneUXVariant;

import java.io.Serializable;
import java.util.HashMap;

public class PIASettingsManager extends SettingsManager {
    public static final int GO_TO_OTHER = 1976;
    /**
     * Each string value below, not the constant's name, is the key passed to the inherited
     * getString, setString and getBoolean helpers. Changing a value makes reads use a different
     * key from the one earlier writes used.
     */
    public static final String ONE_UX_VARIANT = "ONE_UX_VARIANT";
    public static final String ONE_UX_TRACKING = "ONE_UX_TRACKING";
    /**
     * setOneUxVariables writes this with the same value as ONE_UX_VARIANT, but
     * getOneUXVariantPersistant reads it, so the two keys can differ only if one of them is
     * written on its own.
     */
    public static final String ONE_UX_VARIANT_PERSISTANT = "ONE_UX_VARIANT_PERSISTANT";
    public static final String ONE_UX_PROMO_ENABLED = "ONE_UX_PROMO_ENABLED";
    public static final String ONE_UX_PROMO_CODE = "ONE_UX_PROMO_CODE";
    public static final String ONE_UX_IN_FUNNEL = "ONE_UX_IN_FUNNEL";
    public static final String ON_OPEN_INTERRUPT = "ON_OPEN_INTERRUPT";


    public static final String ONE_UX_PREFILL_ENABLED = "ONE_UX_PREFILL_ENABLED";

    public static final String NO_1UX = "NO_1UX";
    public static final String DESERT_WATER_SUPPORTED = "DESERT_WATER_SUPPORTED";


    /**
     * Stored as a free-form status string. The isMail checks below compare it case-sensitively
     * against Confirmed, Incomplete, Invalid and Pending, so any other value makes all four return
     * false.
     */
    public static final String EMAIL_VERIFICATION_STATUS = "emailVerificationStatus";
    public static final String EMAIL_ADDRESS = "emailAddress";
    /**
     * Kept as the text true or false produced by Boolean.toString in setHasSecQuestion.
     */
    public static final String HAS_SECURITY_QUESTION = "has_sq";

    public static final String DISABLE_LETS_GET_STARTED = "DISABLE_LETS_GET_STARTED";


    public static final String IS_FIRST_APP_OPEN = "IS_FIRST_APP_OPEN";
    /**
     * getReportsInterval parses this value as an int and falls back to 60 when it is empty or
     * missing.
     */
    public static final String REPORTS_INTERVAL = "reports_interval";
    public static final String REPORTS_URL = "reports_url";
    /**
     * Read with Boolean.parseBoolean, so only the text true, in any letter case, counts as beta.
     */
    public static final String IS_BETA_USER = "is-in-beta";

    public static final String HAS_ACCOUNT_PARAM = "hasAccounts";

    /**
     * Stored as text by setIsUserBillPayConfigured. isUserBillPayConfigured accepts only the exact
     * lowercase string true.
     */
    public static final String BILL_PAYMENT_USER_CONFIGURED = "billPaymentUserConfigred";


    /**
     * setHasAccounts sets this to true each time it writes HAS_ACCOUNT_PARAM, so a reader can tell
     * a stored false from a value never written.
     */
    public static final String HAS_ACCOUNT_PARAM_INITIATED = "HAS_ACCOUNT_PARAM_INITIATED";

    public static final String START_CREDIT_GUARD_INTERRUPT_TIME = "startCreditGuardInterruptTime";
    /**
     * Both prefixes end with an underscore, so a name appended to them stays separated from the
     * prefix text.
     */
    public static final String BILL_PAY_ACTION_REPORT_PREFIX = "BillPayAction_";
    public static final String BILL_PAY_PAGE_REPORT_PREFIX = "BillPayPage_";

    /**
     * Pattern in SimpleDateFormat letters: two-digit month, day and year, then a 12-hour hour (hh)
     * and minutes, then the AM/PM marker (a).
     */
    public static final String DatePatternMMddyyhhmm = "MM/dd/yy hh:mm a";



    /**
     * These URIs are for notifications, not data locations. getHasAccounts fires HAS_ACCOUNT
     * through the ContentResolver, so observers registered on it learn that the account flag was
     * read. HAS_ACCOUNT uses the authority events, while the rest use the provider authority.
     */
    public static class EventURIs {
        public static final Uri HAS_ACCOUNT = Uri.parse("content://events/has_account_changed");
        public static final Uri REFRESH_CHANGES = Uri.parse("content://com.elrezo.android.provider.pia.free/refreshChange");
        public static final Uri AUTO_REFRESH_CHANGES = Uri.parse("content://com.elrezo.android.provider.pia.free/autoRefreshChange");
        public static final Uri FILE_CABINET_OPT_IN_FROM_REPORTS_MAIN_ENDED = Uri.parse("content://com.elrezo.android.provider.pia.free/optInFromReportsMainEnded");
        public static final Uri LOGIN_END = Uri.parse("content://com.elrezo.android.provider.pia.free/loginEnd");
        public static final Uri SAVE_USER_CREDENTIALS = Uri.parse("content://com.elrezo.android.provider.pia.free/saveUserCredentials");
    }


    /**
     * Content URIs for cached server responses. Each private string exists only to be parsed into
     * the matching public Uri. url_to_uri_map and uri_to_url_map pair most of these with the
     * server paths in URLs.
     */
    public static class XML_URIs {
        private static final String cashSummaryUri = "content://com.elrezo.android.provider.pia.free/cashSummary";
        private static final String transactionsUri = "content://com.elrezo.android.provider.pia.free/transactions";
        private static final String overviewUri = "content://com.elrezo.android.provider.pia.free/overview";
        private static final String allBillsummaryUri = "content://com.elrezo.android.provider.pia.free/allBillsSummary";
        private static final String creditCardSummaryUri = "content://com.elrezo.android.provider.pia.free/creditCardSummary";
        private static final String investmentsSummaryUri = "content://com.elrezo.android.provider.pia.free/investmentsSummary";
        private static final String moneySummaryUri = "content://com.elrezo.android.provider.pia.free/moneySummary";
        private static final String userAccountsUri = "content://com.elrezo.android.provider.pia.free/userAccounts";
        private static final String loginXmlUri = "content://com.elrezo.android.provider.pia.free/loginXml";
        private static final String hasAccountsUri = "content://com.elrezo.android.provider.pia.free/hasAccountsParam";
        private static final String hasBillsUri = "content://com.elrezo.android.provider.pia.free/hasBillsParam";
        private static final String billsummaryUri = "content://com.elrezo.android.provider.pia.free/billsSummary";

        public static final String allDataUri = "content://com.elrezo.android.provider.pia.free/allData";
        /**
         * Kept as a String, not a Uri, and ends with a question mark, so query parameters a caller
         * adds follow it directly.
         */
        public static final String MANUAL_BILL_DETAILS_URI_PREFIX = "content://com.elrezo.android.provider.pia.free/mobile/bills/getManualBillDetails.htm?";
        public static final Uri CASH_SUMMARY_URI = Uri.parse(cashSummaryUri);
        public static final Uri TRANSACTIONS_URI = Uri.parse(transactionsUri);
        public static final Uri OVERVIEW_URI = Uri.parse(overviewUri);
        public static final Uri ALL_BILLS_SUMMARY_URI = Uri.parse(allBillsummaryUri);
        public static final Uri CREDIT_CARDS_SUMMARY_URI = Uri.parse(creditCardSummaryUri);
        public static final Uri INVESTMENTS_SUMMARY_URI = Uri.parse(investmentsSummaryUri);
        public static final Uri MONEY_SUMMARY_URI = Uri.parse(moneySummaryUri);

        public static final Uri DETAILED_USER_ACCOUNTS_URI = Uri.parse(userAccountsUri);
        public static final Uri HAS_ACCOUNT_PARAM_URI = Uri.parse(hasAccountsUri);
        public static final Uri HAS_BILLS_PARAM_URI = Uri.parse(hasBillsUri);
        public static final Uri LOGIN_XML_URI = Uri.parse(loginXmlUri);
        
        public static final Uri ALL_DATA_URI = Uri.parse(allDataUri);
        public static final Uri URI_UPDATE = Uri.parse("content://com.elrezo.android.provider.pia.free/uriUpdate");
        public static final Uri ALERTS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/alerts");
        public static final Uri BILLS_PIE_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/billsPie");
        public static final Uri BILLS_HISTORY_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/billsHistory");
        public static final Uri AGGREGATED_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/aggregate");
        public static final Uri CLOSE_APP_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/closeAllApp");
        public static final Uri PAYMENT_METHODS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/paymentMethods");
        public static final Uri PAYMENT_RECEIPTS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/paymentReceipts");
        public static final Uri MARKETING_DATA_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/marketingData");
        public static final Uri USER_LIMITATIONS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/userLimitations");
        public static final Uri SEGMENTED_OFFERS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/segmentedOffers");
        public static final Uri CASH_REWARDS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/cashRewards");
        public static final Uri PREPOULATE_DATA_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/prepopulateData");
        public static final Uri REFERRER_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/refferer");
        /**
         * Built by appending URLs.URL_LAND_MINE_ONLY_FROM_WEB to the provider base, so its path
         * matches that server path. url_to_uri_map maps that path to it, but uri_to_url_map has no
         * entry for it.
         */
        public static final Uri URL_LAND_MINE_ONLY_FROM_WEB_URI = Uri.parse("content://com.elrezo.android.provider.pia.free" + URLs.URL_LAND_MINE_ONLY_FROM_WEB);

    }
    
    /**
     * Companion set of URIs, most ending in Fetch, that url_to_fetchUri_map links to the same
     * server paths as XML_URIs. Several entries (loginXml, allData, uriUpdate, billsPie,
     * paymentMethods) use exactly the same string as their XML_URIs counterpart, so each such pair
     * names the same location.
     */
    public static class FETCH_URIs {
        private static final String cashSummaryUri = "content://com.elrezo.android.provider.pia.free/cashSummaryFetch";
        private static final String transactionsUri = "content://com.elrezo.android.provider.pia.free/transactionsFetch";
        private static final String overviewUri = "content://com.elrezo.android.provider.pia.free/overviewFetch";
        private static final String allBillsummaryUri = "content://com.elrezo.android.provider.pia.free/allBillsSummaryFetch";
        private static final String creditCardSummaryUri = "content://com.elrezo.android.provider.pia.free/creditCardSummaryFetch";
        private static final String investmentsSummaryUri = "content://com.elrezo.android.provider.pia.free/investmentsSummaryFetch";
        private static final String moneySummaryUri = "content://com.elrezo.android.provider.pia.free/moneySummaryFetch";
        private static final String userAccountsUri = "content://com.elrezo.android.provider.pia.free/userAccountsFetch";
        private static final String loginXmlUri = "content://com.elrezo.android.provider.pia.free/loginXml";
        private static final String billsummaryUri = "content://com.elrezo.android.provider.pia.free/billsSummaryFetch";
        public static final String allDataUri = "content://com.elrezo.android.provider.pia.free/allData";

        public static final Uri CASH_SUMMARY_URI = Uri.parse(cashSummaryUri);
        public static final Uri TRANSACTIONS_URI = Uri.parse(transactionsUri);
        public static final Uri OVERVIEW_URI = Uri.parse(overviewUri);
        public static final Uri ALL_BILLS_SUMMARY_URI = Uri.parse(allBillsummaryUri);
        public static final Uri CREDIT_CARDS_SUMMARY_URI = Uri.parse(creditCardSummaryUri);
        public static final Uri INVESTMENTS_SUMMARY_URI = Uri.parse(investmentsSummaryUri);
        public static final Uri MONEY_SUMMARY_URI = Uri.parse(moneySummaryUri);

        public static final Uri DETAILED_USER_ACCOUNTS_URI = Uri.parse(userAccountsUri);
        public static final Uri LOGIN_XML_URI = Uri.parse(loginXmlUri);

        public static final Uri ALL_DATA_URI = Uri.parse(allDataUri);
        public static final Uri URI_UPDATE = Uri.parse("content://com.elrezo.android.provider.pia.free/uriUpdate");
        public static final Uri BLOG_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/blog");
        public static final Uri ALERTS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/alertsFetch");
        public static final Uri BILLS_PIE_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/billsPie");
        public static final Uri BILLS_HISTORY_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/billsHistoryFetch");
        public static final Uri AGGREGATED_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/aggregateFetch");
        public static final Uri AGGREGATED_HTMLS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/allHtmlsFetch");
        public static final Uri PAYMENT_METHODS_URI = Uri.parse("content://com.elrezo.android.provider.pia.free/paymentMethods");
    }

    /**
     * Server request paths, mostly starting with a slash. URL_LOGIN_XML is the bare word loginXml,
     * which this file uses only as a map key.
     */
    public static class URLs {

        public static final String URL_CASH_SUMMARY = "/mobile/finance/getCashSummary.htm";
        public static final String URL_TRANSACTIONS = "/mobile/finance/getTransactions.htm";
        public static final String URL_OVERVIEW = "/mobile/finance/getOverview.htm";
        public static final String URL_ALL_BILLS_SUMMARY = "/mobile/finance/getPaymentsList.htm";
        public static final String URL_CREDIT_CARD_SUMMARY = "/mobile/finance/getCreditCardsSummary.htm";
        public static final String URL_INVESTMENTS_SUMMARY = "/mobile/finance/getInvestmentsSummary.htm";
        public static final String URL_DETAILED_USER_ACCOUNTS = "/mobile/getDetailedUserAccounts.htm";
        public static final String URL_LOGIN_XML = "loginXml";
        public static final String URL_ALERTS = "/mobile/getFeedsXml.htm";
        public static final String URL_BILLS_PIE = "/mobile/bills/getBillsSummary.htm";
        public static final String URL_BILLS_HISTORY = "/mobile/bills/getBillHistory.htm";
        public static final String URL_AGGREGATED = "/mobile/getAggregatedURLs.htm";
        public static final String URL_ALL_HTMLS = "/mobile/getAllUserAccountsHtml.htm";
        public static final String URL_OFFERS = "/mobile/offer/offersList.htm";
        public static final String URL_PAYMENTS_METHOD = "/billpayment/getPaymentMethods.htm";
        /**
         * Already carries a query string, so any further parameter would follow an ampersand
         * rather than a question mark.
         */
        public static final String URL_INITIAL_ANONYMOUSE_LIST = "/billpayment/searchPayableBillers.htm?defaultSearchRequest=true";
        public static final String URL_ADD_NEW_ANONYMOUS_BANK_HTM = "/billpayment/addNewAnonymousBank.htm";
        public static final String URL_ADD_NEW_ANONYMOUS_CREDIT_CARD_HTM = "/billpayment/addNewAnonymousCreditCard.htm";
        public static final String URL_PAYMENT_RECEIPTS = "/billpayment/getBillsHistory.htm";
        public static final String URL_VERIFY_MAIL = "/mobile/offer.htm?id=200";
        public static final String URL_HANDR_SEND_MAIL = "/mobile/offer.htm?id=100";
        public static final String URL_GET_TESTS = "/mobile/getTests.htm";
        public static final String URL_MARKETING_DATA = "/getMarketingData.htm";
        public static final String URL_USER_LIMITATIONS = "/mobile/userLimitations.htm";
        public static final String URL_SEGMENTED_OFFERS = "/mobile/offer/segmentedOffersList.htm";
        public static final String URL_CASH_REWARDS = "/retail/cashRewards.htm";
        public static final String URL_PREPOPULATE_DATA = "/mobile/getUserPrepopulateData.htm";
        public static final String URL_PAYMENT_HUB_GET_DATA_BY_INSIGHT = "/fastPayment/paymentHubGetDataByInsight.htm";
        public static final String URL_PAYMENT_HUB	= "/paymentHub/paymentHub.htm";
        public static final String URL_PAYMENT_HUB_PRE_LOAD	= "/paymentHub/paymentHubPreLoad.htm";
        public static final String URL_PAYMENT_HUB_UPDATE_AND_GET_DATA	= "/paymentHub/paymentHubUpdateAndGetData.htm";
        public static final String URL_LAND_MINE_ONLY_FROM_WEB	= "/URL_LAND_MINE_ONLY_FROM_WEB";
        public static final String URL_OSCAR_ACCOUNT_DETAILS = "/mobile/finance/getOscarAccountDetailsXML.htm";

        public static final String URL_INITIAL_PROVIDERS_LIST = "/mobile/getInitialProviderList.htm";
        /**
         * Incomplete without a value: the account id goes right after accountID=, so an id of 42
         * gives /mobile/getAccountStatusXml.htm?accountID=42.
         */
        public static final String URL_GET_ACCOUNT_STATUS = "/mobile/getAccountStatusXml.htm?accountID=";
    }


	/**
	 * Maps a server path to its XML_URIs data URI and gets 20 entries in the static block. A path
	 * without an entry, such as URL_OFFERS, returns null from get.
	 */
	public static HashMap<String, Uri> url_to_uri_map  = new HashMap<String, Uri>();

	/**
	 * Reverse of url_to_uri_map, with 19 entries. The land-mine URI is the one forward entry with
	 * no reverse, so looking it up here gives null.
	 */
	public static HashMap<Uri, String> uri_to_url_map = new HashMap<Uri, String>();
	
	/**
	 * Maps a category key to a hex color string. Looking up any category other than the six put
	 * below returns null.
	 */
	public static HashMap<String, String> catefory_to_color_map = new HashMap<String, String>();
	
	/**
	 * Maps a server path to its fetch URI. It has 15 entries and includes URL_ALL_HTMLS, which
	 * url_to_uri_map lacks.
	 */
	public static HashMap<String, Uri> url_to_fetchUri_map = new HashMap<String, Uri>();

	public static String APP_NAME = "Check Finance Free";

	static {
		// All four maps are public, mutable and static, and are filled here once, when the class
		// is first loaded. Any later change made through them is seen by every caller.
		url_to_uri_map.put(URLs.URL_CASH_SUMMARY, XML_URIs.CASH_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_TRANSACTIONS, XML_URIs.TRANSACTIONS_URI);
		url_to_uri_map.put(URLs.URL_OVERVIEW, XML_URIs.OVERVIEW_URI);
		url_to_uri_map.put(URLs.URL_CREDIT_CARD_SUMMARY, XML_URIs.CREDIT_CARDS_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_INVESTMENTS_SUMMARY, XML_URIs.INVESTMENTS_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_LOGIN_XML, XML_URIs.LOGIN_XML_URI);
		url_to_uri_map.put(URLs.URL_DETAILED_USER_ACCOUNTS, XML_URIs.DETAILED_USER_ACCOUNTS_URI);
		url_to_uri_map.put(URLs.URL_ALERTS, XML_URIs.ALERTS_URI);
		url_to_uri_map.put(URLs.URL_BILLS_PIE, XML_URIs.BILLS_PIE_URI);
		url_to_uri_map.put(URLs.URL_BILLS_HISTORY, XML_URIs.BILLS_HISTORY_URI);
		url_to_uri_map.put(URLs.URL_AGGREGATED, XML_URIs.AGGREGATED_URI);
		url_to_uri_map.put(URLs.URL_ALL_BILLS_SUMMARY, XML_URIs.ALL_BILLS_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_PAYMENTS_METHOD, XML_URIs.PAYMENT_METHODS_URI);
		url_to_uri_map.put(URLs.URL_PAYMENT_RECEIPTS, XML_URIs.PAYMENT_RECEIPTS_URI);
		url_to_uri_map.put(URLs.URL_MARKETING_DATA, XML_URIs.MARKETING_DATA_URI);
		url_to_uri_map.put(URLs.URL_USER_LIMITATIONS, XML_URIs.USER_LIMITATIONS_URI);
		url_to_uri_map.put(URLs.URL_SEGMENTED_OFFERS, XML_URIs.SEGMENTED_OFFERS_URI);
		url_to_uri_map.put(URLs.URL_CASH_REWARDS, XML_URIs.CASH_REWARDS_URI);
		url_to_uri_map.put(URLs.URL_PREPOPULATE_DATA, XML_URIs.PREPOULATE_DATA_URI);
		url_to_uri_map.put(URLs.URL_LAND_MINE_ONLY_FROM_WEB, XML_URIs.URL_LAND_MINE_ONLY_FROM_WEB_URI);
		

		
		uri_to_url_map.put(XML_URIs.CASH_SUMMARY_URI, URLs.URL_CASH_SUMMARY);
		uri_to_url_map.put(XML_URIs.TRANSACTIONS_URI, URLs.URL_TRANSACTIONS);
		uri_to_url_map.put(XML_URIs.OVERVIEW_URI, URLs.URL_OVERVIEW);
		uri_to_url_map.put(XML_URIs.CREDIT_CARDS_SUMMARY_URI, URLs.URL_CREDIT_CARD_SUMMARY);
		uri_to_url_map.put(XML_URIs.INVESTMENTS_SUMMARY_URI, URLs.URL_INVESTMENTS_SUMMARY);
		uri_to_url_map.put(XML_URIs.LOGIN_XML_URI, URLs.URL_LOGIN_XML);
		uri_to_url_map.put(XML_URIs.DETAILED_USER_ACCOUNTS_URI, URLs.URL_DETAILED_USER_ACCOUNTS);
		uri_to_url_map.put(XML_URIs.ALERTS_URI, URLs.URL_ALERTS);
		uri_to_url_map.put(XML_URIs.BILLS_PIE_URI, URLs.URL_BILLS_PIE);
		uri_to_url_map.put(XML_URIs.BILLS_HISTORY_URI, URLs.URL_BILLS_HISTORY);
		uri_to_url_map.put(XML_URIs.AGGREGATED_URI, URLs.URL_AGGREGATED);
		uri_to_url_map.put(XML_URIs.ALL_BILLS_SUMMARY_URI, URLs.URL_ALL_BILLS_SUMMARY);
		uri_to_url_map.put(XML_URIs.PAYMENT_METHODS_URI, URLs.URL_PAYMENTS_METHOD);
		uri_to_url_map.put(XML_URIs.PAYMENT_RECEIPTS_URI, URLs.URL_PAYMENT_RECEIPTS);
		uri_to_url_map.put(XML_URIs.MARKETING_DATA_URI, URLs.URL_MARKETING_DATA);
		uri_to_url_map.put(XML_URIs.USER_LIMITATIONS_URI, URLs.URL_USER_LIMITATIONS);
		uri_to_url_map.put(XML_URIs.SEGMENTED_OFFERS_URI, URLs.URL_SEGMENTED_OFFERS);
		uri_to_url_map.put(XML_URIs.CASH_REWARDS_URI, URLs.URL_CASH_REWARDS);
		uri_to_url_map.put(XML_URIs.PREPOULATE_DATA_URI, URLs.URL_PREPOPULATE_DATA);

		// Keys are lowercase with underscores, and HashMap lookups are case-sensitive, so callers
		// must use this exact form.
		catefory_to_color_map.put("banks", "#8DBC1E");
		catefory_to_color_map.put("bills_utilities", "#DC4300");
		catefory_to_color_map.put("investments", "#9D00CB");
		catefory_to_color_map.put("credit_cards", "#026AB1");
		catefory_to_color_map.put("insurance", "#C3AC7A");
		catefory_to_color_map.put("loans", "#FFB210");
		
		url_to_fetchUri_map.put(URLs.URL_CASH_SUMMARY, FETCH_URIs.CASH_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_TRANSACTIONS, FETCH_URIs.TRANSACTIONS_URI);
		url_to_fetchUri_map.put(URLs.URL_OVERVIEW, FETCH_URIs.OVERVIEW_URI);
		url_to_fetchUri_map.put(URLs.URL_CREDIT_CARD_SUMMARY, FETCH_URIs.CREDIT_CARDS_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_ALL_BILLS_SUMMARY, FETCH_URIs.ALL_BILLS_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_INVESTMENTS_SUMMARY, FETCH_URIs.INVESTMENTS_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_LOGIN_XML, FETCH_URIs.LOGIN_XML_URI);
		url_to_fetchUri_map.put(URLs.URL_DETAILED_USER_ACCOUNTS, FETCH_URIs.DETAILED_USER_ACCOUNTS_URI);
		url_to_fetchUri_map.put(URLs.URL_ALERTS, FETCH_URIs.ALERTS_URI);
		url_to_fetchUri_map.put(URLs.URL_BILLS_PIE, FETCH_URIs.BILLS_PIE_URI);
		url_to_fetchUri_map.put(URLs.URL_BILLS_HISTORY, FETCH_URIs.BILLS_HISTORY_URI);
		url_to_fetchUri_map.put(URLs.URL_AGGREGATED, FETCH_URIs.AGGREGATED_URI);
		url_to_fetchUri_map.put(URLs.URL_ALL_HTMLS, FETCH_URIs.AGGREGATED_HTMLS_URI);
		url_to_fetchUri_map.put(URLs.URL_PAYMENTS_METHOD, FETCH_URIs.PAYMENT_METHODS_URI);
        url_to_fetchUri_map.put(URLs.URL_SEGMENTED_OFFERS, XML_URIs.SEGMENTED_OFFERS_URI);

        url_to_uri_map.put(URLs.URL_ALL_BILLS_SUMMARY, XML_URIs.ALL_BILLS_SUMMARY_URI);
        url_to_uri_map.put(URLs.URL_PAYMENTS_METHOD, XML_URIs.PAYMENT_METHODS_URI);
	}

	/**
	 * Built eagerly when the class loads, so getInstance never returns null. With the private
	 * constructor, it keeps one object holding the version fields.
	 */
	private static PIASettingsManager _instance = new PIASettingsManager();
	/**
	 * Defaults to 0, and _versionNumber to null, until the setters further down run.
	 */
	int _versionCode;
	String _versionNumber;

	private PIASettingsManager() {

	}
	
	@Override
	public String getUserAgent( Context context ){
		// Concatenates version name, version code, SDK, device id and model. Before the version
		// setters run, the string starts androidPia/null VersionCode/0, because Java prints null
		// and 0 for the unset fields.
		return "androidPia/"+_versionNumber + " VersionCode/"+ _versionCode + " Sdk/" +  CONSTANTS.sdk  + " Device/" + getDeviceID(context) + " Model/"+ CONSTANTS.model;
	}

	@Override
	public String getVersionNumber() {
		return _versionNumber;
	}

	
	/**
	 * Writes the tracking id first, then the same variant under both the current and the
	 * persistent key. Right after this call, getOneUXVariant and getOneUXVariantPersistant resolve
	 * the same stored name.
	 */
	public  static void setOneUxVariables( Context context, String variant, String trackingId ){
        setString(context, ONE_UX_TRACKING, trackingId );
		setString( context, ONE_UX_VARIANT, variant );
		setString( context, ONE_UX_VARIANT_PERSISTANT, variant );
	}
	
	public static OneUXVariant getOneUXVariant( Context context ){
		// A missing key passes null to OneUXVariant.getByName, so the result then depends on how
		// that method handles null.
		String oneUXVariantString = getString( context, ONE_UX_VARIANT );
		OneUXVariant oneUXVariant = OneUXVariant.getByName( oneUXVariantString );
		return oneUXVariant;
	}

    public static boolean hasOneUXVariant(Context context) {
        // Only checks for null, so an empty stored string still counts as having a variant.
        return (getString(context, ONE_UX_VARIANT) != null);
    }
	
	public  static boolean isInOneUXFunnel ( Context context ){
		// Defaults to false when the flag was never written.
		return getBoolean( context, ONE_UX_IN_FUNNEL, false );
	}
	public  static void setInOneUXFunnel ( Context context, boolean value ){
		setBoolean( context, ONE_UX_IN_FUNNEL, value );
	}

	public static OneUXVariant getOneUXVariantPersistant( Context context ){
		String oneUXVariantString = getString( context, ONE_UX_VARIANT_PERSISTANT );
		OneUXVariant oneUXVariant = OneUXVariant.getByName( oneUXVariantString );
		return oneUXVariant;
	}

	/**
	 * Writes both values together even when promotionEnabled is false, so any earlier code is
	 * replaced by the one passed in.
	 */
	public static void setPromotionVariables( Context context, boolean promotionEnabled, String promotionCode){
		setBoolean(context, ONE_UX_PROMO_ENABLED, promotionEnabled);
		setString(context, ONE_UX_PROMO_CODE, promotionCode);
	}
	
	public static boolean isUserBillPayConfigured(Context context){
        String isConfigured = getString(context, BILL_PAYMENT_USER_CONFIGURED);
		// Null-safe: a missing key yields false. Because equals is case-sensitive, True or TRUE
		// also yield false.
		return isConfigured != null && isConfigured.equals("true");
	}
	
	public static void setIsUserBillPayConfigured(Activity context, Boolean userConfigured){
		// Takes a boxed Boolean and calls toString on it, so passing null throws
		// NullPointerException. It stores the text true or false, which the reader above expects.
		setString(context, BILL_PAYMENT_USER_CONFIGURED, userConfigured.toString());
	}

    public static boolean isMailSet(Context context) {
        String emailStatus = getString(context, EMAIL_VERIFICATION_STATUS);
        // Like the three checks below, this re-reads the stored status on each call and tests one
        // exact value. Null or any unlisted status gives false.
        return emailStatus != null && emailStatus.equals("Confirmed");
    }

    //TODO: use onLy 1 method

    public static boolean isMailIncomplete(Context context) {
        String emailStatus = getString(context, EMAIL_VERIFICATION_STATUS);
        return emailStatus != null && emailStatus.equals("Incomplete");
    }

    public static boolean isMailInvalid(Context context) {
        String emailStatus = getString(context, EMAIL_VERIFICATION_STATUS);
        return emailStatus != null && emailStatus.equals("Invalid");
    }

    public static boolean isMailPending(Context context) {
        String emailStatus = getString(context, EMAIL_VERIFICATION_STATUS);
        return emailStatus != null && emailStatus.equals("Pending");
    }

    public static void setMailState(Context context, String state) {
        // Stores the string as given, without checking it against the four values the isMail
        // methods recognise. Writing confirmed in lowercase would make isMailSet return false.
        setString(context, EMAIL_VERIFICATION_STATUS, state);
    }


    /**
     * Same pattern as isUserBillPayConfigured: false unless the stored text is exactly true,
     * including when the key is missing.
     */
    public static boolean hasSecQuestion(Context context) {
        String hasSqStr = getString(context, HAS_SECURITY_QUESTION);
        boolean hasSq = false;
        if (hasSqStr != null) {
            hasSq = hasSqStr.equals("true");
        }
        return hasSq;
    }

    public static void setHasSecQuestion(Context context, Boolean hasSecQ) {
        // A null hasSecQ throws NullPointerException on toString.
        setString(context, HAS_SECURITY_QUESTION, hasSecQ.toString());
    }

	public static boolean getIsBetaUser(Context context) {
        String isBeta = getString(context, IS_BETA_USER);
		// parseBoolean returns false for null, so a never-set key means not beta.
		return Boolean.parseBoolean(isBeta);
	}
	
    public static int getReportsInterval(Context context) {
        String reportInterval = getString(context, REPORTS_INTERVAL);
        // TextUtils.isEmpty covers both null and the empty string, giving 60. Any other text goes
        // to Integer.parseInt, so 30 gives 30, while 30s or a value with surrounding spaces throws
        // NumberFormatException.
        return TextUtils.isEmpty(reportInterval) ? 60 : Integer.parseInt(reportInterval);
    }

    public static String getReportsUrl(Context context) {
        String reportUrl = getString(context, REPORTS_URL);

        // Turns the empty string into null, so callers need only one null check.
        if (TextUtils.isEmpty(reportUrl)) {
            reportUrl = null;
        }

        return reportUrl;
    }

    public static void setHasAccounts(Context context, boolean hasAccounts) {
        // Writes the initiated marker before the value and never resets it to false, so after the
        // first call it stays true.
        setBoolean(context, HAS_ACCOUNT_PARAM_INITIATED, true);
        setBoolean(context, HAS_ACCOUNT_PARAM, hasAccounts);
    }

	// Has account need to refactor, too much methods to decide if user has accounts
	public static boolean getHasAccounts(AbstractActivity context) {
        // Every read also sends a change notification on EventURIs.HAS_ACCOUNT with no observer
        // excluded. Observers of that URI run on each call, even when the value has not changed.
        context.getContentResolver().notifyChange(EventURIs.HAS_ACCOUNT, null);
		// Defaults to false when setHasAccounts was never called, which this method cannot tell
		// apart from a stored false.
		return getBoolean(context, HAS_ACCOUNT_PARAM, false);
	}

	@Override
	public void setVersionNumber(String versionName) {
		_versionNumber = versionName;
		
	}

	@Override
	public int getVersionCode() {
		return _versionCode;
	}

	@Override
	public void setVersionCode(int code) {
		_versionCode = code;
		
	}

	@Override
	public String getFreePackageName() {
		return "com.elrezo";
	}

	@Override
	public String getPremuimPackageName() {
		return "com.elrezo.android";
	}

	@Override
	public String getAppName() {
		// Reads the replaceable text, not the static APP_NAME field above, so reassigning that
		// field does not change this result.
		return ReplacableText.APP_NAME.getText();
	}

	@Override
	public String getAppId() {
		return CONSTANTS.APP_ID;
	}

	/**
	 * Unlike most accessors here, this is an instance method. It asks the app's login manager for
	 * saved credentials and takes element 0 as the username, so an empty array from
	 * loadCredentials would make it throw.
	 */
	public String getUsername(PIAApplication app) {
		String[] credentials = app.getLoginManagerInstance().loadCredentials(app, true);
		String username = credentials[0];
		return username;

	}

	/**
	 * Returns the object created at class load, with no lazy creation or locking.
	 */
	public static PIASettingsManager getInstance() {
		return _instance;
	}

    public static boolean isFirstAppOpen(Context context) {
        // Defaults to true, so a device where the key was never written reports a first open until
        // setFirstAppOpen stores false. It uses the NonUser accessors, as setFirstAppOpen does.
        boolean isFirstAppOpen = getNonUserBoolean(context, IS_FIRST_APP_OPEN, true);
        return isFirstAppOpen;
    }

    public static void setFirstAppOpen(Context context, boolean value) {
        setNonUserBoolean(context, IS_FIRST_APP_OPEN, value);
    }

    public static String getOnOpenInterrupt(Context context) {
        String interrupt = getString(context, ON_OPEN_INTERRUPT);
        // Drops any stored interrupt whose text contains /interupt/showbillslist, spelled as here,
        // and returns null. A value ending in /interupt/showbillslist?src=2 gives null, while
        // other interrupts and a missing value pass through unchanged.
        if (interrupt != null && interrupt.contains("/interupt/showbillslist")) {
        	interrupt = null;
        }
        return interrupt;
    }



    public static BillerProgramBean getBillerProgramData(Context context){
    	BillerProgramBean billerProgramBean = null;
    	// Reads the object saved under the literal key BillerProgramBean, not one of the constants
    	// above.
    	Serializable serializableObj = SettingsManager.getSerializable(context, "BillerProgramBean");
    	// The instanceof test rejects both a missing value and an object of another class. Callers
    	// get null in either case instead of a ClassCastException.
    	if (serializableObj != null && serializableObj instanceof BillerProgramBean){
    		billerProgramBean = (BillerProgramBean)serializableObj;
    	}
    	return billerProgramBean;
    }

    /**
     * Static and context-free: the result is fixed in code and does not come from any stored
     * setting.
     */
    public static boolean shouldEnableTimeoutOnCardScan() {
        return false; // Disabling card scan timeout
    }
  }
