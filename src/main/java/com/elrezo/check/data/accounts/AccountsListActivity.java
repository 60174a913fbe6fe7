/*
 * Shows the user's accounts in a list and keeps that list current. Two content observers are
 * registered in doOnCreate. A change on the detailed accounts URI reruns the full load, and a
 * refresh event reruns only the pass that marks which accounts are refreshing, using
 * RefreshManager. Both paths fetch Urls.ACCOUNTS through DataProvider and end in bindAccountsList,
 * which creates the adapter once and afterwards only swaps its list. Tapping a row opens the
 * account's details, and the options menu offers a refresh of all accounts behind a confirmation
 * dialog.
 */
package com.elrezo.check.data.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.builder.ShowAccountDetailsInterruptBuilder;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.accounts.AccountFixDialog;
import com.elrezo.check.accounts.data.Type;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles row taps itself, and through Reportable it supplies the screen name, the tracking id and
 * the page-state flag for batch reporting.
 */
public class AccountsListActivity extends PIAAbstractActivity implements
		AdapterView.OnItemClickListener, Reportable {
	
	public static final String HAS_USER_ACCOUNTS = "hasUserAccounts";
	
	/**
	 * Stays null until the first bind; doBind uses that null to tell the first bind, which creates
	 * and attaches the adapter, from later binds, which only replace its list.
	 */
	private AccountsListAdapter _accountsListAdapter;

	private static final String LOG_TAG = "AccountsListActivity";

	// accounts listeners
	private ContentObserver _accountsObserver;
	private ContentObserver _refreshObserver;
	
	boolean mIsBound;

	/**
	 * Sets the layout and shows the spinner before calling super. It then registers both observers
	 * on the activity handler before starting the first load, so a change that arrives while that
	 * load runs still triggers another load.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnCreate started");
		setContentView(R.layout.accounts_list);
		// The spinner is shown before anything loads. It is hidden again by a load, whether it
		// succeeds or fails, or by a bind.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		// init
		super.doOnCreate(savedInstanceState);
		setTitle(ReplacableText.YOUR_ACCOUNTS.getText());

		// content observer
		_accountsObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfchange) {
				ClientLog.d(LOG_TAG, "_accountsObserver onChange started");
				loadAccounts();
			}
		};

		// With notifyForDescendants false, only notifications on this exact URI reach the
		// observer.
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.DETAILED_USER_ACCOUNTS_URI, false,
				_accountsObserver);

		// find list view
		ListView listView = (ListView) findViewById(R.id.list);

		// set context menu
		registerForContextMenu(listView);

		// on click listener
		listView.setOnItemClickListener(this);
		
		// start refresh observer
		_refreshObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfchange) {
				ClientLog.d(LOG_TAG, "refreshChange changed");
				updateAccountsIsRunning();

			}
		};
		
		// Refresh events do not reload the accounts; they only recompute which rows show a
		// refreshing spinner.
		this.getContentResolver().registerContentObserver(
				PIASettingsManager.EventURIs.REFRESH_CHANGES, false,
				_refreshObserver);
		
		// get accounts list
		loadAccounts();
		
		ClientLog.d(LOG_TAG, "doOnCreate ended");

	}

	/**
	 * Snapshots the refreshing account ids first, then fetches the accounts again. The callback
	 * clears every refreshing flag and sets it back only for beans whose id equals an id in the
	 * snapshot, so accounts that have finished lose their spinner. For example, a snapshot of {A}
	 * with the list [A, B] leaves A refreshing and B not. A null snapshot leaves every flag false,
	 * and a failed fetch leaves the screen as it was.
	 */
	private void updateAccountsIsRunning() {
		ClientLog.d(LOG_TAG, "updateAccountsIsRunning started");
		final List<RefreshManager.AccountIDBean> refreshingAccounts = RefreshManager
				.getInstance(this).getRefreshingAccounts(this);
		ServiceCaller<AccountsBean> caller = new ServiceCaller<AccountsBean>() {
			
			@Override
			public void success(AccountsBean data) {
				List<AccountBean> list = data.getAccounts();
				for (AccountBean bean : list) {
					bean.setRefreshing(false);
				}
				if(refreshingAccounts!=null){
				ClientLog.d(LOG_TAG, "recieved "+refreshingAccounts.size() +" refreshing");
				// start old refreshing, must recheck with new list
				for (RefreshManager.AccountIDBean accountIDBean : refreshingAccounts) {
					for (AccountBean bean : list) {
						if(bean.getAccountID().equals(accountIDBean.getAccountId())){
							ClientLog.d(LOG_TAG, "bean.getAccountID()="+bean.getAccountID()+" id refreshing");
							bean.setRefreshing(true);
						}
					}					
				}
				ClientLog.d(LOG_TAG, "re-binding new refreshed accounts");
				}
				// The list is bound even when the snapshot is null, so spinners left from an
				// earlier bind are cleared.
				bindAccountsList(list);
			}
			
			@Override
			public void failure(Object data, String description) {
			}
		};
		DataProvider.getInstance(this).getData(Urls.ACCOUNTS, caller, false);
		
	}
	
	/**
	 * Ignores the id and always builds the refresh-all confirmation; the only showDialog call in
	 * this class passes 0. Continue calls callRefreshAll with no caller, and Cancel only cancels
	 * the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ClientLog.d(LOG_TAG, "onCreateDialog started");
		final AbstractActivity activity = this;
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.refresh_all)
				.setTitle(
						ReplacableText.REFRESH_ALL_MENU_ITEM_TITLE
								.getText())
				.setMessage(
						ReplacableText.REFRESH_ALERT_DIALOG_MESSAGE.getText())
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								callRefreshAll(activity, null);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null) {
									dialog.cancel();
								}
							}
						}).create();
	}
	
	/**
	 * Is static and takes any AbstractActivity, so callers other than this screen can use it. It
	 * asks RefreshManager to refresh every account on the activity's handler, and it starts the
	 * updating animation at once instead of waiting for a refresh event.
	 */
	public static void callRefreshAll(AbstractActivity activity, ServiceCaller refreshCaller){
		ClientLog.d(LOG_TAG, "callRefreshAll started");
		RefreshManager.getInstance(activity).refreshAll(activity.getHandler(), refreshCaller);
		// start refresh animation now
		activity.showUpdatingAnimation();
	}
	
	/**
	 * Rechecks the refreshing flags on each resume, so the spinners match RefreshManager's state
	 * at that moment even when no refresh event arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		updateAccountsIsRunning();
		
	}
	

	

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long arg3) {
		// Rows are AccountBeans. An account whose status should be shown opens the fix dialog
		// first, and the account itself opens only from the dialog's runnable. The event is
		// reported only when the dialog appears.
		Object itemAtPosition = adapterView.getItemAtPosition(position);
		ClientLog.d(LOG_TAG, "onItemClick started with " + itemAtPosition);
		// Rows come from AccountsListAdapter, whose getItem returns the AccountBean at that
		// position.
		final AccountBean selectedItem = (AccountBean) itemAtPosition;
		StatusBean statusBean = selectedItem.getStatusBean();
		// A null status bean never opens the dialog; otherwise the bean's shouldShow decides.
		boolean isFix = (statusBean!=null) && statusBean.shouldShow();
		if (isFix) {
			AccountFixDialog dialog = new AccountFixDialog(this, statusBean,
					new Runnable() {

						public void run() {
							MixpanelEvent.setSource("account error view");
							showAccount(selectedItem);
						}
					});
			dialog.show();
		} else {
			showAccount(selectedItem);
		}
		if (isFix) {
			final MixpanelEvent event = new MixpanelEvent("Menu/Accounts/Error")
					.addProp("account name", selectedItem.getDisplayName());
			Reporter.getInstance(this).reportEvent(event);
		}
	}

	/**
	 * Has the single-View signature that a click handler needs. It reports the tap with this
	 * screen's id and then opens the account category tabs.
	 */
	public void showAddAccount(View v) {
		ClientLog.d(LOG_TAG, "clicked from dummy");
		reportEventGoogle(getScreenId(),
				"AddAccount", "Button", 0);
		Intent i = PIAAccountsCategoryTabActivity.getCreationIntent(this);
		startActivity(i);
	}

	/**
	 * Asks PIAAccountDetailsNativeActivity whether the native details screen applies. On success,
	 * a scanned bill opens OscarAccountDetailsActivity and any other bill opens the native details
	 * activity; both get the bill's sub-account id and the tracking id from this screen's intent.
	 * On failure it builds a show-account-details interrupt, with "auto" for linked accounts and
	 * "manual" for others, and hands it to a WebViewInteruptClient.
	 */
	private void showAccount(final AccountBean selectedItem) {
		final String accountID = selectedItem.getAccountID();
		final String trackingId = getIntent().getStringExtra("trackingID");

		final AccountsListActivity activity = this;
		PIAAccountDetailsNativeActivity.checkShouldUseAccountDetailsNativeActivity(this,
				accountID, null, new ServiceCaller<BillBean>() {
					@Override
					public void success(BillBean data) {
						if (data.isScanned()) {
							Intent intent = OscarAccountDetailsActivity
									.getCreationIntent(activity,
											selectedItem.getAccountID(),
											data.getSubAccountID(), trackingId);
							startActivity(intent);
						} else {
							startActivity(PIAAccountDetailsNativeActivity
									.getCreationIntent(activity, accountID,
											data.getSubAccountID(), "",
											trackingId));
						}
					}

					@Override
					public void failure(Object data, String description) {

						String interruptRequestString = new ShowAccountDetailsInterruptBuilder(
								accountID, null, Type.linked.equals(selectedItem.getType()) ? "auto" : "manual")
								.build();
						WebViewInteruptClient interuptClient = new WebViewInteruptClient(
								AccountsListActivity.this);
						interuptClient.doInterupt(null,
								interruptRequestString);

					}
				});

	}

	/**
	 * This is the full load. It toggles the empty-state layout, binds the list, and then calls
	 * updateAccountsIsRunning, which fetches the accounts a second time to apply the refreshing
	 * flags. On failure it logs the error and hides the spinner and the wait dialog.
	 */
	private void loadAccounts() {
		ServiceCaller<AccountsBean> caller = new ServiceCaller<AccountsBean>() {
			@Override
			public void success(AccountsBean data) {
				ClientLog.d(LOG_TAG, "success after accounts query");
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				List<AccountBean> accountsBean = data.getAccounts();
				// An empty list shows the no-accounts layout, and it is still bound so the adapter
				// draws zero rows.
				if (accountsBean.isEmpty()) {
					findViewById(R.id.accounts_list_no_accounts_layout)
							.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.accounts_list_no_accounts_layout)
							.setVisibility(View.GONE);
				}
				bindAccountsList(accountsBean);
				updateAccountsIsRunning();
				hideWaitDialog();
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error!, " + description);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				hideWaitDialog();
			}
		};
		DataProvider.getInstance(this).getData(Urls.ACCOUNTS, caller, false);

	}

	/**
	 * Logs and swallows any exception thrown while binding, so it never reaches the data callbacks
	 * that call this method.
	 */
	private void bindAccountsList(List<AccountBean> list) {
		try {
			doBind(list);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * On a later bind, the existing adapter takes the new list and is notified, and the ListView
	 * keeps that adapter. On the first bind, it creates and attaches the adapter, and 100 ms later
	 * on the handler it stamps LAST_DATE_SHOWN with the current time. Rows drawn before that stamp
	 * still see the older date, which the adapter checks to decide whether to animate the link
	 * icon.
	 */
	private void doBind(List<AccountBean> list) {
		ClientLog.d(LOG_TAG, "doBind");
		ListView listView = (ListView) findViewById(R.id.list);

		if (_accountsListAdapter != null) {
			_accountsListAdapter.setList(list);

			_accountsListAdapter.notifyDataSetChanged();
		} else {
			_accountsListAdapter = new AccountsListAdapter(this);
			_accountsListAdapter.setList(list);
			listView.setAdapter(_accountsListAdapter);
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					AccountsListAdapter.LAST_DATE_SHOWN =new Date();
					
				}
			},100);
		}
		
		// Runs on every bind, including the flag-only rebind from updateAccountsIsRunning, so any
		// bind hides the spinner.
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
	}
	
	/**
	 * Replaces a null or empty tracking id with a generated client id, so a screen started from
	 * this intent always has an id for showAccount and getBatchReportTrackingId.
	 */
	public static Intent getCreationIntent(Context context, String trackingID) {
		if (TextUtils.isEmpty(trackingID)) {
			trackingID = ReportsUtils.generateClientTrackingId();
		}
		Intent intent = new Intent(context, AccountsListActivity.class);
		intent.putExtra("trackingID", trackingID);
		return intent;
		
	}

	

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		super.doOnCreateOptionsMenu(menu);
		// Item id 11 is matched in onOptionsItemSelected, which shows the refresh-all dialog.
		menu.add(Menu.NONE, 11, Menu.NONE, ReplacableText.REFRESH_ALL_MENU_ITEM_TITLE.getText()).setIcon(R.drawable.refresh_all);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            	finish();
                break;
            // refresh all menu item
            case 11:
                // Dialog id 0; onCreateDialog builds the same confirmation for any id.
                showDialog(0);
            	
            	break;
            default:
            	// Items not handled here go to the superclass, and its answer becomes the return
            	// value.
            	result = super.onOptionsItemSelected(item);
        }
        return result;
	}

	/**
	 * Returns the two observers created in doOnCreate, accounts first; before doOnCreate runs,
	 * both entries are null.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_accountsObserver);
		result.add(_refreshObserver);
		return result;
	}

	@Override
	public String getScreenId() {
		return "/Overview/AccountsList/Free";
	}

	@Override
	public String getBatchReportScreenName() {
		return "S5";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	/**
	 * Reads the extra that getCreationIntent always fills; it is null only if an intent built some
	 * other way omitted it.
	 */
	@Override
	public String getBatchReportTrackingId() {
		String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

}
