/*
 * Holds one prepared landmine (an intent, a Dialog or a DialogFragment plus a should-show flag)
 * and displays it on request. A static flag shared by all instances lets at most one non-forced
 * landmine be shown until other code calls setIsShowing(false). Each show that passes the gate
 * also removes the landmine from the cached web landmine list.
 */
package com.elrezo.check.landmine;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.marketing.MarketingLandMineBean;

import java.util.List;

public class LandMineIntentBean {
	
	private boolean _shouldShow							= false;
	private Intent _intent								= null;
	private Dialog _dialog								= null;
	private DialogFragment _dialogFragment				= null;
	private MarketingLandMineBean _currentLandMine		= null;
	/**
	 * Static, so it is shared by every instance: once any landmine is shown, later non-forced show
	 * calls do nothing until setIsShowing(false) clears it.
	 */
	private static boolean _isShowing					= false;
	
	public static void setIsShowing(boolean isShowing) {
		_isShowing = isShowing;
	}
	
	public boolean isShouldShow() {
		return _shouldShow;
	}
	public void setShouldShow(boolean shouldShow) {
		this._shouldShow = shouldShow;
	}
	public Intent getIntent() {
		return _intent;
	}
	public void setIntent(Intent intent) {
		this._intent = intent;
	}
	public Dialog getDialog() {
		return _dialog;
	}
	public void setDialog(Dialog dialog) {
		this._dialog = dialog;
	}
	public DialogFragment getDialogFragment() {
		return _dialogFragment;
	}
	public void setDialogFragment(DialogFragment _dialogFragment) {
		this._dialogFragment = _dialogFragment;
	}
	public LandMineIntentBean(MarketingLandMineBean landMineBean) {
		setCurrentLandMine(landMineBean);
	}
	/**
	 * forceShow bypasses both shouldShow and the shared flag; the first non-null target is used,
	 * in the order intent, dialog, fragment.
	 */
	public void show(AbstractActivity context, boolean forceShow) {
		Intent intent				= this.getIntent();
		Dialog dialog				= this.getDialog();
		DialogFragment dialogFrag	= this.getDialogFragment();
		if ( forceShow || (this.isShouldShow() && !_isShowing)) {
			_isShowing = true;
			if (intent != null) {
				context.startActivity(intent);
			} else if (dialog != null) {
				dialog.show();
			} else if (dialogFrag != null) {
				// The fragment tag is the landmine's name, so this path needs the current landmine
				// set, which the constructor does.
				dialogFrag.show(context.getSupportFragmentManager(), getCurrentLandMine().getName());
			}
			else {
				// Nothing was available to display, so the shared flag is cleared again and does
				// not block the next landmine.
				_isShowing = false;
			}
			
			// Remove this landmine from the cached web landmines.
			List<MarketingLandMineBean> landMines =
					(List<MarketingLandMineBean>)DataProvider.getInstance(context).
					getCachedData(Urls.LAND_MINES_ONLY_FROM_WEB);
			
			// This removal runs whenever the gate passed, including the nothing-to-display case;
			// List.remove drops the first element equal to this landmine.
			MarketingLandMineBean currLandMine = getCurrentLandMine();

			if (landMines != null && currLandMine != null) {
				landMines.remove(currLandMine);
			}
		}
	}

	public MarketingLandMineBean getCurrentLandMine() {
		return _currentLandMine;
	}

	public void setCurrentLandMine(MarketingLandMineBean currentLandMine) {
		this._currentLandMine = currentLandMine;
	}
	
	
}
