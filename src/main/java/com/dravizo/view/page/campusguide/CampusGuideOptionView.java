/*
 * A framed tile with a background color, an optional background image and an optional title, set
 * from XML attributes or through the public setters. Each constructor calls init, which reads the
 * styled attributes, inflates the tile layout into this view, looks up its child views and applies
 * the initial values; the setters depend on those child views already being found. draw paints a
 * white rectangle, lets the children draw over it, then strokes a rounded frame whose width is the
 * padding dimension.
 */
package com.dravizo.view.page.campusguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

/**
 * Rounded view that can have a title and a background
 */
public class CampusGuideOptionView extends FrameLayout {

    private WebImageView backgroundImageView;
    private View backgroundView;
    private TextView titleTextView;
    /**
     * Stroke width of the rounded frame, read from a dimension resource in init.
     */
    private float padding = 0;

    public CampusGuideOptionView(Context context) {
        super(context);
        this.init(context, null);
    }

    public CampusGuideOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public CampusGuideOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With this flag set, a view group may have its own drawing skipped, and the custom white
        // fill and frame in draw would not appear.
        this.setWillNotDraw(false);
        this.padding = this.getResources().getDimension(R.dimen.campus_guide_options_padding);

        // As a color int, -1 is 0xFFFFFFFF, opaque white, used when no color attribute is given.
        int backgroundColor = -1; // white
        // -1 means no image; setCampusGuideOptionViewBackgroundImageResId leaves the image view
        // untouched for it.
        int backgroundImageResId = -1;
        CharSequence title = null;

        if (attrs != null) {
            //Load attributes
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CampusGuideOptionView, 0, 0);
            try {
                // Attributes are read by index: 1 gives the color, 0 the image resource and 2 the
                // title, each falling back to the defaults above.
                backgroundColor = a.getColor(1, -1);
                backgroundImageResId = a.getResourceId(0, -1);
                title = a.getText(2);
            }
            finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                a.recycle();
            }
        }

        // create view hierarchy.
        LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
        inflater.inflate(R.layout.component_campus_guide_option, this, true);
        this.backgroundImageView = (WebImageView) this.findViewById(R.id.component_campus_guide_option_background_image_view);
        this.backgroundView = this.findViewById(R.id.component_campus_guide_option_background_view);
        this.titleTextView = (TextView) this.findViewById(R.id.component_campus_guide_option_title_textview);
        View foregroundView = this.findViewById(R.id.component_campus_guide_option_foreground_view);
        OLLRFBGDrawable.createRoundDarkBgLightBorder(foregroundView);

        // initialize values for attributes
        this.setCampusGuideOptionViewBackgroundColor(backgroundColor);
        this.setCampusGuideOptionViewBackgroundImageResId(backgroundImageResId);
        this.setCampusGuideOptionViewTitleText(title);
    }

    private void setCampusGuideOptionViewBackgroundImageResId(int resId) {
        // A resource id of -1 is skipped, so a tile with no image attribute keeps whatever the
        // layout set.
        if (resId != -1) {
            this.backgroundImageView.setImageResource(resId);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw white background
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The white fill is painted before super.draw so the children draw over it.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
        super.draw(canvas);

        // Draw rounded rect
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The paint keeps its white color, so the frame is a white stroke as wide as the padding.
        paint.setStrokeWidth(this.padding);
        float cornerRadius = AndroidUtils.dipToPixels(this.getContext(), 8);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke to keep
        // the whole frame inside the view; with padding 16 px the inset is 8 px and the stroke
        // covers 0 to 16 px from each edge.
        float halfPadding = (this.padding / 2);
        canvas.drawRoundRect(new RectF(halfPadding, halfPadding, this.getWidth() - halfPadding, this.getHeight() - halfPadding), cornerRadius, cornerRadius, paint);

    }

    public void setCampusGuideOptionViewBackgroundColor(@ColorInt int color) {
        this.backgroundView.setBackgroundColor(color);
    }

    public void setCampusGuideOptionViewBackgroundImageBitmapURL(String url) {
        this.backgroundImageView.setBitmapUrl(url);
    }

    public void setCampusGuideOptionViewTitleText(@Nullable CharSequence title) {
        // A null title, or one the utility reports as null or empty, sets the text view to GONE so
        // it takes no space.
        if ((title != null) && (!Utils.isStringNullOrEmpty(title.toString()))) {
            this.titleTextView.setVisibility(VISIBLE);
            this.titleTextView.setText(title);
        }
        else {
            this.titleTextView.setVisibility(GONE);
        }
    }

}
