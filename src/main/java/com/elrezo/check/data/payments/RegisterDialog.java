/*
 * Builds a sign-up dialog for anonymous users and reports each user action under the screen name
 * "registerDialog" with its tracking ID. The constructor first refuses a signed-in user, then
 * fills the headers, sign-up controls, terms text and login link, and finally applies the Roboto
 * font to the whole layout. Sign-up wiring is handed to RegisterFragment with a callback that
 * dismisses this dialog. Cancelling closes the host activity, and every dismiss clears the
 * LandMineIntentBean showing flag.
 */
package com.elrezo.check.data.payments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.billpay.RegisterFragment;
import com.elrezo.check.landmine.LandMineIntentBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

public class RegisterDialog extends NoTitleDialog implements Reportable {
	
	/**
	 * Tracking ID attached to every reported event and returned as the batch report tracking ID.
	 */
	private String _trackingId;
	private static final String LOG_TAG = "RegisterDialog";
	public static final String LAND_MINE_ACTIVITY_NAME = "RegisterDialog";
	
	public RegisterDialog(final AbstractActivity context, String trackingId) {
		super(context);			
		ClientLog.d(LAND_MINE_ACTIVITY_NAME, "PaymentRewardDialog called");
		setContentView(R.layout.register_dialog);
		
		// Stored before verifyDialogState because that method reports with _trackingId, which
		// would otherwise still be null.
		_trackingId = trackingId;
		 
		// Runs before any control is wired, so a non-anonymous user gets an exception instead of a
		// usable dialog.
		verifyDialogState(context);		
		initHeader();		
		initControls(context, trackingId);
		initTermsOfService();
		initLogin(context);
		initCancelListener(context);
		
		View root = findViewById(R.id.register_root);
		FontUtils.setRobotoFont(context, root);
	}
	
	public void initControls(final AbstractActivity context, String trackingId) {
		
		TextView nextButton = (TextView) findViewById(R.id.register_next_button);
		AutoCompleteTextView usernameEditText = (AutoCompleteTextView) findViewById(R.id.register_username);
		EditText passwordEditText = (EditText) findViewById(R.id.register_password);
		
		nextButton.setText(ReplacableText.SIGN_UP.getText());
		
		// Handed to the registration setup so that running it closes the dialog through the
		// overridden dismiss, which also clears the showing flag.
		Runnable postExecute = new Runnable() {
			
			@Override
			public void run() {
				dismiss();	
			}
		};
		
		// A fresh bill carrying only the tracking ID; no other bill field is set here.
		BillBean billBean = new BillBean();
		billBean.setTrackingID(trackingId);
		RegisterFragment.setUpRegistrationLayout(context, getBatchReportScreenName(), billBean, nextButton, usernameEditText, passwordEditText, postExecute);
	}
	
	/**
	 * Reports the misuse as both an Event and an AnalyticsEvent before throwing, so it is recorded
	 * even though construction fails; with the fixed screen name the event is
	 * "A-registerDialog-userNotAnonymouse".
	 */
	public void verifyDialogState(AbstractActivity context) throws ExceptionInInitializerError{

		boolean anonymousUser  = context.getLoginManagerInstance().isAnonymousUser(context);
    	  	
		if(!anonymousUser){
			Reporter.getInstance(context).reportEvent(new Event("A-" +  getBatchReportScreenName() + "-userNotAnonymouse",  _trackingId));
			Reporter.getInstance(context).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "userNotAnonymouse"));
			ClientLog.e(LAND_MINE_ACTIVITY_NAME, "RegisterDialog called for non anonymouse user");
			throw new ExceptionInInitializerError();
		}	
	}	
	

	public void initCancelListener(final AbstractActivity context) {
		setOnCancelListener(new OnCancelListener() {	

			@Override
			public void onCancel(DialogInterface dialog) {
				// Reports, for example, "A-registerDialog-cancel" with this dialog's tracking ID.
				Reporter.getInstance(context).reportEvent(new Event("A-" +  getBatchReportScreenName() + "-cancel", _trackingId));
				Reporter.getInstance(context).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "cancel"));
				// Cancelling also ends the host activity, returning RESULT_CLOSE_APP to whichever
				// activity started it.
				context.setResult(AbstractActivity.RESULT_CLOSE_APP);
				context.finish();		
			}

		});
	}	
		
	public void initTermsOfService(){
		TextView termsOfServicesTextView = (TextView)findViewById(R.id.register_terms_of_service);		
		termsOfServicesTextView.setText(Html.fromHtml(ReplacableText.HTML_TERMS_OF_SERVICE.getText()));
		// Needed so links inside the HTML terms text respond to taps.
		termsOfServicesTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void initLogin(final AbstractActivity context){
		showView(R.id.backToLoginLayout);
		setOnClick(R.id.backToLoginLayout, new View.OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				Reporter.getInstance(context).reportEvent(new Event("A-" +  getBatchReportScreenName()  + "-LoginLink",  _trackingId));		
				Reporter.getInstance(context).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "LoginLink"));
				
				Intent intent = PIALoginActivity.getCreationIntent(context, null, null, true, false);
				// Request code 1; the result goes to the host activity's onActivityResult, not to
				// this dialog.
				context.startActivityForResult(intent, 1);	
			}
		});
		TextView alreadyHaveAnAccount = (TextView) findViewById(R.id.backToLogin);
		alreadyHaveAnAccount.setText(ReplacableText.ALREADY_HAVE_AN_ACCOUNT.getText());
	}

	@Override
	public void show() {
		
		super.show();		
	}
	
	@Override
	public void dismiss() {	
		
		// Cleared before the parent dismiss, so the flag resets on each path that reaches this
		// method, including the sign-up callback.
		LandMineIntentBean.setIsShowing(false);
		super.dismiss();
	}		
			 
	
	public void initHeader() {
		TextView header1 = (TextView)findViewById(R.id.register_header1);
		header1.setText(ReplacableText.REGISTER_DIALOG_HEADER1.getText());
		TextView header2 = (TextView)findViewById(R.id.register_header2);
		header2.setText(ReplacableText.REGISTER_DIALOG_HEADER2.getText());		
	}
	
	
	/**
	 * Always true; the context is not consulted.
	 */
	public static boolean shouldShow(Context context) {
		return true;
	}

	@Override
	public String getBatchReportScreenName() {
		return "registerDialog";
	}

	@Override
	public boolean shouldReportPageStates() {	
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		
		return _trackingId;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
			
		// No sub-events are attached to this screen's reports.
		return null;
	}	
}
