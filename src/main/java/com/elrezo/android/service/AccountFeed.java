package com.elrezo.android.service;

import java.util.List;

/**
 * One notification feed of the feeds summary: its subject and the apps (e.g. "PIA") that can open
 * it.
 */
public class AccountFeed {

	private String _subject;
	private List<String> _apps;

	public AccountFeed(String subject, List<String> apps) {
		_subject = subject;
		_apps = apps;
	}

	public String getSubject() {
		return _subject;
	}

	public List<String> getApps() {
		return _apps;
	}
}
