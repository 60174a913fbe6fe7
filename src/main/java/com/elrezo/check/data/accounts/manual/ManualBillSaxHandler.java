/*
 * Turns a parsed XML document into one ManualBillBean through SAX callbacks from
 * AbstractSaxhandler. As each element ends, its text is buffered in a field chosen by local name,
 * and the end of every no-bot element turns the name, id and category buffers into a product
 * appended to _products. A manual-bill start clears all buffers and starts a new product list. Its
 * end copies the buffers and that list into a new bean, which getData returns. doStartDocument
 * first installs an empty bean whose product list is null.
 */
package com.elrezo.check.data.accounts.manual;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.check.data.NoBotProductsTypesBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ManualBillSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_MANUAL_BILL = "manual-bill";
	private static final String ELEMENT_REPEAT_TYPE = "repeat-type";
	private static final String ELEMENT_REPEAT_INTERVAL = "repeat-interval";
	private static final String ELEMENT_AUTOPAY = "autopay";
	private static final String ELEMENT_LAST_PAYMENT_DATE = "last-payment-date";
	private static final String ELEMENT_LAST_PAYMENT_AMOUNT = "last-payment-amount";
	private static final String ELEMENT_NOTES = "notes";
	private static final String ELEMENT_ORIGINAL_PROVIDER_ID = "original-provider-id";
	private static final String ELEMENT_NO_BOT_ID = "no-bot-id";
	private static final String ELEMENT_NO_BOT_CATEGORY = "no-bot-category";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String CATEGORY_KEY = "category-key";
	private static final String CATEGORY_NAME = "category-name";
	private static final String NO_BOT = "no-bot";
	/**
	 * Package-private; holds the latest result and is replaced, not updated, at each manual-bill
	 * end.
	 */
	ManualBillBean _bean;

	private String _repeatType;
	private String _repeatInterval;
	/**
	 * Buffers the autopay element's text, which is passed to setAutoPay.
	 */
	private String _autoPlay;
	private String _lastPaymentAmount;
	private String _lastPaymentDate;
	private String _notes;
	private String _originalProviderId;
	private String _noBotID;
	private String _noBotCaterory;
	private String _name;
	private String _id;
	private String _category_key;
	private String _category_name;
	/**
	 * Products collected since the last manual-bill start. doStartDocument also creates a list, so
	 * no-bot elements before any manual-bill have somewhere to go; clearData then drops them.
	 */
	private List<NoBotProductsTypesBean> _products;

	@Override
	public void doStartDocument() {
		
		setData(new ManualBillBean());
		_products = new ArrayList<NoBotProductsTypesBean>();
	}

	@Override
	public void doStartElement(String uri, String localName, String qName,
			Attributes atts) {
	
		if (ELEMENT_MANUAL_BILL.equals(localName)) {
			clearData();
		}
		
		if (NO_BOT.equals(localName)) {
			_name = null;
			_id = null;
			_category_key = null;
			_category_name = null;
		}
		
	}

	@Override
	protected void doEndElement(String localName, String currentValue) {
		
		// Example: a manual-bill with two no-bot children yields a bean whose product list holds
		// two entries in document order.
		if (ELEMENT_MANUAL_BILL.equals(localName)) {
			
			ManualBillBean manualBillBean = new ManualBillBean();
			
			manualBillBean.setRepeatType(_repeatType);
			manualBillBean.setRepeatInterval(_repeatInterval);
			manualBillBean.setAutoPay(_autoPlay);
			manualBillBean.setNotes(_notes);
			manualBillBean.setLastPaymentAmount(_lastPaymentAmount);
			manualBillBean.setLasPaymentDate(_lastPaymentDate);
			manualBillBean.setNoBotCaterory(_noBotCaterory);
			manualBillBean.setNoBotID(_noBotID);
			manualBillBean.setOriginalProviderId(_originalProviderId);
			// The bean receives the list object itself. Because clearData replaces _products
			// rather than emptying it, a later manual-bill does not change products already handed
			// to an earlier bean.
			manualBillBean.setProducts(_products);
			setData(manualBillBean);
		}else {
			if (ELEMENT_REPEAT_TYPE.equals(localName)) {
				_repeatType = currentValue;
			}
			
			if (ELEMENT_REPEAT_INTERVAL.equals(localName)) {
				_repeatInterval = currentValue;
			}
			
			if (ELEMENT_AUTOPAY.equals(localName)) {
				_autoPlay = currentValue;
			}
			
			if (ELEMENT_LAST_PAYMENT_DATE.equals(localName)) {
				_lastPaymentDate = currentValue;
			}
			
			if (ELEMENT_LAST_PAYMENT_AMOUNT.equals(localName)) {
				_lastPaymentAmount = currentValue;
			}
			
			if (ELEMENT_NOTES.equals(localName)) {
				_notes = currentValue;
			}
			
			if (ELEMENT_ORIGINAL_PROVIDER_ID.equals(localName)) {
				_originalProviderId = currentValue;
			}
			
			if (ELEMENT_NO_BOT_ID.equals(localName)) {
				_noBotID = currentValue;
			}
			
			if (ELEMENT_NO_BOT_CATEGORY.equals(localName)) {
				_noBotCaterory = currentValue;
			}
			
			// name, id, category-key and category-name are matched anywhere in the document, not
			// only inside no-bot, so an element with one of these names elsewhere overwrites the
			// product buffers.
			if (NAME.equals(localName)) {
				_name = currentValue;
			}
			
			if (ID.equals(localName)) {
				_id = currentValue;
			}
			
			if (CATEGORY_KEY.equals(localName)) {
				_category_key = currentValue;
			}
			
			if (CATEGORY_NAME.equals(localName)) {
				_category_name = currentValue;
			}
			
			// Builds a product from the current buffers. They are cleared when each no-bot starts, so
			// a product missing a child gets null for it.
			if (NO_BOT.equals(localName)) {
				NoBotProductsTypesBean product = new NoBotProductsTypesBean();
				product.setName(_name);
				product.setId(_id);
				product.setCategoryKey(_category_key);
				product.setCategoryName(_category_name);
				_products.add(product);
			}
		}
	}
	
	private void clearData() {
		_repeatType = null;
		_repeatInterval = null;
		_autoPlay = null;
		_notes = null;
		_lastPaymentAmount = null;
		_lastPaymentDate = null;
		_noBotID = null;
		_originalProviderId = null;
		_noBotCaterory = null;
		_category_key = null;
		_category_name = null;
		_name = null;
		_id = null;
		_products = new ArrayList<NoBotProductsTypesBean>();
	}
	
	private void setData(ManualBillBean manualBillBean) {
		_bean = manualBillBean;
	}

	@Override
	public Object getData() {
		// Returns Object, so the result needs a cast to ManualBillBean to reach its fields.
		return _bean;
	}


}
