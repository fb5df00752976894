/*
 * Shows a row of round web images, one per URL, each a square as tall as this layout, spaced by a
 * resource margin. setImagesUrls posts the rebuild so that it can read the laid-out height. The
 * first starredCount images draw the star drawable in their top-right corner after their own
 * content.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;

import java.util.List;

/**
 * This view add a {@link WebRoundImageView} for each URL that is part of the list
 * that is given to {@link #setImagesUrls(List)}
 */
public class LineMultiWebImageView extends LinearLayout {

    public LineMultiWebImageView (Context context) {
        super (context);
    }
    public LineMultiWebImageView (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    /**
     * Replaces every child. It must run after layout, because the square image size is taken from
     * this view's laid-out height.
     */
    private void setImagesUrlsRun (List<String> _urlsList) {
        this.removeAllViews ();

        // The layout's own height becomes both sides of each image. A height of 0 at this point
        // would give zero-sized images.
        int size = this.getHeight ();
        int interImageMargin = this.getContext ().getResources ()
                .getDimensionPixelSize (R.dimen.LineMultiCachedImageView_inter_image_margin);

        for (int urlIndex = 0; urlIndex < _urlsList.size (); urlIndex++) {
            String url = _urlsList.get (urlIndex);

            final int index = urlIndex;
            WebRoundImageView cachedRoundImageView = new WebRoundImageView (this.getContext ()) {
                @Override
                public void draw(Canvas c) {
                    super.draw(c);

                    // index is captured per image, so only images with index below starredCount
                    // draw the star. A count of 0 draws none.
                    if ((LineMultiWebImageView.this.starredCount > index) && (LineMultiWebImageView.this.starIconDrawable != null)) {
                        // The star takes the top-right third of the image. For a 90 px image, the
                        // bounds are x 60..90 and y 0..30; the division truncates first, so 100 px
                        // gives a left of 66.
                        LineMultiWebImageView.this.starIconDrawable.setBounds(this.getWidth() / 3 * 2, 0, this.getWidth(), this.getHeight() / 3);
                        LineMultiWebImageView.this.starIconDrawable.draw(c);
                    }
                }
            };
            // This clears the will-not-draw flag so that the overridden draw, and with it the
            // star, is not skipped.
            cachedRoundImageView.setWillNotDraw(false);

            // LinearLayout.LayoutParams(width, height) configuration
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (size, size);
            // Each side gets half the margin, so neighboring images end up a full interImageMargin
            // apart.
            layoutParams.leftMargin = interImageMargin / 2;
            layoutParams.rightMargin = interImageMargin / 2;
            this.addView (cachedRoundImageView, layoutParams);

            cachedRoundImageView.setBitmapUrl (url);
        }
    }

    public void setImagesUrls (final List<String> _urlsList) {
        // The list is read when the posted runnable runs, not when this is called, so changes made
        // to it in between are included.
        this.post (new Runnable () {
            @Override
            public void run () {
                LineMultiWebImageView.this.setImagesUrlsRun (_urlsList);
            }
        });

    }

    @Nullable
    private Drawable starIconDrawable = null;
    private int starredCount = 0;
    /**
     * Setting the drawable does not redraw the images; it appears on their next draw.
     */
    public void setStarIconDrawable(@Nullable Drawable starIconDrawable) {
        this.starIconDrawable = starIconDrawable;
    }
    public void setStarredAvatarsCount(int count) {
        this.starredCount = count;
        // Each avatar draws its own star, so each one is redrawn.
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).postInvalidate();
        }
    }
}
