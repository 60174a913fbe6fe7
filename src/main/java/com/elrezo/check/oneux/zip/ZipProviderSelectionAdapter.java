/*
 * Shows payee providers as a checkable list, followed by one footer row marked by the
 * DUMMY_FOR_END_ITEM name, which holds the add button and the skip link. Checked state lives in
 * two sets. One set holds "id|model" keys handed to the activity on add. The other holds
 * positions, so recycled rows show the right check. Both footer actions cast the context to
 * ZipProvidersSelectionActivity, so the adapter only works inside that screen, and setList must be
 * called before the list asks for rows.
 */
package com.elrezo.check.oneux.zip;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.billpay.payee.PayeeProviderBean;

import java.util.HashSet;
import java.util.List;

public class ZipProviderSelectionAdapter extends BaseAbstractAdapter {

	private static final String LOG_TAG = ZipProviderSelectionAdapter.class.getSimpleName();
	List<PayeeProviderBean> _list;
	public final static String DUMMY_FOR_END_ITEM = "DUMMY_FOR_END_ITEM";
	/**
	 * Keys are provider id and model joined by "|"; the set makes repeated checks of the same row
	 * harmless.
	 */
	private HashSet<String> _selectedProviderIds = new HashSet<String>();
	/**
	 * Positions checked so far, consulted when a row is bound again after scrolling.
	 */
	private HashSet<Integer> _selectedPositions = new HashSet<Integer>();
	
	public ZipProviderSelectionAdapter(AbstractActivity context) {
		super(context);
	}

	@Override
	public int getCount() {

		// Throws if setList has not been called yet.
		return _list.size();
	}

	@Override
	public Object getItem(int position) {

		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<PayeeProviderBean> list) {
		_list = list;
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ClientLog.d(LOG_TAG, "getView " + position);
		final PayeeProviderBean payeeProviderBean = _list.get(position);
		View view;
		// The footer is inflated fresh on every call and convertView is ignored; its root gets no
		// holder tag, so it is never reused as a provider row.
		if (DUMMY_FOR_END_ITEM.equals(payeeProviderBean.getName())) {
			LinearLayout buttonLinearLayout = (LinearLayout)(_context.getLayoutInflater()).inflate(R.layout.one_ux_wizard_zip_provider_select_last_item, null);
			view = buttonLinearLayout;
			final View button = buttonLinearLayout.findViewById(R.id.one_ux_wizard_zip_provider_button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast requires the hosting context to be ZipProvidersSelectionActivity;
					// any other activity throws ClassCastException.
					if(ViewUtil.checkAndDisableView(v, 1000)) {
						((ZipProvidersSelectionActivity) _context).onAddProviders(_selectedProviderIds);

					}
				}
			});
			TextView skipLink = (TextView) buttonLinearLayout.findViewById(R.id.one_ux_wizard_zip_provider_skip_link);
			skipLink.setText(Html.fromHtml(ReplacableText.U_SKIP_U.getText()));
			// findViewById on a view with that same id returns the view itself, so the listener
			// lands on skipLink.
			skipLink.findViewById(R.id.one_ux_wizard_zip_provider_skip_link).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					((ZipProvidersSelectionActivity) _context).onSkip();
				}
			});
			
		} else {
			
			ZipProviderSelectionHolder holder = null;
			// Reuse only rows carrying a holder tag; anything else, such as a recycled footer, is
			// inflated anew.
			if (convertView != null && convertView.getTag() instanceof ZipProviderSelectionHolder) {
				view = convertView;
				holder = (ZipProviderSelectionHolder)view.getTag();
			} else {
				LinearLayout layout = (LinearLayout)(_context.getLayoutInflater()).inflate(R.layout.one_ux_wizard_zip_provider_select_item, null);
				view = layout;
				holder = new ZipProviderSelectionHolder();
				holder.layout = layout.findViewById(R.id.one_ux_wizard_zip_provider_layout);
				holder.checkbox = (CheckBox)layout.findViewById(R.id.one_ux_wizard_zip_provider_checkBox);
				holder.offerTextView = (TextView)layout.findViewById(R.id.one_ux_wizard_zip_provider_offerTextView);
				// The listener is attached once per inflated row and reads the position from the
				// checkbox tag, because the same row is later bound to other positions.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int index = (Integer)buttonView.getTag();
						PayeeProviderBean payeeProviderBean1 = _list.get(index);
						if (isChecked) {
							_selectedProviderIds.add(payeeProviderBean1.getId() + "|" + payeeProviderBean1.getModel());
							_selectedPositions.add(index);
						}else {
							_selectedProviderIds.remove(payeeProviderBean1.getId() + "|" + payeeProviderBean1.getModel());
							_selectedPositions.remove(index);
						}
					}
				});
				
			    layout.setTag(holder);
			}
			
			// The tag must be set before setChecked, because setChecked can fire the listener,
			// which reads the tag. If a row recycled from position 2 is shown at 7 with the old
			// tag, unchecking it would drop position 2 from the selection.
			holder.checkbox.setTag(position);
			holder.checkbox.setChecked(_selectedPositions.contains(position));
			holder.checkbox.setText(payeeProviderBean.getName());
			// Important providers may wrap onto several lines; others are kept to one line.
			holder.checkbox.setSingleLine(!isImportantResult(payeeProviderBean));
			
			initOffer(holder, payeeProviderBean);
			initBackGround(holder, payeeProviderBean);
		
		}
		FontUtils.setRobotoFont(_context, view);
		return view;
	}

	/**
	 * A provider counts as important when it has a non-empty offer or a background colour; the
	 * activity also uses this to pick names for reporting.
	 */
	static public boolean isImportantResult(PayeeProviderBean payeeProviderBean) {
		String offer = payeeProviderBean.getOffer();
		Integer color = payeeProviderBean.getBackgroundColor();
		return (!TextUtils.isEmpty(offer) || color != null);
	}

	public void initOffer(ZipProviderSelectionHolder holder,
			PayeeProviderBean payeeProviderBean) {
		String offer = payeeProviderBean.getOffer();
		if (TextUtils.isEmpty(offer)) {
			// Hidden explicitly so a recycled row does not keep a previous provider's offer.
			holder.offerTextView.setVisibility(View.GONE);;
		} else {
			holder.offerTextView.setVisibility(View.VISIBLE);;
			holder.offerTextView.setText(offer);
			
		}
	}

	public void initBackGround(ZipProviderSelectionHolder holder,
			PayeeProviderBean payeeProviderBean) {
		Integer color = payeeProviderBean.getBackgroundColor();
		if (color != null) {
			holder.layout.setBackgroundColor(color);
		}else {
			// Resets to the default selector so a recycled row drops the colour of a previous
			// provider.
			holder.layout.setBackgroundResource(R.drawable.list_item_selector);
		}
	}

	/**
	 * Caches a row's views so a rebind skips repeated findViewById calls.
	 */
	static class ZipProviderSelectionHolder {
		View layout;
		CheckBox checkbox;
		TextView offerTextView;
	}
	
	
}
