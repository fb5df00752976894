/*
 * Declares seven chat callbacks: one for the connection state and one per kind of received stanza.
 * Each stanza callback receives one of the AbstractChatMessage subclasses.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

import java.util.EventListener;

/**
 * Chat events fired by ChatSubController, on its chat thread; ChatEventFireer broadcasts them and
 * ChatEventAdapter gives empty defaults.
 */
public interface ChatEventListener extends EventListener {

	/**
	 * @param isConnected true once logged in on the chat server, false when the connection is lost
	 */
	void connectionStateChanged(boolean isConnected);

	/**
	 * Called for a text message, with or without an image URL.
	 */
	void regularChatMessageReceived(RegularChatMessage message);

	void userComposingMessageReceived(UserComposing composing);

	void userStoppedComposingMessageReceived(UserStoppedComposing stoppedComposing);

	/**
	 * Reports the server's receipt for a message this device sent; the receipt's uniqueId names
	 * that message.
	 */
	void messageDeliveryReceiptReceived(MessageDeliveryReceipt receipt);

	void messageReadReceiptReceived(MessageReadReceipt receipt);

	void messageBlockedMessageReceived(MessageBlocked blocked);
}
