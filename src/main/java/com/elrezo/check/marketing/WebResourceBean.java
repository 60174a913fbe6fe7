/*
 * Holds display settings for a web page resource: URL, timeout, title, a local file name and three
 * flags, on top of fields inherited from ResourceBean. init copies part of these from a
 * MarketingHTMLLandMineBean, including the inherited name and tracking id. equals and hashCode
 * extend the parent's versions, so two beans match only when the parent comparison passes and
 * every field declared here agrees.
 */
package com.elrezo.check.marketing;

public class WebResourceBean extends ResourceBean {

	private static final long serialVersionUID = 1L;

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public int getTimeout() {
		return _timeout;
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	/**
	 * Boxed Boolean, so the flag can also be left unset as null; equals and hashCode treat null as
	 * a distinct value.
	 */
	public Boolean getBackEnabled() {
		return _backEnabled;
	}

	public void setBackEnabled(Boolean backEnabled) {
		_backEnabled = backEnabled;
	}

	/**
	 * @return the localFileName
	 */
	public String getLocalFileName() {
		return _localFileName;
	}

	/**
	 * @param localFileName the localFileName to set
	 */
	public void setLocalFileName(String localFileName) {
		_localFileName = localFileName;
	}

	/**
	 * @return the titleText
	 */
	public String getTitleText() {
		return _titleText;
	}

	/**
	 * @param titleText the titleText to set
	 */
	public void setTitleText(String titleText) {
		_titleText = titleText;
	}

	/**
	 * @param settingsEnabled the settingsEnabled to set
	 */
	public void setSettingsEnabled(Boolean settingsEnabled) {
		_settingsEnabled = settingsEnabled;
	}

	/**
	 * @return the settingsEnabled
	 */
	public Boolean getSettingsEnabled() {
		return _settingsEnabled;
	}
	
	/**
	 * @return the prefetched
	 */
	public boolean isPrefetched() {
		return _prefetched;
	}

	/**
	 * @param prefetched the prefetched to set
	 */
	public void setPrefetched(boolean prefetched) {
		_prefetched = prefetched;
	}
	
	/* (non-Javadoc)
	 * @see com.elrezo.check.marketing.ResourceBean#hashCode()
	 */
	@Override
	public int hashCode() {
		// Starts from the parent's hash and folds in each field with multiplier 31. A null field
		// adds 0 and the boolean adds 1231 or 1237, the same values Boolean.hashCode uses.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((_backEnabled == null) ? 0 : _backEnabled.hashCode());
		result = prime * result
				+ ((_localFileName == null) ? 0 : _localFileName.hashCode());
		result = prime * result + (_prefetched ? 1231 : 1237);
		result = prime
				* result
				+ ((_settingsEnabled == null) ? 0 : _settingsEnabled.hashCode());
		result = prime * result + _timeout;
		result = prime * result
				+ ((_titleText == null) ? 0 : _titleText.hashCode());
		result = prime * result + ((_url == null) ? 0 : _url.hashCode());
		return result;
	}


	/* (non-Javadoc)
	 * @see com.elrezo.check.marketing.ResourceBean#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A false from the parent comparison ends the check before any field declared here is
		// read.
		if (!super.equals(obj))
			return false;
		// Exact class match, so a subclass instance never equals a WebResourceBean even when all
		// fields agree.
		if (getClass() != obj.getClass())
			return false;
		WebResourceBean other = (WebResourceBean) obj;
		if (_backEnabled == null) {
			if (other._backEnabled != null)
				return false;
		} else if (!_backEnabled.equals(other._backEnabled))
			return false;
		if (_localFileName == null) {
			if (other._localFileName != null)
				return false;
		} else if (!_localFileName.equals(other._localFileName))
			return false;
		if (_prefetched != other._prefetched)
			return false;
		if (_settingsEnabled == null) {
			if (other._settingsEnabled != null)
				return false;
		} else if (!_settingsEnabled.equals(other._settingsEnabled))
			return false;
		if (_timeout != other._timeout)
			return false;
		if (_titleText == null) {
			if (other._titleText != null)
				return false;
		} else if (!_titleText.equals(other._titleText))
			return false;
		if (_url == null) {
			if (other._url != null)
				return false;
		} else if (!_url.equals(other._url))
			return false;
		return true;
	}

	private String _url;
	
	private int _timeout;

	private Boolean _backEnabled;

	private String _localFileName;

	private String _titleText;
	
	private Boolean _settingsEnabled;

	/**
	 * Primitive, so it starts as false and, unlike the two Boolean flags, can never be unset.
	 */
	private boolean _prefetched;

	/**
	 * Copies URL, back flag, name, timeout, title and tracking id, while localFileName,
	 * settingsEnabled and prefetched keep their current values. A null htmlLb throws
	 * NullPointerException on the first getter call.
	 */
	public void init(MarketingHTMLLandMineBean htmlLb) {
		setUrl(htmlLb.getUrl());
		setBackEnabled(htmlLb.getBackEnabled());
		setName(htmlLb.getName());
		setTimeout(htmlLb.getTimeout());
		setTitleText(htmlLb.getTitleText());
		setTrackingId(htmlLb.getTrackingId());
	}
}
