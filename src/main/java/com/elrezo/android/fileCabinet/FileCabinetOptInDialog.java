/*
 * Shows a file cabinet opt-in prompt whose gray button sends a config request with optIn false and
 * whose green button sends it with optIn true. Either button then dismisses the prompt and shows a
 * processing dialog until the request answers. On success it reports an event, fetches fresh
 * marketing data, and that second response picks the final dialog: disabled or enabled on success,
 * oops on failure. A failed config request goes straight to the oops dialog with the server's
 * description. The follow-up dialogs are built once in the constructor and kept in fields, so the
 * nested callbacks reach the same instances through the getters.
 */
package com.elrezo.android.fileCabinet;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedList;
import java.util.List;

public class FileCabinetOptInDialog extends NoTitleDialog implements Reportable {

	/**
	 * Each follow-up dialog is created once in the constructor, and the callbacks read these
	 * fields at response time rather than capturing local copies.
	 */
	private Dialog fileCabinetDisabledDialog;
	private Dialog fileCabinetEnabledDialog;
	private Dialog fileCabinetSivuvatorDialog;
	private FileCabinetOopsDialog fileCabinetOopsDialog;

	public FileCabinetOptInDialog(final AbstractActivity activity) {
		super(activity);

		setContentView(R.layout.file_cabinet_opt_in_general_popup_layout);
		
		final List<TextReplacement> textReplacements = new LinkedList<TextReplacement>();
		// The title is split across two views, so part a gets the NEW text plus a trailing space;
		// with NEW as "New" and the title text "X", the two views read "New X".
		textReplacements.add(new TextReplacement(R.id.file_cabinet_opt_in_title_part_a, new StringBuilder(String.valueOf(ReplacableText.NEW.getText())).append(" ").toString() ));
		textReplacements.add(new TextReplacement(R.id.file_cabinet_opt_in_title_part_b, ReplacableText.PAGEONCE_FILE_CABINET.getText() ));
		textReplacements.add(new TextReplacement(R.id.file_cabinet_opt_in_first_text, ReplacableText.PAGEONCE_FILE_CABINET_STORES_YOUR_MONTHLY_BILL_STATEMENTS_FOR_CONVENIENT_ON_THE_GO_ACCESS.getText() ));
		textReplacements.add(new TextReplacement(R.id.file_cabinet_opt_in_second_text, ReplacableText.ENABLE_FILE_CABINET_NOW_FOR_FREE.getText() ));
		textReplacements.add(new TextReplacement(R.id.grayButton, ReplacableText.NO_THANKS.getText() ));
		textReplacements.add(new TextReplacement(R.id.greenButton, ReplacableText.OK.getText() ));
		// Replacements must be applied before the listeners are set up; they overwrite the layout
		// text of the six views listed above.
		ReplacableTextUtils.applyTextReplacements(this,textReplacements);
		
		final TextView grayButton = (TextView)findViewById(R.id.grayButton);
		final TextView greenButton = (TextView)findViewById(R.id.greenButton);
		// The processing dialog is a ProcessingDialog carrying the updating-settings text, and it
		// stays up from the button press until one of the callbacks dismisses it.
		setFileCabinetSivuvatorDialog(new ProcessingDialog(activity,ReplacableText.UPDATING_FILE_CABINET_SETTINGS.getText()));
		setFileCabinetDisabledDialog(new FileCabinetDisabledDialog(activity));
		setFileCabinetEnabledDialog(new FileCabinetEnabledDialog(activity));
		setFileCabinetOopsDialog(new FileCabinetOopsDialog(activity));
		grayButton.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
				
				// The gray button declines, so the request is sent with optIn false.
				boolean optIn = false;
				
				ServiceCaller caller = new ServiceCaller() {
					@Override
					public void success(Object data) {
						
						AbstractActivity abstractActivity = getAbstractActivity();
						
						// The event is reported only when an activity is available; otherwise the
						// rest of the success path still runs.
						if(abstractActivity != null) {
							abstractActivity.reportEvent("A-S137-No");
						}
						
						// The final dialog is chosen only after the marketing data has been
						// fetched again.
						final ServiceCaller<MarketingDataBean> freshMarketingDataCaller = new ServiceCaller<MarketingDataBean>() {
							
							@Override
							public void success(MarketingDataBean data) {
								// Any exception from dismissing or showing is caught and dropped
								// here, so this callback never throws.
								try {
									getFileCabinetSivuvatorDialog().dismiss();
									getFileCabinetDisabledDialog().show();
								}
								catch(Exception e) {
									
								}
							}
							
							@Override
							public void failure(Object data, String description) {
								try {
									getFileCabinetSivuvatorDialog().dismiss();
									// No description is set on this path, unlike the config
									// failure below.
									getFileCabinetOopsDialog().show();
								}
								catch(Exception e) {
									
								}
							}
						};
						// The decline path refreshes marketing data and calls update on the
						// settings provider's ALL_DATA_URI with no values or selection. It then
						// refreshes bills history only, not accounts.
						DataProvider.getInstance(getContext()).getFreshData(Urls.MARKETING_DATA, freshMarketingDataCaller);
						activity.getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);

						DataProvider.getInstance(getContext()).refreshData(Urls.BILLS_HISTORY);
						
					}
					
					@Override
					public void failure(Object data, String description) {
						// A config failure skips the marketing fetch: it dismisses the processing
						// dialog and passes the server description to the oops dialog.
						getFileCabinetSivuvatorDialog().dismiss();
						
						getFileCabinetOopsDialog().setDescription(description);
						getFileCabinetOopsDialog().show();
					}
		        };
		        
		        // The order is: send the request, dismiss this prompt, then show the processing
		        // dialog. The callbacks later dismiss the processing dialog, so showing it must
		        // not be skipped.
		        APIManager.configFileCabinet(activity.getMyApplication(), activity.getHandler(), caller, optIn);
		        dismiss();
		        getFileCabinetSivuvatorDialog().show();
			}
		});
		greenButton.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
				
				// The green button accepts, so the request is sent with optIn true.
				boolean optIn = true;
				
				ServiceCaller caller = new ServiceCaller() {
					@Override
					public void success(Object data) {
						
						AbstractActivity abstractActivity = getAbstractActivity();
						
						if(abstractActivity != null) {
							abstractActivity.reportEvent("A-S137-Yes");
						}
						
						final ServiceCaller<MarketingDataBean> freshMarketingDataCaller = new ServiceCaller<MarketingDataBean>() {
							
							// This path has no try/catch, so an exception from dismiss or show
							// propagates out of the callback.
							@Override
							public void success(MarketingDataBean data) {
								getFileCabinetSivuvatorDialog().dismiss();
								getFileCabinetEnabledDialog().show();
							}
							
							@Override
							public void failure(Object data, String description) {
								getFileCabinetSivuvatorDialog().dismiss();
								getFileCabinetOopsDialog().show();
							}
						};
						DataProvider.getInstance(getContext()).getFreshData(Urls.MARKETING_DATA, freshMarketingDataCaller);
						
						// The accept path refreshes accounts as well as bills history and makes no
						// content resolver update.
						DataProvider.getInstance(getContext()).refreshData(Urls.ACCOUNTS);
						DataProvider.getInstance(getContext()).refreshData(Urls.BILLS_HISTORY);
					
					}
					
					@Override
					public void failure(Object data, String description) {
						getFileCabinetSivuvatorDialog().dismiss();
						
						getFileCabinetOopsDialog().setDescription(description);
						getFileCabinetOopsDialog().show();
					}
		        };

		        APIManager.configFileCabinet(activity.getMyApplication(), activity.getHandler(), caller, optIn);
		        dismiss();
		        getFileCabinetSivuvatorDialog().show();
			}
		});
	}

	protected Dialog getFileCabinetSivuvatorDialog() {
		return fileCabinetSivuvatorDialog;
	}

	/**
	 * The setters are called only from the constructor here. Replacing a dialog later changes what
	 * any pending callback shows, because callbacks read the fields when they fire.
	 */
	protected void setFileCabinetSivuvatorDialog(Dialog fileCabinetSivuvatorDialog) {
		this.fileCabinetSivuvatorDialog = fileCabinetSivuvatorDialog;
	}

	protected Dialog getFileCabinetDisabledDialog() {
		return fileCabinetDisabledDialog;
	}

	protected void setFileCabinetDisabledDialog(Dialog fileCabinetDisabledDialog) {
		this.fileCabinetDisabledDialog = fileCabinetDisabledDialog;
	}

	protected Dialog getFileCabinetEnabledDialog() {
		return fileCabinetEnabledDialog;
	}

	protected void setFileCabinetEnabledDialog(Dialog fileCabinetEnabledDialog) {
		this.fileCabinetEnabledDialog = fileCabinetEnabledDialog;
	}

	public FileCabinetOopsDialog getFileCabinetOopsDialog() {
		return fileCabinetOopsDialog;
	}

	public void setFileCabinetOopsDialog(FileCabinetOopsDialog fileCabinetOopsDialog) {
		this.fileCabinetOopsDialog = fileCabinetOopsDialog;
	}

	@Override
	public String getBatchReportScreenName() {
		// The screen name S137 matches the "A-S137-Yes" and "A-S137-No" events the buttons report.
		return "S137";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	/**
	 * No sub events and no tracking id are supplied for this screen.
	 */
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

}
