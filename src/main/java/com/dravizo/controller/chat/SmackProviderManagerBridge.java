/*
 * Registers Smack providers that turn chat-specific child elements into extension elements, and
 * parses a whole message stanza into one typed chat message. initProvider must run first so that
 * Smack sends image, name, user_id, received, read and blocked elements in the jabber:client
 * namespace to a provider built here. Each provider calls performParseExtension, which rebuilds
 * the element as an XML string keeping only its text and, if given, one attribute. readMessage
 * walks a message's children with readText, readTextAndAttribute and skip, then picks one message
 * type by a fixed priority.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.tuple.Tuple2;

import java.io.IOException;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SmackProviderManagerBridge {

	private static void addProviderForElementWithAttribute(final String elementName, final String attributeName) {
		// A null attributeName means the rebuilt XML keeps only the element's text.
		ProviderManager.addExtensionProvider(elementName, "jabber:client", createPacketExtensionProvider(elementName, attributeName, "jabber:client"));
	}

	private static ExtensionElementProvider createPacketExtensionProvider(final String _elementName, final String _attributeName, final String namespace) {
		return new ExtensionElementProvider() {

			@Override
			public Element parse(final XmlPullParser parser, final int initialCatchDepth) {
				// initialCatchDepth is ignored; the parser must sit on the element's start tag, as
				// parseToXMLRun and readText require.
				return performParseExtension(_elementName, _attributeName, namespace, parser);
			}

		};
	}

	/**
	 * Registers the providers of the chat extensions; must run before Smack parses a chat stanza
	 */
	public static void initProvider() {
		addProviderForElementWithAttribute("image", null);
		addProviderForElementWithAttribute("name", null);
		addProviderForElementWithAttribute("user_id", null);
		// The received, read and blocked elements keep their unique_id attribute, while image,
		// name and user_id keep only their text.
		addProviderForElementWithAttribute("received", "unique_id");
		addProviderForElementWithAttribute("read", "unique_id");
		addProviderForElementWithAttribute("blocked", "unique_id");
	}

	private static String parseToXML(final String elementName, final String attributeName, final XmlPullParser parser) {
		String result = "";
		try {
			result = parseToXMLRun(elementName, attributeName, parser, result);
		}
		catch (final Throwable e) {
			// Any failure, including a malformed element, is printed and the empty string is kept,
			// so the extension's toXML then returns "".
			e.printStackTrace();
		}

		return result;
	}

	// Rebuilds the current element as an XML string, keeping only its text and the given attribute.
	private static String parseToXMLRun(final String elementName, final String attributeName,
			final XmlPullParser parser, final String _result) throws IOException, XmlPullParserException {
		String result = _result;
		// If the parser sits on another element, the incoming result (the empty string from
		// parseToXML) is returned unchanged.
		if (parser.getName().equals(elementName)) {
			if (attributeName == null) {
				result = "<" + elementName + ">" + escapeXml(readText(parser, elementName)) + "</" + elementName + ">";
			}
			else {
				final Tuple2<String, String> tuple = readTextAndAttribute(parser, elementName, attributeName);
				final String attributeValue = tuple.get2();
				// The attribute is left out when absent; for example text "17" with unique_id "42"
				// gives <received unique_id="42">17</received>.
				result = "<" + elementName + (attributeValue == null ? "" : " " + attributeName + "=\"" + escapeXml(attributeValue) + "\"") + ">"
						+ escapeXml(tuple.get1()) + "</" + elementName + ">";
			}
		}
		return result;
	}

	private static String escapeXml(final String value) {
		// A null value passes through as null; every other string is escaped character by
		// character. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		if (value == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	private static ExtensionElement performParseExtension(final String _elementName, final String attributeName,
			final String namespace, final XmlPullParser parser) {
		final String xmlToReturn = parseToXML(_elementName, attributeName, parser);
		// The XML is built once, before this object exists, because the parser has already moved
		// past the element's end tag; toXML just returns that string.
		return new DefaultExtensionElement(_elementName, attributeName) {
			@Override
			public String toXML() {
				return xmlToReturn;
			}

			@Override
			public String getNamespace() {
				return namespace;
			}

			@Override
			public String getElementName() {
				return _elementName;
			}
		};
	}

	public static AbstractChatMessage readMessage(final XmlPullParser parser)
			throws IOException, XmlPullParserException {

		String body = null;
		String image = null;
		Tuple2<String, String> receivedTuple = null;
		Tuple2<String, String> readTuple = null;
		String composing = null;
		String paused = null;
		Tuple2<String, String> blockedTuple = null;

		// The parser must be on the message start tag, and to, from and id are read here because
		// the first next() below leaves that tag.
		parser.require(XmlPullParser.START_TAG, null, "message");
		final String to = parser.getAttributeValue(null, "to");
		final String from = parser.getAttributeValue(null, "from");
		final String mid = parser.getAttributeValue(null, "id");

		// Each child handler consumes through its own end tag, so the first END_TAG seen here is
		// the message's closing tag; text between children is skipped by the continue.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			final String name = parser.getName();
			// If a child element repeats, its last occurrence wins.
			if (name.equals("body")) {
				body = readText(parser, "body");
			}
			else if (name.equals("image")) {
				image = readText(parser, "image");
			}
			else if (name.equals("received")) {
				receivedTuple = readTextAndAttribute(parser, "received", "unique_id");
			}
			else if (name.equals("read")) {
				readTuple = readTextAndAttribute(parser, "read", "unique_id");
			}
			else if (name.equals("composing")) {
				composing = readText(parser, "composing");
			}
			else if (name.equals("paused")) {
				paused = readText(parser, "paused");
			}
			else if (name.equals("blocked")) {
				blockedTuple = readTextAndAttribute(parser, "blocked", "unique_id");
			}
			else {
				skip(parser);
			}
		}

		AbstractChatMessage message;
		// Priority is delivery receipt, read receipt, composing, paused, blocked, then body; for
		// example a stanza with both body and received becomes a delivery receipt and the body is
		// dropped.
		if (receivedTuple != null) {
			long timestamp;
			try {
				// The text is taken as seconds; empty or non-numeric text such as "abc" throws,
				// and the current time in seconds is used instead.
				timestamp = Long.parseLong(receivedTuple.get1());
			}
			catch (final Throwable t) {
				timestamp = System.currentTimeMillis() / 1000;
			}
			message = new MessageDeliveryReceipt(to, from, mid, timestamp, receivedTuple.get2());
		}
		else if (readTuple != null) {
			long timestamp;
			try {
				timestamp = Long.parseLong(readTuple.get1());
			}
			catch (final Throwable t) {
				timestamp = System.currentTimeMillis() / 1000;
			}
			message = new MessageReadReceipt(to, from, mid, timestamp, readTuple.get2());
		}
		else if (composing != null) {
			message = new UserComposing(to, from, mid);
		}
		else if (paused != null) {
			message = new UserStoppedComposing(to, from, mid);
		}
		else if (blockedTuple != null) {
			long timestamp;
			try {
				timestamp = Long.parseLong(blockedTuple.get1());
			}
			catch (final Throwable t) {
				timestamp = System.currentTimeMillis() / 1000;
			}
			message = new MessageBlocked(to, from, mid, timestamp, blockedTuple.get2());
		}
		else if (body != null) {
			message = new RegularChatMessage(to, from, mid, body, image);
		}
		else {
			// A stanza with none of the recognised children yields null, which callers must
			// handle.
			message = null;
		}

		return message;
	}

	private static String readText(final XmlPullParser parser, final String elementName) throws IOException, XmlPullParserException {
		String result = "";
		parser.require(XmlPullParser.START_TAG, null, elementName);
		// An empty element such as <composing/> reaches END_TAG at once and returns "", which is
		// non-null, so it still selects UserComposing or UserStoppedComposing.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// nextTag moves to the end tag; a child element inside makes the require below throw.
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, elementName);
		return result;
	}

	private static Tuple2<String, String> readTextAndAttribute(final XmlPullParser parser, final String elementName, final String attributeName)
			throws IOException, XmlPullParserException {
		String result = "";
		String attribute = null;
		parser.require(XmlPullParser.START_TAG, null, elementName);

		// The first attribute with a matching name is taken, ignoring its namespace; it stays null
		// if none matches.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(attributeName)) {
				attribute = parser.getAttributeValue(i);
				break;
			}
		}
		if (parser.next() == XmlPullParser.TEXT) {

			result = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, elementName);
		return new Tuple2<>(result, attribute);
	}

	// Skips the current element together with all of its children.
	private static void skip(final XmlPullParser parser) throws IOException, XmlPullParserException {
		// Skipping only makes sense from a start tag, since the depth count below assumes one open
		// element.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// The depth counts open elements; for <x><y/></x> it goes 2, 1, 0, leaving the parser on
		// x's end tag so readMessage's next() moves past it.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
}
