/*
 * Shows the alerts feed list in a fragment and keeps it current. doOnCreate wires item clicks,
 * registers content observers for the alerts data, the marketing data and the drawer-closed URI,
 * asks for marketing data so it can also watch the ad's landing page, and then loads once. The
 * observer callbacks and doOfflineWork all lead to getUpdates, which fetches alerts through
 * DataProvider, then marketing data, and only then calls bindNotificationsList to build a new
 * adapter. Asynchronous callbacks check getMyActivity() or _isDestroyed before acting, because the
 * fragment may be detached when they return. onItemClick sends a tapped feed to account details,
 * manual bill details or the interrupt client, and writes report events.
 */
package com.elrezo.check.data.alerts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.AlertsBean;
import com.elrezo.android.data.ExtraDataFeedField;
import com.elrezo.android.data.Feed;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIADashboardActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.accounts.AccountsHeaderViewController;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.Position;
import com.elrezo.check.marketing.RowAdBean;
import com.elrezo.check.provider.PIAContentProvider;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that lists alerts, with an optional marketing row ad. It rebuilds the
 * list whenever one of its content observers fires.
 */
public class PIAAlertsActivity extends SherlockFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Compared against a feed's context in onItemClick: feeds with this context open an account
	 * screen, and any other context is passed to the interrupt client as a path.
	 */
	public static final String FEED_CONTENT_ACCOUNT = "Account";
	/**
	 * Extra key under which getCreationIntent stores the from-notification flag.
	 */
	private static final String FROM_NOTIFICATION_PARAM = "fromNotif";
	private static final String LOG_TAG = "PIAAlertsActivity";     
    
	public static final Integer ALERT_RED = 1;
	public static final Integer ALERT_ORNAGE = 2;
	public static final Integer ALERT_GREY = 3;
	
	protected ContentObserver _newDataObserver;
	protected ContentObserver _marktingDataObserver;
	/**
	 * Gets one observer each time the marketing callback in doOnCreate registers a landing page;
	 * onDestroy unregisters every entry and getContentObservers returns them all.
	 */
	protected List<ContentObserver> _marktingDataLandingPagesContentObservers = new LinkedList<ContentObserver>();
	protected ContentObserver _drawerClosedObserver;
	protected ContentObserver _drawerOpenedObserver;
	/**
	 * Set in onDestroy and checked by the doOnCreate marketing callback, so a late response does
	 * not register a new observer after teardown.
	 */
	private boolean _isDestroyed;
	
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {		        		
		ClientLog.d(LOG_TAG, "onCreateView started");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = pInflater.inflate(R.layout.tt_feeds_list, pContainer, false);		  	
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		
		ClientLog.d(LOG_TAG, "onActivityCreated started " + this);
		// Setup runs here rather than in onCreateView because getListView resolves views through
		// the host activity, which only finds them once the fragment's layout is part of the
		// activity's hierarchy.
		doOnCreate(savedInstanceState);
	}	
    
    /**
     * Resolves ids against the whole activity layout, not just this fragment's view, and returns
     * null once the fragment is detached.
     */
    protected View findViewById(int pId) {
    	return getActivity() == null ? null : getActivity().findViewById(pId);
    }
    
	/**
	 * The host must be an AbstractActivity; it supplies the handler, content resolver and
	 * reportEventGoogle used throughout this class.
	 */
	public AbstractActivity getMyActivity() {
		return (AbstractActivity)getActivity();
	}
		
	private void doOnCreate(Bundle pSavedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnCreate started");
        
		ListView listView = getListView();
		
		listView.setOnItemClickListener(this);
		
        // Passing the host's handler makes onChange run on that handler's thread.
        _newDataObserver = new ContentObserver(this.getMyActivity().getHandler()) {
		      @Override          
		      public void onChange(boolean selfChange) {          	  
		        ClientLog.d(LOG_TAG, "ALERTS_URI onChange started");
		        getUpdates(true);
		      }
		};
		
		_drawerClosedObserver = new ContentObserver(this.getMyActivity().getHandler()) {
		      @Override          
		      public void onChange(boolean selfChange) {          	  
		        ClientLog.d(LOG_TAG, "ALERTS_DRAWER_CLOSED_URI onChange started");
		        
		        // one-shot observer: unregister itself before refreshing
		        if (PIAAlertsActivity.this.getMyActivity() != null) {
		        	PIAAlertsActivity.this.getContentResolver().unregisterContentObserver(this);
		        	getUpdates(true);
		        }
		      }
		};		
				
		// notifyForDescendants is false, so only notifications on exactly these URIs trigger a
		// refresh.
		getContentResolver().registerContentObserver(PIADashboardActivity.ALERTS_DRAWER_CLOSED_URI, false, _drawerClosedObserver);		
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALERTS_URI, false, _newDataObserver);
				
		_marktingDataObserver = new ContentObserver(this.getMyActivity().getHandler()) {
		      @Override          
		      public void onChange(boolean selfChange) {          	  
		        ClientLog.d(LOG_TAG, "marktingDataObserver onChange started");
		        getUpdates(true);
		      }
		};		
		
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false, _marktingDataObserver);
				
		// This caller only adds a landing-page observer; binding the list is left to the marketing
		// request made inside getUpdates.
		ServiceCaller<MarketingDataBean> marketingDataCaller = new ServiceCaller<MarketingDataBean>() {			
			@Override
			public void success(MarketingDataBean pMarketingDataBean) {
				if (!_isDestroyed && pMarketingDataBean != null && pMarketingDataBean.getAlertRowAdBean() != null && !TextUtils.isEmpty(pMarketingDataBean.getAlertRowAdBean().getRowHtml())) {
					// The landing page is looked up by the row ad's HTML, and the observer watches
					// the URI PIAContentProvider derives for that downloaded page, so the list
					// rebuilds when that URI is notified.
					String landingPageUrl = pMarketingDataBean.getLandingPageBean( pMarketingDataBean.getAlertRowAdBean().getRowHtml()).getUrl();
							
					ContentObserver landingPageObserver = new ContentObserver(getMyActivity().getHandler()) {
					      @Override          
					      public void onChange(boolean selfChange) {          	  
					        ClientLog.d(LOG_TAG, "prefetch observer onChange started");
					        getUpdates(true);
					      }
					};
							
					_marktingDataLandingPagesContentObservers.add(landingPageObserver);
					getContentResolver().registerContentObserver(PIAContentProvider.getDownloadedUri(Uri.parse(landingPageUrl)), false, landingPageObserver);
				}
			}
			
			@Override
			public void failure(Object pTag, String pDescription) {
				// A failure becomes success(null), which fails the null check and registers
				// nothing.
				success(null);
			}
		};
		
		DataProvider.getInstance(this.getActivity()).getData(Urls.MARKETING_DATA, marketingDataCaller);
				
		// Initial load; later loads come from the observers.
		getUpdates(false);
	}	
	
	private ContentResolver getContentResolver() {
		return this.getMyActivity().getContentResolver();
	}
	
	/**
	 * Removes the observers registered in doOnCreate, including the drawer-closed observer,
	 * which may already have unregistered itself on its first change.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		_isDestroyed = true;
		
		if (this.getMyActivity() != null) {
			getContentResolver().unregisterContentObserver(_newDataObserver);
			getContentResolver().unregisterContentObserver(_drawerClosedObserver);
		}
		getContentResolver().unregisterContentObserver(_marktingDataObserver);
		for (ContentObserver observer : _marktingDataLandingPagesContentObservers) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}
	
	/**
	 * Two-stage load: alerts first, then marketing data, then binding. The list is rebuilt only
	 * when the alerts list is non-null and the activity is still attached at both stages. A failed
	 * alerts request is only logged, so the current list stays on screen.
	 */
	private void getUpdates(boolean pIsFromObserver) {
		
		ClientLog.d(LOG_TAG, "getUpdates started");
		
		ServiceCaller<AlertsBean> alertsCaller = new ServiceCaller<AlertsBean>() {						
			@Override
			public void failure(Object pTag, String pResponse) {
				ClientLog.e(LOG_TAG, "getUpdates failure, " + pResponse);
			}
			
			@Override
			public void success(AlertsBean pAlertsBean) {				
				ClientLog.d(LOG_TAG, "getUpdates success started");
				final List<Feed> list = pAlertsBean.getAlertsList();				
			
				if (list != null) {
					
					ClientLog.d(LOG_TAG, "list has " + list.size() + " feeds");
					
					if (PIAAlertsActivity.this.getMyActivity() != null) {
						
						ServiceCaller<MarketingDataBean> marketingDataCaller = new ServiceCaller<MarketingDataBean>() {			
							@Override
							public void success(MarketingDataBean pMarketingDataBean) {
								if (PIAAlertsActivity.this.getMyActivity() != null) {
									bindNotificationsList(list, pMarketingDataBean);
								}
							}
							
							@Override
							public void failure(Object pTag, String pDescription) {
								// A marketing failure still binds the alerts, with a null
								// marketing bean, so the list appears without an ad row.
								success(null);
							}
						};
						
						DataProvider.getInstance(getMyActivity()).getData(Urls.MARKETING_DATA, marketingDataCaller);
					}
				} else {
					ClientLog.d(LOG_TAG, "list is null");
					
				}				
			}
		};
		
		ClientLog.d(LOG_TAG, "getMyActivity()=" + getMyActivity());
		// When detached, nothing is requested and the observer notification is dropped.
		if (getMyActivity() != null) {
			DataProvider.getInstance(this.getActivity()).getData(Urls.ALERTS, alertsCaller);						
		}
	}	

	protected ListView getListView() {
		return (ListView) findViewById(R.id.alertsList);
	}

	/**
	 * Builds a fresh adapter on every call. With position "first" the ad comes before the feeds,
	 * with "last" it is appended after them.
	 */
	protected void bindNotificationsList(final List<Feed> pList, MarketingDataBean pMarketingDataBean) {
		ClientLog.d(LOG_TAG, "bindNotificationsList started");
		
		// A new adapter is built on each bind and replaces the old one, instead of updating it.
		AlertsAdapter alertsAdapter = new AlertsAdapter(getMyActivity(), this, pMarketingDataBean);
		
        // A null or empty list shows the no-alerts layout instead of the list.
        if (pList != null && pList.size() > 0) {
        	
        	findViewById(R.id.ttMainList).setVisibility(View.VISIBLE);
        	findViewById(R.id.noAlertsLayout).setVisibility(View.GONE);
        	
        	// An empty string means no ad row. It changes only when marketing data exists and
        	// getRowAdPosition resolves a position.
        	String rowAdPosition = "";
        	
        	if (pMarketingDataBean != null) {
        		rowAdPosition = getRowAdPosition(pMarketingDataBean.getAlertRowAdBean());
        	}
    		
        	if (!TextUtils.isEmpty(rowAdPosition) && rowAdPosition.equals("first")) {
        		alertsAdapter.addItem(pMarketingDataBean.getAlertRowAdBean());
        	}
        	
        	// Marks each feed new or old before it enters the adapter, so the row highlighting and
        	// the click reports see the flag.
        	setIsNew(pList);
        	alertsAdapter.addAll(pList);
        	
        	if (!TextUtils.isEmpty(rowAdPosition) && rowAdPosition.equals("last")) {
    			alertsAdapter.addItem(pMarketingDataBean.getAlertRowAdBean());
    		}
        	
        	ListView lv = getListView();
        	ClientLog.d(LOG_TAG, "going to set a new adapter");
        	lv.setAdapter(alertsAdapter);                        
        } else {
        	displayNoItems();
        }
	}
	
	/**
	 * Maps the row ad to an insertion slot: null bean gives "", a null or UNKNOWN position gives
	 * "first", FIRST gives "first", LAST gives "last", and any other value gives "". For example,
	 * a LAST ad is added after all feeds.
	 */
	private String getRowAdPosition(RowAdBean pRowAdBean) {
		
		if (pRowAdBean == null) {
			return "";
		} else if (Position.UNKNOWN.equals(pRowAdBean.getRowPosition()) || pRowAdBean.getRowPosition() == null) {
			return "first";
		} else if (Position.FIRST.equals(pRowAdBean.getRowPosition())) {
			return "first";
		} else if (Position.LAST.equals(pRowAdBean.getRowPosition())) {
			return "last";
		} else {
			return "";
		}
	}

	private void setIsNew(List<Feed> pFeeds) {
		for (Feed feed : pFeeds) {
			feed.setNew(getIsNew(feed));
		}
	}
	
	/**
	 * A feed is new when its date string, parsed as a long, is greater than the stored
	 * "latest_alert" value, which defaults to 0. With 1000 stored, "1500" is new and "1000" is
	 * not. A non-numeric date makes Long.parseLong throw, and the exception leaves
	 * bindNotificationsList. The setting is read again for each feed.
	 */
	private boolean getIsNew(Feed pFeed) {		
		long currentTimeStamp = SettingsManager.getLong(getMyActivity(), "latest_alert", 0L);
		ClientLog.d(LOG_TAG, "currentTimeStamp " + currentTimeStamp);
		String dateStr = pFeed.getDateLongStr();
		long feedDate = Long.parseLong(dateStr);
		return feedDate > currentTimeStamp;
	}

	protected HeaderViewController getHeaderViewController(String pAccountName) {
		return new AccountsHeaderViewController(getMyActivity(), pAccountName);
	}

    // Builds the creation intent, flagging whether it was opened from a notification
    public static Intent getCreationIntent(Context pCtx, boolean isFromNotification) {
        Intent intent = new Intent(pCtx, PIAAlertsActivity.class);
        intent.putExtra(FROM_NOTIFICATION_PARAM, isFromNotification);        
        return intent;
    }
	
	/**
	 * The reverse of the visible branch in bindNotificationsList.
	 */
	private void displayNoItems() {
		findViewById(R.id.ttMainList).setVisibility(View.GONE);
    	findViewById(R.id.noAlertsLayout).setVisibility(View.VISIBLE);		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Any exception during click handling is logged and swallowed, so a malformed feed, such
		// as one with a null context, does not end the activity.
		try {
			Object adapterItem = adapterView.getItemAtPosition(position);

			// Only Feed rows are handled; other adapter items, such as the row ad, do nothing
			// here.
			if (adapterItem instanceof Feed) {
				Feed item = (Feed) (adapterView.getItemAtPosition(position));
				if (item != null) {
					this.reportGoogle(item, position);
				}

				ClientLog.d(LOG_TAG, "onItemClick called with feed: " + item);

				// Stays null on the interrupt branch, so no activity is started there.
				Intent intent = null;
				String accountSerialString = item.getAccountID();
				if (item.getFeedContext().equals(FEED_CONTENT_ACCOUNT)) {
					// Non-manual account feeds open account details, using the sub-account
					// overload when a sub-account id is found; manual ones open the manual bill
					// screen.
					if (!this.isManual(item)) {
						String subAccountID = getSubAccountID(item);
						if (TextUtils.isEmpty(subAccountID))
							intent = PIAAccountDetailsActivity.getCreationIntent(getMyActivity(), accountSerialString, PIAAccountDetailsActivity.CONTEXT_GET,
									"alert", "");
						else
							intent = PIAAccountDetailsActivity.getCreationIntent(getMyActivity(), accountSerialString, PIAAccountDetailsActivity.CONTEXT_GET,
									"alert", subAccountID, "");
					} else {
						intent = PIAManualBillDetailsActivity.getCreationIntent(getMyActivity(), accountSerialString);
					}
				} else {
					String interuptData = item.getFeedContext();
					WebViewInteruptClient interuptClient = new WebViewInteruptClient(getMyActivity());
					// The feed context is appended to the interrupt path, so a context "x" becomes
					// "/interupt/x".
					interuptClient.doInterupt(null, "/interupt/" + interuptData);
				}

				if (intent != null) {
					startActivity(intent);
				}

				// LinkedHashMap keeps the event and timestamp entries in insertion order for the
				// report writer.
				LinkedHashMap<String, String> nvp = new LinkedHashMap<String, String>();
				nvp.put("event", getItemNameForReport(item));
				nvp.put("timestamp", BillPayFragment.getNow());
				ReportWriter.AddReport(getActivity(), nvp, new Date(), new ReportParser());
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * The event label is "HighlightedAlert" for new feeds and "Alert" otherwise. The position is
	 * the adapter position, so with the ad row first, the first feed reports position 1.
	 */
	private void reportGoogle(Feed pFeed, int pPosition) {
		if (pFeed != null) {
			if (pFeed.isNew()) {
				getMyActivity().reportEventGoogle(this.getScreenId(), "HighlightedAlert", pFeed.getProviderName(), pPosition);
			} else {
				getMyActivity().reportEventGoogle(this.getScreenId(), "Alert", pFeed.getProviderName(), pPosition);
			}
		}
	}

	/**
	 * Matches the key without regard to case and returns the value of the first match. It returns
	 * null when the feed, its extra fields or the key are missing.
	 */
	private String getSubAccountID(Feed pFeed) {
		String subAccountIDKey = "sub-account-id";
		String res = null;

		if (pFeed != null) {
			List<ExtraDataFeedField> exFields = pFeed.getExDataFields();

			if (exFields != null) {
				for (ExtraDataFeedField exDataFeedField : exFields) {
					if (exDataFeedField != null) {
						String key = exDataFeedField.getKey();

						if (key != null && key.toLowerCase().equals(subAccountIDKey.toLowerCase())) {
							return exDataFeedField.getValue();
						}
					}
				}
			}
		}

		return res;
	}

	/**
	 * A null feed yields an empty event name.
	 */
	private String getItemNameForReport(Feed pFeed) {
		String res = "";
		if (pFeed != null) {
			if (pFeed.isNew()) {
				res = "A-S222-AlertHighlightedClicked";
			} else {
				res = "A-S222-AlertClicked";
			}
		}

		return res;
	}

	/**
	 * Finds the first "manual" key, ignoring case, and parses its value. Boolean.parseBoolean is
	 * true only for "true" in any case, so "yes" or a missing key gives false.
	 */
	private boolean isManual(Feed pFeed) {
		boolean res = false;
		String manualKey = "manual";
		if (pFeed != null) {
			List<ExtraDataFeedField> exFields = pFeed.getExDataFields();

			if (exFields != null) {
				for (ExtraDataFeedField field : exFields) {
					if (field != null) {
						String key = field.getKey();

						if (key != null && key.toLowerCase().equals(manualKey.toLowerCase())) {

							String savedVal = field.getValue();

							try {
								return Boolean.parseBoolean(savedVal);
							} catch (Exception e) {
								ClientLog.e(LOG_TAG, "error!", e);
								return res;
							}
						}
					}
				}
			}
		}
		return res;
	}

	public void doOfflineWork() {
		this.getUpdates(false);
	}
	
	public String getScreenId() {
        return "/Overview/Alerts/Alerts";
	}

	/**
	 * Returns a new list each call: the data and marketing observers plus every landing-page
	 * observer. The drawer-closed observer is not included.
	 */
	protected List<ContentObserver> getContentObservers()
	{
		List<ContentObserver> res = new ArrayList<ContentObserver>();
		res.add(_newDataObserver);
		res.add(_marktingDataObserver);
		res.addAll(_marktingDataLandingPagesContentObservers);
		
		return res;
	}
}
