/*
 * Adds nothing to the common fields; the type alone tells listeners the sender stopped typing.
 */
package com.dravizo.controller.chat.message;

/**
 * The sender stopped typing (<paused>).
 */
public class UserStoppedComposing extends AbstractChatMessage {

	public UserStoppedComposing(String _to, String _from, String _id) {
		super(_to, _from, _id);
	}
}
