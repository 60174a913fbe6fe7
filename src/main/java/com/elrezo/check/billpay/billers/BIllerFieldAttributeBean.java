/*
 * Holds one biller input field's length bounds, display name and error field id, and checks a
 * typed value against those bounds, returning a ready-made error message or null.
 */
package com.elrezo.check.billpay.billers;

public class BIllerFieldAttributeBean
{
	private String	_fieldName;
	private int		_min;
	private int		_max;
	private int		_errorFieldId;
	private String	_displayFieldName;
	
	public BIllerFieldAttributeBean(String fieldName, int min, int max, int errorFieldId, String displayFieldName)
	{
		setFieldName(fieldName);
		setMin(min);
		setMax(max);
		setErrorFieldId(errorFieldId);
		setDisplayFieldName(displayFieldName);
	}
	
	public void setFieldName(String fieldName)
	{
		_fieldName = fieldName;
	}
	
	public String getFieldName()
	{
		return _fieldName;
	}
	
	public void setMin(int min)
	{
		_min = min;
	}
	
	public int getMin()
	{
		return _min;
	}
	
	public void setMax(int max)
	{
		_max = max;
	}
	
	public int getMax()
	{
		return _max;
	}
	
	/**
	 * @param paramValue
	 * @return error display Text or null if valid
	 */
	public String validate(String paramValue)
	{
		// A null or empty value always passes, so whether the field is required is not checked
		// here; only the length of a non-empty value is tested.
		if(paramValue != null)
		{
			int length = paramValue.length();
			
			if (length != 0)
			{
				// With min 4 and max 4, "123" gives "<name> should be 4 characters long.  Please
				// try again."; with min 4 and max 10 it gives the "4-10" range form.
				if((length < getMin()) || (length > getMax()))
				{
					return getDisplayFieldName()
							+ " should be "
							+
							((getMax() == getMin()) ? (getMin() + " characters long.  Please try again.") : (getMin() + "-" + getMax() + " characters long.  Please try again"));
				}
			}
		}
		
		return null;
	}

	public void setErrorFieldId(int errorFieldId)
	{
		_errorFieldId  = errorFieldId;
		
	}

	public int getErrorFieldId()
	{
		return this._errorFieldId;
	}

	public void setDisplayFieldName(String displayFieldName)
	{
		this._displayFieldName = displayFieldName;
		
	}
	
	public String getDisplayFieldName()
	{
		return _displayFieldName;
	}
}
