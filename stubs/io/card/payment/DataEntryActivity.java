/*
 * Stand-in for card.io's DataEntryActivity (the card form of a camera card scanner, not on this
 * device): it shows no form and ends at once with the entry-canceled result and no card.
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class DataEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(CardIOActivity.RESULT_ENTRY_CANCELED);
		finish();
	}
}
