/*
 * Builds one AccountStatisticsBean from SAX events. Each element's local name is looked up in the
 * Element enum, and the matching constant handles the start or end event; names not in the table
 * map to DEFAULT, which does nothing. The parse depends on element order: "items" must open before
 * any "item", and an "item" must open before its "name", "you" or "avg" end.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class AccountStatisticsSaxHandler extends AbstractSaxhandler {
	
	/**
	 * One bean per handler instance; reusing the handler for a second document writes into the
	 * same bean.
	 */
	AccountStatisticsBean accountStatisticsBean = new AccountStatisticsBean();

	@Override
	protected void doEndElement(String localName, String value) {
		// Local names that are not registered fall back to DEFAULT, so unknown tags pass through
		// without effect.
		Element element = Element.getByName(localName);
		element.doEndElement(localName, value, accountStatisticsBean);
	}

	@Override
	protected void doStartElement(String uri, String localName, String qName,
			Attributes attributes) {
		Element element = Element.getByName(localName);
		element.doStartElement(uri, localName, qName, attributes, accountStatisticsBean);
	}

	@Override
	public Object getData() {
		return accountStatisticsBean;
	}
	
	enum Element {
		DEFAULT(""), 
		ACCOUNT_STATISTICS("account-statistics"),
		STATISTICS_PROVIDER_NAME("statistics_provider_name") {

			@Override
			public void doEndElement(String elementName, String value, AccountStatisticsBean accountStatisticsBean) {
				accountStatisticsBean.setStatisticsProviderName(value);
			}
		},
		ITEMS("items"){

			@Override
			public void doStartElement(String uri, String localName,String qName, Attributes attributes, AccountStatisticsBean accountStatisticsBean) {
				// Each "items" start replaces the list, discarding items from any earlier "items"
				// block; 3 is only the initial capacity.
				accountStatisticsBean.setItems(new ArrayList<StatisticsItem>(3));
			}
		},
		ITEM("item") {

			@Override
			public void doStartElement(String uri, String localName,
					String qName, Attributes attributes,
					AccountStatisticsBean accountStatisticsBean) {
				// Throws NullPointerException if an "item" starts before any "items", because the
				// list is still null.
				accountStatisticsBean.getItems().add(new StatisticsItem());
			}
		},
		NAME("name") {

			@Override
			public void doEndElement(String elementName, String value, AccountStatisticsBean accountStatisticsBean) {
				List<StatisticsItem> statisticsItems = accountStatisticsBean.getItems();
				// Child values always go to the most recently added item; with two items read, a
				// "name" here sets index 1. Without any item, get(-1) throws
				// IndexOutOfBoundsException.
				StatisticsItem statisticsItem = statisticsItems.get(statisticsItems.size()-1);
				statisticsItem.setName(value);
			}
		},
		YOU("you") {
			@Override
			public void doEndElement(String elementName, String value, AccountStatisticsBean accountStatisticsBean) {
				List<StatisticsItem> statisticsItems = accountStatisticsBean.getItems();
				StatisticsItem statisticsItem = statisticsItems.get(statisticsItems.size()-1);
				statisticsItem.setYou(value);
			}
		},
		AVG("avg") {
			@Override
			public void doEndElement(String elementName, String value, AccountStatisticsBean accountStatisticsBean) {
				List<StatisticsItem> statisticsItems = accountStatisticsBean.getItems();
				StatisticsItem statisticsItem = statisticsItems.get(statisticsItems.size()-1);
				statisticsItem.setAvg(value);
			}
		};		
		
		/**
		 * Filled by the static block from values(), so DEFAULT is registered under the
		 * empty-string key.
		 */
		private static Map<String, Element> elements = new HashMap<String, Element>(Element.values().length);

		static {
			for (Element element : Element.values()) {
				elements.put(element.getName(), element);
			}
		}

		private String name;

		private Element(String name) {
			setName(name);
		}

		String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		/**
		 * For example, "avg" returns AVG and an unregistered "foo" returns DEFAULT.
		 */
		public static Element getByName(String elementName) {
			Element element = elements.get(elementName);
			if (element == null) {
				element = DEFAULT;
			}
			
			return element;
		}

		/**
		 * The base handlers are no-ops; each constant overrides only the event it needs.
		 */
		public void doEndElement(String elementName, String value, AccountStatisticsBean accountStatisticsBean){
			
		}

		public void doStartElement(String uri, String localName,String qName, Attributes attributes, AccountStatisticsBean accountStatisticsBean){
			
		}
	}

}
