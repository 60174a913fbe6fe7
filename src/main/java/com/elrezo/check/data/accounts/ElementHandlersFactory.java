/*
 * Keeps one handler slot per AccountStatisticsSaxHandler.Element, indexed by ordinal; the static
 * block sets the ACCOUNT_STATISTICS slot to null.
 */
package com.elrezo.check.data.accounts;

public class ElementHandlersFactory {

	private static ElementHandler[] elementHandlers = new ElementHandler[AccountStatisticsSaxHandler.Element.values().length];
	
	static {
		elementHandlers[AccountStatisticsSaxHandler.Element.ACCOUNT_STATISTICS.ordinal()] = null;
	}
}
