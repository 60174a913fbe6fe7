/*
 * Shows the mobile carrier step of a setup wizard: carrier tiles, a skip link and, for one
 * variant, a payment reward dialog. A tile click starts the payments screen with a nested
 * pay-or-remind intent whose payee-linked flag comes from cached marketing data or from the
 * variant. Skip asks the server to add generic bills, reloads the bills and then opens the bills
 * list through an interrupt stored in settings. The reward dialog is fed by a direct marketing
 * data request and by a content observer. Both share one callback that shows the dialog at most
 * once.
 */
package com.elrezo.check.oneux.wizard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.interrupt.ShowBillsListInterruptHandler;
import com.elrezo.android.interrupt.builder.ShowBillsListInterruptBuilder;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.oneux.OneUXVariant;
import com.elrezo.check.paymentRewards.PaymentRewardDialog;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class ChooseProviderActivity extends PIAAbstractActivity implements Reportable {
	
	protected static final String LOG_TAG = "ChooseProviderActivity";
	
	private static final String CATEGORY = "/1ux/ChooseProvider";
	/**
	 * Batch report screen name, also embedded in event names, e.g. "A-S391-VERIZON" for the
	 * Verizon tile.
	 */
	private static final String NAME = "S391";
	
	/**
	 * Assigned only on the variant B2 path of initPaymentRewardDialog; otherwise it stays null.
	 */
	private ContentObserver _marketingObserver;
	
	@Override
	protected void doOnCreate(Bundle loadedInstanceState) {
		setContentView(R.layout.one_ux_wizard_choose_provider_layout);
		
		TextView header = (TextView) this.findViewById(R.id.one_ux_wizard_choose_provider_header);
		header.setText(ReplacableText.SELECT_YOUR_MOBILE_PROVIDER.getText());
		
		this.initTiles();
		this.initSkipLink();
		// Runs before super.doOnCreate, so the observer field is already assigned when the
		// superclass step runs.
		this.initPaymentRewardDialog();
		
		super.doOnCreate(loadedInstanceState);
	} 
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		// The list holds the single marketing observer; that element is null when the variant B2
		// path did not run.
		return Arrays.asList(_marketingObserver);
	}
	
	private void initPaymentRewardDialog() {

		// Only variant B2 requests marketing data and can show the reward dialog; every other
		// variant skips this whole block.
		if(OneUXVariant.VARIANT_B2.equals(PIASettingsManager.getOneUXVariant(this))) {
			// Creation time, used to hold the dialog back until at least one second after this
			// point.
			final long start = System.currentTimeMillis();
			final ChooseProviderActivity activity = this;
			
			@SuppressWarnings("rawtypes")
			final ServiceCaller caller = new ServiceCaller<MarketingDataBean>() {
				// Keeps the dialog to one showing, even though success is called both by the data
				// request and by every observer change.
				boolean _doOnce = true;
				
				@Override
				public void success(MarketingDataBean data) {
					PaymentRewardBean bean = null;
					if (data != null ) {
						bean = data.getPaymentRewardBean();
					}
					// A null bean leaves the flag set, so a later call that carries reward data
					// can still show the dialog.
					if (_doOnce && bean != null) {
						_doOnce = false;
						// show the dialog no sooner than one second after start
						final long delay = 1000 - (System.currentTimeMillis() - start);
						// If data arrives 300 ms after start, delay is 700 and the show is posted.
						// If it arrives after 1200 ms, delay is -200 and the dialog is shown at
						// once.
						if (delay > 0) {
							final PaymentRewardBean b = bean;
							// This Handler binds to the looper of the thread running success, and
							// the delayed show runs there.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showDialog(activity, b);
								}
							}, delay);
						} else {
							showDialog(activity, bean);
						}
					}
				}

				private void showDialog(ChooseProviderActivity context, PaymentRewardBean bean) {
					PaymentRewardDialog dialog = new PaymentRewardDialog(context, bean, true);
					dialog.show();
				}

				// Failures are ignored: no dialog is shown and no message appears.
				@Override
				public void failure(Object errorCode, String errorMessage) {
				}
			};
			
			// On each change it reads the cached marketing data and passes it through the same
			// callback, so a later update can still show the dialog if none was shown yet.
			ContentObserver marketingObserver = new ContentObserver(this.getHandler()) {
				@SuppressWarnings("unchecked")
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.logObserverChange(LOG_TAG, "marketingObserver");
					MarketingDataBean data = (MarketingDataBean) DataProvider.getInstance(ChooseProviderActivity.this).getCachedData( Urls.MARKETING_DATA);
					caller.success(data);
				}};
				
			// Registered with notifyForDescendants false, so only the marketing URI itself
			// triggers it. The field then keeps it for getContentObservers.
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false,  marketingObserver);
			_marketingObserver = marketingObserver;
			// The same caller receives this direct result. Because of _doOnce, whichever path
			// first delivers a bean shows the dialog.
			DataProvider.getInstance(this).getData( Urls.MARKETING_DATA, caller);
		}
	}

	private void initTiles() {
		
		// Each tile listener captures its carrier and the tracking id read from the intent at
		// setup time.
		this.findViewById(R.id.one_ux_wizard_verizon_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.VERIZON, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_at_and_t_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.AT_AND_T, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_sprint_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.SPRINT, this.getTrackingId()));
		this.findViewById(R.id.one_ux_wizard_t_mobile_tile).setOnClickListener(
				new TileOnClickListener(this, Provider.T_MOBILE, this.getTrackingId()));
		
	}

	private void initSkipLink() {
	
		TextView skip = (TextView) this.findViewById(R.id.one_ux_wizard_choose_provider_skip_link);

		skip.setText(Html.fromHtml(ReplacableText.U_SKIP_UB.getText()));
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Runs only after generic bills are added and the bills are reloaded. It stores
				// the show-bills interrupt under "ON_OPEN_INTERRUPT" and handles it immediately.
				Runnable successAction = new Runnable() {

					@Override
					public void run() {

						String onOpenInterrupt = new ShowBillsListInterruptBuilder(null, true).build();
						PIASettingsManager.setString(ChooseProviderActivity.this,
								"ON_OPEN_INTERRUPT", onOpenInterrupt);
						ShowBillsListInterruptHandler.getInstance().doInterrupt(ChooseProviderActivity.this, onOpenInterrupt);
						
					}
				};
				
				// This call is asynchronous, so the two reports below fire right away, before the
				// server calls finish and even if they fail.
				addGenericBills(ChooseProviderActivity.this, successAction);
				

				Reporter.getInstance(ChooseProviderActivity.this).reportEvent(
						new Event("A-" + NAME + "-" + "Skip", getTrackingId()));
				Reporter.getInstance(ChooseProviderActivity.this).reportEvent(
						new AnalyticsEvent(CATEGORY, "Skip"));
			}
		});
		
	}
	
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
			// Requests a refresh, then reads whatever marketing data is cached at this moment.
			DataProvider.getInstance(_context).refreshData(Urls.MARKETING_DATA);
			MarketingDataBean data = (MarketingDataBean) DataProvider.getInstance(_context).getCachedData( Urls.MARKETING_DATA);
			
			// Stays false when nothing is cached; variant B3 sets it to true whatever the data
			// says.
			boolean payeeLinkedTest = false;
			if (data != null) {
				payeeLinkedTest = data.isPayeeLinkedTest();
			}
			
			payeeLinkedTest |= OneUXVariant.VARIANT_B3.equals(PIASettingsManager.getOneUXVariant(
					_context));
			
			// The pay-or-remind intent is nested into the payments intent, so only the payments
			// screen is started here.
			Intent payOrRemindActivity = PayOrRemindActivity.getCreationIntent(
					this.getContext(), this.getProvider(), this.getTrackingId(),payeeLinkedTest);
			Intent intent = PIAPaymentsActivity.getCreationIntent(
					this.getContext(), this.getTrackingId(), true, payOrRemindActivity);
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
	 * This method is called before the class is initialized.
	 * It creates the intent that will be used to start the activity.
	 * To use the class somewhere else, simply write <code>
	 * Intent intent = ChooseProviderActivity.getCreationIntent(this,params);  	
	 * </code> 
	 * @param context Context of the calling class.
	 * @param trackingID TrackingID
	 * @param closeAppOnBack Boolean value indicating if the Android Back button
	 * should close the app (false by default)
	 * @return The intent to use to start the activity.
	 */
	public static Intent getCreationIntent(Context context, String trackingID, boolean closeAppOnBack) {

		Intent intent = new Intent(context, ChooseProviderActivity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra("CLOSE_APP_ON_BACK_PARAM", closeAppOnBack);
		return intent;
	}
	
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
            // An absent extra means false, which gives normal back navigation.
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
		
		// Null when the screen was started without a "trackingID" extra.
		String trackingId = getIntent().getStringExtra(
    			"trackingID");
		return trackingId;
	}
	
	/**
	 * Static helper, so other activities can reuse it. It shows a processing dialog, asks the
	 * server to add generic bills, then fetches the bills again. successAction runs only after
	 * both calls succeed. A failure at either step dismisses the dialog and shows a short error
	 * toast instead.
	 */
	public static void addGenericBills( final AbstractActivity activity, final Runnable successAction) {
		final Dialog dialog = new ProcessingDialog(activity, ReplacableText.PROCESSING.getText());
		// Not cancelable, so the dialog stays up until one of the callbacks below dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		@SuppressWarnings("rawtypes")
		ServiceCaller caller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				// refresh the bills from the server
				@SuppressWarnings("rawtypes")
				ServiceCaller billsCaller = new ServiceCaller<Object>() {

					@Override
					public void success(Object data) {
						// successAction runs before the dismiss, while the processing dialog is
						// still showing.
						successAction.run();
						dialog.dismiss();
					}

					@Override
					public void failure(Object errorCode, String errorMessage) {
						dialog.dismiss();
						Toast.makeText(activity, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
					}};
					
				// The bills are fetched only after the add call has succeeded.
				DataProvider.getInstance(activity).getFreshData(Urls.BILLS, billsCaller);
				
			}

			@Override
			public void failure(Object errorCode, String errorMessage) {
				dialog.dismiss();
				Toast.makeText(activity, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
			}

		};
		// Starts the chain; control resumes in the caller's success or failure callback.
		APIManager.getInstance(activity).addGenericBills(activity.getHandler(), caller);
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
