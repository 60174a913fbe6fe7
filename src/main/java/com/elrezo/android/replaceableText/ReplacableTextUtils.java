/*
 * Sets text on views of an activity or a dialog from a list of view-id/text pairs, applied in list
 * order. Both public entry points look up each id on their own host. They share one helper that
 * writes the text only when the found view is a TextView.
 */
package com.elrezo.android.replaceableText;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrezo.android.activities.AbstractActivity;

import java.util.List;

public class ReplacableTextUtils {

	public static void applyTextReplacements(AbstractActivity activity, List<TextReplacement> textReplacements){
		// A null list is a no-op; a later pair with the same id overwrites an earlier one.
		if(textReplacements != null){
			for (TextReplacement textReplacement : textReplacements) {
				setTextViewText(activity,textReplacement.getTextViewId(),textReplacement.getText());
			}
		}
	}

	private static void setTextViewText(AbstractActivity activity,int textViewId, String text) {
		View findViewById = activity.findViewById(textViewId);
		setTextViewText(text, findViewById);
	}

	private static void setTextViewText(String text, View findViewById) {
		// instanceof is false for null, so an id not found in the layout, or one pointing at a
		// non-text view, is skipped without error.
		if(findViewById instanceof TextView){
			TextView textView = (TextView) findViewById;
			if(textView != null){
				textView.setText(text);
			}
		}
	}
	public static void applyTextReplacements(Dialog dialog, List<TextReplacement> textReplacements){
		if(textReplacements != null){
			for (TextReplacement textReplacement : textReplacements) {
				setTextViewText(dialog,textReplacement.getTextViewId(),textReplacement.getText());
			}
		}
	}

	private static void setTextViewText(Dialog dialog, int textViewId, String text) {
		View findViewById = dialog.findViewById(textViewId);
		setTextViewText(text, findViewById);
	}
}
