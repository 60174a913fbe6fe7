package com.elrezo.check.billpay;

/**
 * Marks a fragment that a bill-pay activity can show first without it being a BillPayFragment;
 * such a fragment is left alone when the activity pauses.
 */
public interface FirstFragment {
}
