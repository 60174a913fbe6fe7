/*
 * Shows a marketing pop-up whose top section, reward label and up to three bill buttons are chosen
 * from a MarketingLandMineBean passed in the fragment arguments. setArguments resolves the dialog
 * kind from the bean's component name and keeps its tracking id. doOnCreateView then fills the
 * texts, overlays reward lines from the cached MarketingDataBean, and parses the bean's
 * additional-data XML into a PrePayStateDataBean whose items drive the button rows. Items whose
 * account is missing from the cached BillsBean are dropped before drawing, and a successful link
 * or reminder result drops the matching item and redraws the rows. Static flags record whether a
 * dialog is showing and when one was last shown, and shouldShow uses them to refuse a new display
 * within 30 minutes.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.NoTitleDialogFragment;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.landmine.prepaystate.PrePayStateDataBean;
import com.elrezo.check.landmine.prepaystate.PrePayStateItemBean;
import com.elrezo.check.landmine.prepaystate.PrePayStateLandmineSaxParser;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PrePayStateLandmineDialog extends
		NoTitleDialogFragment implements Reportable {
	private static final String LOG_TAG = "PrePayStateLandmineDialog";

	public static final String MARKETING_BEAN_EXTRA = "marketingBean";

	/*
	 * This class presents a dialog which behaves differently according to
	 * specifications which are received from the backend through two data
	 * models: - MarketingDataBean - PrePayStateDataBean The
	 * PrePayStateDataBean is a parse of the additional data field in the
	 * MarketingLandMineBean.
	 */

	private enum PrePayStateLandmineDialogEnum { PRE_PAY_STATE_LANDMINE_DIALOG_1("PrePayStatePayYourBills"),
		PRE_PAY_STATE_LANDMINE_DIALOG_2("PrePayStateSetReminder"),
		PRE_PAY_STATE_LANDMINE_DIALOG_3("PrePayStateTryToSchedule"),
		PRE_PAY_STATE_LANDMINE_DIALOG_4("PrePayStateUseCreditCard"),
		PRE_PAY_STATE_LANDMINE_DIALOG_5("PrePayStateGetReward"),
		PRE_PAY_STATE_LANDMINE_DIALOG_6("PrePayStateGetRewardOrStop");

		/**
		 * The enum's constants are created before its other static fields, so every constant
		 * exists when this map is built. Keys are the lowercased dialog names, for example
		 * "prepaystategetreward" maps to PRE_PAY_STATE_LANDMINE_DIALOG_5.
		 */
		private static final Map<String, PrePayStateLandmineDialogEnum> _prePayStateLandmineNameToEnumMap = createPrePayStateLandmineMap();

		private static Map<String, PrePayStateLandmineDialogEnum> createPrePayStateLandmineMap() {
			HashMap<String, PrePayStateLandmineDialogEnum> prePayStateLandmineLowerNameToEnumMap = new HashMap<String, PrePayStateLandmineDialogEnum>();
			for (PrePayStateLandmineDialogEnum landmineType : PrePayStateLandmineDialogEnum
					.values()) {
				prePayStateLandmineLowerNameToEnumMap.put(landmineType
						.GetDialogName().toLowerCase(), landmineType);
			}
			return prePayStateLandmineLowerNameToEnumMap;
		}

		private String m_strDialogName;

		private PrePayStateLandmineDialogEnum(String strName) {
			m_strDialogName = strName;
		}

		public String GetDialogName() {
			return m_strDialogName;
		}

		/**
		 * Matches case-insensitively by lowercasing the input and looking it up in the lowercased
		 * map. Null or empty input returns null without a lookup, and an unknown name also returns
		 * null.
		 */
		public static PrePayStateLandmineDialogEnum valueOfIgnoreCase(
				String strName) {
			PrePayStateLandmineDialogEnum retEnum = null;
			if (!TextUtils.isEmpty(strName)) {
				retEnum = _prePayStateLandmineNameToEnumMap.get(strName
						.toLowerCase());
			}
			return retEnum;
		}
	}

	/*
	 * This field is resolved from the component of the MarketingLandMineBean.
	 */
	private PrePayStateLandmineDialogEnum m_dialogEnum;
	/*
	 * The tracking id passed from MarketingLandMineBean
	 */
	private String _trackingId;

	private PrePayStateDataBean _prePayStateDataBean = null;

	/**
	 * True only when the name matches one of the six dialog names in any letter case, so
	 * "PREPAYSTATESETREMINDER" qualifies but an empty or null name does not.
	 */
	public static boolean isLandmineName(String strLandmineName) {
		boolean bRetVal = false;

		if (PrePayStateLandmineDialogEnum
				.valueOfIgnoreCase(strLandmineName) != null) {
			bRetVal = true;
		}

		return bRetVal;
	}


	/**
	 * Returns a Bundle, not an Intent, holding the bean under MARKETING_BEAN_EXTRA. It is meant to
	 * be handed to setArguments, which resolves the dialog kind from it.
	 */
	public static Bundle getCreationIntent(
			MarketingLandMineBean marketingLandMineBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(PrePayStateLandmineDialog.MARKETING_BEAN_EXTRA, marketingLandMineBean);
		return bundle;
	}

	/**
	 * Reads the bean back from the fragment arguments, so arguments must have been set first. It
	 * returns null when the bundle has no bean under the key.
	 */
	protected MarketingLandMineBean getMarketingLandMineBeanFromIntent() {

		return (MarketingLandMineBean)getArguments().getSerializable(PrePayStateLandmineDialog.MARKETING_BEAN_EXTRA);
	}

	/**
	 * Resolving the dialog kind here, rather than at view creation, lets show() build its tag from
	 * getBatchReportScreenName before any view exists.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		initDialogEnum();
	}

	/**
	 * With a bean present, the dialog kind comes from its component name, and that kind is null
	 * when the name is unrecognized. With no bean, the code falls back to the first dialog kind
	 * and leaves the tracking id unset.
	 */
	public void initDialogEnum() {
		MarketingLandMineBean marketingLandMineBean = getMarketingLandMineBeanFromIntent();

		if (marketingLandMineBean != null) {
			m_dialogEnum = PrePayStateLandmineDialogEnum
					.valueOfIgnoreCase(marketingLandMineBean.getComponent());

			setTrackingId(marketingLandMineBean.getTrackingId());

		} else {
			m_dialogEnum = PrePayStateLandmineDialogEnum.PRE_PAY_STATE_LANDMINE_DIALOG_1;
			ClientLog
					.e(LOG_TAG,
							"Error! MarketingLandMineBean was null in PrePayStateLandmineDialog");
		}
	}

	/**
	 * Tries again to resolve the dialog kind when it is still null. When the bean is missing, the
	 * inflated layout is returned without any texts, buttons or listeners set up.
	 */
	@Override
	public View doOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.doOnCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.pre_pay_state_landmine_dialog,
				container, false);

		MarketingLandMineBean marketingLandMineBean = getMarketingLandMineBeanFromIntent();

		if (m_dialogEnum == null) {
			initDialogEnum();
		}

		if (marketingLandMineBean != null) {

			// The cached marketing data may be absent. initDialog accepts null here and then skips
			// the reward label lines.
			MarketingDataBean data = (MarketingDataBean) DataProvider
					.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);

			initDialog(v, marketingLandMineBean, data);
		}

		return v;
	}
	/**
	 * is the last time the dialog was shown.<br/>
	 */
	private static Date LAST_DATE_SHOWN = new Date(0);

	
	/**
	 * Static flag set by both show() overloads and cleared in dismiss() and onCancel().
	 */
	private static boolean IS_SHOWING = false;

	/**
	 * Both show overloads record the time and the showing flag before delegating. They prefix the
	 * tag with the screen name, so the tag "x" on the reward dialog becomes
	 * "SPrePayStateLandmineDialog-PrePayStateGetRewardx".
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag){
		PrePayStateLandmineDialog.IS_SHOWING = true;
		PrePayStateLandmineDialog.LAST_DATE_SHOWN = new Date();
		return super.show(transaction, getBatchReportScreenName()+tag);
	}
	
	@Override
	public void show(FragmentManager manager, String tag){
		PrePayStateLandmineDialog.IS_SHOWING = true;
		PrePayStateLandmineDialog.LAST_DATE_SHOWN = new Date();
		super.show(manager, getBatchReportScreenName()+tag);
	}
	
	/**
	 * Clears both the shared landmine showing flag and this class's own flag. A single close path
	 * therefore frees either check for the next pop-up.
	 */
	@Override
	public void dismiss(){
		LandMineIntentBean.setIsShowing(false);
		PrePayStateLandmineDialog.IS_SHOWING = false;
		// The discard box is shown only for PRE_PAY_STATE_LANDMINE_DIALOG_6, so the stop-popups
		// event is sent only from that kind, and only if the user ticked the box. isShown also
		// requires the box's parents to be visible.
		CheckBox discard = (CheckBox)getDialog().findViewById(R.id.pre_pay_landmine_dialog_discard_check_box);
		if(discard !=null && discard.isShown() && discard.isChecked()){
			Reporter.getInstance(getAbstractActivity()).reportEvent(
					new Event(Events.USER_STATE_STOP_POPUPS));
		}
		super.dismiss();
	}

	/**
	 * Back-press or outside-touch cancellation clears the same flags as dismiss and reports
	 * "A-<screen>-cancel" with the tracking id, plus an analytics event.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LandMineIntentBean.setIsShowing(false);
		PrePayStateLandmineDialog.IS_SHOWING = false;
		AbstractActivity abstractActivity = getAbstractActivity();
		Reporter.getInstance(abstractActivity).reportEvent(
				new Event("A-" + this.getBatchReportScreenName() + "-cancel",
						this.getTrackingId()));

		Reporter.getInstance(abstractActivity).reportEvent(
				new AnalyticsEvent(this.getBatchReportScreenName(), "cancel"));
				
		// The hosting activity is given RESULT_CLOSE_APP. The flags and events above are still
		// handled when no activity is attached.
		if (abstractActivity != null) {
			abstractActivity.setResult(AbstractActivity.RESULT_CLOSE_APP);
		}
	}

	/**
	 * This method returns true if the dialog should be shown: no dialog is
	 * currently showing and none was shown in the last 30 minutes.
	 * 
	 * @param context
	 *            the context that called for.
	 * @return true if the dialog should be shown. false otherwise.
	 */
	public static boolean shouldShow(Context context) {
		// Starts false, so the result can be true only after a real elapsed time is computed.
		// LAST_DATE_SHOWN begins at the epoch, which lets the first check in a process pass the
		// time test.
		boolean notShownLast30Min = false;
		if (LAST_DATE_SHOWN != null) {
			long lastDateShownAsMillis = LAST_DATE_SHOWN.getTime();
			Date currentDate = new Date();
			long currentDateAsMillis = currentDate.getTime();
			// Whole minutes are compared with integer division. For example, 30 minutes 59 seconds
			// gives 30 and fails the test, while 31 minutes gives 31 and passes.
			notShownLast30Min = ((currentDateAsMillis - lastDateShownAsMillis) / (60 * 1000)) > 30;
		}
		return !IS_SHOWING && notShownLast30Min;
	}


	private void initDialog(View v,
			MarketingLandMineBean marketingLandMineBean, MarketingDataBean data) {
	

		initTextFields(v);

		// Reward lines overwrite the default label texts just set by initTextFields. When no
		// reward bean is cached, only the reward dialog kinds 5 and 6 report it as an error, and
		// the other kinds keep the defaults silently.
		if (data != null && data.getPaymentRewardBean() != null) {
			initPrePayLandmineRewardLabelFirstLine(v,
					data.getPaymentRewardBean());

			initPrePayLandmineRewardLabelSecondLine(v,
					data.getPaymentRewardBean());
			
			initPrePayLandmineRewardLabelThirdLine(v,
					data.getPaymentRewardBean());
		} else if(PrePayStateLandmineDialogEnum.PRE_PAY_STATE_LANDMINE_DIALOG_5 == m_dialogEnum ||
				PrePayStateLandmineDialogEnum.PRE_PAY_STATE_LANDMINE_DIALOG_6 == m_dialogEnum){
			Reporter.getInstance(getAbstractActivity()).reportEvent(
				new Event("A-" + this.getBatchReportScreenName() + "-EmptyRewardBeanError",
							this.getTrackingId()));
				
			Reporter.getInstance(getAbstractActivity()).reportEvent(
				new AnalyticsEvent(this.getBatchReportScreenName(), "EmptyRewardBeanError"));
		}

		// Buttons are set before the top views, and fonts are applied last, after every text in
		// the layout has been filled in.
		initButtons(v, m_dialogEnum, marketingLandMineBean);

		initTopViewsAndCheckBox(v, m_dialogEnum);
		
		initCloseListener(v);
		
		FontUtils.setRobotoFont(this.getAbstractActivity(), v);
	}

	/**
	 * Fills every text in the layout from replaceable texts, whichever dialog kind is active. The
	 * later steps then choose which containers are visible and overwrite the label and button
	 * texts where data exists.
	 */
	private void initTextFields(View v) {
		setText(v, R.id.pre_pay_landmine_dialog_first_top_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_FIRST_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_first_top_sub_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_FIRST_SUB_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_second_top_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_SECOND_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_second_top_sub_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_FIRST_SUB_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_third_top_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_THIRD_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_third_top_sub_description_warning, ReplacableText.WARNING.getText());
		setText(v, R.id.pre_pay_landmine_dialog_third_top_sub_description, ReplacableText.ONE_UX_PRE_PAY_LANDMINE_THIRD_SUB_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_fourth_top_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_FOURTH_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_fourth_top_sub_description,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_FOURTH_SUB_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_label_first_line,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_LABEL_TEXT.getText());
		setText(v, R.id.pre_pay_reward_dialog_label_second_line,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_LABEL_AMOUNT_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_label_third_line,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_LABEL2_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_description_textView,ReplacableText.ONE_UX_PRE_PAY_LANDMINE_LABEL_DESCRIPTION_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_discard_check_box, ReplacableText.ONE_UX_PRE_PAY_LANDMINE_DISCARD_TEXT.getText());
		setText(v, R.id.pre_pay_landmine_dialog_close_button,ReplacableText.PAYMENT_REWARD__CLOSE.getText());
	}
	
	private void initPrePayLandmineRewardLabelFirstLine(View v,
			PaymentRewardBean paymentRewardBean) {
		String titleText = ReplacableText.PAYMENT_REWARD__GET.getText();
		setText(v, R.id.pre_pay_landmine_dialog_label_first_line, titleText);
	}
	private void initPrePayLandmineRewardLabelThirdLine(View v,
			PaymentRewardBean paymentRewardBean) {

		String titleText = ReplacableText.PAYMENT_REWARD__OFF.getText();

		setText(v, R.id.pre_pay_landmine_dialog_label_third_line, titleText);

	}

	/**
	 * For the reward kinds 5 and 6, any amount other than "5", null included because
	 * TextUtils.equals is null-safe, is reported with its value. For example, "10" sends
	 * RewardAmountError with Amount=10. Other dialog kinds display the amount as received.
	 */
	private void initPrePayLandmineRewardLabelSecondLine(View v,
			PaymentRewardBean paymentRewardBean) {
		String amount = paymentRewardBean.getAmount();
		if(!TextUtils.equals(amount, "5") && (PrePayStateLandmineDialogEnum.PRE_PAY_STATE_LANDMINE_DIALOG_5 == this.m_dialogEnum ||
			PrePayStateLandmineDialogEnum.PRE_PAY_STATE_LANDMINE_DIALOG_6 == this.m_dialogEnum)){
			Event event = new Event("A-" + this.getBatchReportScreenName() + "-RewardAmountError",
					this.getTrackingId());
			event.addSubEventParam("Amount", amount);
			Reporter.getInstance(getAbstractActivity()).reportEvent(event);
			Reporter.getInstance(getAbstractActivity()).reportEvent(
					new AnalyticsEvent(this.getBatchReportScreenName(), "RewardAmountError"));	
			
			// An amount other than 5 is reported and then shown as 5 anyway.
			amount = "5";
		}
		 
		// The shown amount is whatever PaymentRewardBean.getFormattedAmount makes of the possibly
		// replaced string.
		String amountText = PaymentRewardBean.getFormattedAmount(amount);

		setText(v, R.id.pre_pay_reward_dialog_label_second_line, amountText);
		
	}

	/**
	 * Default button texts are set first. They stay on screen when the additional data is missing
	 * or yields no items, and each drawn row later replaces its own button text.
	 */
	private void initButtons(View v, PrePayStateLandmineDialogEnum dialogEnum,
			MarketingLandMineBean marketingLandMineBean) {
		initDefaultButtonText(v, dialogEnum);

		String xml = marketingLandMineBean.getAdditionalData();

		if (TextUtils.isEmpty(xml)) {
			Reporter.getInstance(getAbstractActivity()).reportEvent(
					new Event("A-" + this.getBatchReportScreenName()
							+ "-NoAdditionalDataError", this.getTrackingId()));
			ClientLog.e(LOG_TAG,
					"Error! no additional data in marketing bean for "
							+ this.getBatchReportScreenName());
		} else {
			/*
			 * Create data bean from XML 
			 */

			setPrePayStateDataBean(xml);
			// Emptiness is checked before cleaning. Cleaning can still remove every item, and
			// setButtonsAccordingToPrePayStateDataBean handles that case.
			if (_prePayStateDataBean != null
					&& _prePayStateDataBean.getPrePayStateItems() != null
					&& !_prePayStateDataBean.getPrePayStateItems().isEmpty()) {
				// Clean irrelevant items
				cleanIrrelevantItemsFromList();
				
				setButtonsAccordingToPrePayStateDataBean(v);
			} else {
				Reporter.getInstance(getAbstractActivity()).reportEvent(
						new Event("A-" + this.getBatchReportScreenName()
								+ "-EmptyAdditionalDataError",
								this.getTrackingId()));
			}
		}
	}

	/**
	 * Dialog kind 2 gets reminder wording and kind 3 gets scheduling wording. Every other kind
	 * gets pay wording. The same text goes on all three buttons.
	 */
	private void initDefaultButtonText(View v,
			PrePayStateLandmineDialogEnum dialogEnum) {
		switch (dialogEnum) {
		case PRE_PAY_STATE_LANDMINE_DIALOG_2:
			setText(v, R.id.first_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_REMINDER_BUTTON_DEFAULT_TEXT.getText());
			setText(v, R.id.second_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_REMINDER_BUTTON_DEFAULT_TEXT.getText());
			setText(v, R.id.third_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_REMINDER_BUTTON_DEFAULT_TEXT.getText());
			break;
		case PRE_PAY_STATE_LANDMINE_DIALOG_3:
			setText(v, R.id.first_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_SCHEDULE_BUTTON_DEFAULT_TEXT.getText());
			setText(v, R.id.second_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_SCHEDULE_BUTTON_DEFAULT_TEXT.getText());
			setText(v, R.id.third_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_SCHEDULE_BUTTON_DEFAULT_TEXT.getText());
			break;
		default:
			setText(v, R.id.first_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_PAY_BUTTON_DEFAULT_TEXT.getText());
			setText(v, R.id.second_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_PAY_BUTTON_DEFAULT_TEXT.getText());
			setText(v, R.id.third_button_text,
					ReplacableText.ONE_UX_PRE_PAY_LANDMINE_PAY_BUTTON_DEFAULT_TEXT.getText());

			break;
		}
	}

	/**
	 * Leaves _prePayStateDataBean unchanged when parsing throws. It then stays null, so
	 * initButtons reports EmptyAdditionalDataError.
	 */
	private void setPrePayStateDataBean(String xml) {

		// A doubled ampersand becomes an escaped one, so "A&&B" is parsed as the text "A&B"
		// instead of breaking the parse. A single ampersand is not escaped here.
		String xmlText = xml.replace("&&", "&amp;");

		PrePayStateLandmineSaxParser prePayStateLandmineSaxParser = new PrePayStateLandmineSaxParser();
		StringReader stringReader = new StringReader(xmlText);

		try {
			// Obtain the XML Reader
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// Do not resolve external entities
			try {
				// Failing to switch off external entities is only logged, and parsing goes on with
				// the reader's default settings.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException featureEx) {
				ClientLog.e(LOG_TAG, "Error!", featureEx);
			}

			// Assign the parser as the ContentHandler so we get the callbacks
			xr.setContentHandler(prePayStateLandmineSaxParser);

			xr.parse(new InputSource(stringReader));

			// The SAX handler builds its result during parse, so the data is read only after parse
			// returns normally.
			this._prePayStateDataBean = prePayStateLandmineSaxParser.getData();

		} catch (Exception ex) {
			ClientLog.e(LOG_TAG, "Error!", ex);
		} finally {
			if (stringReader != null) {
				stringReader.close();
			}
		}
	}

	/**
	 * 
	 * This method checks if an item from _prePayStateDataBean list refers to
	 * an account which is not available in BillsBean. In this case we remove
	 * the item from the list. The items are identified by accountId and
	 * accountSubId, which are parsed from buttonAction. Items without a
	 * button action or action URL are removed as well.
	 * 
	 */
	private void cleanIrrelevantItemsFromList() {
		// With no cached bills, nothing is removed and every parsed item is kept.
		BillsBean billsBean = (BillsBean) DataProvider.getInstance(getAbstractActivity())
				.getCachedData( Urls.BILLS);
		if (billsBean != null) {

			List<PrePayStateItemBean> prePayStateItems = _prePayStateDataBean
					.getPrePayStateItems();

			// Items are collected first and removed after the loop. Removing inside the for-each
			// loop would make its iterator throw ConcurrentModificationException.
			List<PrePayStateItemBean> prePayStateItemsToRemove = new ArrayList<PrePayStateItemBean>();

			// Go over over the actions
			for (PrePayStateItemBean bean : prePayStateItems) {
				String strInterrupt = bean.getButtonAction();

				if (TextUtils.isEmpty(strInterrupt)) {
					prePayStateItemsToRemove.add(bean);
				} else {
					String actionUrl = WebViewInteruptClient.extractUrl(
							strInterrupt, "actionUrl");

					if (TextUtils.isEmpty(actionUrl)) {
						prePayStateItemsToRemove.add(bean);
					} else {
						// parse URL
						Uri uri = Uri.parse(actionUrl);

						// extract needed parameters
						String accountID = uri.getQueryParameter("accountID");
						// An action URL such as "...?accountID=12&accountSubID=3" is looked up as
						// getBean("12", "3"). When no cached bill matches, the item is dropped.
						String subAccountID = uri
								.getQueryParameter("accountSubID");
						// search in the BillsBean for BillBean that fits the
						// account
						BillBean billItem = billsBean.getBean(accountID,
								subAccountID);
						if (billItem == null) {
							// THIS ITEM IS IRRELEVANT !! AND SHOULD BE REMOVED
							prePayStateItemsToRemove.add(bean);
						}

					}
				}
			}

			// Remove all items from prePayStateItemsToRemove
			for (PrePayStateItemBean beanToRemove : prePayStateItemsToRemove) {
				// Removal goes through the list returned by the data bean, and later code reads
				// the items again through getPrePayStateItems.
				prePayStateItems.remove(beanToRemove);
			}
		}
	}

	/**
	 * Runs both on first draw and after removeItemFromList takes out an item. It resets the rows
	 * each time, so one removal among three items redraws two rows and leaves the third hidden.
	 */
	private void setButtonsAccordingToPrePayStateDataBean(View v) {
		int count;
		// Hide all buttons
		transparentView(v, R.id.pre_pay_landmine_dialog_first_row_layout);
		// The first two rows are made transparent, while the third row is hidden. The set-button
		// methods make each used row visible again.
		transparentView(v, R.id.pre_pay_landmine_dialog_second_row_layout);
		hideView(v, R.id.pre_pay_landmine_dialog_third_row_layout);
		// An empty list dismisses the dialog once it is shown (this also runs while its view is
		// being created), but the method goes on. With count 0 the loop below does nothing.
		if (_prePayStateDataBean.getPrePayStateItems().isEmpty()) {
			v.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}

		count = _prePayStateDataBean.getPrePayStateItems().size();
		// At most three rows exist. With five items, only items 0 to 2 are drawn and the rest are
		// ignored.
		if (count > 3) {
			count = 3;
		}
		for (int i = 0; i < count; i++) {
			PrePayStateItemBean prePayStateItemBean = _prePayStateDataBean
					.getPrePayStateItems().get(i);
			switch (i) {
			case 0:
				setFirstButton(v, prePayStateItemBean);
				break;
			case 1:
				setSecondButton(v, prePayStateItemBean);
				break;
			case 2:
				setThirdButton(v, prePayStateItemBean);
				break;
			}
		}

	}

	/**
	 * Each set-button method shows its row, writes the provider name and button text, and wires
	 * the row's button layout to send that item's action when clicked.
	 */
	private void setFirstButton(View v, PrePayStateItemBean prePayStateItemBean) {
		showView(v, R.id.pre_pay_landmine_dialog_first_row_layout);

		setText(v, R.id.pre_pay_landmine_dialog_first_payment_text,
				prePayStateItemBean.getBillProviderName());

		setText(v, R.id.first_button_text, prePayStateItemBean.getButtonText());

		String firstButtonAction = prePayStateItemBean.getButtonAction();

		setOnClick(v, R.id.first_button_layout, new ButtonClickListener(
				firstButtonAction));

	}

	private void setSecondButton(View v, PrePayStateItemBean prePayStateItemBean) {
		showView(v, R.id.pre_pay_landmine_dialog_second_row_layout);

		setText(v, R.id.pre_pay_landmine_dialog_second_payment_text,
				prePayStateItemBean.getBillProviderName());

		setText(v, R.id.second_button_text,
				prePayStateItemBean.getButtonText());

		String secondButtonAction = prePayStateItemBean.getButtonAction();
	
		setOnClick(v, R.id.second_button_layout, new ButtonClickListener(
				secondButtonAction));
	}

	private void setThirdButton(View v, PrePayStateItemBean prePayStateItemBean) {
		showView(v, R.id.pre_pay_landmine_dialog_third_row_layout);

		setText(v, R.id.pre_pay_landmine_dialog_third_payment_text,
				prePayStateItemBean.getBillProviderName());

		setText(v, R.id.third_button_text,
				prePayStateItemBean.getButtonText());

		String thirdButtonAction = prePayStateItemBean.getButtonAction();
		setOnClick(v, R.id.third_button_layout, new ButtonClickListener(
				thirdButtonAction));

	}

	/**
	 * Every top container and the discard box are made transparent, and the box is unchecked, so a
	 * redraw starts clean. One container is then shown per dialog kind, with kind 6 also showing
	 * the discard box.
	 */
	private void initTopViewsAndCheckBox(View v,
			PrePayStateLandmineDialogEnum dialogEnum) {
		/*
		 * First we clear them all
		 */

		transparentView(v, R.id.pre_pay_landmine_dialog_first_top_container);
		transparentView(v, R.id.pre_pay_landmine_dialog_second_top_container);
		transparentView(v, R.id.pre_pay_landmine_dialog_third_top_container);
		transparentView(v, R.id.pre_pay_landmine_dialog_fourth_top_container);
		transparentView(v, R.id.pre_pay_landmine_dialog_label_top_container);
		transparentView(v, R.id.pre_pay_landmine_dialog_discard_check_box);

		((CheckBox)v.findViewById(R.id.pre_pay_landmine_dialog_discard_check_box)).setChecked(false);
		
		// Kinds 5 and 6 share the reward label container. Kind 1, and any kind without its own
		// case, gets the first container.
		switch (dialogEnum) {
		case PRE_PAY_STATE_LANDMINE_DIALOG_2:
			showView(v, R.id.pre_pay_landmine_dialog_second_top_container);
			break;
		case PRE_PAY_STATE_LANDMINE_DIALOG_3:
			showView(v, R.id.pre_pay_landmine_dialog_third_top_container);
			break;
		case PRE_PAY_STATE_LANDMINE_DIALOG_4:
			showView(v, R.id.pre_pay_landmine_dialog_fourth_top_container);
			break;
		case PRE_PAY_STATE_LANDMINE_DIALOG_5:
			showView(v, R.id.pre_pay_landmine_dialog_label_top_container);
			break;
		case PRE_PAY_STATE_LANDMINE_DIALOG_6:
			showView(v, R.id.pre_pay_landmine_dialog_label_top_container);
			showView(v, R.id.pre_pay_landmine_dialog_discard_check_box);
			break;
		default:
			showView(v, R.id.pre_pay_landmine_dialog_first_top_container);
			break;
		}

	}

	/**
	 * Close reports CloseClicked as both an event and an analytics event, then calls dismiss.
	 * dismiss can still report the stop-popups choice.
	 */
	private void initCloseListener(View v) {
		setOnClick(v,R.id.pre_pay_landmine_dialog_close_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Reporter.getInstance(getAbstractActivity()).reportEvent(
						new Event("A-" + getBatchReportScreenName()
								+ "-CloseClicked", getTrackingId()));

				Reporter.getInstance(getAbstractActivity()).reportEvent(
						new AnalyticsEvent(getBatchReportScreenName(),
								"CloseClicked"));
				dismiss();
			}
		});
	}

	/**
	 * Holds one item's button action string and sends it through WebViewInteruptClient when the
	 * row is tapped.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		private final String m_strButtonAction;

		/**
		 * Accepts the button action
		 * 
		 * @param strButtonAction
		 *            the button action.
		 */
		public ButtonClickListener(String strButtonAction) {
			m_strButtonAction = strButtonAction;
		}

		@Override
		public void onClick(View v) {
			// The body runs only when ViewUtil.checkAndDisableView, given 2000 milliseconds,
			// returns true.
			if (ViewUtil.checkAndDisableView(v, 2000L)) {

				Reporter.getInstance(getAbstractActivity()).reportEvent(
						new Event("A-" + getBatchReportScreenName()
								+ "-ButtonClicked", getTrackingId()));

				Reporter.getInstance(getAbstractActivity()).reportEvent(
						new AnalyticsEvent(getBatchReportScreenName(),
								"ButtonClicked"));

				// The dialog is dismissed before the action runs, when the action asks for it. The
				// interrupt below still executes afterwards.
				if (WebViewInteruptClient.shouldDismiss(m_strButtonAction)) {
					dismiss();
				}
				MixpanelEvent.setSource("communication landmine");
				WebViewInteruptClient webViewInteruptClient = new WebViewInteruptClient(
						getAbstractActivity(), getFragment());

				// The tracking id is appended as "&trackingID=<id>", so "x?a=b" with id T becomes
				// "x?a=b&trackingID=T". A null id is appended as the text null.
				webViewInteruptClient.doInterupt(null,
						m_strButtonAction + "&trackingID=" + getTrackingId());
			}
		}
	}

	/**
	 * Only the linked and due-date-set results of the reminder-or-link request change the list.
	 * Other results for that request are ignored, and other request codes go to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AbstractActivity.REQUEST_SET_REMINDER_OR_LINK) {

			if (resultCode == LinkBillerOrSetReminderFragment.RESULT_LINKED
					|| resultCode == LinkBillerOrSetReminderFragment.RESULT_DUE_DATE_SET) {
				// The returned bill is matched against the items to remove the one that led to it.
				BillBean billBean = (BillBean) data.getSerializableExtra("billBean");
				removeItemFromList(billBean);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Items are identified the same way as in cleanIrrelevantItemsFromList, by the accountID and
	 * accountSubID of their action URL. Items without an action or URL are skipped, not removed.
	 */
	private void removeItemFromList(BillBean billBean) {
		if (billBean != null) {
			BillIdentifier billToRemoveIdentifier = new BillIdentifier(
					billBean.getAccountID(), billBean.getSubAccountID());
			PrePayStateItemBean beanToRemove = null;
			List<PrePayStateItemBean> prePayStateItems = _prePayStateDataBean
					.getPrePayStateItems();
			for (PrePayStateItemBean bean : prePayStateItems) {
				String strInterrupt = bean.getButtonAction();
				if (TextUtils.isEmpty(strInterrupt)) {
					continue;
				}

				String actionUrl = WebViewInteruptClient.extractUrl(
						strInterrupt, "actionUrl");
				if (TextUtils.isEmpty(actionUrl)) {
					continue;
				}
				Uri uri = Uri.parse(actionUrl);
				String accountID = uri.getQueryParameter("accountID");
				String subAccountID = uri.getQueryParameter("accountSubID");
				BillIdentifier currentBillIdentifier = new BillIdentifier(
						accountID, subAccountID);
				// BillIdentifier equality decides the match, and only the first matching item is
				// removed.
				if (currentBillIdentifier.equals(billToRemoveIdentifier)) {
					beanToRemove = bean;
					break;
				}
			}

			if (beanToRemove != null) {
				prePayStateItems.remove(beanToRemove);
				// The rows are redrawn inside the dialog's existing root view. If the list is now
				// empty, the empty-list branch posts a dismiss.
				View v = getDialog().findViewById(R.id.pre_pay_state_landmine_dialog_root);
				setButtonsAccordingToPrePayStateDataBean(v);
			}
		}
	}

	/**
	 * Depends on a resolved dialog kind. For kind 2, for example, it gives
	 * "SPrePayStateLandmineDialog-PrePayStateSetReminder", which event names wrap as
	 * "A-<name>-<action>".
	 */
	@Override
	public String getBatchReportScreenName() {
		return "SPrePayStateLandmineDialog-"
				+ this.m_dialogEnum.GetDialogName();
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	/**
	 * Set only by initDialogEnum from the marketing bean, so it stays null when that bean was
	 * missing.
	 */
	public String getTrackingId() {
		return _trackingId;
	}

	private void setTrackingId(String trackingId) {
		this._trackingId = trackingId;
	}

	@Override
	public String getBatchReportTrackingId() {
		return getTrackingId();
	}

}
