/*
 * Adds the delivery time and the delivered message's id to the common addresses and stanza id;
 * listeners get it through messageDeliveryReceiptReceived.
 */
package com.dravizo.controller.chat.message;

/**
 * The server's notice that a sent message was delivered (<received unique_id="...">seconds</received>).
 */
public class MessageDeliveryReceipt extends AbstractChatMessage {

	/**
	 * Delivery time, in seconds since the epoch
	 */
	public final long received;
	/**
	 * Id of the delivered message; may be null
	 */
	public final String uniqueId;

	public MessageDeliveryReceipt(String _to, String _from, String _id, long _received, String _uniqueId) {
		super(_to, _from, _id);
		this.received = _received;
		this.uniqueId = _uniqueId;
	}
}
