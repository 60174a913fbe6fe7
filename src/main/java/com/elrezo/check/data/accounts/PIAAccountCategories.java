/*
 * A fragment screen for starting to add an account, offering six fixed category rows, a provider
 * search box with autocomplete suggestions, and a voice-search button when the device supports it.
 * onCreateView wires the search box, the suggestion adapter and the speak button.
 * onActivityCreated reports the page view and calls bindJobRunnerService, which fills the category
 * list only when the host activity already has its job runner service. A category tap opens the
 * providers list with that category id. A typed, Enter-key or spoken search opens the same list
 * with the text as pattern. A suggestion pick opens the credentials screen for that provider.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.data.PIAAccountCategoriesAdapter;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PIAAccountCategories extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
	View.OnKeyListener {
    
    private static final String LOG_TAG = "PIAAccountCategories";
    public final static String OPTION_BANKS = "Banks"; 
    public final static String OPTION_BILLS = "Bills & Utilities"; 
    public final static String OPTION_INVESTMENTS = "Investments"; 
    public final static String OPTION_CREDIT = "Credit Cards"; 
    public final static String OPTION_INSURANCE = "Insurance"; 
    public final static String OPTION_LOANS = "Loans"; 
    public final static String OPTION_TRAVEL = "Travel Rewards";
    public final static String OPTION_BANKS_ID = "banks"; 
    public final static String OPTION_BILLS_ID = "bills_utilities"; 
    public final static String OPTION_INVESTMENTS_ID = "investments"; 
    public final static String OPTION_CREDIT_ID = "credit_cards"; 
    public final static String OPTION_INSURANCE_ID = "insurance"; 
    public final static String OPTION_LOANS_ID = "loans"; 
    public final static String OPTION_CELLULARS_ID = "cellular"; 
    /**
     * Filled by the static block with six id-to-name pairs; OPTION_CELLULARS_ID has no entry, so
     * looking it up returns null.
     */
    public static HashMap<String, String> catefory_id_to_name_map = new HashMap<String, String>();
    static {
	catefory_id_to_name_map.put(OPTION_BANKS_ID, OPTION_BANKS);
	catefory_id_to_name_map.put(OPTION_BILLS_ID, OPTION_BILLS);
	catefory_id_to_name_map.put(OPTION_INVESTMENTS_ID, OPTION_INVESTMENTS);
	catefory_id_to_name_map.put(OPTION_CREDIT_ID, OPTION_CREDIT);
	catefory_id_to_name_map.put(OPTION_INSURANCE_ID, OPTION_INSURANCE);
	catefory_id_to_name_map.put(OPTION_LOANS_ID, OPTION_LOANS);
    }

    /**
     * Passed by bindJobRunnerService to doOnServiceConnected, which ignores the value.
     */
    protected static final int SERVICE_ID_JOB_RUNNER_SERVICE = 2;
    /**
     * Lets onActivityResult pick out the speech-recognizer reply; other request codes go straight
     * to super.
     */
    private static final int VOICE_SEARCH_REQUEST_CODE = 58395;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
    	ClientLog.i(LOG_TAG,"onCreateView");

    	View res = inflater.inflate(R.layout.account_categories, container, false);
    	    	
    	// set Search on click listener
    	res.findViewById(R.id.searchButton).setOnClickListener(this);
	// The no-result area starts hidden whenever the view is created.
	res.findViewById(R.id.noResultScrollView).setVisibility(View.GONE);

	final AutoCompleteTextView searchBox = (AutoCompleteTextView)res.findViewById(R.id.searchBox);
	searchBox.setOnKeyListener(this);
	// With a threshold of 1, suggestions start after the first typed character.
	searchBox.setThreshold(1);

	searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	    public void onFocusChange(View v, boolean hasFocus) {
		     if (!hasFocus) {		    	 
		    	 // The keyboard is hidden only on focus loss; gaining focus does nothing here.
		    	 ViewUtil.hideKeyboard(getActivity(), findViewInFragmentRootView(R.id.searchBox));
		     }
		    }
	});
	
	final PIAAccountCategoriesAdapter piaAccountCategoriesAdapter = new PIAAccountCategoriesAdapter(getMyActivity(),
		android.R.layout.simple_dropdown_item_1line);
	searchBox.setAdapter(piaAccountCategoriesAdapter);
	
	searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		// The position indexes the dropdown adapter. Both reports run only when a provider comes
		// back, but the credentials intent below is built either way.
		ProviderBean providerBean = piaAccountCategoriesAdapter.getItem(position);
		
		if (null != providerBean) {
		    getMyActivity().reportEventGoogle(getScreenId(), "AccountToAdd", providerBean.getName(), position);
		    
		    MixpanelEvent mixpanelEvent = new MixpanelEvent("Add account/Provider");
		    mixpanelEvent.addProp("source", "auto-complete");
		    mixpanelEvent.addProp("account name", providerBean.getName());
		    Reporter.getInstance(getMyActivity()).reportEvent(mixpanelEvent);
		}

		Intent intent = AccountCredentialsActivity.getCreationIntent(getMyActivity(), providerBean, null);	
		startActivity(intent);
	    }
	});
	
	// Shows the speak button or hides it, depending on whether any installed activity handles
	// speech recognition.
	initSpeakButton(res);
	
 	// The base call runs after all wiring; its return value is discarded and res is returned.
 	super.onCreateView(inflater, container, savedInstanceState);
	FontUtils.setRobotoFont(getActivity(),res);
    	return res;
	
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);
    	
    	// Any exception from reporting or binding is logged, not rethrown, so the screen still
    	// opens.
    	try {
    		Reporter.getInstance(getActivity()).reportEvent(new Event("PV-S300"));
        	ClientLog.i(LOG_TAG,"onCreate");

        	// When the host activity has no job runner service yet, only a debug line is logged
        	// and the category list is not filled from here.
        	bindJobRunnerService();
            					
                getMyActivity().reportPageviewGoogle(getMyActivity().getMyApplication().getReportProperties());
                getMyActivity().reportCheck("AddAccountActivity", getMyActivity().getMyApplication().getReportProperties());
        	    		    		
    	}catch (Exception e){    	
    		ClientLog.e(LOG_TAG, "Error!", e);
    	}
    }
    
    private void initSpeakButton(View res) {
	PackageManager pm = getActivity().getPackageManager();
	// Flag 0 queries every matching activity; an empty result means the device has no speech
	// recognizer.
	List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
		RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	View speakButton = res.findViewById(R.id.account_categories_speaker_icon);

	// If the layout lacks the speak button, neither branch touches anything.
	if (activities.size() != 0 && speakButton != null) {
	    speakButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    speakButtonClicked(v);
		}

	    });
	} else if (speakButton != null) {
	    // hide the button if feature not supported
	    speakButton.setVisibility(View.GONE);
	}
    }
    
	protected void bindJobRunnerService(){
		if (getMyActivity().getJobRunnerService() == null) { 
			ClientLog.d(LOG_TAG, "getJobRunnerService() == null");
		}
		else{
			ClientLog.d(LOG_TAG, "doOnServiceConnected for "+this);
			doOnServiceConnected(SERVICE_ID_JOB_RUNNER_SERVICE);
		}
	}	
	
	/**
	 * The service id is ignored; any call rebuilds the category list.
	 */
	protected void doOnServiceConnected(int serviceID) {
			
			bindList();
			
	}	

	private void bindList() {
    	
    	ClientLog.i(LOG_TAG,"bindList");
    	
		try {
			// A new adapter is made on each call, so repeated binds replace the rows rather than
			// append to them.
			ProviderListAdapter listAdapter = new ProviderListAdapter(getActivity());

			// Rows show in this order: Banks, Bills, Credit Cards, Investments, Insurance, Loans.
			// Each row carries its category id (e.g. "banks"), which onItemClick later reads back.
			listAdapter.addItem(new ListItemBean(OPTION_BANKS, "--Empty--", OPTION_BANKS_ID, getDrawable(R.drawable.add_bank),2));
			listAdapter.addItem(new ListItemBean(OPTION_BILLS, "--Empty--", OPTION_BILLS_ID, getDrawable(R.drawable.add_bills),2));
			listAdapter.addItem(new ListItemBean(OPTION_CREDIT, "--Empty--", OPTION_CREDIT_ID, getDrawable(R.drawable.add_credit),2));
			listAdapter.addItem(new ListItemBean(OPTION_INVESTMENTS, "--Empty--", OPTION_INVESTMENTS_ID, getDrawable(R.drawable.add_investments),2));
			listAdapter.addItem(new ListItemBean(OPTION_INSURANCE, "--Empty--", OPTION_INSURANCE_ID, getDrawable(R.drawable.add_insurance),2));
			listAdapter.addItem(new ListItemBean(OPTION_LOANS, "--Empty--", OPTION_LOANS_ID, getDrawable(R.drawable.add_loans),2));
			
			findViewInFragmentRootView(R.id.listLastDivider).setVisibility(View.VISIBLE);
			ListView listView = (ListView)findViewInFragmentRootView(R.id.list);
			listView.setVisibility(View.VISIBLE);
			// Row taps go to this fragment's onItemClick.
			listView.setOnItemClickListener(this);
			listView.setAdapter(listAdapter);						
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
    private Drawable getDrawable(int resID) {

		Drawable icon = getResources().getDrawable(resID);

		return icon;
	}

    public static Intent getCreationIntent(Context context) {
	return new Intent(context, PIAAccountCategories.class);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	ClientLog.i(LOG_TAG, "onItemClick");
	
	// Rows come from the ProviderListAdapter built in bindList, so each item is a ListItemBean
	// whose ID is a category id such as "credit_cards".
	ListItemBean selectedItem = (ListItemBean) adapterView.getItemAtPosition(position);

	String selectionId = selectedItem.getID();
	
	ClientLog.d(LOG_TAG, "selected category is " + selectionId);
	
	if (null != selectedItem) {
	    getMyActivity().reportEventGoogle( getScreenId(), selectedItem.getName(), "", 0);
	}

	// Opens the providers list filtered by category, with a null search pattern; onClick does the
	// reverse, passing a null category and a pattern.
	Intent intent = PIAProvidersListActivity.getCreationIntent(getActivity(), selectionId, null, true);
	getActivity().startActivity(intent);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
	
	boolean handled = false;
	
	// Only the ACTION_DOWN of Enter counts, so one press starts one search. Returning true
	// consumes it; other keys return false and still reach the text box.
	if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	    
	    ClientLog.i(LOG_TAG, "enter pressed");
		// Reuses the search-button handler, which reads the search box itself and ignores the view
		// passed in.
		onClick(view);
			
		ViewUtil.hideKeyboard(getActivity(), view);
		
		handled = true;
	}
	
	return handled;
	
    }

    @Override
    public void onClick(View view) {
	
	ClientLog.d(LOG_TAG, "search onClick started");
	getMyActivity().reportEventGoogle(getScreenId(), "Search", "", 0);
	
	EditText searchEditText = (EditText)findViewInFragmentRootView(R.id.searchBox);
	
	String pattern = searchEditText.getText().toString();
	
	ViewUtil.hideKeyboard(getActivity(), searchEditText);
	
	// Only an exact empty string triggers the toast; a whitespace-only entry such as " " is sent
	// as the pattern.
	if ("".equals(pattern)){
	    Toast.makeText(getActivity(),"Enter search criteria", Toast.LENGTH_LONG).show();
	} else {
	    Intent intent = PIAProvidersListActivity.getCreationIntent(getActivity(), null, pattern, true);
	    getActivity().startActivity(intent);
	}

    }
    
    @Override
    public String getScreenId() {
	return "/AddAccount/Main";
    }

    /** Called when the user clicks the Speak button */
	public void speakButtonClicked(View v) {
	    Reporter.getInstance(getActivity()).reportEvent(new Event("A-S300-SpeakClicked"));

	    startVoiceRecognitionActivity();
	}

	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		// Asking for a single result keeps only the recognizer's top transcription.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		startActivityForResult(intent, VOICE_SEARCH_REQUEST_CODE);
	}

	/**
	 * Handle the results from the voice recognition activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_SEARCH_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// The first match is written into the search box, then onClick runs the same search as
			// a typed query, including its report and empty check.
			if (null != matches && matches.size()>0) {
				String textFromSpeech = matches.get(0);
				
				EditText editText = (EditText)findViewInFragmentRootView(R.id.searchBox);
				editText.setText(textFromSpeech);
				
				onClick(editText);				
			}
		}

		// The base class receives every result, voice replies included.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
