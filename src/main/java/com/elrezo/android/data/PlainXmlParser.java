package com.elrezo.android.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXParseException;

/**
 * Reads single elements out of an XML (or HTML) reply by plain string search, without a full
 * parse. The first element with the given name wins; a start tag may carry attributes.
 */
public class PlainXmlParser {

	private static final int SAMPLE_LENGTH = 200;

	/**
	 * Returns the raw content between the start and end tag, inner markup and entities as they
	 * are ("" for an empty element), or null when the xml, the tag or the element is missing.
	 */
	public static String getElementValue(String xml, String tag) {
		int[] element = findElement(xml, tag, 0);
		return element == null ? null : xml.substring(element[0], element[1]);
	}

	/**
	 * The element's text: markup dropped, CDATA kept as is, entities decoded and the result
	 * trimmed. Null when the element is missing.
	 */
	public static String getElementTextValue(String xml, String tag) {
		String value = getElementValue(xml, tag);
		return value == null ? null : toText(value);
	}

	/**
	 * The element's text as a long; 0 when the element is missing or holds no number.
	 */
	public static long getElementLongValue(String xml, String tag) {
		String value = getElementTextValue(xml, tag);
		try {
			return value == null ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The texts of the child elements inside the first parent element, in document order. Null
	 * when there is no parent element, an empty list when it has no such children.
	 */
	public static List<String> getListOfElements(String xml, String parent, String child) {
		String parentValue = getElementValue(xml, parent);
		if (parentValue == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		int[] element = findElement(parentValue, child, 0);
		while (element != null) {
			result.add(toText(parentValue.substring(element[0], element[1])));
			element = findElement(parentValue, child, element[2]);
		}
		return result;
	}

	/**
	 * A short piece of the xml for an error report: around the failing position of a
	 * SAXParseException, else from the start.
	 */
	public static String getXmlSample(String xml, Exception e) {
		if (xml == null) {
			return null;
		}
		int position = 0;
		if (e instanceof SAXParseException) {
			SAXParseException parseException = (SAXParseException) e;
			for (int line = 1; line < parseException.getLineNumber() && position >= 0; line++) {
				position = xml.indexOf('\n', position);
				position = position < 0 ? -1 : position + 1;
			}
			position = position < 0 ? 0 : position + Math.max(parseException.getColumnNumber() - 1, 0);
		}
		int start = Math.max(0, Math.min(position, xml.length()) - SAMPLE_LENGTH / 2);
		return xml.substring(start, Math.min(xml.length(), start + SAMPLE_LENGTH));
	}

	/**
	 * Finds the first element named tag at or after from. Returns {content start, content end,
	 * end of the element}, or null.
	 */
	private static int[] findElement(String xml, String tag, int from) {
		if (xml == null || tag == null) {
			return null;
		}
		String open = "<" + tag;
		int start = xml.indexOf(open, from);
		while (start >= 0) {
			int after = start + open.length();
			char next = after < xml.length() ? xml.charAt(after) : ' ';
			if (next == '>' || next == '/' || Character.isWhitespace(next)) {
				int contentStart = xml.indexOf('>', after) + 1;
				if (contentStart == 0) {
					return null;
				}
				if (xml.charAt(contentStart - 2) == '/') {
					return new int[] { contentStart, contentStart, contentStart };
				}
				int contentEnd = xml.indexOf("</" + tag + ">", contentStart);
				if (contentEnd < 0) {
					return null;
				}
				return new int[] { contentStart, contentEnd, contentEnd + tag.length() + 3 };
			}
			start = xml.indexOf(open, after);
		}
		return null;
	}

	private static String toText(String value) {
		StringBuilder text = new StringBuilder();
		int i = 0;
		while (i < value.length()) {
			int end;
			if (value.startsWith("<![CDATA[", i)) {
				end = value.indexOf("]]>", i);
				end = end < 0 ? value.length() : end;
				text.append(value, i + 9, end);
				i = end + 3;
			} else if (value.charAt(i) == '<') {
				end = value.indexOf('>', i);
				i = end < 0 ? value.length() : end + 1;
			} else {
				end = value.indexOf('<', i);
				end = end < 0 ? value.length() : end;
				text.append(unescape(value.substring(i, end)));
				i = end;
			}
		}
		return text.toString().trim();
	}

	private static String unescape(String text) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			String entity = end > i ? text.substring(i + 1, end) : "";
			String replacement = null;
			if (entity.equals("amp")) {
				replacement = "&";
			} else if (entity.equals("lt")) {
				replacement = "<";
			} else if (entity.equals("gt")) {
				replacement = ">";
			} else if (entity.equals("quot")) {
				replacement = "\"";
			} else if (entity.equals("apos")) {
				replacement = "'";
			} else if (entity.matches("#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}")) {
				boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
				int codePoint = Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10);
				replacement = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : null;
			}
			if (replacement != null) {
				result.append(replacement);
				i = end + 1;
			} else {
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}
}
