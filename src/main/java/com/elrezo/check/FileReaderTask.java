/*
 * Reads a file from the app's private storage on a background thread and hands its content to a
 * ServiceCaller on the UI thread. The constructor stores the activity and the caller,
 * doInBackground reads the file named by the first parameter, and onPostExecute delivers the text.
 */
package com.elrezo.check;

import android.app.Activity;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;

import java.io.FileInputStream;

public class FileReaderTask extends AsyncTask<String, Void, String> {

	private static final String LOG_TAG = "FileReaderTask";

	ServiceCaller _caller;
	
	private Activity _context;

	public FileReaderTask(final Activity context, final ServiceCaller caller) {
		
		_context = context;
		_caller =  caller;

	}

	@Override
	protected String doInBackground(String... params) {

		final StringBuffer strContent = new StringBuffer("");


		try {
			final FileInputStream fin = _context.openFileInput(params[0]);
			
			int ch;
			while ((ch = fin.read()) != -1) {
				// Each byte is widened to one char in the range 0 to 255, with no character
				// decoding.
				strContent.append((char) ch);
			}
			fin.close();
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}

		return strContent.toString();
	}

	@Override
	protected void onPostExecute(String strContent) {
		
		ClientLog.d(LOG_TAG, "onPostExecute with " + strContent);
		
		// Always reports through success, even when reading failed.
		_caller.success(strContent);
	}
}
