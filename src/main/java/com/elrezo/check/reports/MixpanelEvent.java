package com.elrezo.check.reports;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.check.billpay.method.PaymentMethodBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Mixpanel event name and its properties as a JSONObject. Properties are changed in
 * place through addProp. Nothing in this class sends the event.
 */
public class MixpanelEvent {
	private static final String LOG_TAG = "Mixpanel";

	private String _eventName;
	private JSONObject _props;
	/**
	 * Static, so one source value is shared by all instances. It applies only to events built
	 * after setSource is called.
	 */
	private static String _source;

	/**
	 * An object representing mixpanel request. See
	 * {@link #newAddAccountEvent(String, String, String)} for example of an
	 * existing usecase
	 * 
	 * @param EventName
	 */
	public MixpanelEvent(String EventName) {
		// Does not add the source property; pass true to the two-argument constructor for that.
		this(EventName, false);

	}
	
	/**
	 * An object representing mixpanel request. See
	 * {@link #newAddAccountEvent(String, String, String)} for example of an
	 * existing usecase
	 * 
	 * @param EventName
	 * @param withSource - will force to add _source property to the request
	 */
	public MixpanelEvent(String EventName, boolean withSource) {
		_eventName = EventName;
		_props = new JSONObject();
		// An unset or empty shared source is sent as "N/A" instead of being left out, so these
		// events always carry a source.
		if (withSource) {
			addProp(Prop.SOURCE,
					TextUtils.isEmpty(_source) ? "N/A" : _source);
		}
	}

	/**
	 * JSONObject.put replaces an existing key, so the last value wins, and a null value removes
	 * the key. A failure, such as a null key or a non-finite number, is logged and that property
	 * is skipped. Returns this for chaining.
	 */
	public MixpanelEvent addProp(String key, Object value) {
		try {
			_props.put(key, value);
		} catch (JSONException e) {
			ClientLog.e(LOG_TAG, "Error: " + e.getMessage(), e);
		}
		return this;

	}

	public String getEventName() {
		return _eventName;
	}

	public JSONObject getProps() {
		return _props;
	}

	/**
	 * Reads the shared source at call time. A null source means the source key is not set.
	 */
	public static MixpanelEvent newAddAccountEvent(String eventName, String type, String name) {

		return newAddAccountEvent(eventName, _source, type, name);
	}


	public static MixpanelEvent newAddAccountEvent(String eventName, String source, String type,
			String name) {

		// Built without the automatic source, so the source added below is the only one.
		MixpanelEvent mixpanelEvent = new MixpanelEvent(eventName);

		mixpanelEvent.addProp(Prop.TYPE, type);
		// Unlike the withSource constructor, this does not replace a null or empty source with
		// "N/A". Null drops the key and empty is sent as an empty string.
		mixpanelEvent.addProp(Prop.SOURCE, source);
		mixpanelEvent.addProp(Prop.ACCOUNT_NAME, name);

		return mixpanelEvent;
	}

	/**
	 * A null bean, or a bean with no payment method type, leaves the name null, so the type key is
	 * dropped instead of failing.
	 */
	public static MixpanelEvent newPaymentMethodEvent(String eventName,
			String source, PaymentMethodBean paymentMethodBean) {

		String paymentMethoName = null;

		if (paymentMethodBean != null
				&& paymentMethodBean.getPaymentMethodType() != null) {
			paymentMethoName = paymentMethodBean.getPaymentMethodType()
					.getMixpanelName();
		}

		MixpanelEvent mixpanelEvent = new MixpanelEvent(eventName);

		mixpanelEvent.addProp(Prop.SOURCE, source);
		mixpanelEvent.addProp(Prop.TYPE, paymentMethoName);

		return mixpanelEvent;
	}

	/**
	 * Affects every later event that reads the shared source, either through the withSource
	 * constructor or the three-argument newAddAccountEvent.
	 */
	public static void setSource(String source) {
		MixpanelEvent._source = source;
	}

	public static String getSource() {
		return MixpanelEvent._source;
	}

	/**
	 * Mixpanel event names. Names built by concatenation extend their parent, e.g.
	 * MENU__ACCOUNTS__ERROR is "Menu/Accounts/Error", so renaming a parent renames its children
	 * too.
	 */
	public static final class EventName {

		// ---- General ------//

		public static final String SIGN_UP_SCREEN = "signup screen";
		public static final String SIGN_UP = "signup";
		public static final String LOGIN = "login";
		public static final String FOREGROUND = "app open";
		public static final String PAY_ANY_BILL = "Pay any bill";
		public static final String APP_CRASHED = "App crashed";

		public static final String LOGIN_SUCCESS = "login success";

		/**
		 * When pressing the forget button and showing the initial screen with
		 * the verification code inserted (validate code)
		 */
		public static final String FORGET = "forget";

		/**
		 * After success when forget button and reseting password (change
		 * password)
		 */
		public static final String FORGET__RESET = "forget/reset";

		// ---- Hub ------//
		public static final String HUB__WHEN = "Hub/When";
		public static final String HUB__PAYMENT_AMOUNT = "Hub/Payment amount";
		public static final String HUB__PAYMENT_METHOD = "Hub/Payment method";
		public static final String HUB__PAYMENT_CONFIRM = "Hub/Pay confirm";
		public static final String HUB__PAYMENT_METHOD_DETAILS_ADDED = "Hub/Payment method details added";
		public static final String HUB__PAYMENT_CONFIRM_SUCCESS = "Hub/Pay confirm success";
		public static final String HUB__PAYMENT_CONFIRM_ERROR = "Hub/Pay confirm error";
		public static final String HUB__NEW_PAYMENT_METHOD__ADDED = "Hub/New payment method added";
		/**
		 * "$signup" and SIGN_UP's "signup" are different event names.
		 */
		public static final String SIGNUP = "$signup";

		public static final String HUB__FEE_DETAILS = "Hub/Fee details";
		public static final String HUB__NEW_PAYMENT_METHOD__ERROR = "Hub/New payment method/Error";
		public static final String HUB__UPSELL__ACTION = "Hub/Upsell/Action";
		/**
		 * Evaluates to "Hub/Upsell/Action/Popup".
		 */
		public static final String HUB__UPSELL__POPUP = HUB__UPSELL__ACTION + "/Popup";

		/** The event was: clicked on the edit button **/
		public static final String HUB__EDIT = "Hub/Edit";

		// ---- Menu ------//
		/** The event was: tapping on the “Accounts” item in the Tab Menu **/
		public static final String MENU__ACCOUNTS = "Menu/Accounts";

		/** The event was: error in getting all the accounts  **/
		public static final String MENU__ACCOUNTS__ERROR = MENU__ACCOUNTS
				+ "/Error";

		/** The event was: tapping on the “Settings” item in the Tab Menu **/
		public static final String MENU__SETTINGS = "Menu/Settings";
		/**
		 * Evaluates to "Menu/Settings/Security"; Rate and Logout below follow the same pattern.
		 */
		public static final String MENU__SETTINGS__SECURITY = MENU__SETTINGS
				+ "/Security";
		public static final String MENU__SETTINGS__RATE = MENU__SETTINGS
		+ "/Rate";
		public static final String MENU__SETTINGS__LOGOUT = MENU__SETTINGS
		+ "/Logout";

		/** The event was: tapping on the “Share” item in the Tab Menu **/
		public static final String MENU__SAHRE = "Menu/Share";

		/** The event was: tapping on the “Send” button **/
		public static final String MENU__SAHRE__SEND = MENU__SAHRE + "/Send";

		/** The event was: tapping on the “Tour” item in the Tab Menu **/
		public static final String MENU_TOUR = "Menu/Tour";

		/** The event was: tapping on the “Refresh” item in the Tab Menu **/
		public static final String MENU__REFRESH_ALL = "Menu/Refresh all";

		public static final String MENU__HOME = "Menu/Home";

		// --- Search ---//
		/** The event was: tapping on the “Search” button **/
		public static final String SEARCH_BAR__SEARCH = "Search bar/Search";

		// --- Overview2 Sceens ---//
		/** The event was: tapped on the “mini notification center” **/
		public static final String OVERVIEW__ALERTS = "Overview/Alerts";

		/**
		 * The event was: tapped on the total amount of bills, drill down of the
		 * bills
		 **/
		public static final String OVERVIEW__MONEY = "Overview/Money";

		/**
		 * The event was: swiped left to right on the total amount of bills, a
		 * carousel showing the following bills
		 **/
		public static final String OVERVIEW__MONEY_SWIPE_LEFT = "Overview/Money swipe left";

		/**
		 * The event was: swiped left to right on the bill details, a carousel
		 * of the following bills
		 **/
		public static final String OVERVIEW__BILLS_SWIPE_LEFT = "Overview/Bills swipe left";

		/** The event was: tapped on the credit card amount, drill down **/
		public static final String OVERVIEW__CREDIT_CARDS = "Overview/Credit cards";

		/** The event was: tapped on the credit score amount, drill down **/
		public static final String OVERVIEW__CREDIT_SCORE = "Overview/Credit score";

		/** The event was: tapped on the investments amount, drill down **/
		public static final String OVERVIEW__INVESTMENTS = "Overview/Investments";

		/** The event was: tapped on the pencil in the upper right corner **/
		public static final String OVERVIEW__MENU = "Overview/Menu";

		/** The event was: tapped on the current position of each strip flip **/
		public static final String OVERVIEW__OFFERS = "Overview/My offers";

		/**
		 * The event was: Sipe left on each tile in the strip at the top of the
		 * overview screen
		 **/
		public static final String OVERVIEW__TILES_STIPE_SWIPE_LEFT = "Overview/tiles strip swipe left";

		/** The event was: tapped on the trophy tile **/
		public static final String OVERVIEW__CASH_REWARD = "Overview/Cash Reward";

		// ---- Camera ------//

		/** The event was: tapped on the camera button **/
		public static final String CAMERA = "Camera";

		// --- Oscar Screens ---//

		/** The event was: Image taken and Oscar parse it. **/
		public static final String OSCAR__BILL_SCANNED = "Oscar/Bill scanned";

		/**
		 * happens when user enters Manual edit mode due to failure to parse
		 * image in OSCAR
		 **/
		public static final String OSCAR__RETAKE_SCAN = "Oscar/Retake scan";

		/** Scanning Bill **/
		public static final String OSCAR__SCAN_BILL = "Oscar/Scan bill";

		// --- Bills Screens ---//
		/** The event was: tapped on the calendar button **/
		public static final String BILLS__CALENDAR = "Bills/calendar";

		/**
		 * The event was: tapped on the “Exit” button in the calendar it self
		 **/
		public static final String BILLS__CALENDAR__BACK = BILLS__CALENDAR + "/back";

		// -- Payment Hub -- //

		/**
		 * The event was: tapped on the pay now button, hosts the entire process
		 * of pay bill (external bill pay + user select different bill to pay)
		 **/
		public static final String PAYMENT_FLOW_START = "payment flow started";

		/**
		 * Fired each time we have an cancellation payment, hosts only the
		 * initial step of the payment process
		 **/
		public static final String PAYMENT_CANCELED = "Payment cancelled";

		// -- Tiles -- //

		/** The event was: tapped on a tile **/
		public static final String REWARD = "Reward";

		// -- Account Screens -- //
		public static final String ENCRYPTION_ISSUE = "Encryption Issue";
		public static final String ACCOUNT_CONFIGURATION_ERROR = "Account configuration Error";
		public static final String ACCOUNT_CONFIGURATION_ATTEMPT = "Account configuration attempt";
		public static final String ACCOUNT_CONFIGURED = "Account configured";

		/** tap on account bubble **/
		public static final String ACCOUNT_DETAILS = "Account details";

		/**
		 * Evaluates to "Account details/Set reminder". The refresh and delete names below do not
		 * share this prefix.
		 */
		public static final String ACCOUNT_DETAILS__SET_REMINDER = ACCOUNT_DETAILS
				+ "/Set reminder";

		/** Tap on button “Link“ to begin account login **/
		public static final String ACCOUNT_DETAILS__LINK = ACCOUNT_DETAILS
				+ "/Link";

		/** Tap on the button “Refresh account” **/
		public static final String ACCOUNT_DETAILS__REFRESH = "Account refresh";

		/** Tap on the button “Delete this account” **/
		public static final String ACCOUNT_DETAILS__DELETE = "Account delete";

		/** When confirming the deletion of the account **/
		public static final String ACCOUNT_DETAILS__DELETE_APPROVAL = "Account delete approval";

		// -- Add Account Screens -- //
		/** The event was: Loading the categories in the “add account mode” **/
		public static final String ADD_ACCOUNT_CATEGORIES = "Add account categories";

		/** Tap on the category you want to select **/
		public static final String ADD_ACCOUNT__CATEGORY = "Add account/Category";

		/** Tap on the item you want to select from the list **/
		public static final String ADD_ACCOUNT__PROVIDER = "Add account/Provider";

		/**
		 * The value differs from the constant name: ADD_ACCOUNT is reported as "New account
		 * added".
		 */
		public static final String ADD_ACCOUNT = "New account added";


		public static final String PUSH_VIEW = "push";
		public static final String PUSH_TAP = "push tap";

		public static final String BILLS_LIST = "Bills list";

		//Onbourding

		public static final String  ONBOURDING__ZIP_CODE = "onboarding/zip code";
		public static final String ONBOURDING__ADD_BILLS = "onboarding/add bills";
		public static final String  ONBOURDING__SET_BILL_REMINDER = "onboarding/set bill redminers next";
		//offer tab
		public static final String   OFFER__TAB  = "Offers/tab";
		public static final String OFFER__GET_OFER = "Offers/get offer";
	}

	/**
	 * Property keys passed to addProp. JSON keys are case-sensitive, so WHEN ("WHEN") is distinct
	 * from any lower-case "when".
	 */
	public static final class Prop {

		/**
		 * can be one of the next parameters "right”,"left”, "up”,"down”
		 */
		public static final String ACTION = "action";

		public static final String SEARCH_TERM = "search term";
		/**
		 * Also set automatically by the withSource constructor. A later addProp with this key
		 * replaces that value.
		 */
		public static final String SOURCE = "source";

		/**
		 * can be the next string: "deeplink”,"push", "right”,"left”, "up”,
		 * "down”,"Menu"
		 */
		public static final String WHEN = "WHEN";
		public static final String TYPE = "type";
		public static final String Category = "category";
		public static final String NUM_OF_OFFERS = "number of offers";
		public static final String PAYMENT_METHOD = "payment method";
		public static final String STEP = "step";
		public static final String FEE_AMOUNT = "fee amount;";
		public static final String FEE_DESCRIPTION = "fee description;";
		public static final String NUM_OF_ALERTS = "number of alerts";

		/**
		 * Can have the next values "on”,"off”;Relevant for the “set reminder”
		 * event
		 */
		public static final String STATE = "state";

		/** Relevant for the “set reminder” event */
		public static final String EDIT = "edit";

		public static final String VISIT = "visit";
		public static final String BUTTON = "button";

		public static final String ERROR = "error";

		public static final String ERROR_TYPE = "error type";

		public static final String AMOUNT = "amount";

		public static final String PAYMENT_AMOUNT = "payment amount";

		public static final String PAYMENT_AMOUNT_TYPE = "payment amount type";
		
		public static final String NUM_OF_RESULTS = "number of results";

		//accounts screen
		public static final String NAME = "name";

		public static final String NUM_OF_LINK_ACCOUNTS_ERROR = "number of linked accounts in error state";

		public static final String NUM_OF_ACCOUNTS = "number of accounts";

		/**
		 * Same string as SuperProp.REWARD_AMOUNT, so both constants name one key.
		 */
		public static final String Reward_amount = "reward amount";

		public static final String ACCOUNT_NAME = "account name";



	}

	/**
	 * Names of super properties, which Mixpanel attaches to every later event once they are
	 * registered.
	 */
	public static final class SuperProp {

		public static final String SIGN_UP_DATE = "Signup date";

		public static final String REFERRAL = "Referral";

		public static final String LTV = "LTV";

		public static final String NUM_OF_BILLS = "Number of bills";

		public static final String NUM_OF_LINKED_BANKS = "Number of linked banks";

		public static final String NUM_OF_BILLS_PAID = "Number of bills paid";

		public static final String NUM_OF_LINKED_CREDIT_CARD = "Number of linked credit cards";

		public static final String NUM_OF_LINKED_INVESTMENTS = "Number of linked investments";

		public static final String TEST_VARIANTS = "Test Variants";

		public static final String BILLER_PROGRAM_NAME = "Biller program name";

		public static final String LINKED_ACCOUNT_NAMES = "Link account names";

		public static final String ACCOUNT_NAMES = "Account names";

		public static final String NUM_OF_ACH_PAYMENT_METHODS = "Number of ACH payment methods";

		public static final String NUM_OF_CC_PAYMENT_METHODS = "Number of CC payment methods";
		/**
		 * The key says "Debit" where the constant says DC.
		 */
		public static final String NUM_OF_DC_PAYMENT_METHODS = "Number of Debit payment methods";
		public static final String NUM_OF_LINKED_BILLS = "Number of linked bills";

		/** Cash reward */
		public static final String REWARD_AMOUNT = "reward amount";

	}

}
