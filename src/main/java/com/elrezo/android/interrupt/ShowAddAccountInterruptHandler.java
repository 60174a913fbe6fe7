/*
 * Opens the providers list for adding an account in one category. doInterrupt reads the category
 * query parameter, starts PIAProvidersListActivity with it, a null argument and true, then reports
 * the URL as handled.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;

public class ShowAddAccountInterruptHandler extends InterruptHandler
{
	public static final String URL = "/interupt/addCategoryAccount";
	private static final ShowAddAccountInterruptHandler instance = new ShowAddAccountInterruptHandler();
	

	private ShowAddAccountInterruptHandler()
	{
		
	}

	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url)
	{
		Uri path = Uri.parse(url);
		// A missing category parameter yields null, which is passed on unchanged.
		String categoryName = path.getQueryParameter("category");
		Intent intent = PIAProvidersListActivity.getCreationIntent(abstractActivity, categoryName, null, true);
        abstractActivity.startActivity(intent);                
		
		return true;
	}

	@Override
	public String getUrl() 
	{
		return URL;
	}

	public static ShowAddAccountInterruptHandler getInstance()
	{
		return instance;
	}
}
