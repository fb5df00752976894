/*
 * Draws one calendar day cell: the day's text centred, a filled circle behind it in the text
 * colour when selected, and up to seven small dots below the text, one per event. The setters only
 * store text, colour, event count and selection, and draw reads them on every pass; only the
 * selection setter calls invalidate to request a redraw. During a selected draw the stored text
 * colour is briefly swapped for white and then put back.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

public class CalendarDayButton extends View {

    /**
     * Max. drawable dots count for the day
     */
    private final static int MAX_DRAWABLE_DOTS_COUNT = 7;

    /**
     * If the day is selected
     */
    private boolean selectedState;

    /**
     * Number of events in the day
     *
     */
    private int dayEventsCount;

    /**
     * Text color of the day
     */
    private int textColor;

    /**
     * Text of the day
     */
    private String text;

    //Drawable padding
    private float backgroundCirclePadding;

    /**
     * Constructors
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CalendarDayButton(Context context) {
        super(context);

        this.selectedState = false;
        this.dayEventsCount = 0;
        this.text = "";
        initView(context);
    }

    public CalendarDayButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.selectedState = false;
        this.dayEventsCount = 0;
        this.text = "";
        initView(context);
    }

    public CalendarDayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.selectedState = false;
        this.dayEventsCount = 0;
        this.text = "";
        initView(context);
    }

    /**
     * Initialize the view.
     *
     * @param context
     */
    private void initView(Context context) {
        this.setPadding(0, 0, 0, 0);
        OLLRFBGDrawable drawable = OLLRFBGDrawable.createRoundDarkBgNoBorder(this, false);
        drawable.setRippleMaxAlpha(0.6f);
        drawable.setRippleMinRadiusDip(0);
        drawable.setRippleMaxRadiusDip(48);
        // Gap of 2 dip between the selected circle and the view's shorter edge, so the circle
        // never touches the bounds.
        backgroundCirclePadding = AndroidUtils.dipToPixels(context, 2.0f);
    }

    /**
     * On draw method.
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {

        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        int viewWidth = this.getMeasuredWidth();
        int viewHeight = this.getMeasuredHeight();
        int textColorMemory = Color.WHITE;

        if (this.selectedState) {
            // The colour is saved before the field is overwritten with white below, so it can be
            // restored once the text is drawn.
            textColorMemory = getTextColor();
            //Draw the circle surrounding the text in the text color.
            p.setColor(textColorMemory);
            // Radius comes from the shorter half-dimension, so the circle fits a non-square cell:
            // 40x60 px gives 20 minus the padding.
            canvas.drawCircle(viewWidth / 2f,
                    viewHeight / 2f,
                    Math.min((viewWidth / 2f), (viewHeight / 2f)) - backgroundCirclePadding,
                    p);
            this.setTextColor(Color.WHITE);
            p.setColor(Color.WHITE);
        } else {
            p.setColor(getTextColor());
        }

        //Write the day
        p.setTextSize(viewHeight / 3);
        Rect textBounds = new Rect(0, 0, 0, 0);
        p.getTextBounds(text, 0, text.length(), textBounds);
        int xTextPosition = (viewWidth - Math.abs(textBounds.right - textBounds.left)) / 2;
        // Places the baseline so the measured text box is vertically centred: with height 48 and a
        // box 12 high, y = 48 - 18 = 30.
        int yTextPosition = viewHeight - (((viewHeight - Math.abs(textBounds.bottom - textBounds.top)) / 2));
        canvas.drawText(this.text, xTextPosition, yTextPosition, p);
        //Write the day dots.

        if (textColorMemory != Color.WHITE) {
            this.setTextColor(textColorMemory);
        }

        // Dots sit at three quarters of the height, below the centred text; the integer product is
        // divided before being widened to float.
        float dotHeight = viewHeight * 3 / 4;
        float radiusDot = AndroidUtils.dipToPixels(getContext(), 1);
        float widthBetweenTwoDot = AndroidUtils.dipToPixels(getContext(), 1);
        int chosenDrawableDotsCount =  Math.min(MAX_DRAWABLE_DOTS_COUNT, this.dayEventsCount);

        // Centres the row of dots around the middle; each step is two radii plus the gap: with 3
        // dots, width 40 and a 3 px step, start is 20 - 3 = 17, giving dots at 17, 20 and 23.
        int xDotPosition = (int) (viewWidth / 2 - (chosenDrawableDotsCount - 1) / 2f * (radiusDot * 2 + widthBetweenTwoDot));
        for (int eventPosition = 0; eventPosition < chosenDrawableDotsCount; eventPosition++) {
            canvas.drawCircle((int) (xDotPosition + (eventPosition * (radiusDot * 2 + widthBetweenTwoDot))), dotHeight, radiusDot, p);
        }
    }

    /**
     * Getter / Setters
     */
    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Set the event count
     *
     * @param eventCount
     */
    public void setEventCount(int eventCount){
        this.dayEventsCount = eventCount;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
        invalidate();
    }

    public void setText(@Nullable String text) {
        // A null value becomes an empty string so the length and bounds calls in draw always get a
        // string.
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
