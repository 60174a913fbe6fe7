package com.elrezo.android.data;

import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.receipt.BillPayReceiptBean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The bill-pay receipts of the user, in the order the server sent them.
 */
public class ReceiptsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BillPayReceiptBean> _receiptsList = new LinkedList<BillPayReceiptBean>();

	public List<BillPayReceiptBean> getReceiptsList() {
		return _receiptsList;
	}

	/**
	 * The receipts of one bill; empty when it has none.
	 */
	public List<BillPayReceiptBean> getReceiptsList(BillIdentifier billIdentifier) {
		List<BillPayReceiptBean> list = new LinkedList<BillPayReceiptBean>();
		for (BillPayReceiptBean receipt : _receiptsList) {
			if (billIdentifier.equals(receipt.getBillIdentifier())) {
				list.add(receipt);
			}
		}
		return list;
	}

	/**
	 * The receipt of the payment with this reference id, or null.
	 */
	public BillPayReceiptBean getReceipt(String refId) {
		for (BillPayReceiptBean receipt : _receiptsList) {
			if (refId != null && refId.equals(receipt.getPaymentRefId())) {
				return receipt;
			}
		}
		return null;
	}

	public void add(BillPayReceiptBean receipt) {
		_receiptsList.add(receipt);
	}

	public boolean isEmpty() {
		return _receiptsList.isEmpty();
	}

	@Override
	public int hashCode() {
		return _receiptsList.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		return _receiptsList.equals(((ReceiptsBean) obj)._receiptsList);
	}
}
