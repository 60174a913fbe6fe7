/*
 * Shows the user's credit cards as a list under a current-balance header and opens an
 * account-details screen when a card is tapped. doOnCreate builds the layout, registers two
 * content observers and starts the first load. getCreditCardsData fetches the summary through
 * DataProvider and fills or refreshes the list adapter, while the balance header is read from the
 * cached overview data. When either observed URI changes, the matching observer reloads the cards
 * or rereads the header. The tracking ID passed in the launch intent is reused for reports and for
 * the details screen.
 */
package com.elrezo.check.data.payments.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.util.Arrays;
import java.util.List;

public class PIACreditCardsActivity extends PIAAbstractActivity implements Reportable, AdapterView.OnItemClickListener {

	/**
	 * Created on the first successful load and reused afterwards, so later loads only swap its
	 * list.
	 */
	CreditCardListAdapter _adapter;
	private View _headerView;

	private static final String LOG_TAG = "PIACreditCardsActivity";
	private ContentObserver _creditCardsListObserver;
	private ContentObserver _moneySummaryObserver;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		ClientLog.d(LOG_TAG, "doOnCreate started");
		// The layout must be set before any findViewById call. The progress view stays visible
		// until the first load succeeds or fails.
		setContentView(R.layout.credit_card_layout);

		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

		super.doOnCreate(savedInstanceState);
		setTitle("Credit Cards");

		initHeader();
		getList().setOnItemClickListener(this);

		// Any change at CREDIT_CARDS_SUMMARY_URI triggers a reload flagged as observer-driven,
		// which shows the updating animation instead of relying on the progress view.
		_creditCardsListObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d("PIACreditCardsActivity", "onChange started");
				getCreditCardsData(true);
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.CREDIT_CARDS_SUMMARY_URI, false,
				_creditCardsListObserver);
		
		// Changes at OVERVIEW_URI only reread the balance header from the cached overview; the
		// card list is left as it is.
		_moneySummaryObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				initHeader();
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.OVERVIEW_URI, false,
				_moneySummaryObserver);

		// First load: not observer-driven, so only the progress view shown above signals it.
		getCreditCardsData(false);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		final MenuItem item = menu.findItem(R.id.action_bar_pie);
		item.setVisible(true);
		
		// Clicks on the custom action view are routed through performIdentifierAction so they
		// arrive in onOptionsItemSelected like a tap on a plain menu item.
		View actionView = item.getActionView();
		actionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.performIdentifierAction(item.getItemId(), 0);
			}
		});
		
		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_bar_pie){
			showReportsMainBillpay();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the label text and shows the credit-card tile's second line from the cached overview as
	 * the balance, or "N/A" when that text is empty or null.
	 */
	protected void initHeader() {
		
		TextView label = (TextView) findViewById(R.id.credit_cards_header_label);
		label.setText(ReplacableText.CURRENT_BALANCE.getText());

		OverviewBean overview = ((OverviewBean) DataProvider.getInstance(this)
				.getCachedData(Urls.OVERVIEW));
		String balanceText = overview.getTilesStrip()
				.getTile(TilesStripItemType.creditCards).getSecondLine()
				.getText();
		TextView balance = (TextView) findViewById(R.id.credit_cards_header_value);
		balance.setText(TextUtils.isEmpty(balanceText) ? "N/A" : balanceText);
	}

	/**
	 * Requests the credit-card summary from the web. fromObserver decides whether the updating
	 * animation is shown before the call and hidden again in both callbacks, so each
	 * observer-driven call that reaches a callback pairs show with hide.
	 */
	private void getCreditCardsData(final boolean fromObserver) {

		ClientLog.d(LOG_TAG, "getCreditCardsData started");

		ServiceCaller<CreditCardsBean> caller = new ServiceCaller<CreditCardsBean>() {

			@Override
			public void success(CreditCardsBean data) {
				ClientLog.d(LOG_TAG, "data returned successfuly");
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				List<CreditCardBean> creditCardBeans = data
						.getCreditCardBeans();

				ListView list = getList();
				// The first result creates the adapter and attaches it; later results reuse it and
				// call notifyDataSetChanged so the list view redraws with the new cards.
				if (_adapter == null) {
					_adapter = new CreditCardListAdapter(PIACreditCardsActivity.this);
					_adapter.setList(creditCardBeans);
					initHeader(data, list);
					list.setAdapter(_adapter);
				} else {
					_adapter.setList(creditCardBeans);
					initHeader(data, list);
					_adapter.notifyDataSetChanged();
				}
				if(fromObserver) {
					hideUpdatingAnimation();
				}
			}

			@Override
			public void failure(Object error, String description) {
				// The progress view is hidden on failure too, leaving the list as it was.
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				if(fromObserver){
					hideUpdatingAnimation();
				}
			}
		};
		if (fromObserver) {
			showUpdatingAnimation();
		}
		DataProvider.getInstance(this).getDataFromWeb(Urls.CREDIT_CARDS_SUMMARY,
				caller);
	}

	/**
	 * Called on every successful load with the new data and the list view; the body is empty, so a
	 * subclass override is what gives it effect.
	 */
	protected void initHeader(CreditCardsBean creditCardsBean, ListView list) {
	}

	protected void initHeader(CreditCardsBean data) {
	}

	/**
	 * Formats the available credit in the card's currency first, even when the text form ends up
	 * being used, and returns whichever one the rule below picks.
	 */
	private String getAvailableCreditFinalText(CreditCardBean ccb) {
		String availableCreditText = ccb.getAvailableCreditText();
		String availableCredit = ViewUtil.formatCurrencyValue(
				ccb.getAvailableCredit(),
				ccb.getCurrency());
		// prefer the available credit text, fall back to the formatted available credit value
		availableCreditText = !TextUtils.isEmpty(availableCreditText) ? availableCreditText : availableCredit;
		return availableCreditText;
	}

	/**
	 * Returns the gauge offset as minimumPct percent of the screen width in dp less 44. For
	 * example, 1080 px at density 3.0 gives 360 dp, and "25" gives (360 - 44) * 0.25 = 79. Any
	 * failure, such as a non-numeric string, is logged and yields 0.
	 */
	private int getMinGaugeOffset(String minimumPct) {
		int gaugeMinimum = 0;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			// Get the screen's density scale
			final float scale = getResources().getDisplayMetrics().density;

			// Convert the screen width from pixels to dps, based on density scale
			float width = outMetrics.widthPixels / scale;

			double minimum = Double.parseDouble(minimumPct);

			// real size is (width - dip) * (minimum * 0.01)
			gaugeMinimum = (int) ((width - 44) * (minimum * 0.01));
		} catch (Exception ex) {
			ClientLog.e(LOG_TAG, "Error! with number " + minimumPct, ex);
		}
		return gaugeMinimum;
	}

	private ListView getList() {
		ListView list = (ListView) findViewById(R.id.ccItemList);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		ClientLog.d(LOG_TAG, "onItemClick started");
		// Positions whose item is not a CreditCardBean do nothing, so only card rows open a
		// details screen.
		if (adapterView.getItemAtPosition(position) instanceof CreditCardBean) {
			final CreditCardBean selectedItem = (CreditCardBean) adapterView.getItemAtPosition(position);
			if(selectedItem != null){
				reportEventGoogle(getScreenId(), "Account", selectedItem.getProviderName(), position);
			}

			// Forwarded to the details screen so its reports share this screen's tracking ID.
			final String trackingId = getIntent().getStringExtra("trackingID");

			final PIACreditCardsActivity activity = this;
			// Asks whether the native details screen applies. On success it opens with the
			// sub-account ID from the returned bill; on failure the other details activity opens
			// in CONTEXT_GET mode with the card's own sub-account ID.
			PIAAccountDetailsNativeActivity.checkShouldUseAccountDetailsNativeActivity(this, selectedItem.getAccountID(), selectedItem.getSubAccountID(), new ServiceCaller<BillBean>() {

				@Override
				public void success(BillBean data) {
					Intent creationIntent = PIAAccountDetailsNativeActivity.getCreationIntent(activity, selectedItem.getAccountID(), data.getSubAccountID(), "finance", trackingId);
					startActivity(creationIntent);
				}

				@Override
				public void failure(Object error, String description) {
					
					Intent creationIntent = PIAAccountDetailsActivity.getCreationIntent(activity, selectedItem.getAccountID(), PIAAccountDetailsActivity.CONTEXT_GET, "finance", selectedItem.getSubAccountID(), trackingId);
					startActivity(creationIntent);
					
				}
			});
		}
	}

	public static Intent getCreationIntent(Activity activity, String trackingId) {
		
		// An empty or missing tracking ID is replaced by a new client one, so the started screen
		// always carries a trackingID extra.
		if(TextUtils.isEmpty(trackingId)){
			trackingId = ReportsUtils.generateClientTrackingId();
		}
		
		Intent intent = new Intent(activity, PIACreditCardsActivity.class);
		intent.putExtra("trackingID", trackingId);
		return intent;
	}

	@Override
	public String getScreenId() {
		return "/Overview/CreditCards";
	}

	/**
	 * Returns the two observers built in doOnCreate; if called before that, both entries are null.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		return Arrays.asList(_creditCardsListObserver, _moneySummaryObserver);
	}

	@Override
	public String getBatchReportScreenName() {
		return "S4";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getMixPanelSource() {
		return "credit cards view";
	}
}
