package com.elrezo.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the Roboto typeface from assets/fonts to text views.
 */
public class FontUtils {

	private static final Map<String, Typeface> _typefaces = new HashMap<String, Typeface>();

	/**
	 * Walks the view tree and sets Roboto on every TextView (buttons and edit texts included),
	 * keeping each view's bold/italic style. A null context or view does nothing.
	 */
	public static void setRobotoFont(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			int style = current == null ? Typeface.NORMAL : current.getStyle();
			String robotoStyle = (style & Typeface.BOLD) != 0 ? "BOLD" : "NORMAL";
			textView.setTypeface(getRobotoTypeface(context, robotoStyle), style);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setRobotoFont(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * style is "NORMAL" or "BOLD". Each font is loaded from the assets once and then reused.
	 */
	public static Typeface getRobotoTypeface(Context context, String style) {
		String file = "BOLD".equals(style) ? "fonts/Roboto-Bold.ttf" : "fonts/Roboto-Regular.ttf";
		synchronized (_typefaces) {
			Typeface typeface = _typefaces.get(file);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), file);
				_typefaces.put(file, typeface);
			}
			return typeface;
		}
	}
}
