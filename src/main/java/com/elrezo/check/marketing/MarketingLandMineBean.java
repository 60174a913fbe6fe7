/*
 * Serializable value object holding the name, component, click-interrupt, description, tracking
 * id, context and extra data strings of a land-mine entry, with value equality. equals and
 * hashCode cover six of the seven fields and leave out the tracking id, so two beans that differ
 * only in tracking id are equal and hash alike.
 */
package com.elrezo.check.marketing;

import java.io.Serializable;

public class MarketingLandMineBean implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String _name;
	private String _component;
	private String _clickInterrupt;
	private String _description;
	private String _trackingId;
	private String _context;
	private String _additionalData;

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

	public String getClickInterrupt()
	{
		return _clickInterrupt;
	}

	public void setClickInterrupt(String _clickInterrupt)
	{
		this._clickInterrupt = _clickInterrupt;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String _description)
	{
		this._description = _description;
	}

	public String getTrackingId()
	{
		return _trackingId;
	}

	public void setTrackingId(String _trackingId)
	{
		this._trackingId = _trackingId;
	}

	public String getContext()
	{
		return _context;
	}

	public void setContext(String _context)
	{
		this._context = _context;
	}

	public String getAdditionalData()
	{
		return _additionalData;
	}

	public void setAdditionalData(String _additionalData)
	{
		this._additionalData = _additionalData;
	}

	/**
	 * Each null field contributes 0, so a bean with every field null hashes to 31^6 = 887503681.
	 * The fields are visited in the same order as in equals, and _trackingId is excluded from both
	 * so that equal beans keep equal hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_additionalData == null) ? 0 : _additionalData.hashCode());
		result = prime * result + ((_clickInterrupt == null) ? 0 : _clickInterrupt.hashCode());
		result = prime * result + ((_component == null) ? 0 : _component.hashCode());
		result = prime * result + ((_context == null) ? 0 : _context.hashCode());
		result = prime * result + ((_description == null) ? 0 : _description.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This is an exact class comparison, so a MarketingHTMLLandMineBean never equals a plain
		// MarketingLandMineBean. Two HTML beans are compared only on these inherited fields, not
		// on their URL, timeout or other added settings.
		if (getClass() != obj.getClass())
			return false;
		MarketingLandMineBean other = (MarketingLandMineBean) obj;
		if (_additionalData == null)
		{
			if (other._additionalData != null)
				return false;
		}
		else if (!_additionalData.equals(other._additionalData))
			return false;
		if (_clickInterrupt == null)
		{
			if (other._clickInterrupt != null)
				return false;
		}
		else if (!_clickInterrupt.equals(other._clickInterrupt))
			return false;
		if (_component == null)
		{
			if (other._component != null)
				return false;
		}
		else if (!_component.equals(other._component))
			return false;
		if (_context == null)
		{
			if (other._context != null)
				return false;
		}
		else if (!_context.equals(other._context))
			return false;
		if (_description == null)
		{
			if (other._description != null)
				return false;
		}
		else if (!_description.equals(other._description))
			return false;
		if (_name == null)
		{
			if (other._name != null)
				return false;
		}
		else if (!_name.equals(other._name))
			return false;
		return true;
	}
}
