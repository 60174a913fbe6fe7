/*
 * Copies the sender and receiver details of a local bill payment into the shared local bill cache
 * held by TempCacheManager, doing the work on a newly started thread so the caller is not blocked.
 * Each value is stored under a key combining the bill's account ID, its bill key and a
 * LocalBillField naming which detail it is.
 */
package com.elrezo.android.util;

import android.text.TextUtils;

import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.billpay.localBill.LocalBillBean;
import com.elrezo.check.billpay.localBill.LocalBillCacheKey;
import com.elrezo.check.billpay.localBill.LocalBillField;

public class LocalBillsUtil {
	
	/**
	 * Returns as soon as the thread is started and nothing waits for it, so a cache read made
	 * right after this call may not yet see the new values. The bean's getters are called when the
	 * thread runs, not at call time, so changes made to the bean in between can end up stored.
	 */
	public static void saveLocalPaymentInfo(final LocalBillBean localBillBean) 
	{
	    // store each non-empty field in the local bill cache on a background thread
	    Thread newThread = new Thread()
	    {
	        @Override
	        public void run() {
	            
	            String accountId = localBillBean.getAccountID();
	            String billKey = localBillBean.getBillKey();
	            
	            // Without both the account ID and the bill key no cache key can be formed, so
	            // nothing at all is cached; for example, an empty bill key with a full sender name
	            // set still stores nothing.
	            if (!TextUtils.isEmpty(accountId) && !TextUtils
	                    .isEmpty(billKey))
	            {
	                String value = localBillBean.getFirstName();
	                // An empty or null field makes no put, so an entry cached earlier under that
	                // same key is left untouched by this call rather than cleared; the same rule
	                // repeats for each of the six fields below.
	                if (!TextUtils.isEmpty(value))
	                {
	                    LocalBillCacheKey key =
	                            new LocalBillCacheKey(accountId,
	                                    billKey,
	                                    LocalBillField.SENDER_FIRST_NAME);
	                    TempCacheManager.getInstance().getLocalBillCache()
	                    .put(key, value);
	                }
	                
	                
	                value = localBillBean.getLastName();
	                if (!TextUtils.isEmpty(value))
	                {
	                    LocalBillCacheKey key =
	                            new LocalBillCacheKey(accountId,
	                                    billKey,
	                                    LocalBillField.SENDER_LAST_NAME);
	                    TempCacheManager.getInstance().getLocalBillCache()
	                            .put(key, value);
	                }
	                
	                value = localBillBean.getPhoneNumber();
	                if (!TextUtils.isEmpty(value))
	                {
	                    LocalBillCacheKey key =
	                            new LocalBillCacheKey(accountId,
	                                    billKey,
	                                    LocalBillField.SENDER_PHONE_NUMBER);
	                    TempCacheManager.getInstance().getLocalBillCache()
	                            .put(key, value);
	                }
	                value = localBillBean.getSendDescription();
                    if (!TextUtils.isEmpty(value))
                    {
                        LocalBillCacheKey key =
                                new LocalBillCacheKey(accountId,
                                        billKey,
                                        LocalBillField.PAYMENT_DESCRIPTION);
                        TempCacheManager.getInstance().getLocalBillCache()
                                .put(key, value);
                    }
                    value = localBillBean.getSendToEmail();
                    if (!TextUtils.isEmpty(value))
                    {
                        LocalBillCacheKey key =
                                new LocalBillCacheKey(accountId,
                                        billKey,
                                        LocalBillField.RECEIVER_EMAIL);
                        TempCacheManager.getInstance().getLocalBillCache()
                                .put(key, value);
                    }
                    value = localBillBean.getSendToName();
                    if (!TextUtils.isEmpty(value))
                    {
                        LocalBillCacheKey key =
                                new LocalBillCacheKey(accountId,
                                        billKey,
                                        LocalBillField.RECEIVER_NAME);
                        TempCacheManager.getInstance().getLocalBillCache()
                                .put(key, value);
                    }
                }
	            
	        }
	    };
	        
	    newThread.start();
	}
}
