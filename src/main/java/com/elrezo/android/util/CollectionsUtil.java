/*
 * Null-tolerant emptiness check: a null list counts as empty, so callers test both in one call.
 */
package com.elrezo.android.util;

import java.util.List;

/**
 * The Class CollectionsUtil.
 * 
 */
public class CollectionsUtil {
	
	public static boolean isEmpty(List<?> list) {
	    return list == null || list.isEmpty();
	}
}
