/*
 * Builds an OscarAccountDetails from SAX events: start tags create the objects and capture
 * attributes, and end tags fill them with element values and link them to their parent. Fields
 * carry state from one event to the next, so elements must arrive in document order. The
 * account-details element must open before bill-details or buttons close, because those end tags
 * write into _accountDetails. getData returns whatever was built, or null if no account-details
 * element was seen.
 */
package com.elrezo.check.oscar.accountDetails.data;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.overview.data.Text;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;

public class OscarAccountDetailsSaxHandler extends GenericAbstractSaxhandler<OscarAccountDetails> {

	private final static String ELEMENT_ACCOUNT_DETAILS = "account-details";
	private final static String ATTRIBUTE_TITLE = "title";
	private final static String ATTRIBUTE_SUB_TITLE = "subTitle";
	private final static String ELEMENT_BILL_DETAILS = "bill-details";
	private final static String ELEMENT_STATUS = "status";
	private final static String ELEMENT_FIRST_LINE = "first-line";
	private final static String ELEMENT_SECOND_LINE = "second-line";
	private final static String ATTRIBUTE_COLOR = "color";
	private final static String ELEMENT_STATEMENT_URL = "statement-url";
	private final static String ELEMENT_BUTTON = "button";
	private final static String ELEMENT_ACTION = "action";
	private final static String ELEMENT_TEXT = "text";
	private final static String ELEMENT_BUTTONS = "buttons";

	private OscarAccountDetails _accountDetails;
	private BillDetails _billDetails;
	private BillStatus _billStatus;
	private String _color;
	private List<ButtonConfiguration> _buttons;
	private String _text;
	private String _action;

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if (ELEMENT_ACCOUNT_DETAILS.equals(localName)) {
			_accountDetails = new OscarAccountDetails();
			_accountDetails.setTitle(atts.getValue(ATTRIBUTE_TITLE));
			_accountDetails.setSubTitle(atts.getValue(ATTRIBUTE_SUB_TITLE));
		} else if (ELEMENT_BILL_DETAILS.equals(localName)) {
			_billDetails = new BillDetails();
		} else if (ELEMENT_STATUS.equals(localName)) {
			_billStatus = new BillStatus();
		} else if (ELEMENT_FIRST_LINE.equals(localName) || ELEMENT_SECOND_LINE.equals(localName)) {
			// Keeps the color until the matching end tag, where it is paired with the line's
			// value; both line elements share this one field.
			_color = atts.getValue(ATTRIBUTE_COLOR);
		} else if (ELEMENT_BUTTONS.equals(localName)) {
			// Creates a new list for each buttons element; each button end tag appends to it, and
			// the buttons end tag hands it to the account details.
			_buttons = new LinkedList<ButtonConfiguration>();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_FIRST_LINE.equals(elementName)) {
			_billStatus.setFirstLine(new Text(value, _color, null));
		} else if (ELEMENT_SECOND_LINE.equals(elementName)) {
			_billStatus.setSecondLine(new Text(value, _color, null));
		} else if (ELEMENT_STATEMENT_URL.equals(elementName)) {
			_billDetails.setStatementUrl(value);
		} else if (ELEMENT_BILL_DETAILS.equals(elementName)) {
			// Attaches the status built most recently; if this bill-details held no status
			// element, that is null or the status of an earlier bill-details.
			_billDetails.setStatus(_billStatus);
			_accountDetails.setBillDetails(_billDetails);
		} else if (ELEMENT_TEXT.equals(elementName)) {
			_text = value;
		} else if (ELEMENT_ACTION.equals(elementName)) {
			_action = value;
		} else if (ELEMENT_BUTTON.equals(elementName)) {
			// Uses the text and action seen most recently, so a button that lacks one of them
			// keeps the value from the previous button.
			_buttons.add(new ButtonConfiguration(_text, _action));
		} else if (ELEMENT_BUTTONS.equals(elementName)) {
			_accountDetails.setButtons(_buttons);
		}
	}

	@Override
	public OscarAccountDetails getData() {
		return _accountDetails;
	}
}
