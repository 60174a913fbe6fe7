/*
 * Presents seven repeat-interval rows (never through yearly) and lets the user choose one; the
 * row's label text and tag are returned as the result. Each row is a ViewGroup whose first child
 * holds the label and whose third child is a selection indicator. `hideAllVis` and `showVi` keep
 * exactly one indicator visible. On start, the incoming value is matched against the row labels;
 * if nothing matches, monthly is selected through the same `handleOnClick` path a tap uses. Done
 * returns `_selectedType` and `_selectedTag`.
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

public class PIAManualBillChooseRepeatActivity extends
		PIAManualBillPropertyAbstractActivity implements android.view.View.OnClickListener
{

	private final static String	LOG_TAG			= "PIAManualBillChooseRepeatActivity";

	public static final String	BILL_REPEAT_EXTRA	= "billRepeat";
	public static final String	BILL_REPEAT_TAG_EXTRA	= "billRepeatTag";

	/**
	 * Only the keys (row ids) are used in lookups; HashMap iteration order is unspecified, so if
	 * two labels were equal the first one visited would win.
	 */
	private static Map<Integer, Integer> s_view_to_vi_map = new HashMap<Integer, Integer>();
	/**
	 * The array size must equal the seven ids assigned below, or hideAllVis would hit a null
	 * entry.
	 */
	private static Integer[] s_vis_ids = new Integer[7];

	static {
		s_view_to_vi_map.put(R.id.neverManual, R.id.neverVi);
		s_view_to_vi_map.put(R.id.dailyManual, R.id.dailyVi);
		s_view_to_vi_map.put(R.id.weeklyManual, R.id.weeklyVi);
		s_view_to_vi_map.put(R.id.every2WeeksManual, R.id.every2WeeksVi);
		s_view_to_vi_map.put(R.id.monthlyManual, R.id.monthlyVi);
		s_view_to_vi_map.put(R.id.every2MonthManual, R.id.every2MonthVi);
		s_view_to_vi_map.put(R.id.yearlyManual, R.id.yearlyVi);
		
		s_vis_ids[0] = R.id.neverVi;
		s_vis_ids[1] = R.id.dailyVi;
		s_vis_ids[2] = R.id.weeklyVi;
		s_vis_ids[3] = R.id.every2WeeksVi;
		s_vis_ids[4] = R.id.monthlyVi;
		s_vis_ids[5] = R.id.every2MonthVi;
		s_vis_ids[6] = R.id.yearlyVi;
	}
	
	private String _selectedType;
	private String _selectedTag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		try {
			setContentView(R.layout.create_bill_repeat_layout);
			super.doOnCreate(savedInstanceState);

			findViewById(R.id.doneBtnManualBillRepeat).setOnClickListener(this);
			
			hideAllVis();
			
			// The value may be null or match no label; both cases lead to the monthly default.
			String value = getIntent().getStringExtra("exisVal");
			
			int viId = findViId(value);
			
			// View ids are non-negative, so -1 from findViId means no row matched.
			if (viId >= 0) {
				showVi(viId);
			} else {
				// No matching value: default to monthly
				View monthlyView = findViewById(R.id.monthlyManual);
				handleOnClick(monthlyView);
				value = _selectedType;
			}
			
			_selectedType = value;
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Compares the row's first child label with the value and returns the id of its third child,
	 * the indicator. It also records the row's tag as a side effect.
	 */
	private int findViId(String value )
	{
		Set<Integer> viewGroupIds = s_view_to_vi_map.keySet();
		for (Integer viewGroupId : viewGroupIds) 
		{
			ViewGroup viewGroup = (ViewGroup)findViewById(viewGroupId);
			TextView tv = (TextView)viewGroup.getChildAt(0);
			if (tv.getText().equals(value)) {
				_selectedTag = (String)viewGroup.getTag();
				return viewGroup.getChildAt(2).getId();
			}
		}
		
		return -1;
	}

	public static Intent getCreationIntent(Activity parentContext,
			String value, String manualBillModeExtra)
	{
		Intent launchIntent = new Intent(parentContext,
				PIAManualBillChooseRepeatActivity.class);
		launchIntent.putExtra("exisVal", value);
		launchIntent.putExtra("manualBillMode", manualBillModeExtra);
		return launchIntent;
	}

	public void handleOnClick(View v)
	{
		ClientLog.d(LOG_TAG, "handleOnClick started");

		// Hiding every indicator first ensures only the tapped row's indicator ends up visible.
		hideAllVis();

		ViewGroup group = (ViewGroup) v;
		TextView t = (TextView) group.getChildAt(0);

		String value = t.getText().toString();
		
		reportEventGoogle(getScreenId(), value, "", 0);
		
		ClientLog.d(LOG_TAG, "value=" + value);
		showVi(group.getChildAt(2).getId());

		_selectedType = value;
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

	/**
	 * Returns whatever the current selection is, set either at startup or by the last tap.
	 */
	@Override
	public void onClick(View v)
	{
		Intent result = new Intent();
		result.putExtra(BILL_REPEAT_EXTRA, _selectedType);
		result.putExtra(BILL_REPEAT_TAG_EXTRA, _selectedTag);
		setResult(PIAAddManualBillFragment.RESULT_ADDED_MANUAL_BILL_PROP, result);
		finish();
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/Repeat";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
}
