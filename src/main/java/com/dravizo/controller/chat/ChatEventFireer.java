/*
 * Fans each chat callback out to the listeners held by the EventFireer base, so chat code can fire
 * an event through one listener object however many are registered. Every method has the same
 * shape: it loops over getListeners() and hands each listener the same argument object, unchanged.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.EventFireer;

/**
 * Relays each chat event to every registered {@link ChatEventListener}, in the order getListeners
 * returns them.
 */
public class ChatEventFireer extends EventFireer<ChatEventListener> implements ChatEventListener {

	@Override
	public void connectionStateChanged(boolean isConnected) {
		// With no listener registered the loop runs zero times and the event is dropped. An
		// exception thrown by one listener ends the loop, so the listeners after it miss that
		// event.
		for (ChatEventListener listener : getListeners()) {
			listener.connectionStateChanged(isConnected);
		}
	}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {
		for (ChatEventListener listener : getListeners()) {
			listener.regularChatMessageReceived(message);
		}
	}

	@Override
	public void userComposingMessageReceived(UserComposing composing) {
		for (ChatEventListener listener : getListeners()) {
			listener.userComposingMessageReceived(composing);
		}
	}

	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing stoppedComposing) {
		for (ChatEventListener listener : getListeners()) {
			listener.userStoppedComposingMessageReceived(stoppedComposing);
		}
	}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt receipt) {
		for (ChatEventListener listener : getListeners()) {
			listener.messageDeliveryReceiptReceived(receipt);
		}
	}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt receipt) {
		for (ChatEventListener listener : getListeners()) {
			listener.messageReadReceiptReceived(receipt);
		}
	}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked blocked) {
		for (ChatEventListener listener : getListeners()) {
			listener.messageBlockedMessageReceived(blocked);
		}
	}
}
