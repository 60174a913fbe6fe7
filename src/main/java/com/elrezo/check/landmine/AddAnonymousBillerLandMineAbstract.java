/*
 * Base dialog that offers to add a bill for one of five providers without further user input;
 * subclasses supply the second line, the five provider labels and click handlers, the image and a
 * screen-name suffix. The constructor sets the layout and then calls each init method, which pulls
 * its text or listener from those hooks. A provider click goes through onProviderClick: it adds
 * the biller through the API, re-fetches the bills list, and opens bill verification once the new
 * bill shows up there. Static state shared by every subclass instance limits showing to one dialog
 * at a time and to one per 30 minutes.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.sql.Timestamp;
import java.util.Date;

public abstract class AddAnonymousBillerLandMineAbstract extends
		NoTitleDialog implements Reportable {

	private static final String LOG_TAG = "AddAnonymousBillerLandMineAbstract";
	/**
	 * Set from the marketing bean at the end of the constructor, so it is still null while the
	 * init methods run; listeners read it only when clicked.
	 */
	protected String _trackingId;

	/**
	 * Static, so one flag covers every landmine subclass; show sets it and dismiss clears it.
	 */
	protected static boolean IS_SHOWING = false;
	/**
	 * Starts at the epoch, so the first shouldShow check finds a gap far larger than 30 minutes.
	 */
	private static Date LAST_DATE_SHOWN = new Date(0);

	public AddAnonymousBillerLandMineAbstract(final AbstractActivity activity,
			MarketingLandMineBean businessBean) {
		super(activity);
		ClientLog.d(LOG_TAG, "AddAnonymousBillerLandMineAbstract ctor called");

		// The layout has to exist before the init calls, which all look up views in it.
		setContentView(R.layout.add_anonymous_biller_landmine_dialog);
		// The init methods below call abstract hooks from inside the base constructor, before
		// subclass fields are set, so hook implementations may only use static data or values that
		// need no instance state.
		initFirstLineTextView();
		initSecondLineTextView();

		initProvider1TextView();
		initProvider2TextView();
		initProvider3TextView();
		initProvider4TextView();
		initProvider5TextView();
		initCloseButton();

		initImage();

		// tracking
		setTrackingId(businessBean.getTrackingId());

	}

	private void initImage() {
		int image = getImageDrawable();
		ImageView view = (ImageView) findViewById(R.id.add_anonymous_biller_landmine_dialog_imageView);
		view.setImageResource(image);

	}
	
	private void initCloseButton() {
		setOnClick(R.id.add_anonymous_biller_landmine_dialog_close_button,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

	}

	private void initFirstLineTextView() {
		// The first line is the same for every subclass; only the second line varies.
		String text = ReplacableText.Add_ANONUMOUS__TIP.getText();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView1, text);
	}

	private void initSecondLineTextView() {
		String text = getSecondLineText();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView2, text);
	}

	/**
	 * For providers 1 and 5 the listener is set on the container view, while for providers 2 to 4
	 * it is set on the text view itself.
	 */
	private void initProvider1TextView() {
		String text = getProv1Text();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView_prov1, text);
		View.OnClickListener onClick = getProv1OnClick();
		setOnClick(
				R.id.add_anonymous_biller_landmine_dialog_container_prov1, 
				onClick);
	}

	private void initProvider2TextView() {
		String text = getProv2Text();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView_prov2, text);
		View.OnClickListener onClick = getProv2OnClick();
		setOnClick(R.id.add_anonymous_biller_landmine_dialog_textView_prov2, onClick);
	}

	private void initProvider3TextView() {
		String text = getProv3Text();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView_prov3, text);
		View.OnClickListener onClick = getProv3OnClick();
		setOnClick(R.id.add_anonymous_biller_landmine_dialog_textView_prov3, onClick);
	}
	
	private void initProvider4TextView() {
		String text = getProv4Text();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView_prov4, text);
		View.OnClickListener onClick = getProv4OnClick();
		setOnClick(R.id.add_anonymous_biller_landmine_dialog_textView_prov4, onClick);
	}

	private void initProvider5TextView() {
		String text = getProv5Text();
		setText(R.id.add_anonymous_biller_landmine_dialog_textView_prov5, text);
		View.OnClickListener onClick = getProv5OnClick();
		setOnClick(
				R.id.add_anonymous_biller_landmine_dialog_container_prov5,
				onClick);
	}
	
	abstract protected String getSecondLineText();

	abstract protected String getProv1Text();

	abstract protected String getProv2Text();

	abstract protected String getProv3Text();
	
	abstract protected String getProv4Text();
	
	abstract protected String getProv5Text();	

	abstract protected View.OnClickListener getProv1OnClick();
	abstract protected View.OnClickListener getProv2OnClick();
	abstract protected View.OnClickListener getProv3OnClick();
	abstract protected View.OnClickListener getProv4OnClick();
	abstract protected View.OnClickListener getProv5OnClick();
	
	abstract protected int getImageDrawable();
	
	abstract public String getBatchReportScreenNameSuffix();

	@Override
	public String getBatchReportScreenName() {
		// For example, a suffix of "-CreditCard" gives
		// "interstitial-SLandMineAddAnonymousBiller-CreditCard".
		return "interstitial-SLandMineAddAnonymousBiller"
				+ getBatchReportScreenNameSuffix();
	}
	


	/**
	 * Runs the whole add flow for one provider, and the model string tells the API what kind of
	 * biller to add.
	 */
	protected void onProviderClick(final String model, String providerId, final String providerName){
		final AbstractActivity activity = getAbstractActivity();
		
		final ProcessingDialog processingDialog = new ProcessingDialog(
				activity, ReplacableText.PROCESSING.getText());
		processingDialog.show();
		// The dialog cannot be cancelled, so it stays up until a success or failure callback below
		// dismisses it.
		processingDialog.setCancelable(false);
		
		// With the credit card suffix this reports
		// "A-interstitial-SLandMineAddAnonymousBiller-CreditCard-Provider".
		Event event = new Event("A-"+getBatchReportScreenName() +"-Provider");
		event.setTrackingID(getBatchReportTrackingId());
		Reporter.getInstance(activity).reportEvent(event);

		Reporter.getInstance(activity)
				.reportEvent(
						new AnalyticsEvent("/BillPay/AddAnonymousBillerLandMine"
								+ getBatchReportScreenNameSuffix(), providerName, providerName,
								1L));
		
		final ServiceCaller<String> addNewAnonymousBillerCaller = new ServiceCaller<String>() {
			public void success(String data) {
				ClientLog.i(LOG_TAG, "addNewAnonymousBiller success");
				// Both ids come from the XML reply and are later used to find the new bill in the
				// refreshed list.
				String accountId = PlainXmlParser.getElementTextValue(data, "accountID");
				final String subAccountId = PlainXmlParser.getElementTextValue(data, "subAccountID");
				BillPayEvent bpEvent = new BillPayEvent("AddAnonymousBillerSuggestion-Success", accountId, subAccountId,
						 new Timestamp(0), getBatchReportTrackingId());
				Reporter.getInstance(activity).reportEvent(new Event(Events.USER_STATE_0));
				activity.reportFacebookAchievedLevel("addAnonymousBill");
				activity.reportAppsFlyerEvent("addAccount");
				Reporter.getInstance(activity).reportEvent(
						MixpanelEvent.newAddAccountEvent("New account added",
								"big biller", "anonymous", providerName));
				
				Reporter.getInstance(activity).reportEvent(bpEvent);
				
				// Second step: the new bill is opened only once a fresh bills fetch contains it,
				// since the verification screen needs the bill bean.
				ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
					public void success(BillsBean data) {
						ClientLog.i(LOG_TAG, "getFreshData success");
						BillBean bean = null;
						if (data == null) {
							bean = null;
						} else {
							// A null result from the fetch is treated like a bill that was not
							// found.
							bean = data.getBean(accountId, subAccountId);
						}
						// Both dialogs are dismissed when the new bill is found in the fresh
						// list. Otherwise only the processing dialog is dismissed.
						if (bean != null) {
							Event bpEvent2 = new BillPayEvent("AddAnonymousBillerSuggestion-BillsListSyncDone", accountId, subAccountId,
											 new Timestamp(0), getBatchReportTrackingId());
							Reporter.getInstance(activity).reportEvent(bpEvent2);
							bean.setTrackingID(getBatchReportTrackingId());
							MixpanelEvent.setSource("communication");

							Intent intent = BillPayActivity
									.getCreationIntent(activity, "verifyBiller",
											bean);

							// The verification screen starts before both dialogs close, so the
							// user moves straight from the landmine to it.
							activity.startActivityForResult(intent, 0);
							processingDialog.dismiss();
							AddAnonymousBillerLandMineAbstract.this.dismiss();

						} else {
							// If the bill is missing, the landmine stays open and the user can
							// pick again.
							processingDialog.dismiss();
						}

					}

					public void failure(Object data, String description) {
						ClientLog.e(LOG_TAG, "Error! " + description);
						processingDialog.dismiss();
					}
				};
						
				// Only the bills fetch has a callback; overview and accounts are refreshed without
				// waiting, so nothing here depends on them.
				DataProvider.getInstance(activity).getFreshData(
						Urls.BILLS, caller);
				DataProvider.getInstance(activity).refreshData(
						Urls.OVERVIEW, Urls.ACCOUNTS);
			}

			// On failure only the processing dialog closes, and the server description is reported
			// and shown as a toast, so the landmine remains open for another try.
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);

				processingDialog.dismiss();

				Event reporter = new Event(
						"AddAnonymousBiller-Failure")
				.addSubEventParam("description", description)
				.addSubEventParam("data", data);
				reporter.setTrackingID(getBatchReportTrackingId());
				Reporter.getInstance(
						activity).reportEvent(
						reporter);

				Toast.makeText(activity,
						description, Toast.LENGTH_SHORT)
						.show();
			}
		};
		
		// The two trailing nulls are passed for optional arguments that this flow does not set.
		APIManager.getInstance(activity).addNewAnonymousBiller(activity.getHandler(),
				addNewAnonymousBillerCaller,
				providerId, model, null, null);

	}
	@Override
	public void show() {
		// The flag is set before the super call so it is already true while the dialog is being
		// shown.
		IS_SHOWING = true;
		super.show();
		// The time is recorded only after a show call, so a dialog that is built but never shown
		// does not restart the 30 minute wait.
		LAST_DATE_SHOWN = new Date();
	}

	@Override
	public void dismiss() {
		// Clears both this class's flag and the landmine intent flag, so neither keeps blocking
		// the next landmine.
		LandMineIntentBean.setIsShowing(false);
		IS_SHOWING = false;
		super.dismiss();
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		// tracking
		return getTrackingId();

	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	public String getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(String _trackingId) {
		this._trackingId = _trackingId;
	}
	
	/**
	 * True only when more than 30 whole minutes have passed since the last show and no landmine is
	 * on screen; the context is not used.
	 */
	public static boolean shouldShow(Context context) {
		 
		boolean result = false;
		if (LAST_DATE_SHOWN != null) {
			long lastDateShownAsMillis = LAST_DATE_SHOWN.getTime();
			Date currentDate = new Date();
			long currentDateAsMillis = currentDate.getTime();
			// Integer division truncates, so a gap of 30 minutes 59 seconds gives 30, which fails
			// the strict greater-than test, while 31 minutes passes.
			long diffMinutes = ((currentDateAsMillis - lastDateShownAsMillis) / (60 * 1000));
			if (diffMinutes > 30) {
				result = true;
			} else {
				result = false;
			}
		} 
		
		// Even after the wait has passed, an open landmine blocks a second one.
		return (result && !IS_SHOWING);
	}

}
