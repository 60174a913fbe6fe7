/*
 * A dialog that offers a free credit guard, with its texts and button label taken from replaceable
 * texts. Pressing the button dismisses the dialog, launches an interrupt action built from the
 * tracking ID, and reports two events. Two static fields, IS_SHOWING and LAST_DATE_SHOWN, are
 * shared by every instance: show and dismiss update them and shouldShow reads them. GetInterrupt
 * builds the interrupt string that opens this dialog through its landmine activity name.
 */
package com.elrezo.check.creditscore;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.interrupt.builder.ShowBillsListOrAnyBillInterruptBuilder;
import com.elrezo.android.interrupt.builder.ShowLandMineInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.landmine.LandMineIntentBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.Date;

public class FreeCreditGuardDialog extends NoTitleDialog implements Reportable {

	protected static final String	LOG_TAG							= "FreeCreditGuardDialog";
	public static final String NAME = "landmine- SFreeCreditGuard";
	public static final String CATEGORY = "/landmine/FreeCreditGuard";

	/**
	 * Static, so it covers all instances. Set true in show and false in dismiss.
	 */
	protected static boolean		IS_SHOWING						= false;

	/**
	 * Starting at the epoch means the elapsed time is far over 30 minutes, so the first shouldShow
	 * check passes.
	 */
	private static Date				LAST_DATE_SHOWN					= new Date(0);

	public static final String		LAND_MINE_ACTIVITY_NAME			= "FreeCreditGuardDialog";

	private String					_trackingId;
	private AbstractActivity _context;

	public FreeCreditGuardDialog(AbstractActivity context, String trackingId) {
		super(context);

		setContentView(R.layout.free_credit_guard_dialog);
		_context = context;
		setTrackingId(trackingId);
		setText(R.id.free_credit_guard_dialog_text_1, ReplacableText.FREE_CREDIT_GAURD_TEXT_1.getText());
		setText(R.id.free_credit_guard_dialog_text_2, ReplacableText.FREE_CREDIT_GAURD_TEXT_2.getText());
		setText(R.id.free_credit_guard_dialog_text_3, ReplacableText.FREE_CREDIT_GAURD_TEXT_3.getText());
		setText(R.id.free_credit_guard_dialog_text_5, ReplacableText.FREE_CREDIT_GAURD_TEXT_5.getText());
		setText(R.id.free_credit_guard_dialog_text_7, ReplacableText.FREE_CREDIT_GAURD_TEXT_7.getText());
		Button button = (Button) findViewById(R.id.free_credit_guard_dialog_button);
		button.setText(ReplacableText.FREE_CREDIT_GAURD_BUTTON_TEXT.getText());

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing first clears both showing flags before the interrupt action starts.
				dismiss();
				doOnClick();
				// Sends the event "A-" + NAME + "-Button" and an analytics event under CATEGORY
				// with the action "Button".
				Reporter.getInstance(getContext()).reportEvent(new Event("A-" + NAME + "-Button"));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Button"));

			}

		});
	}

	protected void doOnClick() {
		String action = new ShowBillsListOrAnyBillInterruptBuilder(getTrackingId()).build();
		// The action string is run by a new WebViewInteruptClient tied to the activity that hosts
		// the dialog.
		new WebViewInteruptClient(_context).doInterupt(null, action);

	}

	@Override
	public void show() {
		// The flag is set before the dialog appears. The timestamp is taken after super.show
		// returns.
		IS_SHOWING = true;
		super.show();
		LAST_DATE_SHOWN = new Date();
		Reporter.getInstance(getContext()).reportEvent(new Event("PV-" + NAME, null));
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}

	@Override
	public void dismiss() {
		// Clears the shared landmine showing state as well as this class's own flag.
		LandMineIntentBean.setIsShowing(false);
		IS_SHOWING = false;
		super.dismiss();
	}

	@Override
	public String getBatchReportScreenName() {
		return NAME;
	}

	@Override
	public boolean shouldReportPageStates() {
		return false;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	public String getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(String trackingId) {
		this._trackingId = trackingId;
	}

	public static boolean shouldShow(Context context) {

		boolean shoudShowAfter30min = false;
		if (LAST_DATE_SHOWN != null) {
			long lastTime = LAST_DATE_SHOWN.getTime();
			Date now = new Date();
			long n = now.getTime();
			// Integer division truncates. For example, 30 min 59 s gives 30, which is not > 30, so
			// the result is false; 31 minutes gives true.
			long diffInMinutes = (n - lastTime) / (60 * 1000);
			shoudShowAfter30min = (diffInMinutes > 30l);
		}
		// Both conditions must hold: no instance is showing, and more than 30 whole minutes have
		// passed since the last show.
		return !IS_SHOWING && shoudShowAfter30min;
	}

	public static String GetInterrupt(String trackingID) {
		String action = new ShowLandMineInterruptBuilder(trackingID, LAND_MINE_ACTIVITY_NAME, null, null, null, null).build();
		return action;
	}

}
