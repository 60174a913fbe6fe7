/*
 * Shows a no-title alert dialog saying the account email is wrong. It displays the stored username
 * as that email and offers a fix button that runs the land mine bean's click interrupt. The static
 * IS_SHOWING and LAST_DATE_SHOWN fields are shared by all instances. show and dismiss update them,
 * and shouldShow reads them to allow a new dialog only when none is open and none was shown in the
 * last 30 minutes.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * InvalidEmailLandMineDialog - no title dialog
 */
public class InvalidEmailLandMineDialog extends NoTitleDialog implements
		Reportable {
	public static final String LAND_MINE_ACTIVITY_NAME = "InvalidEmail";

	private String _trackingId;
	/**
	 * True from show until dismiss, for whichever instance is open.
	 */
	private static boolean IS_SHOWING = false;
	/**
	 * Starts at the epoch, so the first shouldShow check finds far more than 30 minutes elapsed.
	 */
	private static Date LAST_DATE_SHOWN = new Date(0);

	/**
	 * InvalidEmailLandMineDialog - no title dialog
	 * 
	 * @param context
	 *            the hosting activity
	 * @param marketingLandMineBean
	 *            interrupt object run by the fix button, may be null
	 */
	public InvalidEmailLandMineDialog(final AbstractActivity context, final MarketingLandMineBean marketingLandMineBean) {

		super(context);
		setContentView(R.layout.invalid_email_landmine_dialog_layout);
		setOnClick(R.id.invalid_email_landmine_dialog_close_button,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
		// The stored username is what the dialog presents as the current email.
		String currentEmail = PIASettingsManager.getInstance().getUsername(
				context.getMyApplication());

		final List<TextReplacement> textReplacements = new ArrayList<TextReplacement>();
		textReplacements
				.add(new TextReplacement(
						R.id.invalid_email_landmine_dialog_title,
						ReplacableText.ALERT.getText()));

		textReplacements
				.add(new TextReplacement(
						R.id.invalid_email_landmine_dialog_text_1,
						ReplacableText.THE_EMAIL_ADDRESS_FOR_YOUR_CHECK_ACCOUNT_IS_INCORRECT
								.getText()));

		textReplacements.add(new TextReplacement(
				R.id.invalid_email_landmine_dialog_text_2, currentEmail));

		textReplacements
				.add(new TextReplacement(
						R.id.invalid_email_landmine_dialog_text_3,
						ReplacableText.PLEASE_CORRECT_YOUR_EMAIL_ADDRESS
								.getText()));

		textReplacements.add(new TextReplacement(
				R.id.invalid_email_landmine_dialog_button,
				ReplacableText.FIX_NOW.getText()));

		ReplacableTextUtils.applyTextReplacements(this, textReplacements);
		// Without a bean, the fix button gets no click listener here.
		if (marketingLandMineBean != null) {
			final Button button = (Button) findViewById(R.id.invalid_email_landmine_dialog_button);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed first, which clears both showing flags, and then the
					// interrupt runs through the hosting activity.
					dismiss();
					final String buttonAction = marketingLandMineBean
							.getClickInterrupt();
					new WebViewInteruptClient(getAbstractActivity())
							.doInterupt(null, buttonAction);

				}
			});
		}
	}

	@Override
	public void show() {
		// The flag is raised before super.show, and the time is stamped after it.
		InvalidEmailLandMineDialog.IS_SHOWING = true;
		super.show();
		InvalidEmailLandMineDialog.LAST_DATE_SHOWN = new Date();
	}

	@Override
	public void dismiss() {
		LandMineIntentBean.setIsShowing(false);
		InvalidEmailLandMineDialog.IS_SHOWING = false;
		super.dismiss();
	}

	@Override
	public String getBatchReportScreenName() {
		return "interstitial-SInvalidEmail";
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
		return null;
	}

	/**
	 * Elapsed time is truncated to whole minutes and must exceed 30. So 30 min 59 s still gives
	 * false and 31 min gives true, provided no dialog is open.
	 */
	public static boolean shouldShow(Context context) {
		boolean notShownLast30Min = false;
		if (InvalidEmailLandMineDialog.LAST_DATE_SHOWN != null) {
			final long lastDateShownAsMillis = InvalidEmailLandMineDialog.LAST_DATE_SHOWN
					.getTime();
			final Date currentDate = new Date();
			final long currentDateAsMillis = currentDate.getTime();
			if ((currentDateAsMillis - lastDateShownAsMillis) / (1000 * 60) > 30) {
				notShownLast30Min = true;
			}
		}
		return !IS_SHOWING && notShownLast30Min;
	}

	public String getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(String _trackingId) {
		this._trackingId = _trackingId;
	}
}
