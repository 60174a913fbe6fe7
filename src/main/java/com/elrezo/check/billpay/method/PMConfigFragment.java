package com.elrezo.check.billpay.method;

/**
 * common interface to various Payment method association dialogs
 *
 */
public interface PMConfigFragment {
}
