/*
 * A SAX handler that collects a list of prepay items. As each child element ends, its value is
 * written into the current item. When an item element ends, that item is appended and a fresh one
 * is started. When the document ends, the collected list is attached to the result bean.
 */
package com.elrezo.check.landmine.prepaystate;

import com.elrezo.android.data.GenericAbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

public class PrePayStateLandmineSaxParser extends GenericAbstractSaxhandler<PrePayStateDataBean> {

	private static final String ELEMENT_ITEM = "item";

	private static final String ELEMENT_BILL_PROVIDER_NAME = "bill-provider-name";

	private static final String ELEMENT_BUTTON_TEXT = "button-text";
	
	private static final String ELEMENT_BUTTON_ACTION = "button-action";

	private PrePayStateDataBean _prePayStateDataBean = new PrePayStateDataBean();

	private List<PrePayStateItemBean> _ItemsList = new ArrayList<PrePayStateItemBean>();

	private PrePayStateItemBean _ItemBean = new PrePayStateItemBean();


	@Override
	public PrePayStateDataBean getData() {
		return _prePayStateDataBean;
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		// Child values fill the current bean, and the item's end adds it, so children must end
		// before their item. For example, bill-provider-name, then button-text, then item yields
		// one complete entry.
		if (ELEMENT_ITEM.equalsIgnoreCase(elementName)) {
			_ItemsList.add(_ItemBean);
			_ItemBean = new PrePayStateItemBean();
		}
		if (ELEMENT_BILL_PROVIDER_NAME.equalsIgnoreCase(elementName)) {
			_ItemBean.setBillProviderName(value);
		}
		if (ELEMENT_BUTTON_TEXT.equalsIgnoreCase(elementName)) {
			_ItemBean.setButtonText(value);
		}
		if (ELEMENT_BUTTON_ACTION.equalsIgnoreCase(elementName)) {
			_ItemBean.setButtonAction(value);
		}
		super.doEndElement(elementName, value);
	}

	@Override
	protected void doEndDocument() {

		// Until the document ends, getData returns a bean whose item list is still null.
		_prePayStateDataBean.setPrePayStateItems(_ItemsList);

		super.doEndDocument();
	}

}
