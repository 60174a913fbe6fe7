/*
 * Shows the screen for a failed bill payment and reports what the user does on it. The failure
 * description comes in through the fragment arguments built by getCreationArguments. The other
 * screen texts come from ReplacableText. doOnActivityCreated fills eight text views and wires
 * three of them: FAQ page, support email and phone call, each reporting an event before acting. It
 * also hides the red header, refreshes the options menu and calls setBackEnabled(false) on the
 * host, so onDoneClick is the exit this class provides. The remaining overrides give the reporting
 * layer the fixed screen name "S91" and the bill's properties.
 */
package com.elrezo.check.billpay.paymentHub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

public class PaymentFailureFragment extends BillPayFragment implements PaymentFinishFragment, Reportable {

	private static String LOG_TAG = "PaymentFailureFragment";
	private static final String PEYMENT_RESULT_EXTRA = "PEYMENT_RESULT_EXTRA";

	/**
	 * Builds the arguments bundle for this fragment; it must be set on the fragment before
	 * activity creation, because getPaymentResult reads the same key back.
	 */
	public static Bundle getCreationArguments(String description) {
		Bundle result = new Bundle();
		result.putString(PEYMENT_RESULT_EXTRA, description);
		return result;
	}

	private String getPaymentResult() {
		return getArguments().getString(PEYMENT_RESULT_EXTRA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView");
		// Inflated with attachToRoot false because the fragment manager attaches the returned root
		// to the container itself.
		View v = inflater.inflate(R.layout.screen_91_layout, container, false);
		// The superclass view is discarded; only the inflated screen layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		super.doOnActivityCreated(bundle);
		ClientLog.d(LOG_TAG, "doOnCreate");
		BillsPayUtils.hideRedHeader(getMyActivity());
		// Unlike the other texts, the description is per failure and comes from the arguments,
		// then goes to the fourth text view.
		String desciption = getPaymentResult();
		initTextView1();
		initTextView2();
		initTextView3();
		initTextView4(desciption);
		initTextView5();
		initTextView6();
		initTextView7();
		initTextView8();

		// Forces the host to rebuild its options menu for this screen.
		getMyActivity().invalidateOptionsMenu();

		getMyActivity().setBackEnabled(false);

	}

	private void initTextView1() {
		String text = ReplacableText.SCREEN_91_TEXT1.getText();
		setText(R.id.screen_91_textView1, text);
	}

	private void initTextView2() {
		String text = ReplacableText.SCREEN_91_TEXT2.getText();
		setText(R.id.screen_91_textView2, text);
	}

	private void initTextView3() {
		String text = ReplacableText.SCREEN_91_TEXT3.getText();
		setText(R.id.screen_91_textView3, text);
	}

	private void initTextView4(String description) {
		setText(R.id.screen_91_textView4, description);
	}

	private void initTextView5() {
		String text = ReplacableText.SCREEN_91_TEXT5.getText();
		setText(R.id.screen_91_textView5, text);
	}

	private void initTextView6() {
		String text = ReplacableText.SCREEN_91_TEXT6.getText();
		setText(R.id.screen_91_textView6, text);
		// Each tap reports an event first, then opens ReplacableText.BILL_PAY_FAQ_URL in the
		// browser.
		findViewInFragmentRootView(R.id.screen_91_textView6).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With screen name "S91" the action name is "A-S91-FAQ", sent with the bill's
				// properties.
				LinkedHashMap<String, String> props = getProps("A-" + getScreenName() + "-FAQ",
						getPaymentItemBean());
				getMyActivity().reportBillsPay(props);
				PIAAbstractActivity.openWebPageInBrowser(getMyActivity(), ReplacableText.BILL_PAY_FAQ_URL.getText());
			}
		});
	}

	private void initTextView7() {
		String text = ReplacableText.SCREEN_91_TEXT7.getText();
		setText(R.id.screen_91_textView7, text);
		findViewInFragmentRootView(R.id.screen_91_textView7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports "A-S91ContactSupport" as a plain Event with no bill data, then opens the
				// support message with a null second argument.
				Reporter.getInstance(getMyActivity()).reportEvent(new Event("A-" + getScreenName() + "ContactSupport"));
				PIASettingsActivity.sendSupport(getMyActivity(), null);
			}
		});
	}

	private void initTextView8() {
		String text = ReplacableText.SCREEN_91_TEXT8.getText();
		setText(R.id.screen_91_textView8, text);
		findViewInFragmentRootView(R.id.screen_91_textView8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports "A-S91CallSupport", then dials the support number taken from
				// ReplacableText.
				Reporter.getInstance(getMyActivity()).reportEvent(new Event("A-" + getScreenName() + "CallSupport"));
				PIAAbstractActivity.startPhoneCall(getMyActivity(), ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText());
			}
		});
	}

	@Override
	protected String getTrackingId() {
		return getPaymentItemBean().getTrackingID();
	}

	/**
	 * Fixed screen code used as the prefix or suffix of every event name this fragment reports.
	 */
	public String getScreenName() {
		String res = "S91";
		ClientLog.d(LOG_TAG, "getScreenName returns " + res);
		return res;
	}

	@Override
	public void onDoneClick() {
		BillPayAbstractActivity myActivity = getMyActivity();
		// A BillPayEvent named "A-S91-Done" carries the current bill along with the action.
		Event event = new BillPayEvent("A-" + getScreenName() + "-Done", getPaymentItemBean());
		Reporter.getInstance(getMyActivity()).reportEvent(event);
		// Hands result code 873 back to whoever started the host activity, then closes it.
		myActivity.setResult(873);
		myActivity.finish();
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentFailure";
	}

	@Override
	public String getBillpayTag() {
		return PaymentFailureFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Page-view properties named "PV-S91", with an empty SubEvent serialized under
		// Events.SUBEVENT.
		LinkedHashMap<String, String> props = getProps("PV-" + getScreenName(), getPaymentItemBean());
		SubEvent subEvents = new SubEvent();
		props.put(Events.SUBEVENT, subEvents.toString());
		return props;

	}

	@Override
	protected String getGreenLabel() {
		// This screen shows no green label.
		return "";
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		return super.onFragmentResume(data);
	}

	@Override
	public String getBatchReportScreenName() {
		return getScreenName();
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
}
