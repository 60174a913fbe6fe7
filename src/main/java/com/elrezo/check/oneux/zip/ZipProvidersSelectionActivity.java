/*
 * Screen where the user picks payee providers, read from the intent, to add during onboarding, or
 * skips the step. On add, onAddProviders joins the selected keys, reports events, and starts
 * CreatePayeesManager. It then moves straight to the reminders interrupt without waiting for the
 * asynchronous result. On skip, the stored interrupt is cleared, the funnel flag is turned off,
 * and every activity is closed. Back either closes the app or behaves normally, depending on an
 * intent flag.
 */
package com.elrezo.check.oneux.zip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.interrupt.OneUXZipRemindersInterruptHandler;
import com.elrezo.android.interrupt.builder.OneUXZipRemindersInterruptBuilder;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.payee.PayeeProviderBean;
import com.elrezo.check.billpay.payee.PayeeProvidersBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class ZipProvidersSelectionActivity extends PIAAbstractActivity implements Reportable{
	
	
	private final static String LOG_TAG = ZipProvidersSelectionActivity.class.getSimpleName();
	private ZipProviderSelectionAdapter _adapter;
	private static final String CATEGORY = "/1ux/ZipProvidersSelection";
	private static final String NAME = "S391Zip";
	public final static String SET_RESTORE_POINT_ENABLED_EXTRA = "SET_RESTORE_POINT_ENABLED_EXTRA";

	
	
	/**
	 * Packs the tracking id, the providers bean and the back-closes-app flag.
	 * SET_RESTORE_POINT_ENABLED_EXTRA is not set here, so it reads as true unless the caller adds
	 * it.
	 */
	public static Intent getCreationIntent(Context context,
			PayeeProvidersBean payeeProvidersBean, String trackingID, boolean closeAppOnBack) {
		Intent intent = new Intent(context, ZipProvidersSelectionActivity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra(PayeeProvidersBean.SERIALIZABLE_KEY, payeeProvidersBean);
		intent.putExtra("CLOSE_APP_ON_BACK_PARAM", closeAppOnBack);
		return intent;
	}


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout and list are set up before the superclass's creation steps run.
		setContentView(R.layout.one_ux_wizard_zip_provider_select_layout);
		initProvidersList();
		super.doOnCreate(savedInstanceState);
	}

	private void initProvidersList() {
		PayeeProvidersBean payeeProvidersBean = (PayeeProvidersBean) getIntent().getSerializableExtra(PayeeProvidersBean.SERIALIZABLE_KEY);
		// Copied so that appending the footer placeholder leaves the bean's own list unchanged.
		List<PayeeProviderBean> list = new ArrayList<PayeeProviderBean>(payeeProvidersBean.getPayeeProviderBeans());
		PayeeProviderBean dummyItem = new PayeeProviderBean();
		dummyItem.setName(ZipProviderSelectionAdapter.DUMMY_FOR_END_ITEM);

		// The footer placeholder is appended to a copy of the list from the intent extra, and the
		// adapter draws it as the add/skip row.
		list.add(dummyItem);
		// On a repeat call the existing adapter gets the new list and a refresh instead of being
		// rebuilt.
		if (_adapter == null) {
			ListView listView = (ListView) findViewById(R.id.one_ux_wizard_zip_provider_select_list);
			_adapter = new ZipProviderSelectionAdapter(this);			
			_adapter.setList(list);
			listView.setAdapter(_adapter);
		} else {
			_adapter.setList(list);
			_adapter.notifyDataSetChanged();
		}
		
		// Names of important providers are registered as a Mixpanel super property under "Biller
		// program name".
		JSONArray billerProgramBillers = new JSONArray();
		for (PayeeProviderBean payeeProviderBean : list) {
			if (ZipProviderSelectionAdapter.isImportantResult(payeeProviderBean)) {
				billerProgramBillers.put(payeeProviderBean.getName());
			}
		}
		MixpanelEvent superProps = new MixpanelEvent(null).addProp("Biller program name", billerProgramBillers);
		Reporter.getInstance(this).registerSuperProperties(superProps);
	}
	
	private boolean isCloseAppOnBack() {
		Boolean closeAppOnBack = getIntent().getBooleanExtra(
				"CLOSE_APP_ON_BACK_PARAM", false);
		return (closeAppOnBack != null) ? closeAppOnBack.booleanValue()
				: false;
	}

	private String getTrackingId() {
		String trackingId = getIntent().getStringExtra(
				"trackingID");
		return trackingId;
	}
	
	protected boolean isSetRestorePointEnabled() {
		// Defaults to true when the extra is absent.
		return getIntent().getBooleanExtra(SET_RESTORE_POINT_ENABLED_EXTRA, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so this screen shows no menu entries of its own.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		Boolean closeAppOnBack = getIntent().getBooleanExtra(
				"CLOSE_APP_ON_BACK_PARAM", false);
		if (closeAppOnBack != null ? closeAppOnBack.booleanValue() : false) {
			closeApplication();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public String getScreenId () {
		return CATEGORY;
	}
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}
	
	@Override
	protected boolean isHomeButtonEnabled() {
		return false;
	}


	@Override
	public String getBatchReportScreenName() {
		return NAME;
	}


	@Override
	public boolean shouldReportPageStates() {
		return true;
	}


	@Override
	public String getBatchReportTrackingId() {
		return getTrackingId();
	}


	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	/**
	 * Joins the selected keys with commas; for {"12|A","40|B"} the result is "12|A,40|B" in
	 * HashSet iteration order. Keys without "|" are logged and left out, but the reported "amount"
	 * still counts every selected key. createPayees gets an empty account number, no balance or
	 * due date, and reportAll true.
	 */
	public void onAddProviders(HashSet<String> selectedProviders) {
		
		ClientLog.i(LOG_TAG, "onAddProviders");
		String providerIds = "";
		if (selectedProviders.size() > 0) {			
			for (String providerKey : selectedProviders) {
				if (providerKey.contains("|")) {
					providerIds += providerKey + ",";				
				}
				else {
					ClientLog.e(LOG_TAG, "Error! Provider doesnt contain model ");
				}
			}
			// drop the trailing comma
			if (providerIds.length() > 0) {
				// If every key lacked "|", the string stays empty and an empty id list is sent to
				// createPayees.
				providerIds = providerIds.substring(0, providerIds.length()-1);
			}
			Reporter.getInstance(this).reportEvent(new com.elrezo.check.reports.Event("A-S391Zip-AddProviders").addSubEventParam("amount", Integer.valueOf(selectedProviders.size())));
			Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY, "AddProviders"));
			Reporter.getInstance(this).reportEvent(new MixpanelEvent("onboarding/add bills"));
			CreatePayeesManager.getInstance().createPayees(this, getTrackingId(), providerIds, "", null, null, true);

			// Runs right after starting the request; the flow does not wait for
			// CreatePayeesManager to finish or fail.
			continueFlow(this, getTrackingId());
			return;
		}
		// Reached only with an empty selection; nothing is sent.
		Toast.makeText(this, "Need to select billers to add", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Marks the user as in the onboarding funnel, stores the built reminders interrupt URL under
	 * ON_OPEN_INTERRUPT, and runs that interrupt immediately.
	 */
	private void continueFlow(AbstractActivity activity, String trackingId) {
		
		
		PIASettingsManager.setInOneUXFunnel(activity, true);
		
		String url = new OneUXZipRemindersInterruptBuilder(trackingId, -1, true).build();
		PIASettingsManager.setString(activity, "ON_OPEN_INTERRUPT", url);
		OneUXZipRemindersInterruptHandler.getInstance().doInterrupt(activity, url);
	}
	
	
	public void onSkip() {
		
		ClientLog.i(LOG_TAG, "onSkip");
		Reporter.getInstance(this).reportEvent(new com.elrezo.check.reports.Event("A-S391Zip-Skip"));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY, "Skip"));
		// Clears the stored interrupt that continueFlow would otherwise have saved for the next
		// open.
		PIASettingsManager.setString(this, "ON_OPEN_INTERRUPT", null);
		PIASettingsManager.setInOneUXFunnel(this, false);
		// The result code is set before all activities are closed with RESULT_OK.
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		doOnCloseAllActivities(Activity.RESULT_OK);
		
	}
	
	@Override
	public String getMixPanelSource() {
		// CreatePayeesManager reads this as the source of its Mixpanel add-account events.
		return "onboarding";
	}
}
