/*
 * Builds header views for the accounts list. The name "dummy" yields an add-account row instead of
 * a category header, and that row shows the empty-list text only when the empty flag is set. Any
 * other name yields a header with the name in upper case and an icon chosen by keywords in the
 * name.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.replaceableText.ReplacableText;

public class AccountsHeaderViewController extends HeaderViewController {
    
    Activity _activity;
    String _name;
    boolean _isEmptyList;
    
    public AccountsHeaderViewController(Activity activity, String name) {
       _activity = activity;
       _name = name;
       // The two-argument form treats the list as not empty.
       _isEmptyList = false;
    }
    
    public AccountsHeaderViewController(Activity activity, String name, boolean isEmptyList) {
    	_activity = activity;
    	_name = name;
    	_isEmptyList = isEmptyList;
    }
    
    @Override
    public View getHeaderView()
    {
    	View view;
    	// The comparison with "dummy" is case-sensitive.
    	if(!getName().equals("dummy")) {
    		view = _activity.getLayoutInflater().inflate(R.layout.account_header_list_layout, null);
    		TextView textView = (TextView)view.findViewById(R.id.titleName);
    		textView.setText(_name.toUpperCase());
        
    		ImageView image = (ImageView)view.findViewById(R.id.categoryImage);
    		image.setImageDrawable(getDrawable());
    	}
    	else {
    		view = _activity.getLayoutInflater().inflate(R.layout.add_account_list_item, null);
    		TextView textView = (TextView)view.findViewById(R.id.emptyListTextView);
    		if(!_isEmptyList) {
    			// INVISIBLE keeps the text view's space in the layout, unlike GONE.
    			textView.setVisibility(View.INVISIBLE);
    		}
    		else {
    			textView.setVisibility(View.VISIBLE);
    			// The empty-list message comes from ReplacableText rather than a string resource.
    			String addAccountText = ReplacableText.ACCOUNT_LIST_EMPTY_TEXT.getText();
    			textView.setText(addAccountText);
    		}
    	}
    	return view;
    }

	@Override
	public String getName() {
		return _name;
	}
	
	/**
	 * Keywords are matched on the lower-cased name in a fixed order, and the first match wins;
	 * "Finance & Bills" gets the finance icon because finance is tested first, and a name with no
	 * keyword falls back to finance.
	 */
	private Drawable getDrawable(){
		int imageResId = R.drawable.finance; //default

		if(_name.toLowerCase().contains("finance")){
			imageResId = R.drawable.finance;
		} else if(_name.toLowerCase().contains("bills") || _name.toLowerCase().contains("utilities")){
			imageResId = R.drawable.bills_and_utils;
		} else if(_name.toLowerCase().contains("travel")){
			imageResId = R.drawable.travel;
		} else if(_name.toLowerCase().contains("social")){
			imageResId = R.drawable.social;
		} else if(_name.toLowerCase().contains("shopping")){
			imageResId = R.drawable.shopping;
		}

		// Resources.getDrawable(int) loads the chosen icon without a theme argument.
		return _activity.getResources().getDrawable(imageResId);
	}

}
