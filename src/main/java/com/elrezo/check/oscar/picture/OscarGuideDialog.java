/*
 * Shows a no-title dialog with a header and three guidance lines taken from replaceable texts, the
 * three lines rendered as HTML. Showing it reports a page-view event and an analytics event, and
 * dismissing it reports a page-end event, both under the screen name from getScreenName. That name
 * is NAME unless setScreenName supplied a non-empty value, so it must be set before show for both
 * events to match.
 */
package com.elrezo.check.oscar.picture;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

public class OscarGuideDialog extends NoTitleDialog {

	private static final String CATEGORY = "/BillPay/PaymentAlreadyScheduledPopup";
	private static final String NAME = "S111";
	private String _screenName = null;
	
	public OscarGuideDialog(AbstractActivity context) {
		super(context);
		setContentView(R.layout.oscar_guide_dialog_layout);
		setHeader(ReplacableText.OSCAR_GUIDE_HEADER.getText());
		setFirstLine(ReplacableText.OSCAR_GUIDE_FIRST_TEXT.getText());
		setSecondLine(ReplacableText.OSCAR_GUIDE_SECOND_TEXT.getText());
		setThirdLine(ReplacableText.OSCAR_GUIDE_THIRD_TEXT.getText());
	}
	
	public void setScreenName(String name){
		_screenName = name;
	}
	
	private String getScreenName(){
		// Null or empty custom names fall back to NAME, per TextUtils.isEmpty.
		String res = NAME;
		
		if(!TextUtils.isEmpty(_screenName)){
			res = _screenName;
		}
		
		return res;
	}

	/**
	 * The three body lines go through Html.fromHtml so markup in the texts renders; the header is
	 * set as plain text.
	 */
	public void setThirdLine(String text) {
		((TextView) findViewById(R.id.oscar_guide_dialog_third_line)).setText(Html.fromHtml(text));
	}

	public void setSecondLine(String secondLine) {
		((TextView) findViewById(R.id.oscar_guide_dialog_second_line)).setText(Html.fromHtml(secondLine));
	}

	public void setFirstLine(String firstLine) {
		((TextView) findViewById(R.id.oscar_guide_dialog_first_line)).setText(Html.fromHtml(firstLine));
	}

	public void setHeader(String header) {
		((TextView) findViewById(R.id.oscar_guide_dialog_header)).setText(header);
	}
	
	@Override
	public void show() {
		super.show();
		Reporter.getInstance(getContext()).reportEvent(
				new Event("PV-" + getScreenName()));
		Reporter.getInstance(getContext()).reportEvent(
				new AnalyticsEvent(CATEGORY));
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		Reporter.getInstance(getContext()).reportEvent(
				new Event("PE-" + getScreenName()));
	}
}
