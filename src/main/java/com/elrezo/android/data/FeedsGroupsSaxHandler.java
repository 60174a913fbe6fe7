/*
 * Builds an AlertsBean from a feeds XML document, one Feed per closed "feed" element. Start tags
 * only reset state: "feed" clears the per-feed values and "field" clears the current key/value
 * pair. End tags carry the text: leaf elements store their value in a field, "field" and
 * "ex-field" turn the stored key/value pair into an entry on the current feed's lists, and "feed"
 * builds a Feed from everything gathered since its start tag. Because all of this lives in
 * instance fields shared between callbacks, child elements must close before their parent for
 * their values to reach the Feed.
 */
package com.elrezo.android.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FeedsGroupsSaxHandler extends GenericAbstractSaxhandler<AlertsBean>
{

	private static final String ELEMENT_FEED = "feed";

	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	private static final String ELEMENT_FEED_SUBJECT = "feed-title";
	private static final String ELEMENT_FEED_DATE = "feed-date";
	private static final String ELEMENT_FEED_TYPE = "feed-type";
	private static final String ELEMENT_FEED_FIELD = "field";
	private static final String ELEMENT_FEED_CONTEXT = "feed-context";
	
	private static final String ELEMENT_FEED_FIELD_KEY = "formatted-key";
	private static final String ELEMENT_FEED_FIELD_VALUE = "formatted-value";
	
	private static final String ELEMENT_EXTRA_DATA_FIELD = "ex-field";
	private static final String ELEMENT_EXTRA_DATA_KEY = "key";
	private static final String ELEMENT_EXTRA_DATA_VALUE = "value";
	
	private static final String ELEMENT_FEED_FORMATTED_DATE = "feed-formatted-date";
	
	private static final String ELEMENT_BUTTON_TEXT = "button-text";
	private static final String ELEMENT_BUTTON_ACTION = "button-action";
	
	private static final String ELEMENT_ACTION = "action";
	

	/**
	 * Collects every Feed in the document; getData returns this same instance instead of a copy,
	 * so its contents grow as parsing goes on.
	 */
	private AlertsBean _data = new AlertsBean();
	
	private String _providerName;
	private String _feedSubject;
	private String _feedDate;
	private String _feedType;
	/**
	 * Created only when the first "field" of a feed closes, so a feed with no fields passes null
	 * to the Feed constructor, not an empty list.
	 */
	private List<FeedField> _feedFields;
	private String _formattedKey;
	private String _formattedValue;
	private String _feedContext;
	private List<ExtraDataFeedField> _extraDataFields;
	private String _extraDataKey;
	
	private String _extraDataValue;
	private String _formattedDate;
	private String _buttonText;
	private String _buttonAction;
	private String _action;
	
	
	@Override
	public AlertsBean getData() {
		return _data;
	}

	@Override
	protected void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		// Resets the values cleared in clearFeedData, so a feed that omits, say, "feed-date" gets
		// null instead of the previous feed's date.
		if (ELEMENT_FEED.equals(localName))
		{
			clearFeedData();
		}

		if (ELEMENT_FEED_FIELD.equals(localName))
		{
			clearFeedFieldData();
		}
	}

	
	@Override
	protected void doEndElement(String elementName, String value) {
		
		// Runs at the end tag, so every child element of this feed has already stored its value in
		// the fields read here.
		if (ELEMENT_FEED.equals(elementName))
		{
			Feed alert = new Feed(_providerName,  _feedType,  _feedSubject,  _feedFields,  _extraDataFields,  _feedDate,  _feedContext, _buttonText, _buttonAction, _formattedDate, _action);
			// clearFeedData later sets the list fields to null instead of emptying the lists, so a
			// list handed to this Feed is not changed when the next feed starts.
			_data.add(alert);
		}
		else if (ELEMENT_FEED_FIELD.equals(elementName))
		{
			FeedField feedField = new FeedField(_formattedKey, _formattedValue);
			addFeedField(feedField);
		}
		else if (ELEMENT_EXTRA_DATA_FIELD.equals(elementName))
		{
			ExtraDataFeedField extraDataFeedField = new ExtraDataFeedField(_extraDataKey, _extraDataValue);
			addExtraDataField(extraDataFeedField);
		}
		else if (ELEMENT_PROVIDER_NAME.equals(elementName))
		{
			_providerName = value;
		}
		else if (ELEMENT_FEED_TYPE.equals(elementName))
		{
			_feedType = value;
		}
		else if (ELEMENT_FEED_SUBJECT.equals(elementName))
		{
			_feedSubject = value;
		}
		else if (ELEMENT_FEED_DATE.equals(elementName))
		{
			_feedDate = value;
		}
		else if (ELEMENT_FEED_CONTEXT.equals(elementName))
		{
			_feedContext = value;
		}
		else if (ELEMENT_FEED_FIELD_KEY.equals(elementName))
		{
			_formattedKey = value;
		}
		else if (ELEMENT_FEED_FIELD_VALUE.equals(elementName))
		{
			_formattedValue = value;
		}
		else if (ELEMENT_EXTRA_DATA_KEY.equals(elementName))
		{
			_extraDataKey = value;
		}
		else if (ELEMENT_EXTRA_DATA_VALUE.equals(elementName))
		{
			// The value is also copied into button text or action when the key just read names one
			// of them. For example, an ex-field with key "button-text" and value "Open" gives
			// _buttonText "Open". This depends on the "key" element closing before its "value".
			_extraDataValue = value;
			
			if (ELEMENT_BUTTON_TEXT.equals(_extraDataKey))
			{
				_buttonText = value;
			}
			else if (ELEMENT_BUTTON_ACTION.equals(_extraDataKey))
			{
				_buttonAction = value;
			}
		}
		else if (ELEMENT_FEED_FORMATTED_DATE.equals(elementName))
		{
			_formattedDate = value;
		}
		else if (ELEMENT_FEED_FORMATTED_DATE.equals(elementName))
		{
			_formattedDate = value;
		}
		else if (ELEMENT_BUTTON_TEXT.equals(elementName))
		{
			_buttonText = value;
		}
		else if (ELEMENT_BUTTON_ACTION.equals(elementName))
		{
			_buttonAction = value;
		}
		else if (ELEMENT_ACTION.equals(elementName))
		{
			_action = value;
		}
	}

	/**
	 * Creates the list on first use so the per-feed reset only needs to null the reference.
	 */
	private void addFeedField(FeedField feedField) 
	{
		if (_feedFields == null)
		{
			_feedFields = new ArrayList<FeedField>();
		}
		
		_feedFields.add(feedField);
	}
	
	private void addExtraDataField(ExtraDataFeedField exField) 
	{
		if (_extraDataFields == null)
		{
			_extraDataFields = new ArrayList<ExtraDataFeedField>();
		}
		
		_extraDataFields.add(exField);
	}

	
	/**
	 * Clears only the pair of the current field, so a field missing "formatted-value" gets null
	 * rather than the previous field's value.
	 */
	private void clearFeedFieldData() 
	{
		_formattedKey = null;
		_formattedValue = null;
	}
	private void clearFeedData() 
	{
		_feedSubject = null;
		_feedDate = null;
		_feedType = null;
		_feedFields = null;
		_buttonText = null;
		_buttonAction = null; 
		_formattedDate = null;
		_extraDataFields = null;
		_providerName = null;
		_action = null;
		_feedContext = null;
	}

}
