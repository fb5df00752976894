/*
 * Plain data holders that describe recommended content cards. The abstract base carries the click
 * and vote arrow runnables and the arrow fill flags that every card shares. Each nested final
 * subclass adds the fields for one card layout. The fields are public and mutable: whoever builds
 * a card fills them, and the view holders that render it read them.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * A card of the recommended content: what it shows depends on its kind (the nested classes), and every card can have a
 * click action and up/down vote arrows.
 */
public abstract class RecommendedCard {

	/** Run when the card is clicked, can be null */
	@Nullable
	public Runnable cardClickRunnable = null;

	/** Run when the up arrow is clicked; the arrow is hidden when null */
	@Nullable
	public Runnable cardUpArrowClickRunnable = null;

	/** Run when the down arrow is clicked; the arrow is hidden when null */
	@Nullable
	public Runnable cardDownArrowClickRunnable = null;

	/** true to show the up arrow filled (voted up) */
	public boolean cardUpArrowFilled = false;

	/** true to show the down arrow filled (voted down) */
	public boolean cardDownArrowFilled = false;

	/**
	 * Card with a background image, a title and a description (e.g. an event)
	 */
	public static final class RecommendedCardRegular extends RecommendedCard {
		public AndroidImageLoaderUtils.OLLLoadableImage bgImage;
		/** drawn over the background image; null for the default translucent overlay */
		@Nullable
		public Integer fgDrawableResId;
		public String titleText;
		public String descriptionText;
	}

	/**
	 * Card with a title and a body text over a background image (e.g. a campus announcement)
	 */
	public static final class RecommendedCardBigText extends RecommendedCard {
		public AndroidImageLoaderUtils.OLLLoadableImage bgImage;
		/** drawn under the background image; null to let the image fill the card */
		@Nullable
		public Integer bgImageUnderlayDrawableId;
		public String titleText;
		public String bodyText;
	}

	/**
	 * Card showing a feed post: its author, its text, its picture and its comments count
	 */
	public static final class RecommendedCardPost extends RecommendedCard {
		/**
		 * Avatar of the post's author, shown with userNameText.
		 */
		public AndroidImageLoaderUtils.OLLLoadableImage userAvatarImage;
		public String userNameText;
		public String postText;
		/** null when the post has no picture */
		@Nullable
		public AndroidImageLoaderUtils.OLLLoadableImage postImage;
		/**
		 * A plain int, so it is 0 until set.
		 */
		public int commentsCount;
	}

	/**
	 * Card asking a yes/no question, answered with the up (yes) and down (no) arrows
	 */
	public static final class RecommendedCardYesNoTY extends RecommendedCard {
		/**
		 * The card's only text; the answer goes through the inherited up and down arrow runnables
		 * and filled flags.
		 */
		public String questionText;
	}
}
