/*
 * Base for the manual bill property screens. After base creation it titles the screen "Edit Bill"
 * when the "manualBillMode" extra equals "edit", and "Add Account" otherwise, including when the
 * extra is missing. Promotions are turned off in a final override, and the options menu hook
 * returns true without adding items.
 */
package com.elrezo.check.data.accounts.manual;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.elrezo.check.activities.PIAAbstractActivity;

public abstract class PIAManualBillPropertyAbstractActivity extends PIAAbstractActivity {


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		if (isEditMode()){
			setTitle("Edit Bill");
		}else{
			setTitle("Add Account");
		}
	}

	
	private boolean isEditMode(){
		boolean result = false;
		String manualBillMode = getIntent().getStringExtra("manualBillMode");
		if (manualBillMode!= null && manualBillMode.equals("edit")){
			result= true;
		}	
		return result;
	}
	
	
	@Override
	protected final boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
