/*
 * Wraps the app's server endpoints so each request is one method call. Each method builds an
 * Apache HttpClient GET, POST or PUT against LoginManager.commonServer with the user agent from
 * PIASettingsManager and encodes its parameters. It then hands the request and a ServiceCaller to
 * a NetworkManager runner, which reports back through that caller. Most bodies are built by
 * joining addParam pieces, which drop null or empty values; the rest use UrlEncodedFormEntity,
 * which encodes each pair itself. A single lazily created instance holds the application context
 * that instance methods use when no context is passed in. Some flows chain requests: card entry
 * loads marketing data and may fetch a hosted URL first, isRunning re-polls through the Handler,
 * and RefreshEndCaller follows a refresh with a touch-time fetch.
 */
package com.elrezo.android.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Entity;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Failure;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ProvidersListParserCaller;
import com.elrezo.android.data.user.AccountData;
import com.elrezo.android.data.user.UserData;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubEditData;
import com.elrezo.check.billpay.paymentHub.PaymentHubPreFetch;
import com.elrezo.check.creditscore.CreditScoreBean;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.marketing.MarketingDataBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class APIManager {
	
	/**
	 * Tag for every ClientLog call in the class, including the static methods and the anonymous
	 * callbacks.
	 */
	private static final String LOG_TAG = "APIManager";
	
	/**
	 * Shared formatter for every date sent to the server (schedule dates and due dates): two-digit
	 * month, day and year joined by slashes. The formatted text then passes through addParam, so
	 * each slash reaches the server URL-encoded as %2F.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy");
	/**
	 * Volatile so that the double-checked locking in getInstance never lets another thread see a
	 * reference to a half-built instance. It stays null until the first getInstance call.
	 */
	private static volatile APIManager _instance = null;

	/**
	 * Path segment placed after "/api/" in every partner API URL built here. For example,
	 * getProviderInfo with providerID "17" requests commonServer + "/api/android/provider/17".
	 */
	public static final String PARTNER_ID = "android";
	
	/**
	 * Application context stored by the constructor. Instance methods that take no context
	 * argument use it to build the user agent, look up NetworkManager and reach DataProvider.
	 */
	private Context _context;

	

	/**
	 * Creates the instance on first use. The outer null check skips locking once the instance
	 * exists. The inner check, made under the class lock, stops two threads that both saw null
	 * from each building one. Only the first caller's context is used, and it is reduced to the
	 * application context so the instance never holds an activity; context arguments on later
	 * calls are ignored.
	 */
	public static APIManager getInstance(Context context)
	{
		if(_instance == null)
		{
			synchronized (APIManager.class) 
			{
				if(_instance == null)
				{
					_instance = new APIManager(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Private, so the only way to get an instance is getInstance, which passes an application
	 * context.
	 */
	private APIManager(Context context)
	{
		this.setContext(context);
	}
	    	
    /**
     * Sends raw JPEG bytes as the body of a PUT, with the quality value in the query string:
     * quality 80 gives ".../uploadOscarBill.htm?quality=80". The entity's content type is set to
     * image/jpeg before it is attached. The request runs through runUrl together with the given
     * LoginManager and the same positional flags as oscarSetAdditionalData.
     */
    public void uploadOscarBill(final Handler handler, LoginManager loginManager, ServiceCaller caller, byte[] jpg, int quality)
    {
    	HttpPut putMethod = NetworkManager.createPutRequest(LoginManager.commonServer  + "/mobile/finance/uploadOscarBill.htm?quality=" + quality, APIManager.getUserAgent(this.getContext()));
		ByteArrayEntity bae = new ByteArrayEntity(jpg);
		bae.setContentType("image/jpeg");
		try {
			putMethod.setEntity(bae);
		} catch (Exception e) {
			caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		NetworkManager.getInstance(this.getContext()).runUrl(this.getContext(), handler, putMethod, 0, "status-code", "ok", caller, loginManager, false, false, true, -1, false);

    }

    /**
     * Form-posts the four identifiers with UrlEncodedFormEntity, which encodes names and values
     * itself, so raw values are passed in. The list's initial capacity of 1 is only a sizing hint;
     * it grows to hold the four pairs.
     */
    public void oscarSetAdditionalData(Handler handler, LoginManager loginManager, String accountID, String subAccountID, String accountNumber, String referenceID, ServiceCaller caller)
    {
    	HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer + "/mobile/finance/oscar/setAdditionalData.htm", getUserAgent(getContext()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("accountID", accountID));
		nameValuePairs.add(new BasicNameValuePair("subAccountID", subAccountID));
		nameValuePairs.add(new BasicNameValuePair("accountNumber", accountNumber));
		nameValuePairs.add(new BasicNameValuePair("referenceID", referenceID));

		try {
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		NetworkManager.getInstance(getContext()).runUrl(getContext(), handler, postMethod, 0, "status-code", "ok", caller, loginManager, false, false, true, -1, false);
    }

    /**
     * Ends the session with a plain GET that has no parameters. Null is passed for both the
     * element name and the value, where most calls here pass a "status-code" pair.
     */
    public void logout(Handler handler, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "logout started");
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/logout.htm",APIManager.getUserAgent(this.getContext()));
		NetworkManager.getInstance(getContext()).runUrlForeGround(this.getContext(), handler, getMethod, null , null , caller, false, false);
	}
    
    /**
     * Posts the app ID, device ID, the id as decimal text (3 becomes "3") and both referral
     * strings. The request goes through runUrl with a null LoginManager. The debug messages name a
     * different screen than this method.
     */
    public void getTest(Handler handler,ServiceCaller caller,int id,String referral, String appsFlyerReferral)
	{
		ClientLog.d(LOG_TAG, "setSignupLoginScreen started");
		String url = LoginManager.commonServer  + "/mobile/getTests.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(this.getContext()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("appID", PIASettingsManager.getInstance().getAppId()));
		nameValuePairs.add(new BasicNameValuePair("deviceID", SettingsManager.getDeviceID(this.getContext())));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
		nameValuePairs.add(new BasicNameValuePair("referral", referral));
        nameValuePairs.add(new BasicNameValuePair("appsFlyerReferral", appsFlyerReferral));
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		ClientLog.d(LOG_TAG, "getTest url is " + url);

        NetworkManager.getInstance(getContext()).runUrl(this.getContext(), handler, postMethod, 0, null, null, caller, null, true, false, true, 4500, false);
	}

	/**
	 * Builds form pairs for the payment method and the bill account. validationID is added only
	 * when TextUtils.isEmpty is false, so a null or "" value leaves that key out entirely. The
	 * runner gets "status-code"/"ok", and the caller is typed for a String result.
	 */
	public void validateCreditCardNumberStripe(Handler handler, ServiceCaller<String> caller, String paymentMethodAccountID, String paymentMethodSubAccountID, String accountID, String subAccountID, String validationID) {
        HttpPost postMethod = NetworkManager.getInstance(getContext()).createPostRequest(LoginManager.commonServer + "/billpayment/validateCreditCardNumberStripe.htm");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("paymentMethodAccountID", paymentMethodAccountID));
        nameValuePairs.add(new BasicNameValuePair("paymentMethodSubAccountID", paymentMethodSubAccountID));
        nameValuePairs.add(new BasicNameValuePair("accountID", accountID));
        nameValuePairs.add(new BasicNameValuePair("subAccountID", subAccountID));


        if (!TextUtils.isEmpty(validationID)) {
            nameValuePairs.add(new BasicNameValuePair("validationID", validationID));
        }
        try {
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (Exception e) {
            caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
            ClientLog.e(LOG_TAG, "Error: ", e);
        }
        NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
    }

    /**
     * Sends one "accountData" pair per account, each holding that account's JSON, so the same key
     * repeats once per account. An empty account list sends only the five telephony fields.
     * Nothing is reported back: runUrl gets null for both handler and caller, and an entity error
     * is only logged.
     */
    public void saveUserData(UserData userData) {
        HttpPost postMethod = NetworkManager.getInstance(getContext()).createPostRequest(LoginManager.commonServer + "/mobile/saveUserData.htm");
        List<NameValuePair> nameValuePairs = new LinkedList<>();

        for (AccountData account : userData.getUserAccounts()) {
            nameValuePairs.add(new BasicNameValuePair("accountData", account.toJson()));
        }

        nameValuePairs.add(new BasicNameValuePair("deviceID", userData.getTelephonyServicesData().getDeviceId()));
        nameValuePairs.add(new BasicNameValuePair("phoneNumber", userData.getTelephonyServicesData().getPhoneNumber()));
        nameValuePairs.add(new BasicNameValuePair("simOperatorName", userData.getTelephonyServicesData().getSimOperatorName()));
        nameValuePairs.add(new BasicNameValuePair("simSerialNumber", userData.getTelephonyServicesData().getSimSerialNumber()));
        nameValuePairs.add(new BasicNameValuePair("subscriberId", userData.getTelephonyServicesData().getSubscriberId()));

        try {
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error: ", e);
        }
        NetworkManager.getInstance(getContext()).runUrl(getContext(), null, postMethod, null, null, null, false, false);
    }

    /**
     * Liveness token that implements Entity. It starts active and kill() switches it to inactive.
     * No method switches it back, so each instance can mark the end of only one operation.
     */
    public static class OperationAliveEntity implements Entity
	{
		private boolean _isActive = true;

		public boolean isActive()
		{
			return _isActive;
		}
		
		public void kill()
		{
			_isActive = false;
		}
	}

    
	/**
	 * Posts the new username and password under the j_username and j_password keys, along with the
	 * app ID and version code. The runner gets "status-code"/"success-created" instead of "ok".
	 */
	public void updateUserCredentials(Handler handler,String newUsername, String password,ServiceCaller<Object> caller)
	{
		HttpPost postMethod = NetworkManager.getInstance(getContext()).createPostRequest(LoginManager.commonServer +  "/api/iphone/user/change");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("appID", SettingsManager.CONSTANTS.APP_ID));
		nameValuePairs.add(new BasicNameValuePair("ionceVersionCode", String.valueOf(PIASettingsManager.getInstance().getVersionCode())));
		nameValuePairs.add(new BasicNameValuePair("j_username", newUsername));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));

		try {
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "success-created", caller, false, false);	
	}

	/**
	 * Runs through the activity's own NetworkManager, with the activity as context, instead of the
	 * stored application context. The GET has a fixed query and no parameters of its own.
	 */
	public void verifyMail(AbstractActivity context, Handler handler, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "verifyMail started");
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer + "/mobile/offer.htm?id=200", getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, null, null, caller, false, false);
	}
	
    /**
     * The body is a raw string of addParam pieces. If accountID is null or empty the first piece
     * is "", so the body starts with "&subAccountID=..."; if both values are empty the body is
     * empty. The runner gets "status-code"/"status-ok", the form used by the /api/ endpoints here.
     */
    public void getUserPaymentProfile(CheckApplication myApplication, Handler handler, String accountID, String subAccountId, ServiceCaller caller)
    {
    	ClientLog.d(LOG_TAG, "getUserPaymentProfile with accountID=" + accountID + " subAccountId=" + subAccountId);
    	HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer + "/api/" + PARTNER_ID + "/bill/getUserPaymentProfile", 
    			PIASettingsManager.getInstance().getUserAgent(myApplication));
    	
    	
    	String requestBody = addParam("accountID=",accountID);
    	requestBody += addParam("&subAccountID=",subAccountId);
    	StringEntity se = null;
    	try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
        postMethod.setEntity(se);
        myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, postMethod, "status-code", "status-ok", caller, false, false);
    }
    
    /**
     * Builds the payment body from eleven optional fields, and addParam drops each null or empty
     * one. billAmount is turned into text by Double.toString, so 12.5 is sent as "12.5" and 100 as
     * "100.0". A null scheduleDate means no scheduleDate key at all. The request goes through
     * runUrl with a null LoginManager rather than runUrlForeGround.
     */
    public void makePayment(Handler handler, String AccountID, String SubAccountID,
			String paymentMethodAccountID, String paymentMethodSubAccountID, Double billAmount, ServiceCaller caller, String paymentDescription, String trackingId,String cutoffTimestamp, String paymentType, Calendar scheduleDate, String feeAmount) {

		String url = LoginManager.commonServer + "/billpayment/makePayment.htm";

		HttpPost postMethod = NetworkManager.createPostRequest(url, PIASettingsManager.getInstance().getUserAgent(getContext()));

        //override trackingId with the ONE ux tracking id if exists
        String oneuxTrackingId = PIASettingsManager.getString(getContext(),"ONE_UX_TRACKING");
        // A non-empty value stored under ONE_UX_TRACKING replaces the trackingId argument; an
        // empty or missing one leaves the argument as passed. updateAndGetPaymentHubData applies
        // the same override.
        if(!TextUtils.isEmpty(oneuxTrackingId)){
            trackingId = oneuxTrackingId;
        }
        // A null Calendar stays null here, so addParam leaves the scheduleDate key out. Otherwise
        // the date is formatted with the shared DATE_FORMAT.
        String scheduleDateStr = scheduleDate == null ? null : DATE_FORMAT.format(scheduleDate.getTime());

        String requestBody = addParam("billAccountID=",AccountID);
        requestBody += addParam("&billSubAccountID=",SubAccountID);
        requestBody += addParam("&paymentMethodAccountID=",paymentMethodAccountID);
        requestBody += addParam("&paymentMethodSubAccountID=",paymentMethodSubAccountID);
        requestBody += addParam("&billAmount=",billAmount);
		requestBody += addParam("&trackingID=",trackingId);
		requestBody += addParam("&paymentDescription=",paymentDescription);
		requestBody += addParam("&cutoffTimestamp=",cutoffTimestamp);
        requestBody += addParam("&scheduleDate=", scheduleDateStr);
		requestBody += addParam("&paymentType=",paymentType);
		requestBody += addParam("&serviceFeeAmount=",feeAmount);

		ClientLog.d(LOG_TAG, "makePayment with requestBody=" + requestBody);

        StringEntity se = null;
        try {
            se = new StringEntity(requestBody);
        } catch (UnsupportedEncodingException e) {
            ClientLog.e(LOG_TAG,"Error!",e);
        }
		postMethod.setEntity(se);
		
		NetworkManager.getInstance(getContext()).runUrl(getContext(), handler, postMethod, 0, "status-code", "ok", caller, null, false, false, true, -1,false);
	}
    
	/**
	 * The PaymentHubPreFetch cache is cleared before the request is even built, so it is cleared
	 * whether or not the cancel succeeds. The runner gets "status-code"/"cancelled" instead of
	 * "ok".
	 */
	public void cancelPayment(CheckApplication context, Handler handler, String refID, ServiceCaller caller) {
        PaymentHubPreFetch.getInstance(context).clearCache();
        String url = LoginManager.commonServer + "/billpayment/cancelPayment.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, PIASettingsManager.getInstance().getUserAgent(context));

        String requestBody = addParam("referenceID=",refID);

		ClientLog.d(LOG_TAG, "cancelPayment with requestBody=" + requestBody);

        StringEntity se = null;
        try {
            se = new StringEntity(requestBody);
        } catch (UnsupportedEncodingException e) {
            ClientLog.e(LOG_TAG,"Error!",e);
        }
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "cancelled", caller, false, false);
	}

	/**
	 * Parameters go in the query string after a trailing "?". With accountID "5" and category
	 * "bank" the URL ends "?accountID=5&accountCategory=bank". A null accountID leaves
	 * "?&accountCategory=bank", and if both are null the URL ends in a bare "?".
	 */
	public void getAccountStatistics(CheckApplication context, Handler handler,
			String accountID,String accountCategory, ServiceCaller caller) {
		String url = LoginManager.commonServer + "/getAccountStatistics.htm?";
		url += addParam("accountID=" , accountID);
		url += addParam("&accountCategory=",accountCategory);
		HttpGet getMethod = NetworkManager.createGetRequest(url, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * Requests an absolute URL supplied by the caller, with no server prefix added. The caller is
	 * typed for an InputStream, and the last flag passed to runUrlForeGround is true here, while
	 * the other foreground calls in this class pass false.
	 */
	public void getRawDataByGetRequest(Handler handler, String fetchUrl, ServiceCaller<InputStream> caller)
	{
		HttpGet getMethod = NetworkManager.createGetRequest(fetchUrl, PIASettingsManager.getInstance().getUserAgent(getContext()));
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, getMethod, null, null, caller, false, true);
	}

	/**
	 * Static, so it needs no instance or stored context. providerID is joined into the path
	 * without encoding, so it must already be URL-safe.
	 */
	public static void getProviderInfo(CheckApplication context , Handler handler, String providerID , ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/provider/" + providerID;
		HttpGet getMethod = NetworkManager.createGetRequest(url, PIASettingsManager.getInstance().getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "status-ok", caller, false, false);
	}

	/**
	 * optIn boxes to a non-null Boolean, so addParam never drops it and the body is always exactly
	 * "optIn=true" or "optIn=false".
	 */
	public static void configFileCabinet(PIAApplication context, Handler handler, ServiceCaller caller, boolean optIn) {
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/mobile/bills/configFileCabinet.htm",PIASettingsManager.getInstance().getUserAgent(context));

		String requestBody = addParam("optIn=",optIn);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code","ok", caller, false, false);
	}	
	
	/**
	 * The body uses snake_case keys such as product_code and account_num, and every value is
	 * optional through addParam. The runner gets the pair "responseCode"/"0" instead of a
	 * status-code pair.
	 */
	public void addPaymentBiller(CheckApplication context, Handler handler, String accountID,
			String subAccountId, String accountNumber, String phoneNumber,
			String password, String mobileNumber, String socialSecNumber,
			String productCode, String nickName, ServiceCaller caller) {
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/paybill/addPaymentBiller.htm",PIASettingsManager.getInstance().getUserAgent(context));

		String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountId);
		requestBody += addParam("&product_code=",productCode);
		requestBody += addParam("&nick_name=",nickName);
		requestBody += addParam("&home_phone_number=",phoneNumber);
		requestBody += addParam("&password=",password);
		requestBody += addParam("&account_num=",accountNumber);
		requestBody += addParam("&socail_security_number=",socialSecNumber);
		requestBody += addParam("&mobile_phone_number=",mobileNumber);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "responseCode","0", caller, false, false);
	}
	
	/**
	 * Posts a bank routing number and account number along with the bill account pair, all
	 * optional.
	 */
	public void addPaymentMethod(CheckApplication context, Handler handler, String accountId, String subAccountId,
			String routingNumber, String accountNumber, String nickname, ServiceCaller caller) {
		
		ClientLog.d(LOG_TAG,"addPaymentMethod with routingNumber=" + routingNumber + " accountNumber=" + accountNumber + " nickname=" + nickname + " subAccountId=" + subAccountId);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/addNewPaymentMethod.htm",PIASettingsManager.getInstance().getUserAgent(context));

		String requestBody = addParam("routingNumber=",routingNumber);
		String prefix = "";
		// Only method here that adjusts its second separator. When routingNumber is null or empty
		// the body is still empty at this point, so accountNumber is written without a leading
		// "&". For example, routing null and account "123" give "accountNumber=123&accountID=...".
		// The later keys still carry "&", so an empty account number leaves a leading "&".
		if(!TextUtils.isEmpty(requestBody)){
			prefix="&";
		}
		requestBody += addParam(prefix + "accountNumber=",accountNumber);
		requestBody += addParam("&accountID=",accountId);
		requestBody += addParam("&subAccountID=",subAccountId);
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code","ok", caller, false, false);
	}
	
	
	/**
	 * Posts the reference id and biller account id to the credit card payment status endpoint,
	 * using the stored application context for the user agent and the runner.
	 */
	public void startCCIsRunning(Handler handler, String billerAccountId, String referenceId, ServiceCaller caller) {
		ClientLog.d(LOG_TAG,"startCCIsRunning with billerAccountId=" + billerAccountId + " referenceId=" + referenceId);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/getCreditCardPaymentStatus.htm",PIASettingsManager.getInstance().getUserAgent(getContext()));

		String requestBody = addParam("referenceId=",referenceId);
		requestBody += addParam("&billerAccountId=",billerAccountId);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * Chooses how to submit only a card security code. Marketing data is loaded from DataProvider
	 * first. If it is null or reports isOmegaEnabled, the hosted-URL path in
	 * addCreditCardOmegaRedirect is taken; otherwise the code is posted straight to
	 * setCreditCardDetails.htm. The failure override calls success(null), so a failed
	 * marketing-data load also takes the hosted path and never reaches caller.
	 */
	public void addCreditCard(final PIAApplication context, final Handler handler, final String accountId, final String subAccountId,
			final String ccCvv, final ServiceCaller caller) {
		
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>()
		{
			@Override
			public void success(MarketingDataBean marketingDataBean)
			{
				if((marketingDataBean==null) || (marketingDataBean.isOmegaEnabled()))
				{
					addCreditCardOmegaRedirect(context, handler, accountId, subAccountId, ccCvv, caller);
				}
				else
				{
					String url = LoginManager.commonServer + "/billpayment/setCreditCardDetails.htm";
					addCreditCard(context, handler, accountId, subAccountId, ccCvv, caller, url);
				}
			}
			
			@Override
			public void failure(Object status, String message)
			{
				success(null);
			}
		};
		DataProvider.getInstance(context).getData(Urls.MARKETING_DATA, dataCaller, false);
	}
	/**
	 * Two steps: first ask the server for a target URL (the partial variant, since isCvv is true),
	 * then post the CVV to that URL. A response without status-code "ok" and a url element becomes
	 * caller.failure with the raw response and the text "did not recieve url". Any other failure
	 * of the first step goes straight to caller.
	 */
	private void addCreditCardOmegaRedirect(final PIAApplication context, final Handler handler, final String accountId, final String subAccountId, final String ccCvv, final ServiceCaller caller) {
		ClientLog.d(LOG_TAG, "addCreditCardOmegaRedirect");
		ServiceCaller omegaCaller = new ServiceCaller() {
			
			@Override
			public void success(Object data) 
			{
				String url = getOmegaUrlFromData(data);
				if(url==null)
				{
					// Routing through this.failure keeps a single exit path, since this caller's
					// failure forwards to the outer caller.
					this.failure(data, "did not recieve url");
					return;
				}
				ClientLog.d(LOG_TAG, "addCreditCardOmegaRedirect url="+url);
				addCreditCard(context, handler, accountId, subAccountId, ccCvv, caller, url);
			}
			
			@Override
			public void failure(Object data, String description) 
			{
				ClientLog.d(LOG_TAG, "addCreditCardOmegaRedirect failure ");
				caller.failure(data, description); 
			}
		};
		boolean isCvv = true;
		addCreditCardGetOmegaUrl(context, handler, accountId, subAccountId, omegaCaller, isCvv);
	}

	/**
	 * Expects data to be the raw XML String of the first step. It returns the "url" element text
	 * only when the "status-code" element is exactly "ok", otherwise null, which both redirect
	 * callbacks treat as failure.
	 */
	private String getOmegaUrlFromData(Object data) 
	{
		String xml = (String) data;
		String url = null;
		String result = PlainXmlParser.getElementTextValue(xml, "status-code");
		if(result.equals("ok"))
		{
			url = PlainXmlParser.getElementTextValue(xml, "url");
		}
		return url;
	}

	/**
	 * Posts ccv, accountID and subAccountID to url. That URL is either the hosted one or
	 * setCreditCardDetails.htm, depending on the branch that called this method. Empty values are
	 * dropped by addParam.
	 */
	private void addCreditCard(PIAApplication context, Handler handler, String accountId, String subAccountId, String ccCvv, ServiceCaller caller, String url) 
	{
		ClientLog.d(LOG_TAG,"addCreditCard with accountId=" + accountId + " subAccountId=" + subAccountId);
		HttpPost postMethod = NetworkManager.createPostRequest(url,PIASettingsManager.getInstance().getUserAgent(context));

		String requestBody = addParam("ccv=",ccCvv);
		requestBody += addParam("&accountID=",accountId);
		requestBody += addParam("&subAccountID=",subAccountId);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code","ok", caller, false, false);
	}
	
	/**
	 * Full card entry version. It makes the same marketing-data decision as the CVV-only overload,
	 * and a failed load also falls to the hosted path. Its redirect, though, asks for the full
	 * rather than the partial card URL.
	 */
	public void addCreditCard(final CheckApplication context,final Handler handler, final String accountId, final String subAccountId,
			final String ccNumber, final String ccExpMonth, final String ccExpYear,
			final String ccCvv, final String firstName, final String lastName, final String street, final String city,
			final String state, final String zip, final String phone, final ServiceCaller caller) {
		
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>()
		{
			@Override
			public void success(MarketingDataBean marketingDataBean)
			{
				if((marketingDataBean==null) || (marketingDataBean.isOmegaEnabled()))
				{
					addCreditCardOmegaRedirect(context, handler, accountId, subAccountId, ccNumber, ccExpMonth, ccExpYear, ccCvv, firstName, 
							lastName, street, city, state, zip, phone, caller);
				}
				else
				{
					String url = LoginManager.commonServer + "/billpayment/setCreditCardDetails.htm";
					addCreditCard(context, handler, accountId, subAccountId, ccNumber, ccExpMonth, ccExpYear, ccCvv, firstName, 
							lastName, street, city, state, zip, phone, caller, url);
				}
			}
			
			@Override
			public void failure(Object status, String message)
			{
				success(null);
			}
		};
		DataProvider.getInstance(context).getData(Urls.MARKETING_DATA, dataCaller, false);
	}

	
	/**
	 * Same two-step flow as the CVV-only redirect, but isCvv is false, so getFullCCUrl.htm
	 * supplies the target. A missing URL is logged as a warning before caller.failure is called.
	 */
	private void addCreditCardOmegaRedirect(final CheckApplication context, final Handler handler, final String accountId, final String subAccountId,
			final String ccNumber, final String ccExpMonth, final String ccExpYear,
			final String ccCvv, final String firstName, final String lastName, final String street, final String city,
			final String state, final String zip, final String phone, final ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "addCreditCardOmegaRedirect");
		ServiceCaller omegaCaller = new ServiceCaller() {
			
			@Override
			public void success(Object data) 
			{
				String url = getOmegaUrlFromData(data);
				if(url==null)
				{
					ClientLog.w(LOG_TAG, "addCreditCardOmegaRedirect failure");
					this.failure(data,"did not recieve url");
					return;
				}
				ClientLog.d(LOG_TAG, "addCreditCardOmegaRedirect url="+url);
				addCreditCard(context, handler, accountId, subAccountId, ccNumber, ccExpMonth, ccExpYear, ccCvv, firstName, 
						lastName, street, city, state, zip, phone, caller, url);
			}
			
			@Override
			public void failure(Object data, String description) 
			{
				caller.failure(data, description); 
			}
		};
		boolean isCvv = false;
		addCreditCardGetOmegaUrl(context, handler, accountId, subAccountId, omegaCaller, isCvv);
	}
	
	/**
	 * Posts every card and billing field to url, and addParam drops each empty value. Because
	 * accountID comes first, an empty accountID makes the body start with "&subAccountID=".
	 */
	private void addCreditCard(CheckApplication context,Handler handler, String accountId, String subAccountId, String ccNumber, String ccExpMonth, String ccExpYear, String ccCvv, String firstName, String lastName, String street, String city,
			String state, String zip, String phone, ServiceCaller caller, String url)
	{
		ClientLog.d(LOG_TAG,"addCreditCard with ccExpMonth=" + ccExpMonth + " ccExpYear=" + ccExpYear
						+" accountId="+accountId+" subAccountId="+subAccountId+" firstName="+firstName+" lastName="+lastName
						+" street="+street+" city="+city+" state="+state+" zip="+zip+" phone="+phone);
		HttpPost postMethod = NetworkManager.createPostRequest(url,PIASettingsManager.getInstance().getUserAgent(context));

		String requestBody = addParam("accountID=",accountId);
		requestBody += addParam("&subAccountID=",subAccountId);
		requestBody += addParam("&firstName=",firstName);
		requestBody += addParam("&lastName=",lastName);
		requestBody += addParam("&zip=",zip);
		requestBody += addParam("&phone=",phone);
		requestBody += addParam("&streetAddress=",street);
		requestBody += addParam("&city=",city);
		requestBody += addParam("&state=",state);
		requestBody += addParam("&creditCardNumber=",ccNumber);
		requestBody += addParam("&expirationMonth=",ccExpMonth);
		requestBody += addParam("&expirationYear=",ccExpYear);
		requestBody += addParam("&ccv=",ccCvv);

		ClientLog.d(LOG_TAG,"request is POST : "+postMethod);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code","ok", caller, false, false);
	}
	

	/**
	 * isCvv selects the endpoint: true asks for the partial-card URL used by the CVV-only flow,
	 * false for the full-card one. Both post only accountID and subAccountID and pass the reply to
	 * the given caller, which extracts the URL with getOmegaUrlFromData.
	 */
	private void addCreditCardGetOmegaUrl(CheckApplication context, Handler handler, 
			String accountId, String subAccountId, ServiceCaller caller, boolean isCvv) 
	{
		String url = null;
		if(isCvv)
		{
			url = LoginManager.commonServer + "/omega/getPartialCCUrl.htm";
		}
		else
		{
			url = LoginManager.commonServer + "/omega/getFullCCUrl.htm";
		}
		ClientLog.d(LOG_TAG, "addCreditCardGetOmegaUrl url="+url);
		HttpPost postMethod = NetworkManager.createPostRequest(url,PIASettingsManager.getInstance().getUserAgent(context));

		String requestBody = addParam("accountID=",accountId);
		requestBody += addParam("&subAccountID=",subAccountId);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code","ok", caller, false, false);
	}

	/**
	 * Posts the user's and biller's contact details for an inquiry; all eight values are optional
	 * and dropped when null or empty.
	 */
	public void doLocalBillerInquire(Handler handler, String accountID, String subAccountID, String userFirstName, String userLastName, String userPhoneNumber, 
			String billerName, String billerEmail, String paymentDescription, ServiceCaller caller) 
	{
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/doLocalBillerInquire.htm",PIASettingsManager.getInstance().getUserAgent(getContext()));

		String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountID);
		requestBody += addParam("&userFirstName=",userFirstName);
		requestBody += addParam("&userLastName=",userLastName);
		requestBody += addParam("&userPhoneNumber=",userPhoneNumber);
		requestBody += addParam("&billerName=",billerName);
		requestBody += addParam("&billerEmail=",billerEmail);
		requestBody += addParam("&paymentDescription=",paymentDescription);
		
		ClientLog.d(LOG_TAG,"requestBody="+requestBody);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
    /**
     * Builds an inquiry from the account pair, the inquiry type and the model.
     */
    public void doBillerInquire(Handler handler, String accountID, String subAccountID, String inquiryType, String lookupFlowName, List<String> parameters, ServiceCaller caller, String model)
    {
		ClientLog.d(LOG_TAG,"doBillerInquire with accountID=" + accountID + " subAccountID=" + subAccountID + " inquiryType=" + inquiryType + " lookupFlowName=" + lookupFlowName);
		
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/doBillerInquire.htm",PIASettingsManager.getInstance().getUserAgent(getContext()));

    	String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountID);
		requestBody += addParam("&inquiryType=",inquiryType);
		requestBody += addParam("&model=", model);
		
		// lookupFlowName is added only when non-empty. addParam would drop an empty value anyway,
		// so this check only skips the call.
		if(lookupFlowName != null && lookupFlowName.length() != 0)
		{
			requestBody += addParam("&lookupFlowName=",lookupFlowName);
		}
		
		// Each entry is appended as-is, with no encoding and no separator, so callers must pass
		// strings already shaped like "&name=encodedValue". A null list adds nothing.
		if(parameters != null)
		{
			for(String param:parameters)
			{
				ClientLog.d(LOG_TAG,"param="+param);
				requestBody += param;
			}
		}
			
		ClientLog.d(LOG_TAG,"requestBody="+requestBody);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
	
	
	
	
	/**
	 * amountDue goes through Double.toString, so 49.99 is sent as "49.99". A null dueDate leaves
	 * the dueDate key out, and a null providerId makes the body start with "&model=".
	 */
	public void addNewAnonymousBiller(Handler handler, ServiceCaller<String> caller, String providerId, String model, Double amountDue, Calendar dueDate) {
		
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/addNewAnonymousBiller.htm",PIASettingsManager.getInstance().getUserAgent(getContext()));

		String dueDateParam = dueDate == null ? null : DATE_FORMAT.format(dueDate.getTime());
		String requestBody = addParam("providerId=",providerId);
		requestBody += addParam("&model=",model);
		requestBody += addParam("&amountDue=",amountDue);
		requestBody += addParam("&dueDate=",dueDateParam);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
	}

	/**
	 * Posts with no body at all; the endpoint takes no parameters.
	 */
	public void addGenericBills(Handler handler, ServiceCaller<String> caller) {
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/addGenericBills.htm",PIASettingsManager.getInstance().getUserAgent(getContext()));

		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
    /**
     * interval is an int, so it is always sent, even 0 as "interval=0". repeatType and a null
     * dueDate are left out when absent. The caller is the dedicated
     * UpdateAnonymouseDueDateServiceCaller type.
     */
    public void updateAnonymousBillerDueDate(Handler handler, UpdateAnonymouseDueDateServiceCaller caller, String accountID, String subAccountID, Calendar dueDate, int interval, String repeatType)
    {
    	HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/updateAnonymousBillerDueDate.htm",PIASettingsManager.getInstance().getUserAgent(getContext()));
    	
    	String dueDateParam = dueDate == null ? null : DATE_FORMAT.format(dueDate.getTime());
    	String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountID);
		requestBody += addParam("&dueDate=",dueDateParam);
		requestBody += addParam("&interval=", interval);
		requestBody += addParam("&repeatType=", repeatType);
		
		StringEntity se = null;
		ClientLog.d(LOG_TAG, "updateAnonymousBillerDueDate params are " + requestBody);
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "ok", caller, false, false);
    }
	
	/**
	 * Posts the bill account pair to clearBiller.htm through the given application's
	 * NetworkManager rather than the stored context.
	 */
	public void clearBiller(CheckApplication myApplication, Handler handler, ServiceCaller caller, String accountID, String subAccountID) {
		ClientLog.d(LOG_TAG,"clearBiller with accountID=" + accountID + " subAccountID=" + subAccountID);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/clearBiller.htm",PIASettingsManager.getInstance().getUserAgent(myApplication));

		String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountID);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, postMethod, "status-code","ok", caller, false, false);
	}
	
	/**
	 * Same request shape as clearBiller, aimed at the endpoint that clears a payment method.
	 */
	public void clearPaymentMethod(CheckApplication myApplication, Handler handler, ServiceCaller caller, String accountID, String subAccountID) {
		ClientLog.d(LOG_TAG,"clearPaymentMethod with accountID=" + accountID + " subAccountID=" + subAccountID);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/clearPaymentMethod.htm",PIASettingsManager.getInstance().getUserAgent(myApplication));

		String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountID);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, postMethod, "status-code","ok", caller, false, false);
	}

	/**
	 * routingNumber is joined into the path without encoding, so it must contain only URL-safe
	 * characters such as digits.
	 */
	public void verifyPaymentMethod(CheckApplication context, Handler handler, String routingNumber, ServiceCaller caller) {
		ClientLog.d(LOG_TAG,"verifyPaymentMethod with routingNumber=" + routingNumber);
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer + "/api/" + PARTNER_ID + "/bill/verifyPaymentMethod/" +routingNumber, 
				PIASettingsManager.getInstance().getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "status-ok", caller, false, false);
	}
    
	
	/**
	 * firstName is sent twice, under firstName and first_name; lastName, zip and phone are sent
	 * once each. All values are optional.
	 */
	public void updateUserPaymentProfile(CheckApplication myApplication,
			Handler handler, String firstName, String lastName, String phoneNumber, String zipCode, ServiceCaller caller) 
	{
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/setUserBillingConfiguration.htm",PIASettingsManager.getInstance().getUserAgent(myApplication));


		String requestBody = addParam("firstName=",firstName);
		requestBody += addParam("&lastName=",lastName);
		requestBody += addParam("&first_name=",firstName);
		requestBody += addParam("&zip=",zipCode);
		requestBody += addParam("&phone=",phoneNumber);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, postMethod, "status-code","ok", caller, false, false);
	}

	/**
	 * Validates a payment before it is made. The amount goes through Double.toString, so 20 is
	 * sent as "20.0", and a null amount drops billAmount.
	 */
	public void validatePayment(CheckApplication myApplication, Handler handler, String AccountID, String SubAccountID, String methodAccountId, String methodSubAccountId, Double amount, String validationId,
			ServiceCaller caller, String paymentType, boolean ignorePaymentMethod, Calendar scheduleDate, boolean paymentMethodNotConfigured) 
	{
		ClientLog.d(LOG_TAG,"validatePayment with billAccountID=" + AccountID + " billSubAccountID=" + SubAccountID + " paymentMethodAccountID=" + methodAccountId + 
				" paymentMethodSubAccountID=" + methodSubAccountId + " billAmount=" + amount);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/validatePaymentDetails.htm",PIASettingsManager.getInstance().getUserAgent(myApplication));

		String scheduleDateStr = scheduleDate == null ? null : DATE_FORMAT.format(scheduleDate.getTime());
    	String requestBody = addParam("billAccountID=",AccountID);
		requestBody += addParam("&billSubAccountID=",SubAccountID);
		requestBody += addParam("&paymentMethodAccountID=",methodAccountId);
		requestBody += addParam("&paymentMethodSubAccountID=",methodSubAccountId);
		requestBody += addParam("&billAmount=",amount);
		requestBody += addParam("&validationID=",validationId);
		requestBody += addParam("&paymentType=",paymentType);
		requestBody += addParam("&scheduleDate=", scheduleDateStr);
		// paymentMethodNotConfigured is a primitive boolean, so it is always sent as "true" or
		// "false".
		requestBody += addParam("&paymentMethodNotConfigured=", paymentMethodNotConfigured);

		// ignorePaymentMethod is added only when true, so false leaves the key out rather than
		// sending "false".
		if(ignorePaymentMethod){
			requestBody += addParam("&ignorePaymentMethod=", ignorePaymentMethod);
		}
		
		ClientLog.d(LOG_TAG, "validatePayment params are " + requestBody);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, postMethod, "status-code","ok", caller, false, false);
		
		ClientLog.d(LOG_TAG,"validatePayment ended");
	}

	
	/**
	 * Plain GET with no parameters; the runner gets "status-code"/"ok".
	 */
	public void optOutHandR(CheckApplication myApplication, Handler handler,
			ServiceCaller caller) {
		ClientLog.d(LOG_TAG,"optOutHandR");
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/hrBlock/optOut.htm",PIASettingsManager.getInstance().getUserAgent(myApplication));
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, getMethod, "status-code","ok", caller, false, false);
		ClientLog.d(LOG_TAG,"optOutHandR ended");
	}

	/**
	 * Same shape as optOutHandR, aimed at the app download endpoint.
	 */
	public void appDownloadHandR(CheckApplication myApplication, Handler handler,
			ServiceCaller caller) {
		ClientLog.d(LOG_TAG,"appDownloadHandR");
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/hrBlock/appDownload.htm",PIASettingsManager.getInstance().getUserAgent(myApplication));
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, getMethod, "status-code","ok", caller, false, false);
		ClientLog.d(LOG_TAG,"appDownloadHandR ended");
	}
	
	/**
	 * Passes null for the element name and value to runUrlForeGround, unlike most bill-payment
	 * calls here.
	 */
	public void verifyPaymentBiller(CheckApplication myApplication, Handler handler, String accountID, String subAccountId, ServiceCaller caller) {
		ClientLog.d(LOG_TAG,"verifyPaymentBiller with accountID=" + accountID + " subAccountId=" + subAccountId);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/bill/verifyPaymentBiller",PIASettingsManager.getInstance().getUserAgent(myApplication));
		
		String requestBody = addParam("accountID=",accountID);
		requestBody += addParam("&subAccountID=",subAccountId);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		myApplication.getNetworkManagerInstance().runUrlForeGround(myApplication, handler, postMethod, null, null, caller, false, false);
	}

	/**
	 * Sends the token under the key payment_token. Like verifyPaymentBiller, it passes no status
	 * pair to the runner.
	 */
	public void removePaymentMethod(CheckApplication app, Handler handler, String paymentToken, ServiceCaller caller) {
		ClientLog.d(LOG_TAG,"removePaymentMethod with paymentToken=" + paymentToken);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/bill/removePaymentMethod",
				PIASettingsManager.getInstance().getUserAgent(app));
		
		String requestBody = addParam("payment_token=",paymentToken);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		
		app.getNetworkManagerInstance().runUrlForeGround(app, handler, postMethod, null, null, caller, false, false);

	}
	
	
	/**
	 * Posts the current password as oldPassword together with the new username. The runner gets
	 * "status-code"/"success".
	 */
	public void setChangeEmail(AbstractActivity context, Handler handler, ServiceCaller caller, String password, String email)
	{
		ClientLog.d(LOG_TAG, "setChangeEmail started with email=" + email);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/mobile/changeUsername.htm",APIManager.getUserAgent(context));
		
		String requestBody = addParam("oldPassword=",password);
		requestBody += addParam("&newUsername=",email);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success", caller, false, false);
	}
	
	/**
	 * url is an absolute address supplied by the caller, and the activity's own NetworkManager
	 * runs it.
	 */
	public void getBuyGoldStatus(AbstractActivity context, Handler handler, ServiceCaller caller, String url)
	{
		HttpGet getMethod = context.getNetworkManagerInstance().createGetRequest(url, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "ok", caller, false, false);
	}


	/**
	 * Plain GET with no parameters through the activity's NetworkManager.
	 */
	public void cashRewardsGetPayoutSettings(AbstractActivity context, Handler handler, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/retail/getPayoutSettings.htm";
		HttpGet getMethod = context.getNetworkManagerInstance().createGetRequest(url, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * Passes UTF-8 explicitly to UrlEncodedFormEntity. The one-argument constructor used elsewhere
	 * in this class falls back to the library's default content charset.
	 */
	public void cashRewardsSetPayoutSettings(AbstractActivity context, Handler handler, ServiceCaller caller, String payPayEmail)
	{
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/retail/submitPayoutSettings.htm",APIManager.getUserAgent(context));
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("payoutEmail", payPayEmail));
		try
		{
			postMethod.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
		} 
		catch (UnsupportedEncodingException e1)
		{
			ClientLog.e(LOG_TAG,"Error!",e1);
		}
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "ok", caller, false, false);
	}


	/**
	 * Plain GET for the question list through the activity's NetworkManager.
	 */
	public void creditGuardGetQuestions(AbstractActivity context, Handler handler, ServiceCaller caller) 
	{
		String url = LoginManager.commonServer + "/creditGuard/getQuestions.htm";
		HttpGet getMethod = context.getNetworkManagerInstance().createGetRequest(url, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * The answers text is appended to the query without encoding, so the caller must pass it
	 * already URL-encoded.
	 */
	public void creditGuardSubmitQuestions(AbstractActivity context, Handler handler, ServiceCaller caller, String anwers) 
	{
		String url = LoginManager.commonServer + "/creditGuard/submitQuestions.htm";
		url += "?answers=" + anwers;
		HttpGet getMethod = context.getNetworkManagerInstance().createGetRequest(url, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * Identity fields use addParamWithEmptyValues, so every key is sent even when its value is "".
	 * userID and password pass through String.valueOf first. The card and billing block is sent
	 * only when the bean has no accountID; otherwise the account pair identifies the payment
	 * source. Social security number and birth date go through addParam and are dropped when
	 * empty.
	 */
	public void creditGuardActivateUser(AbstractActivity context, Handler handler, ServiceCaller caller, CreditScoreBean bean)
	{
		String url = LoginManager.commonServer + "/creditGuard/activateUser.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		
		// A StringBuilder gathers the pieces here, where most methods join Strings with +=; the
		// resulting text is the same.
		StringBuilder requestBody = new StringBuilder();
		requestBody.append(addParamWithEmptyValues("firstName=", bean.getFirstName()));
		requestBody.append(addParamWithEmptyValues("&lastName=", bean.getLastName()));
		requestBody.append(addParamWithEmptyValues("&currentStreet=", bean.getStreet()));
		requestBody.append(addParamWithEmptyValues("&currentCity=", bean.getCity()));
		requestBody.append(addParamWithEmptyValues("&currentState=", bean.getState()));
		requestBody.append(addParamWithEmptyValues("&currentZipCode=", bean.getZipCode()));
		requestBody.append(addParamWithEmptyValues("&userID=", String.valueOf(bean.getUserID())));
		requestBody.append(addParamWithEmptyValues("&password=", String.valueOf(bean.getPassword())));
		requestBody.append(addParamWithEmptyValues("&securityQuestion=", bean.getSecurityQuestion()));
		requestBody.append(addParamWithEmptyValues("&securityAnswer=", bean.getSecurityAnswer()));
		
		// An empty or null accountID means the card must be described in full, including billing
		// address and security code.
		if(TextUtils.isEmpty(bean.getAccountID()))
		{
			requestBody.append(addParamWithEmptyValues("&creditCardNumber=", bean.getCreditCardNumber()));
			requestBody.append(addParamWithEmptyValues("&expirationMonth=", bean.getCreditCardExpMonth()));
			requestBody.append(addParamWithEmptyValues("&expirationYear=", bean.getCreditCardExpYear()));
			requestBody.append(addParamWithEmptyValues("&securityCode=", bean.getCreditCardSecurityCode()));
			requestBody.append(addParamWithEmptyValues("&billingStreet=", bean.getBillingStreet()));
			requestBody.append(addParamWithEmptyValues("&billingCity=", bean.getBillingCity()));
			requestBody.append(addParamWithEmptyValues("&billingState=", bean.getBillingState()));
			requestBody.append(addParamWithEmptyValues("&billingZipCode=", bean.getBillingZipCode()));
		}
		else
		{
			requestBody.append(addParam("&accountID=", bean.getAccountID()));
			requestBody.append(addParam("&subAccountID=", bean.getSubAccountID()));
		}
		
		requestBody.append(addParam("&socialSecurityNumber=", bean.getSocialSecurityNumber()));
		requestBody.append(addParam("&birthDate=", bean.getDateOfBirth()));
		
		StringEntity se = null;
		try
		{
			se = new StringEntity(requestBody.toString());
		} 
		catch (UnsupportedEncodingException e)
		{
			ClientLog.e(LOG_TAG,"Error is creditGaurdActivateUser"+e);
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
	
	
	// creditGaurd
		public void creditGuardShortActivateUser(AbstractActivity context, Handler handler, ServiceCaller caller,CreditScoreBean bean) {
			// Shorter activation: it sends the name and current address but no user ID, password
			// or security question. Its card branch sends only number and expiry, with no security
			// code or billing address.
			String url = LoginManager.commonServer + "/creditGuard/shortActivateUser.htm";
			HttpPost postMethod = NetworkManager.createPostRequest(url,
					APIManager.getUserAgent(context));

			StringBuilder requestBody = new StringBuilder();
			requestBody.append(addParamWithEmptyValues("firstName=",
					bean.getFirstName()));
			requestBody.append(addParamWithEmptyValues("&lastName=",
					bean.getLastName()));
			requestBody.append(addParamWithEmptyValues("&currentStreet=",
					bean.getStreet()));
			requestBody.append(addParamWithEmptyValues("&currentCity=",
					bean.getCity()));
			requestBody.append(addParamWithEmptyValues("&currentState=",
					bean.getState()));
			requestBody.append(addParamWithEmptyValues("&currentZipCode=",
					bean.getZipCode()));

			// Each card field is replaced by "" when null, so addParamWithEmptyValues always gets
			// a non-null value to call toString on, and the key is still sent.
			if (TextUtils.isEmpty(bean.getAccountID())) {
				requestBody.append(addParamWithEmptyValues("&creditCardNumber=",
						(bean.getCreditCardNumber() != null ? bean.getCreditCardNumber(): "")));
				requestBody.append(addParamWithEmptyValues("&expirationMonth=",
						(bean.getCreditCardExpMonth() != null ? bean.getCreditCardExpMonth(): "")));
				requestBody.append(addParamWithEmptyValues("&expirationYear=",
						(bean.getCreditCardExpYear() != null ? bean.getCreditCardExpYear(): "")));
				
			} else {
				requestBody.append(addParam("&accountID=", bean.getAccountID()));
				requestBody.append(addParam("&subAccountID=",
						bean.getSubAccountID()));
			}

			requestBody.append(addParam("&socialSecurityNumber=",
					bean.getSocialSecurityNumber()));
					requestBody.append(addParam("&birthDate=",
							bean.getDateOfBirth()));

			StringEntity se = null;
			try {
				se = new StringEntity(requestBody.toString());
			} catch (UnsupportedEncodingException e) {
				ClientLog.e(LOG_TAG, "Error is creditGuardShortActivateUser" + e);
			}
			postMethod.setEntity(se);
			context.getNetworkManagerInstance().runUrlForeGround(context, handler,postMethod, "status-code", "ok", caller, false,false);
		}
	
	
	/**
	 * Posts the current password as oldPassword with the chosen question and answer. The runner
	 * gets "status-code"/"success".
	 */
	public void setSecurityAnswer(AbstractActivity context, Handler handler, ServiceCaller caller, String password, String question, String answer)
	{
		ClientLog.d(LOG_TAG, "setSecurityAnswer started");
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/mobile/setSecurityAnswer.htm",APIManager.getUserAgent(context));
		
		String requestBody = addParam("oldPassword=",password);
		requestBody += addParam("&securityQuestion=",question);
		requestBody += addParam("&securityAnswer=",answer);
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success", caller, false, false);
	}
	
	/**
	 * String.valueOf turns a null username into the text "null", so the query becomes
	 * "?username=null". addParamWithEmptyValues keeps an empty username as "?username=". This call
	 * passes true as the first flag, where most foreground calls pass false.
	 */
	public void recoverPassword(AbstractActivity context, Handler handler, ServiceCaller caller, String username)
	{
		String url = LoginManager.commonServer  + "/mobile/passwordRecoveryRequest.htm";
		url += addParamWithEmptyValues("?username=", String.valueOf(username));
		HttpGet getMethod = context.getNetworkManagerInstance().createGetRequest(url, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, null, null, caller, true, false);
	}

	/**
	 * Uses runUrlUnauthenticatedImmediate rather than the foreground runner, with no status pair.
	 * The caller is typed for a String result.
	 */
	public void userExists(Handler handler, String username, ServiceCaller<String> caller)
	{
		ClientLog.d(LOG_TAG, "userExists started");
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer + "/fastPayment/checkUserName.htm", APIManager.getUserAgent(getContext()));
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
		nameValuePairs.add(new BasicNameValuePair("userName", username));
		try
		{
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} 
		catch (Exception e)
		{
			caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		NetworkManager.getInstance(getContext()).runUrlUnauthenticatedImmediate(getContext(), handler, postMethod, null, null, caller);
	}


    /**
     * Static POST with no body, handler or caller; nothing is reported back.
     */
    public static void openSSLHandShake(Context context){
        ClientLog.d(LOG_TAG, "openSSLHandShake started");
        HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer + "/fastPayment/openSSLHandShake.htm", APIManager.getUserAgent(context));
        NetworkManager.getInstance(context).runUrl(context, null, postMethod, 0, null, null, null, null, true, false, true, 3000, false);
    }

	/**
	 * Sign-up request through runUrlUnauthenticatedImmediate. It carries the new credentials, the
	 * security question and answer, and the promotion code, model and provider id. The inviter
	 * code is read from CheckApplication instead of being passed in.
	 */
	public void addUser(Handler handler, String username, String password, String question, String securityAnswer, ServiceCaller<Object> caller, String PromoCode, String model, String providerId)
	{
		ClientLog.d(LOG_TAG, "addUser started");
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer + "/api/" + PARTNER_ID + "/users/add", APIManager.getUserAgent(getContext()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
		nameValuePairs.add(new BasicNameValuePair("appID", SettingsManager.CONSTANTS.APP_ID));
		nameValuePairs.add(new BasicNameValuePair("ionceVersionCode", String.valueOf(PIASettingsManager.getInstance().getVersionCode())));
		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		nameValuePairs.add(new BasicNameValuePair("securityQuestion", question));
		nameValuePairs.add(new BasicNameValuePair("securityAnswer", securityAnswer));
		nameValuePairs.add(new BasicNameValuePair("promotionCode", PromoCode));
		nameValuePairs.add(new BasicNameValuePair("providerId", providerId));
		nameValuePairs.add(new BasicNameValuePair("model", model));
		nameValuePairs.add(new BasicNameValuePair("inviter", CheckApplication.getInviterCode()));

		try
		{
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} 
		catch (Exception e)
		{
			caller.failure(Failure.WEB, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		NetworkManager.getInstance(getContext()).runUrlUnauthenticatedImmediate(getContext(), handler, postMethod, "status-code", "success-created", caller);
	}
	
	/**
	 * constantAmount is always sent as true, and autopay as true or false, since both are non-null
	 * booleans. The other values are dropped when empty.
	 */
	public void addManualBill(Handler handler, String billName, String billCategory, String repeatType, String repeatInterval, String amount, 
			String dueDate, boolean autoPay, String notes, ServiceCaller caller) 
	{
		ClientLog.d(LOG_TAG,"addManualBill billName=" + billName + ", billCategory=" + billCategory + ", repeatType=" + repeatType + ", repeatInterval=" + repeatInterval + ", amount=" + amount 
				+ ", dueDate=" + dueDate + ", autoPay=" + autoPay + ", notes=" + notes);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/iphone/accounts/manualBill/add", APIManager.getUserAgent(getContext()));
		String requestBody = addParam("name=",billName);
		requestBody += addParam("&category=",billCategory);
		requestBody += addParam("&constantAmount=",true);
		requestBody += addParam("&repeatType=",repeatType);
		requestBody += addParam("&repeatInterval=",repeatInterval);
		requestBody += addParam("&amount=",amount);
		requestBody += addParam("&date=",dueDate);
		requestBody += addParam("&autopay=",autoPay);
		requestBody += addParam("&notes=",notes);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, postMethod, "status-code", "success-created", caller, false, false);

	}
	
	/**
	 * Uses UrlEncodedFormEntity with explicit UTF-8, so the values are passed raw and encoded by
	 * the entity.
	 */
	public void addAnonymousBill(AbstractActivity activity, Handler handler, String providerID, String tioProductID, String tioCategoryKey, String repeatType, String repeatInterval, String amount, String dueDate, String notes, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG,"addAnonymousBill providerID=" + providerID + ", tioProductID=" + tioProductID + ",tioCategoryKey=" + tioCategoryKey + " repeatType=" 
				+ repeatType + ", repeatInterval=" + repeatInterval + ", amount=" + amount + ", dueDate=" + dueDate + ", notes=" + notes);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/accounts/manualBill/payable/add", APIManager.getUserAgent(activity));
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("tioProductID", tioProductID));
		nvps.add(new BasicNameValuePair("providerID", providerID));
		nvps.add(new BasicNameValuePair("category", tioCategoryKey));
		nvps.add(new BasicNameValuePair("repeatType", repeatType));
		nvps.add(new BasicNameValuePair("repeatInterval", repeatInterval));
		nvps.add(new BasicNameValuePair("amount", amount));
		nvps.add(new BasicNameValuePair("date", dueDate));
		nvps.add(new BasicNameValuePair("notes", notes));
		try
		{
			postMethod.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
		} 
		catch (UnsupportedEncodingException e1)
		{
			ClientLog.e(LOG_TAG,"Error!",e1);
		}
		activity.getNetworkManagerInstance().runUrlForeGround(activity, handler, postMethod, "status-code", "success-created", caller, false, false);
	}
	
	/**
	 * Static. It takes its handler from the activity and sends a fixed body naming the payment
	 * method type.
	 */
	public static void addNewAnonymousBank(AbstractActivity activity, ServiceCaller caller)
	{
		Handler handler = activity.getHandler();
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/addNewAnonymousBank.htm", APIManager.getUserAgent(activity));
		
		String requestBody = "paymentMethodType=achMethod";
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		activity.getNetworkManagerInstance().runUrlForeGround(activity, handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * Same as addNewAnonymousBank, with the card payment method type in the fixed body.
	 */
	public static void addNewAnonymousCreditCard(AbstractActivity activity, ServiceCaller caller)
	{
		Handler handler = activity.getHandler();
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/billpayment/addNewAnonymousCreditCard.htm", APIManager.getUserAgent(activity));
		
		String requestBody = "paymentMethodType=creditCardMethod";
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		activity.getNetworkManagerInstance().runUrlForeGround(activity, handler, postMethod, "status-code", "ok", caller, false, false);
	}


    /**
     * Static. It takes the handler from PIAApplication and sends an empty-bodied POST.
     */
    public static void requestHubPreLoad(Context context, ServiceCaller caller) {
        Handler handler = PIAApplication.getHandler();
        HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer + "/paymentHub/paymentHubPreLoad.htm", APIManager.getUserAgent(context));
        NetworkManager.getInstance(context).runUrlForeGround(context, handler, postMethod, "status-code", "ok", caller, false, false);
    }

	/**
	 * A null paymentHubEditData sends an empty body. Otherwise the edit fields are sent, with the
	 * ONE_UX_TRACKING override applied to the tracking id and a null schedule date left out.
	 */
	public static void updateAndGetPaymentHubData(Context context, ServiceCaller caller, PaymentHubEditData paymentHubEditData){
		Handler handler = PIAApplication.getHandler();
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/paymentHub/paymentHub.htm", APIManager.getUserAgent(context));
		String requestBody = "";

		if(paymentHubEditData!=null){
            String scheduleDateStr = null;
            Calendar scheduleDate = paymentHubEditData.getScheduleDate();

            if(scheduleDate != null){
                scheduleDateStr = DATE_FORMAT.format(scheduleDate.getTime());
            }
            String trackingId = paymentHubEditData.getTrackingID();
            String oneuxTrackingId = PIASettingsManager.getString(context,"ONE_UX_TRACKING");
            if(!TextUtils.isEmpty(oneuxTrackingId)){
                trackingId = oneuxTrackingId;
            }
			requestBody = addParam("billAccountID=",paymentHubEditData.getBillAccountID());
			requestBody += addParam("&billSubAccountID=",paymentHubEditData.getBillKey());
			requestBody += addParam("&paymentMethodAccountID=",paymentHubEditData.getPaymentMethodAccountID());
			requestBody += addParam("&paymentMethodSubAccountID=",paymentHubEditData.getPaymentMethodSubAccountID());
			requestBody += addParam("&billAmount=",paymentHubEditData.getBillAmount());
			requestBody += addParam("&trackingID=",trackingId);
			requestBody += addParam("&paymentType=",paymentHubEditData.getPaymentType());
            requestBody += addParam("&scheduleDate=", scheduleDateStr);
			requestBody += addParam("&serviceFeeAmount=",paymentHubEditData.getFeeAmount());

		}
		ClientLog.d(LOG_TAG,"updateAndGetPaymentHubData params are " + requestBody);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		NetworkManager.getInstance(context).runUrlForeGround(context, handler, postMethod, "status-code", "ok", caller, false, false);
	}

	/**
	 * When insightId is non-empty only insightID is sent; otherwise the biller account pair is
	 * sent. "&isNewHub=true" is always appended, so insightId "42" gives
	 * "insightID=42&isNewHub=true". Runs through runUrlUnauthenticatedImmediate with
	 * PIAApplication's handler.
	 */
	public static void GetPaymentHubDataByInsight(Context context, ServiceCaller caller, String insightId, String accountId, String subAccountId){
		Handler handler = PIAApplication.getHandler();
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/fastPayment/paymentHubGetDataByInsight.htm", APIManager.getUserAgent(context));
		String requestBody = "";

		if(insightId != null && insightId.length() > 0){
			requestBody = addParam("insightID=",insightId);
		}
		else{
			requestBody = addParam("billerAccountId=",accountId);
			requestBody += addParam("&billerSubAccountId=",subAccountId);
		}
        requestBody += addParam("&isNewHub=", "true");
		ClientLog.d(LOG_TAG,"GetPaymentHubDataByInsight params are " + requestBody);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		NetworkManager.getInstance(context).runUrlUnauthenticatedImmediate(context, handler, postMethod, "status-code", "ok", caller);
	}
	
	/**
	 * accountID is joined into the path without encoding. The body uses the same keys as
	 * addAnonymousBill but is built from addParam pieces. The runner gets
	 * "status-code"/"success-update".
	 */
	public void editAnonymousBill(AbstractActivity activity, Handler handler, String providerID, String tioProductID, String tioCategoryKey, String repeatType, String repeatInterval, String amount,
			String dueDate, String notes, String accountID, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG,"editAnonymousBill accountID=" + accountID + "providerID=" + providerID + ", tioProductID=" + tioProductID + ",tioCategoryKey=" + tioCategoryKey + " repeatType=" +
				repeatType + ", repeatInterval=" + repeatInterval + ", amount=" + amount + ", dueDate=" + dueDate + ", notes=" + notes);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/accounts/manualBill/payable/edit/" + accountID, APIManager.getUserAgent(activity));

		String requestBody = addParam("tioProductID=",tioProductID);
		requestBody += addParam("&providerID=",providerID);
		requestBody += addParam("&category=",tioCategoryKey);
		requestBody += addParam("&repeatType=",repeatType);
		requestBody += addParam("&repeatInterval=",repeatInterval);
		requestBody += addParam("&amount=",amount);
		requestBody += addParam("&date=",dueDate);
		requestBody += addParam("&notes=",notes);
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		
		postMethod.setEntity(se);
		activity.getNetworkManagerInstance().runUrlForeGround(activity, handler, postMethod, "status-code", "success-update", caller, false, false);

	}

	/**
	 * Mirrors addManualBill's keys, including the fixed constantAmount=true, but posts to the edit
	 * path for accountID. The runner gets "success-update" rather than "success-created".
	 */
	public void editManualBill(AbstractActivity activity, Handler handler, String billName, String billCategory, String repeatType, String repeatInterval, String amount, 
			String dueDate, boolean autoPay, String notes, String accountID, ServiceCaller caller) 
	{
		ClientLog.d(LOG_TAG,"editManualBill billName=" + billName + ", billCategory=" + billCategory + ", repeatType=" + repeatType + ", repeatInterval=" + repeatInterval + ", amount=" + amount 
				+ ", dueDate=" + dueDate + ", autoPay=" + autoPay + ", notes=" + notes);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/iphone/accounts/manualBill/edit/" + accountID, APIManager.getUserAgent(activity));
		String requestBody = addParam("name=",billName);
		requestBody += addParam("&category=",billCategory);
		requestBody += addParam("&constantAmount=",true);
		requestBody += addParam("&repeatType=",repeatType);
		requestBody += addParam("&repeatInterval=",repeatInterval);
		requestBody += addParam("&amount=",amount);
		requestBody += addParam("&date=",dueDate);
		requestBody += addParam("&autopay=",autoPay);
		requestBody += addParam("&notes=",notes);

		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		activity.getNetworkManagerInstance().runUrlForeGround(activity, handler, postMethod, "status-code", "success-update", caller, false, false);

	}
	
	/**
	 * Posts the paid amount and date plus the next amount and date, using snake_case keys
	 * next_amount and next_date; each value is optional.
	 */
	public void payManualBill(AbstractActivity activity, Handler handler, String amount, String dueDate, String notes, String accountID, String nextPayment, String nextDate, ServiceCaller caller) 
	{
		ClientLog.d(LOG_TAG,"payManualBill amount=" + amount + ", dueDate=" + dueDate + ", notes=" + notes);
		HttpPost postMethod = NetworkManager.createPostRequest(LoginManager.commonServer  + "/api/iphone/accounts/manualBill/pay/" + accountID, APIManager.getUserAgent(activity));

		String requestBody = addParam("amount=",amount);
		requestBody += addParam("&date=",dueDate);
		requestBody += addParam("&next_amount=",nextPayment);
		requestBody += addParam("&next_date=",nextDate);
		requestBody += addParam("&notes=", notes);
		StringEntity se = null;

		ClientLog.d(LOG_TAG, "postMethod=" + postMethod.getRequestLine() + " requestBody is " + requestBody);
		try
		{
			se = new StringEntity(requestBody);
		}
		catch (UnsupportedEncodingException e)
		{
			ClientLog.e(LOG_TAG,"Error!",e);
		}
		postMethod.setEntity(se);
		activity.getNetworkManagerInstance().runUrlForeGround(activity, handler, postMethod, "status-code", "success-created", caller, false, false);
	}
	
	/**
	 * Deletion is a GET, with accountID in the path. The runner gets
	 * "status-code"/"success-deleted".
	 */
	public void deleteAccount(AbstractActivity context, Handler handler, String accountID, ServiceCaller caller)
	{
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/accounts/delete/" + accountID, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, getMethod, "status-code", "success-deleted", caller, false, false);
	}
	
	/**
	 * Uses runUrl rather than runUrlForeGround and passes the pair
	 * "status-code"/"success-account-refresh".
	 */
	public void refreshAll(Handler handler, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "refreshAll started");
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/user/accounts/refresh/", APIManager.getUserAgent(getContext()));
		NetworkManager.getInstance(getContext()).runUrl(getContext(), handler, getMethod, "status-code", "success-account-refresh", caller, false, false);
	}
	
	/**
	 * Passes 3000 and an extra trailing flag to a longer runUrl overload. Any exception while
	 * building or starting the request is logged, and nothing is reported to caller.
	 */
	public void whosRefreshing(Handler handler, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "whosRefreshing started");
		try
		{
			HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/user/accounts/isRunning/", APIManager.getUserAgent(getContext()));
			NetworkManager.getInstance(getContext()).runUrl(this.getContext(), handler, getMethod, 3000, "status-code", "status-ok", caller, null,false, false, true);
		} catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Single place where the user agent comes from, so every request here carries the same header
	 * value.
	 */
	public static String getUserAgent(Context context){
		return PIASettingsManager.getInstance().getUserAgent(context);
	}
	
	/**
	 * Chains two requests. When the wrapped operation succeeds, it asks for the account's last
	 * update time and hands that reply to the original caller, so the caller receives the
	 * touch-time response rather than the first one. A failure is forwarded unchanged.
	 */
	public static class RefreshEndCaller extends ServiceCaller
	{
		private ServiceCaller _originalCaller;
		private CheckApplication _context;
		private Handler _handler;
		private String _accountID;

		public RefreshEndCaller(ServiceCaller originalCaller, CheckApplication context, Handler handler, String accountID)
		{
			_originalCaller = originalCaller;
			_context = context;
			_handler = handler;
			_accountID = accountID;
		}
		
		@Override
		public void success(Object data)
		{
			// Reaches the API manager through the application instance stored in the constructor.
			_context.getAPIManagerInstance().getAccountTouchTime(_context,_handler,_accountID,_originalCaller);
		}

		@Override
		public void failure(Object data, String description)
		{
			_originalCaller.failure(data, description);
		}
	}
	
	/**
	 * Passes "status-description" with a null value to runUrl, unlike the status-code pairs used
	 * elsewhere.
	 */
	public void getAccountTouchTime(CheckApplication context,Handler handler, String accountID, ServiceCaller caller)
	{
		HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer  + "/api/" + PARTNER_ID + "/account/lastUpdateTime/" + accountID, APIManager.getUserAgent(context));
		context.getNetworkManagerInstance().runUrl(context, handler, getMethod, "status-description", null, caller, false, false);
	}
	
	/**
	 * Polls the account's isRunning endpoint until the server reports the account finished, or
	 * until maxTime milliseconds have passed since this call. The same callback is reused for
	 * every retry, so all polls measure elapsed time from the one startTime.
	 */
	public void isRunning(final Handler handler,final String accountID,final ServiceCaller<String> caller, final long maxTime)
	{
		final long startTime = System.currentTimeMillis();
		ClientLog.d(LOG_TAG, "isRunning started");
		
		ServiceCaller<String> isRunningCaller = new ServiceCaller<String>()
		{
			@Override
			public void success(String xml)
			{
				// Reads both elements from each reply. A missing or empty last-update-time leaves
				// lastUpdateTime null, which rules out a retry while the status is not-running.
				String runningStatus = PlainXmlParser.getElementValue(xml, "running-status");
				String lastUpdateTimeString = PlainXmlParser.getElementValue(xml, "last-update-time");
				Long lastUpdateTime = null;
				if(!TextUtils.isEmpty(lastUpdateTimeString))
				{
					lastUpdateTime = Long.valueOf(lastUpdateTimeString);
				}
				boolean running = "running".equals(runningStatus);
				boolean notRunning = "not-running".equals(runningStatus);
				// not-running with last-update-time exactly 0 is treated like running and polled
				// again. not-running with any other time ends the loop.
				boolean notRunningAndShouldRetry = notRunning && (lastUpdateTime != null) && (lastUpdateTime.equals(0L));
				long elapsedTime = (System.currentTimeMillis() - startTime);
				// The timeout is checked before the status, so even a final not-running reply
				// after maxTime is reported as failure. With maxTime 10000 and near-instant
				// replies, polls land at about 0, 3000, 6000, 9000 and 12000 ms, and the fifth
				// reply fails.
				if(elapsedTime > maxTime)
				{
					ClientLog.d(LOG_TAG, "isRunning timeout");
					caller.failure(xml,ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
				}
				else if(running || notRunningAndShouldRetry)
				{
					ClientLog.d(LOG_TAG, "isRunning delay");
					// this inside the Runnable would be the Runnable, so the callback is captured
					// first to be reused as the caller for the retry.
					final ServiceCaller selfCaller = this;
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							HttpGet retryMethod = NetworkManager.createGetRequest(LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/isRunning/" + accountID, PIASettingsManager.getInstance().getUserAgent(APIManager.this.getContext()));
							NetworkManager.getInstance(APIManager.this.getContext()).runUrl(APIManager.this.getContext(), handler, retryMethod, "status-code", "status-ok", selfCaller, false, false);
						}
					};
					// Posting with a 3000 ms delay spaces out polls without blocking; the retry
					// runs on the thread of the passed handler.
					handler.postDelayed(runnable, 3000);
				}
				else if(notRunning)
				{
					ClientLog.d(LOG_TAG, "isRunning notRunning");

					// Before success, DataProvider refreshes the account details URI and the
					// aggregate URLs so screens reading them pick up the finished update.
					Uri uri = PIAAccountDetailsActivity.getUrl(accountID);
					DataProvider.getInstance(getContext()).refreshData(uri);
					DataProvider.getInstance(getContext()).refreshData(Urls.getXMLAggrigateUrls());
					
					caller.success(xml);
				}
			}

			@Override
			public void failure(Object data, String description)
			{
				// Only a String reply whose status-error-code is harvesting-bad-credentials-error
				// keeps its data and description. Every other failure reaches the caller as null
				// data with the generic retry-later text.
				boolean handleFailuer = false;
				if(data instanceof String)
				{
					String string = (String) data;
					String statusCode = PlainXmlParser.getElementValue(string, "status-error-code");
					if("harvesting-bad-credentials-error".equals(statusCode))
					{
						caller.failure(data, description);
						handleFailuer = true;
					}
				}
				if(!handleFailuer)
				{
					caller.failure(null,ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
				}
			}
		};
		ClientLog.d(LOG_TAG, "isRunning for id " + accountID);
		String userAgent = PIASettingsManager.getInstance().getUserAgent(getContext());
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/isRunning/" + accountID;
		HttpGet getMethod = NetworkManager.createGetRequest(url, userAgent);
		// First poll; later ones are scheduled from the callback above.
		NetworkManager.getInstance(this.getContext()).runUrl(this.getContext(), handler, getMethod, "status-code", "status-ok", isRunningCaller, false, false);
	}
	
	/**
	 * maxResults is an int and is appended directly, since decimal digits need no encoding. A null
	 * or empty query makes the body start with "&maxResults=".
	 */
	public static void searchAnonymousBiller(AbstractActivity context, Handler handler, String query, int maxResults, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/billpayment/searchPayableBillers.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String requestBody = addParam("searchPattern=",query);
		requestBody += "&maxResults="+maxResults;
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "status-ok", caller, false, false);
	}
	
	/**
	 * Posts a single optional zipCode; an empty code sends an empty body.
	 */
	public static void searchAnonymousBillerByZip(AbstractActivity context, Handler handler, String zipCode, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/mobile/billersByZip.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String requestBody = addParam("zipCode=",zipCode);
		
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "ok", caller, false, false);
	}
	
	/**
	 * A null category is turned into "", which addParam also drops, so category is sent only when
	 * non-empty. The reply goes to ProvidersListParserCaller, built with the activity's
	 * JobRunnerService, handler and the original caller, rather than straight to caller.
	 */
	public void searchProviders(AbstractActivity context, Handler handler, String pattern, String category, int maxResults, 
	        ServiceCaller caller, String subAccountTypes)
	{
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/providers/search";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String s = category == null ? "" : category;
		
		String requestBody = addParam("pattern=",pattern);
		requestBody += "&maxResults="+maxResults;
		requestBody += addParam("&category=",s);
        requestBody += addParam("&subAccountTypes=", subAccountTypes);

		StringEntity se = null;
		try
		{
			se = new StringEntity(requestBody);
		} 
		catch (UnsupportedEncodingException e)
		{
		}
		postMethod.setEntity(se);
		
		ServiceCaller serviceCaller = new ProvidersListParserCaller(context.getJobRunnerService(), handler, caller);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "status-ok", serviceCaller, false, false);
	}

	/**
	 * With no accountID the generic provider description is requested by providerID. With one, the
	 * account's edit details are requested, and the providerID argument is not used.
	 */
	public void getProviderCredentialsInfo(Handler handler, String accountID, int providerID, ServiceCaller caller)
	{
		String url;
		if(accountID == null)
		{
			url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/provider/" + providerID;
		}
		else
		{
			url = LoginManager.commonServer + "/mobile/getEditAccountDetailsXml.htm?"+"accountID="+accountID;
		}
		HttpGet getMethod = NetworkManager.createGetRequest(url, getUserAgent(getContext()));
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), handler, getMethod, null, null, caller, false, false);
	}
	
	/**
	 * Adds a linked account through the addAndRefresh endpoint; the request building is shared
	 * with doAddAccount.
	 */
	public void addAccountAndRefresh(AbstractActivity context, Handler handler, int providerID, String username, String password, String input1, String input2, String description, ServiceCaller<String> caller)
	{
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/accounts/addAndRefresh";
		doAddAccount(context, handler, providerID, username, password, input1, input2, description, caller, url);
	}
	
	/**
	 * providerID is an int, so provider_id is always sent, while the other five values are dropped
	 * when empty. The runner gets "status-code"/"success-created".
	 */
	private void doAddAccount(AbstractActivity context, Handler handler, int providerID, String username, String password,
			String input1, String input2, String description, ServiceCaller caller, String url)
	{
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String requestBody = addParam("a_username=",username);
		requestBody += addParam("&a_password=",password);
		requestBody += addParam("&a_input_1=",input1);
		requestBody += addParam("&a_input_2=",input2);
		requestBody += addParam("&a_description=",description);
		requestBody += addParam("&provider_id=",providerID);
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
			ClientLog.d(LOG_TAG, "addAccount. provider_id=" + providerID);		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success-created", caller, false, false);
	}
	
	/**
	 * Same body as doAddAccount plus isUpdateCredentials, which is always sent as true or false.
	 * accountID is joined into the path without encoding.
	 */
	public void editAccount(AbstractActivity context, Handler handler, String accountID,boolean isUpdateCredentials, int providerID, String username, String password, String input1, String input2, String description, ServiceCaller caller)
	{
		
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + 
				"/account/edit/"+ accountID;
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String requestBody = addParam("a_username=",username);
		requestBody += addParam("&a_password=",password);
		requestBody += addParam("&a_input_1=",input1);
		requestBody += addParam("&a_input_2=",input2);
		requestBody += addParam("&a_description=",description);
		requestBody += addParam("&provider_id=",providerID);
		requestBody += addParam("&isUpdateCredentials=",isUpdateCredentials);
				
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
	
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success-update", caller, false, false);

	}
	
	/**
	 * Uses UrlEncodedFormEntity with snake_case keys, so the values are passed raw. The runner
	 * gets "status-code"/"success-convert".
	 */
	public void convertAccount(AbstractActivity context, Handler handler, String accountID, int providerID, String username, String password, String custom1, String custom2, String description, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/billpayment/convertAnonymousToLinked.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
		nameValuePairs.add(new BasicNameValuePair("provider_id", String.valueOf(providerID)));
		nameValuePairs.add(new BasicNameValuePair("account_id", accountID));
		nameValuePairs.add(new BasicNameValuePair("a_username", username));
		nameValuePairs.add(new BasicNameValuePair("a_password", password));
		nameValuePairs.add(new BasicNameValuePair("a_input_1", custom1));
		nameValuePairs.add(new BasicNameValuePair("a_input_2", custom2));
		nameValuePairs.add(new BasicNameValuePair("a_description", description));
		try
		{
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} 
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success-convert", caller, false, false);
	}
	
	
	/**
	 * The answer XML is URL-encoded through addParam, and an empty answer sends an empty body.
	 */
	public void answerSecurityQuestions(AbstractActivity context, Handler handler, String accountID, String answer, ServiceCaller caller)
	{
		
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + 
				"/account/set/securityQuestion/"+ accountID;
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String requestBody = addParam("sq_answer_xml=", answer);
				
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success-update", caller, false, false);
	}
	
	/**
	 * The XML is concatenated as-is without encoding, unlike answerSecurityQuestions, so the
	 * caller must encode it.
	 */
	public void answerClassificationQuestions(AbstractActivity context, Handler handler, String accountID, String answer, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + 
				"/account/set/classification/"+ accountID;
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		String requestBody = "classificationsXml=" + answer;
				
		StringEntity se = null;
		try {
			se = new StringEntity(requestBody);
		} catch (UnsupportedEncodingException e) {
		}
		postMethod.setEntity(se);
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success-update", caller, false, false);
	}
	
	/**
	 * Sends the provider details with wantedInformation and notes always empty. Its ServiceCaller
	 * ignores both success and failure, so nothing reaches the caller.
	 */
	public void requestNewProvider(AbstractActivity context, Handler handler, String providerName, String providerUrl, String username, String password, String info)
	{
		String url = LoginManager.commonServer + "/mobile/requestNewProvider.htm";
		HttpPost postMethod = NetworkManager.createPostRequest(url, APIManager.getUserAgent(context));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
		nameValuePairs.add(new BasicNameValuePair("providerName", providerName));
		nameValuePairs.add(new BasicNameValuePair("providerURL", providerUrl));
		nameValuePairs.add(new BasicNameValuePair("loginUsername", username));
		nameValuePairs.add(new BasicNameValuePair("loginPassword", password));
		nameValuePairs.add(new BasicNameValuePair("wantedInformation", ""));
		nameValuePairs.add(new BasicNameValuePair("notes", ""));
		try
		{
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} 
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		ServiceCaller serviceCaller = new ServiceCaller()
		{
			@Override
			public void success(Object data)
			{
				//do nothing
			}

			@Override
			public void failure(Object data, String description)
			{
				//do nothing
			}
		};
		context.getNetworkManagerInstance().runUrlForeGround(context, handler, postMethod, "status-code", "success-update", serviceCaller, false, false);
	}


	/**
	 * Skips the NetworkManager runners. It starts a new Thread with its own DefaultHttpClient for
	 * each call and shuts that client's connection manager down in finally. String.valueOf turns a
	 * null username into "null" in the query.
	 */
	public void hasNotifications(final String userAgent, final Handler handler, final String username, final ServiceCaller caller)
	{
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				String url = LoginManager.commonServer + "/mobile/hasNotifications.htm";
				url += addParamWithEmptyValues("?username=", String.valueOf(username));
				ClientLog.d(LOG_TAG, "hasNotifications url="+url);
				HttpGet httpGet = NetworkManager.createGetRequest(url, userAgent);
				DefaultHttpClient client = new DefaultHttpClient(); 
				try 
				{
					HttpResponse httpResponse = client.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();
					final String xml = NetworkManager.readString(is);
					ClientLog.d(LOG_TAG, "hasNotifications: "+xml);
					
					// The "result" element decides the outcome: "true" and "false" become Boolean
					// successes, and any other value, including a missing one, becomes a failure
					// carrying that value in its text.
					final String status = PlainXmlParser.getElementValue(xml,"result");
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							if("true".equals(status))
							{
								caller.success(Boolean.TRUE);
							}
							else if("false".equals(status))
							{
								caller.success(Boolean.FALSE);
							}
							else
							{
								caller.failure(null, "no data: "+status);
							}
						}
					};
					// The parsed outcome is delivered on the handler's thread.
					handler.post(runnable);
				} 
				catch (IOException e) 
				{
					// An IOException is reported by calling caller.failure directly on this worker
					// thread, not through the handler, so a caller may hear back on either thread.
					String message = e.getClass().getName() + ":" + e.getMessage();
					caller.failure(null, message);
				}
				finally
				{
					client.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * Resolves the NetworkManager through getMyApp, so context must be the application or one of
	 * its activities.
	 */
	public void getAccountsDetailedList(Context context, Handler handler, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/mobile/getDetailedUserAccounts.htm";
		HttpGet getMethod = NetworkManager.createGetRequest(url, PIASettingsManager.getInstance().getUserAgent(context));
		NetworkManager networkManagerInstance = getMyApp(context).getNetworkManagerInstance();
		networkManagerInstance.runUrl(context, handler, getMethod, null, null, caller, false, false);
	}


	/**
	 * Accepts the CheckApplication itself or an Activity, whose getApplication() result is cast to
	 * CheckApplication. Any other context, such as a Service, throws IllegalArgumentException.
	 */
	private CheckApplication getMyApp(Context context)
	{
		CheckApplication myApp;
		if(context instanceof CheckApplication)
		{
			myApp = (CheckApplication) context;
		}
		else if(context instanceof Activity)
		{
			myApp = (CheckApplication) ((Activity)context).getApplication();
		}
		else
		{
			throw new IllegalArgumentException("Context must be the correct app or an activity from the correct app");
		}
		return myApp;
	}
	
	/**
	 * Sends an analytics event only when the "reporting" screen status is active, and never when
	 * context is a BillPayAbstractActivity or PIAPaymentsActivity. The request is built and sent
	 * inside a job handed to JobRunnerService, so this method returns at once and reports nothing
	 * back.
	 */
	public void reportCheck(Context context, final PIAApplication application, final String eventName, final String subEvent, final Map<String, String> properties)
	{
		ClientLog.d(LOG_TAG, "reportCheck begins from " + context);
		boolean isReportEnabled = (LimitationsManager.getScreenStatus("reporting") == LimitationsManager.STATUS_ACTIVE);
		ClientLog.d(LOG_TAG, "isReportEnabled=" + isReportEnabled);
		if(isReportEnabled)
		{
			if(!((context instanceof BillPayAbstractActivity) || (context instanceof PIAPaymentsActivity)))
			{
				final String url  = LoginManager.commonServer + "/mobile/reportEvent.htm";
				Runnable runnable = new Runnable()
				{
					@Override
					public String toString()
					{
						return "reportCheck";
					}
					
					@Override
					public void run()
					{
						// Keys are appended without encoding, while values pass through
						// String.valueOf, so a null value is sent as the text "null". subevent is
						// added only when non-empty.
						String requestBody = addParamWithEmptyValues("event=", String.valueOf(eventName));
						
						if(properties != null)
						{
							for(String key:properties.keySet())
							{
								ClientLog.d(LOG_TAG,"reporting " + key + "=" + properties.get(key));
								requestBody += addParamWithEmptyValues("&" + key + "=", String.valueOf(properties.get(key)));
							}
						}
						else
						{
							ClientLog.d(LOG_TAG, "no properties to report");
						}
						
						if(!TextUtils.isEmpty(subEvent))
						{
							requestBody += addParam("&subevent=", subEvent);
						}
						StringEntity se = null;
						try
						{
							se = new StringEntity(requestBody);
							ClientLog.d(LOG_TAG,"body: (" + requestBody + ")");
						} 
						catch (UnsupportedEncodingException e1)
						{
							ClientLog.e(LOG_TAG,"Error in string entity",e1);
						}
						try 
				    	{
							HttpPost httpPost = NetworkManager.createPostRequest(url, PIASettingsManager.getInstance().getUserAgent(application));
							httpPost.setEntity(se);
							ClientLog.d(LOG_TAG,"reporting to: " + httpPost.getURI() + " getRequestLine: "+httpPost.getRequestLine());
							try
							{
								// Sends the request directly through getUrlStream. A failure to
								// connect is only logged, since no caller exists to notify.
								NetworkManager.getInstance(application).getUrlStream(httpPost, null,true);
							}
							catch(Exception e)
							{
								ClientLog.d(LOG_TAG, "couldn't create the connection",e);
							}
							ClientLog.d(LOG_TAG, "report ended");
						}
				    	catch(Exception e)
				    	{
				    		ClientLog.d(LOG_TAG, "Error!",e);	
				    	}
					}
				};
				JobRunnerService.getInstance(context).handleBackgroundJob(runnable);
			}
		}
	}
	
	/**
	 * Returns paramName followed by the UTF-8 URL-encoded value, or "" when the value is null or
	 * an empty String, so absent values vanish together with their key and separator. For example,
	 * ("&zip=", "10 01") gives "&zip=10+01", and ("&billAmount=", 12.5) gives "&billAmount=12.5".
	 * Because the separator lives in paramName, dropping the first piece leaves the next one
	 * starting with "&".
	 */
	public static String addParam(String paramName,Object paramValue)
	{
		String result = null;
		
		if(paramValue == null)
		{
			result = "";
		}
		else if ((paramValue instanceof String) && (paramValue.equals("")))
		{
			result = "";
		}
		else
		{
			try 
		    {
				result = (paramName + URLEncoder.encode(paramValue.toString(),"UTF-8"));
		    } 
		    catch (UnsupportedEncodingException e) 
		    {
		    	e.printStackTrace();	
		    } 
		}
	    return result;
	}
	
	/**
	 * Like addParam but keeps empty values: ("&city=", "") gives "&city=". The value's toString is
	 * called unconditionally, so a null value throws NullPointerException; callers wrap values in
	 * String.valueOf or replace null with "" first.
	 */
	public static String addParamWithEmptyValues(String paramName,Object paramValue)
	{
		String result = null;
		try 
	    {
			result = (paramName +  URLEncoder.encode(paramValue.toString(),"UTF-8"));
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	e.printStackTrace();	
	    } 
	    return result;
	}
	
	/**
	 * Returns the application context stored by the constructor.
	 */
	public Context getContext()
	{
		return _context;
	}
	
	/**
	 * Replaces the stored context, which every instance method without a context argument uses
	 * afterwards.
	 */
	public void setContext(Context context)
	{
		_context = context;
	}
	
}
