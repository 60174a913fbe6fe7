/*
 * Holds a process-wide map from screen name to status code, filled by parsing an XML document with
 * LimitationsSaxHandler. Lookups fall back to a default when a screen is absent. The disabled
 * flag, when set, makes every screen report disabled or inactive.
 */
package com.elrezo.android.manager;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Limitation;
import com.elrezo.android.data.LimitationsSaxHandler;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 
 * All limitations screens status held here
 *
 */
public class LimitationsManager 
{

	private static final String LOG_TAG = "LimitationsManager";
	/**
	 * Replaced as a whole by storeLimitations and clearLimitations rather than changed in place,
	 * so readers see either the old map or the new one.
	 */
	private static Hashtable<String, Integer> _limitationsScreens = new Hashtable<String, Integer>();
	private static boolean _isDisabled;
	
	public final static int STATUS_DISABLED = 0;
	public final static int STATUS_ACTIVE = 1;
	public final static int STATUS_HIDDEN = 2;
	
	static
	{
		setIsDisabled(false);
	}
	
	public static void clearLimitations()
	{
		_limitationsScreens = new Hashtable<String, Integer>();
	}
	
	/**
	 * 
	 * Saves limitation xml
	 * @param xml
	 */
	public static void storeLimitations(String xml)
	{
		ClientLog.d(LOG_TAG, "storeLimitations started", false);
		StringReader is = new StringReader(xml);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try
		{
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try
			{
				// do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
				// the parser does not support these features
			}
			LimitationsSaxHandler saxHandler = new LimitationsSaxHandler();
			xr.setContentHandler(saxHandler);
			InputSource inputSource = new InputSource(is);			
			xr.parse(inputSource);
			// The map is swapped only after a complete parse; any exception leaves the previous
			// limitations in place.
			_limitationsScreens = saxHandler.getLimitations();
		}
		catch(Exception e)
		{
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
	}
	
	/**
	 * Only reports whether the key is present; unlike the status getters, it ignores the disabled
	 * flag.
	 */
	public static boolean isExistScreenStatus(String name)
	{
		boolean result = false;
		Integer screenStatus = _limitationsScreens.get(name);
		if (screenStatus == null)
		{
			ClientLog.d(LOG_TAG, "screenStatus " + name + " is null", false);
		}
		else
		{
			result = true;
		}
		return result;	
	}
	
	
	public static int getScreenStatus(String name)
	{
		return getScreenStatus(name, STATUS_ACTIVE);
	}
	
	/**
	 * Example: getScreenStatus("X", STATUS_HIDDEN) returns 2 when X is absent and the stored code
	 * when X is present. The disabled flag overrides both with 0.
	 */
	public static int getScreenStatus(String name, int defualt)
	{
		if (isDisabled())
		{
			defualt = STATUS_DISABLED;
		}
		else
		{
			Integer screenStatus = _limitationsScreens.get(name);
			if (screenStatus == null)
			{
				ClientLog.d(LOG_TAG, "returning active for " + name + " because of null", false);
			}
			else
			{
				defualt = screenStatus;
			}
		}
		return defualt;	
		
	}

	/**
	 * True when the screen is absent or stored as STATUS_ACTIVE. Hidden or disabled entries give
	 * false, and so does the disabled flag.
	 */
	public static boolean getScreenStatusBoolean(String name)
	{
		boolean active = false;
		if (!isDisabled())
		{
			Integer screenStatus = _limitationsScreens.get(name);
			if (screenStatus == null)
			{
				ClientLog.d(LOG_TAG, "returning active for " + name + " because of null", false);
				active = true;
			}
			else if (screenStatus == STATUS_ACTIVE)
			{
				active = true;
			}
		}
		return active;	
	}

	/**
	 * Uses the enum constant's name as the screen key.
	 */
	public static boolean getScreenStatusBoolean(Limitation limitation)
	{
		return getScreenStatusBoolean(limitation.name());
	}
	
	private static boolean isDisabled() {
		return _isDisabled;
	}

	private static void setIsDisabled(boolean isDisabled) {
		LimitationsManager._isDisabled = isDisabled;
	}


}
