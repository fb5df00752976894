/*
 * Adds the read time and the id of the message read; listeners get it through
 * messageReadReceiptReceived.
 */
package com.dravizo.controller.chat.message;

/**
 * The other user's notice that a message was read (<read unique_id="...">seconds</read>); an empty
 * unique id means every message so far.
 */
public class MessageReadReceipt extends AbstractChatMessage {

	/**
	 * Read time, in seconds since the epoch
	 */
	public final long read;
	/**
	 * Id of the message read; empty when the receipt covers every message so far.
	 */
	public final String uniqueId;

	public MessageReadReceipt(String _to, String _from, String _id, long _read, String _uniqueId) {
		super(_to, _from, _id);
		this.read = _read;
		this.uniqueId = _uniqueId;
	}
}
