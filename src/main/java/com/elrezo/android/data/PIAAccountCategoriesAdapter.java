package com.elrezo.android.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountCategories;
import com.elrezo.check.data.accounts.ProvidersXml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests, for the text typed in the add-account search box, the providers of the add-account
 * categories whose name contains it. The providers come from the initial providers list.
 */
public class PIAAccountCategoriesAdapter extends ArrayAdapter<ProviderBean> {

	/**
	 * All providers, read on the first filtering (off the UI thread).
	 */
	private List<ProviderBean> _providers;

	private Filter _filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<ProviderBean> matches = new ArrayList<ProviderBean>();
			if (constraint != null) {
				String text = constraint.toString().toLowerCase(Locale.ENGLISH);
				for (ProviderBean provider : getProviders()) {
					if (provider.getName() != null && provider.getName().toLowerCase(Locale.ENGLISH).contains(text)) {
						matches.add(provider);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			setNotifyOnChange(false);
			clear();
			addAll((List<ProviderBean>) results.values);
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((ProviderBean) resultValue).getName();
		}
	};

	public PIAAccountCategoriesAdapter(AbstractActivity activity, int layout) {
		super(activity, layout);
	}

	private synchronized List<ProviderBean> getProviders() {
		if (_providers == null) {
			_providers = new ArrayList<ProviderBean>();
			for (String category : PIAAccountCategories.catefory_id_to_name_map.keySet()) {
				_providers.addAll(ProvidersXml.getProviders(getContext(), category));
			}
		}
		return _providers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	@Override
	public Filter getFilter() {
		return _filter;
	}
}
