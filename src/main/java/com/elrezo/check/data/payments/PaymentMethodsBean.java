package com.elrezo.check.data.payments;

import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the user's payment methods, grouped by type.
 */
public class PaymentMethodsBean implements Serializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Lists start empty rather than null, so the has and isEmpty checks work before any setter is
	 * called; a setter that passes null makes them throw.
	 */
	private List<PaymentMethodBean> _allPaymentMethodBeans = new LinkedList<PaymentMethodBean>();
	
	private List<PaymentMethodBean> _achPaymentMethodBeans = new LinkedList<PaymentMethodBean>();
	
	private List<PaymentMethodBean> _cardPaymentMethodBeans = new LinkedList<PaymentMethodBean>();
	
	private List<PaymentMethodBean> _creditCardPaymentMethodBeans = new LinkedList<PaymentMethodBean>();
	
	private List<PaymentMethodBean> _debitCardPaymentMethodBeans = new LinkedList<PaymentMethodBean>();
	
	private PaymentMethodBean _lastPaymentMethod;

	/**
	 * @return the achPaymentMethodBeans
	 */
	public List<PaymentMethodBean> getAchPaymentMethodBeans() {
		return _achPaymentMethodBeans;
	}

	/**
	 * @param achPaymentMethodBeans the achPaymentMethodBeans to set
	 */
	public void setAchPaymentMethodBeans(List<PaymentMethodBean> achPaymentMethodBeans) {
		_achPaymentMethodBeans = achPaymentMethodBeans;
	}

	/**
	 * @return the cardPaymentMethodBeans
	 */
	public List<PaymentMethodBean> getCardPaymentMethodBeans() {
		return _cardPaymentMethodBeans;
	}

	/**
	 * @param cardPaymentMethodBeans the cardPaymentMethodBeans to set
	 */
	public void setCardPaymentMethodBeans(List<PaymentMethodBean> cardPaymentMethodBeans) {
		_cardPaymentMethodBeans = cardPaymentMethodBeans;
	}
	
	/**
	 * @return the creditCardPaymentMethodBeans
	 */
	public List<PaymentMethodBean> getCreditCardPaymentMethodBeans() {
		return _creditCardPaymentMethodBeans;
	}

	/**
	 * @param creditCardPaymentMethodBeans the creditCardPaymentMethodBeans to set
	 */
	public void setCreditCardPaymentMethodBeans(List<PaymentMethodBean> creditCardPaymentMethodBeans) {
		_creditCardPaymentMethodBeans = creditCardPaymentMethodBeans;
	}
	
	/**
	 * @return the debitCardPaymentMethodBeans
	 */
	public List<PaymentMethodBean> getDebitCardPaymentMethodBeans() {
		return _debitCardPaymentMethodBeans;
	}

	/**
	 * @param debitCardPaymentMethodBeans the debitCardPaymentMethodBeans to set
	 */
	public void setDebitCardPaymentMethodBeans(List<PaymentMethodBean> debitCardPaymentMethodBeans) {
		_debitCardPaymentMethodBeans = debitCardPaymentMethodBeans;
	}

	/**
	 * @return the allPaymentMethodBeans
	 */
	public List<PaymentMethodBean> getAllPaymentMethodBeans() {
		return _allPaymentMethodBeans;
	}

	/**
	 * @param allPaymentMethodBeans the allPaymentMethodBeans to set
	 */
	public void setAllPaymentMethodBeans(List<PaymentMethodBean> allPaymentMethodBeans) {
		_allPaymentMethodBeans = allPaymentMethodBeans;
	}
	
	/**
	 * @return the lastPaymentMethodBean
	 */
	public PaymentMethodBean getLastPaymentMethodBean() {
		return _lastPaymentMethod;
	}

	/**
	 * @param lastPaymentMethod the lastPaymentMethodBean to set
	 */
	public void setLastPaymentMethodBean(PaymentMethodBean lastPaymentMethod) {
		_lastPaymentMethod = lastPaymentMethod;
	}
	

	/**
	 * Adds the bean to the full list and to the lists matching its type.
	 * 
	 * @param paymentMethodBean
	 */
	public void add(PaymentMethodBean paymentMethodBean) {
		
		if (paymentMethodBean != null) {
			
			getAllPaymentMethodBeans().add(paymentMethodBean);
			
			PaymentMethodType paymentMethodType = paymentMethodBean.getPaymentMethodType();
			
			// A null type makes the switch throw, after the bean has already been added to the
			// full list.
			switch (paymentMethodType) {
			case ACH:
				getAchPaymentMethodBeans().add(paymentMethodBean);
				break;
			// Credit and debit cards also go into the combined card list. If only add is used, its
			// size equals the credit count plus the debit count.
			case CREDIT_CARD:
				getCardPaymentMethodBeans().add(paymentMethodBean);
				getCreditCardPaymentMethodBeans().add(paymentMethodBean);
				break;
			case DEBIT_CARD:
				getCardPaymentMethodBeans().add(paymentMethodBean);
				getDebitCardPaymentMethodBeans().add(paymentMethodBean);
				break;
			// Any other type appears only in the full list.
			default:
				break;
			}
			
			//set the last payment method bean if its the first one
			if (getLastPaymentMethodBean() == null && paymentMethodBean.isLastPaymentMethod()) {
				
				// Later beans that are also flagged as last never replace this one. Setting the
				// field back to null opens the slot again.
				setLastPaymentMethodBean(paymentMethodBean);
			}
		}
	}
	
	/**
	 * Method hasCards
	 * @return boolean
	 */
	public boolean hasCards() {
		return hasCreditCards() || hasDebitCards();
	}
	
	/**
	 * Method hasDebitCards
	 * @return boolean
	 */
	public boolean hasDebitCards() {
		
		return !getDebitCardPaymentMethodBeans().isEmpty();
	}
	
	/**
	 * Method hasCreditCards
	 * @return boolean
	 */
	public boolean hasCreditCards() {
		
		return !getCreditCardPaymentMethodBeans().isEmpty();
	}
	
	/**
	 * Method hasAchs
	 * @return boolean
	 */
	public boolean hasAchs() {
		
		return !getAchPaymentMethodBeans().isEmpty();
	}
	
	/**
	 * Method hasCards
	 * @return boolean
	 */
	public boolean hasCards(ArrayList<PaymentMethodType> includedCardTypes) {
		
		boolean hasCc, hasDc, result = false;
		
		// contains runs only when that kind of card exists, so a null list throws only in that
		// case. Example: only debit cards and a list of [CREDIT_CARD] gives false.
		hasCc = hasCreditCards() && includedCardTypes.contains(PaymentMethodType.CREDIT_CARD);
		
		hasDc = hasDebitCards() && includedCardTypes.contains(PaymentMethodType.DEBIT_CARD);
		
		result = hasCc || hasDc ? true : result;
		
		return result;
	}
	
	/**
	 * Method isEmpty
	 * @return boolean
	 */
	public boolean isEmpty() {
		return getAllPaymentMethodBeans().isEmpty();
	}
	
	/**
	 * Method hasLinkedAch
	 * @return boolean
	 */
	public boolean hasLinkedAch() {
		
		List<PaymentMethodBean> methods = getAchPaymentMethodBeans();
		
		return hasLinkedPM(PaymentMethodType.ACH, methods);
	}
	
	/**
	 * Method hasLinkedCreditCard
	 * @return boolean
	 */
	public boolean hasLinkedCreditCard() {
		
		// Both the credit and the debit check scan the combined card list; hasLinkedPM filters it
		// by type.
		List<PaymentMethodBean> methods = getCardPaymentMethodBeans();
		
		return hasLinkedPM(PaymentMethodType.CREDIT_CARD, methods);
	}
	
	/**
	 * Method hasLinkedDebitCard
	 * @return boolean
	 */
	public boolean hasLinkedDebitCard() {
		
		List<PaymentMethodBean> methods = getCardPaymentMethodBeans();
		
		return hasLinkedPM(PaymentMethodType.DEBIT_CARD, methods);
	}
	
	/**
	 * Returns true on the first non-anonymous bean of the given type. An empty list gives false.
	 */
	private boolean hasLinkedPM(PaymentMethodType type, List<PaymentMethodBean> methods) {
		
		boolean hasLinked = false;
		
		for(PaymentMethodBean paymentMethodBean : methods) {
			
			boolean linked = !paymentMethodBean.isAnonymous();
			boolean typeMatch = type.equals(paymentMethodBean.getPaymentMethodType());
			
			if(linked && typeMatch) {
				hasLinked = true;
				break;
			}
		}
		
		return hasLinked;
	}
	
	/**
	 * Method getBean
	 * @param accountId
	 * @param subAccountId
	 * @return PaymentMethodBean
	 */
	public PaymentMethodBean getBean(String accountId, String subAccountId) {
		
		PaymentMethodBean result = null;
		
		List<PaymentMethodBean> allPaymentMethodBeans = getAllPaymentMethodBeans();

		if (allPaymentMethodBeans != null) {
			// There is no early exit, so if several beans match, the last one wins. A null
			// argument matches nothing.
			for (PaymentMethodBean bean : allPaymentMethodBeans) {
				
				if (bean.getAccountId().equals(accountId)
						&& bean.getSubAccountId().equals(subAccountId)) {
					
					result = bean;
				}
			}
		}

		return result;
	}

	/**
	 * Base the state on the list of payment beans
	 */
	@Override
	public int hashCode() {

		// The hash uses only the full list, matching equals; the type lists and the last method
		// are ignored. Mutating that list changes the hash while the bean sits in a hash-based
		// collection.
		int hashCode = 31;
		
		hashCode += _allPaymentMethodBeans == null ? 0 : _allPaymentMethodBeans.hashCode();
		
		return hashCode;
	}

	/**
	 * Base the state on the list of payment beans
	 */
	@Override
	public boolean equals(Object obj) {
		
		boolean result = true;

		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				PaymentMethodsBean other = (PaymentMethodsBean) obj;
				if (_allPaymentMethodBeans == null) {
					if (other._allPaymentMethodBeans != null)
						result = false;
				} else { 
					if (!_allPaymentMethodBeans.equals(other._allPaymentMethodBeans)) {
						result = false;
					}
				}				
			}
		}
		
		return result;
	}

	
	
}
