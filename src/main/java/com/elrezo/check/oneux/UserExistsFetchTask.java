/*
 * A background Task that encrypts the given user-exists value and sends it through
 * APIManager.userExists, with callbacks posted to the activity's handler. The inner ServiceCaller
 * logs the outcome and reports a success or failure event. It then stores the outcome with
 * setTaskResult, so the task's result is set only once the call returns, not when run exits.
 */
package com.elrezo.check.oneux;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.manager.APIManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.services.backgroundTasksExecution.FailureTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.SuccessTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.Task;

public class UserExistsFetchTask extends Task {

	protected static final String LOG_TAG = "UserExistsPreFetch";

	private String _userExists;
	
	private AbstractActivity _activity;
	
	public UserExistsFetchTask(AbstractActivity activity, String userExists) {
		_activity = activity;
		_userExists = userExists;
	}

	@Override
	public void run() {
		
		ServiceCaller<String> innerCaller = new ServiceCaller<String>() {

			@Override
			public void success(String result) {
				ClientLog.i(LOG_TAG, "run success");
				Reporter.getInstance(_activity).reportEvent(new Event("A-S7Track-BackGround-Success"));
				// The raw response string is wrapped unchanged as the success result.
				setTaskResult(new SuccessTaskResult(result));
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "run failure description " + description);
				Event event = new Event("A-S7Track-BackGround-Failure");
				// The failure description is attached to the event so reports show the cause, and
				// it is kept again in the FailureTaskResult.
				event.addSubEventParam("description", description);
				Reporter.getInstance(_activity).reportEvent(event);
				setTaskResult(new FailureTaskResult(data, description));
			}
		};

		// The parameter is encrypted with AsymetricParamEncryptor before the request is made; only
		// the encrypted form is sent.
		String encrypt = AsymetricParamEncryptor.getInstance(_activity).encrypt(_userExists);
		APIManager.getInstance(_activity).userExists(_activity.getHandler(), encrypt, innerCaller);
	}

}
