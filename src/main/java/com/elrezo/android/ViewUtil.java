package com.elrezo.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;

import com.elrezo.R;
import com.elrezo.check.billpay.BillRenderUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ViewUtil {

	private static final String LOG_TAG = "ViewUtil";

	public static void hideKeyboard(Context context, View view) {
		ClientLog.d(LOG_TAG, "hideKeyboard from " + context);

		if (view == null || context == null) {
			ClientLog.e(LOG_TAG, "hideKeyboard call with a null view");
		} else {
			IBinder binder = view.getWindowToken();
			InputMethodManager mgr = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(binder, 0);
		}
	}

	/***
	 * Completely hides the Soft Keyboard. Use this for fragment support.
	 * 
	 * @param fragment
	 * 
	 */

	public static void hideKeyboard(Fragment fragment) {
		if (fragment != null) {
			hideKeyboard(fragment.getActivity(), fragment.getView());
		}
	}

	public static Drawable makeRoundCorners(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		BitmapDrawable bmDr = (BitmapDrawable) drawable;
		Bitmap bm = bmDr.getBitmap();
		Bitmap rndBitmap = getRoundedCornerBitmap(bm);
		return new BitmapDrawable(rndBitmap);
	} // makeRoundCorners()

	/**
	 * Draws an opaque rounded rectangle with a 12 pixel radius, then draws the bitmap with SRC_IN.
	 * Source pixels are kept only where that rectangle was drawn, so the corners of the ARGB_8888
	 * output stay transparent. Only the alpha of the paint color matters.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	} // getRoundedCornerBitmap()

	public static void showKeyboard(Context context, View view) {
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static void showKeyboard2(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * The +0.5 rounds positive results to the nearest pixel. For example, 3dp at density 1.5 gives
	 * 4.5 + 0.5 = 5 pixels.
	 */
	public static int dpToPixels(Context context, int dp) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale + 0.5f);
	}

	
	
	/**
	 * converts pixels to dp using the device's density dpi
	 * @param context - the context
	 * @param px - the pixel size
	 * @return the size in dp
	 */
	public static float pixelsToDp(Context context, float px) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		//Convert the pixels to dps, based on the density dpi
		return px / (metrics.densityDpi / 160f);
    }

	/**
	 * Returns defualtRes unchanged for null or unparsable input. Otherwise it returns two
	 * decimals: "5" gives "5.00" and "5.456" gives "5.46".
	 */
	public static String formatForTransaction(String numstr, String defualtRes) {

		ClientLog.d(LOG_TAG, "formatForTransaction with " + numstr);

		if (numstr != null) {
			double num = 0.0;
			try {
				num = Double.parseDouble(numstr);
			} catch (NumberFormatException e) {
				ClientLog.d(LOG_TAG, "Error!", e);
				return defualtRes;
			}
			// Whole numbers within int range skip DecimalFormat and just get ".00" appended.
			if (num == (int) num) {
				defualtRes = (int) num + ".00";
			} else {

				DecimalFormat df = new DecimalFormat("#0.00",
						new DecimalFormatSymbols(Locale.US));
				defualtRes = df.format(num);
			}
		}
		return defualtRes;
	}

	public static String formatForManualBills(String numstr) {

		ClientLog.d(LOG_TAG, "formatForManualBills with " + numstr);

		String res = "";
		if (numstr == null)
			return res;
		double num = 0.0;
		try {
			// strip thousands separators, for example - amount is more then 999 dollar
			num = Double.parseDouble(numstr.replace(",", ""));
		} catch (NumberFormatException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			return res;
		}
		res = numstr;
		// The exact text "0.00" is returned as given. Any other parsable amount, commas already
		// removed, goes through BillRenderUtils.
		if (!numstr.equals("0.00")) {
			res = BillRenderUtils.formatDisplayValue(new Double(num));
		}

		return res;
	}

	public static String formatCurrencyValue(String value, String currencySign) {
		return formatCurrencyValue(value, currencySign, null);
	}

	/**
	 * Null becomes "--" with no sign. Text equal to "n/a", in any case, is returned unchanged.
	 * Unparsable text gets the sign prefixed to it as is.
	 */
	public static String formatCurrencyValue(String value, String currencySign, String pattern) {
		if (value == null) {
			value = "--";

		} else {
			try {
				if (value.toLowerCase().equals("n/a"))
					return value;
				double dValue = Double.parseDouble(value);
				DecimalFormat formatter = null;
				// The default pattern has no fraction digits, so amounts round to whole numbers.
				// For example, "1234.6" with "$" gives "$1,235".
				if (pattern == null) {
					formatter = new DecimalFormat("###,###",
							new DecimalFormatSymbols(Locale.US));
				} else {
					formatter = new DecimalFormat(pattern,
							new DecimalFormatSymbols(Locale.US));
				}
				String roundNumber = formatter.format(dValue);
				if (dValue >= 0) {
					value = currencySign + roundNumber;
				} else {
					// For negatives the minus goes before the currency sign: "-50" gives "-$50".
					value = "-" + currencySign + formatter.format(Math.abs(dValue));
				}

			} catch (NumberFormatException e) {
				ClientLog.e(LOG_TAG, "NumberFormatException! value=" + value + " currency="
						+ currencySign);
				// put the currency sign before the value
				value = currencySign + value;
			}
		}
		return value;
	}

	/***
	 * 
	 * If value is negative, it will show as negative with correct sign before
	 * the value and the "-" sign will be before the currency sign.
	 * 
	 * @param value
	 * @param currencySign
	 * @param pattern
	 * @return the formatted value
	 */
	public static String formatCurrencyValueForPayments(String value,
			String currencySign, String pattern) {

		// Null or empty input gives "". Only the trimmed text is compared to "N/A",
		// case-sensitively, but the untrimmed value is what is returned.
		if (TextUtils.isEmpty(value)) {
			return "";
		}

		String v = value.trim();
		if ("N/A".equals(v)) {
			return value;
		}

		// Unparsable text is not caught here, so NumberFormatException reaches the caller.
		double dValue = Double.parseDouble(value);
		double adValue = Math.abs(dValue);

		DecimalFormat formatter = null;
		if (pattern == null) {
			formatter = new DecimalFormat("###,###",
					new DecimalFormatSymbols(Locale.US));
		} else {
			formatter = new DecimalFormat(pattern, new DecimalFormatSymbols(
					Locale.US));
		}

		String roundNumber = formatter.format(adValue);
		if (dValue >= 0) {
			value = currencySign + roundNumber;
		} else {

			value = "-" + currencySign + roundNumber;
		}

		return value;
	}

	/**
	 * Check the given view and if it's enabled the method will disabled it for
	 * the given time and return true
	 * 
	 * @param view
	 *            the view needed to disable
	 * @param miliSecToDisable
	 *            the amount of time to disable it in miliseconds
	 * @return true if the view was disabled or false if it was disable or a
	 *         null pointer was sent
	 */
	public static boolean checkAndDisableView(final View view,
			long miliSecToDisable) {
		if (view != null) {
			if (view.isEnabled()) {
				view.setEnabled(false);
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one, normally the UI thread. The view is re-enabled there after the
				// delay.
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				};
				handler.postDelayed(run, miliSecToDisable);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * use this method in order to set the pipe height according to the screen.
	 * 
	 * @param convertView
	 */
	public static void setPipeHeight(View convertView) {
		View pipe = convertView == null ? null : convertView
				.findViewById(R.id.gray_left_pipe);
		ViewGroup.LayoutParams lp = pipe == null ? null : pipe
				.getLayoutParams();
		Resources res = convertView == null ? null : convertView.getResources();
		DisplayMetrics metrics = res == null ? null : res.getDisplayMetrics();
		// The pipe height is set to the full screen height in pixels. Null at any step leaves the
		// layout untouched.
		int minHeight = metrics == null ? 0 : metrics.heightPixels;
		if (lp != null)
			lp.height = minHeight;
	}

	public static void setAlpha(View view, float alpha) {

		// View.setAlpha exists from API 11. Below that, a zero-length AlphaAnimation with
		// fillAfter holds the view at the given alpha.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(alpha);
		} else {
			AlphaAnimation alphaDisabled = new AlphaAnimation(alpha, alpha);
			alphaDisabled.setDuration(0); // Make animation instant
			alphaDisabled.setFillAfter(true); // Tell it to persist after the
												// animation ends
			view.startAnimation(alphaDisabled);
		}

	}
}
