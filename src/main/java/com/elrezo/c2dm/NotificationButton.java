/*
 * Maps interrupt flow keys to the buttons a push notification can show; getByKey scans all values
 * in order and returns UNKNOWN for a null or unmatched key.
 */
package com.elrezo.c2dm;

/**
 * buttons shown on push notifications, keyed by the interrupt flow
 * 
 */
public enum NotificationButton {

	UNKNOWN("UNKNOWN"),
		ADD("add"),
		PAY("pay"),
		HUB("hub");

	private String _key;

	private NotificationButton(String key) {
		setKey(key);
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public static NotificationButton getByKey(String key) {
		NotificationButton res = UNKNOWN;
		for (NotificationButton notificationButton : NotificationButton.values()) {
			if (notificationButton.getKey().equals(key)) {
				res = notificationButton;
				break;
			}
		}
		return res;
	}
}
