/*
 * Builds an AccountsBean from an accounts XML document read with SAX. Each account start element
 * creates an AccountBean, adds it to the result at once and clears the status and button state
 * left from the previous account; a status start element creates a fresh StatusBean. Each end
 * element copies its text into the current account, its status bean or its current button. The
 * account's end element then attaches the status bean, which is null when that account had no
 * status element.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.accounts.data.Category;
import com.elrezo.check.accounts.data.LinkStatus;
import com.elrezo.check.accounts.data.Type;
import com.elrezo.check.landmine.ButtonConfiguration;

import org.xml.sax.Attributes;

public class AccountsListSaxHandler extends GenericAbstractSaxhandler<AccountsBean> {

	/**
	 * One result per handler, and it is never reset, so parsing twice with the same instance
	 * appends the second document's accounts to the first.
	 */
	private AccountsBean _data = new AccountsBean();
	private final static String ELEMENT_ACCOUNT = "account";
	private static final String ELEMENT_STATUS = "status";
	private static final String ELEMENT_ERROR_LEVEL = "error-level";
	private static final String ELEMENT_IS_STATUS_OK = "is-status-ok";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_MESSAGE = "message";
	private static final String ELEMENT_STATUS_COLOR = "status-color";
	private static final String ELEMENT_STATUS_TEXT = "status-text";
	private static final String ELEMENT_BTN0_TITLE = "btn0_title";
	private static final String ELEMENT_BTN0_ACTION = "btn0_action";
	private static final String ELEMENT_BTN1_TITLE = "btn1_title";
	private static final String ELEMENT_BTN1_ACTION = "btn1_action";
	private static final String ELEMENT_STATUS_CODE = "status-code";
	private static final String ELEMENT_TYPE = "type";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_LINK_STATUS = "link-status";
	public static final String ELEMENT_ACCOUNT_ID = "account_id";
	private static final String ELEMENT_PROVIDER = "provider";
	private static final String ELEMENT_DISPLAY_NAME = "display_name";
	
	/**
	 * The status bean, button and account now being filled; start elements and the button title
	 * elements replace them.
	 */
	private StatusBean _statusBean;
	private ButtonConfiguration _button;
	private AccountBean _accountBean;


	@Override
	public AccountsBean getData() {
		return _data;
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_ACCOUNT.equals(localName)) {
			clearAccountData();
			_accountBean = new AccountBean();
			_data.add(_accountBean);
		} else if (ELEMENT_STATUS.equals(localName)) {
			 _statusBean = new StatusBean();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_ACCOUNT.equals(elementName)) {
			_accountBean.setStatusBean(_statusBean);
		} else if (ELEMENT_IS_STATUS_OK.equals(elementName)) {
			 _accountBean.setStatusOk(Boolean.valueOf(value));
		} else if (ELEMENT_STATUS_TEXT.equals(elementName)) {
				_accountBean.setStatusText(value);
		} else if (ELEMENT_STATUS_COLOR.equals(elementName)) {
			_accountBean.setStatusColor(value);
		} else if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
			_accountBean.setAccountID(value);
		} else if (ELEMENT_PROVIDER.equals(elementName)) {
			_accountBean.setProviderName(value);
		} else if (ELEMENT_DISPLAY_NAME.equals(elementName)) {
			_accountBean.setDisplayName(value);
		} else if (ELEMENT_DESCRIPTION.equals(elementName)) {
			_accountBean.setDescription(value);
		} else if (ELEMENT_ERROR_LEVEL.equals(elementName)) {
			_accountBean.setErrorLevel(value);
		} else if (ELEMENT_CATEGORY.equals(elementName)) {
			// The text must match an enum constant exactly; valueOf throws
			// IllegalArgumentException for any other text, and the same holds for link-status and
			// type.
			_accountBean.setCategory(Category.valueOf(value));
		}
		// StatusBean
		else if ( ELEMENT_MESSAGE.equals(elementName)) {
			_statusBean.setMessage(value);
	}
		else if (ELEMENT_BTN0_TITLE.equals(elementName)) {
			// Each title element starts a new button and adds it to the status bean before its
			// text is set, so the action element that follows fills that same button.
			_button = new ButtonConfiguration();
			_statusBean.addButton(_button);
			_button.setText(value);
	} else if (ELEMENT_BTN0_ACTION.equals(elementName)) {
		_button.setAction(value);
	} else if (ELEMENT_BTN1_TITLE.equals(elementName)) {
		_button = new ButtonConfiguration();
		_statusBean.addButton(_button);
		_button.setText(value);
} else if (ELEMENT_BTN1_ACTION.equals(elementName)) {
	_button.setAction(value);
} else if (ELEMENT_STATUS_CODE.equals(elementName)) {
	// Integer.valueOf throws NumberFormatException on non-numeric text.
	_statusBean.setStatusCode(Integer.valueOf(value));
}
		
		else if (ELEMENT_LINK_STATUS.equals(elementName)) {
			_accountBean.setLinkStatus(LinkStatus.valueOf(value));
		} else if (ELEMENT_TYPE.equals(elementName)) {
			_accountBean.setType(Type.valueOf(value));
		}

	}
	
	private void clearAccountData(){
		_statusBean = null;
		_button = null;
	}

}
