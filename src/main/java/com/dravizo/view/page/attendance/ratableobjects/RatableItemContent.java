/*
 * Base for the display data of a rated item. It holds the source resource, and subclasses derive
 * the thumbnail, titles, question, feedback text and current rating from it.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Display data of a rated item, built around the resource it comes from.
 *
 * @param <T> the rated resource
 */
public abstract class RatableItemContent<T> {

	/**
	 * Set once in the constructor, so each content object always describes one resource.
	 */
	@NonNull
	protected final T sourceObject;

	public RatableItemContent(@NonNull T sourceObject) {
		this.sourceObject = sourceObject;
	}

	/**
	 * @return the resource this content was built from
	 */
	@NonNull
	public T getSourceObject() {
		return this.sourceObject;
	}

	@Nullable
	public abstract String getThumbImageUrl();

	/**
	 * Unlike the other texts, the title is not marked nullable.
	 */
	public abstract String getTitle();

	@Nullable
	public abstract String getSubTitle();

	/**
	 * @return the rating question, null or empty to hide it
	 */
	@Nullable
	public abstract String getQuestionText();

	@Nullable
	public abstract String getUserFeedbackText();

	/**
	 * @return the user's rating in percent; null or -1 when not rated yet
	 */
	@Nullable
	public abstract Integer getUserRatingPercent();

	/**
	 * @return true when the comment field shows the default hint
	 */
	public abstract boolean hasFeedbackHintText();
}
