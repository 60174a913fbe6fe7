/*
 * Shows a screen where the user picks one account type from a list passed in the launching Intent,
 * then returns the chosen type as the activity result. getCreationIntent packs the mode, the
 * NoBotTypesWrapper and an optional preselected type into extras. doOnCreate sets up the layout
 * and then populateTypes builds one row per type. Each row carries its bean as a tag, and the
 * shared row listener moves a single check mark between rows. The Done button stays disabled until
 * some row is checked, and pressing it sends the tagged bean back under NO_BOT_TYPE.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.Reportable;
import com.elrezo.check.data.NoBotProductsTypesBean;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;
import java.util.List;

public class AnonymousAccountTypeActivity extends AnonymousAccountAbstractActivity implements OnClickListener,
		Reportable {
	/**
	 * The row that currently shows the check mark, or null before any choice. It is set both by
	 * the preselection match in populateTypes and by the row listener, and onClick reads its tag
	 * as the result.
	 */
	private View _selectedType;
	private static final String NO_BOTS_TYPES = "no-bots";
	private static final String NO_BOTS_TYPE_SELECTED = "no-bot-selected";
	private static final String LOG_TAG = AnonymousAccountTypeActivity.class.getSimpleName();
	/**
	 * Key under which the chosen NoBotProductsTypesBean is put in the result Intent.
	 */
	public static final String NO_BOT_TYPE = "no-bot-type";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		ClientLog.d(LOG_TAG, "doOnCreate started");
		
		setContentView(R.layout.anonymous_account_type_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.payment_recipt_title);
		View doneButton = findViewById(R.id.doneBtn);
		// Done starts disabled and is only enabled once a row is checked, so onClick can rely on
		// _selectedType being set.
		doneButton.setEnabled(false);
		doneButton.setOnClickListener(this);
		
		if (isEditMode()) {
			ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
			((TextView) findViewById(R.id.titleText)).setText("Edit Account");
		} else {
			ClientLog.d(LOG_TAG, "in add mode doOnCreate");
			((TextView) findViewById(R.id.titleText)).setText("Add Account");
		}

		// Rows are built before the superclass runs its own doOnCreate, so the list is already
		// populated at that point.
		populateTypes();
		super.doOnCreate(savedInstanceState);
	}

	private void populateTypes() {
		NoBotTypesWrapper noBotTypesWrapper = (NoBotTypesWrapper) getIntent().getSerializableExtra(NO_BOTS_TYPES);
		NoBotProductsTypesBean selectedType = (NoBotProductsTypesBean) getIntent().getSerializableExtra(NO_BOTS_TYPE_SELECTED);
		if (noBotTypesWrapper != null) {
			List<NoBotProductsTypesBean> types = noBotTypesWrapper.getTypes();
			LinearLayout typesLinearLayout = (LinearLayout) findViewById(R.id.typesLinearLayout);
			for (int i = 0; i < types.size(); i++) {
				// Inflating with a non-null root attaches the item to typesLinearLayout and
				// returns that root, not the item. getChildAt(i) therefore finds the row just
				// added, which holds only while the layout starts with no children and each item
				// adds exactly one.
				ViewGroup view = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.anonymous_type_item_layout, typesLinearLayout);
				View childView = view.getChildAt(i);
				TextView name = (TextView) childView.findViewById(R.id.value);
				TextView type = (TextView) childView.findViewById(R.id.type);
				type.setVisibility(View.GONE);
				ImageView checked = (ImageView) childView.findViewById(R.id.checked);
				checked.setVisibility(View.INVISIBLE);
				name.setText(types.get(i).getName());

				LinearLayout typeRow = (LinearLayout) childView.findViewById(R.id.typeRow);
				// Every row shares the listener behavior from getOnClickListener, which swaps the
				// check mark to the tapped row.
				typeRow.setOnClickListener(getOnClickListener());
				if (!TextUtils.isEmpty(types.get(i).getCategoryName())) {
					type.setVisibility(View.VISIBLE);
					type.setText(types.get(i).getCategoryName());
				}
				// The bean is stored on the row so the click handlers can read the chosen type
				// back without an index lookup.
				typeRow.setTag(types.get(i));

				ImageView dividerImageTop = (ImageView) childView.findViewById(R.id.dividerImageTop);

				// since the inflated item is layout and not item view we have to
				// manually set the
				// top divider visibility according to position of the item in
				// the list
				if (i == 0) {
					dividerImageTop.setVisibility(View.VISIBLE);
				} else {
					dividerImageTop.setVisibility(View.GONE);
				}
				
				// A row matches only when both id and category key are equal. The selected type's
				// id must be non-null, or this throws.
				if (selectedType != null && selectedType.getId().equals(types.get(i).getId()) && TextUtils.equals(selectedType.getCategoryKey(), types.get(i).getCategoryKey())) {
						checked.setVisibility(View.VISIBLE);
						_selectedType = typeRow;
						findViewById(R.id.doneBtn).setEnabled(true);
				}
			}
		}
	}

	/**
	 * Enables Done, hides the mark on the previously checked row if any, then checks the tapped
	 * row and remembers it. Tapping the already checked row hides and then shows the same mark, so
	 * it stays checked.
	 */
	private OnClickListener getOnClickListener() {
		final Activity activity = this;
		OnClickListener result = new OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.findViewById(R.id.doneBtn).setEnabled(true);
				
				if (_selectedType != null) {					
					ImageView img = (ImageView) _selectedType.findViewById(R.id.checked);
					img.setVisibility(View.INVISIBLE);
				}
				
				// The listener is only attached to typeRow views, which are LinearLayouts.
				_selectedType = (LinearLayout) view;
				ImageView resource = (ImageView) _selectedType.findViewById(R.id.checked);
				resource.setVisibility(View.VISIBLE);
			}
		};
		return result;
	}
	
	private boolean isEditMode(){
		// The "manualBillMode" extra must be present, because equals is called on it directly. Any
		// value other than "edit" counts as add mode.
		return getIntent().getStringExtra("manualBillMode").equals("edit");

	}
	
	/**
	 * Builds the Intent that starts this screen. The mode should be "edit" for edit mode; a null
	 * selectedType means no row starts checked.
	 */
	public static Intent getCreationIntent(Activity context, String mode, NoBotTypesWrapper noBotTypesWrapper, NoBotProductsTypesBean selectedType) {
		Intent result = new Intent(context, AnonymousAccountTypeActivity.class);
		result.putExtra("manualBillMode", mode);
		result.putExtra(NO_BOTS_TYPES, noBotTypesWrapper);
		result.putExtra(NO_BOTS_TYPE_SELECTED, selectedType);
		return result;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
	@Override
	public String getScreenId() {
		// The screen id follows the same edit or add mode as the title text.
		if (isEditMode()){
			return "/ManualPayableBills/EditType";
		}
		return "/ManualPayableBills/AddType";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.doneBtn) {
			// Reached only after Done has been enabled, which happens only once a row has been
			// checked, so _selectedType is non-null here.
			NoBotProductsTypesBean bean = (NoBotProductsTypesBean) _selectedType.getTag();
			Intent data = new Intent();
			data.putExtra(NO_BOT_TYPE, bean);
			setResult(AddAnonymousAccountActivity.RESULT_ADDED, data);
			finish();
		}
		
	}

	@Override
	public String getBatchReportScreenName() {
		return "S322";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
}
