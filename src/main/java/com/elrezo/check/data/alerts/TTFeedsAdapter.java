/*
 * Renders Feed items as rows of tt_feed_item, reusing row views through a FeedHolder kept as the
 * view's tag. getView fills the subject and provider name, hides both field slots, shows one slot
 * per feed field, and gives rows flagged new a highlight background. The constructor and
 * setListItems store the caller's list object itself, and addItem adds into that same list, so the
 * caller and the adapter share one list.
 */
package com.elrezo.check.data.alerts;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.FeedField;
import com.elrezo.android.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class TTFeedsAdapter extends BaseAdapter {
	/***********************************************************************************************************************
	****************************************        Inner Classes              *********************************************
	***********************************************************************************************************************/
	static class FeedHolder {
		/**
		 * Caches the row's view lookups so findViewById runs only when a row is inflated, not on
		 * every bind.
		 */
		TextView feedSubject;
		TextView accountProviderName;		
		TextView firstKey;
		TextView firstValue;
		TextView secondKey;
		TextView secondvalue;		
	}
	
	private static final String LOG_TAG = "TTFeedsAdapter";

	/***********************************************************************************************************************
	****************************************       Private Variables           *********************************************
	***********************************************************************************************************************/
	private Activity _context;
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	private List<Feed> _items = new ArrayList<Feed>();
	

	public TTFeedsAdapter(Activity pContext, List<Feed> pItems) {
		setContext(pContext);
		setItems(pItems);
	}

	public void addItem(Feed pFeed)
	{
		this.getItems().add(pFeed);
	}
	
	/**
	 * Bind new list to the adapter
	 * @param pItems New list items
	 */
	public void setListItems(List<Feed> pItems) {
		this.setItems(pItems);
	}

	
	public int getCount() 
	{
		return getItems().size();
	}

	
	public Object getItem(int pPosition) 
	{
		return getItems().get(pPosition);
	}

	
	public long getItemId(int pPosition) 
	{
		// Ids are simply positions, so an item's id changes when items are inserted before it.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		try {
			FeedHolder holder;
			
			// A recycled view is reused only if it is a feed row, checked by its id. Any other
			// view gets a new inflated row with its holder attached.
			if (pConvertView == null || pConvertView.getId() != R.id.alertItemLayout) { //create new View
				// Get the details layout
				pConvertView = (LinearLayout)this._context.getLayoutInflater().inflate(R.layout.tt_feed_item, null);
				holder = new FeedHolder();
				holder.feedSubject = (TextView) pConvertView.findViewById(R.id.feedSubject);
				holder.accountProviderName = (TextView) pConvertView.findViewById(R.id.accountProviderName);
				
				holder.firstKey =  (TextView) pConvertView.findViewById(R.id.first_feed_field_key);
				holder.firstValue =  (TextView) pConvertView.findViewById(R.id.first_feed_field_value);
				holder.secondKey =  (TextView) pConvertView.findViewById(R.id.second_feed_field_key);
				holder.secondvalue =  (TextView) pConvertView.findViewById(R.id.second_feed_field_value);
				pConvertView.setTag(holder);
			} else {
				holder = (FeedHolder) pConvertView.getTag();
			}
						
			Feed feed = getItems().get(pPosition);
			
			String accountName=feed.getProviderName();
			
			holder.feedSubject.setText(feed.getSubject());
			holder.accountProviderName.setText(accountName);
			
			//populate field values
			clearFields(holder);
			
			List<FeedField> fields = feed.getFields();
			
			// A null field list counts as zero fields, so both slots stay hidden.
			int fieldsSize = fields == null? 0: fields.size();

			// populateFeedFieldView sends index 0 to the first slot and every other index to the
			// second, so with three fields the third one's text replaces the second's.
			for (int i = 0; i < fieldsSize; i++) {
				FeedField field = fields.get(i);			
				populateFeedFieldView(holder, i, field);
			}
			
			// The new flag is set by the alerts fragment's setIsNew before the feeds reach the
			// adapter.
			if (feed.isNew()) {
				pConvertView.setBackgroundColor(Color.parseColor("#EBF5FC"));
			} else {
				pConvertView.setBackgroundColor(Color.TRANSPARENT);
			}			
			
			FontUtils.setRobotoFont(_context, pConvertView);
			
			return pConvertView;
		} catch (Exception e) {
			// The error is logged and then rethrown wrapped, so the list still sees the failure.
			ClientLog.e(LOG_TAG, "Error!", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Recycled rows keep the visibility left by their previous feed, so both slots are hidden
	 * before the current fields are shown.
	 */
	private void clearFields(FeedHolder pHolder) {
		pHolder.firstKey.setVisibility(View.GONE);
		pHolder.firstValue.setVisibility(View.GONE);
		pHolder.secondKey.setVisibility(View.GONE);
		pHolder.secondvalue.setVisibility(View.GONE);
	}


	private void populateFeedFieldView(FeedHolder pHolder, int pFieldIndex, FeedField pField) {
		TextView keyView = pFieldIndex == 0 ? pHolder.firstKey : pHolder.secondKey;
		TextView valueView = pFieldIndex == 0 ? pHolder.firstValue : pHolder.secondvalue;		
		keyView.setVisibility(View.VISIBLE);
		// The key is rendered as HTML with a colon appended, so a key "Due" shows as "Due:".
		keyView.setText(Html.fromHtml(pField.getFormattedKey() + ":"));
		
		valueView.setVisibility(View.VISIBLE);
		valueView.setText(Html.fromHtml((pField.getFormattedValue())));
	}

	private void setContext(Activity pContext) {
		this._context = pContext;
	}

	private List<Feed> getItems(){
		return _items;
	}

	private void setItems(List<Feed> pItems) {
		this._items = pItems;
	}	

}
