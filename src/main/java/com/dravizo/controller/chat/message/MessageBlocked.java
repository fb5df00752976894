/*
 * Adds the block time and the blocked message's id to the common addresses and stanza id;
 * listeners get it through messageBlockedMessageReceived.
 */
package com.dravizo.controller.chat.message;

/**
 * The server's notice that a sent message was blocked (<blocked unique_id="...">seconds</blocked>).
 */
public class MessageBlocked extends AbstractChatMessage {

	/**
	 * Time of the block, in seconds since the epoch
	 */
	public final long blocked;
	/**
	 * Id of the blocked message; may be null
	 */
	public final String uniqueId;

	public MessageBlocked(String _to, String _from, String _id, long _blocked, String _uniqueId) {
		super(_to, _from, _id);
		this.blocked = _blocked;
		this.uniqueId = _uniqueId;
	}
}
