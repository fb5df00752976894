/*
 * Holds the empty-feed placeholder and switches it between shown, with an image and a message
 * taken from resource ids, and hidden. The view is inflated without being attached, so the owner
 * must add getRootView to a layout itself.
 */
package com.dravizo.view.page.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;

public class EmptyFeedUI {
    
    private final View rootView;
    private final ImageView emptyFeedImageView;
    private final TextView emptyFeedTextView;
    
    public EmptyFeedUI(Context context, ViewGroup parentViewGroup) {
        // Passing the parent while not attaching gives the root view layout params from that
        // parent. setUIState reads and changes those params.
        this.rootView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.view_empty_feed, parentViewGroup, false);
        this.emptyFeedImageView = (ImageView)this.rootView.findViewById(R.id.view_empty_feed_image_view);
        this.emptyFeedTextView = (TextView)this.rootView.findViewById(R.id.view_empty_feed_text_view);
    }
    
    public View getRootView() {
        return this.rootView;
    }
    
    /**
     * When hidden, the two resource ids are ignored (callers pass -1), the bitmap is cleared, and
     * the height drops to 1 in addition to GONE. When shown, the height returns to wrap content.
     */
    public void setUIState(Context context, boolean visible, int imageViewDrawableResId, int textViewStringResId) {
        ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
        if (visible) {
            this.rootView.setVisibility(View.VISIBLE);
            AndroidImageLoaderUtils.loadImageIntoImageView(context, this.emptyFeedImageView, imageViewDrawableResId);
            this.emptyFeedTextView.setText(textViewStringResId);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            this.rootView.setVisibility(View.GONE);
            this.emptyFeedImageView.setImageBitmap(null);
            layoutParams.height = 1;
        }
        this.rootView.setLayoutParams(layoutParams);
    }
    
}
