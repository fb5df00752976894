/*
 * Checks the inbox tab and the pages opened from it against an SLMAPIStandIn, with no chat server,
 * as the app's request log and the screen show them. Each test seeds records through InboxSeeds,
 * signs Ann in, then clicks or long-clicks rows and checks both the requests the app made and the
 * texts it shows. Pushes go through push(), which broadcasts to the app's C2DM receiver. The
 * services that receiver starts are then handed to the activity's service by
 * deliverStartedServices, since the test must do that step itself. longClickRow calls a list's
 * long-click listener directly and reports whether it handled the touch.
 */
package com.dravizo.view.page.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.receiver.C2DMMessageReceiver;
import com.dravizo.controller.service.NotificationCenterManager.StoredNotificationEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The inbox tab: the conversations and friend requests, deleting a conversation, a new message
 * through the "+" button, the notification center and the campus announcements. (The chat itself:
 * ChatTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class InboxTest {

	/**
	 * Stopped after each test, after the app is closed.
	 */
	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void start() throws Exception {
		this.standIn = AppHarness.startStandIn();
		// no chat server: these pages only use the API (the chat keeps retrying this closed port)
		InboxSeeds.addSchoolAndAnn(this.standIn, "localhost:1");
	}

	@After
	public void stop() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void theInboxListsFriendRequestsAndConversations() throws Exception {
		// Cleo's request (id 70, from user 41 to Ann) shows as a friend request, while Dan gets a
		// conversation with last_message_time -1 and an empty last message.
		JSONObject cleo = InboxSeeds.user(InboxSeeds.CLEO_ID, "cleo", "Cleo", "{}");
		this.standIn.add("user", cleo);
		this.standIn.add("friend_request", new JSONObject("{id:70,user_id:41,recipient_user_id:1,message:'',time_sent:0}"));
		InboxSeeds.addConversation(this.standIn, InboxSeeds.addBob(this.standIn), "See you at noon", 60, 2);
		JSONObject dan = this.standIn.add("user", InboxSeeds.user(42, "dan", "Dan", "{}"));
		this.standIn.add("inbox", new JSONObject("{user_id:1,other_user_id:42,other_user_jid:'dan',is_friend:true,friend_since:0,last_message_time:-1,last_message:'',"
				+ "last_message_is_image:false,num_unread:0,last_message_was_received:false,is_blocked:false}").put("other_user", dan));
		this.app = InboxSeeds.openInbox();

		List<String> texts = AppHarness.showScreen(this.app.get(), "inbox-list");
		String shown = texts.toString();
		// The joined texts require the friend requests section to come before the messages, and
		// Bob's row to show his last message.
		assertTrue(shown, shown.contains("Friend requests, cleo, Accept, Decline, Messages, bob, See you at noon"));
		// "2" is the num_unread given to Bob's conversation.
		assertTrue(shown, texts.contains("2"));
		// a conversation with no message yet offers to chat
		assertTrue(shown, texts.contains("Chat with Dan"));

		// accepting answers the request, then the list is loaded again
		int requests = this.standIn.getRequestLog().size();
		AppHarness.click(this.app.get(), "Accept");
		AppHarness.run(1500);
		List<String> log = this.standIn.getRequestLog().subList(requests, this.standIn.getRequestLog().size());
		assertTrue(log.toString(), log.toString().contains("PUT /friend_request/70"));
		assertTrue(log.toString(), log.toString().contains("GET /inbox/1-"));
		// Once the list is reloaded, no request is left to accept.
		assertFalse(AppHarness.visibleTexts(this.app.get()).contains("Accept"));
	}

	@Test
	public void anEmptyInboxInvitesToWriteAndAFailedLoadOffersRefresh() throws Exception {
		this.app = InboxSeeds.openInbox();
		// With no conversation stored, the inbox shows the send_private_messages_to_other_students
		// string.
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains(this.app.get().getString(R.string.send_private_messages_to_other_students)));

		// a conversation the app can't read: the load fails
		this.standIn.add("inbox", new JSONObject("{user_id:1,other_user_id:40}"));
		AppHarness.click(this.app.get(), "Campus");
		AppHarness.click(this.app.get(), "Inbox");
		AppHarness.run(1500);
		// The failed load must offer a "Refresh" text.
		assertTrue(AppHarness.visibleTexts(this.app.get()).toString(), AppHarness.visibleTexts(this.app.get()).contains("Refresh"));
	}

	@Test
	public void deleteAConversation() throws Exception {
		InboxSeeds.addConversation(this.standIn, InboxSeeds.addBob(this.standIn), "See you at noon", 60, 0);
		this.app = InboxSeeds.openInbox();

		longClickRow(this.app.get(), "bob");
		AppHarness.clickInDialog("Delete conversation");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(1500);
		// A conversation is deleted as all chat messages with other_user_id 40, which empties the
		// stored messages. A successful delete shows no toast.
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().contains("DELETE /chat_message/?ver=620&lang=en&other_user_id=40"));
		assertTrue(this.standIn.get("chat_message").isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());

		// nothing left to delete: the service refuses, the app says so
		longClickRow(this.app.get(), "bob");
		AppHarness.clickInDialog("Delete conversation");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(1500);
		// The second delete is refused, and the toast must be the could_not_delete_chat_message
		// string.
		assertEquals(this.app.get().getString(R.string.could_not_delete_chat_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConversationWithNoMessageOffersNoDelete() throws Exception {
		JSONObject bob = InboxSeeds.addBob(this.standIn);
		// The row has last_message_time -1 and no chat_message record.
		this.standIn.add("inbox", new JSONObject("{user_id:1,other_user_id:40,other_user_jid:'bob',is_friend:true,friend_since:0,last_message_time:-1,last_message:'',"
				+ "last_message_is_image:false,num_unread:0,last_message_was_received:false,is_blocked:false}").put("other_user", bob));
		this.app = InboxSeeds.openInbox();
		// The latest dialog is kept so the check can show the long touch opened no new one. The
		// listener's false return shows it declined the touch.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		assertFalse(longClickRow(this.app.get(), "bob"));
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theChatWithAUserWhoIsGoneCloses() throws Exception {
		// a conversation with a user the service no longer has
		InboxSeeds.addConversation(this.standIn, InboxSeeds.user(99, "zed", "Zed", "{}"), "Bye", 60, 0);
		this.app = InboxSeeds.openInbox();
		AppHarness.clickRow(this.app.get(), "zed");
		AppHarness.run(1500);
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("GET /user/99?"));
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		// The chat page is gone, and the inbox row for zed shows again.
		assertFalse(texts.toString(), texts.contains("Chat"));
		assertTrue(texts.toString(), texts.contains("zed"));
	}

	@Test
	public void theAddButtonWritesToAFriend() throws Exception {
		InboxSeeds.addConversation(this.standIn, InboxSeeds.addBob(this.standIn), "See you at noon", 60, 0);
		// Cleo is a friend with no conversation, so she can only show in the friend list of the
		// new-message page.
		this.standIn.add("user", InboxSeeds.user(InboxSeeds.CLEO_ID, "cleo", "Cleo", "{is_friend:true}"));
		this.app = InboxSeeds.openInbox();

		// the "+" shows: its round fill, not the white page, around the icon
		View add = this.app.get().findViewById(R.id.component_fab_menu_overlay_add_button);
		assertTrue(add.isShown());
		// The button's position in the window, plus half its size and 20 px down, gives a pixel
		// inside the round fill but below the icon's centre. The whole decor view is drawn to a
		// bitmap to read it.
		int[] at = new int[2];
		add.getLocationInWindow(at);
		View root = this.app.get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		assertNotEquals(Color.WHITE, screen.getPixel(at[0] + add.getWidth() / 2, at[1] + add.getHeight() / 2 + 20));

		add.performClick();
		AppHarness.run(1500);
		AppHarness.showScreen(this.app.get(), "inbox-new-message");
		// with nothing typed: the user's friends
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("GET /user/1-50?ver=620&lang=en&friends_only=1"));
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains("cleo"));

		// a name typed: the students of that name
		AppHarness.type(this.app.get(), R.id.subpage_search_overlay_header_edittext, "bo");
		AppHarness.run(1500);
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("GET /user/1-50?ver=620&lang=en&name=bo"));
		assertFalse(AppHarness.visibleTexts(this.app.get()).contains("cleo"));
		AppHarness.clickRow(this.app.get(), "bob");
		AppHarness.run(1500);
		// Choosing Bob opens a chat with him, which loads its messages.
		List<String> texts = AppHarness.showScreen(this.app.get(), "inbox-new-message-chat");
		assertTrue(texts.toString(), texts.contains("Chat"));
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("GET /chat_message/1-"));
	}

	@Test
	public void theCampusAnnouncements() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// newest first, as the service answers
		this.standIn.add("store_announcement", new JSONObject("{id:6,subject:'Snow day',message:'Classes are cancelled'}").put("sent_time", now - 3600));
		this.standIn.add("store_announcement", new JSONObject("{id:5,subject:'Library hours',message:'Open until midnight'}").put("sent_time", now - 7200));
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		AppHarness.signIn(this.app.get());
		AppHarness.run(1000);
		android.widget.TextView unread = (android.widget.TextView) this.app.get().findViewById(R.id.header_campus_guide_announcements_counter_textview);
		// The counter is read right after sign-in, before the announcements page is opened, and
		// must count both.
		assertEquals("2", unread.getText().toString());

		AppHarness.click(this.app.get(), "Campus announcements");
		AppHarness.run(1500);
		List<String> texts = AppHarness.showScreen(this.app.get(), "inbox-announcements");
		assertTrue(texts.toString(), texts.contains("Library hours\nOpen until midnight"));
		assertTrue(texts.toString(), texts.contains("Snow day\nClasses are cancelled"));
		// seen: none left unread
		assertFalse(unread.isShown());

		// an announcement pushed while they show: loaded again; an emergency one notifies nothing more
		android.app.NotificationManager notifications = (android.app.NotificationManager) this.app.get().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int requests = this.standIn.getRequestLog().size();
		// A push of type 301 while the page shows must reload the announcements.
		push(this.app.get(), "Snow day", "{type:301,extra_obj_id:0}");
		assertTrue(this.standIn.getRequestLog().subList(requests, this.standIn.getRequestLog().size()).toString().contains("GET /store_announcement/1-"));
		// The count of posted notifications must not change with the second push, which has
		// extra_obj_id 7.
		int shown = shadowOf(notifications).size();
		push(this.app.get(), "Fire drill", "{type:301,extra_obj_id:7}");
		assertEquals(shown, shadowOf(notifications).size());
	}

	@Test
	public void theNotificationCenterKeepsThePushesAndOpensThem() throws Exception {
		this.app = InboxSeeds.openInbox();
		MainActivity activity = this.app.get();

		// a push arrives: a comment on the user's post
		push(activity, "Ben commented on your post", "{type:2,user_id:41,related_obj_id:5,extra_obj_id:9}");

		activity.findViewById(R.id.header_alert_button).performClick();
		AppHarness.run(1000);
		List<String> texts = AppHarness.showScreen(activity, "inbox-notifications");
		assertTrue(texts.toString(), texts.contains("Notifications"));
		assertTrue(texts.toString(), texts.contains("New comment"));
		assertTrue(texts.toString(), texts.contains("Ben commented on your post"));
		// The pushed message is stored in the notification center as one unread entry.
		List<StoredNotificationEntry> entries = activity.getService().getNotificationCenterManager().getNotificationsList();
		assertEquals(1, entries.size());
		assertFalse(entries.get(0).read);
		// another one while they show
		push(activity, "Ben likes your post", "{type:3,user_id:41,related_obj_id:6}");
		assertTrue(AppHarness.visibleTexts(activity).toString(), AppHarness.visibleTexts(activity).contains("Ben likes your post"));

		// a touch on it: read, and it opens
		AppHarness.clickRow(activity, "Ben commented on your post");
		// The row touch starts a service intent, which must be delivered before the thread can
		// load.
		deliverStartedServices(activity);
		AppHarness.run(1500);
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().contains("GET /campus_thread/9?ver=620&lang=en"));
		// the touched one is read (newest first: the like, then the comment), the other not
		List<StoredNotificationEntry> after = activity.getService().getNotificationCenterManager().getNotificationsList();
		// The entries are stored newest first, so the later like is at index 0 and the touched
		// comment at index 1.
		assertEquals(Arrays.asList("New like on a post", "New comment"), Arrays.asList(after.get(0).title, after.get(1).title));
		assertTrue(after.get(1).read);
		assertFalse(after.get(0).read);
		// The like is still unread, so the center still reports unread notifications.
		assertTrue(activity.getService().getNotificationCenterManager().hasUnreadNotifications());
	}

	@Test
	public void pushesUpdateTheInboxAndTheChatKeepsItsOwn() throws Exception {
		InboxSeeds.addConversation(this.standIn, InboxSeeds.addBob(this.standIn), "See you at noon", 60, 0);
		// The id the SLMAPIStandIn gave Bob's inbox row, which the push must make the app fetch by
		// itself.
		int bobInboxId = this.standIn.get("inbox").get(0).getInt("id");
		this.app = InboxSeeds.openInbox();
		MainActivity activity = this.app.get();

		// a chat message from Bob: his conversation is loaded again
		push(activity, "New message", "{user_id:40}");
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().contains("GET /inbox/" + bobInboxId + "?ver=620&lang=en&with_other_user_resource=1"));
		// a friend request: the whole list
		int requests = this.standIn.getRequestLog().size();
		// Type 201 reloads the friend requests and the whole inbox instead.
		push(activity, "Cleo wants to be your friend", "{type:201,user_id:41}");
		List<String> log = this.standIn.getRequestLog().subList(requests, this.standIn.getRequestLog().size());
		assertTrue(log.toString(), log.toString().contains("GET /friend_request/1-10?") && log.toString().contains("GET /inbox/1-19?"));

		// in the chat with Bob, his messages notify nothing; others' do
		AppHarness.clickRow(activity, "bob");
		AppHarness.run(1500);
		android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Notifications posted so far; Bob's push must add none while his chat is open, and Cleo's
		// exactly one.
		int shown = shadowOf(notifications).size();
		push(activity, "Are you there?", "{user_id:40}");
		assertEquals(shown, shadowOf(notifications).size());
		push(activity, "Hi from Cleo", "{user_id:41}");
		assertEquals(shown + 1, shadowOf(notifications).size());
	}

	/**
	 * A push from the app's server arrives, as Android hands it to the app's receiver
	 */
	private static void push(MainActivity _activity, String _message, String _customData) throws InterruptedException {
		// The explicit class makes the broadcast reach the app's C2DMMessageReceiver. message and
		// custom_data are the extras it reads.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", _message);
		push.putExtra("custom_data", _customData);
		push.setClass(_activity, C2DMMessageReceiver.class);
		_activity.sendBroadcast(push);
		AppHarness.run(300);
		// The receiver's work goes on in the service it starts, so that start is delivered here
		// before the app gets 1000 ms to react.
		deliverStartedServices(_activity);
		AppHarness.run(1000);
	}

	/**
	 * Hands the services the app started to the service, as Android does
	 */
	private static void deliverStartedServices(MainActivity _activity) throws InterruptedException {
		// Takes started-service intents until none are left, passing each to the activity's
		// service with flags 0 and start id 1. Intents started during delivery are picked up by
		// the same loop.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			_activity.getService().onStartCommand(started, 0, 1);
			AppHarness.run(300);
		}
	}

	/**
	 * Long-clicks the row of a list that shows the text, as a long touch on the row does
	 * @return whether the list handled it
	 */
	static boolean longClickRow(MainActivity _activity, String _text) throws InterruptedException {
		// The text must be shown inside a row of an AdapterView. Otherwise the walk up the parents
		// reaches a parent that is not a View and the cast fails.
		View row = AppHarness.findShownView(_activity.getWindow().getDecorView(), _text);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// The list's long-click listener is called directly with the row's position and item id,
		// so a list without one would throw. Its return value is the result.
		boolean handled = list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		AppHarness.run(300);
		return handled;
	}
}
