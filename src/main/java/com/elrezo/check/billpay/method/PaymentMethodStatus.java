/*
 * Lists payment method statuses, each paired with a lowercase key. getByKey returns the first
 * value whose key matches exactly, case included, and null for unknown or null keys. isGoodFunds
 * holds for UNVERIFIED and INVALID only.
 */
package com.elrezo.check.billpay.method;

public enum PaymentMethodStatus {

    VERIFIED("verified"),
    UNVERIFIED("unverified"),
    NSF("nsf"),
    BLOCKED("blocked"),
    BAD("bad"),
    BAD_WITH_OWE("bad-with-owe"),
    INVALID("invalid");

    private String _key;

    private PaymentMethodStatus(String key) {
        _key = key;
    }

    public String getKey() {
        return _key;
    }

    public static PaymentMethodStatus getByKey(String key) {
        PaymentMethodStatus result = null;
        for (PaymentMethodStatus paymentMethodStatus : values()) {
            if (paymentMethodStatus.getKey().equals(key)) {
                result = paymentMethodStatus;
                break;
            }
        }
        return result;
    }

    public boolean isGoodFunds() {
        return UNVERIFIED.equals(this) || INVALID.equals(this);
    }

}
