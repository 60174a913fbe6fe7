/*
 * Serializable holder of a lookup flow name and the parameter list that goes with it.
 */
package com.elrezo.check.billpay.billers;

import java.io.Serializable;
import java.util.List;

public class BillerVerificationBean implements Serializable
{
	
	private static final long serialVersionUID	= 1L;

	private String _lookupFlowName;

	private List<String> _parameters;

	public boolean isInValid()
	{
		// True when the parameter list is null or empty, for example an empty list gives true; the
		// flow name is not checked.
		return (getParameters() == null) || (getParameters().size() == 0);
	}

	public void setLookupFlowName(String lookupFlowName)
	{
		_lookupFlowName = lookupFlowName;
	}
	
	public String getLookupFlowName()
	{
		return _lookupFlowName;
	}
	
	public void setParameters(List<String> parameters)
	{
		_parameters = parameters;
	}
	
	public List<String> getParameters()
	{
		return _parameters;
	}
	
}
