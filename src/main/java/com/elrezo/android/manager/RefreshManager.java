/*
 * Tracks which accounts the server reports as still refreshing, and tells observers about changes
 * to that set through content-URI notifications. A refresh starts with refresh (one account) or
 * refreshAll, and either one, on success, enters callWhosRefreshing. That method asks the server
 * again after each successful answer until the who's-refreshing list comes back empty; a
 * login-success notification also starts this loop. Each answer is filtered and compared with
 * _refreshingAccounts, the shared list of account ids with start times, and the outcome drives
 * notifications and per-account and full data reloads. For a single-account refresh,
 * processResultForAccountIdCaller also polls that account's isRunning status before answering the
 * caller.
 */
package com.elrezo.android.manager;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class RefreshManager {
	
	private static final String ACCOUNT_ID_INTENT_PARAM = "accountId";
	private static final String LOG_TAG = "RefreshManager";
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile RefreshManager _instance = null;
	private Context _context;
	/**
	 * Accounts currently believed to be refreshing, matched by account id. Null means none are
	 * tracked, which is set after a failure or a null server list. Entries older than FOUR_MINUTES
	 * count as expired and are dropped or ignored.
	 */
	private List<AccountIDBean> _refreshingAccounts;
	private ContentObserver _loginObserver;
	/**
	 * In milliseconds: the age after which a tracked account counts as expired, and the limit on
	 * how long the isRunning poll may run.
	 */
	private static final long FOUR_MINUTES = 4 * 60 * 1000;

	/**
	 * Registers the login observer for the lifetime of the instance; nothing here unregisters it.
	 * new Handler() binds to the creating thread's looper, so that thread needs one, and observer
	 * callbacks run on it.
	 */
	protected RefreshManager(Context context) {
		_context = context;
		final Handler handler = new Handler();

		_loginObserver = new ContentObserver(handler) {
			
			@Override
			public void onChange(boolean selfChange) {
				// After each successful login, polls who is refreshing and notifies on the
				// auto-refresh URI; no caller is passed, so only observers learn the outcome.
				callWhosRefreshing(handler, getAutoRefreshUri(), null);
			}
		};
		_context.getContentResolver().registerContentObserver(CheckApplication.getLoginSuccessUri(context), false, _loginObserver);
	}
	
	/**
	 * Creates the single instance lazily with the application context, so the singleton does not
	 * hold the caller's possibly short-lived context; later calls ignore their context argument.
	 */
	public static RefreshManager getInstance(Context context) {
		if (_instance == null) {
			synchronized (RefreshManager.class) {
				if (_instance == null) {
					_instance = new RefreshManager(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Protected so that a subclass can send login-triggered notifications to another URI.
	 */
	protected Uri getAutoRefreshUri() {
		return PIASettingsManager.EventURIs.AUTO_REFRESH_CHANGES;
	}
	

    /**
     * Asks the server to refresh one account, then on success starts the who's-refreshing loop
     * bound to externalCaller, with notifications on REFRESH_CHANGES. externalCaller's success
     * comes later from the isRunning poll, not from this request; a failure of this request goes
     * straight to externalCaller.
     */
    public void refresh(final String accountID, final Handler handler, final ServiceCallerWithAccountID externalCaller) {
        ServiceCaller caller = new ServiceCaller() {

            @Override
            public void success(Object data) {
            	callWhosRefreshing(handler, externalCaller, PIASettingsManager.EventURIs.REFRESH_CHANGES, null);
            }

            @Override
            public void failure(Object data, String result) {
            	ClientLog.e(LOG_TAG, "Error!" + result);
            	externalCaller.failure(data, result);
            }
        };
        
		final String uri = LoginManager.commonServer + "/api/" + "android" + "/account/refresh/" + accountID;
		
		HttpGet httpGet = NetworkManager.createGetRequest(uri, PIASettingsManager.getInstance().getUserAgent(_context));
		NetworkManager.getInstance(_context).runUrl(_context, handler, httpGet, "status-code", "success-account-refresh", caller, false, false);
    	
 	}
	
	/**
	 * Returns the shared list itself, not a copy; it is null when nothing is tracked, and later
	 * polls replace or edit it.
	 */
	public List<AccountIDBean> getRefreshingAccounts(Context context) {
		return _refreshingAccounts;
	}
	
    /**
     * Starts a server-side refresh of all accounts, then the who's-refreshing loop. refreshCaller
     * may be null; when given, it gets success once the server list is empty.
     */
    public void refreshAll(final Handler handler, final ServiceCaller<Object> refreshCaller) {
        ServiceCaller<Object> caller = new ServiceCaller<Object>() {

			@Override
			public void success(Object data) {
            	callWhosRefreshing(handler, PIASettingsManager.EventURIs.REFRESH_CHANGES, refreshCaller);
			}

			@Override
			public void failure(final Object data, String result) {
            	ClientLog.e(LOG_TAG, "Error! " + result);
            	if (null != refreshCaller) {
					refreshCaller.failure(data, result);
            	}
			}
		};
		// An exception thrown while starting the request is only logged, and refreshCaller gets no
		// callback in that case.
		try {
			APIManager.getInstance(_context).refreshAll(handler, caller);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
    }
    
    private void callWhosRefreshing(final Handler handler, final Uri refreshUri, final ServiceCaller<Object> refreshCaller) {
    	callWhosRefreshing(handler, null, refreshUri, refreshCaller);
    }
    
    /**
     * Each successful answer is parsed, compared and stored. If any account remains, the same
     * caller object sends the next whosRefreshing request, so its field persists across rounds. An
     * empty or missing list ends the loop with a notification and, when refreshCaller is given, a
     * success posted to handler.
     */
    private void callWhosRefreshing(final Handler handler, final ServiceCallerWithAccountID externalCaller, final Uri refreshUri, final ServiceCaller<Object> refreshCaller) {
    	
    	ServiceCaller<Object> caller = new ServiceCaller<Object>() {

			// Set once the single-account isRunning check has been launched. Later rounds then
			// neither start it again nor pass a who's-refreshing failure to externalCaller, which
			// gets its answer from that check instead.
			private boolean accountCallerStarted = false;

			@Override
			public void success(Object data) {
				final String xml = (String) data;
				
				List<String> result = getRefreshingAccounts(xml);
				try{
	            	if (null != externalCaller && !accountCallerStarted) {
	            		// True when the account is no longer listed or the list is null, which is
	            		// exactly when processResultForAccountIdCaller starts the isRunning check.
	            		// While the account is still listed, the flag stays false and the next
	            		// round checks again.
	            		accountCallerStarted = result == null || !result.contains(externalCaller.getAccountIDFromCaller());
	            		try{
	            			processResultForAccountIdCaller(xml, result, externalCaller, handler, refreshUri);
	            		} catch (Exception e) {
	            			ClientLog.e(LOG_TAG, "Error!", e);
	            			e.printStackTrace();
	            		}
	            	} 
	            	// Any exception here clears the tracked list and notifies, so observers are
	            	// not left with an old refreshing set.
	            	processResult(result, refreshUri);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
					clearListAndNotify(refreshUri);
				}
				
				// Example: a filtered list of [B] sends another request, while [] or null stops
				// polling.
				if (result != null && result.size() > 0) {
	            	final ServiceCaller<Object> selfCaller = this;
	            	APIManager.getInstance(_context).whosRefreshing(handler, selfCaller);
				} else {
					notifyChanges(refreshUri);
					if (refreshCaller != null) {
						final Runnable r = new Runnable() {
							
							@Override
							public void run() {
								refreshCaller.success(null);
							}
						};
						handler.post(r);
					}
				}
			}
			
            // A failed poll drops all tracking, and each caller that has not been answered another
            // way hears of the failure.
            @Override
            public void failure(Object data, String result) {
            	ClientLog.e(LOG_TAG, "Who's refreshing is failed. " + result);
            	clearListAndNotify(refreshUri);
            	if (null != externalCaller && !accountCallerStarted) {
            		externalCaller.failure(data, result);
            	}
            	if (null != refreshCaller) {
            		refreshCaller.failure(data, result);
            	}
            }
		};
		APIManager.getInstance(_context).whosRefreshing(handler, caller);
    }
    
    /**
     * Once any accounts are tracked, only server ids that are already tracked and not expired
     * survive. Example: tracked A (started five minutes ago) and B, and the server lists A, B, C,
     * so the result is [B]. With nothing tracked, the server list is returned as parsed; a null
     * parse result stays null.
     */
    private List<String> getRefreshingAccounts(String xml) {
    	List<String> result = PlainXmlParser.getListOfElements(xml, "accounts-ids", "account-id");
        if (result == null) {
        	return null;
        }
        
    	if (_refreshingAccounts != null && _refreshingAccounts.size() > 0) {
    		List<String> temp = new ArrayList<String>();
    		for (String resultAccountId : result) {
    			for (AccountIDBean bean : _refreshingAccounts) {
    				if (bean.getAccountId().equals(resultAccountId) 
    						&& !isExpiredBean(bean)) {
    					temp.add(resultAccountId);
    				}
				}
    		}
    		result = temp;
    	}
		return result;
    }

	private boolean isExpiredBean(AccountIDBean bean) {
    	long now = Calendar.getInstance().getTimeInMillis();
		return now - bean.getRefreshStart() > FOUR_MINUTES;
	}

	private void clearListAndNotify(Uri refreshUri) {
		_refreshingAccounts = null;
		notifyChanges(refreshUri);
	}

	/**
	 * When the caller's account has left the list, polls that account's isRunning endpoint before
	 * answering externalCaller. In every case the account is then added to the tracked list if
	 * absent, with a notification on refreshUri.
	 */
	private void processResultForAccountIdCaller(final String xml, final List<String> result, 
						final ServiceCallerWithAccountID externalCaller,
						final Handler handler, final Uri refreshUri) {
		if (result == null || !result.contains(externalCaller.getAccountIDFromCaller())){
    		final String accountID = externalCaller.getAccountIDFromCaller();
    		final long startTime = System.currentTimeMillis();
    		final String url = LoginManager.commonServer + "/api/" + "android" + "/account/isRunning/" + accountID;
    		final String userAgent = PIASettingsManager.getInstance().getUserAgent(_context);
    		ServiceCaller<String> caller = new ServiceCaller<String>(){
	        	
	        			@Override
		            	public void success(String xml) {
		            		// Checked only when an answer arrives, so the four minutes count from
		            		// the first isRunning request, and the caller fails on the first
		            		// answer after that.
		            		if (System.currentTimeMillis() - startTime > FOUR_MINUTES) {
		            			ClientLog.d(LOG_TAG, "isRunning timeout");
			                	externalCaller.failure(xml, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
		            		} else {
		                    	String runningStatus = PlainXmlParser.getElementValue(xml, "running-status");
		                    	String lastUpdateTimeString = PlainXmlParser.getElementValue(xml, "last-update-time");
		                    	Long lastUpdateTime = null;
		                    	if (!TextUtils.isEmpty(lastUpdateTimeString))
		                    		lastUpdateTime = Long.valueOf(lastUpdateTimeString);
		                    	boolean isRunning = "running".equals(runningStatus);
		                    	boolean isNotRunning = "not-running".equals(runningStatus);
		                    	boolean notRunningAndShouldRetry = false;
		                    	// A not-running status with a last-update-time of 0 is treated
		                    	// like running and polled again; a missing or other time ends the
		                    	// poll. A non-numeric time makes Long.valueOf throw
		                    	// NumberFormatException.
		                    	if (isNotRunning && lastUpdateTime != null && lastUpdateTime.equals(Long.valueOf(0))) {
		                    		notRunningAndShouldRetry = true;
		                    	}
		                    	
		                    	if (isRunning || notRunningAndShouldRetry) {
		                    		ClientLog.d(LOG_TAG, "isRunning delay");
		                    		final ServiceCaller<String> selfCaller = this;
		                    		final Runnable runnable = new Runnable() {

		                    			@Override
		                    			public void run() {
		                    				HttpGet httpGet = NetworkManager.createGetRequest(
		                    						url, userAgent);
		                    				NetworkManager.getInstance(_context).runUrl(_context, handler, httpGet, 0, "running-status", null, selfCaller, false, false);
		                    			}
		                    		};
		                    		// Sends the same request with this caller three seconds later,
		                    		// so the poll repeats until a final status or the timeout.
		                    		handler.postDelayed(runnable, 3000);
		                    	} else{
		                    		ClientLog.d(LOG_TAG, "isRunning notRunning");
		                    		final ServiceCaller<BillsBean> serviceCaller = new ServiceCaller<BillsBean>() {

		                    			@Override
		                    			public void success(BillsBean data) {
		                    				// Here xml is the isRunning answer, because the
		                    				// success parameter shadows the outer one;
		                    				// externalCaller gets it only after the bills data has
		                    				// been reloaded.
		                    				externalCaller.success(xml);
		                    			}

		                    			@Override
		                    			public void failure(final Object data, String result) {
		                    				ClientLog.e(LOG_TAG, "Error! " + result);
		                    				externalCaller.failure(data, result);
		                    			}
		                    		};
		                    		DataProvider.getInstance(_context).getFreshData(Urls.BILLS, serviceCaller);
		            			}
		            		}
		            	}
    
		            	@Override
			            public void failure(final Object data, String result) {
			            	ClientLog.e(LOG_TAG, "Error! " + result);
			            	externalCaller.failure(data, result);
			            }
	        		};
	        		HttpGet httpGet = NetworkManager.createGetRequest(url, userAgent);
					NetworkManager.getInstance(_context).runUrl(_context, handler, httpGet, 0, "running-status", null, caller, false, false);
    	}
    	
    	// Created here because the first round after refresh may run with no tracked list.
    	if (_refreshingAccounts == null) {
    		_refreshingAccounts = new ArrayList<RefreshManager.AccountIDBean>();
    	}
    	
    	AccountIDBean newBean = new AccountIDBean(externalCaller.getAccountIDFromCaller());
    	if (!_refreshingAccounts.contains(newBean)) {
        	ClientLog.d(LOG_TAG, "adding " + newBean.getAccountId());
    		_refreshingAccounts.add(newBean);
    		notifyChanges(refreshUri);
    	}
	}
    
    /**
     * Acts only when the list changed; when both lists are null, or areEqualList finds them equal,
     * nothing happens. On a change, isNeedToUpdate first reloads finished accounts (and possibly
     * all data), then observers are notified, and only after that does updateAccountsList store
     * the new state.
     */
    private void processResult(List<String> result, Uri refreshUri) {
    	if( (result != null || _refreshingAccounts != null) && (result == null || !areEqualList(result))) {
	    	if (isNeedToUpdate(result)) {
	        	ClientLog.w(LOG_TAG, "processResult calling update ALL_DATA");
	    		DataProvider.getInstance(_context).refreshData(Urls.getXMLAggrigateUrls());
	    	}
	    	notifyChanges(refreshUri);
	    	updateAccountsList(result);
    	}
    }
    
    /**
     * Equal when both are null, or when the sizes match and every tracked id is in newList; only
     * ids are compared, never start times.
     */
    private boolean areEqualList(List<String> newList) {
    	boolean result = true;
    	if (newList != null || _refreshingAccounts != null) {
    		if (newList == null && _refreshingAccounts != null) {
    			result = false;
    			return result;
    		}
    		if (newList != null && _refreshingAccounts == null) {
    			result = false;
    			return result;
    		}
    		if (newList.size() == _refreshingAccounts.size()) {
    			for (AccountIDBean accountBean : _refreshingAccounts) {
    				if (!newList.contains(accountBean.getAccountId())) {
    					result = false;
    					break;
    				}
    			}
    		} else {
    			result = false;
    		}
    	}
		return result;
    }
    
    /**
     * A null list clears tracking. Otherwise tracked entries missing from result or older than
     * FOUR_MINUTES are removed, then each id in result that is not yet tracked is added with start
     * time now. Removal goes through toRemove because changing the list while iterating it would
     * throw ConcurrentModificationException.
     */
    private void updateAccountsList(List<String> result) {
    	if (result != null) {
    		long now = Calendar.getInstance().getTimeInMillis();
    		if (_refreshingAccounts == null) {
    			_refreshingAccounts = new ArrayList<RefreshManager.AccountIDBean>();
    		}
    		List<AccountIDBean> toRemove = new ArrayList<AccountIDBean>();
    		for (AccountIDBean accountBean : _refreshingAccounts) {
    			if (!result.contains(accountBean.getAccountId())) {
    				toRemove.add(accountBean);
    			}
    			// An expired entry that is still in result is removed here and added again below
    			// with a fresh start time.
    			if (now - accountBean.getRefreshStart() > FOUR_MINUTES) {
    				toRemove.add(accountBean);
    			}
    		}
    		for (AccountIDBean accountIDBean : toRemove) {
    			_refreshingAccounts.remove(accountIDBean);
    		}
    		for (String accountId : result) {
    			AccountIDBean newBean = new AccountIDBean(accountId);
    			if (!_refreshingAccounts.contains(newBean)) {
    				newBean.setRefreshStart(now);
    				_refreshingAccounts.add(newBean);
    			}
        	}
    	} else {
    		_refreshingAccounts = null;
    	}
	}

	/**
	 * Reloads the details of each tracked account missing from newList, and asks for a full reload
	 * only when all have finished. Examples: tracked [A, B] with newList [] reloads A and B and
	 * returns true; newList [B] reloads A and returns false; newList null returns true with no
	 * per-account reload; nothing tracked returns false.
	 */
	protected boolean isNeedToUpdate(List<String> newList) {
    	boolean result = true;
    	if (_refreshingAccounts == null || _refreshingAccounts.size() == 0) {
    		result = false;
    	} else {
    		if (newList != null) {
				boolean res = false;
				for (AccountIDBean accountBean : _refreshingAccounts) {
	    			if (!newList.contains(accountBean.getAccountId())) {
	    				Uri url = PIAAccountDetailsActivity.getUrl(accountBean.getAccountId());
	    				DataProvider.getInstance(_context).refreshData(url);
	    				res = true;
	    			}
				}
				result = res && newList.size() == 0;
    		}
    	}
		return result;
    }
    
    private void notifyChanges(Uri refreshUri) {
    	ClientLog.d(LOG_TAG, "notifying change on " + refreshUri);
    	_context.getContentResolver().notifyChange(refreshUri, null);
    }

    
    /**
     * A tracked account id with the time its refresh was first seen. It is an inner, non-static
     * class, so each instance belongs to a RefreshManager.
     */
    public class AccountIDBean {
    	
    	public AccountIDBean(String id) {
    		setAccountId(id);
    		setRefreshStart(Calendar.getInstance().getTimeInMillis());
		}
    	
    	private String accountId;
    	private long refreshStart;
		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}
		public String getAccountId() {
			return accountId;
		}
		
		public void setRefreshStart(long refreshStart) {
			this.refreshStart = refreshStart;
		}
		public long getRefreshStart() {
			return refreshStart;
		}
		
		@Override
		public String toString() {
			return getAccountId();
		}
		
		/**
		 * Equality is by account id alone, which List.contains and List.remove rely on to find an
		 * account whatever its start time. A bean with a null id throws here.
		 */
		@Override
		public boolean equals(Object o) {
			boolean is = false;
			if(!( o instanceof AccountIDBean )) {
    			is = false;
    		} else {
    			AccountIDBean bean = (AccountIDBean) o;
    			is =  getAccountId().equals(bean.getAccountId());
    		}
			return is;
		}
    }
    
    /**
     * Builds an intent naming this class, and adds the account id under ACCOUNT_ID_INTENT_PARAM
     * only when it is non-null.
     */
    public static Intent getCreationIntent(Context context, String accountId) {
        Intent intent = new Intent(context,RefreshManager.class);
        if (accountId != null)
        	intent.putExtra(ACCOUNT_ID_INTENT_PARAM, accountId);
        return intent;
    }
    
}
