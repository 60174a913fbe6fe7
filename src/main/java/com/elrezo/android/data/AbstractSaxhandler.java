package com.elrezo.android.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler that gathers each element's text and passes it to doEndElement. Subclasses
 * override the do* hooks and getData.
 */
public abstract class AbstractSaxhandler extends DefaultHandler {
	
	
	//The character data inside an XML element may be broken into several contiguous chunks, especially if the document being parsed contains entities. 
	//So use a temporary buffer to gather all the characters: Clear the buffer at the beginning of the element, and process it at the end of the element. 	
	private StringBuffer _buffer;
	

	@Override
	public void startDocument() throws SAXException {		
		doStartDocument();
	}
	
	@Override
	public void endDocument() throws SAXException {		
		doEndDocument();
	}
	
	protected void doStartDocument() {		
	}
	
	protected void doEndDocument() {		
	}
	
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) 
		throws SAXException {
		// A new buffer per start tag means only the innermost element gets its text. A parent
		// whose child has already ended sees null data.
		setBuffer(new StringBuffer(""));
		
		doStartElement(uri, localName, qName, attributes);
	}
	
	protected void doStartElement(String uri, String localName, String qName, Attributes attributes) {
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) 
		throws SAXException {

		String data = getBuffer() == null ? null : getBuffer().toString();		
		// Cleared so text after this end tag is not appended anywhere until the next start tag.
		setBuffer(null);
		
		doEndElement(localName, data);
	}
	
	protected void doEndElement(String elementName, String data) {		
	}
	
	//Final so that subclasses hook into doCharacters instead, keeping the buffering intact. 
	@Override
	public final void characters(char[] chars, int start, int length) throws SAXException {
		//Some implementation of the SAX Parser may send characters in chunks. 
		//Therefore save all characters till you come across a way to end the chunk. 
		if (getBuffer() != null) {
			getBuffer().append(chars, start, length);
		}	
		
		// The hook receives every raw chunk, including text outside any element.
		doCharacters(chars, start, length);
	}
	
	protected void doCharacters(char[] chars, int start, int length) {
	}
	
	public abstract Object getData();

	protected StringBuffer getBuffer() {
		return _buffer;
	}

	protected void setBuffer(StringBuffer buffer) {
		this._buffer = buffer;
	}
}
