/*
 * Builds the bill-pay screen where the user chooses when a payment is sent, from a
 * ValidatePaymentResultBean carried in the fragment arguments. Five option rows (expedite today,
 * expedite tomorrow, rush, send now, schedule) are each shown when the bean supplies that option
 * and hidden when it is null. Tapping a row stores the choice on the host activity and opens the
 * confirm step; the schedule row instead opens a calendar fragment. Analytics go out when the
 * screen is entered and when a row is picked, and onFragmentResume redraws the header and then
 * runs any stored resume action.
 */
package com.elrezo.check.billpay.when;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodStatus;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.schedule.ScheduleCalendarFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

/**
 * Screen S60 of the bill-pay flow; the host activity returned by getMyActivity holds the chosen
 * WhenOption and schedule date for the later steps.
 */
public class WhenToPayFragment extends BillPayFragment implements Reportable
{
	/**
	 * Arguments key shared by getCreationArguments, which writes the bean, and
	 * getValidatePaymentResultBean, which reads it back; both must use this same key.
	 */
	private static String VALIDATE_PAYMENT_RESULT_BEAN = "VALIDATE_PAYMENT_RESULT_BEAN";

	private static final String LOG_TAG = WhenToPayFragment.class.getSimpleName();
	/**
	 * Set from outside through setOnResumeAction and run on every resume. Nothing here clears it,
	 * so it runs again on each later resume.
	 */
	private Runnable _onResumeAction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.when_to_pay_layout, container, false);
		// The superclass's returned view is ignored; the layout inflated just above is the one
		// this method returns.
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle)
	{
		super.doOnActivityCreated(bundle);

		// getArguments() is null unless arguments were set, so the fragment must be created with
		// the bundle from getCreationArguments or this read throws.
		ValidatePaymentResultBean validatePaymentResultBean = getValidatePaymentResultBean();

		populateViews(validatePaymentResultBean);
	}

	private void populateViews(final ValidatePaymentResultBean validatePaymentResultBean)
	{
		// The rush row is set up inside initExpediteToday and again by initRush, which runs later.
		// The click listeners set by initRush replace the earlier ones because setOnClickListener
		// keeps only the last listener.
		initExpediteToday(validatePaymentResultBean);
		initExpediteTommorow(validatePaymentResultBean);
		initRush(validatePaymentResultBean);
		initSendNow(validatePaymentResultBean);
		initSchedule(validatePaymentResultBean);
	}

	private void initSchedule(ValidatePaymentResultBean validatePaymentResultBean)
	{
		View whenToPayScheduleView = findViewInFragmentRootView(R.id.when_to_pay_schedule);

		// A null schedule hides the row, so a calendar can never be opened without a Schedule to
		// build its arguments from.
		final Schedule schedule = validatePaymentResultBean.getSchedule();

		if (schedule != null)
		{
			whenToPayScheduleView.setVisibility(View.VISIBLE);

			setText(whenToPayScheduleView, R.id.firstLineLabel, schedule.getFirstLine());
			setText(whenToPayScheduleView, R.id.secondLineLabel, schedule.getSecondLine());
			View image = whenToPayScheduleView.findViewById(R.id.screen_70_list_item_circle_icon);
			setImage(image, R.drawable.green_circle_calendar_icon);

			whenToPayScheduleView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Unlike the other rows, this tap has no double-tap throttle and skips
					// handleWhenRowSelection, so no WhenOption is stored on the activity here; the
					// calendar fragment is opened with only the schedule.
					reportWhenRowSelection(schedule);
					ScheduleCalendarFragment nextFragment = new ScheduleCalendarFragment();
					Bundle args = ScheduleCalendarFragment.getCreationArguments(schedule);
					nextFragment.setArguments(args);
					getMyActivity().startFragment(nextFragment);
				}
			});
		}
		else
		{
			whenToPayScheduleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Send-now visibility depends only on the option being non-null.
	 */
	public boolean showSendNow(WhenOption sendNow)
	{
		boolean show = sendNow != null;
		return show;
	}

	private void initSendNow(ValidatePaymentResultBean validatePaymentResultBean)
	{
		View sendNowView = findViewInFragmentRootView(R.id.when_to_pay_send_now);

		final WhenOption sendNow = validatePaymentResultBean.getSendNow();

		// Return value discarded; the results of the payment-type and status reads below are also
		// discarded and do not affect what is shown.
		validatePaymentResultBean.getRush();

		PaymentMethodType paymentMethodType = getPaymentMethodType();
		if (paymentMethodType != null)
		{
			paymentMethodType.isCard();
		}

		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		if (paymentMethodBean != null)
		{
			paymentMethodBean.getPaymentMethodStatus();
		}

		if (showSendNow(sendNow))
		{
			sendNowView.setVisibility(View.VISIBLE);

			setText(sendNowView, R.id.firstLineLabel, sendNow.getFirstLine());
			setText(sendNowView, R.id.secondLineLabel, sendNow.getSecondLine());
			View image = sendNowView.findViewById(R.id.screen_70_list_item_circle_icon);
			setImage(image, R.drawable.green_circled_arrow);

			ImageView imageView = (ImageView)sendNowView.findViewById(R.id.second_line_label_left_image);
			String lateMessage = sendNow.getLateMessage();

			// The red question-mark icon appears only when both the second line and the late
			// message are non-empty. For example, a second line of "Arrives Friday" with a late
			// message shows the icon; an empty second line hides it even when a late message
			// exists.
			if (TextUtils.isEmpty(sendNow.getSecondLine()) || TextUtils.isEmpty(lateMessage))
			{
				imageView.setVisibility(View.GONE);
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.question_mark_red));

				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The root view is disabled for 1000 ms; when the check returns false the
						// tap is ignored, so a quick double tap cannot open two popups.
						boolean allowed = ViewUtil.checkAndDisableView(getView(), 1000L);
						if (allowed)
						{
							PopFromViewDialog dialog = new PopFromViewDialog(getMyActivity());
	
							// The popup text comes from fixed ReplacableText entries, not from the
							// option's late message; the late message only decides whether the
							// icon is shown.
							dialog.setHeader(ReplacableText.WHY_WILL_THIS_BILL_BE_LATE.getText());
							dialog.setBody(Html.fromHtml(ReplacableText.IT_TAKES_1_2_BUSINESS_DAYS_FOR_A_PAYMENT_TO_BE_PROCESSED.getText()));
							dialog.setNote(ReplacableText.NOTE_YOUR_BILLER_MIGHT_ASSESS_A_LATE_FEE.getText());
	
							dialog.popFromView(v);
							
							getMyActivity().reportEvent("A-S60-LatePopup");
							getMyActivity().reportEventGoogle("BillPay", "/BillPay/PaymentDate/LatePopup", "", 0);
						}
					}
				});
			}
			
			// The row click and the icon click use separate listeners on separate views, so
			// tapping the icon opens the popup without selecting the row.
			initOnClick(sendNowView, sendNow);
		}
		else
		{
			sendNowView.setVisibility(View.GONE);
		}
	}

	public void initOnClick(View whenOptionView, final WhenOption whenOption)
	{
		// preFetchHub runs when the row is set up, not when it is tapped, so each visible option
		// is prefetched even if the user never picks it.
		getMyActivity().preFetchHub(whenOption);
		whenOptionView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				handleWhenRowSelection(whenOption);
			}
		});
	}

	/**
	 * Non-empty text is parsed as HTML, so markup from the server is rendered. Null or empty text
	 * is set as-is, which clears the label. A missing TextView only logs a warning and does not
	 * throw.
	 */
	private void setText(View layout, int textViewId, String text)
	{
		TextView textView = (TextView)layout.findViewById(textViewId);
		if (textView != null && !TextUtils.isEmpty(text))
		{
			textView.setText(Html.fromHtml(text));
		}
		else
		{
			if (textView != null)
			{
				textView.setText(text);
			}
			else
			{
				ClientLog.w(LOG_TAG, "setText called with textViewId null");
			}
		}
	}

	/**
	 * Sets the view's background rather than an image source, so the icon is drawn as background
	 * for any view type.
	 */
	public void setImage(View image, int imageResource)
	{
		image.setBackgroundResource(imageResource);
	}

	protected PaymentMethodType getPaymentMethodType()
	{
		// A missing bean maps to UNKNOWN, which the switch in getEnterProps treats as adding no
		// send-now sub-event.
		return getPaymentMethodBean() == null ? PaymentMethodType.UNKNOWN : getPaymentMethodBean().getPaymentMethodType();
	}

	private void initExpediteTommorow(ValidatePaymentResultBean validatePaymentResultBean)
	{
		View expediteTommorowView = findViewInFragmentRootView(R.id.when_to_pay_expedite_tommorow);
		WhenOption expediteTommorow = validatePaymentResultBean.getExpediteTomorrow();

		if (expediteTommorow != null)
		{
			expediteTommorowView.setVisibility(View.VISIBLE);

			setText(expediteTommorowView, R.id.firstLineLabel, expediteTommorow.getFirstLine());
			setText(expediteTommorowView, R.id.secondLineLabel, expediteTommorow.getSecondLine());
			View image = expediteTommorowView.findViewById(R.id.screen_70_list_item_circle_icon);
			setImage(image, R.drawable.green_circled_expedite_icon);

			initOnClick(expediteTommorowView, expediteTommorow);

		}
		else
		{
			expediteTommorowView.setVisibility(View.GONE);
		}
	}

	private void initExpediteToday(ValidatePaymentResultBean validatePaymentResultBean)
	{
		// Sets up the rush row first and then the expedite-today row; initRush rebuilds the same
		// rush row afterward.
		View rushView = findViewInFragmentRootView(R.id.when_to_pay_rush);
		final WhenOption rush = validatePaymentResultBean.getRush();

		PaymentMethodStatus paymentMethodStatus = null;
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();

		if (paymentMethodBean != null)
		{
			paymentMethodStatus = paymentMethodBean.getPaymentMethodStatus();
		}

		// The status is passed in, but showRush checks only whether rush is non-null.
		if (showRush(rush, paymentMethodStatus))
		{
			rushView.setVisibility(View.VISIBLE);

			setText(rushView, R.id.firstLineLabel, rush.getFirstLine());
			setText(rushView, R.id.secondLineLabel, rush.getSecondLine());
			View image = rushView.findViewById(R.id.screen_70_list_item_circle_icon);
			setImage(image, R.drawable.green_circled_rush_icon);

			ImageView imageView = (ImageView)rushView.findViewById(R.id.second_line_label_left_image);

			String lateMessage = rush.getLateMessage();

			if (TextUtils.isEmpty(rush.getSecondLine()) || TextUtils.isEmpty(lateMessage))
			{
				imageView.setVisibility(View.GONE);
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.question_mark_red));

				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean allowed = ViewUtil.checkAndDisableView(getView(), 1000L);
						if (allowed)
						{
							PopFromViewDialog dialog = new PopFromViewDialog(getMyActivity());
	
							dialog.setHeader(ReplacableText.WHY_WILL_THIS_BILL_BE_LATE.getText());
							dialog.setBody(Html.fromHtml(ReplacableText.IT_TAKES_1_2_BUSINESS_DAYS_FOR_A_PAYMENT_TO_BE_PROCESSED.getText()));
							dialog.setNote(ReplacableText.NOTE_YOUR_BILLER_MIGHT_ASSESS_A_LATE_FEE.getText());
	
							dialog.popFromView(v);
							
							getMyActivity().reportEvent("A-S60-LatePopup");
							getMyActivity().reportEventGoogle("BillPay", "/BillPay/PaymentDate/LatePopup", "", 0);
						}
					}
				});
			}
			
			initOnClick(rushView, rush);
		}
		else
		{
			rushView.setVisibility(View.GONE);
		}

		// Expedite today follows the same show-or-hide rule as expedite tomorrow, with no
		// late-message icon.
		View expediteTodayView = findViewInFragmentRootView(R.id.when_to_pay_expedite_today);
		final WhenOption expediteToday = validatePaymentResultBean.getExpediteToday();

		if (expediteToday != null)
		{
			expediteTodayView.setVisibility(View.VISIBLE);

			setText(expediteTodayView, R.id.firstLineLabel, expediteToday.getFirstLine());
			setText(expediteTodayView, R.id.secondLineLabel, expediteToday.getSecondLine());
			View image = expediteTodayView.findViewById(R.id.screen_70_list_item_circle_icon);
			setImage(image, R.drawable.green_circled_expedite_icon);

			initOnClick(expediteTodayView, expediteToday);
		}
		else
		{
			expediteTodayView.setVisibility(View.GONE);
		}
	}

	public boolean showRush(WhenOption rush, PaymentMethodStatus paymentMethodStatus)
	{
		boolean show = rush != null;
		return show;
	}

	private void initRush(ValidatePaymentResultBean validatePaymentResultBean)
	{
		View rushView = findViewInFragmentRootView(R.id.when_to_pay_rush);
		
		WhenOption rush = validatePaymentResultBean.getRush();

		PaymentMethodStatus paymentMethodStatus = null;
		final PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		
		if (paymentMethodBean != null)
		{
			paymentMethodStatus = paymentMethodBean.getPaymentMethodStatus();
		}
		
		if (showRush(rush, paymentMethodStatus))
		{
			rushView.setVisibility(View.VISIBLE);

			setText(rushView, R.id.firstLineLabel, rush.getFirstLine());
			setText(rushView, R.id.secondLineLabel, rush.getSecondLine());
			View image = rushView.findViewById(R.id.screen_70_list_item_circle_icon);
			setImage(image, R.drawable.green_circled_rush_icon);

			ImageView imageView = (ImageView)rushView.findViewById(R.id.second_line_label_left_image);

			String lateMessage = rush.getLateMessage();

			if (TextUtils.isEmpty(rush.getSecondLine()) || TextUtils.isEmpty(lateMessage))
			{
				imageView.setVisibility(View.GONE);
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.question_mark_red));

				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean allowed = ViewUtil.checkAndDisableView(getView(), 1000L);
						if (allowed)
						{
							PopFromViewDialog dialog = new PopFromViewDialog(getMyActivity());
	
							dialog.setHeader(ReplacableText.WHY_WILL_THIS_BILL_BE_LATE.getText());
							dialog.setBody(Html.fromHtml(ReplacableText.IT_TAKES_1_2_BUSINESS_DAYS_FOR_A_PAYMENT_TO_BE_PROCESSED.getText()));
							dialog.setNote(ReplacableText.NOTE_YOUR_BILLER_MIGHT_ASSESS_A_LATE_FEE.getText());
	
							dialog.popFromView(v);
							
							getMyActivity().reportEvent("A-S60-LatePopup");
							getMyActivity().reportEventGoogle("BillPay", "/BillPay/PaymentDate/LatePopup", "", 0);
						}
					}
				});
			}
			
			initOnClick(rushView, rush);
		}
		else
		{
			rushView.setVisibility(View.GONE);
		}
	}

	protected ValidatePaymentResultBean getValidatePaymentResultBean()
	{
		// The cast fails if anything other than a ValidatePaymentResultBean was stored under this
		// key.
		return (ValidatePaymentResultBean)getArguments().getSerializable(VALIDATE_PAYMENT_RESULT_BEAN);
	}

	/**
	 * Pair with setArguments on a new instance; getValidatePaymentResultBean reads this key back
	 * in doOnActivityCreated and getEnterProps.
	 */
	public static Bundle getCreationArguments(ValidatePaymentResultBean validatePaymentResultBean)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(VALIDATE_PAYMENT_RESULT_BEAN, validatePaymentResultBean);
		return bundle;
	}

	@Override
	public String getBillpayTag()
	{
		return WhenToPayFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean()
	{
		return getPaymentItemBean();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps()
	{
		// Page-view props named "PV-S60" via getBatchReportScreenName, with flags built below for
		// each option.
		LinkedHashMap<String, String> props = getProps("PV-" + getBatchReportScreenName(), getPaymentItemBean());
		SubEvent subEvents = new SubEvent();

		ValidatePaymentResultBean validatePaymentResultBean = getValidatePaymentResultBean();

		// Each count is "1" when the option is present and "0" when it is null.
		subEvents.addSubEvent("numberOfExpediteTodayDateType", validatePaymentResultBean.getExpediteToday() == null ? "0" : "1");
		subEvents.addSubEvent("numberOfExpediteTomorrowDateType", validatePaymentResultBean.getExpediteTomorrow() == null ? "0" : "1");

		WhenOption sendNow = validatePaymentResultBean.getSendNow();
		PaymentMethodType paymentMethodType = getPaymentMethodType();

		// The send-now flag goes under a key chosen by payment type: ACH records it as
		// numberOfSendNowDateType, any card type records it under numberOfRushDateType, and
		// UNKNOWN adds nothing.
		switch (paymentMethodType)
		{
		case ACH:
			subEvents.addSubEvent("numberOfSendNowDateType", sendNow == null ? "0" : "1");
			break;

		case ANONYMOUS_CARD:
		case CREDIT_CARD:
		case DEBIT_CARD:

			subEvents.addSubEvent("numberOfRushDateType", sendNow == null ? "0" : "1");
			break;

		case UNKNOWN:
			break;

		default:
			break;
		}

		// For card types numberOfRushDateType is added twice, first from sendNow and then from
		// rush.
		subEvents.addSubEvent("numberOfRushDateType", validatePaymentResultBean.getRush() == null ? "0" : "1");
		subEvents.addSubEvent("numberOfScheduleDateType", validatePaymentResultBean.getSchedule() == null ? "0" : "1");

		String lateMessage = sendNow == null ? null : sendNow.getLateMessage();

		String reportedLateMessageSubEvent = "0";
		String reportedSendNowSubEvent = "0";

		// These flags need an empty second line, the reverse of the icon rule in initSendNow. For
		// example, send-now with an empty second line and a late message gives "1" for both flags;
		// with a non-empty second line both stay "0".
		if (sendNow != null && TextUtils.isEmpty(sendNow.getSecondLine()))
		{
			reportedSendNowSubEvent = "1";
		}

		if (sendNow != null && TextUtils.isEmpty(sendNow.getSecondLine()) && !TextUtils.isEmpty(lateMessage))
		{
			reportedLateMessageSubEvent = "1";
		}

		subEvents.addSubEvent("timingNumberOfLateMessage", reportedLateMessageSubEvent);
		subEvents.addSubEvent("timingNumberOfSendNowMessage", reportedSendNowSubEvent);

		props.put(Events.SUBEVENT, subEvents.toString());

		return props;
	}

	@Override
	protected String getGreenLabel()
	{
		return ReplacableText.WHEN_DO_YOU_WANT_TO_PAY.getText();
	}

	@Override
	public boolean onFragmentResume(Intent data)
	{
		// The header is redrawn before the superclass resume logic, and the stored action runs
		// after it, so the action sees the fully resumed fragment.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		boolean result = super.onFragmentResume(data);

		Runnable runnable = getOnResumeAction();
		if (runnable != null)
		{
			runnable.run();
		}
		
		return result;
	}

	private void handleWhenRowSelection(final WhenOption whenOption)
	{
		// A 2000 ms disable of the root view blocks repeated taps; when the check returns false
		// the selection is ignored entirely.
		boolean allowed = ViewUtil.checkAndDisableView(getView(), 2000);
		if (allowed)
		{
			// Any choice other than a schedule clears the schedule date on the activity, so only
			// the current choice's timing goes to confirm.
			if (WhenOptionType.SCHEDULE != whenOption.getType())
			{
				getMyActivity().setScheduleDate(null);
			}

			getMyActivity().setWhenOption(whenOption);

			getMyActivity().startConfirmFragment();
			// Reporting happens after the confirm fragment is started, using the same option that
			// was stored.
			reportWhenRowSelection(whenOption);
		}
	}

	public void reportWhenRowSelection(WhenOption whenOption)
	{
		// Mixpanel records the option type name and its second line; a null type would throw here.
		MixpanelEvent mixpanelEvent = new MixpanelEvent("Hub/When").addProp("type", whenOption.getType().name());
		mixpanelEvent.addProp("WHEN", whenOption.getSecondLine());
		Reporter.getInstance(getActivity()).reportEvent(mixpanelEvent);

		LinkedHashMap<String, String> props = getProps("A-S60-PaymentDateType", getPaymentItemBean());

		SubEvent subEvents = new SubEvent();

		// The type key is used both as the "timing" sub-event and as the Google Analytics action.
		String key = whenOption.getType().getKey();
		subEvents.addSubEvent("timing", key);

		props.put(Events.SUBEVENT, subEvents.toString());

		getMyActivity().reportBillsPay(props);

		getMyActivity().reportEventGoogle("BillPay", key, "", 0);
	}

	@Override
	public String getBatchReportScreenName()
	{
		return "S60";
	}

	@Override
	public boolean shouldReportPageStates()
	{
		return true;
	}

	@Override
	public String getBatchReportTrackingId()
	{
		// Assumes the payment item bean is set; a null bean throws when the tracking ID is read.
		return getPaymentItemBean().getTrackingID();
	}

	@Override
	public SubEvent getBatchReportSubEvents()
	{
		// No extra batch sub-events; the page-view sub-events are built in getEnterProps.
		return null;
	}

	@Override
	public Runnable getOnResumeAction()
	{
		return _onResumeAction;
	}

	@Override
	public void setOnResumeAction(Runnable onResumeAction)
	{
		_onResumeAction = onResumeAction;
	}

	@Override
	public String getScreenId()
	{
		return "/BillPay/PaymentDate";
	}
}
