/*
 * Builds the providers for one category by pull-parsing providers XML. The XML comes from
 * DataProvider's cache for the initial providers list when that is present, and otherwise from the
 * bundled providers resource. The text of each known child element is held in local variables. At
 * each closing provider element a ProviderBean is added if its category matches, and then every
 * field is cleared for the next provider.
 */
package com.elrezo.check.data.accounts;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.applicationContextSingeltons.DataProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProvidersXml {

	public static final String ELEMENT_ID = "id";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_PROVIDER = "provider";
	
	
	public static List<ProviderBean> getProviders(Context c, String category){
		
		// Two category keys are mapped to the display names used in the XML. Any other value is
		// compared as given, ignoring case, so "credit_cards" matches a provider-category of
		// "credit cards".
		if ("credit_cards".equals(category)){
			category = "Credit Cards";
		}
		else if ("bills_utilities".equals(category)){
			category = "Bills & Utilities";
		}
		
		List<ProviderBean> result = new ArrayList<ProviderBean>();
		XmlPullParser xrp = null;
		String cachedData = (String) DataProvider.getInstance(c).getCachedData(Urls.INITIAL_PROVIDERS_LIST);
		if (cachedData != null){
			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance();
		         factory.setNamespaceAware(true);
		         xrp = factory.newPullParser();
		         // The string is turned into UTF-8 bytes, and the null encoding leaves the parser
		         // to detect it from the stream.
		         xrp.setInput(new ByteArrayInputStream(cachedData.getBytes("UTF-8")), null);
		         
			} catch (Exception e) {
				e.printStackTrace();
			} 			
		}
		else{
			xrp = c.getResources().getXml( R.xml.providers);	
		}	    	

    	ProviderBean providerBean;
    	String _name = null;
    	int _id = 0;
    	String _type = null;
    	String _category = null;
    	String _username = null;
    	String _password = null;
    	String _custom1 = null;
    	String _custom2 = null;
    	
        try {
             // keyName holds the most recent start tag, so each text event is credited to the
             // element it sits in.
             for (String keyName = ""; xrp.getEventType() != XmlPullParser.END_DOCUMENT; xrp.next()) {
                     if (xrp.getEventType() == XmlPullParser.START_TAG) {
                             keyName = xrp.getName();
                     } else if (xrp.getEventType() == XmlPullParser.TEXT) {
                     
	             		if (keyName.equals("provider-category")){
	             			_category = xrp.getText();
	             		} else if (keyName.equals("provider-id")){
	             			// A non-numeric id throws NumberFormatException, which neither catch
	             			// below handles, so it reaches the caller.
	             			_id = Integer.valueOf( xrp.getText());
	             		} else if (keyName.equals("provider-name")){ 
	             			_name = xrp.getText();
	             		} else if (keyName.equals("provider-type")){
	             			_type = xrp.getText();
	             		} else if (keyName.equals("username")){
	             			_username = xrp.getText();
	             		}
	             		else if(keyName.equals("password")){
	             			_password = xrp.getText();
	             		}
	             		else if(keyName.equals("custom1")){
	             			_custom1 = xrp.getText();
	             		} 
	             		else if(keyName.equals("custom2")){
	             			_custom2 = xrp.getText();
	             		}
	             	
	             } else if (xrp.getEventType() == XmlPullParser.END_TAG) {
	      				if ( xrp.getName().equals(ProvidersXml.ELEMENT_PROVIDER)){
	      					// A provider with no category text never matches, and fields missing
	      					// from one provider stay null or 0 because of the reset below.
	      					if (_category != null && _category.equalsIgnoreCase(category)){
	      						providerBean = new ProviderBean(_name, _id, _type, _category, _username, _password, _custom1, _custom2);
	      						result.add(providerBean);
	      					}
	      					providerBean = new ProviderBean();
	      					_name = null;
	      					_id = 0;
	      			    	_type = null;
	      			    	_category = null;
	      			    	_username = null;
	      			    	_password = null;
	      			    	_custom1 = null;
	      			    	_custom2 = null;
	      				} else {
	            		  // Clearing keyName after a closing tag keeps whitespace between
	            		  // elements, such as the newline after a provider-name element, from
	            		  // overwriting the value just read.
	            		  keyName = "";
	             	}
	
	             }
	           
             }
            // All done with the parser.
        } catch (XmlPullParserException e) {
             // On a parse or read error, the providers completed before it are still returned.
             e.printStackTrace();
        } catch (IOException e) {
             e.printStackTrace();
        }
        // Only the resource parser is closed; XmlPullParser built over the cached string has no
        // close method.
        if(xrp instanceof XmlResourceParser){
        	((XmlResourceParser)xrp).close();
        }
        return result;
	}
	
}
