/*
 * Overwrites an app-private file, named by an intent extra, with the bundled "sorry.pdf" asset,
 * then finishes at once. The file is replaced in content, not removed. getCreationIntent builds
 * the launching intent with the file name and FLAG_ACTIVITY_NEW_TASK, so it can be started from a
 * context that is not an activity. Any IOException is swallowed, and finish runs in every case.
 */
package com.elrezo.android.fileCabinet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.elrezo.android.ClientLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDeletionActivity extends Activity {

	private static final String LOG_TAG = "StatementDelationActivity";

	public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";

	public FileDeletionActivity() {

	}
	
	// Overwrites the named file with the bundled placeholder PDF, then finishes.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientLog.d(LOG_TAG,"onCreate");
		AssetManager mg = getAssets();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			final String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
			// MODE_PRIVATE truncates an existing file, so the old contents are gone as soon as
			// this open succeeds.
			fos = openFileOutput(fileName ,MODE_PRIVATE);
			is = mg.open("sorry.pdf");
			byte[] data = new byte[4096];
			int read = 0;
			// The asset is copied in chunks of up to 4096 bytes until read returns -1. A
			// 10000-byte asset is written as 4096, 4096 and 1808 bytes.
			while ((read = is.read(data)) != -1)
			{
				fos.write(data, 0, read);
			}
			ClientLog.d(LOG_TAG,"file "+fileName+" deleted");
		} catch (IOException e) {

		}
		finally {
			try {if (is != null) is.close();} catch (IOException e) {}
			try {if (fos != null) fos.close();} catch (IOException e) {}
			// finish is inside finally, so the activity closes even when opening or copying fails.
			finish();
		}
	}

	public static  Intent getCreationIntent(final Context context,final String fileName)
	{
		Intent intent = new Intent(context, FileDeletionActivity.class);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

}
