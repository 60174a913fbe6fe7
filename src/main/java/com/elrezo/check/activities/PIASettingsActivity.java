/*
 * Builds the settings screen as a stack of titled sections, each a SettingsListAdapter paired with
 * a header controller in a NamedList, all joined by a MultiAdapter on the list view. Which
 * sections and rows appear depends on cached DataProvider data (bills, receipts, payment methods,
 * marketing data, overview), on LimitationsManager screen statuses, and on the stored login
 * credentials. bindList rebuilds the whole list from scratch: it runs on create, after every
 * sub-activity result, and when the marketing-data observer fires. Items passed to
 * handleOtherItemTypes are routed by their ID string to an activity, a web interrupt, a dialog or
 * a toast. The nested holder, adapter and bean classes render rows that can show an image and
 * either a checkbox or a toggle.
 */
package com.elrezo.check.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.CheckBoxListItemBean;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.activities.SettingsActivity;
import com.elrezo.android.activities.TextActionView;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.fileCabinet.FileCabinetBean;
import com.elrezo.android.fileCabinet.FileCabinetOptInDialog;
import com.elrezo.android.fileCabinet.FileCabinetUtils;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.list.MultiAdapter.NamedList;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.billers.BillerClearActivity;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentSourceClearActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.creditscore.CreditScoreCancelMembershipActivity;
import com.elrezo.check.creditscore.CreditScoreUtils;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.security.SecuritySettingsMainActivity;
import com.elrezo.check.security.SecurityWizardStep0Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the settings list, implements Reportable: the report identifiers at the end of the class
 * feed the page-view and event reports.
 */
public class PIASettingsActivity extends SettingsActivity implements Reportable {

	private static final String LOG_TAG = "PIASettingsActivity";

	/**
	 * Row ID strings. Each is given as the ID of a ListItemBean and compared with equals in
	 * handleOtherItemTypes, so every value must differ from the others and from any other row ID
	 * in the list.
	 */
	private static final String USER_NAME = "userName";
	private static final String CANCEL_GREDIT_GUARD = "cancelCreditGuard";
	private static final String ENROLL_GREDIT_GUARD = "enrollCreditGuard";
	private static final String CLEAR_PAYMANET_ACCOUNT = "clear_payment";
	private static final String CLEAR_BILLER_ACCOUNT = "clear_biller";
	private static final String BILL_HISTORY = "billHistory";
	private static final String FREE_ENROLL_GREDIT_GUARD = "freeEnrollCreditGuard";
	private static final String SECURITY_ITEM = "Security Settings";
	private static final String ENABLE_FILE_CABINET = "ENABLE_FILE_CABINET";

	/**
	 * Replaced by a new MultiAdapter on every bindList call.
	 */
	private MultiAdapter _ma;
	/**
	 * Generated once per activity from the "S200" screen name and reused by every Credit Guard
	 * report and intent started from this screen.
	 */
	private String _trackingID;
	/**
	 * At most one observer is kept registered. addFileCabinetSection swaps it, and onDestroy
	 * unregisters it.
	 */
	private ContentObserver _marketingDataObserver;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Everything runs inside one try. A failure is only logged, so the screen can stay visible
		// with a partial or empty list.
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");
			// Must precede bindList, which looks up R.id.list in this layout.
			setContentView(R.layout.settings_layout);
			_trackingID = ReportsUtils.generateInterTrackingId(getBatchReportScreenName());
			reportPageviewGoogle(getMyApplication().getReportProperties());
			setTitle("Settings");
			bindList();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	protected void onResume() {
		// Reports "PV-S200" before super.onResume. onPause reports the matching "PE-S200", so each
		// resume is paired with one pause report.
		reportBillsPay(BillsPayUtils.getProps("PV-S200", this));
		super.onResume();
	}
	
	protected void onPause() {
		reportBillsPay(BillsPayUtils.getProps("PE-S200", this));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops a late marketing-data change from calling bindList on a
		// destroyed activity.
		if (_marketingDataObserver != null) {
			getContentResolver().unregisterContentObserver(_marketingDataObserver);
			_marketingDataObserver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected Intent getRequestProviderActivity() {
		return PIAProviderRequest.getCreationIntent(this);
	}
	
	@Override
	protected HeaderViewController getHeaderViewController(AbstractActivity settingsActivity, String headerStr) {
		return new SettingsHeaderViewController(settingsActivity, headerStr);
	}

	/**
	 * Plain launch intent with no extras.
	 */
	public static final Intent getCreationIntent(Activity context) {
		Intent i = new Intent(context, PIASettingsActivity.class);
		return i;
	}
	
	/**
	 * Same target, with "version_number" added as an extra. This class never reads that extra
	 * itself.
	 */
	public static Intent getCreationIntent(Context context, String versionNumber) {
		Intent i = new Intent(context, PIASettingsActivity.class);
		i.putExtra("version_number", versionNumber);
		return i;
	}
		

	/**
	 * Sections are added in a fixed order. Security, Application, Help and General always appear.
	 * Bill Pay, File Cabinet and Credit Guard are added only when their data allows. For example,
	 * an anonymous user with nothing cached sees Security, Application with only the push row,
	 * Help, and General.
	 */
	@Override
	protected void bindList() {

		List<NamedList> list = new ArrayList<NamedList>();
		ListItemBean tmpItemBean;

		NamedList part1;
		SettingsListAdapter adapter = new SettingsListAdapter(this);
		tmpItemBean = new ListItemBean(SECURITY_ITEM, "Control your security on this device", SECURITY_ITEM, null, TextActionView.ACTION_NONE, true);
		ClientLog.d(LOG_TAG, "ITEM_ADVANCED_SECURITY enabled is " + tmpItemBean.isItemEnabled());
		adapter.addItem(tmpItemBean);
		HeaderViewController hvc = getHeaderViewController(this, "Security");
		part1 = new NamedList(hvc, adapter);
		list.add(part1);

		adapter = new SettingsListAdapter(this);

		// Anonymous users get no Username row. getUserName can still return null when no
		// credentials are stored.
		if (!this.getLoginManagerInstance().isAnonymousUser(this)) {
			String userMinorLine = getUserName();
			tmpItemBean = new ListItemBean("Username", userMinorLine, USER_NAME, null, TextActionView.ACTION_NONE);
			adapter.addItem(tmpItemBean);
		}

		// Defaults to true when the preference has never been written.
		final boolean supportPush = SettingsManager.getBoolean(PIASettingsActivity.this, "support_push", true);
		final CheckBoxListItemBean checkBoxListItem = new CheckBoxListItemBean("Support Push Notifications", "Get notifications to your status bar", 
				"Support Push Notifications", null, supportPush);
		final PIASettingsActivity activity = this;
		// Writes the new checked state to settings and copies it into the bean, so a later redraw
		// of the row shows the current value. It then restarts the background service when push is
		// turned on and stops it when turned off.
		OnClickListener lnListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportEventGoogle(getScreenId(), "SupportPush", "", 0);
				CheckBox checkBox = (CheckBox) arg0;
				SettingsManager.setBoolean(activity, "support_push", checkBox.isChecked());
				checkBoxListItem.setInitState(checkBox.isChecked());
				if (checkBox.isChecked()) {
					reLaunchBackgroundService(activity);
				} else {
					stopBackgroundService(activity);
				}
			}
		};
		checkBoxListItem.setListener(lnListener);
		checkBoxListItem.setNextArrow(false);
		adapter.addItem(checkBoxListItem);
		
		hvc = getHeaderViewController(this, "Application");
		part1 = new NamedList(hvc, adapter);
		list.add(part1);

		// Bill Pay is considered only when bills are already cached. addBillPaySection also
		// requires the billPay screen status.
		BillsBean billsBean = (BillsBean) DataProvider.getInstance(this).getCachedData(Urls.BILLS);
		if (billsBean != null) {
			addBillPaySection(list, billsBean);
		}

		addFileCabinetSection(list);
		
		// Read here only for the free Credit Guard check. addFileCabinetSection fetches the same
		// entry again on its own.
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(
				Urls.MARKETING_DATA);
		OverviewBean overviewBean = (OverviewBean) DataProvider.getInstance(this).getCachedData(Urls.OVERVIEW);

		if (overviewBean != null) {
			adapter = new SettingsListAdapter(this);
			ListItemBean itemBean = null;
			
			// creditGuard1 wins over creditGuard3, so if both tiles exist only an enroll row
			// appears. The free and paid enroll rows differ only in their ID, which decides in
			// handleOtherItemTypes where the enrollment URL comes from.
			if (overviewBean.getTilesStrip().hasTile(TilesStripItemType.creditGuard1)) {
				// A missing marketing bean counts as not free.
				boolean isCreditGuardFree = marketingDataBean != null && marketingDataBean.isFreeCreditGuard();

				if (!isCreditGuardFree) {
					itemBean = new ListItemBean("Credit Guard", "Enroll in Credit Guard", ENROLL_GREDIT_GUARD, null, 
							TextActionView.ACTION_NONE, true);
				} else {
					itemBean = new ListItemBean("Credit Guard", "Enroll in Credit Guard", FREE_ENROLL_GREDIT_GUARD, null,
							TextActionView.ACTION_NONE, true);
				}
				adapter.addItem(itemBean);
			} else if (overviewBean.getTilesStrip().hasTile(TilesStripItemType.creditGuard3)) {
				itemBean = new ListItemBean("Cancel Membership", "Cancel Credit Guard Membership", CANCEL_GREDIT_GUARD,
						null, TextActionView.ACTION_NONE, true);
				adapter.addItem(itemBean);
			}

			//add header only for existing Credit Guard options
			if (itemBean != null) {
				hvc = getHeaderViewController(this, "Credit Guard Manager");
				part1 = new NamedList(hvc, adapter);
				list.add(part1);
			}

		}

		adapter = new SettingsListAdapter(this);
		tmpItemBean = new ListItemBean("Support Request", "Email a support request", "Support Request", null, TextActionView.ACTION_NONE, true);
		adapter.addItem(tmpItemBean);
		tmpItemBean = new ListItemBean("Enhancement Request", "Email a feature request", "Enhancement Request", null, TextActionView.ACTION_NONE,
				true);
		adapter.addItem(tmpItemBean);
		tmpItemBean = new ListItemBean("New Provider Request", "Email a request for a new account provider",
				"New Provider Request", null, TextActionView.ACTION_NONE, true);
		adapter.addItem(tmpItemBean);
		tmpItemBean = new ListItemBean("About Check", "", "About Check", null, TextActionView.ACTION_NONE, true);
		adapter.addItem(tmpItemBean);
		hvc = getHeaderViewController(this, "Help");
		part1 = new NamedList(hvc, adapter);
		list.add(part1);

		adapter = new SettingsListAdapter(this);
		// Defaults to 0, so the rating row appears only when the status is exactly 1.
		int giveUsAReview = LimitationsManager.getScreenStatus("GiveUsAReview", 0);
		if (1 == giveUsAReview) {
			tmpItemBean = new ListItemBean("Rate Our Application", "", "Rate Our Application", null, TextActionView.ACTION_NONE, true);
			adapter.addItem(tmpItemBean);
		}
		String[] credentials = getLoginManagerInstance().loadCredentials(this, true);

		// Both the first and second credential must be present. Otherwise neither the Server row
		// nor the Log Out row is added.
		if (null != credentials && (null != credentials[0]) && (null != credentials[1])) {
			if (PIAApplication.isDeveloperMode()) {
				tmpItemBean = new ListItemBean("Server", "Logged in to: " + LoginManager.commonServer, "Server", null, 
						TextActionView.ACTION_NONE, false);
				adapter.addItem(tmpItemBean);
			}
			if (!this.getLoginManagerInstance().isAnonymousUser(this)) {
				tmpItemBean = new ListItemBean("Log Out Now", "Logging out erases your login details", "Log Out Now",
						null, TextActionView.ACTION_NONE, true);
				adapter.addItem(tmpItemBean);
			}
		}
		// The General header is added even when its adapter holds no rows.
		hvc = getHeaderViewController(this, "General");
		part1 = new NamedList(hvc, adapter);
		list.add(part1);

		_ma = new MultiAdapter(this, list);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(_ma);
		// Taps go to this activity as the item click listener.
		lv.setOnItemClickListener(this);
		ClientLog.d(LOG_TAG, "bindList() ended.");
	}
	/**
	 * Adds the section only when the billPay screen status is 1. The history row is always present
	 * in the section, but enabled only when receipts are cached and non-empty. The clear-billers
	 * row is enabled when some bill has a configured product. The clear-sources row exists only
	 * when payment methods are cached, and is enabled when one of them is configured.
	 */
	private void addBillPaySection(List<NamedList> list, BillsBean billsBean) {
		NamedList part1;
		ListItemBean tmpItemBean;
		SettingsListAdapter adapter = new SettingsListAdapter(this);

		// This call has no default argument, unlike the GiveUsAReview lookup in bindList.
		int billpay = LimitationsManager.getScreenStatus("billPay");
		if (1 == billpay) {
			ReceiptsBean receiptsBean = (ReceiptsBean) DataProvider.getInstance(PIASettingsActivity.this).getCachedData(Urls.RECEIPTS);
			if (receiptsBean != null) {
				tmpItemBean = new ListItemBean("Your Bill Pay History", "List of paid bills by date", BILL_HISTORY, null, 
						TextActionView.ACTION_NONE, true);
				// Cached but empty receipts leave the row visible but disabled.
				tmpItemBean.setItemEnabled(!receiptsBean.isEmpty());
				adapter.addItem(tmpItemBean);
			} else {
				tmpItemBean = new ListItemBean("Your Bill Pay History", "List of paid bills by date", BILL_HISTORY, null, 
						TextActionView.ACTION_NONE, true);
				tmpItemBean.setItemEnabled(false);
				adapter.addItem(tmpItemBean);
			}
			
			tmpItemBean = new ListItemBean("Clear Biller Accounts", "Erase billing details for Bill Pay", CLEAR_BILLER_ACCOUNT, 
					null, TextActionView.ACTION_NONE, true);
			tmpItemBean.setItemEnabled(isConfiguredBillerExist(billsBean));
			adapter.addItem(tmpItemBean);
			PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean) DataProvider.getInstance(
					PIASettingsActivity.this).getCachedData(Urls.PAYMENT_METHODS);
			if (paymentMethodsBean != null) {
				tmpItemBean = new ListItemBean("Clear Payment Sources", "Erase payment source details for Bill Pay",
						CLEAR_PAYMANET_ACCOUNT, null, TextActionView.ACTION_NONE, true);
				tmpItemBean.setItemEnabled(isConfiguredMethodExist(paymentMethodsBean));
				adapter.addItem(tmpItemBean);
			}

			HeaderViewController hvc = getHeaderViewController(this, "Bill Pay");
			part1 = new NamedList(hvc, adapter);
			list.add(part1);
		}
	}

	/** 
	 * This method will add an "Enable File Cabinet" section (only if one is needed)
	 * @param list the section is added at the end of this list
	 */
	private void addFileCabinetSection(List<NamedList> list) {
		// The row is shown when the user either declined File Cabinet earlier or should be offered
		// it. Nothing is added when marketing data or its FileCabinetBean is missing.
		NamedList part1;
		ListItemBean tmpItemBean;
		SettingsListAdapter adapter = new SettingsListAdapter(this);
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(
				Urls.MARKETING_DATA);
		if (marketingDataBean != null) {
			FileCabinetBean fileCabinetBean = marketingDataBean.getFileCabinetBean();
			if (fileCabinetBean != null) {
				boolean fileCabinetNeedsToBeShown = FileCabinetUtils.userDeclinedFileCabinet(this, marketingDataBean)
						|| FileCabinetUtils.userShouldOfferFileCabinet(this, marketingDataBean);
				if (fileCabinetNeedsToBeShown) {
					tmpItemBean = new ListItemBean("Enable File Cabinet", "", ENABLE_FILE_CABINET, null, 
							TextActionView.ACTION_NONE, true);
					adapter.addItem(tmpItemBean);
					HeaderViewController hvc = getHeaderViewController(this, "File Cabinet");
					part1 = new NamedList(hvc, adapter);
					list.add(part1);
					
					// rebuild the list once the marketing data changes
					ContentObserver observer = new ContentObserver(getHandler()) {

						@Override
						public void onChange(boolean selfChange) {
							getContentResolver().unregisterContentObserver(this);
							bindList();
						}
					};
					// Drops any observer from an earlier build, so repeated rebuilds keep only one
					// observer registered.
					if (_marketingDataObserver != null) {
						getContentResolver().unregisterContentObserver(_marketingDataObserver);
					}
					_marketingDataObserver = observer;
					// The false flag limits notifications to changes on this exact URI, not its
					// descendants.
					getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false,
							observer);
				}
			}
		}

	}
	
	/**
	 * Null-safe. A null bean, a null list or an empty list all give false. The loop stops at the
	 * first configured method.
	 */
	private boolean isConfiguredMethodExist(PaymentMethodsBean paymentMethodsBean) {
		List<PaymentMethodBean> paymentMethodsList = paymentMethodsBean == null ? null : paymentMethodsBean
				.getAllPaymentMethodBeans();

		if (paymentMethodsList != null) {
			for (PaymentMethodBean paymentMethodBean : paymentMethodsList) {
				if (paymentMethodBean.isConfigured()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Callers must pass a non-null bean. Bills without a product config are skipped, and the first
	 * configured one returns true.
	 */
	private boolean isConfiguredBillerExist(BillsBean billsBean) {
		List<BillBean> billsList = billsBean.getBillsList();

		if (billsList != null) {
			for (BillBean paymentItemBean : billsList) {
				if ((paymentItemBean.getProductConfigBean() != null) && paymentItemBean.getProductConfigBean().isConfigured()) {
					return true;
				}
			}
		}

		return false;
	}
	
	@Override
	protected void doAbout() {
		final Intent aboutIntent = new Intent(this, PIAAboutActivity.class);
		startActivity(aboutIntent);
	}

	
	/**
	 * Routes a tapped row by its ID. An ID that matches no branch does nothing here.
	 */
	@Override
	protected void handleOtherItemTypes(ListItemBean item) {

		Intent intent;
		ClientLog.d(LOG_TAG, "handleOtherItemTypes " + item.getID());
		if (SECURITY_ITEM.equals(item.getID())) {
			Reporter.getInstance(this).reportEvent((new MixpanelEvent("Menu/Settings/Security")));
			reportEventGoogle(getScreenId(), "SecurityMain", "", 0);
			// A user with accounts but no security question is sent to the setup wizard. Every
			// other user goes to the security settings screen.
			if (!PIASettingsManager.hasSecQuestion(this) && PIASettingsManager.getHasAccounts(this)) {
				intent = SecurityWizardStep0Activity.getCreationIntent(this, "BeforeAddAccount");
				startActivity(intent);
			} else {
				intent = SecuritySettingsMainActivity.getCreationIntent(this);				
				startActivity(intent);
			}		
		} else if (BILL_HISTORY.equals(item.getID())) {
			// Both nulls are passed through unchanged.
			intent = BillPayReceiptsListActivity.getCreationIntent(this, null, null);
			startActivity(intent);
		} else if (CLEAR_PAYMANET_ACCOUNT.equals(item.getID())) {
			intent = PaymentSourceClearActivity.getCreationIntent(this);
			startActivity(intent);
		} else if (CLEAR_BILLER_ACCOUNT.equals(item.getID())) {
			intent = BillerClearActivity.getCreationIntent(this);
			startActivity(intent);
		} else if (CANCEL_GREDIT_GUARD.equals(item.getID())) {
			CreditScoreUtils.report("A-S200-CreditGuardMembershipCancellation", _trackingID, this);
			intent = CreditScoreCancelMembershipActivity.getCreationIntent(this, _trackingID);
			startActivity(intent);
		} else if (ENROLL_GREDIT_GUARD.equals(item.getID())) {
			//start the web view with the web page Credit enrollment
			CreditScoreUtils.report("A-S200-CreditGuardEnrollment", _trackingID, this);
			WebViewInteruptClient interuptHandler = new WebViewInteruptClient(this);
			// Builds, for example, "/interupt/creditGuardEnrollment/trackingID=" followed by this
			// screen's tracking ID.
			String interuptActionUrl = "/interupt/" + "creditGuardEnrollment" + "/trackingID=" + _trackingID;
			// No view is passed to the interrupt call.
			interuptHandler.doInterupt(null, interuptActionUrl);
		} else if (FREE_ENROLL_GREDIT_GUARD.equals(item.getID())) {
			// The overview is re-read at tap time, because the cache may have changed since the
			// list was built. If the creditGuard1 tile is gone, the user gets a long error toast
			// instead.
			OverviewBean overviewBean = (OverviewBean) DataProvider.getInstance(this).getCachedData(Urls.OVERVIEW);
			if (overviewBean != null && overviewBean.getTilesStrip() != null
					&& overviewBean.getTilesStrip().getTile(TilesStripItemType.creditGuard1) != null) {
				// The free path uses the tile's own action URL, not the one built from the
				// tracking ID.
				String interuptActionUrl = overviewBean.getTilesStrip().getTile(TilesStripItemType.creditGuard1)
						.getAction();
				CreditScoreUtils.report("A-S200-CreditGuardEnrollment", _trackingID, this);
				WebViewInteruptClient interuptClient = new WebViewInteruptClient(this);
				interuptClient.doInterupt(null, interuptActionUrl);
			} else {
				CharSequence text = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
						.getText();
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		} else if (ENABLE_FILE_CABINET.equals(item.getID())) {
			// The list itself is refreshed by the marketing-data observer, which is registered
			// whenever this row is shown.
			Dialog enableFileCabinetDialog = new FileCabinetOptInDialog(this);
			enableFileCabinetDialog.show();
		}
	}
	
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult with subActivityCode=" + requestCode + " resultCode=" + resultCode);
		// Rebuilds the list after a sub-activity returns, since it may have changed what the
		// rows display.
		bindList();
		// The list is rebuilt before the superclass handles the result.
		super.doOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the first stored credential, or null when no credentials are stored.
	 */
	private String getUserName() {
		String retStr = null;
		String[] credentials = getLoginManagerInstance().loadCredentials(this, true);
		if (null == credentials) {
			retStr = null;
		} else {
			retStr = credentials[0];
		}
		return retStr;
	}
	

	/**
	 * Caches the child views of one row. It is stored as the row's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	class SettingsViewHolder {
		private TextView _settingNameView;
		private TextView _minorNameView;
		private ImageView _settingImageView;
		private View _drillDownView;
		private CheckBox _checkBoxView;
		private ToggleButton _toggleButton;

		SettingsViewHolder(TextView settingNameView, TextView minorNameView, ImageView settingImageView, View drillDownView,
				CheckBox checkBoxView, ToggleButton toggleButton) {
			_settingNameView = settingNameView;
			_minorNameView = minorNameView;
			_settingImageView = settingImageView;
			_drillDownView = drillDownView;
			_checkBoxView = checkBoxView;
			_toggleButton = toggleButton;
		}

		public TextView getSettingNameView() {
			return _settingNameView;
		}

		public TextView getMinorNameView() {
			return _minorNameView;
		}

		public ImageView getSettingImageView() {
			return _settingImageView;
		}

		public View getDrillDownView() {
			return _drillDownView;
		}

		public CheckBox getCheckBoxView() {
			return _checkBoxView;
		}

		public ToggleButton getToggleButton() {
			return _toggleButton;
		}
	}

	/**
	 * Adapter over SettingItemBean rows. A null list counts as zero rows. getItem returns null at
	 * or past the end, and the item ID is just the position.
	 */
	class SettingsAdapter extends BaseAdapter {
		private Activity _context;
		private List<SettingItemBean> _items;

		public SettingsAdapter(Activity context, List<SettingItemBean> itemsList) {
			super();
			setContext(context);
			setItems(itemsList);
		}

		@Override
		public int getCount() {
			return getItems() == null ? 0 : getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return position >= getCount() ? null : getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView only when its tag is a SettingsViewHolder. Otherwise it inflates
		 * setting_item with no parent and tags the new view. Every call resets the text, image,
		 * controls and arrow, because a recycled view still carries the previous row's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currView = null;
			SettingItemBean item = getItems().get(position);
			SettingsViewHolder holder = null;
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof SettingsViewHolder) {
				currView = convertView;
				holder = (SettingsViewHolder) currView.getTag();

			} else {
				LayoutInflater inflater = getContext().getLayoutInflater();
				currView = inflater.inflate(R.layout.setting_item, null);
				TextView settingNameView = (TextView) currView.findViewById(R.id.settingName);
				TextView minorNameView = (TextView) currView.findViewById(R.id.settingMinorName);
				ImageView settingImageView = (ImageView) currView.findViewById(R.id.item_image);
				View drillDownView = currView.findViewById(R.id.drill_down_arrow);
				CheckBox checkBoxView = (CheckBox) currView.findViewById(R.id.check1);
				ToggleButton toggleButton = (ToggleButton) currView.findViewById(R.id.toggle1);

				holder = new SettingsViewHolder(settingNameView, minorNameView, settingImageView, drillDownView, checkBoxView,
						toggleButton);
				currView.setTag(holder);
			}

			holder.getSettingNameView().setText(item.getMajorText());
			holder.getMinorNameView().setText(item.getMinorText());

			// Without a drawable the image is set to GONE, so it takes no space.
			if (item.getDrawable() != null) {
				holder.getSettingImageView().setImageDrawable(item.getDrawable());
				holder.getSettingImageView().setVisibility(View.VISIBLE);
			} else {
				holder.getSettingImageView().setVisibility(View.GONE);
			}

			//hiding both controls since the view can be reused 
			holder.getCheckBoxView().setVisibility(View.GONE);
			holder.getToggleButton().setVisibility(View.GONE);

			// Rows without checkbox data show neither control. With data, isCheckbox picks
			// CheckBox when true and ToggleButton when false. The listener is set on every bind,
			// so a recycled control always calls the current row's listener.
			if (item.getCheckboxData() != null) {
				if (item.getCheckboxData().isCheckbox()) {
					holder.getCheckBoxView().setOnClickListener(item.getCheckboxData().getCheckboxListener());
					holder.getCheckBoxView().setChecked(item.getCheckboxData().isInitialState());
					holder.getCheckBoxView().setVisibility(View.VISIBLE);
				} else {
					holder.getToggleButton().setOnClickListener(item.getCheckboxData().getCheckboxListener());
					holder.getToggleButton().setChecked(item.getCheckboxData().isInitialState());
					holder.getToggleButton().setVisibility(View.VISIBLE);
				}
			}

			// The drill-down arrow is hidden for every row this adapter draws.
			holder.getDrillDownView().setVisibility(View.GONE);

			// Applied to every returned view, including reused ones.
			FontUtils.setRobotoFont(PIASettingsActivity.this, currView);
			return currView;
		}

		private Activity getContext() {
			return _context;
		}

		private void setContext(Activity context) {
			_context = context;
		}

		private List<SettingItemBean> getItems() {
			return _items;
		}

		private void setItems(List<SettingItemBean> items) {
			_items = items;
		}

	}

	/**
	 * Keeps its own copies of the texts and ID alongside what it hands to ListItemBean. It adds
	 * the drawable and checkbox data that SettingsAdapter reads when drawing.
	 */
	class SettingItemBean extends ListItemBean {

		private String _majorText;
		private String _minorText;
		private String _id;
		private Drawable _drawable;
		private CheckboxData _checkboxData;

		SettingItemBean(String majorText, String minorText, String id, Drawable drawable, CheckboxData checkboxData) {
			super(majorText, minorText, id);
			_majorText = majorText;
			_minorText = minorText;
			_id = id;
			_drawable = drawable;
			_checkboxData = checkboxData;
		}

		public String getMinorText() {
			return _minorText;
		}

		public String getMajorText() {
			return _majorText;
		}

		public String getId() {
			return _id;
		}

		public Drawable getDrawable() {
			return _drawable;
		}

		public CheckboxData getCheckboxData() {
			return _checkboxData;
		}

	}

	/**
	 * Describes the control on a row. isCheckbox set to true selects a CheckBox, and false selects
	 * a ToggleButton. The initial state is applied only when the row is bound.
	 */
	class CheckboxData {
		private View.OnClickListener _checkboxListener;
		private boolean _initialState;
		private boolean _isCheckbox;

		CheckboxData(View.OnClickListener checkboxListener, boolean initialState, boolean isCheckbox) {
			super();
			_checkboxListener = checkboxListener;
			_initialState = initialState;
			_isCheckbox = isCheckbox;
		}

		public View.OnClickListener getCheckboxListener() {
			return _checkboxListener;
		}

		public boolean isInitialState() {
			return _initialState;
		}

		public boolean isCheckbox() {
			return _isCheckbox;
		}

	}

	@Override
	protected ListView getListView() {
		// Same list view that bindList fills.
		ListView listView = (ListView) findViewById(R.id.list);
		return listView;
	}

	@Override
	protected int getLayoutID() {
		// doOnCreate sets settings_layout directly instead of relying on this value.
		return 0;
	}

	@Override
	public String getScreenId() {
		return "/Settings/Menu";
	}

	@Override
	public String getBatchReportScreenName() {
		// Also the seed for the tracking ID generated in doOnCreate.
		return "S200";
	}

	@Override
	public boolean shouldReportPageStates() {
		return false;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

}
