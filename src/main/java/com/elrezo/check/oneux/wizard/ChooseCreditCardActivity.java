/*
 * Shows the credit card issuer step of a setup wizard. Each issuer tile starts the payments screen
 * with a nested pay-or-remind intent for that issuer. The "see more" link opens the provider list
 * for credit cards instead. Every choice reports both a batch event and an analytics event. The
 * tracking id and the back-button behaviour come from intent extras written by getCreationIntent.
 */
package com.elrezo.check.oneux.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

public class ChooseCreditCardActivity extends PIAAbstractActivity implements Reportable {

	protected static final String LOG_TAG = "ChooseCreditCardActivity";

	/**
	 * Analytics category for click events, also returned as the screen id.
	 */
	private static final String CATEGORY = "/1ux/ChooseCreditCard";
	/**
	 * Batch report screen name, also embedded in event names, e.g. "A-S391C-CHASE" for the Chase
	 * tile.
	 */
	private static final String NAME = "S391C";

	@Override
	protected void doOnCreate(Bundle loadedInstanceState) {

		// The layout is set and the tiles and link are wired before super.doOnCreate, so views and
		// listeners exist before the superclass step runs.
		setContentView(R.layout.one_ux_wizard_choose_credit_card_layout);

		TextView header = (TextView) findViewById(R.id.one_ux_wizard_choose_credit_card_header);
		header.setText(ReplacableText.SELECT_YOUR_CREDIT_CARD.getText());
		this.initTiles();
		this.initFindOtherCreditCardLink();

		super.doOnCreate(loadedInstanceState);
	}

	private void initTiles() {

		// Each tile gets its own listener holding its provider and the tracking id read from the
		// intent now; the id is not read again on click.
		this.findViewById(R.id.one_ux_wizard_capital_one_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.CAPITAL_ONE, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_chase_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.CHASE, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_bank_of_america_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.BANK_OF_AMERICA, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_discover_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.DISCOVER, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_orchard_bank_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.ORCHARD_BANK, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_best_buy_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.BEST_BUY, this.getTrackingId()));

	}

	private void initFindOtherCreditCardLink() {

		TextView skip = (TextView) this.findViewById(R.id.one_ux_wizard_choose_credit_card_more_options);

		// The text is parsed as HTML so that markup in the replaceable text is rendered rather
		// than shown literally.
		skip.setText(Html.fromHtml(ReplacableText.U_SEE_MORE_CREDIT_CARDS_UB.getText()));
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the provider list for "credit_cards" for a result with request code 0,
				// passing the current tracking id.
				Intent intent = PIAProvidersListActivity.getCreationIntent(ChooseCreditCardActivity.this,
						"credit_cards", null, true, getTrackingId(), true, false);
				startActivityForResult(intent, 0);

				Reporter.getInstance(ChooseCreditCardActivity.this).reportEvent(
						new Event("A-" + NAME + "-" + "FindOtherCreditCard", getTrackingId()));
				Reporter.getInstance(ChooseCreditCardActivity.this).reportEvent(
						new AnalyticsEvent(CATEGORY, "FindOtherCreditCard"));
			}
		});

	}

	/**
	 * Click handler for one issuer tile. It keeps its own context, provider and tracking id, so
	 * onClick uses the activity only for startActivity.
	 */
	private class TileOnClickListener implements View.OnClickListener {

		private Context _context;
		private Provider _provider;
		private String _trackingId;

		public TileOnClickListener(Context context, Provider provider, String trackingId) {

			this.setContext(context);
			this.setProvider(provider);
			this.setTrackingId(trackingId);

		}

		@Override
		public void onClick(View v) {

			// The pay-or-remind intent, always flagged true on this screen, is passed into the
			// payments intent, so only the payments screen is started directly.
			Intent payOrRemindActivity = PayOrRemindActivity.getCreationIntent(this.getContext(), this.getProvider(),
					this.getTrackingId(), true);
			Intent intent = PIAPaymentsActivity.getCreationIntent(this.getContext(), this.getTrackingId(),
					true, payOrRemindActivity);
			startActivity(intent);

			Reporter.getInstance(this.getContext()).reportEvent(
					new Event("A-" + NAME + "-" + this.getProvider().name(), this.getTrackingId()));
			Reporter.getInstance(this.getContext()).reportEvent(
					new AnalyticsEvent(CATEGORY, this.getProvider().name()));
		}

		public Context getContext() {

			return _context;
		}

		public void setContext(Context context) {

			_context = context;
		}

		public Provider getProvider() {

			return _provider;
		}

		public void setProvider(Provider provider) {

			_provider = provider;
		}

		public String getTrackingId() {

			return _trackingId;
		}

		public void setTrackingId(String trackingId) {

			_trackingId = trackingId;
		}

	}

	/**
	 * 
	 * This method is called before the class is initialized. It creates the
	 * intent that will be used to start the activity. To use the class somewhere else, simply write
	 * <code>
	 * Intent intent = ChooseCreditCardActivity.getCreationIntent(this, params);
	 * </code>
	 * 
	 * 
	 * @param context
	 *            Context of the calling class.
	 * @param trackingID
	 *            TrackingID
	 * @param closeAppOnBack
	 *            Boolean value indicating if the Android Back button
	 *            should close the app (false by default)
	 * @return The intent to use to start the activity.
	 */
	public static Intent getCreationIntent(Context context, String trackingID, boolean closeAppOnBack) {

		// These extra keys must match the ones read by getTrackingId and onBackPressed; otherwise
		// those reads fall back to null and false.
		Intent intent = new Intent(context, ChooseCreditCardActivity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra("CLOSE_APP_ON_BACK_PARAM", closeAppOnBack);
		return intent;
	}

	/**
	 * Adds no menu items but still returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// intentionally do nothing
		return true;
	}

	/**
	 * Override the parent method to close the application instead of returning
	 * to the previous screen only if the CLOSE_APP_ON_BACK_PARAM intent param is true
	 * 
	 */
	@Override
	public void onBackPressed() {

		// An absent extra defaults to false, so back navigates normally unless the caller asked to
		// close the app.
		Boolean closeAppOnBack = getIntent().getBooleanExtra("CLOSE_APP_ON_BACK_PARAM", false);
		if (closeAppOnBack != null && closeAppOnBack) {
			closeApplication();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public String getScreenId() {

		return CATEGORY;
	}

	public String getTrackingId() {

		// Returns null when the screen was started without a "trackingID" extra.
		String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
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

		// No sub-events or extra properties are attached to this screen's batch report.
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {

		return null;
	}
}
