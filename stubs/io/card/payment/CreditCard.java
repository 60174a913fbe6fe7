/*
 * Stand-in for card.io's CreditCard (the card that a camera card scanner reads; no scanner on this
 * device): the card data and its expiry check.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {

	public String cardNumber;

	public int expiryMonth;

	public int expiryYear;

	public String cvv;

	/**
	 * True when the month is 1 to 12 and the card does not expire before the current month.
	 */
	public boolean isExpiryValid() {
		if (expiryMonth < 1 || expiryMonth > 12)
			return false;
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		return expiryYear > year || (expiryYear == year && expiryMonth >= now.get(Calendar.MONTH) + 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
		dest.writeString(cvv);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {

		public CreditCard createFromParcel(Parcel in) {
			CreditCard card = new CreditCard();
			card.cardNumber = in.readString();
			card.expiryMonth = in.readInt();
			card.expiryYear = in.readInt();
			card.cvv = in.readString();
			return card;
		}

		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
