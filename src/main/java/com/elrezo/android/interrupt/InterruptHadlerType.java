/*
 * Lists interrupt handler kinds; FILE_CABINET is the only constant.
 */
package com.elrezo.android.interrupt;

public enum InterruptHadlerType {
	FILE_CABINET;
}
