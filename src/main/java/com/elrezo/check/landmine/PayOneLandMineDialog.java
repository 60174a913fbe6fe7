/*
 * Shows a dialog about one bill. It parses XML from a marketing bean's additional data into a bill
 * bean, fills the due month, due day and amount views, and sets up an action button. The static
 * IS_SHOWING and LAST_DATE_SHOWN fields are shared by every instance. show() sets them and reports
 * a page-view event, and dismiss() clears the showing flag here and in LandMineIntentBean.
 * shouldShow() reads both fields, and a caller should check it before showing a new dialog. A
 * button click reports a click event, dismisses the dialog, and then sends the configured action
 * URL to WebViewInteruptClient.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillRenderUtils;
import com.elrezo.check.landmine.payBillInterstitial.BillData;
import com.elrezo.check.landmine.payBillInterstitial.PayBillInrestitialBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PayOneLandMineDialog extends NoTitleDialog {

	public static final String LAND_MINE_ACTIVITY_NAME = "PayOneBill";

	private static final String NAME = "interstitial-SLandMinePayOneBill";
	private static final String LOG_TAG = "PayOneLandMineDialog";

	/**
	 * Static, so it blocks a second dialog from any instance until dismiss() clears it.
	 */
	private static boolean IS_SHOWING = false;
	/**
	 * The epoch start makes the first shouldShow() call see a gap of decades, so the time check
	 * passes before any dialog has been shown.
	 */
	private static Date LAST_DATE_SHOWN = new Date(0);

	private PayBillInrestitialBean _payBillInrestitialBean;
	private String _trackingId;

	public PayOneLandMineDialog(AbstractActivity context, MarketingLandMineBean marketingLandMineBean) {
		super(context);

		setContentView(R.layout.pay_one_landmine_dialog_layout);

		TextView avoideLateFeeTextView = (TextView) findViewById(R.id.pay_one_landmine_dialod_avoid_late_fee_message);
		avoideLateFeeTextView.setText(ReplacableText.AVOID_LATE_FEES_PAY_IT_WITH_CHECK.getText());

		// set close button
		setOnClick(R.id.pay_one_landmine_dialog_close_button, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		if (marketingLandMineBean != null) {

			// get additional data and parse it using PayBillInrestitialSaxParser
			PayBillInrestitialBean payBillInrestitialBean = null;
			String xml = marketingLandMineBean.getAdditionalData();
			if (!TextUtils.isEmpty(xml)) {
				// Each "&&" pair becomes one escaped ampersand entity, so the parsed text holds a
				// single "&". A lone "&" is left unchanged.
				xml = xml.replace("&&", "&amp;");
				PayBillInrestitialSaxParser payBillInrestitialSaxParser = new PayBillInrestitialSaxParser();

				// SAX
				StringReader is = new StringReader(xml);
				// Any parser or handler exception is logged, and the bean field stays null. In
				// that case the view setup below is skipped and show() reports nothing.
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(payBillInrestitialSaxParser);
					xr.parse(new InputSource(is));
					payBillInrestitialBean = payBillInrestitialSaxParser.getData();
					_payBillInrestitialBean = payBillInrestitialBean;
				} catch (Exception ex) {
					ClientLog.e(LOG_TAG, "Error!", ex);
				} finally {
					if (is != null) {
						is.close();
					}
				}
			
				if (payBillInrestitialBean != null) {

					String trackingId = payBillInrestitialBean.getTrackingId();
					if (!TextUtils.isEmpty(trackingId)) {
						setTrackingId(trackingId);
					}
					
					BillData billData = payBillInrestitialBean.getBillData();
					
					if (billData != null) {
						
						String billProviderName = billData.getBillProviderName();
						Date billDueDate = billData.getBillDueDate();

						// set header only if we have
						// billProviderName and billDueDate
						if (billProviderName != null && billDueDate != null) {

							// set message
							TextView header = (TextView) findViewById(R.id.pay_one_landmine_dialog_header);
							if (header != null) {
								String firstParagraph = payBillInrestitialBean.getFirstParagraph();
								header.setText(firstParagraph);
							}
						}

						// With no due date the calendar holds the current time. That day is never
						// shown, because the day replacement is only added when a due date exists.
						Calendar billDueDateCalendar = Calendar.getInstance();
						if (billDueDate != null) {
							billDueDateCalendar.setTime(billDueDate);
						}

						String dueMonth = payBillInrestitialBean.getDueMonth();
						// DAY_OF_MONTH has no zero padding; a due date on the 5th gives "5".
						String dueDay = String.valueOf(billDueDateCalendar.get(Calendar.DAY_OF_MONTH));
						String billCurrency = billData.getBillCurrency();
						String amountDue = BillRenderUtils.formatAmount(billData.getBillAmountDue(), billCurrency);
						Double billMinAmountDue = billData.getBillMinAmountDue();

						TextReplacement monthTextReplacement = new TextReplacement(R.id.pay_one_landmine_dialog_due_month, dueMonth);
						TextReplacement dayTextReplacement = new TextReplacement(R.id.pay_one_landmine_dialog_due_day, dueDay);
						TextReplacement amountDueTextReplacement = new TextReplacement(R.id.pay_one_landmine_dialog_amount_due, amountDue);

						List<TextReplacement> list = new LinkedList<TextReplacement>();
						list.add(monthTextReplacement);
						if (billDueDate != null) {
							list.add(dayTextReplacement);
						}
						list.add(amountDueTextReplacement);

						// A minimum amount is shown with a "min " prefix before its
						// currency-formatted value. Otherwise its view is hidden, so the layout's
						// default text never appears.
						if (billMinAmountDue != null) {

							String minAmountDue = BillRenderUtils.formatAmount(billMinAmountDue, billCurrency);

							TextReplacement minAmountDueTextReplacement = new TextReplacement(R.id.pay_one_landmine_dialog_min_amount_due, "min "
									+ minAmountDue);

							list.add(minAmountDueTextReplacement);

						} else {
							hideView(R.id.pay_one_landmine_dialog_min_amount_due);
						}

						ReplacableTextUtils.applyTextReplacements(this, list);
					}

					// set button
					Button button = (Button) findViewById(R.id.pay_one_landmine_dialog_button);
					ButtonConfiguration buttonConfiguration = payBillInrestitialBean.getButtonConfiguration();
					final String buttonText = buttonConfiguration != null ? buttonConfiguration.getText() : null;
					final String buttonAction = buttonConfiguration != null ? buttonConfiguration.getAction() : null;
					// Without a configuration that reports itself configured, the button keeps its
					// layout text and gets no click listener.
					if (button != null && buttonConfiguration != null && buttonConfiguration.isConfigured()) {

						button.setText(buttonText);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// report event
								// get data
								String accountId = null;
								String billKey = null;
								// The epoch default is replaced by the bill's due date, which may
								// be null. The click event is sent only when the account id, bill
								// key and date are all present.
								Date date = new Date(0);
								
								BillData billData = _payBillInrestitialBean.getBillData();
								if (billData != null) {
									accountId =  billData.getAccountId();
									billKey = billData.getBillKey();
									date = billData.getBillDueDate();
								}
								
								if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(billKey) && date != null) {
									Reporter reporter = Reporter.getInstance(getContext());
									BillPayEvent event = new BillPayEvent("A-" + NAME + "-ButtonClicked",
											accountId, billKey, new Timestamp(date.getTime()),getTrackingId());
									reporter.reportEvent(event);
								}

								// Dismissing first resets the static showing flags before the
								// action starts navigation.
								dismiss();

								// mixpanel
								// report mixpanel source
								MixpanelEvent.setSource("bill suggestion landmine");

								// click intercept
								WebViewInteruptClient webViewInteruptClient = new WebViewInteruptClient(getAbstractActivity());
								// The action URL gets a trackingID query parameter appended. The
								// value is the tracking id read in the constructor, not the field.
								webViewInteruptClient.doInterupt(null, buttonAction + "&trackingID=" + trackingId);
							}
						});
					}
				
				}
				
			} else {
				
				Reporter reporter = Reporter.getInstance(getAbstractActivity());
				Event event = new Event("A-" + NAME + "-NoAdditionalDataError", getTrackingId());
				reporter.reportEvent(event);
				
			}
		}

	}

	@Override
	public void show() {
		// The flag is set before super.show(), so a shouldShow() check made while the dialog is
		// opening already sees it as showing.
		IS_SHOWING = true;
		super.show();

		// This starts the 30-minute window that shouldShow() measures.
		LAST_DATE_SHOWN = new Date();

		// report event

		// get data
		String accountId = null;
		String billKey = null;
		Date date = new Date(0);
		
		// The field is null when the additional data was empty or failed to parse, and then no
		// bill data is read.
		BillData billData = _payBillInrestitialBean != null ? _payBillInrestitialBean.getBillData() : null;
		if (billData != null) {
			accountId =  billData.getAccountId();
			billKey = billData.getBillKey();
			date = billData.getBillDueDate();
		}

		if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(billKey) && date != null) {
			Reporter reporter = Reporter.getInstance(getContext());
			BillPayEvent event = new BillPayEvent("PV-" + NAME, accountId, billKey, new Timestamp(date.getTime()),getTrackingId());
			reporter.reportEvent(event);
		}
	}

	@Override
	public void dismiss() {
		// Both the landmine-wide flag and this class's flag are cleared, so the next landmine
		// check can pass.
		LandMineIntentBean.setIsShowing(false);
		IS_SHOWING = false;
		super.dismiss();

	}

	public static boolean shouldShow(Context context) {

		// is last showing is more than 30 minutes
		boolean shouldShow = false;

		if (LAST_DATE_SHOWN != null) {
			long lastDateShownAsMiliseconds = LAST_DATE_SHOWN.getTime();
			Date now = new Date();
			long nowAsMiliseconds = now.getTime();
			long differenceAsMiliseconds = nowAsMiliseconds - lastDateShownAsMiliseconds;

			// Integer division truncates. A gap of 30 minutes 59 seconds gives 30, which fails the
			// "> 30" test, so 31 full minutes must pass.
			long differenceAsMinutes = differenceAsMiliseconds / (60 * 1000); // 60
																				// seconds
																				// *
																				// 1000
																				// miliseconds

			if (differenceAsMinutes > 30) {
				shouldShow = true;
			}
		}

		// check data is loaded
		DataProvider dataProvider = DataProvider.getInstance(context);
		boolean dataIsCached = dataProvider.isCached(Urls.BILLS) && dataProvider.isCached(Urls.PAYMENT_METHODS);

		// All three must hold: no dialog showing, more than 30 minutes since the last show, and
		// both bills and payment methods already cached.
		return !IS_SHOWING && shouldShow && dataIsCached;
	}

	public String getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(String trackingId) {
		_trackingId = trackingId;
	}
}
