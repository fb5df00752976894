/*
 * Runs a long press on a TextView that takes every touch itself. dispatchTouchEvent only records
 * the press or release time and the touch point. draw turns the elapsed time into a circle that
 * grows from the touch point over two seconds, and keeps itself going with postInvalidate. The
 * first draw past the threshold calls the listener and stops the circle. After a release, the last
 * circle shrinks and fades over 300 ms.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;

/**
 * A long pressable button can be pressed long (2s) to achieve a long press action
 * - Animated press-release circle reveal to visually show the user the progress of the long press
 */
public class LongPressableButton extends TextView {

    private static final long PRESS_TIME_THRESHOLD = 2000; //2s
    /**
     * The length of the shrinking circle after release, in ms.
     */
    private static final long RELEASE_TIME_ANIMATION_DURATION = 300;

    private int drawColor;
    // The button is pressed long when the user keeps pressing for PRESS_TIME_THRESHOLD
    private OnLongPressAchievedListener onLongPressAchievedListener;

    // Last known coordinates of the touch pressed event
    private float pressX = 0;
    private float pressY = 0;

    private long pressTime = -1; // in ms
    private long releaseTime = -1; // in ms
    /**
     * The last radius and progress drawn while pressed are the starting point of the release
     * animation.
     */
    private float lastPressedCircleRadius = 0;
    private float lastPressedExpansionPercentage = 0;

    public LongPressableButton(Context context) {
        super(context);
        this.init(context);
    }
    public LongPressableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }
    public LongPressableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        // The color is read once, at construction.
        this.drawColor = AppBranding.getBrandingColorForUIControl(context);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The press is timed from ACTION_DOWN, and any running release animation is cancelled.
        // postInvalidate starts the drawing loop that times the press.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressTime = System.currentTimeMillis();
            this.releaseTime = -1;

            this.pressX = e.getX();
            this.pressY = e.getY();

            this.postInvalidate();
        }
        else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // A pressTime of -1 marks no active press, so the next draw switches to the release
            // animation.
            this.pressTime = -1;
            this.releaseTime = System.currentTimeMillis();
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // A move only updates the circle center; the running draw loop picks it up.
            this.pressX = e.getX();
            this.pressY = e.getY();
        }

        // Consume the event
        return true;
    }
    /**
     * The long press is detected here, in draw, not by a timer. The listener fires on the first
     * draw after PRESS_TIME_THRESHOLD has passed while the press is still held.
     */
    @Override
    public void draw(Canvas c) {
        super.draw(c);

        boolean canDraw = true;

        float percentage = 0;
        float radius = 0;
        if (this.pressTime == -1) {
            if (this.releaseTime != -1) {
                long timeSinceRelease = System.currentTimeMillis() - this.releaseTime;

                if (timeSinceRelease < RELEASE_TIME_ANIMATION_DURATION) {
                    // Both the radius and the progress shrink linearly to zero. For example, 150
                    // ms after release, with a last radius of 200 and progress 0.6, this gives
                    // radius 100 and percentage 0.3.
                    percentage = (float) (RELEASE_TIME_ANIMATION_DURATION - timeSinceRelease) / (float) RELEASE_TIME_ANIMATION_DURATION;
                    percentage *= this.lastPressedExpansionPercentage;
                    radius = (float)(RELEASE_TIME_ANIMATION_DURATION - timeSinceRelease) / (float)RELEASE_TIME_ANIMATION_DURATION * this.lastPressedCircleRadius;
                }
                else {
                    canDraw = false;
                }
            }
            else {
                canDraw = false;
            }
        }
        else {
            long timeSincePress = System.currentTimeMillis() - this.pressTime;

            if (timeSincePress > PRESS_TIME_THRESHOLD) {
                // Force release pressed time so as to avoid multiple triggers while still on the expanding circle animation
                this.pressTime = -1;

                if (this.onLongPressAchievedListener != null) {
                    this.onLongPressAchievedListener.onLongPressAchieved();
                }
                // The circle is not drawn anymore
                canDraw = false;
            }
            else {
                // For example, 1000 ms after the press gives 0.5.
                percentage = (float) timeSincePress / (float)PRESS_TIME_THRESHOLD;

                int width = LongPressableButton.this.getMeasuredWidth();
                int height = LongPressableButton.this.getMeasuredHeight();

                // The circle center is kept inside the view, even when the finger has moved
                // outside it.
                if (this.pressX < 0) {
                    this.pressX = 0;
                }
                else if (this.pressX > width) {
                    this.pressX = width;
                }

                if (this.pressY < 0) {
                    this.pressY = 0;
                }
                else if (this.pressY > height) {
                    this.pressY = height;
                }

                // The circle starts at half the smaller side. It grows toward the distance from
                // the press point to the farthest corner, so at full progress it covers the whole
                // button. In a 200×100 button pressed at (50, 50), that is 50 rising to about 158,
                // or about 104 at 0.5.
                float minRadius = Math.min(width/2, height/2);
                float maxXRadius = Math.max(this.pressX, width - this.pressX);
                float maxYRadius = Math.max(this.pressY, height- this.pressY);
                float maxRadius = (float) Math.sqrt(maxXRadius * maxXRadius + maxYRadius * maxYRadius);

                radius = minRadius + (maxRadius - minRadius) * percentage;

                // Record last pressed circle coordinates and metrics
                this.lastPressedCircleRadius = radius;
                this.lastPressedExpansionPercentage = percentage;
            }
        }

        // draw the circle
        if (canDraw) {
            if (radius != 0 && percentage != 0) {
                Paint p = new Paint();
                // The opacity rises from 100 to 255 with progress, over the branding color's RGB.
                p.setColor(Color.argb((int) (percentage * 155) + 100, Color.red(this.drawColor), Color.green(this.drawColor), Color.blue(this.drawColor)));
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                c.drawCircle(this.pressX, this.pressY, radius, p);

                // Another frame is requested only while a circle is drawn; otherwise the loop
                // stops until the next press or release.
                this.postInvalidate();
            }
        }
    }

    public void setOnLongPressAchievedListener(OnLongPressAchievedListener onLongPressAchievedListener) {
        this.onLongPressAchievedListener = onLongPressAchievedListener;
    }

    public interface OnLongPressAchievedListener {
        void onLongPressAchieved();
    }
}
