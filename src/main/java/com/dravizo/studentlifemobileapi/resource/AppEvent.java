/*
 * Builds an analytics event from values rather than from JSON, through the no-argument superclass
 * constructor. The ids and time are required primitives.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

/**
 * An event of the app analytics (an action done in a screen), sent in batches; the field names
 * are the keys of its JSON object.
 */
public final class AppEvent extends AbstractResource {

	public final int current_context_id;
	public final int action_id;
	public final int next_context_id;
	/**
	 * epoch seconds
	 */
	public final long time;
	/**
	 * This field is a boxed Integer so that null can mean no extra value, which is distinct from
	 * 0.
	 */
	public final @Nullable Integer extra_int;

	/**
	 * @param _currentContextId the screen where the action was done
	 * @param _actionId the action
	 * @param _nextContextId the screen the action led to
	 * @param _time the time of the action, in epoch seconds
	 * @param _extraInt an extra value of the action, can be null
	 */
	public AppEvent(int _currentContextId, int _actionId, int _nextContextId, long _time, @Nullable Integer _extraInt) {
		super();
		this.current_context_id = _currentContextId;
		this.action_id = _actionId;
		this.next_context_id = _nextContextId;
		this.time = _time;
		this.extra_int = _extraInt;
	}
}
