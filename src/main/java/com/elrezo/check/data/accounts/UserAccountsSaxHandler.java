/*
 * Turns an XML stream of account elements into a List of UserAccountBean, one entry for each
 * account element, in document order. Field values go into private holders as each child element
 * closes. The holders are cleared when an account element opens and copied into a new bean when it
 * closes. doStartDocument has to run before any account closes, because it creates the list that
 * doEndElement appends to and getData returns.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserAccountsSaxHandler extends AbstractSaxhandler {
	
	// account parameter tags
    private static final String ELEMENT_CATEGORY = "category";
    private static final String ELEMENT_DISPLAY_NAME = "display_name";
    private static final String ELEMENT_DESCRIPTION = "description";
    private static final String ELEMENT_PROVIDER = "provider";
    private static final String ELEMENT_LOGIN_URL = "login_url";
    private static final String ELEMENT_DEFAULT_LOGO = "default_logo";
    private static final String ELEMENT_LOGO_ID = "logo_id";
    private static final String ELEMENT_LOGO_URL = "logo_url";
    private static final String ELEMENT_LOGO_IMAGE_TYPE = "logo_image_type";
    private static final String ELEMENT_ACCOUNT_ID = "account_id";
    /**
     * These names use hyphens, unlike the underscore names above. Matching is exact, so an element
     * using the other separator is ignored and its field stays null.
     */
    private static final String ELEMENT_ERROR_LEVEL = "error-level";
    private static final String ELEMENT_STATUS_CODE = "status-code";
    private static final String ELEMENT_STATUS_TEXT = "status-text";
    private static final String ELEMENT_MESSAGE = "message";
    private static final String ELEMENT_ACCOUNT = "account";
    private static final String ELEMENT_VERIFY_STATUS = "verify-status";
    
    /**
     * Per-account holders. Each keeps the last value seen until clearData runs at the next account
     * start tag.
     */
    private String _category;
    private String _displayName;
    private String _description;
    
    private String _provider;
    private String _loginUrl;
    private String _defaultLogo;
    private String _defaultLogoId;
    private String _logoUrl;
    private String _logoImageType;
    
    private String _accountID;
    
    private String _errorLevel;
    
    private String _statusCode;
    
    private String _statusText;
    
    private String _message;
    
    private String _verifyStatus;
    
    /**
     * Null until doStartDocument assigns it through setData.
     */
    List<UserAccountBean> _list;
    
	@Override
	public void doStartDocument() {
		// Each document gets a fresh list, so a handler used for a second parse does not add to
		// the list it returned before.
		ArrayList<UserAccountBean> arrayList = new ArrayList<UserAccountBean>();
		setData(arrayList);
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// Clearing at the start tag, not at the end tag, means a child value from one account
		// never carries into the next. An account missing an element gets null instead of the
		// previous account's value.
		if (ELEMENT_ACCOUNT.equals(localName)) {
			clearData();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
        // Every holder is copied, so the bean reflects exactly the children seen since this
        // account's start tag. For example, an account with only <account_id>42</account_id> gives
        // a bean with accountID "42" and every other field null.
        if (ELEMENT_ACCOUNT.equals(elementName)) {
        	UserAccountBean bean = new UserAccountBean();
        	
        	bean.setCategory(_category);
        	bean.setDisplayName(_displayName);
        	bean.setDescription(_description);
        	
        	bean.setProvider(_provider);
        	bean.setLoginUrl(_loginUrl);
        	bean.setDefaultLogo(_defaultLogo);
        	bean.setDefaultLogoId(_defaultLogoId);
        	bean.setLogoUrl(_logoUrl);
        	bean.setLogoImageType(_logoImageType);
        	
        	bean.setAccountID(_accountID);
        	
        	bean.setErrorLevel(_errorLevel);
        	
        	bean.setStatusCode(_statusCode);
        	bean.setStatusText(_statusText);
        	
        	bean.setMessage(_message);
        	
        	bean.setVerifyStatus(_verifyStatus);
        	
        	_list.add(bean);
        	
		} else {
	        // The element names are distinct, so at most one of these independent checks matches.
	        // An unknown element changes nothing, and value is stored exactly as the base class
	        // passes it.
	        if (ELEMENT_CATEGORY.equals(elementName)) {
	        	_category = value;
	        }

	        if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
	        	_accountID = value;
	        }
	        
	        if (ELEMENT_DISPLAY_NAME.equals(elementName)) {
	        	_displayName = value;
	        }
	        
	        if (ELEMENT_DESCRIPTION.equals(elementName)) {
	        	_description = value;
	        }
	        	
	        if (ELEMENT_PROVIDER.equals(elementName)) {
	        	_provider = value;
	        }
	        
	        if (ELEMENT_LOGIN_URL.equals(elementName)) {
	        	_loginUrl = value;
	        }
	        
	        if (ELEMENT_DEFAULT_LOGO.equals(elementName)) {
	        	_defaultLogo = value;
	        }
	        
	        // logo_id is stored as the default logo ID.
	        if (ELEMENT_LOGO_ID.equals(elementName)) {
	        	_defaultLogoId = value;
	        }
	        
	        if (ELEMENT_LOGO_URL.equals(elementName)) {
	        	_logoUrl = value;
	        }
	        
	        if (ELEMENT_LOGO_IMAGE_TYPE.equals(elementName)) {
	        	_logoImageType = value;
	        }
	        
	        if (ELEMENT_ERROR_LEVEL.equals(elementName)) {
	        	_errorLevel = value;
	        }
	        
	        if (ELEMENT_STATUS_CODE.equals(elementName)) {
	        	_statusCode = value;
	        }
	        
	        if (ELEMENT_STATUS_TEXT.equals(elementName)) {
	        	_statusText = value;
	        }
	        
	        if (ELEMENT_MESSAGE.equals(elementName)) {
	        	_message = value;
	        }
	        
	        if (ELEMENT_VERIFY_STATUS.equals(elementName)) {
	        	_verifyStatus = value;
	        }
        }
	}

	/**
	 * Must reset every holder that doEndElement copies. A field added there but not here would
	 * leak from one account into the next.
	 */
	private void clearData() {
		_displayName = null;
		_description = null;
		
		_category = null;
		_provider = null;
		_loginUrl = null;
		_defaultLogo = null;
		_defaultLogoId = null;
		_logoUrl = null;
		_logoImageType = null;
		
		_accountID = null;
		
		_errorLevel = null;
		
		_statusCode = null;
		
		_statusText = null;
		
		_message = null;
		
		_verifyStatus = null;
	}

	private void setData(ArrayList<UserAccountBean> arrayList) {
		this._list = arrayList;
	}

	@Override
	public Object getData() {
		// Returns the list built by the latest parse, or null if no document has started.
		return _list;
	}
}
