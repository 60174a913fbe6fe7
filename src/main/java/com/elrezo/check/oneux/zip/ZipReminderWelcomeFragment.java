/*
 * Shows the bill reminder welcome step of a wizard. It inflates the layout, fills four text views
 * and the Next button label from replaceable texts, and reports page-view and click events. Next
 * and Skip both go through waitForPayeesToCreate, which checks the shared CreatePayeesManager
 * singleton. If creation has finished it runs the continuation at once, and if it has failed it
 * finishes the activity. Otherwise it shows a processing dialog and waits on a one-shot content
 * observer. The observer is kept in a field so that onDetach can unregister it if the fragment
 * leaves while still waiting.
 */
package com.elrezo.check.oneux.zip;

import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

public class ZipReminderWelcomeFragment extends AbstractFragment  {
	
	/**
	 * The log tag of this class
	 */
	private final static String LOG_TAG = "ZipReminderWelcomeFragment";	
	
	/**
	 * Name of the screen for tracking and reporting purposes
	 */
	private static final String NAME = "ZipReminderWelcomeFrag";
	private static final String CATEGORY = "/1ux/ZipWelcomeReminderWelcome";
	/**
	 * Each call to waitForPayeesToCreate that has to wait replaces this observer, and onDetach
	 * unregisters whichever one it holds.
	 */
	private ContentObserver _billsObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		ClientLog.d(LOG_TAG, "onCreateView started");
		View layout = inflater.inflate(R.layout.one_ux_wizard_zip_reminder_welcome_layout, container, false);
		
		// Applies the Roboto font to the whole inflated view tree before it is handed back to the
		// fragment.
		FontUtils.setRobotoFont(getActivity(), layout);
		return layout;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		super.doOnActivityCreated(bundle);
		Reporter.getInstance(getActivity()).reportEvent(new Event("PV-" + NAME, getTrackingId()));
		setText(R.id.one_ux_wizard_zip_reminder_welcome_select_textView1,ReplacableText.ONE_UX_ZIP_REMINDER_WELCOME_TEXT1.getText());
		setText(R.id.one_ux_wizard_zip_reminder_welcome_select_textView2,ReplacableText.ONE_UX_ZIP_REMINDER_WELCOME_TEXT2.getText());
		setText(R.id.one_ux_wizard_zip_reminder_welcome_select_textView3,ReplacableText.ONE_UX_ZIP_REMINDER_WELCOME_TEXT3.getText());
		setText(R.id.one_ux_wizard_zip_reminder_welcome_select_textView4,ReplacableText.ONE_UX_ZIP_REMINDER_WELCOME_TEXT4.getText());
		// Both init methods look views up in the fragment's root view, so they need the layout
		// from onCreateView to exist already.
		initButton();
		initSkip();
	}

	/**
	 * Sets the Skip button on click listener.
	 */
	private void initSkip()
	{
		View v = findViewInFragmentRootView(R.id.one_ux_wizard_zip_reminder_welcome_skip_link);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkip();
			}
		});
	}

	/**
	 * Skip events are reported before the wait, so they are sent even if payee creation later
	 * fails. Navigation happens only when the host is ZipReminderFragmentsOption1Activity; any
	 * other host gets no action after the wait.
	 */
	public void onSkip()
	{
		ClientLog.i(LOG_TAG, "onSkip");
		final AbstractActivity myActivity = getMyActivity();
		Reporter.getInstance(myActivity).reportEvent(new Event("A-" + NAME + "-SkipWelcome"));
		Reporter.getInstance(myActivity).reportEvent(new AnalyticsEvent(CATEGORY, "SkipWelcome"));
		waitForPayeesToCreate(myActivity, new Runnable() {
			@Override
			public void run() {
				if (myActivity instanceof ZipReminderFragmentsOption1Activity)
				{
					((ZipReminderFragmentsOption1Activity)myActivity).goToOverview();
				}
			}
		});

	}
	
	/**
	 * init the Next button's click event.
	 */
	public void initButton() {
		View button = findViewInFragmentRootView(R.id.one_ux_wizard_zip_reminder_welcome_button);
		setText(R.id.one_ux_wizard_zip_reminder_welcome_button, ReplacableText.ONE_UX_ZIP_REMINDER_WELCOME_BUTTON.getText());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AbstractActivity activity = getMyActivity();
				// The fragment may no longer be attached when the click arrives; in that case the
				// click does nothing.
				if (activity != null) {
					waitForPayeesToCreate(activity, new Runnable() {
						@Override
						public void run() {
							// Unlike Skip, the Next events are reported only once the payees are
							// ready.
							Reporter.getInstance(activity).reportEvent(new Event("A-" + NAME + "-Next", getTrackingId()));
							Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(CATEGORY, "Next"));
							Reporter.getInstance(activity).reportEvent(new MixpanelEvent("onboarding/set bill redminers next"));
							activity.finishFragment(ZipReminderWelcomeFragment.this);
						}
					});
				}
			}
		});
	}

	/**
	 * Waits until the payees were actually created on the server, and only then, executes the successRun.
	 * If created, succcessRun would execute on the current thread, otherwise after the CreatePayeesManager
	 * would finish creating.
	 * @param activity the activity which is finished if creating the payees failed
	 * @param successRun the code to run once the payees were created
	 */
	protected void waitForPayeesToCreate(final AbstractActivity activity, final Runnable successRun) {
		// The manager is checked in a fixed order: finished, then failed, and anything else counts
		// as still in progress.
		CreatePayeesManager createPayeeManager = CreatePayeesManager.getInstance();
		if (createPayeeManager.isFinished())
		{
			successRun.run();
		}
		else if (createPayeeManager.isFailed())
		{
			activity.finish();
		}
		else {
			final ProcessingDialog processingDialog = new ProcessingDialog(activity, ReplacableText.PROCESSING.getText());
			// The anonymous observer below captures this copy, which is why it must be a final
			// local.
			final CreatePayeesManager myCreatePayeeManager = createPayeeManager; 
			// The observer runs on the activity's handler. On its first notification it
			// unregisters itself and hides the dialog, then checks isFinished again. Any state
			// other than finished is treated as a failure and closes the activity.
			_billsObserver = new ContentObserver(activity.getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					activity.getContentResolver().unregisterContentObserver(this);
					processingDialog.hide();
					if (myCreatePayeeManager.isFinished()) {
						successRun.run();
					}
					else {
						// else, it failed, so close the activity
						activity.finish();
					}
				}
		    };
		    // With notifyForDescendants false, only notifications on this exact URI wake the
		    // observer. It is registered before the dialog is shown.
		    activity.getContentResolver().registerContentObserver(CreatePayeesManager.getListenToUri(), false, _billsObserver);
		    processingDialog.show();
		}

	}
	
	@Override
	public void onDetach() {
		FragmentActivity activity = getActivity();
		// The observer exists only if a wait was started, and the activity may already be gone.
		if (activity != null && activity.getContentResolver() != null && _billsObserver != null)
		{
			// Removes a pending observer so that a later notification cannot run the continuation
			// against a detached fragment.
			activity.getContentResolver().unregisterContentObserver(_billsObserver);
		}
		super.onDetach();
	}

	@Override
	public String getScreenId() {
		// The analytics category doubles as the screen id.
		return CATEGORY;
	}

}
