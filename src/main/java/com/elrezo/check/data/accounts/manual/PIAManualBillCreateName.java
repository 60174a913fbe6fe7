/*
 * Lets the user type or pick a name for a manual bill and returns it as the BILL_NAME_EXTRA
 * result. On creation it fills the entry from the "exisVal" extra and watches the bills summary
 * URI. Each load, at start and on every change, rebuilds a map from manual bill titles to account
 * IDs. A chosen name must pass a character check and then a duplicate check against that map. A
 * duplicate opens a dialog whose Edit button loads the existing bill and opens its edit screen.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PIAManualBillCreateName extends PIAManualBillPropertyAbstractActivity implements View.OnKeyListener { 
	private static final String LOG_TAG = "PIAManualBillCreateName";
	public static final String BILL_NAME_EXTRA = "billNameExtra";
	/**
	 * Null until a bills load succeeds with non-null data; while null, validate accepts every
	 * name.
	 */
	private Map<String, String> name_to_ID_map = null;
	ContentObserver _observer;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		try{
			setContentView(R.layout.create_bill_name_layout);
			
			findViewById(R.id.createNameLayout).setVisibility(View.GONE);
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
			
			// The parent class sets the title from the "manualBillMode" extra, so that extra must
			// be in the intent before creation.
			super.doOnCreate(savedInstanceState);
			EditText et = (EditText) findViewById(R.id.manualNameEntry);		
			et.setOnKeyListener(this);
			
			String existingVal = getIntent().getStringExtra("exisVal");
			et.setText(existingVal);
			
			_observer = new ContentObserver(getHandler()){
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d(LOG_TAG, "ALL_BILLS_SUMMARY_URI onChange started");
					getBillsList();					
				}
			};
			
			// With notifyForDescendants false, only changes to this exact URI trigger a reload.
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, false, _observer);
			getBillsList();
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	 /** 
	  * Hides the keyboard when the home button is selected.
	  */ 
	 @Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()){
		 case android.R.id.home:
			 EditText et = (EditText) findViewById(R.id.manualNameEntry);
			 ViewUtil.hideKeyboard(this, et);
			 break;
		 }
	     return super.onOptionsItemSelected(item);
	 }   
	

	private void getBillsList() {
		ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
			@Override
			public void success(BillsBean data) {
				ClientLog.d(LOG_TAG, "recieved success from get bills list");
				// With null data the map keeps its previous contents, but the form is still shown.
				if (data == null){
					ClientLog.d(LOG_TAG, "recieved data=null from get bills list");
				}
				else{
					List<BillBean> list = data.getBillsList();
					processList(list);
				}
				
				findViewById(R.id.createNameLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.d(LOG_TAG, "recieved failed  from get bills list " + description);
				findViewById(R.id.createNameLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
			}
		};

		DataProvider.getInstance(this).getData(Urls.BILLS, caller, false);
	}
	
	/**
	 * Keeps only bills whose manual flag parses as "true" in any case; a null flag counts as
	 * false. For repeated titles the last account ID wins, and a null list throws.
	 */
	protected void processList(List<BillBean> list) {
		Map<String, String> result = new HashMap<String, String>();
		for (BillBean bean:list){
			if(Boolean.parseBoolean(bean.getManual()))
				result.put(bean.getTitle(), bean.getAccountID());
		}
		setName_to_ID_map(result);
	}





	/**
	 * A mode of "edit" changes the title and lets the bill keep its own name in validate.
	 */
	public static Intent  getCreationIntent(Activity context, String exisVal, String mode) {
		Intent intent = new Intent(context, PIAManualBillCreateName.class);
		intent.putExtra("exisVal", exisVal);
		intent.putExtra("manualBillMode", mode);
		return intent;
	}
	
	
	/**
	 * The add button reads the typed entry. Any other view must be a ViewGroup whose first child
	 * is a TextView, because these casts run outside the try.
	 */
	public void handleOnClick(View view) {
		ClientLog.d(LOG_TAG, "handleOnClick started");
		String value;
		if (view.getId()== R.id.addManualBtn){
			EditText billNameView = (EditText)findViewById(R.id.manualNameEntry);
			value = billNameView.getText().toString();
		}			
		else{
			ViewGroup group = (ViewGroup)view;
			TextView valueView = (TextView)group.getChildAt(0);					
			value = valueView.getText().toString();
			ClientLog.d(LOG_TAG, "value=" + value);
			// Only names picked from a row are reported as an event.
			reportEventGoogle(getScreenId(), value, "", 0);
		}
			
		try {
			setBillName(value);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
	}
	
	private void setBillName(String value){
		// The character check runs first; the duplicate check runs only on names that pass it.
		final String validateMsg = validateChars(value);
		if (validateMsg != null){
			Toast.makeText(this, validateMsg, Toast.LENGTH_LONG).show();
		}else if (validate(value)){			
			Intent intent = new Intent();
			intent.putExtra(BILL_NAME_EXTRA, value);
			setResult(PIAAddManualBillFragment.RESULT_ADDED_MANUAL_BILL_PROP, intent);
			
			ViewUtil.hideKeyboard(this, findViewById(R.id.manualNameEntry));

			finish();			
		}else{
			String title = "Name Matches Existing Bill";
			String body = "You have alerady added a bill called \""+value+"\". You can edit that bill or modify the name of your new bill.";
			
			// The account ID is looked up now and captured, so the Edit button uses the match
			// found at this moment.
			final String accountID = getName_to_ID_map().get(value);
			
			final PIAManualBillCreateName activity = this;
			
			
			AlertDialog ad=new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert)
			.setTitle(title).setMessage(body)
			.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				ServiceCaller<ManualBillBean> caller = new ServiceCaller<ManualBillBean>() {
					@Override
					public void success(ManualBillBean data) {
						ClientLog.d(LOG_TAG, "receives success from get details");
						// The existing bill opens in "edit" mode. This screen then finishes
						// without setResult, so the caller gets the default canceled result.
						Intent intent = PIAAddManualBillFragment.getCreationIntent(activity, data, "edit");
						startActivity(intent);
						
						ViewUtil.hideKeyboard(activity, findViewById(R.id.manualNameEntry));
						
						finish();
					}

					@Override
					public void failure(Object data, String description) {
						ClientLog.e(LOG_TAG, "Error! " + description);
						Toast.makeText(activity, "Unable to load the bill details. Please try again.", Toast.LENGTH_LONG).show();
					}
				};
				
				Uri url = PIAManualBillDetailsActivity.getUrl(accountID);
				DataProvider.getInstance(PIAManualBillCreateName.this).getDataFromWeb(url, caller);
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (dialog != null){
						dialog.cancel();
					}
				}
			}).create();			
			
			ad.show();
		}
	}
	

	
	/**
	 * Validate that the name doesn't already exist in the user's list of bills
	 * @param value - the new value to check is the name already exists
	 * @return - false if exists and true if does not exits
	 */
	private boolean validate(String value) {
		// Rejects a name only when it is in the map and is not the bill's own name. In "edit" mode
		// with exisVal "Rent", the value "Rent" passes; in add mode it fails if a manual bill is
		// titled "Rent".
		boolean result = true;
		
		if (getName_to_ID_map() == null)
			ClientLog.d(LOG_TAG, "getName_to_ID_map() == null");
		else{
			Set<String> names = getName_to_ID_map().keySet();
		
			boolean ownName = "edit".equals(getIntent().getStringExtra("manualBillMode"))
					&& value.equals(getIntent().getStringExtra("exisVal"));
			if (names.contains(value) && !ownName)
				result =  false;
		}
		return result;
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {		
		try {
			// Only the Enter key-down is consumed; the matching key-up falls through and returns
			// false. The cast is valid because this listener is attached only to manualNameEntry.
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				ClientLog.i(LOG_TAG, "enter pressed");
				ViewUtil.hideKeyboard(this, v);
				EditText billNameView = (EditText)v;
				setBillName(billNameView.getText().toString());
				return true;
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		return false;
	}

	
	private String validateChars(String billName) {
		String result = null;
		
		boolean result_InvalidChar = false;
		boolean result_emptySpaces = false;
		
		// Rejects any of 13 characters: < > # % " ' ( ) ; : + - &.
		if (billName.contains("<") || billName.contains(">") || billName.contains("#") || billName.contains("%") || 
				billName.contains("\"") || billName.contains("'") || billName.contains("(") || billName.contains(")") || 
				billName.contains(";") || billName.contains(":") || billName.contains("+") || billName.contains("-") ||
				billName.contains("&")){
			result_InvalidChar = true;
		}
			
		// Removes only plain spaces, so "   " or "" gives length 0 and fails, while a tab counts
		// as content.
		if (billName.replace(" ", "").length() == 0)
			result_emptySpaces = true;
		
		// The invalid-character message takes precedence; null means the name passed both checks.
		if (result_InvalidChar){
			 result = "Bill name: < > # % \" ' () ; : + - and & characters are not allowed";
			}else if (result_emptySpaces){
				result = "Bill name can not contain spaces only";
			}
		
		return result;
	}

	public void setName_to_ID_map(Map<String, String> name_to_ID_map) {
		this.name_to_ID_map = name_to_ID_map;
	}

	public Map<String, String> getName_to_ID_map() {
		return name_to_ID_map;
	}
	@Override
	public String getScreenId() {
		return "/ManualBills/BillName";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		// The list holds the single observer, which is null if doOnCreate threw before creating
		// it.
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_observer);
		return result;
	}
}
