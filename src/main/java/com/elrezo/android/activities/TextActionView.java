/*
 * A settings list row that shows the item's name with optional minor text beneath it, and for
 * ACTION_CHECKBOX items a checkbox at the right. Checkbox changes are forwarded to the item's
 * action listener, which the constructor stores.
 */
package com.elrezo.android.activities;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elrezo.android.ViewUtil;

public class TextActionView extends AbstractListItemView {

	public final static int ACTION_NONE = 1;
	public final static int ACTION_CHECKBOX = 2;
	private View.OnClickListener _actionClickListener;

	public TextActionView(Context context, ListItemBean item, int majorSize,
			int minorSize) {
		super(context, item, majorSize, minorSize);
		if (item.getActionListener() != null) {
			setActionClickListener(item.getActionListener());
		}
	}

	@Override
	protected void buildLayout() {

		// The value passed to the major text view is 18 for a single-line row and 10 when minor
		// text sits beneath it.
		int dp = !hasMinorText(getItemBean()) ? 18 : 10;
		createMajorTextView(getItemBean().getName(), dp);

		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);

		container.addView(getMajorTextView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (hasMinorText(getItemBean())) {
			createMinorTextView(getItemBean().getMinorText(), getItemBean());

			container.addView(getMinorTextView(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		}

		// The text column is 64 dp tall, and its weight of 1 makes it take the width the checkbox
		// column leaves.
		addView(container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				ViewUtil.dpToPixels(getContext(), 64), 1));

		if (getItemBean().getActionType() == ACTION_CHECKBOX) {

			// The checkbox click is forwarded with the checkbox itself as the view, so the
			// listener can read its checked state.
			final CheckBox checkBox = new CheckBox(getContext());
			checkBox.setGravity(Gravity.RIGHT);
			CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (getActionClickListener() != null) {
						getActionClickListener().onClick(checkBox);
					}

				}
			};
			// The listener is attached before setChecked, so an initial state of true changes the
			// box from unchecked and fires the action listener once while the row is built.
			checkBox.setOnCheckedChangeListener(checkListener);
			// An item whose action type is ACTION_CHECKBOX must be a CheckBoxListItemBean, or this
			// cast throws ClassCastException.
			CheckBoxListItemBean liBean = (CheckBoxListItemBean) getItemBean();
			checkBox.setChecked(liBean.getInitState());

			LinearLayout chkContainer = new LinearLayout(getContext());

			chkContainer.addView(checkBox, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			addView(chkContainer, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					ViewUtil.dpToPixels(getContext(), 64)));
		}

	}

	private View.OnClickListener getActionClickListener() {
		return _actionClickListener;
	}

	private void setActionClickListener(View.OnClickListener l) {
		_actionClickListener = l;
	}

}
