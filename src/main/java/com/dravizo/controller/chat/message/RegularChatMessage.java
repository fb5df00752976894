/*
 * Carries a message's text and optional image URL; listeners get it through
 * regularChatMessageReceived.
 */
package com.dravizo.controller.chat.message;

/**
 * A text message, with the URL of an attached image if any (<body> and <image> children).
 */
public class RegularChatMessage extends AbstractChatMessage {

	public final String body;
	/**
	 * null when the message has no image
	 */
	public final String image;

	public RegularChatMessage(String _to, String _from, String _id, String _body, String _image) {
		super(_to, _from, _id);
		this.body = _body;
		this.image = _image;
	}
}
