/*
 * Shows a list of security questions and sends the typed answers back through the API manager.
 * getCreationIntent packs an account id and the questions XML into intent extras. Once the service
 * connects, doOnServiceConnected parses that XML with a SAX handler into a SecurityQuestionsBean
 * and lays out one question label and one answer field per question. The submit button and the
 * Enter key both lead to onClick, which validates the answers, wraps them in an answers XML, makes
 * the service call and finishes the activity when the call returns. buildLayout and submitQuestion
 * are static and take the layout and activity as arguments, so they read no fields of this class.
 */
package com.elrezo.check.data.accounts;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIALoginActivity;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shows the security questions passed in as XML and submits the user's answers.
 */
public class PIASecurityQuestionsActivity extends PIAAbstractActivity implements OnClickListener, OnKeyListener{
	
	private static final String LOG_TAG = "PIASecurityQuestionsActivity";
	
	/**
	 * Extra keys written by getCreationIntent and read back by getXmlFromIntent and
	 * getAccountIDFromIntent.
	 */
	private static final String ATTRIBUTE_ACCOUNT_ID = "account_id";
	private static final String ATTRIBUTE_XML = "attribute_xml";
	
	// Default is the questions screen; if the questions come with an error text another screen id is used
	private String _screenId = "/AddAccount/Login/SecurityQuestion";
	
	/**
	 * The screen is built only after the service connects. If parsing returns null, the user is
	 * told so and the screen closes. _screenId switches to the fixed-option id only when the XML
	 * carries an error text, and getScreenId reports it for analytics.
	 */
	@Override
	protected void doOnServiceConnected( int serviceID){
		//First get the raw xml from the intent
		Intent intent = getIntent();
		// Gives an empty string when the intent carries no extras at all.
		String rawXml = getXmlFromIntent( intent);
		
		ClientLog.d( LOG_TAG, "doOnServiceConnected started with rawXml=" + rawXml);
		
		//Now parse the attributes
		SecurityQuestionsBean securityQuestionsBean = parseSecurityQuestionBeanFromRawXml(rawXml);
		
		if( securityQuestionsBean != null){
			// The content view must be set before findViewById, or the root lookup finds nothing.
			setContentView( R.layout.pia_security_questions);
			View securityQuestionRoot = findViewById( R.id.securityQuestionRoot);	
						
			//Build the widgets
			buildLayout( this, this, this, securityQuestionRoot, securityQuestionsBean);
			
			//Analytics
			String error = securityQuestionsBean.getErrorText();
			if(error != null){
				_screenId = "/AddAccount/Login/FixedOptionQuestion";
			}
		} else {
			Toast.makeText(this, "Unable to read the security questions.", Toast.LENGTH_LONG).show();
			finish();
		}
	}
		
	/**
	 * Public parse entry: applies the ampersand rewrite below and then runs the SAX parse. It
	 * returns null when parsing fails or when the XML has neither a question nor an error text.
	 */
	public static SecurityQuestionsBean parseSecurityQuestionBeanFromRawXml( String rawXml){
		String xml = rawXml;
		
		if( xml != null){
			// Only XML that contains that name, in any letter case, is rewritten, and then every
			// ampersand in the whole string becomes the literal text amp; so "H&R Block" turns
			// into "Hamp;R Block" and no bare ampersand reaches the SAX parser.
			if( xml.toLowerCase().contains( "H&R Block".toLowerCase())){
				xml = xml.replace( "&", "amp;");
			}
		}
		
		SecurityQuestionsBean securityQuestionsBean = parseSecurityQuestionBean( xml);
		return securityQuestionsBean;
	}
	
	/**
	 * Creates a fresh SAX parser on each call with a new SecurityQuestionsSaxHandler as content
	 * handler. The handler fills its bean during parse, and the bean is read only after parse
	 * returns.
	 */
	private static SecurityQuestionsBean parseSecurityQuestionBean( String xml){
		SecurityQuestionsBean result = null;
		StringReader reader = null;
		reader = new StringReader( xml);	        
	    
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try{
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        SecurityQuestionsSaxHandler saxHandler = new SecurityQuestionsSaxHandler();
	        xr.setContentHandler( saxHandler);
	        InputSource source = new InputSource(reader);
	        xr.parse(source);
	        
	        // The handler creates its bean on the first question element, or for an error text, so
	        // XML without any question or error text gives null here.
	        result = saxHandler.getSecurityQuestionsBean();
	        
	        if( reader != null){
	           	reader.close();	            	
	        }
		}
		catch( Exception e){
			// Any setup or parse error is logged and leaves result null, for example an empty
			// string from a missing extra, so callers must handle null the same way as an empty
			// document.
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		finally{
			if( reader != null){
				reader.close();
			}
		}
		return result;		
	}

	/**
	 * Adds children to questionsContainer in a fixed order: an optional red error text, an
	 * optional title, then a label and an answer field for each question. submitQuestion later
	 * walks this same container and reads only the EditText children, so the answers go out in
	 * question order.
	 */
	public static void buildLayout( 
			AbstractActivity context,
			OnClickListener onClickListener,
			OnKeyListener onKeyListener,
			View layout,
			SecurityQuestionsBean securityQuestionsBean)
	{		
		// The button's click goes to the passed listener, which for this activity is its own
		// onClick.
		layout.findViewById( R.id.submitButton).setOnClickListener( onClickListener);
		ViewGroup questionsContainer = (ViewGroup)layout.findViewById( R.id.questionsContainer);

		String error = securityQuestionsBean.getErrorText();
		if( error != null){
			TextView errorTextView = new TextView( context);
			errorTextView.setTextAppearance(context, R.style.CheckTextSmall);
			errorTextView.setText( error);
			errorTextView.setTextColor(Color.RED);
			errorTextView.setPadding(0, 0, 0, 10);
			questionsContainer.addView( errorTextView);
		}
		
		String questionTitle = securityQuestionsBean.getQuestionTitle();
		
		if( questionTitle != null){
			TextView titleTextView = new TextView( context);
			titleTextView.setTextAppearance(context, R.style.CheckText);
			titleTextView.setText( questionTitle);
			titleTextView.setPadding(0, 0, 0, 28);
			questionsContainer.addView( titleTextView);
		}		
		
		int len = securityQuestionsBean == null ? 0 : securityQuestionsBean.size();
		for( int i = 0; i < len; ++i){
			String question = securityQuestionsBean.get( i);
			
			question = breakLines(question);
			
			TextView questionTextView = new TextView( context);			
		        
			questionTextView.setTextAppearance(context, R.style.CheckText);
			questionTextView.setText( question);						
			RelativeLayout.LayoutParams questionLayoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The negative bottom margin on the label and the negative top margin on the field
			// pull each answer up toward its question. The field's 20 pixel bottom margin then
			// separates it from the next question.
			questionLayoutParams.setMargins( 0, 0, 0, -10);
			questionTextView.setLayoutParams( questionLayoutParams);
			questionsContainer.addView( questionTextView);
			
			
			
			EditText answerEditText = new EditText( context);
			answerEditText.setTextAppearance(context, R.style.CheckText);
			// Every answer field gets the key listener, so Enter in any of them submits the whole
			// form.
			answerEditText.setOnKeyListener( onKeyListener);
			RelativeLayout.LayoutParams answerLayoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			answerLayoutParams.setMargins( 0, -20, 0, 20);
			answerEditText.setLayoutParams( answerLayoutParams);
			questionsContainer.addView( answerEditText);
		}
		
		questionsContainer.requestLayout();
	}



	/**
	 * replaceAll treats the marker as a regex, and it holds no special characters, so
	 * "Pet?##br##(name)" becomes "Pet?" and "(name)" on two lines.
	 */
	private static String breakLines(String question)
	{
		return question.replaceAll("##br##", "\n");
	}
	
	@Override
	public void onClick( View view){
		
		String screenId = getScreenId();
		final View layout = findViewById( R.id.securityQuestionRoot);
		String accountID = getAccountIDFromIntent( getIntent());
		final PIASecurityQuestionsActivity activity = this;
		
		// Both callbacks close the activity, but only success sets RESULT_OK, so after a failure
		// the starting activity sees the default canceled result.
		ServiceCaller<Object> caller = new ServiceCaller<Object>()
		{
			@Override
			public void success( Object data){
				ClientLog.d( LOG_TAG, "receive success from answerSecurityQuestions");
				
				activity.hideWaitDialog();
				activity.setResult(RESULT_OK);
				activity.finish();
			}

			@Override
			public void failure( Object data, String description){
				PIALoginActivity.alert( activity, null, description);
				activity.hideWaitDialog();
				ClientLog.e( LOG_TAG, "Error! " + description);
				activity.finish();				
			}
		};
		
		submitQuestion( layout, this, screenId, accountID, caller);
	}
		
	/**
	 * Hides the keyboard and reports the Done event before validating, so the event is sent even
	 * when an answer is missing. A validation error only shows an alert and makes no service call.
	 */
	public static void submitQuestion( View layout, AbstractActivity activity, String screenId, String accountID, ServiceCaller<Object> caller){
		ViewGroup questionsContainer = (ViewGroup)layout.findViewById( R.id.questionsContainer);
		
		ViewUtil.hideKeyboard( activity, layout);
		activity.reportEventGoogle( screenId, "Done", "", 0);
		
		// Validate
		String err = validate( questionsContainer);
		
		if( err == null){
			// Each EditText adds one answer element, in on-screen order. For example, "Rex" and
			// "A&B" give <answers><answer>Rex</answer><answer>A&amp;B</answer></answers>.
			StringBuffer answersXml = new StringBuffer();
			int len = questionsContainer.getChildCount();
			answersXml.append( "<answers>");
			for( int i = 0; i < len; ++i){
				View child = questionsContainer.getChildAt( i);
				if( child instanceof EditText){
					ViewUtil.hideKeyboard( activity, child);					
					String answer = ((EditText)child).getText().toString();								
					// Escape the answer so it cannot break the surrounding xml
					answersXml.append( "<answer>").append( TextUtils.htmlEncode( answer)).append( "</answer>");
				}
			}
			answersXml.append( "</answers>");
			
			ClientLog.d( LOG_TAG, "sending answer");
						
			// The wait dialog stays up until the caller's callbacks hide it, as the ones built in
			// onClick do.
			activity.showWaitDialog( "Processing your data...");
			activity.getAPIManagerInstance().answerSecurityQuestions(activity, activity.getHandler(), accountID, answersXml.toString(), caller);
		}
		else
		{
			PIALoginActivity.alert( activity, null, err);			
		}	
	}


	/**
	 * Returns "Missing information" for the first EditText whose text is exactly empty, else null;
	 * an answer made only of spaces passes.
	 */
	private static String validate( ViewGroup container){
		String result = null;
		
		int len = container.getChildCount();
		for( int i = 0; i < len; ++i){
			View child = container.getChildAt( i);
			if( child instanceof EditText){
				String answer = ((EditText)child).getText().toString();				
				
				if( "".equals( answer)){
					result = "Missing information";
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Starts this screen with both values stored under the keys that doOnServiceConnected and
	 * onClick read back.
	 */
	public static Intent getCreationIntent(Context c, String accountID, String xml)
	{
		Intent result = new Intent( c, PIASecurityQuestionsActivity.class);
		result.putExtra( ATTRIBUTE_ACCOUNT_ID, accountID);
		result.putExtra( ATTRIBUTE_XML, xml);
		
		return result;
	}	
	
	private String getXmlFromIntent( Intent intent){
		String result = "";
		
		Bundle bundle = intent.getExtras();
		if( bundle != null){
			result = bundle.getString( ATTRIBUTE_XML);
		}
		
		return result;
	}
	
	/**
	 * Empty string without extras; the value is passed unchanged to answerSecurityQuestions.
	 */
	private String getAccountIDFromIntent( Intent intent){
		String result = "";
		
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			result = bundle.getString(ATTRIBUTE_ACCOUNT_ID);
		}
		
		return result;
	}

	@Override
	protected List<ContentObserver> getContentObservers(){
		// Returns null, not an empty list; this screen registers no content observers.
		return null;
	}
		
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down event of Enter submits and is consumed. Key-up and every other key
		// return false, so the EditText handles them as usual. onClick ignores its view argument,
		// so passing the EditText acts like pressing the button.
		boolean result = false;
	
		if( ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
			( event.getAction() == KeyEvent.ACTION_DOWN))
		{
			ClientLog.e( LOG_TAG, "enter pressed");
			onClick( v);
			ViewUtil.hideKeyboard( this, v);
			result = true;
		}
		
		return result;
	}

	@Override
	public String getScreenId(){
		// Holds the default questions id until doOnServiceConnected has seen an error text.
		return _screenId;
	}
}
