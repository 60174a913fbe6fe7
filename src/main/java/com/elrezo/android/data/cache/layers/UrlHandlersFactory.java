/*
 * Maps a URI path to the UrlHandler that parses the XML response for that endpoint. Web calls
 * get(url.getPath()) and then processXml on the result with no null check, so every path Web
 * fetches must be registered here. The map is filled once in the static initializer, and each path
 * shares one handler instance across all requests. The singleton holds no state of its own;
 * getInstance exists only so callers reach the shared map through an object.
 */
package com.elrezo.android.data.cache.layers;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.cache.urlHandlers.AccountDetailsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.AccountsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.AlertsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.BillsHistoryUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.BillsListUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.CashRewardsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.CashSummaryUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.CreditCardsSummaryUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.InitialAnonymouseListUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.InitialProvidersListUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.InvestmentsSummaryUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.ManualAccountDetailsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.MarketingDataUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.MoneySummaryUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.OscarAccountDetailsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.OverviewUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.PaymentMethodsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.PrepopulatedDataUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.ReceiptsListUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.SegmentedOffersUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.UrlHandler;

import java.util.HashMap;
import java.util.Map;

public class UrlHandlersFactory {

	private static UrlHandlersFactory _instance = new UrlHandlersFactory();
	/**
	 * A plain HashMap written only during class initialization. The JVM finishes that before any
	 * thread can call get, so later reads see every entry.
	 */
	private static Map<String, UrlHandler> _map = new HashMap<String, UrlHandler>();

	static {
		_map.put(Urls.OVERVIEW.getPath(), new OverviewUrlHandler());
		_map.put(Urls.BILLS.getPath(), new BillsListUrlHandler());
		_map.put(Urls.RECEIPTS.getPath(), new ReceiptsListUrlHandler());
		_map.put(Urls.PAYMENT_METHODS.getPath(), new PaymentMethodsUrlHandler());
		_map.put(Urls.CASH_REWARDS.getPath(), new CashRewardsUrlHandler());
		_map.put(Urls.ACCOUNTS.getPath(), new AccountsUrlHandler());
		_map.put(Urls.SEGMENTED_OFFERS.getPath(), new SegmentedOffersUrlHandler());
		_map.put(Urls.MARKETING_DATA.getPath(), new MarketingDataUrlHandler());
		_map.put(Urls.CASH_SUMMARY.getPath(), new CashSummaryUrlHandler());
		_map.put(Urls.INVESTMENTS_SUMMARY.getPath(), new InvestmentsSummaryUrlHandler());
		_map.put(Urls.CREDIT_CARDS_SUMMARY.getPath(), new CreditCardsSummaryUrlHandler());
		_map.put(Urls.MONEY_SUMMARY.getPath(), new MoneySummaryUrlHandler());
		_map.put(Urls.ALERTS.getPath(), new AlertsUrlHandler());
		_map.put(Urls.PREPOPULATED_DATA.getPath(), new PrepopulatedDataUrlHandler());
		_map.put(Urls.ACCOUNT_DETAILS.getPath(), new AccountDetailsUrlHandler());
		_map.put(Urls.MANUAL_ACCOUNT_DETAILS.getPath(), new ManualAccountDetailsUrlHandler());
		_map.put(Urls.BILLS_HISTORY.getPath(), new BillsHistoryUrlHandler());
		_map.put(Urls.OSCAR_ACCOUNT_DETAILS.getPath(), new OscarAccountDetailsUrlHandler());
		_map.put(Urls.INITIAL_PROVIDERS_LIST.getPath(), new InitialProvidersListUrlHandler());
		_map.put(Urls.INITIAL_ANONYMOUSE_LIST.getPath(), new InitialAnonymouseListUrlHandler());
	}

	/**
	 * The private constructor keeps the static _instance as the only object.
	 */
	private UrlHandlersFactory() {
	}

	public static UrlHandlersFactory getInstance() {
		return _instance;
	}

	/**
	 * Matches the exact path string, so two URIs that differ only in their query string get the
	 * same handler. An unknown path returns null.
	 */
	public UrlHandler get(String uriPath) {
		return _map.get(uriPath);
	}
}
