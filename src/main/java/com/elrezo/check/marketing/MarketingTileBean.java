/*
 * Serializable value object for one marketing tile: a name, component, title, two text lines and
 * alternate first and second lines under the NoData names, plus a tracking id. equals and hashCode
 * compare the seven text fields and ignore the tracking id. As a result, tiles with the same
 * content but different tracking ids count as one element in hashed sets and maps.
 */
package com.elrezo.check.marketing;

import java.io.Serializable;

public class MarketingTileBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String _name;
	private String _component;
	private String _tileTitle;
	private String _tileFirstLine;
	private String _tileSecondLine;
	/**
	 * These are stored and compared like the regular lines; nothing in this class chooses between
	 * the two pairs.
	 */
	private String _tileFirstLineNoData;
	private String _tileSecondLineNoData;

	public void setTileTitle(String _tileTitle)
	{
		this._tileTitle = _tileTitle;
	}

	public void setTileFirstLine(String _tileFirstLine)
	{
		this._tileFirstLine = _tileFirstLine;
	}

	public void setTileSecondLine(String _tileSecondLine)
	{
		this._tileSecondLine = _tileSecondLine;
	}

	public void setTileFirstLineNoData(String _tileFirstLineNoData)
	{
		this._tileFirstLineNoData = _tileFirstLineNoData;
	}

	public void setTileSecondLineNoData(String _tileSecondLineNoData)
	{
		this._tileSecondLineNoData = _tileSecondLineNoData;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String _name)
	{
		this._name = _name;
	}

	public String getComponent()
	{
		return _component;
	}

	public void setComponent(String _component)
	{
		this._component = _component;
	}

	public String getTileTitle()
	{
		return _tileTitle;
	}

	public String getTileFirstLine()
	{
		return _tileFirstLine;
	}

	public String getTileSecondLine()
	{
		return _tileSecondLine;
	}

	public String getTileFirstLineNoData()
	{
		return _tileFirstLineNoData;
	}

	public String getTileSecondLineNoData()
	{
		return _tileSecondLineNoData;
	}

	/**
	 * Unlike every other field, this one is excluded from equals and hashCode.
	 */
	private String _trackingId;

	public String getTrackingId()
	{
		return _trackingId;
	}

	public void setTrackingId(String _trackingId)
	{
		this._trackingId = _trackingId;
	}

	/**
	 * Folds the seven compared fields with multiplier 31, counting null as 0. With all fields null
	 * the value is 31^7 = 27512614111, which wraps in int arithmetic to 1742810335; the overflow
	 * only wraps and still gives equal beans equal hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_component == null) ? 0 : _component.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_tileFirstLine == null) ? 0 : _tileFirstLine.hashCode());
		result = prime * result + ((_tileFirstLineNoData == null) ? 0 : _tileFirstLineNoData.hashCode());
		result = prime * result + ((_tileSecondLine == null) ? 0 : _tileSecondLine.hashCode());
		result = prime * result + ((_tileSecondLineNoData == null) ? 0 : _tileSecondLineNoData.hashCode());
		result = prime * result + ((_tileTitle == null) ? 0 : _tileTitle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of any subclass is never equal to a
		// MarketingTileBean. The field checks below run in the same order as in hashCode.
		if (getClass() != obj.getClass())
			return false;
		MarketingTileBean other = (MarketingTileBean) obj;
		if (_component == null)
		{
			if (other._component != null)
				return false;
		}
		else if (!_component.equals(other._component))
			return false;
		if (_name == null)
		{
			if (other._name != null)
				return false;
		}
		else if (!_name.equals(other._name))
			return false;
		if (_tileFirstLine == null)
		{
			if (other._tileFirstLine != null)
				return false;
		}
		else if (!_tileFirstLine.equals(other._tileFirstLine))
			return false;
		if (_tileFirstLineNoData == null)
		{
			if (other._tileFirstLineNoData != null)
				return false;
		}
		else if (!_tileFirstLineNoData.equals(other._tileFirstLineNoData))
			return false;
		if (_tileSecondLine == null)
		{
			if (other._tileSecondLine != null)
				return false;
		}
		else if (!_tileSecondLine.equals(other._tileSecondLine))
			return false;
		if (_tileSecondLineNoData == null)
		{
			if (other._tileSecondLineNoData != null)
				return false;
		}
		else if (!_tileSecondLineNoData.equals(other._tileSecondLineNoData))
			return false;
		if (_tileTitle == null)
		{
			if (other._tileTitle != null)
				return false;
		}
		else if (!_tileTitle.equals(other._tileTitle))
			return false;
		return true;
	}

}
