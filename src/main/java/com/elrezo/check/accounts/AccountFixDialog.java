/*
 * Shows a modal with an attention header, a message and up to three buttons, all taken from a
 * StatusBean. The constructor fills the layout: the bean's first two button configurations drive
 * buttons A and B through initButton, and button C always runs the caller's viewAction. Every
 * button click dismisses the dialog and reports a tracking event plus an analytics event. show and
 * dismiss report page-view and page-exit events, so each click also produces a page-exit event
 * before its own click events.
 */
package com.elrezo.check.accounts;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.data.accounts.StatusBean;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

import java.util.List;

public class AccountFixDialog extends NoTitleDialog {

	private static final String NAME = "S5-FixDialog";
	/**
	 * Analytics category shared by the page-view event in show and by every button click.
	 */
	private static final String CATEGORY = "/Overview/AccountsList/Free/FixDialog";
	
	public AccountFixDialog(AbstractActivity context, StatusBean fixDialogBean, final Runnable viewAction) {
		super(context);
		setContentView(R.layout.account_fix_dialog);
		final TextView header = (TextView)findViewById(R.id.account_fix_dialog_header);
		header.setText(ReplacableText.ATTENTION.getText());
		final TextView message = (TextView)findViewById(R.id.account_fix_dialog_message);
		message.setText(fixDialogBean.getMessage());
		
		final TextView buttonAView = (TextView) findViewById(R.id.account_fix_dialog_button_a);
		final TextView buttonBView = (TextView) findViewById(R.id.account_fix_dialog_button_b);
		final TextView buttonCView = (TextView) findViewById(R.id.account_fix_dialog_button_c);
		
		
		// Only the first two configurations are used; any further entries are ignored, and a
		// missing one is passed as null so initButton hides that view.
		List<ButtonConfiguration> buttons = fixDialogBean.getButtons();
		ButtonConfiguration buttonA = null;
		if(buttons.size() > 0)
		{
			buttonA = buttons.get(0);
		}
		ButtonConfiguration buttonB = null;
		if(buttons.size() > 1){
			buttonB = buttons.get(1);
			}
		initButton(buttonAView, buttonA);
		initButton(buttonBView, buttonB);
		
		
		buttonCView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's action runs before dismiss, so the overridden dismiss reports the
				// exit event before the "A-S5-FixDialog-View" click event.
				viewAction.run();
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(
						new Event("A-" + NAME
								+ "-View"));
				
				Reporter.getInstance(getContext()).reportEvent(
						new AnalyticsEvent(CATEGORY,
								"View"));
			}
		});
		buttonCView.setText("View");
		
		// With no configured buttons, A and B are both hidden, so C takes the main button
		// background and the two pusher views become visible beside it; with one or two buttons, C
		// keeps its layout styling.
		if(buttons.size() == 0){
			
			buttonCView.setBackgroundDrawable(getAbstractActivity().getResources().getDrawable(R.drawable.btn_main_selector));
			findViewById(R.id.account_fix_dialog_single_button_left_pusher).setVisibility(View.VISIBLE);
			findViewById(R.id.account_fix_dialog_single_button_right_pusher).setVisibility(View.VISIBLE);
			
		}
		
	}
	
	/**
	 * Hides the view when the configuration is null or not configured; otherwise labels it and
	 * wires its click to run the configured action. For example, text "Pay" reports
	 * "A-S5-FixDialog-Pay" and analytics action "Pay".
	 */
	protected void initButton(TextView buttonView, final ButtonConfiguration button)
	{
		if(button == null || !button.isConfigured()){
			buttonView.setVisibility(View.GONE);
		}
		else{
			// Captured once so the label and the reported event names stay the same for the
			// listener's lifetime.
			final String buttonText = button.getText();
			buttonView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action goes to a new WebViewInteruptClient with a null WebView, so the
					// dialog needs no page of its own.
					new WebViewInteruptClient(getAbstractActivity()).doInterupt(null, button.getAction());
					dismiss();
					
					Reporter.getInstance(getContext()).reportEvent(
							new Event("A-" + NAME
									+ "-" + buttonText));
					
					Reporter.getInstance(getContext()).reportEvent(
							new AnalyticsEvent(CATEGORY,
									buttonText));
				}
			});
		buttonView.setText(buttonText);
		buttonView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
		Reporter.getInstance(getContext()).reportEvent(new Event("PV-" + NAME));
		Reporter.getInstance(getContext()).reportEvent(
				new AnalyticsEvent(CATEGORY));
	}

	@Override
	public void dismiss() {
		super.dismiss();
		Reporter.getInstance(getContext()).reportEvent(new Event("PE-" + NAME));
	}
	
}
