/*
 * Holds the to, from and id fields shared by every chat message class. The fields are final and
 * are set only when a subclass constructor calls the protected constructor.
 */
package com.dravizo.controller.chat.message;

/**
 * A chat stanza received over XMPP, as read by SmackProviderManagerBridge.readMessage: the
 * addresses and the stanza id, shared by every kind of chat message.
 */
public abstract class AbstractChatMessage {

	/**
	 * Full address of the receiver, e.g. "jid@host/resource"
	 */
	public final String to;
	/**
	 * Full address of the sender; listeners match it by prefix against the other user's jid
	 */
	public final String from;
	/**
	 * Stanza id; compared with the ids of the messages this device sent
	 */
	public final String id;

	protected AbstractChatMessage(String _to, String _from, String _id) {
		this.to = _to;
		this.from = _from;
		this.id = _id;
	}
}
