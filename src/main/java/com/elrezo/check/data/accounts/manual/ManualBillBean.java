/*
 * Holds one manually entered bill as text values read from XML, together with an optional BillBean
 * and a list of product entries. Each field has a plain getter and setter that store or return the
 * reference as is. equals and hashCode are built over all eleven fields with the same null
 * handling. Two beans that compare equal therefore produce the same hash, as long as the
 * referenced BillBean and product beans keep that contract too.
 */
package com.elrezo.check.data.accounts.manual;

import com.elrezo.check.data.NoBotProductsTypesBean;
import com.elrezo.check.data.payments.BillBean;

import java.io.Serializable;
import java.util.List;

public class ManualBillBean implements Serializable{

	/**
	 * Kept at 1 so serialized instances stay readable after compatible changes to this class;
	 * changing it makes earlier streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String repeatInterval;
	private String repeatType;
	private String autoPay;
	/**
	 * The accessors for this field use the spelling LasPaymentDate, and callers must match it.
	 */
	private String lasPaymentDate;
	private String lastPaymentAmount;
	private String notes;
	private String _originalProviderId;
	private String _noBotID;
	private String _noBotCaterory;
	/**
	 * As a non-transient field of a Serializable class, this BillBean, like the product list and
	 * its items, must itself be serializable, or writing this bean throws
	 * NotSerializableException.
	 */
	private BillBean _paymentItemBean;
	private List<NoBotProductsTypesBean> _products;
	
	
	public void setRepeatInterval(String repeatInterval) {
			this.repeatInterval = repeatInterval;
	}

	public String getRepeatInterval() {
			return repeatInterval;
	}
	
	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}
		
	public String getRepeatType() {
		return repeatType;
	}
	
	public void setAutoPay(String autoPay) {
		this.autoPay = autoPay;
	}
		
	public String getAutoPay() {
		return autoPay;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
		
	public String getNotes() {
		return notes;
	}
	
	public void setLastPaymentAmount(String lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}
		
	public String getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public void setLasPaymentDate(String lasPaymentDate) {
		this.lasPaymentDate = lasPaymentDate;
	}
		
	public String getLasPaymentDate() {
		return lasPaymentDate;
	}
	
	public BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	public void setPaymentItemBean(BillBean paymentItemBean) {
		_paymentItemBean = paymentItemBean;
	}
	
	public String getOriginalProviderId() {
		return _originalProviderId;
	}
	
	public void setOriginalProviderId(String id) {
		_originalProviderId = id;
	}
	
	public String getNoBotID() {
		return _noBotID;
	}

	public void setNoBotID(String noBotID) {
		this._noBotID = noBotID;
	}
	
	public String getNoBotCaterory() {
		return _noBotCaterory;
	}

	public void setNoBotCaterory(String noBotCaterory) {
		this._noBotCaterory = noBotCaterory;
	}

	
	public List<NoBotProductsTypesBean> getProducts() {
		// Returns the stored list itself, so changes made through it alter this bean's equals and
		// hashCode results.
		return _products;
	}

	public void setProducts(List<NoBotProductsTypesBean> products) {
		_products = products;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Each field mixes in as result = 31 * result + field hash, with null counting as 0. With
		// every field null the result is 31 to the eleventh power, wrapped in int arithmetic.
		int result = 1;
		result = prime * result + ((_noBotCaterory == null) ? 0 : _noBotCaterory.hashCode());
		result = prime * result + ((_noBotID == null) ? 0 : _noBotID.hashCode());
		result = prime * result + ((_originalProviderId == null) ? 0 : _originalProviderId.hashCode());
		result = prime * result + ((_paymentItemBean == null) ? 0 : _paymentItemBean.hashCode());
		result = prime * result + ((_products == null) ? 0 : _products.hashCode());
		result = prime * result + ((autoPay == null) ? 0 : autoPay.hashCode());
		result = prime * result + ((lasPaymentDate == null) ? 0 : lasPaymentDate.hashCode());
		result = prime * result + ((lastPaymentAmount == null) ? 0 : lastPaymentAmount.hashCode());
		result = prime * result + ((notes == null) ? 0 : notes.hashCode());
		result = prime * result + ((repeatInterval == null) ? 0 : repeatInterval.hashCode());
		result = prime * result + ((repeatType == null) ? 0 : repeatType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the exact classes are compared, an instance of a subclass never equals a plain
		// ManualBillBean, even with the same field values.
		if (getClass() != obj.getClass())
			return false;
		ManualBillBean other = (ManualBillBean) obj;
		if (_noBotCaterory == null) {
			if (other._noBotCaterory != null)
				return false;
		} else if (!_noBotCaterory.equals(other._noBotCaterory))
			return false;
		if (_noBotID == null) {
			if (other._noBotID != null)
				return false;
		} else if (!_noBotID.equals(other._noBotID))
			return false;
		if (_originalProviderId == null) {
			if (other._originalProviderId != null)
				return false;
		} else if (!_originalProviderId.equals(other._originalProviderId))
			return false;
		if (_paymentItemBean == null) {
			if (other._paymentItemBean != null)
				return false;
		} else if (!_paymentItemBean.equals(other._paymentItemBean))
			return false;
		// List equality compares the products element by element in order, so the same products in
		// another order make the beans unequal.
		if (_products == null) {
			if (other._products != null)
				return false;
		} else if (!_products.equals(other._products))
			return false;
		if (autoPay == null) {
			if (other.autoPay != null)
				return false;
		} else if (!autoPay.equals(other.autoPay))
			return false;
		if (lasPaymentDate == null) {
			if (other.lasPaymentDate != null)
				return false;
		} else if (!lasPaymentDate.equals(other.lasPaymentDate))
			return false;
		if (lastPaymentAmount == null) {
			if (other.lastPaymentAmount != null)
				return false;
		} else if (!lastPaymentAmount.equals(other.lastPaymentAmount))
			return false;
		if (notes == null) {
			if (other.notes != null)
				return false;
		} else if (!notes.equals(other.notes))
			return false;
		if (repeatInterval == null) {
			if (other.repeatInterval != null)
				return false;
		} else if (!repeatInterval.equals(other.repeatInterval))
			return false;
		if (repeatType == null) {
			if (other.repeatType != null)
				return false;
		} else if (!repeatType.equals(other.repeatType))
			return false;
		// Reached only when each of the eleven fields is null on both sides or equal.
		return true;
	}
	
}
