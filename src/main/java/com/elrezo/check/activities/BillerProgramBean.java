/*
 * Holds the display fields of a biller program read from an XML string, one element per field. A
 * static table maps lowercased provider names to bundled logo drawables, and getIconResourceId
 * looks up the provider name in it. Being static, the table is not part of the serialized form.
 */
package com.elrezo.check.activities;

import android.text.TextUtils;

import com.elrezo.R;
import com.elrezo.android.data.PlainXmlParser;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BillerProgramBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Key under which this bean is stored, for example as a Serializable extra.
	 */
	public static final String SERIALIZABLE_KEY = "BillerProgramBean";
	
	private String _FirstLine;
	private String _SecondLine;
	private String _IconUrl;
	private String _ProviderId;
	private String _ProviderModel;
	private String _ProviderName;
	/**
	 * Keys are stored lowercased so getIconResourceId can match provider names without regard to
	 * case.
	 */
	private static Map<String, Integer> _providerLogoResources = null;
		
	static 
	{
		Map<String, Integer> temp = new HashMap<String, Integer>();
		
		temp.put("Alltel".toLowerCase(), R.drawable.bp_alltel_h);
		temp.put("City of Arlington Water Utilities -TX".toLowerCase(), R.drawable.bp_arlington_p);
		temp.put("Desert Water Agency".toLowerCase(), R.drawable.bp_desert_water_p);
		temp.put("Florida Power & Light".toLowerCase(), R.drawable.bp_fpl_p);
		temp.put("Irvine Ranch Water District".toLowerCase(), R.drawable.bp_irwd_logo_p);
		temp.put("Lee County Electric Cooperative".toLowerCase(), R.drawable.bp_lcec_h);
		temp.put("City of Modesto, California - Utility Billing".toLowerCase(), R.drawable.bp_city_modesto_p);
		temp.put("Nationstar Mortgage".toLowerCase(), R.drawable.bp_nationstar_h);
		temp.put("New Jersey Natural Gas".toLowerCase(), R.drawable.bp_new_jersey_p);
		
		// Wrapped as unmodifiable so no caller can change the shared table.
		_providerLogoResources = Collections.unmodifiableMap(temp);
	}
 		
	public BillerProgramBean(String xml) {
        
		_FirstLine = PlainXmlParser.getElementTextValue(xml, "biller-program-first-line");
        _SecondLine = PlainXmlParser.getElementTextValue(xml, "biller-program-second-line");
        _IconUrl = PlainXmlParser.getElementTextValue(xml, "biller-program-icon-url");
        _ProviderId = PlainXmlParser.getElementTextValue(xml, "biller-program-provider-id");
        _ProviderModel = PlainXmlParser.getElementTextValue(xml, "biller-program-provider-model");
        _ProviderName = PlainXmlParser.getElementTextValue(xml, "biller-program-provider-name");
    }
	
	public String getFirstLine() {
		return _FirstLine;
	}

	public String getSecondLine() {
		return _SecondLine;
	}

	public String getIconUrl() {
		return _IconUrl;
	}

	public String getProviderId() {
		return _ProviderId;
	}

	public String getProviderModel() {
		return _ProviderModel;
	}
	
	public String getProviderName() {
		return _ProviderName;
	}
	
	/**
	 * Lowercases the provider name before lookup, so "ALLTEL" and "alltel" find the same drawable.
	 * Returns null when the name is empty or null, or when it has no entry, and the caller then
	 * needs another icon, such as one from getIconUrl.
	 */
	public Integer getIconResourceId() {
		Integer res = null;
		if (!TextUtils.isEmpty(_ProviderName)) {
			res = _providerLogoResources.get(_ProviderName.toLowerCase());
		}
		return res;
	}
	
}
