/*
 * Maps an interrupt url to its handler by scanning a fixed array of singleton handlers. Each
 * handler's match reports whether the url contains that handler's url fragment, ignoring case. The
 * scan logs every match and returns the last one found, or null when none match. Callers then
 * invoke doInterrupt on the returned handler.
 */
package com.elrezo.android.interrupt;

import com.elrezo.android.ClientLog;

public class InterruptHandlerFactory {

	
	/**
	 * Array order matters: when a url contains the fragments of several handlers, the one listed
	 * later is returned.
	 */
	public static InterruptHandler[] interruptHandlers = new InterruptHandler[] { 
		FileCabinetInterruptHandler.getInstance(),		
		ShowStatementInterruptHandler.getInstance(),		
		BillPayInterruptHandler.getInstance(),
		MarkAsPaidInterruptHandler.getInstance(),
		ShowAccountDetailsInterruptHandler.getInstance(),
		ShowWebPageInterruptHandler.getInstance(),
		ReceiptInterruptHandler.getInstance(),
		ShowBillsListInterruptHandler.getInstance(),
		StartAnonymousBillerSearchInterruptHandler.getInstance(),
		StartPayAnyoneInterruptHandler.getInstance(),
		ChangeUserNameInterruptHandler.getInstance(),
		LandingPageInterruptHandler.getInstance(),
		OneUXZipRemindersInterruptHandler.getInstance(),
		OneUXZipInterruptHandler.getInstance(),
		SwitchUserInterruptHandler.getInstance(),								
		AggregatedInterruptsInterruptHandler.getInstance(),
		ReceiptsListInterruptHandler.getInstance(),
		ShowCashListInterruptHandler.getInstance(),
		ShowCreditCardsListInterruptHandler.getInstance(),
		ShowInvestmentsListInterruptHandler.getInstance(),
		ShowOffersInterruptHandler.getInstance(),
		ShowLinkBillerOrRemindInterruptHandler.getInstance(),
		ShowAddAccountInterruptHandler.getInstance(),
		EditAccountInterruptHandler.getInstance(),
		RefreshAccountInterruptHandler.getInstance(),
		DeleteAccountInterruptHandler.getInstance(),
		SupportInterruptHandler.getInstance(),
		AutoLoginInterruptHandler.getInstance(),
		CreditGuardDetailsInterruptHandler.getInstance(),
		ShowLandMineInterruptHandler.getInstance(),
		ShowBillsListOrAnyBillInterruptHandler.getInstance(),
		OscarAdditionalDataRequiredInterruptHandler.getInstance(),
		BillerProgramPostRegisterInterruptHandler.getInstance(),
		BillPaymentHubInterruptHandler.getInstance(),
		ChooseWirelessInterruptHandler.getInstance(),
		OneUXWizardInterruptHandler.getInstance(),
		PayLocalInterruptHandler.getInstance(),
		ShowSegmentedOffersListInterruptHandler.getInstance()
	};
	
	
	/**
	 * Find interrupt handler for Interrupt url.
	 * 
	 * @param interruptUrl
	 * @return interrupt handler matching interruptUrl or null
	 */
	public static InterruptHandler getInterruptHadler(String interruptUrl) {
		InterruptHandler ret = null;
		
		// The loop does not break on a match, so later entries override earlier ones. A null url
		// matches nothing, because match rejects null, and null is returned. For example,
		// "/INTERUPT/LANDINGPAGE?url=x" contains LandingPageInterruptHandler's fragment in any
		// case and matches it.
		for(InterruptHandler interruptHandler : interruptHandlers){
			if(interruptHandler.match(interruptUrl)){
				ClientLog.i("InterruptHandlerFactory", "InterruptHandlerFactory returning "+interruptHandler.getClass().getSimpleName() +" for url "+interruptUrl );
				ret = interruptHandler;
			}
		}
		
		return ret;
	}
	
	
}
