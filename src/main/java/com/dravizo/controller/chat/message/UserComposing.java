/*
 * Adds nothing to the common fields; the type alone tells listeners the sender is typing.
 */
package com.dravizo.controller.chat.message;

/**
 * The sender started typing (<composing>).
 */
public class UserComposing extends AbstractChatMessage {

	public UserComposing(String _to, String _from, String _id) {
		super(_to, _from, _id);
	}
}
