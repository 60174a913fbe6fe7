/*
 * Stand-in for card.io's CardIOActivity (a camera card scanner, not on this device): it can't
 * read a card, and when started it ends at once with the entry-canceled result and no card.
 * The short member names are those that the card.io files in src/main/java use.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class CardIOActivity extends Activity {

	public static final int RESULT_CARD_INFO = RESULT_FIRST_USER + 13274383;

	public static final int RESULT_ENTRY_CANCELED = RESULT_FIRST_USER + 13274384;

	/** Request code of the data entry screen. */
	static final int e = 10;

	/** Image of the last card found; none without a camera. */
	static Bitmap a;

	/** Camera overlay; none without a camera. */
	Overlay g;

	/** Card found by the scan; none without a camera. */
	CreditCard j;

	interface Overlay {

		void b();

		Bitmap a();
	}

	public static boolean canReadCardWithCamera() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishActivityWithError(0, null);
	}

	void a(CreditCard card) {
		j = card;
	}

	/**
	 * Ends the activity without a card: the result is entry-canceled, with data as its intent.
	 */
	void finishActivityWithError(int error, Intent data) {
		setResult(RESULT_ENTRY_CANCELED, data);
		finish();
	}
}
