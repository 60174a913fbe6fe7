/*
 * Parses a provider-credentials XML document through SAX callbacks into one
 * ProviderCredentialsBean. Leaf element values are collected into fields as each element ends.
 * Each closed no-bot appends a NoBotProductsTypesBean to the current product list. Closing
 * provider-labels builds the bean from the collected fields and that list. A later provider-labels
 * element clears the provider fields, starts a new list and replaces the bean, so getData returns
 * the last one built, or null if none was closed.
 */
package com.elrezo.check.data;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.android.data.ProviderCredentialsBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The Class ProviderCredentialsSaxHandler.
 *
 */
public class ProviderCredentialsSaxHandler extends
		GenericAbstractSaxhandler<ProviderCredentialsBean> {

	/** The Constant ELEMENT_ITEM. */
	private static final String ELEMENT_ITEM = "provider-labels";

	/** The Constant ELEMENT_ITEM_NO_BOTS. */
	private static final String ELEMENT_ITEM_NO_BOTS = "no-bots";

	/** The Constant GROUP_NAME. */
	private static final String GROUP_NAME = "group-name";

	/** The Constant NAME. */
	private static final String NAME = "name";

	/**
	 * Element wrapping one product; its name, id, category-key and category-name children are
	 * gathered into a NoBotProductsTypesBean when it closes.
	 */
	private static final String NO_BOT = "no-bot";

	private static final String CATEGORY_NAME = "category-name";
	
	private static final String CATEGORY_KEY = "category-key";
	
	private static final String ID = "id";
	
	private static final String USERNAME = "username";

	private static final String PASSWORD = "password";

	private static final String CUSTOM1 = "custom1";

	private static final String CUSTOM2 = "custom2";

	private static final String POST_CONFIGURATION = "post-add-configuration";

	/** The parsed provider credentials. */
	private ProviderCredentialsBean _providerCredentialsBean;

	private List<NoBotProductsTypesBean> _products;

	/**
	 * Supplied by the constructor rather than read from the XML, and passed into every bean built.
	 */
	private int _providerID;

	private String _name;

	private String _groupName;

	private String _userName;

	private String _password;

	private String _custom1;

	private String _custom2;

	private String _postConfiguration;

	private String _id;

	private String _category_name;

	private String _category_key;

	/**
	 * True between the start and end of a no-bot element; it decides whether a name value is a
	 * product name or the provider name.
	 */
	private boolean _inNoBot;

	private String _productName;

	/**
	 * Instantiates a new provider credentials sax handler.
	 *
	 * @param providerID the provider id
	 */
	public ProviderCredentialsSaxHandler(int providerID) {
		_providerID = providerID;
	}

	/* (non-Javadoc)
	 * @see com.elrezo.android.data.GenericAbstractSaxhandler#doStartDocument()
	 */
	@Override
	public void doStartDocument() {
		// The list exists before any element arrives, so a no-bot that closes before any
		// provider-labels starts still has a list to add to.
		_products = new ArrayList<NoBotProductsTypesBean>();
	}

	/* (non-Javadoc)
	 * @see com.elrezo.android.data.GenericAbstractSaxhandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// A new provider-labels element starts: reset the collected fields
		if (ELEMENT_ITEM.equals(localName)) {
			clearData();
		}
		if (NO_BOT.equals(localName)) {
			_inNoBot = true;
		}

	}

	/* (non-Javadoc)
	 * @see com.elrezo.android.data.GenericAbstractSaxhandler#doEndElement(java.lang.String, java.lang.String)
	 */
	@Override
	protected void doEndElement(final String elementName,final String value) {

		if (ELEMENT_ITEM.equals(elementName)) {

			boolean isPostConfiguration = false;
			// Only the exact lowercase text true enables post configuration; a missing element or
			// any other text leaves it false.
			if("true".equals(_postConfiguration))
				isPostConfiguration = true;

			_providerCredentialsBean = new  ProviderCredentialsBean(_name, _groupName, _providerID, _userName, _password, _custom1, _custom2, isPostConfiguration);
			_providerCredentialsBean.setProducts(_products);

		} else if (ELEMENT_ITEM_NO_BOTS.equals(elementName)) {
			// Closing no-bots attaches the current product list to the bean already built; before
			// any provider-labels has closed there is no bean, and the list waits for the next
			// one.
			if (_providerCredentialsBean != null) {
				_providerCredentialsBean.setProducts(_products);				
			}

		} else {

			// A name element inside a no-bot element names the product, otherwise the provider.
			if (NAME.equals(elementName)) {
				if (_inNoBot) {
					_productName = value;
				} else {
					_name = value;
				}
			}

			if (GROUP_NAME.equals(elementName)) {
				_groupName = value;
			}

			if (USERNAME.equals(elementName)) {
				_userName = value;
			}

			if (PASSWORD.equals(elementName)) {
				_password = value;
			}

			if (CUSTOM1.equals(elementName)) {
				_custom1 = value;
			}

			if (CUSTOM2.equals(elementName)) {
				_custom2 = value;
			}

			if (POST_CONFIGURATION.equals(elementName)) {
				_postConfiguration = value;
			}

			if (ID.equals(elementName)) {
				_id = value;
			}

			if (CATEGORY_KEY.equals(elementName)) {
				_category_key = value;
			}

			if (CATEGORY_NAME.equals(elementName)) {
				_category_name = value;
			}
			
			// Closing no-bot turns the flag off and records a product from the latest name, id and
			// category values. These fields are not cleared between products, so a product missing
			// one of them inherits the previous product's value.
			if (NO_BOT.equals(elementName)){
				_inNoBot = false;
				NoBotProductsTypesBean product = new NoBotProductsTypesBean();
				product.setName(_productName);
				product.setId(_id);
				product.setCategoryKey(_category_key);
				product.setCategoryName(_category_name);
			
				_products.add(product);
			}
			
		}

	}

	/**
	 * Clear data.
	 */
	private void clearData() {
		
		_name = null;
		_groupName = null;
		_userName = null;
		_password = null;
		_custom1 = null;
		_custom2 = null;
		_postConfiguration = null;
		_category_key = null;
		_category_name = null;
		_products = new ArrayList<NoBotProductsTypesBean>();

	}

	/* (non-Javadoc)
	 * @see com.elrezo.android.data.GenericAbstractSaxhandler#getData()
	 */
	@Override
	public ProviderCredentialsBean getData() {
		// Null until the first provider-labels element has closed.
		return _providerCredentialsBean;
	}




}
