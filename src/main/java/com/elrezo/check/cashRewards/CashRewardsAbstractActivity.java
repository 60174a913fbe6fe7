/*
 * Base for cash-rewards web screens that adds an info menu item opening a customer-support panel,
 * whose state CashRewardsUtils holds. The home button and the back key both close that panel first
 * when it is visible. Only when it is hidden do they fall through to normal back navigation, and
 * the home button also requires isBackEnabled. Subclasses must supply reportHelpClicked.
 */
package com.elrezo.check.cashRewards;

import android.database.ContentObserver;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractWebActivity;

import java.util.List;

public abstract class CashRewardsAbstractActivity extends PIAAbstractWebActivity {
	private static final String LOG_TAG = "CashRewardsAbstractActivity";
	
	@Override
	protected void onResume() {
		// The support panel is set up with the configurable support URL before the parent's resume
		// logic runs.
		CashRewardsUtils.setUpCustomerSupport(this, ReplacableText.CASH_REWARDS_CUSTOMER_SUPPORT_URL.getText());
		super.onResume();
	}
	
	@Override
    public boolean doOnCreateOptionsMenu(Menu menu) {
    	ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.cash_reward,  menu);
        // Sets full opacity on a freshly fetched info drawable; this method assigns it to no menu
        // item.
        Drawable originIcon = getResources().getDrawable(R.drawable.actionbar_info);
        originIcon.setAlpha(255);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handeled = true;
		switch (item.getItemId()) {
	    case R.id.cash_reward_menu_info:
	    	// Opens the panel only if it is not already showing, and dims the icon to alpha 100 of
	    	// 255 while it is open.
	    	if (!CashRewardsUtils.isCustomerSupportvisible()) {
	    		Drawable originIcon = getResources().getDrawable(R.drawable.actionbar_info);
	    		originIcon.setAlpha(100);
	    		item.setIcon(originIcon);
	    		CashRewardsUtils.showCustomerSupport(this);
	    	}
	    	break;
	    case android.R.id.home:
	    	if (CashRewardsUtils.isCustomerSupportvisible()) {
				CashRewardsUtils.closeCustomerSupport(this);
			} else if (isBackEnabled()) {
				super.onBackPressed();
			}
	    	break;
	    default:
	        // Unknown items are passed to the parent, but this method still returns false for
	        // them.
	        super.onOptionsItemSelected(item);
	        handeled = false;
	        break;
		}
		
		return handeled;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// Returns null, meaning this base class registers no observers.
		return null;
	}

	@Override
	public String getScreenId() {
		return null;
	}

	abstract public void reportHelpClicked();

	@Override
	public void onBackPressed() {
		if (CashRewardsUtils.isCustomerSupportvisible()) {
			CashRewardsUtils.closeCustomerSupport(this);
		} else {
			super.onBackPressed();
		}
	}
}
