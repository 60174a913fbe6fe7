/*
 * Serializable collection of BillBeans that keeps insertion order in a list and also indexes the
 * same beans by a BillIdentifier built from account id and bill key. add is the only method here
 * that updates both structures. A bean added straight through getBillsList is therefore not found
 * by the two-key getBean.
 */
package com.elrezo.check.billpay;

import android.text.TextUtils;

import com.elrezo.check.data.payments.BillBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BillsBean implements Serializable {

	private static final long serialVersionUID = 2L;

	private List<BillBean> _billsList = new LinkedList<BillBean>();

	private Map<BillIdentifier, BillBean> _billsMap = new HashMap<BillIdentifier, BillBean>();

	public List<BillBean> getBillsList() {
		return _billsList;
	}
	
	public BillBean getBean(String accountId, String billKey){
		BillBean billBean = null;
		billBean = getBillsMap().get(new BillIdentifier(accountId, billKey));
		return billBean;
	}

	/**
	 * Linear scan that returns the first bean in list order whose provider id matches, or null if
	 * none does.
	 */
	public BillBean getBean(String providerID) {
		BillBean bean = null;
		for (BillBean billBean : _billsList) {
			if(TextUtils.equals(billBean.getProviderId(), providerID)){
				bean = billBean;
				break;
			}
		}
		return bean;
	}

	public boolean isEmpty() {
		return getBillsList() == null ? true : getBillsList().isEmpty();
	}

	/**
	 * A second bean with the same account id and bill key is appended to the list but replaces the
	 * earlier bean in the map.
	 */
	public void add(BillBean bean) {
		getBillsList().add(bean);
		getBillsMap().put(new BillIdentifier(bean.getAccountID(), bean.getBillKey()), bean);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_billsList == null) ? 0 : _billsList.hashCode());
		return result;
	}

	/**
	 * Equality and hashCode use only the list; the map is not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BillsBean other = (BillsBean) obj;
		if (_billsList == null) {
			if (other._billsList != null)
				return false;
		} else if (!_billsList.equals(other._billsList))
			return false;
		return true;
	}

	public int size() {
		return getBillsList().size();
	}
	
	public Map<BillIdentifier, BillBean> getBillsMap(){
		return _billsMap;
	}
}
