/*
 * Drives the credit-score tile that shows the current score and how many alerts the user has not
 * yet seen. populateTile shows a progress indicator and starts a chain of asynchronous callbacks.
 * The money summary supplies the score and account id, and the account-details page for that id is
 * fetched. CreditScoreAccountDetailsAlertsTask extracts the alert ids. processAlerts compares them
 * with the ids stored as seen, and setAlertsNumbers fills in the text. Most failures end in
 * processAlerts(null), showing zero new alerts. Two content observers re-run the chain through
 * populateTile(-1) when the money summary or the account details change, and a click records the
 * current ids as seen.
 */
package com.elrezo.check.creditscore;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.MarketingDataOverviewTileSubcontroller;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.money.MoneySummaryBean;
import com.elrezo.check.data.money.MoneySummaryItemBean;

import java.util.Arrays;
import java.util.List;

public class CreditScoreTile3SubController extends
		MarketingDataOverviewTileSubcontroller {

	private static final String REPORTING_NAME = "O701";
	public static final String CONTROLLER_NAME = "CreditGuard3";

	private static final String LOG_TAG = CreditScoreTile3SubController.class
			.getSimpleName();
	/**
	 * Settings key holding the comma-joined ids that were current at the last click.
	 */
	private static final String ALERTS_IDS = "alertIDs";

	@Override
	public int getTileLayoutId() {
		return R.id.mainBox3;
	}

	@Override
	public String getConrollerName() {
		return CONTROLLER_NAME;
	}

	@Override
	public String getReportingName() {
		return REPORTING_NAME;
	}

	/**
	 * Account id of the credit-score entry in the money summary; it stays null until found, and it
	 * gates onClick.
	 */
	private String _accountID;
	/**
	 * Inflated on the first populateTile call with a real container and reused by every refresh.
	 */
	private ViewGroup _populatedLayout;
	/**
	 * Score text for the first line; "--" when unknown.
	 */
	String _creditScore;

	/**
	 * Watches the money summary uri; registered by populateTile and doOnResume, removed by
	 * doOnPause.
	 */
	private ContentObserver _changeObserver;

	/**
	 * Watches the account-details uri; created once an account id is known.
	 */
	private ContentObserver _accountDetailsObserver;

	/**
	 * Comma-joined ids from the latest processAlerts, written to settings on click.
	 */
	private String _alertsIdsStr;

	public CreditScoreTile3SubController(AbstractActivity context) {
		super(context);
	}

	@Override
	public void populateTile(int tileContainerId) {
		this.setMarketingDataTileSpecifications();

		// -1 marks an observer refresh: nothing is inflated or added, and the layout from an
		// earlier call is reused, so a call with a real container id must have run first.
		if (tileContainerId != -1) {

			_populatedLayout = (ViewGroup) this.getContext()
					.getLayoutInflater()
					.inflate(R.layout.credit_score_tile_3, null);
			String title = getMarketingTileBean() != null
					&& getMarketingTileBean().getTileTitle() != null ? getMarketingTileBean()
					.getTileTitle()
					: ReplacableText.CREDIT_SCORE_TILE_3_TITLE.getText();
			this.setFieldAsGivenByMarketingData(_populatedLayout,
					R.id.tile_title, title, null, null);

			ViewGroup container = (ViewGroup) this.getContext().findViewById(
					tileContainerId);

			container.addView(_populatedLayout,
					container.getLayoutParams().width,
					container.getLayoutParams().height);
		}
		// The lines stay hidden and the progress stays shown until setAlertsNumbers swaps them
		// back.
		_populatedLayout.findViewById(R.id.tile_first_line).setVisibility(
				View.GONE);
		_populatedLayout.findViewById(R.id.tile_second_line).setVisibility(
				View.GONE);
		_populatedLayout.findViewById(R.id.alertProgress).setVisibility(
				View.VISIBLE);

		// Every call, refreshes included, starts a new money summary request; the registration
		// that follows is skipped when the observer already exists.
		getMoneySummary();
		registerChangeObserver();
	}

	private void registerChangeObserver() {
		// The null check keeps one registration across repeated populateTile and doOnResume calls.
		if (_changeObserver == null) {
			final Uri uri = PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI;
			final Handler handler = this.getContext().getHandler();
			_changeObserver = new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d(LOG_TAG, "onChange started " + String.valueOf(uri));
					// Re-runs the whole fetch chain on the existing layout.
					populateTile(-1);
				}
			};
			ClientLog.d(LOG_TAG, "registering on " + uri);
			this.getContext().getContentResolver()
					.registerContentObserver(uri, false, _changeObserver);
		}

	}

	private void unregisterChangeObserver() {
		if (_changeObserver != null) {
			ClientLog.d(LOG_TAG, "unregistering");
			this.getContext().getContentResolver()
					.unregisterContentObserver(_changeObserver);
			// Clearing both fields lets the next register calls create fresh observers.
			_changeObserver = null;
		}
		if (_accountDetailsObserver != null) {
			this.getContext().getContentResolver()
					.unregisterContentObserver(_accountDetailsObserver);
			_accountDetailsObserver = null;
		}
	}

	private void getMoneySummary() {
		ClientLog.d(LOG_TAG, "getMoneySummary started");

		ServiceCaller<MoneySummaryBean> caller = new ServiceCaller<MoneySummaryBean>() {

			@Override
			public void success(MoneySummaryBean data) {
				// A null summary only logs, so the tile keeps its progress indicator and hidden
				// lines.
				if (data == null) {
					ClientLog.d(LOG_TAG, "getMoneySummary got null in caller");
				} else {
					ClientLog.d(LOG_TAG, "getMoneySummary received success");
					List<MoneySummaryItemBean> listXml = data
							.getMoneySummaryBeans();
					populateCreditScoreTile(listXml);
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
				// On failure the score reads "--", and processAlerts(null) shows zero new alerts.
				_creditScore = "--";
				processAlerts(null);
			}
		};
		final AbstractActivity context = this.getContext();
		Handler handler = null;
		if (context != null) {
			handler = this.getContext().getHandler();
		}
		DataProvider.getInstance(context).getData(Urls.MONEY_SUMMARY, caller);
	}

	private void populateCreditScoreTile(
			List<MoneySummaryItemBean> moneySummaryBeans) {

		// The first item named "creditGuard" that has accounts supplies the score and account id.
		// _accountID is assigned only on a match, so a value from an earlier pass otherwise
		// remains.
		_creditScore = "--";
		for (MoneySummaryItemBean moneySummaryBean : moneySummaryBeans) {
			if (!TextUtils.isEmpty(moneySummaryBean.getName())
					&& moneySummaryBean.getName().equals("creditGuard")
					&& moneySummaryBean.isHasAccounts()) {
				_creditScore = moneySummaryBean.getBalance();
				_accountID = moneySummaryBean.getAccountID();
				break;
			}
		}

		// Without an account id there are no details to read, so the tile shows the score with
		// zero new alerts.
		if (!TextUtils.isEmpty(_accountID)) {
			final Uri url = PIAAccountDetailsActivity.getUrl(_accountID);

			// The details observer is created once, and refreshData on the details url runs only
			// at that moment.
			if (_accountDetailsObserver == null) {
				_accountDetailsObserver = new ContentObserver(this.getContext()
						.getHandler()) {
					@Override
					public void onChange(boolean selfChange) {
						ClientLog.d(LOG_TAG, "onChange started " + String.valueOf(url));
						populateTile(-1);
					}
				};
				this.getContext().getContentResolver()
						.registerContentObserver(url, false,
								_accountDetailsObserver);
				DataProvider.getInstance(getContext()).refreshData(url);
			}

			// Details are requested on every pass, whether or not the observer was just created.
			getAccountDetails(_accountID);
		} else {
			processAlerts(null);
		}
	}

	private void getAccountDetails(String accountID) {
		ClientLog.d(LOG_TAG, "getAlerts started");

		ServiceCaller<String> caller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				if (data == null) {
					ClientLog.d(LOG_TAG, "data is null");
					processAlerts(null);
				} else {
					getAlerts(data);

				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
				processAlerts(null);
			}
		};
		final Uri url = PIAAccountDetailsActivity.getUrl(accountID);
		// When getData returns false, the same url is requested through getDataFromWeb with the
		// same caller.
		if (!DataProvider.getInstance(getContext()).getData(url, caller)) {
			DataProvider.getInstance(getContext()).getDataFromWeb(url, caller);
		}
	}

	private void getAlerts(String detailsHTML) {
		ClientLog.d(LOG_TAG, "getAlerts started");

		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				// The task hands a List<String> to success, so this cast matches what it receives.
				List<String> alertsID = (List<String>) data;
				processAlerts(alertsID);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.d(LOG_TAG, "Error! " + description);
				processAlerts(null);
			}
		};

		CreditScoreAccountDetailsAlertsTask task = new CreditScoreAccountDetailsAlertsTask(
				this.getContext().getMyApplication(), caller);

		// Parsing runs off the UI thread; this caller's methods run from onPostExecute on the UI
		// thread.
		task.execute(detailsHTML);
	}

	/**
	 * Counts the alert ids that are not in the stored list of seen ids and
	 * shows that number on the tile.
	 * 
	 * @param alertsIds
	 *            alert ids of the account, or null if they could not be read
	 */

	private void processAlerts(List<String> alertsIds) {
		// Stays 0 when ids are null, so a failed read shows no new alerts.
		int newAlerts = 0;
		if (alertsIds != null) {
			StringBuffer alertsIdsStr = new StringBuffer();
			// Ids [7, 8, 9] become "7,8,9"; with "7,8" stored, only 9 is missing, so newAlerts
			// ends at 1.
			for (int i = 0; i < alertsIds.size(); i++) {
				alertsIdsStr.append(alertsIds.get(i));
				if (i != alertsIds.size() - 1) {
					alertsIdsStr.append(",");
				}
			}
			// Kept so a later click stores exactly the ids counted here.
			_alertsIdsStr = alertsIdsStr.toString();
			String oldAlerts = PIASettingsManager.getString(getContext(),
					ALERTS_IDS);
			ClientLog.d(LOG_TAG, "oldAlerts=" + oldAlerts);
			if (oldAlerts != null) {
				String[] oldAlertsIDsArray = oldAlerts.split(",");
				List<String> oldAlertsIDsList = Arrays.asList(oldAlertsIDsArray);

				for (String newId : alertsIds) {
					// An unseen id that appears twice in the new list is counted twice.
					if (!oldAlertsIDsList.contains(newId)) {
						newAlerts++;
					}
				}

			} else {
				// Nothing stored yet, so every id counts as new.
				newAlerts = alertsIds.size();
			}
		}
		setAlertsNumbers(newAlerts);

	}

	/**
	 * Reached at each end of the fetch chain and from onClick; _populatedLayout must already
	 * exist.
	 */
	private void setAlertsNumbers(Integer numberOfAlers) {
		final boolean isMarketingTileBeanNotNull = (null != getMarketingTileBean());
		final boolean tileBeanHaveFirstLine = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileFirstLine() != null);
		final boolean tileBeanHaveSecondLine = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileSecondLine() != null);
		final boolean tileBeanHaveSecondLineNoData = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileSecondLineNoData() != null);
				
		
		_populatedLayout.findViewById(R.id.alertProgress).setVisibility(
				View.GONE);

		TextView tile_first_line = (TextView) _populatedLayout
				.findViewById(R.id.tile_first_line);
		tile_first_line.setVisibility(View.VISIBLE);

		String firstLineTemplate = (isMarketingTileBeanNotNull
				&& tileBeanHaveFirstLine
				?getMarketingTileBean().getTileFirstLine()
				: "{score}");

		// _creditScore is set on every path that reaches here; with the default template "{score}"
		// and a score of "720", the line shows "720".
		this.setFieldAsGivenByMarketingData(_populatedLayout,
				R.id.tile_first_line, firstLineTemplate,
				new String[] { "{score}" }, new CharSequence[] { _creditScore
						.toString() });

		TextView tile_second_line = (TextView) _populatedLayout
				.findViewById(R.id.tile_second_line);
		
		tile_second_line.setVisibility(View.VISIBLE);

		// Zero uses the no-data text, which has no placeholder.
		if (numberOfAlers.intValue() == 0) {
			
			String secondLineNoData = (isMarketingTileBeanNotNull && tileBeanHaveSecondLineNoData)  
					?getMarketingTileBean().getTileSecondLineNoData() : "No new alerts";
					
			
			this.setFieldAsGivenByMarketingData(_populatedLayout,
					R.id.tile_second_line, secondLineNoData, null, null);

		} else {
			// With 3 unseen ids and no marketing text, the line reads "3 new alerts".
			String secondLine = (isMarketingTileBeanNotNull && tileBeanHaveSecondLine) ? getMarketingTileBean().getTileSecondLine() : "{new} new alerts";

			this.setFieldAsGivenByMarketingData(
					_populatedLayout,
					R.id.tile_second_line,
					secondLine,
					new String[] { "{new}" },
					new CharSequence[] { numberOfAlers.toString() });

		}

	}

	@Override
	public void onClick(View view) {
		ClientLog.d(LOG_TAG, "onClick called");

		// Until an account id is known, a click only logs.
		if (!TextUtils.isEmpty(_accountID)) {
			// Storing the current ids marks them all as seen, and setAlertsNumbers(0) clears the
			// count at once instead of waiting for a refresh.
			PIASettingsManager.setString(this.getContext(), ALERTS_IDS,
					_alertsIdsStr);
			Intent intent = CreditScoreAccountDetailsActivity.getCreationIntent(
					this.getContext(), _accountID, this.getTrackingID());
			this.getContext().startActivity(intent);
			setAlertsNumbers(0);
		} else {
			ClientLog.d(LOG_TAG, "onClick called while accountID is null");
		}

	}

	@Override
	public void doOnPause() {
		// Both observers are dropped while paused.
		unregisterChangeObserver();

	}

	@Override
	public void doOnResume() {
		// Only the money summary observer is re-registered here; the details observer returns when
		// populateCreditScoreTile next finds an account id.
		registerChangeObserver();

	}

}
