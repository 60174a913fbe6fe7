package com.elrezo.check.data.accounts.refresh;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.manager.RefreshManager;

import java.util.List;

/**
 * A refresh manager that never reports a need to update
 */
public class NoUpdateRefreshManager extends RefreshManager {

	public NoUpdateRefreshManager(CheckApplication checkApplication) {
		super(checkApplication);
	}

	/**
	 * Ignores the list, whether null, empty or full, and always answers false.
	 */
	@Override
	protected boolean isNeedToUpdate(List<String> orderedAccountsList) {
		return false;
	}

}
