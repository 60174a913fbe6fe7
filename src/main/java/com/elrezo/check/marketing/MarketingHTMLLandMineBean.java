/*
 * Extends the land-mine bean with a URL, title text, back-key flag, timeout and delay for an HTML
 * page.
 */
package com.elrezo.check.marketing;

public class MarketingHTMLLandMineBean extends MarketingLandMineBean
{
	private static final long serialVersionUID = 1L;

	private Boolean _backEnabled;
	private int _delay;

	private String _url;
	private int _timeout;
	private String _titleText;

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String url)
	{
		this._url = url;
	}

	public int getTimeout()
	{
		return _timeout;
	}

	/**
	 * A null timeout is stored as 0, so the getter never has to handle a missing value; setDelay
	 * does the same for the delay.
	 */
	public void setTimeout(Integer timeout)
	{
		_timeout = 0;
		if (timeout != null)
			_timeout = timeout;
	}

	public Boolean getBackEnabled()
	{
		return _backEnabled;
	}

	public void setBackEnabled(Boolean backEnabled)
	{
		this._backEnabled = backEnabled;
	}

	public String getTitleText()
	{
		return _titleText;
	}

	public void setTitleText(String titleText)
	{
		this._titleText = titleText;
	}

	public long getDelay()
	{
		return _delay;
	}

	public void setDelay(Integer delay)
	{
		_delay = 0;
		if (delay != null)
			_delay = delay;
	}

}
