/*
 * Shows a one-month calendar grid for picking the date a bill should be paid, starting at the
 * schedule's posting date. The Schedule and an ignore-due-date flag come from the arguments bundle
 * built by getCreationArguments. The arrow listeners change one shared currentMonth Calendar in
 * place, then call refreshCalendar with it and with minDate, the posting date. The adapter
 * callbacks turn the next button on when a date is selected and off when the days are refreshed.
 * Pressing next continues to the confirm step, but first shows ScheduleOverdueDialog when the
 * selected date is after the bill's due date.
 */
package com.elrezo.check.billpay.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.when.CalendarAdapter;
import com.elrezo.check.billpay.when.CalendarAdapterHandle;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.SubEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class ScheduleCalendarFragment extends BillPayFragment implements Reportable {

	/**
	 * Bundle keys shared by getCreationArguments and the two argument getters, so writer and
	 * readers must use the same constants.
	 */
	private static final String SCHEDULE_EXTRA = "SCHEDULE_EXTRA";
	private static final String IGNORE_DUE_DATE = "IGNORE_DUE_DATE";
	
    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.schedule_calendar_layout, container, false);
        final Schedule schedule = getWhenOption();
        Date postingDate = schedule.getPostingDate();
        final Calendar minDate = Calendar.getInstance();
        minDate.setTime(postingDate);
	    final Calendar currentMonth = Calendar.getInstance();
	    // Pins the view to day 1 of the posting month, e.g. posting date 17 March 2024 gives 1
	    // March 2024; keeping day 1 lets the month arithmetic below step without rolling over from
	    // days such as the 31st.
	    currentMonth.set(minDate.get(Calendar.YEAR),minDate.get(Calendar.MONTH), 1);
	    // A null due date is passed when the flag is set, so the adapter gets no due date to work
	    // with.
	    final Calendar calendar = getIgnoreDueDate() ? null : getPaymentItemBean().getDueDateAsCalendar();
	    final CalendarAdapter adapter = new CalendarAdapter(getMyActivity(), schedule, currentMonth, minDate, calendar, 
	    		new CalendarAdapterHandle() {

		          @Override
		          public void onDaysRefresh() {
		        	  // Disables confirming whenever the adapter reloads its days; onDateSelection
		        	  // turns it back on after the user picks a day.
		        	  root.findViewById(R.id.screen_64_next_button).setEnabled(false);
		          }

		          @Override
		          public void onDateSelection() {
		        	  root.findViewById(R.id.screen_64_next_button).setEnabled(true);
		          }
		          
		          @Override
		          public void onStartNextActivity(Calendar selectedDate) {
		        	  // Lets the adapter start navigation on its own, bypassing the overdue check
		        	  // done by the next button.
		        	  startNextActivity(selectedDate);
		          }
		        });
	    
        GridView gridview = (GridView) root.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);

        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(DateFormat.format("MMMM yyyy", currentMonth));

        // Previous Button
        View previous = root.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the first month to the last month of the previous year, e.g. January
                // 2025 becomes December 2024, keeping day 1.
                if (currentMonth.get(Calendar.MONTH) == currentMonth
                        .getActualMinimum(Calendar.MONTH)) {
                    currentMonth.set((currentMonth.get(Calendar.YEAR) - 1),
                            currentMonth.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    // Other months just step back by one; day 1 exists in every month, so nothing
                    // spills into a neighbouring month.
                    currentMonth.set(Calendar.MONTH,
                            currentMonth.get(Calendar.MONTH) - 1);
                }
                refreshCalendar(adapter, currentMonth, minDate, root);
            }
        });

        // Next Button
        View next = root.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the previous button: December 2024 becomes January 2025, otherwise the
                // month goes up by one.
                if (currentMonth.get(Calendar.MONTH) == currentMonth
                        .getActualMaximum(Calendar.MONTH)) {
                    currentMonth.set((currentMonth.get(Calendar.YEAR) + 1),
                            currentMonth.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    currentMonth.set(Calendar.MONTH,
                            currentMonth.get(Calendar.MONTH) + 1);
                }
                refreshCalendar(adapter, currentMonth, minDate, root);

            }
        });

        root.findViewById(R.id.screen_64_next_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The due date is read again at click time instead of reusing the one handed to
				// the adapter.
				Calendar dueDate = getIgnoreDueDate() ? null : getPaymentItemBean().getDueDateAsCalendar(); 
				// after() is strict, so a payment on the due date itself is not flagged: with a
				// due date of 10 May, selecting 10 May continues directly and 11 May shows the
				// dialog.
				if(dueDate != null && adapter.getSelectedDate().after(dueDate)) {
					Runnable greenButtonAction = new Runnable() {
						
						@Override
						public void run() {
							// Reads the selection again when the user confirms in the dialog; the
							// dialog's green button runs this before it dismisses.
							Calendar selectedDate = adapter.getSelectedDate();
							startNextActivity(selectedDate);							
						}
					};
					// The dialog reports its events under the activity's payment item bean.
					Dialog dialog = new ScheduleOverdueDialog(getMyActivity(), getMyActivity().getPaymentItemBean(), greenButtonAction);
					dialog.show();
				}
				else {
					Calendar selectedDate = adapter.getSelectedDate();
					startNextActivity(selectedDate);
				}
			}
		});

        
        // At first display currentMonth has the same month and year as minDate, so the previous
        // arrow starts dimmed and unclickable.
        togglePreviosButton(currentMonth, minDate, root);
        
        super.onCreateView(inflater, container, savedInstanceState);
        FontUtils.setRobotoFont(getActivity(), root);
        return root;
    }
    

    /**
     * Requires the arguments bundle from getCreationArguments; onCreateView calls getPostingDate
     * on the result without a null check.
     */
    public Schedule getWhenOption() {
		return (Schedule) getArguments().getSerializable(SCHEDULE_EXTRA);
	}

	/**
	 * A bundle without the key reads as false, which keeps the due-date check on.
	 */
	public boolean getIgnoreDueDate() {
		return getArguments().getBoolean(IGNORE_DUE_DATE);
	}
	
	/**
	 * Updates the arrow state, has the adapter rebuild its days and redraw the grid, then sets the
	 * title to the new month, e.g. "April 2024".
	 */
	public void refreshCalendar(CalendarAdapter adapter, Calendar currentMonth, Calendar minDate, View root) {
        TextView title = (TextView) root.findViewById(R.id.title);
        togglePreviosButton(currentMonth, minDate, root);
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        title.setText(DateFormat.format("MMMM yyyy", currentMonth));
    }

	public void togglePreviosButton(Calendar currentMonth, Calendar minDate, View root) {
		 ImageView previous = (ImageView) root.findViewById(R.id.previous);
		// if appears in the  most early month - need to disable the previous;
        if (currentMonth.get(Calendar.MONTH) == minDate.get(Calendar.MONTH) && currentMonth.get(Calendar.YEAR) <= minDate.get(Calendar.YEAR)) {
        	previous.setAlpha(51); // 51 = 255 * 0.2
        	previous.setClickable(false);
		}
        else {
        	previous.setAlpha(255);
        	previous.setClickable(true);
        }
	}
    
    /**
     * Keeps the due-date check on by default.
     */
    public static Bundle getCreationArguments(Schedule  schedule) {
    	return getCreationArguments(schedule, false);
    }
    
    public static Bundle getCreationArguments(Schedule schedule, boolean ignoreDueDate) {
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(SCHEDULE_EXTRA, schedule);
    	bundle.putBoolean(IGNORE_DUE_DATE, ignoreDueDate);
    	return bundle;
    	
    }

	@Override
	public String getBillpayTag() {
		return ScheduleCalendarFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Page-view properties are tagged with the "PV-" prefix plus the screen name, giving
		// "PV-S64".
		return getProps("PV-"+getBatchReportScreenName(), getPaymentItemBean());
	}	

	@Override
    protected String getGreenLabel() {
        return ReplacableText.CHOOSE_THE_DATE_WHEN_THE_BILL_SHOULD_BE_PAID.getText();
    }
	
    @Override
    public boolean onFragmentResume(Intent intent) {       
        // Show the header.
        BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
        
        return super.onFragmentResume(intent); 
    }
    
	@Override
	public String getBatchReportScreenName() {
		// Screen name used for batch reporting and in the "PV-" page-view tag.
		return "S64";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return getPaymentItemBean().getTrackingID();
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		// Returns null, so no sub-events are reported for this screen.
		return null;
	}

	/**
	 * The schedule and the chosen date are both stored on the activity before the confirm fragment
	 * is started.
	 */
	private void startNextActivity(Calendar scheduleDate) {
		getMyActivity().setWhenOption(getWhenOption());
		getMyActivity().setScheduleDate(scheduleDate);
	    getMyActivity().startConfirmFragment();	        
	}
	
    @Override
    public String getScreenId() {
        return "/BillPay/ScheduleCalendar";
    }
    
}
