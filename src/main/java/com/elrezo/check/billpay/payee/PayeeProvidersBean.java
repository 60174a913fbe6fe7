/*
 * Wraps an ordered list of payee providers so it can be iterated and serialized as one object.
 */
package com.elrezo.check.billpay.payee;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PayeeProvidersBean implements Iterable<PayeeProviderBean>, Serializable {
	private static final long serialVersionUID = 1L;
		public static String SERIALIZABLE_KEY = "PAYEE_PROVIDER_BEAN";
		/**
		 * add, size and iterator all go through the getter, so after setPayeeProviderBeans they
		 * act on the new list.
		 */
		private List<PayeeProviderBean> _payeeProviderBeans = new LinkedList<PayeeProviderBean>();
		
		public List<PayeeProviderBean> getPayeeProviderBeans() {
			return _payeeProviderBeans;
		}
		public void setPayeeProviderBeans(List<PayeeProviderBean> payeeProviderBeans) {
			_payeeProviderBeans = payeeProviderBeans;
		}
		public void add(PayeeProviderBean providerBean) {
			getPayeeProviderBeans().add(providerBean);
		}
		public int size() {
			return getPayeeProviderBeans().size();
		}
		@Override
		public Iterator<PayeeProviderBean> iterator() {
			return getPayeeProviderBeans().iterator();
		}
}
