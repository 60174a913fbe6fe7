/*
 * Fills a list of alert rows from a list of Feed objects: setList swaps in the backing list, and
 * getView builds each row through a Holder. Each row shows provider, date, subject, up to two
 * key/value field pairs and an action button. The row and its button each pass an action string to
 * WebViewInteruptClient on the stored activity, which also supplies the inflater and the font
 * setup. The list starts empty, and a caller must call notifyDataSetChanged after setList for the
 * list to redraw.
 */
package com.elrezo.check.overview.alertsDrawer;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.FeedField;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.WebViewInteruptClient;

import java.util.Collections;
import java.util.List;

public class AlertsDrawerListAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = AlertsDrawerListAdapter.class.getSimpleName();
	
	/**
	 * Starts as an empty list, so getCount is 0 before setList. Positions index straight into
	 * whatever list setList stored.
	 */
	private List<Feed> _alerts = Collections.emptyList();
	
	private AbstractActivity _activity;
	
	public AlertsDrawerListAdapter(AbstractActivity activity) {
		_activity = activity;
	}

	@Override
	public int getCount() {
		return _alerts.size();
	}

	@Override
	public Object getItem(int position) {
		return _alerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an alert across a setList.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		Holder holder;
		
		final Feed alert = _alerts.get(position);
		
		// Builds a new row unless the recycled view carries a tag of the type tested here. The
		// Holder made for the row is stored as its tag so its child views need no new lookups.
		if (view == null || !(view.getTag() instanceof Item)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// With a null parent, the layout's root layout parameters are not taken from the list.
			view = inflater.inflate(R.layout.alerts_drawer_list_item, null);
			
			TextView newTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_new_text);
			TextView providerNameTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_provider_name);
			TextView dateTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_date);
			TextView subjectTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_subject);
			
			TextView firstKeyTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_first_key);
			TextView firstValueTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_first_value);
			TextView secondKeyTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_second_key);
			TextView secondValueTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_second_value);
			
			View buttonView = view.findViewById(R.id.alerts_drawer_list_item_button);
			TextView buttonTextView = (TextView) view.findViewById(R.id.alerts_drawer_list_item_button_text);
			
			holder = new Holder(newTextView, providerNameTextView, dateTextView, subjectTextView,
					firstKeyTextView, firstValueTextView, secondKeyTextView, secondValueTextView,
					buttonView, buttonTextView);
			
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		// For alerts that are not new, the badge is removed from layout entirely, not just hidden.
		holder.getNewTextView().setVisibility(alert.isNew() ? View.VISIBLE : View.GONE);
		
		holder.getProviderNameTextView().setText(alert.getProviderName());
		holder.getDateTextView().setText(alert.getFormattedDate());
		holder.getSubjectTextView().setText(alert.getSubject());
		
		List<FeedField> fieldsList = alert.getFields();
		// A null field list counts as no fields, which leaves both key/value pairs as the layout
		// defines them.
		int len = (fieldsList == null) ? 0 : fieldsList.size();
		for (int i = 0; i < len; ++i) {
			final FeedField field = fieldsList.get(i);
			populateFeedFieldView(holder, i, field);
		}
	
		// Listeners are set on every bind so each one captures this row's alert.
		holder.getButtonView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button runs the alert's button action, while a tap elsewhere on the row runs
				// its main action. Both calls pass null as the first argument.
				new WebViewInteruptClient(_activity).doInterupt(null, alert.getButtonAction());
			}
		});
		holder.getButtonTextView().setText(alert.getButtonText());
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new WebViewInteruptClient(_activity).doInterupt(null, alert.getAction());
			}
		});
		
		// The font is applied over the whole row after the texts are set.
		FontUtils.setRobotoFont(_activity, view);
		
		return view;
	}

	private void populateFeedFieldView(Holder holder, int position, FeedField field) {
		// Index 0 fills the first pair and any higher index fills the second. For example, with
		// three fields, index 2 writes into the second pair after index 1 did.
		TextView keyView = (position == 0) ? holder.getFirstKeyTextView() : holder.getSecondKeyTextView();
		TextView valueView = (position == 0) ? holder.getFirstValueTextView() : holder.getSecondValueTextView();
		keyView.setVisibility(View.VISIBLE);
		// Key and value are both parsed as HTML, and a colon is appended to the key before
		// parsing.
		keyView.setText(Html.fromHtml(field.getFormattedKey() + ":"));
		
		valueView.setVisibility(View.VISIBLE);
		valueView.setText(Html.fromHtml(field.getFormattedValue()));
	}

	public AbstractActivity getActivity() {
		return _activity;
	}

	public void setActivity(AbstractActivity activity) {
		this._activity = activity;
	}

	/**
	 * Stores the given list by reference, so later changes to that list show up on the next
	 * getView.
	 */
	public void setList(List<Feed> feeds) {
		this._alerts = feeds;
	}
}
