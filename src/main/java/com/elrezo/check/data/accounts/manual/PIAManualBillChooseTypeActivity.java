/*
 * Presents five bill-category rows and lets the user mark one, returning the chosen row's label
 * and tag. Each row is a ViewGroup with the label as its first child and a selection indicator as
 * its second. On start, a non-empty incoming value is matched against the labels to show its
 * indicator. Taps go through `handleOnClick`, which moves the indicator and records the selection.
 * Done returns `_selectedType` and `_selectedTag`.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PIAManualBillChooseTypeActivity extends
		PIAManualBillPropertyAbstractActivity implements android.view.View.OnClickListener
{

	private final static String	LOG_TAG			= "PIAManualBillChooseTypeActivity";

	public static final String	BILL_TYPE_EXTRA	= "billType";
	public static final String	BILL_TYPE_EXTRA_TAG	= "billTypeTag";

	private static Map<Integer, Integer> s_view_to_vi_map = new HashMap<Integer, Integer>();
	/**
	 * The array size must equal the five ids assigned below, or hideAllVis would hit a null entry.
	 */
	private static Integer[] s_vis_ids = new Integer[5];

	static {
		s_view_to_vi_map.put(R.id.billsAndUtilsManual, R.id.billsVi);
		s_view_to_vi_map.put(R.id.creditCardManual, R.id.creditVi);
		s_view_to_vi_map.put(R.id.laonsManual, R.id.loansVi);
		s_view_to_vi_map.put(R.id.insuranceManual, R.id.insuranceVi);
		s_view_to_vi_map.put(R.id.otherManual, R.id.otherVi);
		
		s_vis_ids[0] = R.id.billsVi;
		s_vis_ids[1] = R.id.creditVi;
		s_vis_ids[2] = R.id.loansVi;
		s_vis_ids[3] = R.id.insuranceVi;
		s_vis_ids[4] = R.id.otherVi;
	}
	
	private String _selectedType;
	private String _selectedTag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		try {
			setContentView(R.layout.create_bill_type_layout);
			super.doOnCreate(savedInstanceState);

			findViewById(R.id.doneBtnManualBillType).setOnClickListener(this);
			
			hideAllVis();
			
			String value = getIntent().getStringExtra("exisVal");
			
			// A null or empty value skips the lookup, so no indicator is shown.
			if (value != null && !value.equals("")) {
				int viId = findViId(value);
				if (viId != -1) {
					showVi(viId);
				}
			}
			// The incoming value is kept even when no row matched, so Done without a tap returns
			// it unchanged.
			_selectedType = value;
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Unlike the repeat screen, the indicator here is the row's second child, and a match does not
	 * record the tag.
	 */
	private int findViId(String value )
	{
		Set<Integer> viewGroupIds = s_view_to_vi_map.keySet();
		for (Integer viewGroupId : viewGroupIds) 
		{
			ViewGroup viewGroup = (ViewGroup)findViewById(viewGroupId);
			TextView tv = (TextView)viewGroup.getChildAt(0);
			if (tv.getText().equals(value)) {
				return viewGroup.getChildAt(1).getId();
			}
		}
		
		return -1;
	}

	public static Intent getCreationIntent(Activity parentContext,
			String value, String manualBillModeExtra)
	{
		Intent launchIntent = new Intent(parentContext,
				PIAManualBillChooseTypeActivity.class);
		launchIntent.putExtra("exisVal", value);
		launchIntent.putExtra("manualBillMode", manualBillModeExtra);
		return launchIntent;
	}

	public void handleOnClick(View v)
	{
		ClientLog.d(LOG_TAG, "handleOnClick started");

		ViewGroup group = (ViewGroup) v;
		TextView t = (TextView) group.getChildAt(0);

		String value = t.getText().toString();
		ClientLog.d(LOG_TAG, "value=" + value);

		hideAllVis();

		showVi(group.getChildAt(1).getId());

		_selectedType = value;
		reportEventGoogle(getScreenId(), value, "", 0);
		
		
		// The tag is set only here, so if the user never taps a row the result carries a null tag.
		_selectedTag = (String)v.getTag();
	}

	private void showVi(int visId)
	{
		findViewById(visId).setVisibility(View.VISIBLE);
	}

	private void hideAllVis()
	{
		for (Integer visId : s_vis_ids)
		{
			findViewById(visId).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Sends the current selection back to the caller under the type and tag keys, then closes.
		reportEventGoogle(getScreenId(), "Done", "", 0);
		Intent result = new Intent();
		result.putExtra(BILL_TYPE_EXTRA, _selectedType);
		result.putExtra(BILL_TYPE_EXTRA_TAG, _selectedTag);
		setResult(PIAAddManualBillFragment.RESULT_ADDED_MANUAL_BILL_PROP, result);
		finish();
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/BillType";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
