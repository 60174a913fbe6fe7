/*
 * SAX handler, built on AbstractSaxhandler, that turns each error element of a response into an
 * ErrorBean. A new list is created when the document starts. The name and description fields are
 * cleared when an error element opens, set from the errorName and errordescription end tags, and
 * copied into a bean when the error element closes. getData returns the collected list.
 */
package com.elrezo.android;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ErrorParser extends AbstractSaxhandler 
{
	private static final String ELEMENT_ERROR = "error";
	private static final String ELEMENT_ERROR_NAME = "errorName";
	/**
	 * Matching uses case-sensitive equals, so only this lower-case spelling sets the description;
	 * errorDescription would be ignored.
	 */
	private static final String ELEMENT_ERROR_DESCRIPTION = "errordescription";	
	
	private String _errorName;
	private String _errorDescription;
	private List<ErrorBean> _list;
	
	@Override
	public void doStartDocument() 
	{
		setData(new ArrayList<>());
	}

	@Override
	public void doStartElement(String uri, String localName, String gName, Attributes attributes) 
	{
		if (ELEMENT_ERROR.equals(localName)) 
		{
			// Clearing here stops one error's values from carrying over into a later error that
			// lacks those tags.
			clearErrorData();
		}
	}

	@Override
	protected void doEndElement(String elemName, String value) 
	{
		if (ELEMENT_ERROR.equals(elemName)) 
		{
			ErrorBean error = new ErrorBean();
			error.setErrorName(_errorName);
			error.setErrorDescription(_errorDescription);
			getData().add(error);
		}		
		else if (ELEMENT_ERROR_NAME.equals(elemName))
		{
			_errorName = value;
		}
        else if (ELEMENT_ERROR_DESCRIPTION.equals(elemName))
        {
        	_errorDescription = value;
        }
	}
	
	private void clearErrorData() 
	{
		_errorName = null;
		_errorDescription = null; 
	}
	
	private void setData(List<ErrorBean> data) 
	{
		_list = data; 
	}
	
	@Override
	public List<ErrorBean> getData() 
	{
		return _list;
	}
}
