package com.elrezo.android.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.elrezo.android.receiver.ImageReceiver;

/**
 * 
 * base class item for the views in a list adapter. Override to provide different behavoir in the adapter
 * 
 */
public class ListItemBean implements Comparable<ListItemBean>, ImageReceiver
{

	/**
	 * Marker meaning "no minor text". It is compared by value in
	 * AbstractListItemView.hasMinorText.
	 */
	public static final String EMPTY = "--Empty--";

	private String _name = "";
	private boolean _selectable = true;

	private String _ID;
	/**
	 * -1 means no colour set, so the row falls back to the minor text style. Because opaque white
	 * is also -1 as an int, it cannot be chosen here.
	 */
	private int _minorTextcolor = -1;
	private int _actionType;

	public String _imageID;

	private Drawable _icon;

	public ListItemBean(String name, String minorText, String ID, Drawable icon, int actionType)
	{
		super();
		setName(name);
		setMinorText(minorText);
		setID(ID);
		setIcon(icon);
		setActionType(actionType);

	}

	/**
	 * Orders by name only. Throws IllegalArgumentException when this name is null, and a null name
	 * on the other bean throws from String.compareTo.
	 */
	public int compareTo(ListItemBean another)
	{
		if (this.getName() == null) throw new IllegalArgumentException();
		return this.getName().compareTo(another.getName());
	}

	public void setImage(Drawable image)
	{
		setIcon(image);

	}

	/**
	 * Default OnClickListener for list action View. By default return null - no action listener. Object can override this method to provide
	 * OnClickListener specific for this class. Object can use internal logic to decide to return null or some "live listener"
	 */
	public View.OnClickListener getActionListener()
	{
		return null;
	}

	public String getID()
	{
		return _ID;
	}

	public void setID(String ID)
	{
		_ID = ID;
	}

	private String _minorText = "";

	public ListItemBean(String name, String minorText, String ID, Drawable icon, int actionType, boolean isNextArrow)
	{
		this(name, minorText, ID, icon, actionType);
		setNextArrow(isNextArrow);
	}

	public ListItemBean(String name, String minorText, String ID)
	{
		// No icon, and no action.
		this(name, minorText, ID, null, TextActionView.ACTION_NONE);
	}

	/**
	 * is item selectable in list view?
	 */
	public boolean isSelectable()
	{
		return _selectable;
	}

	/**
	 * set item selectable or not
	 * 
	 * @param selectable
	 */
	public void setSelectable(boolean selectable)
	{
		_selectable = selectable;
	}

	/**
	 * set item listView icon
	 */
	public void setIcon(Drawable icon)
	{
		_icon = icon;
	}

	/**
	 * get item listView icon
	 */
	public Drawable getIcon()
	{
		return _icon;
	}

	/**
	 * get item listView major text
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * set main text
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * get item listView minor text
	 */
	public String getMinorText()
	{
		return _minorText;
	}

	/**
	 * set item listView minor text
	 */
	public void setMinorText(String minorText)
	{
		_minorText = minorText;
	}

	public int getActionType()
	{
		return _actionType;
	}

	private void setActionType(int actionType)
	{
		_actionType = actionType;

	}

	public void setMinorTextColor(int color)
	{
		_minorTextcolor = color;
	}

	public int getMinorTextColor()
	{
		return _minorTextcolor;
	}

	public final static int INIT_STATE_CHECKED = 1;
	public final static int INIT_STATE_UNCHECKED = 2;

	/**
	 * Equality means the same name, matching compareTo; every other field is ignored. A null name
	 * on this bean throws rather than returning false.
	 */
	public boolean equals(Object o)
	{
		return (o != null && o instanceof ListItemBean && this.compareTo((ListItemBean) o) == 0);
	}

	public int hashCode()
	{
		return getName() == null ? 0 : getName().hashCode();
	}

	private boolean itemEnabled = true;

	public boolean isItemEnabled()
	{
		return itemEnabled;
	}

	public void setItemEnabled(boolean itemEnabled)
	{
		this.itemEnabled = itemEnabled;
	}

	private boolean _isNextArrow = false;

	public boolean isNextArrow()
	{
		return _isNextArrow;
	}

	public void setNextArrow(boolean nextArrow)
	{
		this._isNextArrow = nextArrow;
	}

	private String category;

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getCategory()
	{
		return category;
	}

	private boolean isRefreshing;

	public void setRefreshing(boolean isRefreshing)
	{
		this.isRefreshing = isRefreshing;
	}

	public boolean isRefreshing()
	{
		return isRefreshing;
	}

	private boolean error;

	public void setError(boolean error)
	{
		this.error = error;
	}

	public boolean isError()
	{
		return error;
	}
	
	private String _statusText;
	private String _statusColor;
	
    public String getStatusText()
	{
		return _statusText;
	}

	public void setStatusText(String status)
	{
		this._statusText = status;
	}
	
	public String getStatusColor()
	{
		return _statusColor;
	}
	
	public void setStatusColor(String statusColor)
	{
		this._statusColor = statusColor;
	}
}
