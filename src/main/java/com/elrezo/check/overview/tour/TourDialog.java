/*
 * Dialog offering a tour of the updated overview. Its button opens TourActivity, and its skip link
 * only closes the dialog. Its texts come from ReplacableText and are parsed as HTML. Each show and
 * each choice is reported twice, once as an Event and once as an AnalyticsEvent under CATEGORY.
 */
package com.elrezo.check.overview.tour;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

public class TourDialog extends NoTitleDialog {
	public static final String NAME = "interstitial-SUpdatedOverviewIntro";
	public static final String CATEGORY = "/NewOverviewIntro/ExistingUser";

	public TourDialog(AbstractActivity abstractActivity) {
		super(abstractActivity);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.tour_dialog);		
		((TextView) findViewById(R.id.tour_dialog_text_1)).setText(Html.fromHtml(ReplacableText.TOUR_DIALOG_TEXT_1.getText()));
		((TextView) findViewById(R.id.tour_dialog_text_2)).setText(Html.fromHtml(ReplacableText.TOUR_DIALOG_TEXT_2.getText()));
		Button button = (Button)findViewById(R.id.tour_dialog_button);
		button.setText(ReplacableText.TOUR_DIALOG_BUTTON_TEXT.getText());		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// The intent is built from and started by the owning activity with request code 0,
				// because a Dialog has no startActivityForResult of its own.
				Intent intent = TourActivity.getCreationIntent(getAbstractActivity());
				getAbstractActivity().startActivityForResult(intent, 0);
				// Action event names are "A-" + NAME + a suffix, for example
				// "A-interstitial-SUpdatedOverviewIntro-TakeTour".
				Reporter.getInstance(getContext()).reportEvent(
						new Event("A-" + NAME + "-TakeTour", null));
				Reporter.getInstance(getContext()).reportEvent(
						new AnalyticsEvent(CATEGORY, "TakeTour"));
			}
		});
		TextView skipLink = ((TextView) findViewById(R.id.tour_dialog_skip_link));
		skipLink.setText(Html.fromHtml(ReplacableText.U_SKIP_UB.getText()));
		skipLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skipping only dismisses and reports; no activity is started.
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(
						new Event("A-" + NAME + "-Skip", null));
				Reporter.getInstance(getContext()).reportEvent(
						new AnalyticsEvent(CATEGORY, "Skip"));
			}
		});
	}

	public void show() {
		// The page-view pair is sent after super.show(), so it fires once per call to show, not
		// once per dialog instance.
		super.show();
		Reporter.getInstance(getContext()).reportEvent(
				new Event("PV-" + NAME, null));
		Reporter.getInstance(getContext()).reportEvent(
				new AnalyticsEvent(CATEGORY));
	}
}
