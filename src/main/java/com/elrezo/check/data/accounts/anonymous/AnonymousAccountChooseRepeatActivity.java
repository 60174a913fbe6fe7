/*
 * Lets the user pick a preset repeat schedule from five option rows. Each row's tag holds
 * "interval,tag" and its third child is the row's selection indicator. On create, all indicators
 * are hidden, then the existing tag and interval from the intent either light the matching
 * indicator or are written as text into otherValue. Tapping a row moves the selection, tapping the
 * "other" row opens the custom picker, and Done returns the selection with RESULT_ADDED. A
 * RESULT_ADDED coming back from a child screen is passed through to the caller.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.check.reports.SubEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnonymousAccountChooseRepeatActivity extends AnonymousAccountAbstractActivity implements
		View.OnClickListener,Reportable {
	private static final String LOG_TAG = AnonymousAccountChooseRepeatActivity.class
			.getSimpleName();
	// Maps each repeat option row to its selection indicator
	private static Map<Integer, Integer> s_view_to_vi_map = new HashMap<Integer, Integer>();
	/**
	 * Indicator ids in option order; hideAllVis walks this array to clear every indicator before
	 * one is shown.
	 */
	private static Integer[] s_vis_ids = new Integer[5];

	public static final String EXISTING_VALUE_TAG = "existingValueTag";
	public static final String EXISTING_VALUE_INTERVAL = "existingValueInterval";
	/**
	 * Current selection, holding the two parts of a row tag; both stay null until prefill or a row
	 * tap, and are what onClick returns and what the custom picker is seeded with.
	 */
	private String _selectedTag;
	private String _selectedRepeatInterval;

	static {

		s_view_to_vi_map.put(R.id.neverManual, R.id.neverVi);
		s_view_to_vi_map.put(R.id.dailyManual, R.id.dailyVi);
		s_view_to_vi_map.put(R.id.weeklyManual, R.id.weeklyVi);
		s_view_to_vi_map.put(R.id.every2WeeksManual, R.id.every2WeeksVi);
		s_view_to_vi_map.put(R.id.monthlyManual, R.id.monthlyVi);
		s_vis_ids[0] = R.id.neverVi;
		s_vis_ids[1] = R.id.dailyVi;
		s_vis_ids[2] = R.id.weeklyVi;
		s_vis_ids[3] = R.id.every2WeeksVi;
		s_vis_ids[4] = R.id.monthlyVi;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");

			setContentView(R.layout.anonymous_account_repeat_layout);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.payment_recipt_title);

			View doneButton = findViewById(R.id.doneBtn);
			doneButton.setOnClickListener(this);
			if (isEditMode()) {
				ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
				((TextView) findViewById(R.id.titleText))
						.setText("Edit Account");

			} else {
				ClientLog.d(LOG_TAG, "in add mode doOnCreate");
				((TextView) findViewById(R.id.titleText))
						.setText("Add Account");
			}
			// The base setup runs after the title text is set, and indicators are hidden before
			// prefill so at most one is visible.
			super.doOnCreate(savedInstanceState);
			hideAllVis();

			String repeatTag = getIntent().getStringExtra(EXISTING_VALUE_TAG);
			String repeatInterval = getIntent().getStringExtra(
					EXISTING_VALUE_INTERVAL);

			// Prefill only when both extras are non-empty; e.g. tag "WEEK" with interval "1"
			// lights the indicator of a row tagged "1,WEEK", while a pair matching no row (valueId
			// -1) is described in otherValue instead.
			if (!TextUtils.isEmpty(repeatTag)
					&& !TextUtils.isEmpty(repeatInterval)) {
				_selectedTag = repeatTag;
				_selectedRepeatInterval = repeatInterval;
				int valueId = findViId(repeatTag, repeatInterval);
				if (valueId >= 0) {
					showVi(valueId);
				} else {
					TextView otherValue = (TextView) findViewById(R.id.otherValue);
					String intervalString = AddAnonymousAccountActivity
							.getRepeatIntervalString(repeatTag, repeatInterval);
					otherValue.setText(intervalString);
				}
			}

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult requestCode=" + requestCode
				+ ", resultCode=" + resultCode);
		// A RESULT_ADDED from a screen started here becomes this screen's result unchanged and
		// this screen closes, so the choice reaches the caller; other results leave this screen
		// open.
		if (resultCode == AddAnonymousAccountActivity.RESULT_ADDED) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * Edit mode only when the "manualBillMode" extra equals "edit"; every other mode counts as
	 * add.
	 */
	private boolean isEditMode() {
		return getIntent().getStringExtra("manualBillMode")
				.equals("edit");
	}

	private String getMode() {
		return getIntent().getStringExtra("manualBillMode");
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	/**
	 * Scans the option rows in the map's key order, splitting each row tag at commas so part 0 is
	 * compared with the interval and part 1 with the tag; the first match returns the id of the
	 * row's third child (its indicator), otherwise -1.
	 */
	private int findViId(String repeatTag, String repeatInterval) {
		int retVal = -1;

		Set<Integer> viewGruopIds = s_view_to_vi_map.keySet();
		for (Integer viewGroupId : viewGruopIds) {
			ViewGroup viewGroup = (ViewGroup) findViewById(viewGroupId);
			String tagString = (String) viewGroup.getTag();

			String[] tags = tagString.split(",");

			if (tags[0].equals(repeatInterval) && tags[1].equals(repeatTag)) {
				retVal = viewGroup.getChildAt(2).getId();
				break;
			}
		}
		return retVal;
	}

	/**
	 * Builds the intent this screen reads: existing tag, existing interval, and the mode stored
	 * under "manualBillMode".
	 */
	public static Intent getCreationIntent(Activity activity,
			String repeatTag, String repeatInterval, String mode) {
		Intent intent = new Intent(activity,
				AnonymousAccountChooseRepeatActivity.class);
		intent.putExtra(EXISTING_VALUE_TAG, repeatTag);
		intent.putExtra(EXISTING_VALUE_INTERVAL, repeatInterval);
		intent.putExtra("manualBillMode", mode);
		return intent;
	}

	/**
	 * Any view other than otherManual is treated as an option row: its first child's text is
	 * reported as the event label, the row's own indicator replaces the previous one, and its
	 * "interval,tag" tag becomes the selection. The otherManual row opens the custom picker with
	 * the current selection and mode.
	 */
	public void handleOnClick(View view) {
		if (view.getId() != R.id.otherManual) {
			ClientLog.d(LOG_TAG, "handleOnClick started");
			hideAllVis();
			ViewGroup group = (ViewGroup) view;
			TextView valueView = (TextView) group.getChildAt(0);
			String value = valueView.getText().toString();
			reportEventGoogle(getScreenId(), value, "", 0);
			ClientLog.d(LOG_TAG, "value=" + value);
			int viId = group.getChildAt(2).getId();
			showVi(viId);
			String tagString = (String) group.getTag();

			String[] tags = tagString.split(",");
			_selectedTag = tags[1];
			_selectedRepeatInterval = tags[0];

		} else {
			reportEventGoogle(getScreenId(), "Other", "", 0);
			Intent intent = AnonymousAccountChooseRepeatOtherActivity
					.getCreationIntent(this, _selectedTag,
							_selectedRepeatInterval, getMode());
			startActivity(intent);

		}

	}

	private void showVi(int viId) {
		findViewById(viId).setVisibility(View.VISIBLE);

	}

	private void hideAllVis() {
		for (Integer visId : s_vis_ids) {
			findViewById(visId).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Done returns the current selection with RESULT_ADDED; if nothing was prefilled or tapped,
	 * both extras are null.
	 */
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra(EXISTING_VALUE_TAG, _selectedTag);
		data.putExtra(EXISTING_VALUE_INTERVAL, _selectedRepeatInterval);
		setResult(AddAnonymousAccountActivity.RESULT_ADDED, data);
		finish();
	}


	@Override
	public String getScreenId() {
		return isEditMode() ? "/ManualPayableBills/EditRepeat"
				: "/ManualPayableBills/AddRepeat";
	}

	@Override
	public String getBatchReportScreenName() {
		return "S326";
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
}
