package com.elrezo;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The test host's SAX parser factory (set by surefire's system properties). Android's default
 * factory processes namespaces, so handlers get each element's localName; the JDK's default one
 * doesn't. This one is the JDK's parser with Android's default.
 */
public class DeviceSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory _jdk = SAXParserFactory.newDefaultInstance();

	public DeviceSaxParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		_jdk.setNamespaceAware(isNamespaceAware());
		_jdk.setValidating(isValidating());
		return _jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		_jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return _jdk.getFeature(name);
	}
}
