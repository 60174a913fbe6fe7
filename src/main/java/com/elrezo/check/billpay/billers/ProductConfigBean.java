/*
 * Groups a biller's id and name, account number mask, inquiry setting, bill key and configured
 * flag with the list of products that biller offers. It is a serializable value object, and equals
 * and hashCode both cover all seven fields. Equality of the product list in turn depends on
 * ProductBean.equals, which compares each product's full contents.
 */
package com.elrezo.check.billpay.billers;

import java.io.Serializable;
import java.util.List;

public class ProductConfigBean implements Serializable{
	private final static long serialVersionUID = 1L;

	/**
	 * Kept as the given reference; null is allowed and counts as equal only to another null list.
	 */
	private List<ProductBean> productBeans;
	private String _billerId;
	private String _billerName;
	private String _accountNumberMask;
	/**
	 * Held as a String, not a boolean, and never parsed here, so any text is stored and compared
	 * exactly as given.
	 */
	private String _doInquire;
	private String _billKey;
	/**
	 * Defaults to false until setConfigured is called.
	 */
	private boolean _configured;
	
	public void setBillerId(String billerId) {
		this._billerId = billerId;
	}
	public String getBillerId() {
		return _billerId;
	}
	public void setBillerName(String billerName) {
		this._billerName = billerName;
	}
	public String getBillerName() {
		return _billerName;
	}
	public void setProductBeans(List<ProductBean> productBeans) {
		this.productBeans = productBeans;
	}
	public List<ProductBean> getProductBeans() {
		return productBeans;
	}
	public void setAccountNumberMask(String accountNumberMask) {
		this._accountNumberMask = accountNumberMask;
	}
	public String getAccountNumberMask() {
		return _accountNumberMask;
	}
	public void setDoInquire(String doInquire) {
		this._doInquire = doInquire;
	}
	public String getDoInquire() {
		return _doInquire;
	}
	public void setBillKey(String billKey) {
		this._billKey = billKey;
	}
	public String getBillKey() {
		return _billKey;
	}
	public boolean isConfigured() {
		return _configured;
	}
	public void setConfigured(boolean configured) {
		this._configured = configured;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((_accountNumberMask == null) ? 0 : _accountNumberMask
						.hashCode());
		result = prime * result
				+ ((_billKey == null) ? 0 : _billKey.hashCode());
		result = prime * result
				+ ((_billerId == null) ? 0 : _billerId.hashCode());
		result = prime * result
				+ ((_billerName == null) ? 0 : _billerName.hashCode());
		result = prime * result + (_configured ? 1231 : 1237);
		result = prime * result
				+ ((_doInquire == null) ? 0 : _doInquire.hashCode());
		result = prime * result
				+ ((productBeans == null) ? 0 : productBeans.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductConfigBean other = (ProductConfigBean) obj;
		if (_accountNumberMask == null) {
			if (other._accountNumberMask != null)
				return false;
		} else if (!_accountNumberMask.equals(other._accountNumberMask))
			return false;
		if (_billKey == null) {
			if (other._billKey != null)
				return false;
		} else if (!_billKey.equals(other._billKey))
			return false;
		if (_billerId == null) {
			if (other._billerId != null)
				return false;
		} else if (!_billerId.equals(other._billerId))
			return false;
		if (_billerName == null) {
			if (other._billerName != null)
				return false;
		} else if (!_billerName.equals(other._billerName))
			return false;
		if (_configured != other._configured)
			return false;
		if (_doInquire == null) {
			if (other._doInquire != null)
				return false;
		} else if (!_doInquire.equals(other._doInquire))
			return false;
		if (productBeans == null) {
			if (other.productBeans != null)
				return false;
		} else if (!productBeans.equals(other.productBeans))
			return false;
		return true;
	}
}
