/*
 * Drives the app's chat page from end to end under Robolectric. Each test starts a local XMPP
 * server with accounts for ann and bob, and connects Bob through a Smack connection whose incoming
 * stanzas collect in bobReceived. It also seeds the SLMAPIStandIn with the school, Ann and one
 * conversation whose xmpp_host points at that server. Tests then sign Ann in, open her chat with
 * Bob and act in the UI. They check the stanzas Bob receives, react to the stanzas the test sends
 * as Bob, and read the HTTP request log. All of this runs in start(), before any test launches the
 * app, because openChatWithBob already expects a stanza in Bob's queue.
 */
package com.dravizo.view.page.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import slmapi.standin.SLMAPIStandIn;

/**
 * Chats over XMPP, against a real chat server (prosody, see ChatServer): Ann chats with Bob from
 * her inbox; the test plays Bob and his side of the server through its own connection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ChatTest {

	/**
	 * The HTTP API the app talks to. Tests read its request log to check which endpoints the app
	 * called, and read its stored records to learn the ids it assigned.
	 */
	private SLMAPIStandIn standIn;
	private ChatServer chatServer;
	private ActivityController<MainActivity> app;
	/**
	 * A one-element array handed to ChatServer.connect. bob[0] is the connection that every
	 * ChatServer.send in the tests uses to speak as Bob.
	 */
	private final XMPPTCPConnection[] bob = new XMPPTCPConnection[1];
	/**
	 * Stanzas that arrive for Bob, as strings. ChatServer.waitFor searches them for a substring
	 * within a timeout in milliseconds, and every result is asserted non-null because null means
	 * nothing matched in time.
	 */
	private BlockingQueue<String> bobReceived;

	@Before
	public void start() throws Exception {
		// Both accounts are registered before the server starts, and Bob connects only after it is
		// up. Ann's account uses the same constant that InboxSeeds puts in her user record as
		// jid_pass, so the app's chat login matches the account.
		this.chatServer = new ChatServer();
		this.chatServer.register("ann", InboxSeeds.ANN_CHAT_PASSWORD);
		this.chatServer.register("bob", InboxSeeds.BOB_CHAT_PASSWORD);
		this.chatServer.start();
		this.bobReceived = this.chatServer.connect("bob", InboxSeeds.BOB_CHAT_PASSWORD, this.bob);
		this.standIn = AppHarness.startStandIn();
		// The server's host goes into app_config, so the app's chat connects here rather than to a
		// fixed address.
		InboxSeeds.addSchoolAndAnn(this.standIn, this.chatServer.xmppHost());
		// Stores one inbox row with Bob (one unread) and the matching chat_message whose text
		// later tests look for on screen and delete.
		InboxSeeds.addConversation(this.standIn, InboxSeeds.addBob(this.standIn), "See you at noon", 60, 1);
	}

	@After
	public void stop() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
		this.chatServer.stop();
	}

	/**
	 * Opens Ann's chat with Bob from her inbox, once the app is on the chat server: opening the
	 * chat tells Bob that Ann read his messages
	 */
	private MainActivity openChatWithBob() throws Exception {
		this.app = InboxSeeds.openInbox();
		AppHarness.clickRow(this.app.get(), "bob");
		// Gives the chat page 1500 ms to load before the wait. The wait itself allows up to 15 s,
		// longer than the later waits, since this is the first stanza the app sends once its chat
		// is running.
		AppHarness.run(1500);
		assertNotNull(ChatServer.waitFor(this.bobReceived, "<read unique_id=\"\"", 15000));
		return this.app.get();
	}

	/**
	 * Ann types and sends a message
	 * @return the stanza Bob receives
	 */
	private String send(MainActivity _activity, String _text) throws Exception {
		// The text is matched verbatim inside <body>. Text holding XML-special characters such as
		// < or & would be escaped in the stanza, so the wait below would return null.
		AppHarness.type(_activity, R.id.page_component_chat_input_textview, _text);
		_activity.findViewById(R.id.page_component_chat_send_text_button).performClick();
		AppHarness.run(1000);
		String received = ChatServer.waitFor(this.bobReceived, "<body>" + _text + "</body>", 5000);
		assertNotNull(received);
		// The extra 500 ms lets the chat list show the sent bubble before callers look at the
		// screen.
		AppHarness.run(500);
		return received;
	}

	@Test
	public void chatWithAFriend() throws Exception {
		MainActivity activity = this.openChatWithBob();
		assertTrue(AppHarness.visibleTexts(activity).contains("See you at noon"));

		// typing tells Bob that Ann is composing; the message reaches him with her name and id,
		// then that she stopped
		AppHarness.type(activity, R.id.page_component_chat_input_textview, "Hello Bob");
		// The composing chat state is awaited before the send button is pressed, so it must come
		// from typing alone.
		assertNotNull(ChatServer.waitFor(this.bobReceived, "composing", 5000));
		activity.findViewById(R.id.page_component_chat_send_text_button).performClick();
		AppHarness.run(1000);
		String sent = ChatServer.waitFor(this.bobReceived, "<body>Hello Bob</body>", 5000);
		// The name and user_id elements must match Ann's seeded username and ANN_ID, 1.
		assertTrue(sent, sent.contains("<name>ann</name>") && sent.contains("<user_id>1</user_id>"));
		assertNotNull(ChatServer.waitFor(this.bobReceived, "paused", 5000));
		AppHarness.run(500);
		assertTrue(AppHarness.visibleTexts(activity).contains("Hello Bob"));
		// The input field is cleared once the message has been sent.
		assertEquals("", ((android.widget.TextView) activity.findViewById(R.id.page_component_chat_input_textview)).getText().toString());

		// Bob's side: delivered, then read
		String sentId = attribute(sent, "id");
		// The received element holds epoch seconds. The check below expects the chat to turn that
		// value into a "Sent" label showing its year.
		ChatServer.send(this.bob[0], "<message to='ann@localhost' type='chat' id='r1'><received unique_id='" + sentId + "'>1700000000</received></message>");
		AppHarness.run(1500);
		assertTrue(AppHarness.visibleTexts(activity).toString(), AppHarness.visibleTexts(activity).toString().matches(".*Sent .*2023.*"));
		// A read receipt one second later for the same id replaces the label with "Read".
		ChatServer.send(this.bob[0], "<message to='ann@localhost' type='chat' id='r2'><read unique_id='" + sentId + "'>1700000001</read></message>");
		AppHarness.run(1500);
		assertTrue(AppHarness.visibleTexts(activity).contains("Read"));

		// Bob types: a composing bubble, gone when he stops
		ListView chatList = (ListView) activity.findViewById(R.id.page_component_chat_list);
		// Counting adapter rows first makes the composing bubble show as exactly one extra row,
		// and paused as its removal.
		int rows = chatList.getAdapter().getCount();
		ChatServer.send(this.bob[0], "<message to='ann@localhost' type='chat' id='c1'><composing> </composing></message>");
		AppHarness.run(1500);
		assertEquals(rows + 1, chatList.getAdapter().getCount());
		ChatServer.send(this.bob[0], "<message to='ann@localhost' type='chat' id='c2'><paused> </paused></message>");
		AppHarness.run(1500);
		assertEquals(rows, chatList.getAdapter().getCount());

		// Bob answers: it shows, and Bob learns that Ann read it
		ChatServer.send(this.bob[0], "<message to='ann@localhost' type='chat' id='b1'><body>Hi Ann</body><name>bob</name><user_id>40</user_id></message>");
		AppHarness.run(1500);
		List<String> texts = AppHarness.showScreen(activity, "chat");
		assertTrue(texts.toString(), texts.contains("Hi Ann"));
		assertNotNull(ChatServer.waitFor(this.bobReceived, "<read unique_id=\"b1\"", 5000));

		// back in the inbox: the conversation is loaded again
		int requests = this.standIn.getRequestLog().size();
		AppHarness.click(activity, "Back");
		AppHarness.run(1500);
		String log = this.standIn.getRequestLog().subList(requests, this.standIn.getRequestLog().size()).toString();
		// Both a chat_message reload and a GET of the seeded inbox row must appear. The row's id
		// is read back from the SLMAPIStandIn, which assigned it.
		assertTrue(log, log.contains("GET /chat_message/1-1?") && log.contains("GET /inbox/" + this.standIn.get("inbox").get(0).getInt("id") + "?"));
	}

	@Test
	public void aBlockedNoticeSaysTheUserRefusesTheMessages() throws Exception {
		MainActivity activity = this.openChatWithBob();
		// The id of this sent stanza is what the blocked notice below refers to.
		String sent = this.send(activity, "Hello Bob");

		// the server answers that Bob blocks Ann: she is told, and the chat is loaded again
		int requests = this.standIn.getRequestLog().size();
		ChatServer.send(this.bob[0], "<message to='ann@localhost' type='chat' id='x1'><blocked unique_id='" + attribute(sent, "id") + "'>1700000000</blocked></message>");
		AppHarness.run(1500);
		// The toast must be exactly the chat_message_blocked_toast_message string resource.
		assertEquals(activity.getString(R.string.chat_message_blocked_toast_message), ShadowToast.getTextOfLatestToast());
		List<String> log = this.standIn.getRequestLog().subList(requests, this.standIn.getRequestLog().size());
		assertTrue(log.toString(), log.toString().contains("GET /chat_message/1-"));
	}

	@Test
	public void deleteChatMessages() throws Exception {
		MainActivity activity = this.openChatWithBob();
		// The id the SLMAPIStandIn gave the chat_message that addConversation stored in start().
		int messageId = this.standIn.get("chat_message").get(0).getInt("id");

		// a message loaded from the service: deleted by its id
		AppHarness.findShownView(activity.getWindow().getDecorView(), "See you at noon").performLongClick();
		AppHarness.run(300);
		AppHarness.clickInDialog("Delete message");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(1500);
		// The deletion must target that stored id, with the app's usual query string.
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().contains("DELETE /chat_message/" + messageId + "?ver=620&lang=en"));
		// chatTexts limits the check to the chat list, so the same text shown elsewhere in the
		// window can't make it pass.
		assertFalse(chatTexts(activity).toString(), chatTexts(activity).contains("See you at noon"));

		// a message just sent has no id yet: the service's copy is found by the message's id on the
		// chat server
		String sent = this.send(activity, "Hello Bob");
		// The test stores the service's copy of the new message itself, with message_ref_id set to
		// the stanza id. The id the SLMAPIStandIn assigns is read back from the returned record in
		// the check further down.
		JSONObject stored = this.standIn.add("chat_message", new JSONObject("{from_user_id:1,to_user_id:40,user_id:40,other_user_id:40,message:'Hello Bob'}")
				.put("message_ref_id", attribute(sent, "id")).put("time", System.currentTimeMillis() / 1000));
		AppHarness.findShownView(activity.getWindow().getDecorView(), "Hello Bob").performLongClick();
		AppHarness.run(300);
		AppHarness.clickInDialog("Delete message");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(1500);
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().contains("DELETE /chat_message/" + stored.getInt("id") + "?ver=620&lang=en"));
		// Both deletions together must leave the chat_message collection empty.
		assertTrue(this.standIn.get("chat_message").isEmpty());
	}

	@Test
	public void sendAPicture() throws Exception {
		MainActivity activity = this.openChatWithBob();

		// the picture button, the photo library, a picture picked there
		activity.findViewById(R.id.page_component_chat_send_image_button).performClick();
		AppHarness.run(300);
		AppHarness.clickInDialog(activity.getString(R.string.photo_library));
		// The picker intent the app started is kept so the result can be sent back to that same
		// request.
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		// A real 16x16 PNG is registered at the content Uri, so the app can open and decode the
		// "picked" picture.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// The chosen picture reaches the app as the data Uri of a RESULT_OK reply.
		Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		AppHarness.run(2000);

		// uploaded, then sent as a picture message
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("POST /image/"));
		// The stanza must hold an <image> element whose URL lies under the SLMAPIStandIn's
		// uploaded_image path.
		String sent = ChatServer.waitFor(this.bobReceived, "<image>" + this.standIn.getURL() + "/uploaded_image/", 5000);
		assertNotNull(sent);
		// A picture message still carries a body, here the single character "-".
		assertTrue(sent, sent.contains("<body>-</body>"));
		AppHarness.run(500);
		ListView chatList = (ListView) activity.findViewById(R.id.page_component_chat_list);
		boolean pictureShown = false;
		// Only rows the list has laid out are children, so the sent picture must be among the
		// visible rows. One shown right-side image view anywhere is enough.
		for (int i = 0; i < chatList.getChildCount(); i++) {
			View picture = chatList.getChildAt(i).findViewById(R.id.component_chat_list_element_right_imageView);
			pictureShown |= picture != null && picture.isShown();
		}
		assertTrue(pictureShown);
	}

	/**
	 * @return the texts the chat list shows
	 */
	private static List<String> chatTexts(MainActivity _activity) {
		// Keeps, in window order, each visible text that is also found as a shown view inside the
		// chat list. A text that appears twice on screen is added twice.
		List<String> texts = new ArrayList<>();
		ListView chatList = (ListView) _activity.findViewById(R.id.page_component_chat_list);
		for (String text : AppHarness.visibleTexts(_activity)) {
			if (AppHarness.findShownView(chatList, text) != null) {
				texts.add(text);
			}
		}
		return texts;
	}

	private static String attribute(String _stanza, String _name) {
		// The name must follow a space, so looking for id does not match inside unique_id, where
		// it follows "_". Single and double quotes are both accepted, the value may contain
		// neither, and the first match wins.
		Matcher m = Pattern.compile(" " + _name + "=['\"]([^'\"]*)['\"]").matcher(_stanza);
		assertTrue(_stanza, m.find());
		return m.group(1);
	}
}
