/*
 * In-memory map from (account, bill, field) keys to string values. removeBillData clears one bill
 * by building a key for each LocalBillField constant and removing it, which relies on
 * LocalBillCacheKey comparing by value.
 */
package com.elrezo.check.billpay.localBill;

import java.util.HashMap;
import java.util.Map;

public class LocalBillCache {

	Map<LocalBillCacheKey, String> _map = new HashMap<LocalBillCacheKey, String>();

	public void put(LocalBillCacheKey localBillCacheKey, String value) {
		_map.put(localBillCacheKey, value);
	}

	public String get(LocalBillCacheKey localBillCacheKey) {
		return _map.get(localBillCacheKey);
	}

	public void removeBillData(String accountID, String billKey) {
		// Removing a key that is not present does nothing, so fields that were never cached are
		// skipped.
		for (LocalBillField localBillField : LocalBillField.values()) {
			LocalBillCacheKey localBillCacheKey = new LocalBillCacheKey(accountID, billKey, localBillField);
			_map.remove(localBillCacheKey);
		}

	}

	public void clear() {
		_map.clear();
	}

}
