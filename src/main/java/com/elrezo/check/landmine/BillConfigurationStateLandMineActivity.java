/*
 * Shows a bill-configuration landmine screen from a marketing bean and a bills bean passed in the
 * launching intent. doOnCreate reads the marketing bean and parses its additional-data XML into a
 * BillConfigurationStateDataBean. It then looks up the matching bill in the bills bean and hands
 * everything to a VerifyBillerWithLinkFragment. Each missing piece reports an error event and
 * finishes the activity. Static IS_SHOWING and LAST_DATE_SHOWN, set in doOnStart and doOnStop, are
 * shared by every instance and drive shouldShow.
 */
package com.elrezo.check.landmine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.landmine.billconfiguration.BillConfigurationStateDataBean;
import com.elrezo.check.landmine.billconfiguration.BillConfigurationStateLandmineEnum;
import com.elrezo.check.landmine.billconfiguration.BillConfigurationStateLandmineSaxParser;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BillConfigurationStateLandMineActivity extends LandMineAbstractActivity implements Reportable {
	private BillConfigurationStateLandmineEnum _LandmineEnum;
	private static final String BILLS_BEAN_EXTRA = "BILLS_BEAN_EXTRA";
	private static final String LOG_TAG = BillConfigurationStateLandMineActivity.class.getSimpleName();
	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";
	private BillConfigurationStateDataBean _billConfigurationStateDataBean = null;
	private MarketingLandMineBean _marketingLandMineBean;
	/**
	 * Static, so the flag and the last start time hold across all instances for the life of the
	 * process.
	 */
	private static boolean IS_SHOWING = false;
	/**
	 * Starts at the epoch, so the first shouldShow call in a process passes the 30-minute check.
	 */
	private static Date LAST_DATE_SHOWN = new Date(0);
	private String _trackingId;
	
	public static boolean isLandmineName(String strLandmineName) {
		boolean bRetVal = false;
		
		// True only when the name matches a landmine enum value, ignoring case.
		if(null != BillConfigurationStateLandmineEnum.valueOfIgnoreCase(strLandmineName))
			bRetVal = true;
		
		return bRetVal;
	}

	/**
	 * Minutes come from integer division, so at least 31 whole minutes must pass: 30 min 59 s
	 * gives 30 and false, 31 min gives 31 and true. A screen that has started but not stopped also
	 * blocks it.
	 */
	public static boolean shouldShow(final Context context) {
		boolean notShownLast30Min = false;
		
		if(LAST_DATE_SHOWN != null) {
			long lastDateShownAsMillis = LAST_DATE_SHOWN.getTime();
			Date currentDate = new Date();
			long currentDateAsMillis = currentDate.getTime();
			notShownLast30Min = (currentDateAsMillis - lastDateShownAsMillis) / (60 * 1000) > 30;
		}
		
		return !IS_SHOWING && notShownLast30Min;
	}
	
    /**
     * The extra keys are the same ones doOnCreate reads back.
     */
    public static Intent getCreationIntent(Context context, MarketingLandMineBean landMineBean, BillsBean billsBean) {
        Intent intent = new Intent(context, BillConfigurationStateLandMineActivity.class);
        intent.putExtra(MARKETING_LAND_MIND_BEAN, landMineBean);
        intent.putExtra(BILLS_BEAN_EXTRA, billsBean);
        return intent;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//if user touched outside of the dialog don't close it
		return event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(BillConfigurationStateLandMineActivity.this, event) || super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
	     final int x = (int) event.getX();
	     final int y = (int) event.getY();
	     final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	     final View decorView = context.getWindow().getDecorView();   
	     // Coordinates are relative to the window, with the touch slop as a margin: with slop 16
	     // and width 400, an x of -10 or 410 counts as inside and -17 or 417 as outside.
	     return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop)) || (y > (decorView.getHeight()+slop));
	}	
	
	@Override
	protected void doOnCreate(Bundle bundle) {
		// The layout is in place before the base class setup runs.
		setContentView(R.layout.bill_configuration_land_mine);
		
		super.doOnCreate(bundle);
						
		_marketingLandMineBean = (MarketingLandMineBean)getIntent().getSerializableExtra(MARKETING_LAND_MIND_BEAN);
		if(_marketingLandMineBean == null ) {
			// The enum and tracking id are not read yet, so this event is named
			// "A-SLandMineBillConfiguration-NoMarketingLandMineDataError" and carries no tracking
			// id.
			Reporter.getInstance(this).reportEvent(new Event("A-" + getBatchReportScreenName() + "-NoMarketingLandMineDataError"));
			ClientLog.e(LOG_TAG, "Error! no marketing data for "+ getBatchReportScreenName());
			finish();
			return;
		}
			
		// Null when the component matches no enum value; getBatchReportScreenName then leaves out
		// the suffix.
		_LandmineEnum = BillConfigurationStateLandmineEnum.valueOfIgnoreCase(_marketingLandMineBean.getComponent());
		setTrackingId(_marketingLandMineBean.getTrackingId());
		String xml = _marketingLandMineBean.getAdditionalData();
		if (TextUtils.isEmpty(xml)) {
			Reporter.getInstance(this).reportEvent(new Event("A-" + getBatchReportScreenName() + "-NoAdditionalDataError", getTrackingId()));
			ClientLog.e(LOG_TAG, "Error! no additional data in marketing bean for "+ getBatchReportScreenName());
			finish();
			return;
		} 

		// Leaves the bean null when parsing fails, which the next check reports as empty
		// additional data.
		setBillConfigurationStateDataBean(xml);
		
		if (_billConfigurationStateDataBean == null ){
			Reporter.getInstance(this).reportEvent(new Event("A-" + getBatchReportScreenName() + "-EmptyAdditionalDataError", getTrackingId()));
			finish();
		} else {
				//loading cached objects
				BillsBean billsBean = (BillsBean) getIntent().getSerializableExtra(BILLS_BEAN_EXTRA);
				if (billsBean == null) {
					Reporter.getInstance(this).reportEvent(new Event("A-" + getBatchReportScreenName() + "-NoBillsBeanError", getTrackingId()));
					finish();
				} else {
					// The bill is picked by the account and sub-account ids parsed from the XML.
					BillBean billBean = billsBean.getBean(_billConfigurationStateDataBean.getBillAccountID(), _billConfigurationStateDataBean
									.getBillSubAccountID());
					
					if (billBean == null) {
						Reporter.getInstance(this).reportEvent(new Event("A-" + getBatchReportScreenName() + "-NoBillBeanError", getTrackingId()));
						finish();
					} else {
						// Stamps the campaign tracking id on the bill before it goes into the
						// fragment arguments.
						billBean.setTrackingID(getTrackingId());

			        	MixpanelEvent.setSource("communication");
						
			    		MarketingDataBean data = (MarketingDataBean)DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
			    		
			    		AbstractFragment fragment = new VerifyBillerWithLinkFragment();
			    		Bundle fragmentBundle = VerifyBillerWithLinkFragment.getCreationIntent(this, getTrackingId(), _marketingLandMineBean, billBean, data, null);
			            fragment.setArguments(fragmentBundle);
			    		addFirstFragment(fragment);
					}
				}
		}
	}
	
	@Override	
	protected void doOnStart() {
		super.doOnStart();
		
		// Each start resets the time, so the 30-minute cool-down counts from the latest time the
		// screen came up.
		IS_SHOWING = true;
		LAST_DATE_SHOWN = new Date();
	}
	

	@Override
	protected void doOnStop() {
		super.doOnStop();
		
		// Only the showing flag is cleared; the start time stays for the cool-down.
		IS_SHOWING = false;		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	
	@Override
	protected int getFragmentId() {
		return R.id.bill_configuration_fragment_container;		
	}
	
	@Override
	public String getScreenId() {
		return "/BillPay/BillConfiguration/landMine";
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public String getBatchReportScreenName() {
		// An enum named "X" gives "SLandMineBillConfiguration-X"; with no enum the result is just
		// "SLandMineBillConfiguration".
		return "SLandMineBillConfiguration" + (_LandmineEnum != null ? "-" + _LandmineEnum.GetLandmineName() : "");
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
	@Override
	public boolean shouldReportPageStates() {
		return true;
	}
	
	@Override
	public String getBatchReportTrackingId() {
		return getTrackingId();
	}
	
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	public String getTrackingId() {
		return _trackingId;
	}
	
	private void setTrackingId(String trackingId) {
			this._trackingId = trackingId;
	}
	
	private void setBillConfigurationStateDataBean(String xml) {
		// A bare "&&" would stop the parser, so it becomes an entity. "a&&b" turns into "a&amp;b",
		// which parses as "a&b". A single "&" is left as it is.
		xml = xml.replace("&&", "&amp;");
		
		BillConfigurationStateLandmineSaxParser billConfigurationStateLandmineSaxParser = new BillConfigurationStateLandmineSaxParser();
		StringReader reader = new StringReader(xml);

		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// the data comes from outside, so external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(billConfigurationStateLandmineSaxParser);

			xr.parse(new InputSource(reader));

			_billConfigurationStateDataBean = billConfigurationStateLandmineSaxParser.getData();
		} catch (Exception ex) {
			// A parse failure is only logged; the bean field keeps its earlier value, null on a
			// first create, so doOnCreate reports it and finishes.
			ClientLog.e(LOG_TAG, "Error!", ex);
		} finally {
			if (reader != null)
				reader.close();
		}
	}
}
