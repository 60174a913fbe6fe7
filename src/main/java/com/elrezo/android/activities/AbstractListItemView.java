/*
 * Base for horizontal list rows that show a major line of text and an optional minor line taken
 * from a ListItemBean. The constructor stores the bean and both style resource ids first and then
 * calls the template method buildLayout. Subclasses build their text views there through
 * createMajorTextView and createMinorTextView and add them to the row. setMajorText only works
 * once the major view exists, while setMinorText quietly does nothing if no minor view was built.
 */
package com.elrezo.android.activities;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.ViewUtil;

public abstract class AbstractListItemView extends LinearLayout
{

	/**
	 * The height is in dp and is converted with ViewUtil; the two text sizes go straight to
	 * setTextSize, which reads them as scaled pixels.
	 */
	protected static final int LIST_ITEM_HEIGHT = 64;
	protected static final int MAJOR_TEXT_SIZE = 20;
	protected static final int MINOR_TEXT_SIZE = 15;

	private TextView _majorTextView;

	private TextView _minorTextView;

	private int _majorTextStyle;
	private int _minorTextStyle;

	private ListItemBean _itemBean;

	public AbstractListItemView(Context context, ListItemBean itemBean, int majorTextStyle,  int minorTextStyle)
	{
		super(context);
		// These fields are set before buildLayout runs, because subclasses read them from inside
		// it.
		setItemBean(itemBean);
		setMajorTextStyle(majorTextStyle);
		setMinorTextStyle(minorTextStyle);

		setOrientation(LinearLayout.HORIZONTAL);
		int height = ViewUtil.dpToPixels(getContext(), LIST_ITEM_HEIGHT);
		setMeasuredDimension(getMeasuredWidth(), height);

		// This runs from the superclass constructor, so subclass fields set by their own
		// initialisers or constructors are not yet assigned when buildLayout executes.
		buildLayout();
	}


	//template method
	protected abstract void buildLayout();

	/**
	 * Minor text counts as absent only when it equals the EMPTY marker; an empty string or null
	 * still counts as present. The bean itself must not be null.
	 */
	protected boolean hasMinorText(ListItemBean itemBean)
	{
		return !ListItemBean.EMPTY.equals(itemBean.getMinorText());
	}

	protected void createMajorTextView(String text, int majorTextPadding)
	{
		setMajorTextView(new TextView(getContext()));
		// The style is applied before setTextSize, so the fixed size of 20 replaces any size the
		// style carries.
		getMajorTextView().setTextAppearance(getContext(), getMajorTextStyle());
		getMajorTextView().setText(text);
		getMajorTextView().setPadding(ViewUtil.dpToPixels(getContext(), 5), ViewUtil.dpToPixels(getContext(), majorTextPadding), 0, 0);
		getMajorTextView().setTextSize(MAJOR_TEXT_SIZE);
		getMajorTextView().setEllipsize(TextUtils.TruncateAt.END);
		getMajorTextView().setSingleLine(true);
	}

	protected void createMinorTextView(String text, ListItemBean bean)
	{
		setMinorTextView(new TextView(getContext()));
		getMinorTextView().setText(text);
		getMinorTextView().setPadding(ViewUtil.dpToPixels(getContext(), 5), 0, 0, 0);
		getMinorTextView().setTextSize(MINOR_TEXT_SIZE);
		getMinorTextView().setEllipsize(TextUtils.TruncateAt.END);
		// A bean colour other than ListItemBean's default of -1 takes priority. Otherwise the
		// style is applied, and the size is set again because the appearance can replace it.
		if (bean != null && bean.getMinorTextColor() != -1)
		{
			getMinorTextView().setTextColor(bean.getMinorTextColor());
		}
		else
		{
			getMinorTextView().setTextAppearance(getContext(), getMinorTextStyle());
			getMinorTextView().setTextSize(MINOR_TEXT_SIZE);
		}
	}

	protected void createMinorTextView(String text)
	{
		// With a null bean, the colour branch above is skipped, so the minor style is always used.
		createMinorTextView(text, null);
	}

	public void setMajorText(String words)
	{
		// Throws NullPointerException if createMajorTextView has not run yet.
		_majorTextView.setText(words);
	}

	public void setMinorText(String words)
	{
		if (_minorTextView != null)
		{
			_minorTextView.setText(words);
		}
	}

	protected TextView getMajorTextView()
	{
		return _majorTextView;
	}

	private void setMajorTextView(TextView majorTextView)
	{
		_majorTextView = majorTextView;
	}

	protected TextView getMinorTextView()
	{
		return _minorTextView;
	}

	protected void setMinorTextView(TextView minorTextView)
	{
		_minorTextView = minorTextView;
	}

	protected int getMajorTextStyle()
	{
		return _majorTextStyle;
	}

	private void setMajorTextStyle(int majorTextStyle)
	{
		_majorTextStyle = majorTextStyle;
	}

	protected int getMinorTextStyle()
	{
		return _minorTextStyle;
	}

	private void setMinorTextStyle(int minorTextStyle)
	{
		_minorTextStyle = minorTextStyle;
	}

	protected ListItemBean getItemBean()
	{
		return _itemBean;
	}

	private void setItemBean(ListItemBean itemBean)
	{
		_itemBean = itemBean;
	}

}
