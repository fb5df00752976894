/*
 * Inflates an empty-feed panel of one image and one text and lets the owning feed UI show it with
 * a chosen drawable and string, or hide it. Showing or hiding changes both the visibility and the
 * layout height, so the panel also gives up its space in the list while hidden.
 */
package com.dravizo.view.page.feed.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;

/**
 * UI component that is used when the news feed is empty
 * @see AbstractFeedUI
 *
 */
public class EmptyFeedUI {
	
	private final View rootView;
	private final ImageView emptyFeedImageView;
	private final TextView emptyFeedTextView;
	
	public EmptyFeedUI(Context context, ViewGroup rootViewContainer) {
		// Inflating against the container with attachToRoot false gives the view layout params
		// from that container without adding it, so getRootView's caller must add it.
		this.rootView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_empty_feed, rootViewContainer, false);
		this.emptyFeedImageView = (ImageView) this.rootView.findViewById(R.id.page_feed_tab_empty_feed_image);
		this.emptyFeedTextView = (TextView) this.rootView.findViewById(R.id.page_feed_tab_empty_feed_text);
	}
	
	public View getRootView() {
		return this.rootView;
	}
	
	public void setUIState(Context context, boolean shouldBeVisible, int drawableId, int textId) {
		
		// The same params object is edited and passed back to setLayoutParams, which makes the
		// height change take effect.
		ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
		if (shouldBeVisible) {
			this.rootView.setVisibility(View.VISIBLE);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, this.emptyFeedImageView, drawableId);
			this.emptyFeedTextView.setText(textId);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else {
			this.rootView.setVisibility(View.GONE);
			// Drops the image while hidden; the next visible call loads it again from drawableId.
			this.emptyFeedImageView.setImageBitmap(null);
			params.height = 1;
		}
		this.rootView.setLayoutParams(params);
	}
	
}
