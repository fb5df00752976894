/*
 * Gives every ChatEventListener callback a body that ignores its argument and returns at once. A
 * subclass therefore receives only the events it overrides, and every other event reaching it is
 * dropped.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

/**
 * No-op implementation of every ChatEventListener callback, so a subclass overrides only the events
 * it cares about.
 */
public class ChatEventAdapter implements ChatEventListener {

	/**
	 * isConnected is not stored here, so a subclass that needs the connection state later must
	 * keep it itself.
	 */
	@Override
	public void connectionStateChanged(boolean isConnected) {
		//can be override
	}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {
		//can be override
	}

	@Override
	public void userComposingMessageReceived(UserComposing composing) {
		//can be override
	}

	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing stoppedComposing) {
		//can be override
	}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt receipt) {
		//can be override
	}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt receipt) {
		//can be override
	}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked blocked) {
		//can be override
	}
}
