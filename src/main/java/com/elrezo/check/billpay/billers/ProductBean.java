/*
 * Describes one payable product: its code, name, enabled and expedited flags, payment amount
 * range, posting texts and a list of lookup flows. It is a serializable value object whose equals
 * and hashCode cover all nine fields, including the nested list. Whether two products are equal
 * therefore also depends on how the list elements define their own equals.
 */
package com.elrezo.check.billpay.billers;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable{
	private final static long serialVersionUID = 1L;
	private String productCode;
	private String productName;
	private boolean enabled;
	/**
	 * Amounts are held as double with no check that min <= max, and both default to 0.0 when never
	 * set.
	 */
	private double minPaymentAmount;
	private double maxPaymentAmount;
	private boolean expedited;
	private String postingTime;
	private String postingCutoff;
	/**
	 * Held by reference, so changes made through the list after it is set also change this bean's
	 * equality and hash.
	 */
	private List<LookupFlowBean> lookupFlowBeans;
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Booleans contribute the conventional constants 1231 for true and 1237 for false, not 1
		// and 0, so each flag adds a distinct prime.
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + (expedited ? 1231 : 1237);
		result = prime * result
				+ ((lookupFlowBeans == null) ? 0 : lookupFlowBeans.hashCode());
		long temp;
		// Doubles are hashed through their raw bits, with XOR folding the high 32 bits into the
		// low 32. 0.0 has all-zero bits and contributes 0, while -0.0 has the sign bit set and
		// contributes a different value.
		temp = Double.doubleToLongBits(maxPaymentAmount);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minPaymentAmount);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((postingCutoff == null) ? 0 : postingCutoff.hashCode());
		result = prime * result
				+ ((postingTime == null) ? 0 : postingTime.hashCode());
		result = prime * result
				+ ((productCode == null) ? 0 : productCode.hashCode());
		result = prime * result
				+ ((productName == null) ? 0 : productName.hashCode());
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
		ProductBean other = (ProductBean) obj;
		if (enabled != other.enabled)
			return false;
		if (expedited != other.expedited)
			return false;
		if (lookupFlowBeans == null) {
			if (other.lookupFlowBeans != null)
				return false;
		} else if (!lookupFlowBeans.equals(other.lookupFlowBeans))
			return false;
		if (Double.doubleToLongBits(maxPaymentAmount) != Double
				.doubleToLongBits(other.maxPaymentAmount))
			return false;
		if (Double.doubleToLongBits(minPaymentAmount) != Double
				.doubleToLongBits(other.minPaymentAmount))
			return false;
		if (postingCutoff == null) {
			if (other.postingCutoff != null)
				return false;
		} else if (!postingCutoff.equals(other.postingCutoff))
			return false;
		if (postingTime == null) {
			if (other.postingTime != null)
				return false;
		} else if (!postingTime.equals(other.postingTime))
			return false;
		if (productCode == null) {
			if (other.productCode != null)
				return false;
		} else if (!productCode.equals(other.productCode))
			return false;
		if (productName == null) {
			if (other.productName != null)
				return false;
		} else if (!productName.equals(other.productName))
			return false;
		return true;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductName() {
		return productName;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setMinPaymentAmount(double minPaymentAmount) {
		this.minPaymentAmount = minPaymentAmount;
	}
	public double getMinPaymentAmount() {
		return minPaymentAmount;
	}
	public void setMaxPaymentAmount(double maxPaymentAmount) {
		this.maxPaymentAmount = maxPaymentAmount;
	}
	public double getMaxPaymentAmount() {
		return maxPaymentAmount;
	}
	public void setExpedited(boolean expedited) {
		this.expedited = expedited;
	}
	public boolean isExpedited() {
		return expedited;
	}
	public void setPostingTime(String postingTime) {
		this.postingTime = postingTime;
	}
	public String getPostingTime() {
		return postingTime;
	}
	public void setPostingCutoff(String postingCutoff) {
		this.postingCutoff = postingCutoff;
	}
	public String getPostingCutoff() {
		return postingCutoff;
	}
	/**
	 * Stores the list as given, without copying it; null is allowed and is handled by equals and
	 * hashCode.
	 */
	public void setLookupFlowBeans(List<LookupFlowBean> lookupFlowBeans) {
		this.lookupFlowBeans = lookupFlowBeans;
	}
	public List<LookupFlowBean> getLookupFlowBeans() {
		return lookupFlowBeans;
	}

}
