/*
 * Writes lists to a private app file on a background thread, each list's toString output wrapped
 * in '#' markers. The file name is fixed in the constructor, and each execute call replaces the
 * file's earlier content.
 */
package com.elrezo.check;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;

import java.io.FileOutputStream;
import java.util.List;

public class FileWriterTask extends AsyncTask<List<?>, Void, Void> {

	private static final String LOG_TAG = "FileWriterTask";

	Activity _context;

	String _fileName;

	public FileWriterTask(final Activity context, String fileName) {

		_context = context;
		_fileName = fileName;
	}

	@Override
	protected Void doInBackground(List<?>... beans) {

		try {
			ClientLog.d(LOG_TAG, "going to write to " + _fileName);
			// MODE_PRIVATE truncates any existing file with this name.
			final FileOutputStream fileOutput = _context.openFileOutput(_fileName, Context.MODE_PRIVATE);

			for (List<?> bean : beans) {

				// For example, lists [a] and [b] are written as "#[a]##[b]#", one after the other.
				final String toSave = "#" + bean.toString() + "#";
				// Encodes with the platform's default charset.
				final byte[] buf = toSave.getBytes();
				
				for (int i = 0; i < buf.length; i++) {
					fileOutput.write(buf[i]);
				}
			}
			fileOutput.close();
		} catch (Exception e) {
			// Errors are logged only; the task still returns null.
			ClientLog.e(LOG_TAG, "Error!", e);
			e.printStackTrace();
		}

		return null;
	}
}
