/*
 * Final screen after a payment, shown in one of two variants chosen by a schedule flag in the
 * fragment arguments: a scheduled payment (screen S94) or a paid one (S90). Once the activity is
 * created, it hides the header and picks the stamp image and every text and button label for the
 * variant. It then refreshes the options menu, turns off back navigation and plays an alert sound
 * once. The button reports an event, starts a credit guard enrollment interrupt carrying the
 * tracking id, and closes the activity with PAYMENT_COMPLETED as its result.
 */
package com.elrezo.check.billpay.paymentHub;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.ConfirmPaymentAnimation;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

public class FreeCreditGuardSuccessFragment extends BillPayFragment implements PaymentFinishFragment, Reportable{

	private static final String IS_SCHEDULE_EXTRA = "IS_SCHEDULE_EXTRA";
	private static final String SCHEDULE_DATE_EXTRA = "SCHEDULE_DATE_EXTRA";
	/**
	 * Formats only the abbreviated month name, using the default locale; initImage then
	 * upper-cases it with English rules, so "Mar" becomes "MAR" under an English default locale.
	 */
	private static final SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat("MMM");

	private static String LOG_TAG = "FreeCreditGuardSuccessFragment";

	/**
	 * The schedule date is read only when isSchedule is true, so a null Calendar works for the
	 * paid variant, but the scheduled variant needs a non-null one in initImage.
	 */
	public static Bundle getCreationArguments(boolean isSchedule, Calendar scheduleDate) {
		final Bundle args = new Bundle();
		args.putBoolean(IS_SCHEDULE_EXTRA, isSchedule);
		args.putSerializable(SCHEDULE_DATE_EXTRA, scheduleDate);
		return args;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView");
		final View v = inflater.inflate(R.layout.screen_90_free_creditguard_layout, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	protected boolean isSchedule() {
		return getArguments().getBoolean(IS_SCHEDULE_EXTRA);
	}

	private Calendar getScheduleDate() {
		return (Calendar) getArguments().getSerializable(SCHEDULE_DATE_EXTRA);
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		ClientLog.d(LOG_TAG, "doOnCreate");
		BillsPayUtils.hideRedHeader(getMyActivity());
		final boolean isSchedule = isSchedule();
		initImage(isSchedule);
		initTextView1(isSchedule);
		initTextView2(isSchedule);
		initTextView3(isSchedule);
		initTextView4(isSchedule);
		initButton(isSchedule);
		// Back navigation is turned off for this screen, leaving the button as the exit that sets
		// PAYMENT_COMPLETED.
		getMyActivity().invalidateOptionsMenu();
		getMyActivity().setBackEnabled(false);
		// The player releases itself in its completion listener, so no later lifecycle method has
		// to free it.
		MediaPlayer mp = MediaPlayer.create(getMyActivity(), R.raw.alert);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	private void initTextView1(boolean isSchedule) {
		setText(R.id.screen_90_free_creditguard_textView1, isSchedule ? ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT1.getText() : ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT1.getText());
	}
	
	private void initTextView2(boolean isSchedule) {
		// The scheduled variant uses the smaller 17sdp dimension and the paid variant uses 20sdp.
		// getDimension returns pixels, so the value goes through ViewUtil.pixelsToDp before
		// setTextSize applies it.
		float size;
		if (isSchedule){
			size = getResources().getDimension(R.dimen._17sdp);
		} else {
			size = getResources().getDimension(R.dimen._20sdp);
		}
		setText(R.id.screen_90_free_creditguard_textView2, isSchedule ? ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT2.getText() : ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT2.getText());
		TextView textView = (TextView) findViewInFragmentRootView(R.id.screen_90_free_creditguard_textView2);
		textView.setTextSize(ViewUtil.pixelsToDp(getMyActivity(), size));
	}
	
	private void initTextView3(boolean isSchedule) {
		setText(R.id.screen_90_free_creditguard_textView3, isSchedule ? ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT3.getText() : ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT3.getText());
	}
	
	private void initTextView4(boolean isSchedule) {
		setText(R.id.screen_90_free_creditguard_textView4, isSchedule ? ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT4.getText() : ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT4.getText());
	}
	
	private void initButton(boolean isSchedule) {
		setText(R.id.screen_90_free_creditguard_doneBtn, isSchedule ? ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_BUTTON.getText() : ReplacableText.SCREEN_90_FREE_CREDIT_GUARD_PAID_BUTTON.getText());
		View button = findViewInFragmentRootView(R.id.screen_90_free_creditguard_doneBtn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The event is "A-S94-GetScoreNow" for scheduled payments and "A-S90-GetScoreNow"
				// for paid ones.
				getMyActivity().reportBillsPay(getProps("A-" + getScreenName() + "-GetScoreNow", getPaymentItemBean()));
				final WebViewInteruptClient interuptClient = new WebViewInteruptClient(getMyActivity());
				interuptClient.doInterupt(null, "/interupt/creditGuardEnrollment/trackingID=" + getTrackingId());
				// The result is set before finish so the caller receives PAYMENT_COMPLETED.
				getMyActivity().setResult(ConfirmPaymentAnimation.PAYMENT_COMPLETED);
				getMyActivity().finish();
			}
		});
	}

	/**
	 * A second exit that reports "A-S90-Done" or "A-S94-Done" and finishes with the same
	 * PAYMENT_COMPLETED result as the button.
	 */
	public void onDoneClick() {
		final BillPayAbstractActivity myActivity = getMyActivity();
		Event evt = new BillPayEvent("A-" + getScreenName() + "-Done", getPaymentItemBean());
		Reporter.getInstance(getMyActivity()).reportEvent(evt);
		myActivity.setResult(ConfirmPaymentAnimation.PAYMENT_COMPLETED);
		myActivity.finish();		
	}

	private void initImage(boolean isSchedule) {
		final View scheduledStamp = findViewInFragmentRootView(R.id.screen_90_free_creditguard_scheduled_stamp);
		final View paidStamp = findViewInFragmentRootView(R.id.screen_90_free_creditguard_paid_stamp);
		if (isSchedule){
			scheduledStamp.setVisibility(View.VISIBLE);
			paidStamp.setVisibility(View.GONE);
			Calendar scheduleDate = getScheduleDate();
			// The stamp shows month and day; for example, March 7 gives "MAR" and "7" under an
			// English default locale, and the day has no leading zero.
			String month = MONTH_DATE_FORMAT.format(scheduleDate.getTime()).toUpperCase(Locale.ENGLISH);
			String day = String.valueOf(scheduleDate.get(Calendar.DAY_OF_MONTH));
			TextView view = (TextView)findViewInFragmentRootView(R.id.screen_90_free_creditguard_schedule_stamp_month);
			view.setText(month);
			view = (TextView)findViewInFragmentRootView(R.id.screen_90_free_creditguard_schedule_stamp_day);
			view.setText(day);
		} else {
			scheduledStamp.setVisibility(View.GONE);
			paidStamp.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getTrackingId() {
		return getPaymentItemBean().getTrackingID();
	}

	/**
	 * Reads the arguments on every call, so event names, page-view properties and batch reports
	 * all use S94 for scheduled and S90 for paid.
	 */
	public String getScreenName() {
		String res;
		boolean isSchedule = isSchedule();
		if (isSchedule) {
			res = "S94";
		} else {
			res = "S90";
		}
		ClientLog.d(LOG_TAG, "getScreenName returns " + res);
		return res;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentConfirmation";
	}

	@Override
	public String getBillpayTag() {
		return FreeCreditGuardSuccessFragment.class.getSimpleName();
	}
	
	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	public LinkedHashMap<String, String> getEnterProps(){
		LinkedHashMap<String, String> props = getProps("PV-" + getScreenName(), getPaymentItemBean());
		SubEvent subEvents = new SubEvent();		
		// Every page view of this screen carries the testName sub-event set to freeCreditGuard.
		subEvents.addSubEvent("testName", "freeCreditGuard");			
		props.put(Events.SUBEVENT, subEvents.toString());
		return props;
	}

	@Override
	protected String getGreenLabel(){
		return "";
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		// Unlike FeeToPayFragment, no header is redrawn here on resume.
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
