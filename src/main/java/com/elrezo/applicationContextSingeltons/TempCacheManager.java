/*
 * Process-wide in-memory holder for a local bill cache and for card holder info. clear() empties
 * the bill cache and drops the card holder info.
 */
package com.elrezo.applicationContextSingeltons;

import com.elrezo.check.billpay.card.CardHolderInfo;
import com.elrezo.check.billpay.localBill.LocalBillCache;

public class TempCacheManager {

	private LocalBillCache _localBillCache ;
	
	private CardHolderInfo _cardHolderInfoCache;
	
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static TempCacheManager _instance = new TempCacheManager();
	
	private TempCacheManager()
	{
		// The bill cache object is never replaced, so callers always share the same one; card
		// holder info starts null.
		_localBillCache= new LocalBillCache();
	}
	
	public static TempCacheManager getInstance()
	{
		return _instance;
	}
	
	public LocalBillCache getLocalBillCache(){
		return _localBillCache ;
	}
	
	public void clear()
	{
		this.getLocalBillCache().clear();
		this.setCardHolderInfoCache(null);
	}
	
	public CardHolderInfo getCardHolderInfoCache() {
		return _cardHolderInfoCache;
	}
	public void setCardHolderInfoCache(CardHolderInfo cardHolderInfoCache) {
		_cardHolderInfoCache = cardHolderInfoCache;
	}
}
