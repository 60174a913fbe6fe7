/*
 * Flattens several source ListAdapters, each with its own header view, into one list adapter.
 * setSources gives each source a header position followed by an inclusive range of item positions,
 * held in ExtendedAdapter records. getItem, getView and getCount all map a flat position back
 * through those ranges. An optional initial view replaces the row at position zero once, and every
 * returned view goes through the base class for font setup.
 */
package com.elrezo.android.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;

import java.util.ArrayList;
import java.util.Collection;

public class MultiAdapter  extends BaseAbstractAdapter 
{

	private static final String LOG_TAG = "MultiAdapter";
	public static final int HEADER_VIEW_TYPE = 1;
	public static final int ITEM_VIEW_TYPE = 2;
	/**
	 * Sources
	 */
	private ArrayList<ExtendedAdapter> _data = null;
	
	
	private boolean _addLineToEndOfList = false;
	
	/**
	 * Dest one-level listadapter
	 * @param context
	 * @param sources
	 */
	public MultiAdapter(AbstractActivity context, Collection<NamedList> sources)
	{
		super(context);
		if (sources != null)
		{
			for (NamedList namedListObject : sources) 
			{
				String adapterClassName = namedListObject.getList().getClass().getSimpleName();
				ClientLog.i(LOG_TAG, "MultiAdapter Ctor called with adapter " + adapterClassName);
				
			}
		}
		
	
		// A fresh list comes first because setSources appends to it and numbers positions from
		// zero.
		setData(new ArrayList<MultiAdapter.ExtendedAdapter>());
		setSources(sources);
	}
	
	/**
	 * Positions restart at zero on each call, so they match getCount only when the list starts
	 * empty, as in the constructor. Example: sources with 3 and 2 items give header 0, items 1 to
	 * 3, header 4, items 5 to 6. An empty source gets end equal to start minus one, so it shows
	 * only its header.
	 */
	public void setSources(Collection<NamedList> sources)
	{
		if (sources != null)
		{
			int counter = 0;
			for (NamedList source : sources) 
			{
				int curEnd = counter + source.getList().getCount();
				// start is one past the header slot at counter, and end is inclusive.
				ExtendedAdapter extendedAdapter = new ExtendedAdapter(source.getHeader(), counter + 1, curEnd, source.getList());
				getData().add(extendedAdapter);
				// Leaves one slot for the next source's header.
				counter = curEnd +1;
			}
		}
		
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * An item position returns the source's item at position minus start, so position 1 maps to
	 * index 0 of the first source. A header position returns the header's name string, and a
	 * position outside every slot returns null.
	 */
	@Override
	public Object getItem(int position) 
	{
		for (ExtendedAdapter adapter : getData()) 
		{
			if (position >= adapter.getStart() && position <= adapter.getEnd())
			{
				return adapter.getSource().getItem(position - adapter.getStart());
			}
			else if (adapter.getStart() - 1 ==  position)
			{
				return adapter.getName();
			}
		}
		return null;
	}

	@Override
	public int getCount() 
	{
		// Counts one header row per source plus its items. For the 3-and-2 example this gives 7,
		// one past the last position 6.
		int counter = 0;
		for (ExtendedAdapter extendedAdapter : getData()) 
		{
			counter++;
			counter = counter + extendedAdapter.getSource().getCount();
		}
		return counter;
	}
	
	/**
	 * Same sum without the header rows, so 5 for that example.
	 */
	public int getItemsCount() 
	{
		int counter = 0;
		for (ExtendedAdapter extendedAdapter : getData()) 
		{
			counter = counter + extendedAdapter.getSource().getCount();
		}
		return counter;
	}

	/**
	 * One-shot replacement for the row at position zero.
	 */
	private View initialView;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		// The initial view is handed out once and then cleared, so later calls for position zero
		// build the normal row.
		if ((position == 0) && getInitialView() != null)
		{
			View outView = getInitialView();
			setInitialView(null);
			view = super.getView(position, outView, parent);
		}
		else
		{
			try {
				View result = null;
				for (ExtendedAdapter adapter : getData()) 
				{
					if (position >= adapter.getStart() && position <= adapter.getEnd())
					{
						result = adapter.getSource().getView(position - adapter.getStart(), convertView, parent);
					}
					else if (adapter.getStart() - 1 ==  position)
					{
						result = adapter.getHeaderView();
					}
				}
				if (result != null)
				{
					return super.getView(position, result, parent);
				}
				else
				{
					// Fallback row when no item range or header slot covers the position.
					TextView txtView = new TextView(getContext());
					txtView.setText("Did not get view");
					return super.getView(position, txtView, parent);
				}
			} catch (Exception e) {
				// After an exception the method returns view, which is still null on this path.
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
		return view;
	}
	
	
	/**
	 * Equal when both report the same count and hold the same number of ExtendedAdapter records,
	 * pairwise equal in order.
	 */
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj != null && obj instanceof MultiAdapter)
		{
			MultiAdapter other = (MultiAdapter) obj;
			if (other.getCount() == getCount())
			{
				int sizeFirst = getData() == null ? 0 : getData().size();
				int sizeSecond = other.getData() == null ? 0 : other.getData().size(); 
				if (sizeFirst == sizeSecond)
				{
					result = true;
					for (int i=0;i<sizeFirst;i++)
					{
						ExtendedAdapter first = getData().get(i);
						ExtendedAdapter second = other.getData().get(i);
						if ((first == null && second != null) || 
								! first.equals(second))
						{
							result = false;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	
	
	
	/**
	 * One source's slot in the flat list: the header controller, the inclusive item range from
	 * start to end, and the source adapter. The header sits at start minus one.
	 */
	public class ExtendedAdapter
	{
		private HeaderViewController _header;
		private int _start;
		private int _end;
		private  ListAdapter _source;
		
		private ExtendedAdapter(HeaderViewController header, int start, int end, ListAdapter source)
		{
			setName(header);
			setStart(start);
			setEnd(end);
			setSource(source);
		}
		
		public String getName() {
			return _header.getName();
		}
		private void setName(HeaderViewController header) {
			this._header = header;
		}
		public int getStart() {
			return _start;
		}
		private void setStart(int start) {
			this._start = start;
		}
		public int getEnd() {
			return _end;
		}
		private void setEnd(int end) {
			this._end = end;
		}
		public ListAdapter getSource() {
			return _source;
		}
		private void setSource(ListAdapter dest) {
			this._source = dest;
		}
		
		public View getHeaderView()
		{
			return _header.getHeaderView();
		}
		
		/**
		 * Matches on both range bounds, the header name, and the source adapter's own equals.
		 */
		public boolean equals(Object obj)
		{
			boolean result = false;
			if (obj != null && obj instanceof ExtendedAdapter)
			{
				ExtendedAdapter other = (ExtendedAdapter) obj;
				if (other.getStart() == getStart() &&
						other.getEnd() == getEnd() &&
						other.getName().equals(getName()) && other.getSource().equals(getSource()))						
				{
					result = true;
				}
			}
			return result;
		}
	}
	
	public static class NamedList
	{
		private HeaderViewController _header;
		private ListAdapter _list;
		
		public NamedList(HeaderViewController header, ListAdapter list) 
		{
			super();
			setHeader(header);
			setList(list);
		}

		public ListAdapter getList() {
			return _list;
		}

		private void setList(ListAdapter list) {
			this._list = list;
		}

		public HeaderViewController getHeader() {
			return _header;
		}

		private void setHeader(HeaderViewController header) {
			this._header = header;
		}
		
		
	}
	

	private ArrayList<ExtendedAdapter> getData() 
	{
		return _data;
	}

	public void setData(ArrayList<ExtendedAdapter> data) 
	{
		this._data = data;
	}

	private Activity getContext() 
	{
		return _context;
	}

	public void setAddLineToEndOfList(boolean addLineToEndOfList) {
		_addLineToEndOfList = addLineToEndOfList;
	}

	public boolean isAddLineToEndOfList() {
		return _addLineToEndOfList;
	}

	public void setInitialView(View initialView) {
		this.initialView = initialView;
	}

	public View getInitialView() {
		return initialView;
	}
	
	
	
}
