/*
 * Leaves fullscreen mode on the CardIOActivity window and starts DataEntryActivity for a result,
 * passing the activity's j as the scanResult extra when it is set, plus all extras of the
 * activity's own intent.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class DataEntryLauncher implements Runnable {

	private CardIOActivity _activity;

	DataEntryLauncher(CardIOActivity activity) {
		this._activity = activity;
	}

	@Override
	public final void run() {
		_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		Intent intent = new Intent(
				_activity, DataEntryActivity.class);
		if (_activity.g != null) {
			_activity.g.b();
			if ((CardIOActivity.a != null)
					&& (!CardIOActivity.a.isRecycled()))
				CardIOActivity.a.recycle();
			CardIOActivity.a = _activity.g.a();
		}
		if (_activity.j != null) {
			intent.putExtra("io.card.payment.scanResult",
					_activity.j);
			_activity.a(null);
		}
		// These extras are added after scanResult, so a same-named extra in the launching intent
		// would replace it.
		intent.putExtras(_activity.getIntent());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_activity.startActivityForResult(intent,
				CardIOActivity.e);
	}
}
