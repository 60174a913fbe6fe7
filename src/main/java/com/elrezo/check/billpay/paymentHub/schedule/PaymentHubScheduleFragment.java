/*
 * Shows the payment hub as a "schedule your next payment" screen by overriding
 * PaymentHubFragment's setup hooks. The amount row and the when row get smaller text, and the
 * amount row loses its second line. The single pay button is swapped for a reminder button and a
 * schedule button. Validation uses the minimum payment from the due element and the date the
 * activity holds. The edit action opens a schedule calendar preset four days ahead. Header text,
 * screen id and analytics suffix come from the parent's hooks.
 */
package com.elrezo.check.billpay.paymentHub.schedule;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.paymentHub.PaymentHubBean;
import com.elrezo.check.billpay.paymentHub.PaymentHubFragment;
import com.elrezo.check.billpay.schedule.ScheduleCalendarFragment;
import com.elrezo.check.billpay.validation.ValidationPostExecute;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;

import java.util.Calendar;
import java.util.Date;

public class PaymentHubScheduleFragment extends PaymentHubFragment {

    @Override
    protected void initAmountRow(View root, PaymentHubBean paymentHubBean,
            boolean hasPaymentOption) {
        // The parent fills the row first; this override then hides the second line and shrinks the
        // header it created.
        super.initAmountRow(root, paymentHubBean, hasPaymentOption);

        View amountRow = root.findViewById(R.id.confirm_payment_new_amount);

        final TextView amountRowHeader = (TextView) amountRow
                .findViewById(R.id.confirm_payment_new_row_header);
        View secondLineContainer = amountRow
                .findViewById(R.id.confirm_payment_new_row_second_line_container);
        secondLineContainer.setVisibility(View.GONE);

        // Shrinks the header to 10dip, presumably so the minimum-payment label fits.
        amountRowHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
    }

    @Override
    protected String getAmountHeaderText() {
        return ReplacableText.CONFIRM_PAYMENT_NEW__MIN_PAYMENT.getText();
    }

    @Override
    protected void initWhenRow(View root, PaymentHubBean paymentHubBean,
            boolean hasPaymentOption) {
        super.initWhenRow(root, paymentHubBean, hasPaymentOption);

        View whenRow = root.findViewById(R.id.confirm_payment_new_when);

        final TextView whenRowSecondLine = (TextView) whenRow
                .findViewById(R.id.confirm_payment_new_row_second_line);

        // Shrinks the when row's second line to 10dip to match the amount header.
        whenRowSecondLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
    }

    @Override
    protected void whenOptionCallValidate(ValidationPostExecute validationPostExecute) {
        // The amount is the due element's amount, not a user-entered value, so validation always
        // checks the minimum payment.
        double amount = getPaymentHubBean().getPaymentDueElementBean()
                .getAmount();
        WhenOption whenOption = getMyActivity().getWhenOption();
        Calendar scheduleDate = getMyActivity().getScheduleDate();
        // Uses the activity's current when option and schedule date, so the calendar screen must
        // have stored them before this is called.
        callValidatePayment(null, amount, whenOption, validationPostExecute,
                true, true, scheduleDate);
    }

    @Override
    protected void initPayButton(View root) {
        // Hides the parent's pay button layout and shows the schedule layout in its place.
        View payBtnLayout = root
                .findViewById(R.id.confirm_payment_new_pay_button_layout);
        payBtnLayout.setVisibility(View.GONE);

        View schedulePayBtnLayout = root
                .findViewById(R.id.confirm_payment_new_schedule_button_layout);
        schedulePayBtnLayout.setVisibility(View.VISIBLE);

        initReminderBtn(schedulePayBtnLayout);
        initScheduleBtn(schedulePayBtnLayout);
    }

    private void initScheduleBtn(View schedulePayBtnLayout) {
        View scheduleBtn = schedulePayBtnLayout
                .findViewById(R.id.confirm_payment_new_schedule_schedule_button);
        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event names follow "A-" plus the screen number plus the action; the same string
                // goes to both reporters.
                String event = "A-" + getScreenNum() + "-schedule";
                com.elrezo.applicationContextSingeltons.Reporter
                        .getInstance(getActivity())
                        .reportEvent(
                                new BillPayEvent(event, getPaymentItemBean()));
                com.elrezo.applicationContextSingeltons.Reporter
                        .getInstance(getActivity())
                        .reportEvent(
                                new AnalyticsEvent(getAnalyticsSuffix(), event));
                // After reporting, the tap is handed to the parent's submit listener, so
                // scheduling follows the normal submit flow.
                new SubmitButtonOnClickListener().onClick(v);
            }
        });
    }

    private void initReminderBtn(View schedulePayBtnLayout) {
        View reminderBtn = schedulePayBtnLayout
                .findViewById(R.id.confirm_payment_new_schedule_reminder_button);
        reminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event = "A-" + getScreenNum() + "-reminder";
                com.elrezo.applicationContextSingeltons.Reporter
                        .getInstance(getActivity())
                        .reportEvent(
                                new BillPayEvent(event, getPaymentItemBean()));
                com.elrezo.applicationContextSingeltons.Reporter
                        .getInstance(getActivity())
                        .reportEvent(
                                new AnalyticsEvent(getAnalyticsSuffix(),
                                        event));
                // The reminder button only reports and closes the activity; no request is made
                // from here.
                getActivity().finish();
            }
        });
    }

    @Override
    protected Runnable getEditRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                ScheduleCalendarFragment fragment = new ScheduleCalendarFragment();
                // 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms, which is four days. The product fits
                // in an int before it is added to the long current time.
                Date date = new Date(
                        System.currentTimeMillis() + 4 * 24 * 60 * 60 * 1000);
                Schedule schedule = new Schedule();
                schedule.setPostingDate(date);
                schedule.setType(WhenOptionType.SCHEDULE);
                Bundle bundle = ScheduleCalendarFragment.getCreationArguments(
                        schedule, true);
                fragment.setArguments(bundle);
                // Opens the calendar on top of the current fragment, unlike the hub load, which
                // clears the stack.
                getMyActivity().startFragment(fragment);
            }
        };
    }

    @Override
    protected String getGreenLabel() {
        return ReplacableText.SCHEDULE_YOUR_NEXT_PAYMENT.getText();
    }

    @Override
    protected String getScreenSubNum() {
        // Returned to the parent, which uses it to name this screen in reporting.
        return "S80HubSchedule";
    }

    @Override
    protected String getAnalyticsSuffix() {
        return "PaymentHubSchedule";
    }
}
