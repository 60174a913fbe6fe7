/*
 * Holds a lookup flow's name and its list of field definitions, and is serializable so it can
 * travel in bundles or intents. Fields can be found by name ignoring case. Equality and hashing
 * cover both the name and the list.
 */
package com.elrezo.check.billpay.billers;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class LookupFlowBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<LookupFlowFieldBean> lookupFlowFieldBeans;

	private String lookupFlowName;

	/**
	 * Returns the first field whose name equals the key ignoring case; when names repeat, the
	 * earliest wins. Returns null when the list is null, the key is null or empty, or no field
	 * matches.
	 */
	public LookupFlowFieldBean getLookupFlowFieldBean(String key){
		LookupFlowFieldBean result = null;
		List<LookupFlowFieldBean> lookupFlowFieldBeans2 = this.lookupFlowFieldBeans;
		if(lookupFlowFieldBeans2 != null && !TextUtils.isEmpty(key))	{
			for(LookupFlowFieldBean lookupFlowFieldBean : lookupFlowFieldBeans2){
				String fieldName = lookupFlowFieldBean.getFieldName();
				if(key.equalsIgnoreCase(fieldName)){
					result = lookupFlowFieldBean;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Kept consistent with equals over the same two fields; list equality and list hashes depend
	 * on element order.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((lookupFlowFieldBeans == null) ? 0 : lookupFlowFieldBeans.hashCode());
		result = prime * result
				+ ((lookupFlowName == null) ? 0 : lookupFlowName.hashCode());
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
		LookupFlowBean other = (LookupFlowBean) obj;
		if (lookupFlowFieldBeans == null) {
			if (other.lookupFlowFieldBeans != null)
				return false;
		} else if (!lookupFlowFieldBeans.equals(other.lookupFlowFieldBeans))
			return false;
		if (lookupFlowName == null) {
			if (other.lookupFlowName != null)
				return false;
		} else if (!lookupFlowName.equals(other.lookupFlowName))
			return false;
		return true;
	}

	public void setLookupFlowFieldBeans(List<LookupFlowFieldBean> lookupFlowFieldBeans) {
		this.lookupFlowFieldBeans = lookupFlowFieldBeans;
	}

	public List<LookupFlowFieldBean> getLookupFlowFieldBeans() {
		return lookupFlowFieldBeans;
	}

	public void setLookupFlowName(String lookupFlowName) {
		this.lookupFlowName = lookupFlowName;
	}

	public String getLookupFlowName() {
		return lookupFlowName;
	}
}
