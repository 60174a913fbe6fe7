/*
 * For any dialog button, ends the CardIOActivity through finishActivityWithError with code 0 and
 * no data.
 */
package io.card.payment;

import android.content.DialogInterface;

final class ScanDialogClickListener implements DialogInterface.OnClickListener {

	private CardIOActivity _activity;

	ScanDialogClickListener(CardIOActivity activity) {
		this._activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		_activity.finishActivityWithError(0, null);
	}
}
