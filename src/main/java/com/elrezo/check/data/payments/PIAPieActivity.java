/*
 * Shows a monthly bill report as a pie chart or a table, flipping between the two with a 3D
 * rotation. On create it registers a content observer on the bills-pie URI and loads data: getData
 * reads the stored encrypted XML, decrypts it and hands it to a parser that is given the result
 * handler from createHandler, whose success stores the month list and draws the current month.
 * drawMonthSummary merges the Household and Communication categories into one Bills & Utilities
 * entry, then draws the pie, the table rows and the title, and the arrows page between months by
 * parsing that title back. The click listeners, animation listeners and SwapViews share
 * _isPieVisible and _duringAnimation so that only one two-stage flip runs at a time.
 */
package com.elrezo.check.data.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.PieView;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.payments.model.BillCategorySummary;
import com.elrezo.check.data.payments.model.BillMonthSummary;
import com.elrezo.check.data.payments.model.BillsSummaryParserCaller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PIAPieActivity extends PIAAbstractActivity{
	private static final String LOG_TAG = "PIAPieActivity";
	
	/**
	 * Builds the month keys looked up in the summary list, matched as exact strings; callers
	 * always set the day to the first of the month before formatting.
	 */
	private DateFormat _internalMonthNameFormatter = new SimpleDateFormat("MM/dd/yy");
	/**
	 * Formats the visible month title, and is also used to parse that title back when paging
	 * between months, so the two uses must keep the same pattern.
	 */
	private DateFormat _displayMonthNameFormatter = new SimpleDateFormat("MMMM yyyy");
	private List<BillMonthSummary> _summary;
	/**
	 * True while the pie side is showing or is being flipped to; it is toggled at the start of a
	 * flip, not at its end.
	 */
	private boolean _isPieVisible;
	private ViewGroup _pieContainer;
	private View _tableContainer;
	/**
	 * Set when the first half of a flip starts and cleared when the second half ends, so clicks
	 * made in between are ignored.
	 */
	private boolean _duringAnimation = false;
	private ContentObserver _observer;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");
			
			// The pie side is the starting side, which drawMonthSummary and getScreenId both read.
			setPieVisible(true);
			
			setContentView(R.layout.bill_summary);
			super.doOnCreate(savedInstanceState);
			
			setTitle("Reports");
			
			// The loading indicator stays up and the chart parts stay hidden until
			// drawMonthSummary finds a non-empty summary.
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
			findViewById(R.id.totalContainer).setVisibility(View.GONE);
			findViewById(R.id.legendTable).setVisibility(View.GONE);
			findViewById(R.id.pie_container).setVisibility(View.GONE);
			
			findViewById(R.id.arrow_pie_l).setOnClickListener(new NavigationListener(NavigationListener.ADVANCE_BACKWARD));
			findViewById(R.id.arrow_pie_r).setOnClickListener(new NavigationListener(NavigationListener.ADVANCE_FORWARD));
			
			_pieContainer = (ViewGroup) findViewById(R.id.pie_container);
			_tableContainer = findViewById(R.id.table_container);

			RotateClickListener listener = new RotateClickListener();
			
			_pieContainer.setOnClickListener(listener);
			_tableContainer.setOnClickListener(listener);
			findViewById(R.id.toListButton).setOnClickListener(listener);
			findViewById(R.id.toPieButton).setOnClickListener(listener);
			
			//disable navigation
			findViewById(R.id.arrow_pie_l).setEnabled(false);
			findViewById(R.id.arrow_pie_r).setEnabled(false);
			
			// Each change to the bills-pie content re-runs the whole load, so a fresh summary
			// replaces the old list and the current month is redrawn.
			_observer = new ContentObserver(getHandler()) {
				public void onChange(boolean selfChange) {
					getData();
				};
			};
			
			this.getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_PIE_URI, 
					false,
					_observer);
		
			getData();
		}catch (Exception ex) {
			ClientLog.e(LOG_TAG, "Error!", ex);
		}
	}
	
	private void getData(){
		// The selection keeps only the row stored for the common server plus the path mapped to
		// the bills-pie URI.
		String selectedUrl = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(PIASettingsManager.XML_URIs.BILLS_PIE_URI);
		String selection = "url='" +  selectedUrl + "'";
		
		Cursor cursor = this.getContentResolver().query(
				PIASettingsManager.XML_URIs.BILLS_PIE_URI, 
				null,
				selection,
				null,
				null);
		
		try {
			// Only the first matching row is read; with no rows nothing is drawn and the loading
			// indicator stays visible.
			if(cursor.moveToFirst()){
				
				ClientLog.i(LOG_TAG, "recieved " + cursor.getCount() + " entries");
				
				// Column index 2 holds the encrypted XML payload.
				String encriptedXml = cursor.getString(2);
				
				String xml = null;
				
				ServiceCaller serviceCaller = createHandler();
				// If decryption fails, the handler reports the failure and the parser is not called.
				try {
					xml = HTMLsProvider.decript(this, encriptedXml);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
					serviceCaller.failure(null, e.getMessage());
					return;
				}
				
				ServiceCaller parser = new BillsSummaryParserCaller(getJobRunnerService(), getHandler(), serviceCaller);
				parser.success(xml);
			}
			
		}finally{
			// Runs on every path, including the early return after a decryption failure.
			cursor.close();
		}
		
	}
	
	/**
	 * Returns the callback that receives the parsed month list; on success it always opens on the
	 * current month, keyed by today's date with the day set to 1.
	 */
	private ServiceCaller createHandler() {
		ServiceCaller serviceCaller = new ServiceCaller(){

			public void success(Object result) {
				setSummary((List<BillMonthSummary>) result);
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1);
				String currentMonthName = _internalMonthNameFormatter.format(cal.getTime());
				
				drawMonthSummary(currentMonthName);
			}

			public void failure(Object result, String errorMessage) {
				// Any failure, including decryption errors reported from getData, only shows a
				// short toast and leaves the loading state as it was.
				Toast.makeText(PIAPieActivity.this, "failure", Toast.LENGTH_SHORT).show();
			}
		};
		return serviceCaller;
	}
	
	/**
	 * Side 0 turns the pie container and side 1 the table container from start to end degrees
	 * around the view's center; callers pass 0 to 90, so the view ends edge-on and fill-after
	 * holds it there until SwapViews replaces it.
	 */
	private void applyRotation(int side, float start, float end) {
        // Find the center of the container
		View currentView;
		
		if(side==0){
			currentView= _pieContainer;
		}
		else{
			currentView = _tableContainer;
		}
		
        final float centerX = currentView.getWidth() / 2.0f;
        final float centerY = currentView.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(side));

        currentView.startAnimation(rotation);
    }
	/**
	 * Draws everything for one month key; with a null or empty summary it returns before touching
	 * the views, so the loading indicator remains.
	 */
	private void drawMonthSummary(String currentMonthName){
		ClientLog.d(LOG_TAG, "drawMonthSummary with " + currentMonthName);
		
		if((getSummary()==null) || (getSummary().size()==0)){
			ClientLog.d(LOG_TAG, "getSummary() == null || getSummary().size() == 0");
			return;
		}
		
		findViewById(R.id.summary_main).setVisibility(View.VISIBLE);
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		// The table side is not shown here, since in table mode the pie parts must stay hidden.
		if(isPieVisible()){
			findViewById(R.id.pie_container).setVisibility(View.VISIBLE);
			findViewById(R.id.totalContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.legendTable).setVisibility(View.VISIBLE);
		}
		
		BillMonthSummary selectedMonthSummary = getMonthSummaryByMonthName (currentMonthName);
		
		// Must run before the pie and the table are drawn, since both expect the merged Bills &
		// Utilities entry rather than its two parts.
		manipulateMonthSummary(selectedMonthSummary);
		
		drawPie(selectedMonthSummary);
		drawMonthBillList(selectedMonthSummary);
		drawTitle(currentMonthName, selectedMonthSummary);
		
		View noDataViewPie = findViewById(R.id.no_data_view_pie);
		View noDataViewTable = findViewById(R.id.no_data_view_table);
		
		// The pie no-data view also blocks flipping in RotateClickListener, so a month without
		// categories cannot be rotated.
		if(selectedMonthSummary == null || selectedMonthSummary.getCategories() == null || 
				selectedMonthSummary.getCategories().size() == 0){
			noDataViewPie.setVisibility(View.VISIBLE);
			noDataViewTable.setVisibility(View.VISIBLE);
		}
		else{
			noDataViewPie.setVisibility(View.GONE);
			noDataViewTable.setVisibility(View.GONE);
		}
		
		// Must follow drawTitle, because the arrow checks parse the month title that drawTitle has
		// just set.
		enableNavigators();
	}
	
	/**
	 * Replaces the Household and Communication entries in the month's category list with a single
	 * Bills & Utilities entry whose value is their sum. The list is changed in place, so drawing
	 * the same month again finds neither category, returns early and adds no second merged entry.
	 */
	private void manipulateMonthSummary(BillMonthSummary selectedMonthSummary) {
		ClientLog.d(LOG_TAG, "manipulateMonthSummary started");
		
		if(selectedMonthSummary == null){
			return;
		}
		
		// This adds up the current values of Household and Communication. The
		// other two start at the MAX_VALUE sentinel, meaning "no previous value known".
		float utilitiesValue = 0;
		float prevHouseholdValue = Float.MAX_VALUE;
		float prevCommunicationValue = Float.MAX_VALUE;
		
		int householdIndex = -1;
		int communicationIndex = -1;
		
		int size;
		if(selectedMonthSummary.getCategories() == null){
			size = 0;
		}
		else{
			size = selectedMonthSummary.getCategories().size();
		}
		
		for (int i = 0; i < size; i++) {
			BillCategorySummary billCategorySummary = selectedMonthSummary.getCategories().get(i);
			// Thousands separators are stripped before parsing, for example "1,250.50" becomes
			// 1250.5.
			float value = Float.valueOf(billCategorySummary.getValue().replaceAll(",", ""));
			String changeStr = billCategorySummary.getChange();
			changeStr = changeStr.replaceAll("%", "");
			float prevValue = Float.MAX_VALUE;
			
			try {
				float change = Float.valueOf(changeStr);
				// Recovers last month's value from this month's value and its percent change: a
				// value of 110 with change "+10%" gives 110 * 100 / 110 = 100. A change that does
				// not parse, such as "-", leaves the MAX_VALUE sentinel.
				prevValue = value * 100 / (100 + change);
			} catch (Exception e) {
			}
			
			String categoryName = billCategorySummary == null? "" : billCategorySummary.getName();
			
			if("Household".equals(categoryName)){
				utilitiesValue += value;
				
				if(prevValue != Float.MAX_VALUE){ 
					prevHouseholdValue = prevValue;
				}
				
				String currency = billCategorySummary == null? "" : billCategorySummary.getCurrency();
				householdIndex = i;
			}
			if("Communication".equals(categoryName)){
				utilitiesValue += value;
				
				if(prevValue != Float.MAX_VALUE){ 
					prevCommunicationValue = prevValue;
				}
				
				String currency = billCategorySummary == null? "" : billCategorySummary.getCurrency();
				communicationIndex = i;
			}
		}
		
		// i1 is the smaller index and i2 the larger, either possibly -1 when that category is
		// missing.
		int i1 = householdIndex > communicationIndex ? communicationIndex : householdIndex;
		int i2 = householdIndex > communicationIndex ? householdIndex : communicationIndex;
		
		// The larger index is removed first so the smaller one still points at the same entry;
		// with Communication at 1 and Household at 3, removing 3 then 1 takes out both.
		if(i2 != -1){
			selectedMonthSummary.getCategories().remove(i2);	
		}
		if(i1 != -1){
			selectedMonthSummary.getCategories().remove(i1);
		}
		
		if(householdIndex == -1 && communicationIndex == -1){
			return;
		}
		
		String change = "-";
		
		// A combined change is only computed when at least one previous value is known; a missing
		// one counts as 0.
		if(prevHouseholdValue != Float.MAX_VALUE || prevCommunicationValue != Float.MAX_VALUE){
			if(prevHouseholdValue == Float.MAX_VALUE){
				prevHouseholdValue = 0;
			}
			if(prevCommunicationValue == Float.MAX_VALUE){
				prevCommunicationValue = 0;
			}
			
			float prevValue = prevHouseholdValue + prevCommunicationValue;
			// Truncates toward zero: a current 150 against a previous 100 + 25 = 125 gives (1.2 -
			// 1) * 100 = 20, shown as "+20%"; 100 against 125 gives "-20%", and no change gives
			// "0%".
			int changeInt = (int)((utilitiesValue/prevValue - 1) * 100);
			change = (changeInt > 0? "+" : "") + changeInt + "%";    
		}
		
		// The merged entry uses the month's currency and goes to the end of the list.
		BillCategorySummary utilities = new BillCategorySummary(
				"Bills & Utilities", 
				"" + utilitiesValue, 
				selectedMonthSummary.getCurrency(), 
				change);
		
		selectedMonthSummary.getCategories().add(utilities);
	}
	
	/**
	 * Linear search by exact name; returns the first match, or null when the summary is null or no
	 * month has that key.
	 */
	private BillMonthSummary getMonthSummaryByMonthName(String currentMonthName){
		
		int size;
		
		if(getSummary() == null){
			size = 0;
		}
		else{
			size = getSummary().size();
		}
		
		BillMonthSummary selectedMonthSummary = null;

		for (int i = 0; i < size && selectedMonthSummary == null; i++) {
			
			BillMonthSummary monthSummary = getSummary().get(i);
			
			if(monthSummary.getName().equals(currentMonthName)){
				selectedMonthSummary = monthSummary;
			}
		}
		
		return selectedMonthSummary;
	}
	
	/**
	 * Fills the five table rows. Every row is reset to "-" first, so a category missing from this
	 * month does not keep the previous month's figures.
	 */
	private void drawMonthBillList(BillMonthSummary selectedMonthSummary) {
		ClientLog.d(LOG_TAG, "drawMonthBillList started");
		
		TextView billsTotal = (TextView) findViewById(R.id.billsTotal);
		TextView billsChange = (TextView) findViewById(R.id.billsChange);
		
		billsTotal.setText("-");
		billsChange.setText("-");
		
		TextView insuranceTotal = (TextView) findViewById(R.id.insuranceTotal);
		TextView insuranceChange = (TextView) findViewById(R.id.insuranceChange);
		
		insuranceTotal.setText("-");
		insuranceChange.setText("-");
		
		TextView creditCardsTotal = (TextView) findViewById(R.id.creditCardsTotal);
		TextView creditChange = (TextView) findViewById(R.id.creditChange);
		
		creditCardsTotal.setText("-");
		creditChange.setText("-");
		
		TextView loansTotal = (TextView) findViewById(R.id.loansTotal);
		TextView loansChange = (TextView) findViewById(R.id.loansChange);
		
		loansTotal.setText("-");
		loansChange.setText("-");
		
		TextView otherTotal = (TextView) findViewById(R.id.otherTotal);
		TextView otherChange = (TextView) findViewById(R.id.otherChange);
		
		otherTotal.setText("-");
		otherChange.setText("-");
		
		
		int size;
		
		if(selectedMonthSummary == null || selectedMonthSummary.getCategories() == null){
			size = 0;
		}
		else{
			size = selectedMonthSummary.getCategories().size();
		}
		
		for (int i = 0; i < size; i++) {
			BillCategorySummary billCategorySummary = selectedMonthSummary.getCategories().get(i);

			String categoryName = billCategorySummary == null? "" : billCategorySummary.getName();
			String value = billCategorySummary == null? "" : ViewUtil.formatCurrencyValue(billCategorySummary.getValue(), billCategorySummary.getCurrency());
			String change = billCategorySummary == null? "" : billCategorySummary.getChange();

			// Names must match exactly; Household and Communication get no row of their own
			// because they were merged earlier, and any other name is ignored.
			if("Credit Card".equals(categoryName)){
				creditCardsTotal.setText(value);
				creditChange.setText(change);
			}
			if("Loans".equals(categoryName)){
				loansTotal.setText(value);
				loansChange.setText(change);
			}
			if("Bills & Utilities".equals(categoryName)){
				billsTotal.setText(value);
				billsChange.setText(change);
			}
			if("Insurance".equals(categoryName)){
				insuranceTotal.setText(value);
				insuranceChange.setText(change);
			}
			if("Other".equals(categoryName)){
				otherTotal.setText(value);
				otherChange.setText(change);
			}
		}
	}
	
	private void drawPie(BillMonthSummary selectedMonthSummary) {
		ClientLog.d(LOG_TAG, "drawPie started");
		
		// The list capacity is only a size hint; a null month still gets room for the single
		// placeholder slice.
		int categoriesSize = selectedMonthSummary == null ? 1 : selectedMonthSummary.getCategories().size();
		
		List<PieView.PieSlice> slices = new ArrayList<PieView.PieSlice>(categoriesSize);
		ViewUtil.dpToPixels(this, 80);
		
		// With no categories the pie is one full slice in the default color that selectColor gives
		// for a null entry.
		if(selectedMonthSummary == null || selectedMonthSummary.getCategories().size() <= 0){
			slices.add(new PieView.PieSlice(100, selectColor(null))); 
		}
		else{
			float totalValue = 0;
			
			for(BillCategorySummary billCategorySummary : selectedMonthSummary.getCategories()){
				float value = Float.valueOf(billCategorySummary.getValue().replaceAll(",", ""));
				totalValue += value;
			}
			
			for(BillCategorySummary billCategorySummary : selectedMonthSummary.getCategories()){
				float value = Float.valueOf(billCategorySummary.getValue().replaceAll(",", ""));
				// Each slice is its share of the month total: values 300 and 100 give slices of 75
				// and 25.
				float percentage = value * 100 / totalValue;
				slices.add(new PieView.PieSlice(percentage, selectColor(billCategorySummary)));
			}
		}
		
		ViewGroup pieViewContainer = (ViewGroup) findViewById(R.id.pie_view_container);
		PieView pieView = new PieView(this, 80, slices, R.drawable.piebrightness, R.drawable.pieshadow);
		
		// The old pie is removed so repeated draws never stack views.
		pieViewContainer.removeAllViews();
		pieViewContainer.addView(pieView);
	}
	
	/**
	 * Sets the month title and total; when the key does not parse, the raw key is shown as the
	 * title.
	 */
	private void drawTitle(String currentMonthName, BillMonthSummary selectedMonthSummary) {
		String title = currentMonthName;
		
		if(!TextUtils.isEmpty(title)){
			try{
				Date date = _internalMonthNameFormatter.parse(title);
				
				title = _displayMonthNameFormatter.format(date);
			}
			catch(Exception e){}
		}
		
		// This raw currency-plus-value text is kept only if the value below cannot be parsed as a
		// number or the month is null.
		String total = selectedMonthSummary==null? "N/A" : selectedMonthSummary.getCurrency() + selectedMonthSummary.getValue();
		
		try{
			String str = selectedMonthSummary==null? "" : selectedMonthSummary.getValue();
			Double doubleValue = Double.parseDouble(str);
			// The value is parsed and re-rendered with Double.toString before formatting, for
			// example "1250.50" reaches the formatter as "1250.5".
			total = ViewUtil.formatCurrencyValue(doubleValue.toString(), selectedMonthSummary.getCurrency());
		}
		catch(Exception ex){};
		
		TextView titleView = (TextView) findViewById(R.id.month_name);
		titleView.setText(title);
		
		TextView totalView = (TextView) findViewById(R.id.month_total);
		totalView.setText(total);
	}
	
	/**
	 * Maps a category name to its slice color; Household and Communication share the Bills &
	 * Utilities color, and null or unknown names get the last, default color.
	 */
	private int selectColor(BillCategorySummary billCategorySummary)
	{
		int color;
		
		String categoryName = billCategorySummary == null? "" : billCategorySummary.getName();
		
		if("Credit Card".equals(categoryName))
		{
			color = Color.parseColor("#197ABE");
		}
		else if("Loans".equals(categoryName))
		{
			color = Color.parseColor("#E8AB29");
		}
		else if("Bills & Utilities".equals(categoryName) || "Household".equals(categoryName) || "Communication".equals(categoryName))
		{
			color = Color.parseColor("#CD511B");
		}
		else if("Insurance".equals(categoryName))
		{
			color = Color.parseColor("#B59E6F");
		}
		else
		{
			color = Color.parseColor("#5D5C5C");
		}
		
		return color;
	}

	private List<BillMonthSummary> getSummary() {
		return _summary;
	}

	private void setSummary(List<BillMonthSummary> summary) {
		_summary = summary;
	}
	
	private boolean isPieVisible() {
		return _isPieVisible;
	}

	private void setPieVisible(boolean isPieVisible) {
		_isPieVisible = isPieVisible;
	}

	public static Intent getCreationIntent(Context context) {
		Intent intent = new Intent(context, PIAPieActivity.class);
		return intent;
	}
	
	/**
	 * Handles the left and right arrows; the step is +1 or -1 month.
	 */
	class NavigationListener implements View.OnClickListener{
		public static final int ADVANCE_FORWARD = 1;
		public static final int ADVANCE_BACKWARD = -1;
		private int _advanceBy;
		
		NavigationListener(int advanceBy){
			this._advanceBy = advanceBy;
		}
		
		public void onClick(View v) {
			
			try{
				
				// Searches up to six months in the chosen direction and draws the first month that
				// has data; if none is found the click does nothing.
				StateAndMonth answer = shouldEnableArrowAndMonth(_advanceBy, 6);
				
				if(answer.getHasMonth()){
					drawMonthSummary(answer.getMonth());
				}
			}
			catch(Exception e){
				// Any error is shown to the user with its class name and message.
				Toast.makeText(PIAPieActivity.this, e.getClass().getName() + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Starts from the month shown in the title, parsed with the display format to the first of
	 * that month, and steps advanceBy months at a time up to monthsToCheck times. Calendar's
	 * lenient month field carries across years, so stepping forward from December lands on January
	 * of the next year. If the title does not parse, the error is logged and no month is reported.
	 */
	private StateAndMonth shouldEnableArrowAndMonth(int advanceBy, int monthsToCheck){
		TextView monthNameView = (TextView) findViewById(R.id.month_name);
		String currentDisplayedDate = monthNameView.getText().toString();
		
		try {
			Date date = _displayMonthNameFormatter.parse(currentDisplayedDate);
			
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			
			for(int i=0; i<monthsToCheck; i++){

				// Each pass moves the same calendar further, so the i-th pass checks i + 1 months
				// away.
				cal.set(Calendar.MONTH,cal.get(Calendar.MONTH) + advanceBy);
				
				String newMonthToDisplay = _internalMonthNameFormatter.format(cal.getTime());
				
				BillMonthSummary newMonthSummary = getMonthSummaryByMonthName(newMonthToDisplay);
				
				if(newMonthSummary != null){
					StateAndMonth oStateAndMonth = new StateAndMonth();
					oStateAndMonth.setHasMonth(true);
					oStateAndMonth.setMonth(newMonthToDisplay);
					return oStateAndMonth;
				}
			}
		} catch (ParseException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		StateAndMonth oStateAndMonth = new StateAndMonth();
		oStateAndMonth.setHasMonth(false);
		
		return oStateAndMonth;
		
	}

	/**
	 * Hides and disables an arrow when no month with data lies within six months in its direction;
	 * it uses the same search as the arrow clicks, so a visible arrow always has a month to go to.
	 */
	private void enableNavigators()
	{
		StateAndMonth nextMonth = shouldEnableArrowAndMonth(NavigationListener.ADVANCE_FORWARD,6);
		if(nextMonth.getHasMonth() == false)
		{
			findViewById(R.id.arrow_pie_r).setVisibility(View.INVISIBLE);
			findViewById(R.id.arrow_pie_r).setEnabled(false);
		}
		else {
			findViewById(R.id.arrow_pie_r).setVisibility(View.VISIBLE);
			findViewById(R.id.arrow_pie_r).setEnabled(true);
		}
		
		StateAndMonth prevMonth = shouldEnableArrowAndMonth(NavigationListener.ADVANCE_BACKWARD,6);
		if(prevMonth.getHasMonth() == false)
		{
			findViewById(R.id.arrow_pie_l).setVisibility(View.INVISIBLE);
			findViewById(R.id.arrow_pie_l).setEnabled(false);
		}
		else {
			findViewById(R.id.arrow_pie_l).setVisibility(View.VISIBLE);
			findViewById(R.id.arrow_pie_l).setEnabled(true);
		}
	}
	
	@Override
	public String getScreenId() {
		
		// The analytics screen name follows the side that is showing, or that a flip in progress
		// is turning to.
		if(isPieVisible()){
			return "/Reports/Money/PieChart";
		}
		else{
			return "/Reports/Money/TableChart";
		}
	}
	
	public String getGoogleReportLabel(Calendar cal){
		// Joins year, zero-based month and day of month with no separators.
		return "CurrentMonth " + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public String getGoogleReportAction(int advanceBy){
		// Positive steps map to "Right"; zero or negative steps map to "Left".
		return advanceBy > 0? "Right" : "Left";
	}
	
	/**
	 * Result of a month search; month stays null when hasMonth is false.
	 */
	private class StateAndMonth{
		  private boolean hasMonth = false;
		  private String month = null;

		  public boolean getHasMonth() {
		    return hasMonth;
		  }
		  public void setHasMonth(boolean hasMonth) {
		    this.hasMonth = hasMonth;
		  }
		  public String getMonth() {
		    return month;
		  }
		  public void setMonth(String month) {
		    this.month = month;
		  }
	}



	/**
	 * Adapter for a fixed five-row list of the named categories, showing each one's raw currency
	 * and value and its change, or "-" when the month lacks it.
	 */
	class MonthSummaryAdapter extends BaseAdapter {
		
		class CategorySummaryHolder{
			private TextView _nameView;
			private TextView _amountView;
			private TextView _changeView;

			CategorySummaryHolder(TextView nameView, TextView amountView, TextView changeView){
				this._nameView = nameView;
				this._amountView = amountView;
				this._changeView = changeView;
			}

			public TextView getNameView() {
				return _nameView;
			}

			public TextView getAmountView() {
				return _amountView;
			}
			
			public TextView getChangeView() {
				return _changeView;
			}
		}
		

		private BillMonthSummary _monthSummary;
		
		private Activity _context;
		
		MonthSummaryAdapter(Activity context, BillMonthSummary monthSummary){
			setContext(context);
			setMonthSummary(monthSummary);
		}
		
		public int getCount() {
			// Fixed count that matches the five names in convertPositionToCategoryName.
			return 5;			
		}
			

		public Object getItem(int position) {
			return ""+position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View retval = null;
			
			int size ;
			
			if(getMonthSummary() != null){
				size = getMonthSummary().getCategories().size();
			}
			else{
				size = 0;
			}
			
			String categoryName = convertPositionToCategoryName(position);
			String categoryNameLowerCase = categoryName.toLowerCase();
			
			BillCategorySummary requiredCategorySummary = null;
			
			// Names are compared case-insensitively, and when several match the last one wins.
			for(int i=0; i < size; i++){
				BillCategorySummary categorySummary = getMonthSummary().getCategories().get(i);
				
				if(categoryNameLowerCase.equals(categorySummary.getName().toLowerCase())){
					requiredCategorySummary = categorySummary;
				}
			}
			
			CategorySummaryHolder holder;
			
			// A new row is inflated whenever the recycled view has no CategorySummaryHolder tag.
			if((convertView==null) || (convertView.getTag() == null) || (!(convertView.getTag() instanceof CategorySummaryHolder))){
				LayoutInflater oLayoutInflater = getContext().getLayoutInflater();
				retval = oLayoutInflater.inflate(R.layout.bill_summary_category_list_item, null);
				

				TextView nameView = (TextView) retval.findViewById(R.id.categoryName);
				TextView amountView = (TextView) retval.findViewById(R.id.categoryAmount);
				TextView changeView = (TextView) retval.findViewById(R.id.categoryChange);
				holder = new CategorySummaryHolder(nameView, amountView, changeView);
			}
			else{
				retval = convertView;
				holder = (CategorySummaryHolder) retval.getTag();
			}
			
			String amount = requiredCategorySummary == null? "-" : requiredCategorySummary.getCurrency() + requiredCategorySummary.getValue();
			String change = requiredCategorySummary == null? "-" : requiredCategorySummary.getChange();
			
			holder.getNameView().setText(categoryName);
			holder.getAmountView().setText(amount);
			holder.getChangeView().setText(change);
			
			FontUtils.setRobotoFont(_context, retval);
			
			return retval;
		}
		
		
		private String convertPositionToCategoryName(int position){
			// Positions outside 0 to 4 give an empty name, which matches no category and shows
			// "-".
			String[] categories = {"Household" ,"Communication" ,"Credit Card" ,"Loans" ,"Insurance" };	
			
			String retval = "";
			
			if((position >= 0) && (position < categories.length)){
				retval = categories[position];
			}
			
			return retval;
		}
		
		private BillMonthSummary getMonthSummary() {
			return _monthSummary;
		}

		private void setMonthSummary(BillMonthSummary monthSummary) {
			_monthSummary = monthSummary;
		}

		private Activity getContext() {
			return _context;
		}

		private void setContext(Activity context) {
			_context = context;
		}
		
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		
		result.add(_observer);
		
		return result;
	}
	
	/**
	 * Listener for the first half of a flip; the side is the one turning away.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
        private int _side;
        
        private DisplayNextView(int side){
        	_side = side;
        }

        public void onAnimationStart(Animation animation) {
        	_duringAnimation = true;
        }

        /**
         * _isPieVisible was already toggled when the flip began, so the legend is set for the side
         * being turned to.
         */
        public void onAnimationEnd(Animation animation) {
            View currentView;
            
    		if(_side==0){
    			 currentView = _pieContainer;
    		}
    		else{
    			currentView = _tableContainer;
    		}
    		
    		if(!isPieVisible()){
    			findViewById(R.id.legendTable).setVisibility(View.GONE);
    		}
    		else{
    			findViewById(R.id.legendTable).setVisibility(View.VISIBLE);
    		}
            
            // Post a new Runnable to swap the views, so that this code is
            // executed in the next iteration of the message loop.
            currentView.post(new SwapViews(_side));
        }

		public void onAnimationRepeat(Animation animation) {}
}
	
	/**
	 * Listener for the second half of a flip; clearing the flag here is what lets the next rotate
	 * click through.
	 */
	private final class DisplayNextViewPart2 implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			_duringAnimation = false;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
    	
    }

	/**
	 * Hides the side that ended edge-on, shows the other side and turns it from 270 to 360 degrees
	 * around the same center, finishing the flip face-on.
	 */
	private final class SwapViews implements Runnable {
		 private int _side;

		
        public SwapViews(int side){
        	_side = side;
        }

        public void run() {
  	          View currentView;
  	          View nextView;
  	          
			if(_side==0){
				currentView = _pieContainer;
				nextView = _tableContainer;
			}
			else{
				currentView = _tableContainer;
				nextView = _pieContainer;
			}
  	        
			// The center is taken from the outgoing view before it is hidden, while its size is
			// still laid out.
			final float centerX = currentView.getWidth() / 2.0f;
	        final float centerY = currentView.getHeight() / 2.0f;

            currentView.setVisibility(View.GONE);
            nextView.setVisibility(View.VISIBLE);
            nextView.requestFocus();

            // Create a new 3D rotation with the supplied parameter
            // The animation listener is used to trigger the next animation
            final Rotate3dAnimation rotation =
                    new Rotate3dAnimation(270, 360 ,centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextViewPart2());

            nextView.startAnimation(rotation);
        }
    }
	
	/**
	 * Handles clicks on both containers and on the two toggle buttons; list item clicks are routed
	 * to the same logic.
	 */
	class RotateClickListener implements View.OnClickListener, AdapterView.OnItemClickListener{
		
		public void onClick(View v) {
			
			if(_duringAnimation){
				ClientLog.d(LOG_TAG,"rotate was clicked when old rotate isnt finished");
				return;
			}
			
			// Reported with the screen id from before the toggle, and before the no-data check
			// below, so the event is sent even when the flip is then refused.
			if(isPieVisible()){
				reportEventGoogle(getScreenId(), "ShowTableChart","", 0);
			}
			else{
				reportEventGoogle(getScreenId(), "ShowPieChart","", 0);
			}
			
			// Side 0 means the pie is the view that turns away.
			int side = isPieVisible()? 0 : 1;
			
			View noDataView = findViewById(R.id.no_data_view_pie);
			
			if(noDataView.getVisibility() != View.GONE){
				return;
			}
			
			
			// The flag is flipped before the animation starts, so the legend and the screen id
			// already reflect the side being turned to.
			setPieVisible(!isPieVisible());
			applyRotation(side, 0, 90);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onClick(parent);
		}
		
	}
}
