/*
 * Turns navigation URLs from a WebView into native app actions instead of letting the page load
 * them. shouldOverrideUrlLoading sends every URL to doInterupt, which tests marker substrings in a
 * fixed order and acts on the first match: it stores a registration key, writes analytics reports,
 * shows dialogs, finishes the activity or starts other activities. A match returns true, so the
 * WebView does not load that URL. Page start and finish events go to the hosting activity when it
 * is a web activity. Static helpers read parameter values out of the raw URL by plain substring
 * search, with no decoding.
 */
package com.elrezo.check;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.SettingsActivity;
import com.elrezo.android.interrupt.BillPayInterruptHandler;
import com.elrezo.android.interrupt.InterruptHandler;
import com.elrezo.android.interrupt.InterruptHandlerFactory;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.cashRewards.CashRewardDialog;
import com.elrezo.check.cashRewards.CashRewardsActivity;
import com.elrezo.check.cashRewards.CashRewardsNativeActivity;
import com.elrezo.check.cashRewards.CashRewardsOfferDetailsActivity;
import com.elrezo.check.creditscore.CreditScoreAlertDetailsActivity;
import com.elrezo.check.creditscore.CreditScoreAuthenticationQuestionsActivity;
import com.elrezo.check.creditscore.CreditScoreFAQActivity;
import com.elrezo.check.creditscore.CreditScorePersonalDetailsActivity;
import com.elrezo.check.creditscore.CreditScoreWelcomeAlertDetailsActivity;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentHelper;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.Trackable;
import com.elrezo.check.marketing.WebResourceBean;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;
import com.elrezo.check.reports.ReportsUtils;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * WebViewClient for the app's web screens. It also serves as the JavaScript bridge through
 * reportEventFromJavaScript. The per-instance state is the host activity, an optional fragment and
 * an optional screen name.
 */
public class WebViewInteruptClient extends WebViewClient implements Interupter {

	private static final String LOG_TAG = WebViewInteruptClient.class.getSimpleName();

	protected AbstractActivity _context = null;
	protected Fragment _fragmentContext = null;
	/**
	 * Static, so one popup slot is shared by every instance. A closePopUp URL seen by any client
	 * dismisses the last CashRewardDialog opened by any client.
	 */
	private static Dialog _dialog;

	/**
	 * Set through setScreenName. When it is non-empty it takes precedence over the activity's
	 * batch screen name as the event-name prefix in reportAndAction.
	 */
	private String _screenName;

	/**
	 * Without a fragment, interrupt handlers are called through their activity-only doInterrupt
	 * overload.
	 */
	public WebViewInteruptClient(AbstractActivity context) {
		_context = context;
	}

	/**
	 * With a non-null fragment, factory-provided handlers get the fragment as well as the
	 * activity.
	 */
	public WebViewInteruptClient(AbstractActivity context, Fragment fragmentContext) {
		_context = context;
		_fragmentContext = fragmentContext;
	}

	/**
	 * Only a PIAAbstractWebActivity host is told about page starts, so it can react, for example
	 * with a progress indicator. Other hosts get nothing and the favicon bitmap is ignored.
	 */
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		if (_context instanceof PIAAbstractWebActivity) {
			PIAAbstractWebActivity paiWebActivity = (PIAAbstractWebActivity) _context;
			paiWebActivity.onPageStarted(webView, url);
		}
	}

	/**
	 * Only logs, then defers to the platform default, which cancels the load. The page with the
	 * certificate error therefore does not proceed.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		ClientLog.e(LOG_TAG, "onReceivedSslError error - " + error);
		super.onReceivedSslError(view, handler, error);
	}

	/**
	 * Logging only. Error handling stays with the default WebViewClient behaviour.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		ClientLog.e(LOG_TAG, "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Mirrors onPageStarted: only PIAAbstractWebActivity hosts receive the finished callback.
	 */
	@Override
	public void onPageFinished(WebView webView, String url) {
		if (_context instanceof PIAAbstractWebActivity) {
			PIAAbstractWebActivity paiWebActivity = (PIAAbstractWebActivity) _context;
			paiWebActivity.onPageFinished(webView, url);
		}
	}

	/**
	 * The return value is used directly by the WebView. true means the URL was handled natively
	 * and will not be loaded. false lets the WebView navigate to it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		return doInterupt(webView, url);
	}

	/**
	 * Callable from page JavaScript once this object is registered through addJavascriptInterface.
	 * WebView runs such calls on its own background thread, not the UI thread. The report holds
	 * only an "event" entry stamped with the current time.
	 */
	@JavascriptInterface
	public void reportEventFromJavaScript(String event) {
		ClientLog.d(LOG_TAG, "reportEventFromJavaScript - " + event);
		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("event", event);

		Date now = new Date();
		ReportWriter.AddReport(_context, properties, now, new ReportParser());
	}

	/**
	 * Convenience form used for plain navigations. BillPay handlers receive a null object through
	 * it.
	 */
	public boolean doInterupt(WebView webView, String url) {
		return doInterupt(webView, url, null);
	}

	/**
	 * Returns true when some branch consumed the URL. The order of the checks matters:
	 * registration, htmlInterrupt, reportEvent and reportAndAction are checked first, then a
	 * factory handler, then the remaining markers. A URL that matches several markers is handled
	 * only by the earliest one. Some markers are matched case-sensitively with indexOf and others
	 * after lower-casing both sides.
	 */
	public boolean doInterupt(WebView webView, String url, Object interuptObject) {
		ClientLog.d(LOG_TAG, "doInterupt started with " + url + " context is " + _context);
		boolean doneAction = false;

		// A null URL is treated as not handled, so the WebView falls back to its own behaviour.
		if (url == null) {
			doneAction = false;
			return doneAction;
		}

		// Computed up front for every URL, even for branches that never use it. See getTrackingId
		// for the fallback order.
		String trackingID = getTrackingId(url);
		final String screenObject = getBatchSreenReportName();

		// The url != null test always passes here because of the early return above. The
		// registration key is the text between "registrationKey=" and the next "&".
		if (url != null && url.indexOf("/interupt/doRegistration.") != -1) {

			final String registrationKey = extractRegistrationKey(url);
			SettingsManager.setRegistrationKey(_context, registrationKey);

			doneAction = true;

		} else if (url != null && url.indexOf("/interupt/htmlInterrupt") != -1) {
			// A missing parameter yields an empty string, not null, so the report map never holds
			// null for interruptData.
			String interruptData = extractParameter(url, "interruptData");

			LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
			properties.put("event", "A-Html-Interrupt");
			properties.put("interruptData", interruptData);
			properties.put("trackingID", trackingID);
			// The timestamp comes from BillPayFragment.getNow() as a string property. The Date
			// passed to AddReport is a separate value.
			properties.put("timestamp", BillPayFragment.getNow());
			properties.put("type", "htmlInterrupt");

			Date now = new Date();
			ReportWriter.AddReport(_context, properties, now, new ReportParser());

			doneAction = true;

		} else if (url.toLowerCase().contains("/interupt/reportEvent".toLowerCase())) {

			// Matched case-insensitively. The report event is the raw "report" parameter with no
			// screen prefix. trackingID is included only when one was found.
			String report = extractParameter(url, "report");

			LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
			properties.put("event", report);
			// An empty tracking ID is left out rather than written as an empty value.
			if (!TextUtils.isEmpty(trackingID))
				properties.put("trackingID", trackingID);
			ReportWriter.AddReport(_context, properties, new Date(), new ReportParser());
			doneAction = true;

		} else if (url.toLowerCase().contains("/interupt/reportAndAction".toLowerCase())) { // check if reportAndAction interupt

			// Example: event=Pay with screen name "Bills" becomes "A-Bills-Pay". With no screen
			// name but a batch screen name "Home", it becomes "A-Home-Pay". With neither, it stays
			// "Pay".
			String realEventName = extractParameter(url, "event");
			String realGoogleEvent = extractParameter(url, "analyticsEvent");

			if (!TextUtils.isEmpty(_screenName)) {
				realEventName = "A-" + _screenName + "-" + realEventName;
			} else if (!TextUtils.isEmpty(screenObject)) {
				realEventName = "A-" + screenObject + "-" + realEventName;
			}

			// A Google analytics event is sent only when both the URL's analyticsEvent and the
			// host's screen ID are non-empty. It uses an empty label and the value 0.
			if (!TextUtils.isEmpty(realGoogleEvent) && !TextUtils.isEmpty(_context.getScreenId())) {
				_context.reportEventGoogle(_context.getScreenId(), realGoogleEvent, "", 0);
			}

			// The map keeps insertion order. Later putAll calls overwrite earlier keys, so a URL
			// dataKey named "event" or "timestamp", or the activity's additional report data, can
			// replace the values set here.
			LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

			properties.put("event", realEventName);
			if (!TextUtils.isEmpty(trackingID))
				properties.put("trackingID", trackingID);

			final String timeStamp = BillPayFragment.getNow();
			properties.put("timestamp", timeStamp);

			String interruptData = extractParameter(url, "interruptData");
			if (!TextUtils.isEmpty(interruptData)) {
				properties.put("interruptData", interruptData);
			}

			String type = extractParameter(url, "type");
			if (!TextUtils.isEmpty(type)) {
				properties.put("type", type);
			}

			// Pairs of dataKey=/dataValue= in the URL become extra report properties. See
			// extractAdditionalDataValues.
			LinkedHashMap<String, String> additionalParams = extractAdditionalDataValues(url);
			properties.putAll(additionalParams);

			// Activity-level data is merged last, so for any shared key it wins over values taken
			// from the URL.
			LinkedHashMap<String, String> _additionalReportData = _context.getAdditionalReportData();
			if (_additionalReportData != null && _additionalReportData.size() > 0) {
				properties.putAll(_additionalReportData);
			}

			Date now = new Date();
			ReportWriter.AddReport(_context, properties, now, new ReportParser());

			// The action URL runs from "actionUrl=" to the very end of the string, so it must be
			// the last parameter. It is handled by a recursive doInterupt after the report is
			// written. Its own result is ignored and this branch still returns true.
			String actionUrl = extractUrl(url, "actionUrl");
			if (!TextUtils.isEmpty(actionUrl)) {
				// redirect to that URL..
				doInterupt(webView, actionUrl);
			}

			doneAction = true;

		} else {
			// A handler from the factory takes precedence over every marker checked below. Only
			// when it returns null do the built-in markers apply.
			InterruptHandler interuptHandler = InterruptHandlerFactory.getInterruptHadler(url);
			if (interuptHandler != null) {
				// The extra object is passed only to BillPay handlers. Other handler types never
				// see it.
				if (interuptHandler instanceof BillPayInterruptHandler) {
					((BillPayInterruptHandler) interuptHandler).setObject(interuptObject);
				}
				// The handler's own return value decides whether the URL counts as handled.
				if (_fragmentContext != null) {
					doneAction = interuptHandler.doInterrupt(_context, _fragmentContext, url);
				} else {
					doneAction = interuptHandler.doInterrupt(_context, url);
				}

			} else if (url.indexOf("/interupt/showview.") != -1) {

				// The target is everything after "url=", which may itself contain further "&"
				// parameters.
				final String requestedUrl = extractUrl(url);

				showUrlView(requestedUrl);
				doneAction = true;
			} else if (url.indexOf("/interupt/closeview.") != -1) {
				// Consumed with no action, so the WebView simply does not navigate.
				doneAction = true;
			} else if (url.indexOf("DismissScreen") != -1) {
				// DismissScreen
				_context.finish();
				// This branch finishes the host activity before returning true. It matches
				// "DismissScreen" anywhere in the URL.
				doneAction = true;
			} else if (url.indexOf("/interupt/popup.") != -1) {
				// The message comes from the message parameter with each "__" turned into a space.
				String correctedMessage = extractMessage(url);
				PIALoginActivity.alert(_context, null, correctedMessage);
				doneAction = true;

			} else if (url.indexOf("/interupt/popupurl.") != -1) {
				String correctedMessage = extractMessage(url);
				final String requestedUrl = extractUrl(url);

				// OK opens requestedUrl through showUrlView. Cancel only closes the dialog. The
				// dialog is cancelable, so back also closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage(correctedMessage).setCancelable(true)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showUrlView(requestedUrl);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null) {
									dialog.cancel();
								}
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				doneAction = true;
			} else if (url.indexOf("/interupt/addAccount.") != -1) {
				// An empty providerID opens the category picker. Otherwise providerID must be a
				// decimal integer or Integer.parseInt throws NumberFormatException.
				String providerID = extractParameter(url, "providerID");
				Intent intent = null;

				if (TextUtils.isEmpty(providerID)) {
					intent = PIAAccountsCategoryTabActivity.getCreationIntent(_context);
				} else {
					// The null third argument leaves any extra creation option unset.
					intent = AccountCredentialsActivity.getCreationIntent(_context, Integer.parseInt(providerID), null);
				}

				_context.startActivity(intent);
				doneAction = true;
			} else if (url.indexOf("/interupt/showAccount.") != -1) {
				final String accountID = extractParameter(url, "accountID");

				// The check runs asynchronously and reports through the ServiceCaller. Success
				// opens the native account details with the sub-account from the returned bill.
				// Failure opens the web-based details. true is returned right away, before either
				// callback runs.
				PIAAccountDetailsNativeActivity.checkShouldUseAccountDetailsNativeActivity(_context, accountID, null,
						new ServiceCaller<BillBean>() {

							// data is dereferenced for its sub-account ID, so the success path
							// relies on a non-null BillBean.
							@Override
							public void success(BillBean data) {

								// native
								final Intent intent = PIAAccountDetailsNativeActivity.getCreationIntent(_context, accountID,
										data.getSubAccountID(), null, "");
								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										_context.startActivity(intent);
									}
								};

								// The startActivity call is posted to the activity's Handler, so
								// it runs on that handler's thread whatever thread called the
								// callback.
								_context.getHandler().post(runnable);

							}

							// Any failure, whatever its data or message, falls back to the web
							// account details with CONTEXT_GET.
							@Override
							public void failure(Object data, String errorMessage) {

								// webview
								final Intent intent = PIAAccountDetailsActivity.getCreationIntent(_context, accountID, PIAAccountDetailsActivity.CONTEXT_GET, null, "");

								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										_context.startActivity(intent);
									}
								};

								_context.getHandler().post(runnable);
							}
						});
				doneAction = true;

			} else if (url.indexOf("/interupt/market.") != -1) {
				// The text after "url=" is handed to the application's market launcher.
				String actual = extractUrl(url);
				// open native market client
				_context.getMyApplication().runAndroidMarket(_context, actual);
				doneAction = true;
			} else if (url.startsWith("mailto:")
					|| url.startsWith("geo:")
					|| url.startsWith("tel:")) {
				// mailto, geo and tel links go to whatever external app handles them, through the
				// activity's implicit-start helper.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				_context.startImplicitActivity(intent);
				doneAction = true;
			} else if (url.contains("/interupt/Account") || url.contains("/interupt/ShowAlerts")) {
				// show account is either accounts or alerts
				// interrupts
				if (_context instanceof OverviewActivity) {
					((OverviewActivity) _context).raiseAlerts();
				} else {
					// These flags ask the new overview to open the alerts right away and to mark
					// the start as coming from an interrupt.
					Boolean fromInterrupt = true;
					Boolean openAlertsImmediatly = true;
					// Used only when the host is not already the overview. An existing overview
					// raises its alerts in place instead.
					Intent intent = OverviewActivity.getCreationIntent(_context, false, null, null, openAlertsImmediatly,
							fromInterrupt, false);
					_context.startActivity(intent);
				}

				doneAction = true;

			} else if (url.toLowerCase().contains("inappemail")) {

				// Missing parameters come back as empty strings, so the body never contains the
				// word "null" for them.
				String to = extractParameter(url, "to");
				String subject = extractParameter(url, "subject");
				String messagePrefix = extractParameter(url, "bodyPrefix");
				String messagePostFix = extractParameter(url, "bodyPostfix");

				// The device ID and app ID are appended after blank lines so that support mail
				// identifies the installation.
				String template = "\n\n\n\n\nDeviceID: " + SettingsManager.getDeviceID(_context);
				template += "\nApp ID: " + PIASettingsManager.getInstance().getAppId();

				// Layout: bodyPrefix, four newlines, bodyPostfix, then the device and app lines.
				final String messageBody = messagePrefix + "\n\n\n\n" + messagePostFix + template;

				SettingsActivity.sendEmail(_context, to, subject, messageBody);

				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/creditGuardEnrollment".toLowerCase())) {

				Intent intent = CreditScorePersonalDetailsActivity.getCreationIntent(_context, trackingID);
				_context.startActivity(intent);

				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/creditGuardAuthentication".toLowerCase())) {

				Intent intent = CreditScoreAuthenticationQuestionsActivity.getCreationIntent(_context, trackingID);
				_context.startActivity(intent);

				doneAction = true;
			} else if (url.toLowerCase().contains("/interupt/creditGuardWelcomeAlert".toLowerCase())) {

				// membershipID is passed on without checking it.
				String membershipID = extractParameter(url, "membershipID");
				// Only this credit-guard branch adds a further fallback, from ReportsUtils, when
				// no tracking ID was found earlier.
				if (TextUtils.isEmpty(trackingID)) {
					trackingID = ReportsUtils.getTrackingIdForObject(_context);
				}

				Intent intent = CreditScoreWelcomeAlertDetailsActivity.getCreationIntent(_context, membershipID, trackingID);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/creditGuardFaq".toLowerCase())) {

				String membershipID = extractParameter(url, "membershipID");

				Intent intent = CreditScoreFAQActivity.getCreationIntent(_context, membershipID, trackingID);
				_context.startActivity(intent);

				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/creditGuardShowAlert".toLowerCase())) {

				// The alert link is everything after "link=" up to the end. It is null when
				// "link=" is absent.
				String creditGuardAlert = extractUrl(url, "link");

				Intent intent = CreditScoreAlertDetailsActivity.getCreationIntent(_context, creditGuardAlert, trackingID);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/paymentMethodConfig".toLowerCase())) {
				String accountID = extractParameter(url, "accountID");
				String subAccountID = extractParameter(url, "accountSubID");

				PaymentHelper.paymentMethodConfig(_context, accountID, subAccountID);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardOffersList".toLowerCase())) { // offers

				Intent intent = CashRewardsActivity.getCreationIntent(_context, CashRewardsActivity.OFFERS_CONTEXT);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardRedemptionsList".toLowerCase())) { // redemptions

				Intent intent = CashRewardsActivity.getCreationIntent(_context, CashRewardsActivity.REDEMPTIONS_CONTEXT);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardPayPalPopUp".toLowerCase())) { // PayPal

				Intent intent = CashRewardsActivity.getCreationIntent(_context, CashRewardsActivity.PAYPAL_CONTEXT);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardOfferDetails".toLowerCase())) {

				// Unlike the list branches, the offer details screen gets the raw URL that follows
				// "url=".
				final String myUrl = extractUrl(url);

				Intent intent = CashRewardsOfferDetailsActivity.getCreationIntent(_context, myUrl);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardInnerOfferDetails".toLowerCase())) {

				String offerID = extractParameter(url, "offerID");

				Intent intent = CashRewardsActivity.getCreationIntent(_context, CashRewardsActivity.OFFERS_DETAILS_CONTEXT, offerID);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardPopUp".toLowerCase())) { // cashRewardPopUp

				final String myUrl = extractUrl(url);
				// The dialog is kept in the static slot so that a later closePopUp URL can dismiss
				// it. Opening another one replaces the reference without dismissing the previous
				// dialog.
				CashRewardDialog dialog = new CashRewardDialog(_context, myUrl);
				// Overwrites any earlier reference without dismissing that dialog.
				_dialog = dialog;
				dialog.show();
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/showCashRewardNativePopUp".toLowerCase())) { // cashRewardNativePopUp

				Intent intent = CashRewardsNativeActivity.getCreationIntent(_context);
				_context.startActivity(intent);
				doneAction = true;

			} else if (url.toLowerCase().contains("/interupt/closePopUp".toLowerCase())) { // closePopUp
				// With no open dialog recorded, this does nothing but still counts as handled.
				// Clearing the slot keeps a second close from dismissing the same dialog twice.
				if (_dialog != null) {
					_dialog.dismiss();
					_dialog = null;
				}
				doneAction = true;

			} else {
				// Unmatched URLs return false, so the WebView loads them normally.
				ClientLog.d(LOG_TAG, "interupt not catched, returning false");
			}
		}

		// false is returned only for a null URL, an unmatched URL, or a handler that declined it.
		return doneAction;
	}
	
	/**
	 * Returns null when the host activity does not implement Reportable or gives no name.
	 * reportAndAction then leaves the event name without a prefix.
	 */
	private String getBatchSreenReportName(){

		String tmp = null;
		
		if (_context instanceof Reportable) {
			Reportable reportable = (Reportable) _context;
			tmp = reportable.getBatchReportScreenName();
		}
		return tmp;
	}
	
	/**
	 * Fallback order: the URL's trackingID parameter, then the Trackable host's ID, then the
	 * Reportable host's batch ID. Each later source is tried only while the result is still empty.
	 */
	private String getTrackingId(String url) {
		String trackingId = extractParameter(url, "trackingID");
		// extractParameter gives "" when the key is absent, so TextUtils.isEmpty covers both the
		// missing and the empty case.
		if (TextUtils.isEmpty(trackingId) && _context instanceof Trackable) {
			Trackable trackable = (Trackable) _context;
			trackingId = trackable.getTrackingID();
		}
		
		// try from batch
		if(TextUtils.isEmpty(trackingId) && _context instanceof Reportable){
			// The batch ID replaces the result only when it is non-empty, so an empty value from
			// an earlier step is kept.
			Reportable reportable = (Reportable) _context;
			String tmp = reportable.getBatchReportTrackingId();
			if(!TextUtils.isEmpty(tmp)){
				trackingId = tmp;
			}
		}
		return trackingId;
	}
	
	/**
	 * Static helper for landing pages. A non-empty URL yields a file name built from the provider
	 * ID and that URL. Otherwise the name comes from the provider's landing-page bean in the
	 * marketing data, or null when there is none.
	 */
	public static String getLocalFileNameForLanding(String url, String providerId, AbstractActivity ctx, MarketingDataBean marketingDataBean) {
		String localFileName = null;

		// TextUtils.isEmpty treats both null and "" as empty, so both take the marketing-data
		// path.
		if (!TextUtils.isEmpty(url)) {
			localFileName = WebReourcesUtil.createFileName(providerId, url);
		} else {

			WebResourceBean bean = getLandingPageBean(providerId, ctx, marketingDataBean);
			if (bean != null) {
				localFileName = bean.getLocalFileName();
			}
		}

		return localFileName;
	}

	/**
	 * Null when no marketing data is supplied. Otherwise whatever the bean returns for the
	 * provider ID, which may itself be null.
	 */
	private static WebResourceBean getLandingPageBean(String providerId, AbstractActivity ctx, MarketingDataBean marketingDataBean) {
		WebResourceBean webResourceBean = null;

		if (marketingDataBean != null) {
			webResourceBean = marketingDataBean.getLandingPageBean(providerId);
		}

		return webResourceBean;
	}

	/**
	 * Account details hosts open the path inside a new details screen under the common server.
	 * Every other host hands the URL to an external viewer.
	 */
	private void showUrlView(final String requestedUrl) {

		ClientLog.d(LOG_TAG, "showUrlView requestedUrl=" + requestedUrl);
		// Inside account details, requestedUrl is treated as a path relative to
		// LoginManager.commonServer, not as a full URL.
		if (_context instanceof PIAAccountDetailsActivity) {
			String accountId = "";

			String category = "finance";

			ClientLog.d(LOG_TAG, "accountId=" + accountId);

			// Always uses category "finance" and an empty account ID.
			Intent intent = PIAAccountDetailsActivity.getCreationIntent(_context, LoginManager.commonServer + requestedUrl, category,
					accountId);
			_context.startActivity(intent);
		} else {
			// Here requestedUrl must be a full URI that some installed app can view.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestedUrl));
			_context.startActivity(intent);
		}
	}

	/**
	 * extractParameter never returns null, so correctMessage always gets a string. An absent
	 * message becomes "".
	 */
	private static String extractMessage(String url) {
		String message = extractParameter(url, "message");
		String correctedMessage = correctMessage(message);
		return correctedMessage;
	}

	/**
	 * Each "__" is replaced by a space. Example: "Bill__is__due" becomes "Bill is due". replaceAll
	 * treats "__" as a regex, which matches the literal pair.
	 */
	private static String correctMessage(String message) {
		String correctedMessage = message.replaceAll("__", " ");
		return correctedMessage;
	}

	/**
	 * Takes everything after the first "url=" to the end of the string. When "url=" is absent,
	 * indexOf gives -1, so startIndex is -1+4=3 and the text from index 3 on is returned.
	 */
	public static String extractUrl(String url) {
		String URL = "url=";
		// The 4-character length of "url=" is added so the value starts just after the "=".
		int startIndex = url.indexOf(URL) + URL.length();
		int endIndex = url.length();
		String value = url.substring(startIndex, endIndex);

		return value;
	}

	/**
	 * Keyed variant: returns null, not a partial string, when urlKey= is absent. Otherwise it
	 * returns the rest of the string, including any later "&" parameters.
	 */
	public static String extractUrl(String url, String urlKey) {
		String URL = urlKey + "=";
		int startIndex = url.indexOf(URL);
		String value = null;

		// Only a found key moves startIndex past "key=". Without one, value stays null.
		if (startIndex >= 0) {
			startIndex += URL.length();
			int endIndex = url.length();
			value = url.substring(startIndex, endIndex);
		}

		return value;
	}

	private static String extractRegistrationKey(String url) {

		return extractParameter(url, "registrationKey");
	}

	/**
	 * The value runs from after the first "name=" to the next "&" or the end. The search is a
	 * plain substring match, so "name=" inside a longer parameter name also matches. Example: for
	 * "a?x=1&y=2" and name "x", the value starts at index 4 and ends at the "&" at index 5, giving
	 * "1". Absent keys give "", and values are not URL-decoded.
	 */
	public static String extractParameter(String url, String name) {
		String key = name + "=";

		// indexOf finds the first occurrence only, so a repeated parameter yields its first value.
		int startIndex = url.indexOf(key);
		String value = "";
		if (startIndex != -1) {
			startIndex += key.length();
			// The search for "&" starts after the key, so an "&" earlier in the URL cannot end the
			// value too soon.
			int endIndex = url.indexOf("&", startIndex);
			if (endIndex == -1) {
				endIndex = url.length();
			}
			value = url.substring(startIndex, endIndex);
		}
		return value;
	}

	/**
	 * Same as the two-argument form, except that the value ends at the given separator character
	 * instead of "&".
	 */
	public static String extractParameter(String url, String name, char seperator) {
		String key = name + "=";

		int startIndex = url.indexOf(key);
		String value = "";
		if (startIndex != -1) {
			startIndex += key.length();
			// A missing separator makes the value run to the end of the string.
			int endIndex = url.indexOf(seperator, startIndex);
			if (endIndex == -1) {
				endIndex = url.length();
			}
			value = url.substring(startIndex, endIndex);
		}
		return value;
	}

	/**
	 * Returns true unless the interrupt contains "/interupt/SetReminderOrLink", ignoring case.
	 * interupt must not be null, since toLowerCase is called on it.
	 */
	public static boolean shouldDismiss(String interupt) {
		boolean ret = true;

		// ret starts as true, so the non-short-circuit & reduces to the negated contains test.
		ret = ret & !interupt.toLowerCase().contains("/interupt/SetReminderOrLink".toLowerCase());

		return ret;
	}

	/**
	 * Walks the URL repeatedly. It finds "dataKey", reads its value up to "&", then reads the
	 * first "dataValue=" after that point. Only pairs with both parts non-empty are stored, and a
	 * repeated key keeps its last value. Example: "x?dataKey=a&dataValue=1" finds dataKey at 2,
	 * reads "a", sets postion=0+2+1+1=4, reads "1" from index 4 on, moves startIndex to 4+1+1=6,
	 * finds no further "dataKey" and returns {a=1}.
	 */
	public LinkedHashMap<String, String> extractAdditionalDataValues(String url) {
		String dataKey = "dataKey";
		String dataValueParam = "dataValue";

		LinkedHashMap<String, String> additionalValues = new LinkedHashMap<String, String>();
		String dataKeyValue = "";
		String dataValueValue = "";

		int dataIndex = 0;
		int startIndex = 0;
		int postion = 0;

		// The loop ends only when indexOf returns -1 for the remaining text.
		while (dataIndex > -1) {
			// The search is relative to startIndex, so dataIndex is an offset within the remaining
			// substring, not within the whole URL.
			dataIndex = url.substring(startIndex).indexOf(dataKey);

			// Only strictly positive offsets are processed as a match.
			if (dataIndex > 0) {
				// take formatted data
				dataKeyValue = extractParameter(url.substring(startIndex + dataIndex), dataKey);
				// postion is where the dataValue search starts. That search finds the first
				// "dataValue=" at or after this index.
				postion = startIndex + dataIndex + dataKeyValue.length() + 1;
				// Reads the value up to the next "&" or the end of the URL.
				dataValueValue = extractParameter(url.substring(postion), dataValueParam);

				// update indexer
				startIndex = +postion + dataValueValue.length() + 1;

				// add to hash map
				if (!TextUtils.isEmpty(dataKeyValue) && !TextUtils.isEmpty(dataValueValue)) {
					// put replaces any earlier value stored for the same key.
					additionalValues.put(dataKeyValue, dataValueValue);
				}

			}

		}

		// Empty when the URL holds no complete pairs. The caller merges it into the report
		// properties.
		return additionalValues;
	}

	/**
	 * Returns this so it can be chained onto construction, for example new
	 * WebViewInteruptClient(activity).setScreenName(name).
	 */
	public WebViewInteruptClient setScreenName(String screenName) {
		_screenName = screenName;
		return this;

	}

}
