/*
 * Plain holder for device and SIM identifiers that UserDataProvider copies from TelephonyManager.
 * Each field is set independently, no setter checks its value, and any field may be null.
 */
package com.elrezo.android.data.user;

public class TelephonyServicesData {
    private String _deviceId;
    /**
     * UserDataProvider always sets this to null, so readers should not expect a phone number from
     * that source.
     */
    private String _phoneNumber;
    private String _simSerialNumber;
    private String _subscriberId;
    private String _simOperatorName;

    public String getDeviceId() {
        return _deviceId;
    }

    public void setDeviceId(String deviceId) {
        _deviceId = deviceId;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        _phoneNumber = phoneNumber;
    }

    public String getSimSerialNumber() {
        return _simSerialNumber;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        _simSerialNumber = simSerialNumber;
    }

    public String getSubscriberId() {
        return _subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        _subscriberId = subscriberId;
    }

    public String getSimOperatorName() {
        return _simOperatorName;
    }

    public void setSimOperatorName(String simOperatorName) {
        _simOperatorName = simOperatorName;
    }
}
