/*
 * Round-trips chat stanzas through Smack and SmackProviderManagerBridge.readMessage and checks
 * which message type and fields come out. Each stanza is first parsed by Smack with the bridge's
 * providers, then written back out with toXML, and only that output is read by the bridge. The
 * read happens through a pull parser positioned on the message tag. Provider registration happens
 * once for the class, before any of this.
 */
package com.dravizo.controller.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A chat stanza as ChatSubController writes it, received through Smack's parser (with the
 * bridge's providers) and read back by the bridge into its message type, as the chat thread does.
 */
public class SmackProviderManagerBridgeTest {

	@BeforeClass
	public static void registerProviders() {
		// Runs once for the whole class; every receive call depends on these providers being
		// registered.
		SmackProviderManagerBridge.initProvider();
	}

	/**
	 * In a stream every child of a stanza is in the jabber:client namespace, as here.
	 */
	private static AbstractChatMessage receive(String children) throws Exception {
		// Sender, recipient, type and id are fixed so tests can check they reach the message, as
		// the read receipt test does.
		String sent = "<message xmlns=\"jabber:client\" to=\"bob@chat.test\" from=\"alice@chat.test/phone\" type=\"chat\" id=\"m1\">" + children + "</message>";
		Stanza stanza = PacketParserUtils.parseStanza(sent);

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// With namespace processing off, the bridge sees element names exactly as Smack wrote
		// them.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// The bridge reads Smack's own serialisation, not the string built above, so both
		// directions of the providers are covered.
		parser.setInput(new StringReader(stanza.toXML().toString()));
		// Leaves the parser on the opening message tag before readMessage reads it.
		parser.nextTag();
		return SmackProviderManagerBridge.readMessage(parser);
	}

	@Test
	public void readReceiptKeepsItsUniqueIdAndTime() throws Exception {
		AbstractChatMessage message = receive("<read unique_id=\"abc-1\">1700000000</read>");

		assertTrue(message instanceof MessageReadReceipt);
		MessageReadReceipt receipt = (MessageReadReceipt) message;
		assertEquals("abc-1", receipt.uniqueId);
		// The element's text is read as a long, and the stanza's from, to and id are carried over.
		assertEquals(1700000000L, receipt.read);
		assertEquals("alice@chat.test/phone", receipt.from);
		assertEquals("bob@chat.test", receipt.to);
		assertEquals("m1", receipt.id);
	}

	@Test
	public void regularMessageKeepsItsTextAndImage() throws Exception {
		AbstractChatMessage message = receive("<body>fish &amp; chips &lt;3</body><image>http://img.test/a.png</image><name>alice</name><user_id>7</user_id>");

		assertTrue(message instanceof RegularChatMessage);
		// Entities escaped in the body come back decoded.
		assertEquals("fish & chips <3", ((RegularChatMessage) message).body);
		assertEquals("http://img.test/a.png", ((RegularChatMessage) message).image);

		AbstractChatMessage textOnly = receive("<body>hi</body><name>alice</name><user_id>7</user_id>");
		// With no image child the image field stays null.
		assertNull(((RegularChatMessage) textOnly).image);
	}

	@Test
	public void eachNoticeGivesItsType() throws Exception {
		AbstractChatMessage delivered = receive("<received unique_id=\"u2\">1700000100</received>");
		assertEquals("u2", ((MessageDeliveryReceipt) delivered).uniqueId);
		assertEquals(1700000100L, ((MessageDeliveryReceipt) delivered).received);

		AbstractChatMessage blocked = receive("<blocked unique_id=\"u3\">1700000200</blocked>");
		assertEquals("u3", ((MessageBlocked) blocked).uniqueId);
		assertEquals(1700000200L, ((MessageBlocked) blocked).blocked);

		// Composing and paused carry no data; only the resulting type is checked.
		assertTrue(receive("<composing> </composing>") instanceof UserComposing);
		assertTrue(receive("<paused> </paused>") instanceof UserStoppedComposing);
		// a receipt wins over a body in the same stanza
		assertTrue(receive("<body>x</body><read unique_id=\"\">1</read>") instanceof MessageReadReceipt);
	}
}
