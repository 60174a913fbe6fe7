package com.elrezo.android.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elrezo.android.util.FontUtils;

/**
 * An ArrayAdapter whose rows get the Roboto font. Takes Object[] so that the result of
 * Collection.toArray() can be passed directly.
 */
public class AbstractArrayAdapter<T> extends ArrayAdapter<T>
{
	@SuppressWarnings("unchecked")
	public AbstractArrayAdapter(Context context, int textViewResourceId, Object[] objects)
	{
		super(context, textViewResourceId, (T[]) objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		FontUtils.setRobotoFont(getContext(), view);
		return view;
	}
}
