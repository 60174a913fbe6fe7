/*
 * Serializable result holding a message, a status code and a list of button configurations.
 * shouldShow reports whether there is a message to display, and equals and hashCode compare all
 * three fields.
 */
package com.elrezo.check.data.accounts;

import android.text.TextUtils;

import com.elrezo.check.landmine.ButtonConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private List<ButtonConfiguration> _buttons;		
	private String _message;
	private int _statusCode;
	
	public StatusBean()
	{
		// Starts empty with room for two buttons. getButtons returns this same list, so changes
		// made through it show in the bean.
		_buttons = new ArrayList<ButtonConfiguration>(2);
	}	
	
	public void addButton(ButtonConfiguration button)
	{		
		_buttons.add(button);
	}
	
	public String getMessage()
	{
		return (_message);
	}

	public void setMessage(String message){
		_message = message;
	}

	public List<ButtonConfiguration> getButtons()
	{
		return (_buttons);
	}

	public void setButtons(List<ButtonConfiguration> buttons)
	{
		_buttons = buttons;
	}

	public int getStatusCode()
	{
		return (_statusCode);
	}

	public void setStatusCode(int statusCode)
	{
		_statusCode = statusCode;
	}

	public boolean shouldShow(){
		// False for both a null and an empty message, whatever the buttons or status code are.
		return !(TextUtils.isEmpty(_message));
	}
	
	@Override
	public int hashCode()
	{		
		// Combines the same three fields that equals compares. For example, an empty button list
		// (hash 1), a null message and code 0 give ((1 + 31) * 31 + 0) * 31 + 0 = 30752.
		return ((((_buttons == null) ? 0 : _buttons.hashCode()) + 31) * 31 + ((_message != null) ? _message.hashCode() : 0)) * 31 + _statusCode;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = true;
		
		if (this != obj)
		{
			if (obj == null)
			{
				result = false;
			}
			else 
			{
				// Requires the exact class, so a subclass instance never equals a plain
				// StatusBean.
				if (getClass() != obj.getClass())
				{
					result = false;
				}
				else
				{
					StatusBean other = (StatusBean) obj;
					if (_buttons == null)
					{
						if (other._buttons != null)
						{
							result = false;
						}						
					}					
					else if (!_buttons.equals(other._buttons))
					{
						result = false;
					}
					if (_message == null)
					{
						if (other._message != null)
						{
							result = false;
						}					
					}					
					else if (!_message.equals(other._message))
					{
						result = false;
					}
					if (_statusCode != other._statusCode)
					{
						result = false;
					}
				}
			}	
		}
		
		return result;
	}			
}
