/*
 * Parses test entries from XML into a map of AppTestBean keyed by test id. The id is read from the
 * test element's attribute when that element starts. The trackID and variant values are gathered
 * as their elements end, and the bean is built when the test element closes.
 */
package com.elrezo.check.activities;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class TestSaxHandler extends AbstractSaxhandler {

  private static final String ELEMENT_TEST = "test";
  private static final String ELEMENT_TRACKIND_ID = "trackID";
  private static final String ELEMENT_VARIANT = "variant";
  private static final String ATTRIBUTE_ID = "id";
  
  private Map<Integer, AppTestBean> _appTestBeans = new HashMap<Integer, AppTestBean>();
  
  private String _variant;
  private int _testID;
  private long _trackingID;
  @Override
  public void doStartElement(String uri, String localName, String name, Attributes attributes) {
    // A missing or non-numeric id attribute makes Integer.valueOf throw NumberFormatException.
    if(ELEMENT_TEST.equals(localName))
      _testID = Integer.valueOf( attributes.getValue("", ATTRIBUTE_ID) );
    }

  @Override
  protected void doEndElement(String localName, String currentValue) {
    if (ELEMENT_TRACKIND_ID.equals(localName))
      _trackingID = Long.valueOf( currentValue );

    else if(ELEMENT_VARIANT.equals(localName))
      _variant = currentValue;

    else if(ELEMENT_TEST.equals(localName)) {
      _appTestBeans.put(_testID, new AppTestBean(_trackingID, _testID, _variant ));
      // These fields are reset so that a following test lacking trackID or variant gets 0 or null
      // instead of this test's values. A repeated id replaces the earlier entry.
      _trackingID = 0; 
      _testID = 0; 
      _variant = null;
    }
  }

  @Override
  public Object getData() {
    return _appTestBeans;
  }

}
