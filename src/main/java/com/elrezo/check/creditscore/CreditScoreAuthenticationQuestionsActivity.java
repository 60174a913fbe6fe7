/*
 * Runs an identity-authentication questionnaire with one question per activity instance. The first
 * instance (question_number 0) fetches the questions, parses them into a static list that later
 * instances share, and each submit either starts a new instance for the next index or, on the last
 * question, sends the chosen answer tags joined by commas. A successful submit, or a fetch that
 * reports the account as already "active", refreshes the account and then reloads marketing and
 * overview data. Two content observers each set a flag, and only when both are set does the flow
 * move to the success or account-details screen. A failure at any stage opens the activation error
 * screen, and dialogs marked for dismissal are closed in onPause.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.refresh.NoUpdateRefreshManager;
import com.elrezo.check.provider.PIAContentProvider;
import com.elrezo.check.security.SimpleSivuvatorDialog;

import java.util.ArrayList;
import java.util.List;

public class CreditScoreAuthenticationQuestionsActivity extends
		CreditScoreAbstractActivity {
	private static final String LOG_TAG = CreditScoreAuthenticationQuestionsActivity.class.getSimpleName();
	ContentObserver _moneySummaryObserver;
	ContentObserver _marketingObserver;
	private boolean _marketingUpdated = false;
	private boolean _moneySummaryUpdated = false;
	/**
	 * Set by markSivuvatorForDissmiss just before the flow leaves for another screen; onPause then
	 * closes whichever progress dialogs are open.
	 */
	private boolean _shouldDissmissSivuvator = false;
	/**
	 * Picks the destination in handleAllDoneUpdating: true when the refresh came from an "active"
	 * status during the question fetch, false when it follows a successful answer submission.
	 */
	private boolean _fromActiveUserRespone = false;
	/**
	 * Static so every later question instance can read the list; it is assigned only in
	 * loadQuestions, which runs on the question-0 instance.
	 */
	private static List<CreditScoreAuthenticationQuestionBean> _questions;
	private int _questionNumber;
	/**
	 * One slot per question, indexed by question number, holding the tag of the chosen answer row;
	 * it is reallocated each time questions are fetched.
	 */
	private static String[] _answersIDs;
	private LinearLayout _selectedAnswer;
	private String _trackingID;
	private String _accountID;
	private SimpleSivuvatorDialog _questionsSivuvatorDialog;
	private SimpleSivuvatorDialog _activeSivuvatorDialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_authentication_questions);
		super.doOnCreate(savedInstanceState);


		boolean demo = isFreeCreditGuardTest();

		setTitle(getTitleText(demo));

		findViewById(R.id.authenticationAnswersErrorText)
				.setVisibility(View.GONE);

		// Submit stays disabled until an answer row is clicked, because getOnClickListener is what
		// enables it. This keeps validateAndStartNextActivity from reading a null _selectedAnswer
		// through the button.
		findViewById(R.id.submitBtn).setEnabled(false);

		findViewById(R.id.submitBtn).setOnClickListener(nextPressed());

		TextView assistanceLabel = (TextView) findViewById(R.id.assistanceLabel);
		String assistText = "If you are unable to answer all of these questions, please call the IdentityIQ Advisory Department toll-free at ";
		String endAssistText = " for assistance.";

		final CreditScoreAuthenticationQuestionsActivity activity = this;
		SpannableString spannable = new SpannableString(assistText
				+ ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText() + endAssistText);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View v) {
				report("A-" + getReportingName() +  "-CallSupport");
				PIAAbstractActivity.startPhoneCall(
						activity,  ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText());
			}
		};

		// The span starts where assistText ends and stops after the phone number, so only the
		// number is tappable. For example, with a 14-character number the span covers
		// [assistText.length(), assistText.length() + 14) and leaves " for assistance." plain.
		spannable.setSpan(clickableSpan, assistText.length(), assistText
				.length()
				+ ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText().length(), 0);
		spannable.setSpan(new ForegroundColorSpan(0xFF519DD3), assistText.length(),
				assistText.length()+ 
				ReplacableText.CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER.getText().length(), 0);

		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		assistanceLabel.setMovementMethod(LinkMovementMethod.getInstance());
		assistanceLabel.setText(spannable, BufferType.SPANNABLE);

		// A missing extra defaults to 0, which marks the first instance. That instance hides the
		// content and fetches questions, while later instances render straight from the static
		// list.
		_questionNumber = getIntent().getIntExtra("question_number", 0);
		_trackingID = getIntent().getStringExtra("trackingID");
		if (_questionNumber == 0) {
			findViewById(R.id.conentLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.lowerLinearLayout).setVisibility(View.GONE);
			loadQuestions();
		} else {
			populateViews();
		}

	}

	private void loadQuestions() {
		final CreditScoreAuthenticationQuestionsActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				report("A-S512Q1-AuthenticationRetrieval-Succes");
				CreditScoreAuthenticationQuestionsSaxHandler handler = new CreditScoreAuthenticationQuestionsSaxHandler();
				ClientLog.d(LOG_TAG, "loadQuestions " + data);
				_questions = (List<CreditScoreAuthenticationQuestionBean>) SaxUtil
						.parseXml((String) data, handler);
				// The answer array is sized to the freshly parsed question count. Content becomes
				// visible only after parsing, so populateViews has data to show.
				_answersIDs = new String[_questions.size()];
				findViewById(R.id.conentLinearLayout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lowerLinearLayout).setVisibility(
						View.VISIBLE);
				populateViews();
				hideUpdatingAnimation();

			}

			@Override
			public void failure(Object data, String description) {
				hideUpdatingAnimation();
				String resultCode = PlainXmlParser.getElementValue((String) data, "status-code");
				// The status code "active", compared case-insensitively, is not treated as an
				// error. The response's account-id is kept and that account is refreshed instead
				// of showing the error screen.
				if (resultCode != null && resultCode.equalsIgnoreCase("active")){
					_accountID = PlainXmlParser.getElementValue((String) data, "account-id");
					ClientLog.d(LOG_TAG, "response in active will try to refresh account id = " + _accountID);
					refreshActiveUserWithDetails();
				}else{
					// When the caller passes no description, the status-description element from
					// the response XML is used for the error screen.
					if (description == null){
						description = PlainXmlParser.getElementValue((String) data, "status-description");
					}
					ClientLog.d(LOG_TAG, "response in fail is " + data + " description=" + description);
					report("A-S512Q1-AuthenticationRetrieval-GeneralFailure");
					Intent intent = CreditScoreActivationErrorActivity
							.getCreationIntent(activity,
									"There was a problem getting authentication questions for your account.",
									"questions", _trackingID);
					intent.putExtra("error_message", description);
					activity.startActivity(intent);
				}
			}
		};
		showUpdatingAnimation();
		getAPIManagerInstance().creditGuardGetQuestions(this, getHandler(),
				caller);

	}

	private void populateViews() {
		((TextView) findViewById(R.id.pageCount)).setText((_questionNumber + 1)
				+ " of " + _questions.size());

		CreditScoreAuthenticationQuestionBean question = _questions
				.get(_questionNumber);
		TextView questionView = (TextView) findViewById(R.id.authenticationQuestion);

		questionView.setText(question.getQuestionText());
		final LinearLayout answerLinearLayout = (LinearLayout) findViewById(R.id.authenticationAnswers);
		for (int i = 0; i < question.getAnswers().size(); i++) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The two-argument inflate attaches the item to answerLinearLayout and returns that
			// container. getChildAt(i) therefore picks the row just added, provided the container
			// starts empty and each item adds exactly one child.
			ViewGroup inflatedLayout = (ViewGroup) layoutInflater.inflate(
					R.layout.credit_score_authentication_answer_item_layout,
					answerLinearLayout);
			View childView = inflatedLayout.getChildAt(i);
			TextView anwserLetter = (TextView) childView
					.findViewById(R.id.anwserLetter);
			TextView answer = (TextView) childView.findViewById(R.id.answer);
			char c = 'A';
			// Letters come from offsetting 'A' by the index, so index 2 gives "C.".
			String letter = String.valueOf((char) (c + i));
			anwserLetter.setText(letter + ".");
			answer.setText(question.getAnswers().get(i).getAnswerText());
			LinearLayout creditScoreLayout = ((LinearLayout) childView
					.findViewById(R.id.credit_score_layout));
			creditScoreLayout.setOnClickListener(getOnClickListener());
			String firstDigit = Integer.toString(_questionNumber + 1);
			String secondDigit = Integer.toString(i + 1);

			// The tag joins the 1-based question and answer positions as strings, so question 2,
			// answer 3 gives "23". This positional tag, not the bean's answer ID, is what gets
			// submitted.
			String tagName = firstDigit + secondDigit;
			creditScoreLayout.setTag(tagName);
		}

	}

	@Override
	public boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected void onPause() {
		if (_shouldDissmissSivuvator){
			dismissSivuvatorsDialog();
		}
		super.onPause();
	}


	

	private OnClickListener getOnClickListener() {
		final CreditScoreAuthenticationQuestionsActivity activity = this;
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.findViewById(R.id.submitBtn).setEnabled(true);
				// Keeps a single selection by unchecking the radio button in the previously chosen
				// row before checking the clicked one.
				if (_selectedAnswer != null) {
					((RadioButton) _selectedAnswer
							.findViewById(R.id.selectedRadioButton))
							.setChecked(false);
				}
				_selectedAnswer = (LinearLayout) v;
				RadioButton radioButton = (RadioButton) _selectedAnswer
						.findViewById(R.id.selectedRadioButton);
				radioButton.setChecked(true);

			}
		};
		return onClickListener;
	}

	private OnClickListener nextPressed() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndStartNextActivity();

			}
		};

		return onClickListener;
	}

	@Override
	protected void validateAndStartNextActivity() {
		// The selection is stored in the shared array before branching, so the final submit sees
		// answers from every earlier instance.
		_answersIDs[_questionNumber] = (String) _selectedAnswer.getTag();
		// On the last question the progress dialog is shown and the answers are submitted.
		// Otherwise a new instance is started for the next index, and the current one stays on the
		// back stack.
		if ((_questionNumber + 1) == _questions.size()) {
			showActiveAfterQuestionsSivuvatorDialog("Authenticating Your Identity");
			submitInformation();
		} else {
			Intent intent = getCreationIntent(this, _trackingID);
			intent.putExtra("question_number", _questionNumber + 1);
			startActivity(intent);
		}

	}

	private void submitInformation() {

		final CreditScoreAuthenticationQuestionsActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG,
						"OK response from creditGaurdSubmitQuestions");
				report("A-S513-Authentication-Success");
				// The account-id from the success response is the ID that doRefresh and the next
				// screens use.
				_accountID = PlainXmlParser.getElementValue((String) data, "account-id");
				ClientLog.d(LOG_TAG, "account id = " + _accountID);
				_fromActiveUserRespone = false;
				doRefresh();

			}

			@Override
			public void failure(Object data, String description) {
				// A null description means a general failure, so it is read from the response XML.
				// A non-null one is reported as a specific authentication failure.
				if (description == null){
					description = PlainXmlParser.getElementValue((String) data, "status-description");
					report("A-S513-Authentication-GeneralFailure");
				}else{
					report("A-S513-Authentication-Failure");
				}
				ClientLog.d(LOG_TAG,
						"response in fail is " + data + " description=" + description);
				// The dialog is only flagged here; it is actually dismissed in onPause once the
				// error activity covers this one.
				markSivuvatorForDissmiss();
				Intent intent = CreditScoreActivationErrorActivity
						.getCreationIntent(activity,
								"There was a problem authenticating your account.",
								"authenticating", _trackingID);
				intent.putExtra("error_message", description);
				activity.startActivity(intent);
			}
		};
		getAPIManagerInstance().creditGuardSubmitQuestions(this, getHandler(),
				caller, getSelectedAnswers());

	}

	/**
	 * Joins the stored tags with commas and no trailing separator; for example, ["11","23","32"]
	 * gives "11,23,32".
	 */
	private String getSelectedAnswers() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < _answersIDs.length; i++) {
			result.append(_answersIDs[i]);
			if ((i + 1) != _answersIDs.length){
				result.append(",");
			}
		}
		return result.toString();
	}
	
	private void showActiveAfterQuestionsSivuvatorDialog(String message){
		_questionsSivuvatorDialog  = new SimpleSivuvatorDialog(this, message, R.layout.credit_score_dialog, false);
		_questionsSivuvatorDialog.show();
		report("PV-S513");
	}
	
	private void showActiveFailureSivuvatorDialog(String message){
		_activeSivuvatorDialog = new SimpleSivuvatorDialog(this, message, R.layout.credit_score_activate_user_dialog, false);
		_activeSivuvatorDialog.show();
		report("PV-S517");
	}
	
	/**
	 * Either dialog may be null depending on which path ran, so each is dismissed and reported
	 * only if it was created.
	 */
	private void dismissSivuvatorsDialog(){
		if (_questionsSivuvatorDialog != null){
			_questionsSivuvatorDialog.dismiss();
			report("PE-S513");
		}
		if (_activeSivuvatorDialog != null){
			_activeSivuvatorDialog.dismiss();
			report("PE-S517");
		}
	}

	private void markSivuvatorForDissmiss(){
		_shouldDissmissSivuvator = true;
	}
	private void refreshActiveUserWithDetails() {
		report("A-S512Q1-AuthenticationRetrieval-Active");
		_fromActiveUserRespone = true;
		showActiveFailureSivuvatorDialog("Initiating Account");
		doRefresh();
	} 


	/**
	 * Refreshes _accountID through NoUpdateRefreshManager. Success continues to updateXmlOnFinish,
	 * and failure flags the dialog and opens the error screen.
	 */
	private void doRefresh(){
		ClientLog.d(LOG_TAG, "doRefresh started with accountID = " + _accountID);
		ServiceCallerWithAccountID serviceCaller = new ServiceCallerWithAccountID() {

			@Override
			public void success(String data) {
				ClientLog.d(LOG_TAG, "IsRunningWait is over with data=" + data);
				updateXmlOnFinish();

			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error " + description);
				markSivuvatorForDissmiss();
				Intent intent = CreditScoreActivationErrorActivity
						.getCreationIntent(CreditScoreAuthenticationQuestionsActivity.this,
								"There was a problem authenticating your account.",
								"authenticating", _trackingID);
				intent.putExtra("error_message", description);
				startActivity(intent);
			}

			@Override
			public String getAccountIDFromCaller() {
				ClientLog.d(LOG_TAG, "getAccountID=" + _accountID);
				return _accountID;
			}
		};
		
		NoUpdateRefreshManager refreshMgr = new NoUpdateRefreshManager(
				getMyApplication());
		refreshMgr.refresh(_accountID, getHandler(), serviceCaller);
		ClientLog.d(LOG_TAG, "doRefresh ended");

	}
	


	/**
	 * Each observer is registered before its refreshData call, so a change notification cannot
	 * arrive before anyone is listening. The marketing observer watches both the downloaded URI
	 * and the plain URI, and the first change unregisters it from both, so it sets its flag only
	 * once.
	 */
	private synchronized void updateXmlOnFinish() {
		_marketingObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "marketingObserver onChange");
				getContentResolver().unregisterContentObserver(this);
				_marketingUpdated = true;
				handleAllDoneUpdating();
			}

		};
		getContentResolver()
				.registerContentObserver(
						PIAContentProvider.getDownloadedUri(PIASettingsManager.XML_URIs.MARKETING_DATA_URI),
						false, _marketingObserver);
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false,
				_marketingObserver);
		DataProvider.getInstance(this).refreshData(Urls.MARKETING_DATA);

		_moneySummaryObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "moneySummaryObserver onChange");
				getContentResolver().unregisterContentObserver(this);
				_moneySummaryUpdated = true;
				handleAllDoneUpdating();

			}

		};
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.OVERVIEW_URI, false, _moneySummaryObserver);
		DataProvider.getInstance(this).refreshData(Urls.OVERVIEW);
	}
	
	/**
	 * Called by each observer after it sets its flag, and only the call that finds both flags true
	 * navigates. On the active path it opens account details, returns RESULT_CLOSE_ALL_ACTIVITIES
	 * and finishes; otherwise it opens the success screen and leaves this activity in place.
	 */
	private synchronized void handleAllDoneUpdating(){
		if (_moneySummaryUpdated && _marketingUpdated){
			markSivuvatorForDissmiss();
			if (_fromActiveUserRespone){
				Intent intent = CreditScoreAccountDetailsActivity.getCreationIntent(this, _accountID, _trackingID);
				startActivity(intent);
				setResult(RESULT_CLOSE_ALL_ACTIVITIES);
				finish();
			}else{
				Intent intent =
				CreditScoreSuccessActivity.getCreationIntent(this, _accountID, _trackingID);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Carries only the tracking ID, so the intent starts the first question unless the caller adds
	 * question_number, as validateAndStartNextActivity does.
	 */
	public static Intent getCreationIntent(Activity activity,
			 String trackingID) {
		Intent intent = new Intent(activity,
				CreditScoreAuthenticationQuestionsActivity.class);
		intent.putExtra("trackingID", trackingID);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on the first question. Later questions return to the previous question's
		// instance, which still shows its own selection.
		if (_questionNumber != 0){
		super.onBackPressed();
		}
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected String getTrackingID() {
		return _trackingID;
	}

	@Override
	protected String getReportingName() {
		// Uses the 1-based question number, so index 2 reports as "S512Q3".
		return "S512Q" + (_questionNumber+1);
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> contentObservers = new ArrayList<ContentObserver>();
		contentObservers.add(_marketingObserver);
		contentObservers.add(_moneySummaryObserver);
		return contentObservers;
	}


}
