/*
 * Shows classification questions, received as XML in the launching intent, with one answer spinner
 * per question, and sends the chosen answers through the API manager. When the service connects,
 * doOnServiceConnected reads the XML extra, parses it into a ClassificationBean and builds the
 * views with buildLayout. The submit button calls onClick, which uses submitQuestion to gather the
 * spinner values into an answers XML string and post it with the account ID extra. The parse,
 * build and submit steps are static and take the activity, layout and callback as arguments. The
 * screen finishes after the call succeeds or fails, and sets RESULT_OK only on success.
 */
package com.elrezo.check.data.accounts.add;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIALoginActivity;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClassificationActivity extends PIAAbstractActivity implements OnClickListener {
	private static final String LOG_TAG = "ClassificationActivity";

	/**
	 * Extra keys written by getCreationIntent and read back by the two intent getters below.
	 */
	private static final String ATTRIBUTE_XML = "attribute_xml";
	private static final String ATTRIBUTE_ACCOUNT_ID = "account_id";

	/**
	 * Screen name reported with the Done event on submit. It is replaced when the parsed questions
	 * carry error text.
	 */
	private String _screenId = "/AddAccount/Login/ClassificationActivity";

	@Override
	protected void doOnServiceConnected(int serviceID) {
		Intent intent = getIntent();

		String xml = getXmlFromIntent(intent);
		ClientLog.d(LOG_TAG, "doOnServiceConnected started with xml=" + xml);

		ClassificationBean classificationBean = parseClassificationBean(xml);

		// When parsing fails the user is told so and the screen closes.
		if (classificationBean != null) {
			setContentView(R.layout.pia_security_classification);
			View securityClassificationRoot = findViewById(R.id.securityClassificationRoot);
			buildLayout(this, this, securityClassificationRoot, classificationBean);
			String error = classificationBean.getErrorText();
			if (error != null) {
				// A non-null error text switches the screen name that later events report.
				_screenId = "/AddAccount/Login/FixedOptionClassification";
			}
		} else {
			Toast.makeText(this, "Unable to read the classification questions.", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * Any parser or handler exception is logged and yields null, so callers must check for
	 * null. Empty input, as given when the intent has no extras, ends up here as null.
	 */
	public static ClassificationBean parseClassificationBean(String xml) {
		ClassificationBean classificationBean = null;
		StringReader is = new StringReader(xml);
		// A new factory and parser are made on every call, so no parse state is shared between
		// calls.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			ClassificationSaxHandler saxHandler = new ClassificationSaxHandler();
			xr.setContentHandler(saxHandler);
			xr.parse(new InputSource(is));
			// Read only after parse returns normally. An exception skips this line, so null is
			// returned even if the handler had already collected part of the questions.
			classificationBean = saxHandler.getClassificationBean();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error parsing classification xml: " + e);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return classificationBean;
	}

	/**
	 * Appends views to questionsContainer in this order: red error text if present, the title if
	 * present, then a label and a Spinner for each question. submitQuestion reads only the Spinner
	 * children of that container, so answers come back in question order.
	 */
	public static void buildLayout(AbstractActivity activity, OnClickListener onClickListener, View layout,
			ClassificationBean classificationBean) {
		// Wires the submit button to the caller's listener, so each caller decides what a submit
		// does.
		layout.findViewById(R.id.submitButton).setOnClickListener(onClickListener);
		ViewGroup questionsContainer = (ViewGroup) layout.findViewById(R.id.questionsContainer);
		String error = classificationBean.getErrorText();
		if (error != null) {
			TextView errorText = new TextView(activity);
			errorText.setTextAppearance(activity, R.style.CheckText);
			errorText.setText(error);
			errorText.setTextColor(Color.RED);
			questionsContainer.addView(errorText);
		}
		
		String questionTitle = classificationBean.getQuestionTitle();
		if (questionTitle != null) {
			TextView textView = new TextView(activity);
			textView.setTextAppearance(activity, R.style.CheckText);
			textView.setText(questionTitle);
			questionsContainer.addView(textView);
		}

		int questionsSize;

		if (classificationBean == null) {
			questionsSize = 0;
		} else {
			questionsSize = classificationBean.size();
		}

		ClassificationOptionBean optionBean;
		ClassificationQuestionBean questionBean;
		TextView textView;

		for (int i = 0; i < questionsSize; i++) {
			questionBean = classificationBean.get(i);

			String answer = questionBean.getAnswer();

			String question = breakLines(questionBean.getQuestion());
			textView = new TextView(activity);
			textView.setTextAppearance(activity, R.style.CheckText);
			textView.setText(question);
			questionsContainer.addView(textView);

			Spinner answerView = new Spinner(activity);

			int optionsSize;

			// A question without answer-option elements has null options, which gives an empty
			// spinner.
			if (questionBean == null || questionBean.getOptions() == null) {
				optionsSize = 0;
			} else {
				optionsSize = questionBean.getOptions().size();
			}

			ClassificationOptionBean[] options = new ClassificationOptionBean[optionsSize];

			// Stays at the first option when no option value equals the answer, or when answer is
			// null. If several values match, the last one wins. For example, option values A, B
			// and C with answer B select index 1.
			int selectedOptionIndex = 0;

			for (int j = 0; j < optionsSize; j++) {
				optionBean = questionBean.getOptions().get(j);
				options[j] = optionBean;
				if (optionBean.getValue().equals(answer)) {
					selectedOptionIndex = j;
				}
			}

			// The option objects themselves go into the adapter, so getAnswerText can cast the
			// selected item back to ClassificationOptionBean.
			AbstractArrayAdapter<ClassificationOptionBean> arrayAdapter = new AbstractArrayAdapter<ClassificationOptionBean>(
					activity, android.R.layout.simple_spinner_item, options);

			answerView.setAdapter(arrayAdapter);

			answerView.setSelection(selectedOptionIndex);

			questionsContainer.addView(answerView);

		}
	}

	/**
	 * Turns each ##br## marker into a newline, so "Income##br##per year" shows on two lines.
	 */
	private static String breakLines(String question) {
		return question.replaceAll("##br##", "\n");
	}

	@Override
	public void onClick(View view) {
		// Read at click time, so the name set after error text is the one reported.
		String screenId = getScreenId();
		// Captured for the anonymous callback, which runs after the service call returns.
		final ClassificationActivity activity = this;
		View layout = findViewById(R.id.securityClassificationRoot);
		String accountID = getAccountIDFromIntent(getIntent());
		ServiceCaller<Object> caller = new ServiceCaller<Object>() {

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "receive success from answerClassificationQuestions");

				activity.hideWaitDialog();
				// RESULT_OK is set only on this path. The failure path finishes with the default
				// cancelled result.
				activity.setResult(RESULT_OK);

				activity.finish();
			}

			@Override
			public void failure(Object data, String description) {
				// Shows the failure description, then closes the screen without offering a retry
				// here.
				PIALoginActivity.alert(activity, null, description);
				
				activity.hideWaitDialog();
				ClientLog.e(LOG_TAG, "Error! " + description);
				activity.finish();
			}

		};
		submitQuestion(layout, this, screenId, accountID, caller);
	}

	/**
	 * For two spinners with values A and C, the posted string is
	 * <answers><answer>A</answer><answer>C</answer></answers>, in container order.
	 */
	public static void submitQuestion(View layout, AbstractActivity activity, String screenId, String accountID,
			ServiceCaller<Object> caller) {
		// The Done event is reported on every submit attempt, before validation.
		activity.reportEventGoogle(screenId, "Done", "", 0);
		String err = validate();
		// A non-null message from validate shows an alert and sends nothing.
		if (err == null) {
			StringBuffer answersXml = new StringBuffer();

			ViewGroup questionsContainer = (ViewGroup) layout.findViewById(R.id.questionsContainer);

			View child;

			String answer;

			int questionsSize = questionsContainer.getChildCount();
			answersXml.append("<answers>");
			for (int i = 0; i < questionsSize; i++) {
				child = questionsContainer.getChildAt(i);
				if (child instanceof Spinner) {
					ViewUtil.hideKeyboard(activity, child);
					answer = getAnswerText((Spinner) child);
					answersXml.append("<answer>").append(answer).append("</answer>");
				}

			}

			answersXml.append("</answers>");

			ClientLog.d(LOG_TAG, "sending answer");

			// The wait dialog is hidden by the caller's success or failure callback, not here.
			activity.showWaitDialog("Processing your data...");
			activity.getAPIManagerInstance().answerClassificationQuestions(activity, activity.getHandler(), accountID, answersXml.toString(), caller);
		} else {
			PIALoginActivity.alert(activity, null, err);
		}
	}

	private static String getAnswerText(Spinner answerView) {

		// The cast holds because buildLayout fills each spinner's adapter with
		// ClassificationOptionBean items.
		ClassificationOptionBean answerOption = (ClassificationOptionBean) answerView.getSelectedItem();

		String answer = answerOption.getValue();

		return answer;
	}

	private static String validate() {
		// no checks are made; null means the answers are valid
		return null;
	}

	/**
	 * Callers should start the screen through this method so that both extras use the keys the
	 * getters read.
	 */
	public static Intent getCreationIntent(Context context, String accountID, String xml) {
		Intent intent = new Intent(context, ClassificationActivity.class);
		intent.putExtra(ATTRIBUTE_ACCOUNT_ID, accountID);
		intent.putExtra(ATTRIBUTE_XML, xml);
		return intent;
	}

	private String getXmlFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// Missing extras give an empty string. parseClassificationBean returns null for it, so the
		// screen shows a toast and closes.
		return extras == null ? "" : extras.getString(ATTRIBUTE_XML);
	}

	private String getAccountIDFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// Missing extras mean the answers are sent with an empty account ID.
		return extras == null ? "" : extras.getString(ATTRIBUTE_ACCOUNT_ID);
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return _screenId;
	}
}
