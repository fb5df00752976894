/*
 * Lets the user pick a square area of the displayed bitmap. draw fits the bitmap into the view
 * with its aspect ratio kept, which sets the frame bounds, and places four handle points on the
 * sides of the selection. The touch listener only records the last touch point and which handle
 * was grabbed; draw applies that touch to the handles on each redraw. getCroppedBitmap maps the
 * handle positions, as fractions of the frame, back to bitmap pixels. The selection goes back to a
 * centered square whenever the bitmap or the measured size changes.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * Class to allow the user to select part of an image
 */
public class ImageCroppingView extends View {

    /**
     * @return Returns null if the bitmap hasn't been set yet
     */
    @Nullable
    public Bitmap getCroppedBitmap() {
        if (bitmap != null) {
            try {
                // calculate portion of bitmap to select based on drawn layout

                float minWidthPercent = (leftHandle.x - frameMinX) / (frameMaxX - frameMinX);
                // Each edge becomes a fraction of the frame. For example, a frame spanning x
                // 300..700 with the left handle at 400 and the right at 600 gives minWidthPercent
                // 0.25 and widthPercent 0.5.
                float minHeightPercent = (topHandle.y - frameMinY) / (frameMaxY - frameMinY);
                float widthPercent = (rightHandle.x - frameMinX) / (frameMaxX - frameMinX) - minWidthPercent;
                float heightPercent = (bottomHandle.y - frameMinY) / (frameMaxY - frameMinY) - minHeightPercent;

                // apply percentage to pixel size of bitmap to determine the actual pixel values used for cropping the bitmap


                int xCoordinate = (int) (minWidthPercent * bitmap.getWidth());
                // Continuing the example, a 500 px wide bitmap gives xCoordinate 125 and width
                // 250. The int casts truncate, so an edge can lose up to one pixel.
                int yCoordinate = (int) (minHeightPercent * bitmap.getHeight());
                int width = (int) (widthPercent * bitmap.getWidth());
                int height = (int) (heightPercent * bitmap.getHeight());

                return Bitmap.createBitmap(this.bitmap, xCoordinate, yCoordinate, width, height);
            }
            catch (Throwable e) {
                // Any exception, for example from a rectangle that createBitmap rejects, is
                // printed, and the method then falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The selection is reset. The frame and handles are recomputed from it on the next draw.
     */
    public void setBitmap(@Nullable Bitmap newBitmap) {
        // A null bitmap is accepted; draw then uses the whole view as the frame.
        bitmap = newBitmap;
        // With startedSelection false, the next draw rebuilds the default centered square from the
        // new frame.
        startedSelection = false;
        postInvalidate();
    }

    /**
     * All three sizes are in dp and are converted to pixels once in init.
     */
    private static final int MIN_SELECTION_WIDTH_DIP = 144;
    private static final int HANDLE_SQUARE_HITBOX_RADIUS_DIP = 24;
    /**
     * This is how far each visible handle sits inside its selection edge. Touches are shifted back
     * by this amount before they are compared with or applied to the edges.
     */
    private static final int HANDLE_DISTANCE_TO_SELECTION_LINE = 24;

    private Paint paint;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Any touch sets this to true. While it is false, every draw resets the selection.
     */
    private boolean startedSelection = false;
    private float handleDistanceToSelectionLine = 0;

    // handle logic
    private float handleSquareHitboxRadius = 0;
    private float handleSquareVisibleRadius = 0;
    private float minSelectionWidth = 0;
    private int overlayColor = 0;

    //frame coordinates
    private float frameMinX = 0;
    /**
     * These bounds are recomputed on every draw. The handles are clamped to them, and
     * getCroppedBitmap measures against them.
     */
    private float frameMaxX = 0;
    private float frameMinY = 0;
    private float frameMaxY = 0;

    // selection handles
    private final PointF centerHandle = new PointF(0,0);
    /**
     * Only x of the left and right handles and y of the top and bottom handles mark the selection
     * edges; the other coordinate centers each handle on its side. centerHandle is compared only
     * by identity, as the marker for moving the whole selection.
     */
    private final PointF leftHandle = new PointF(0,0);
    private final PointF rightHandle = new PointF(0,0);
    private final PointF topHandle = new PointF(0,0);
    private final PointF bottomHandle = new PointF(0,0);

    // used to reset the selection when the view size changes
    private int lastMeasuredWidth = -1;
    private int lastMeasuredHeight = -1;


    // used for handle behaviour when resizing the image selection
    private PointF currentHandle = null;
    @Nullable
    private Bitmap bitmap = null;

    public ImageCroppingView(Context c) {
        super(c);
        this.init();
    }
    public ImageCroppingView(Context c, AttributeSet attribs) {
        super(c, attribs);
        this.init();
    }
    public ImageCroppingView(Context c, AttributeSet attribs, int defStyle) {
        super(c, attribs, defStyle);
        this.init();
    }
    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(21)
    public ImageCroppingView(Context c, AttributeSet attribs, int defStyle, int defStyleRes) {
        super(c, attribs, defStyle, defStyleRes);
        this.init();
    }

    private void init() {
        this.paint = new Paint();

        this.handleDistanceToSelectionLine = AndroidUtils.dipToPixels (this.getContext (), HANDLE_DISTANCE_TO_SELECTION_LINE);
        this.handleSquareHitboxRadius = AndroidUtils.dipToPixels(this.getContext(), HANDLE_SQUARE_HITBOX_RADIUS_DIP);
        // The drawn circle has half the hitbox radius, so the touch area is larger than what is
        // visible.
        this.handleSquareVisibleRadius = this.handleSquareHitboxRadius / 2;
        this.minSelectionWidth = AndroidUtils.dipToPixels(this.getContext(), MIN_SELECTION_WIDTH_DIP);
        this.overlayColor = AndroidUtils.getColor(this.getContext(), R.color.transparent_black);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Even a touch that hits no handle marks the selection as started, so later draws
                // keep the current selection instead of resetting it.
                ImageCroppingView.this.startedSelection = true;
                ImageCroppingView.this.lastTouchX = e.getX();
                ImageCroppingView.this.lastTouchY = e.getY();

                // The handle is chosen only on ACTION_DOWN. The MOVE events that follow drag that
                // same handle until ACTION_UP releases it.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ImageCroppingView.this.currentHandle == null) {
                        ImageCroppingView.this.currentHandle = getMatchingHandle(ImageCroppingView.this.lastTouchX, ImageCroppingView.this.lastTouchY);
                    }
                }
                else if (e.getAction() == MotionEvent.ACTION_UP) {
                    ImageCroppingView.this.currentHandle = null;
                }
                // The redraw is what actually moves the handles, using lastTouchX and lastTouchY.
                ImageCroppingView.this.postInvalidate();
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * This is an inclusive square test, 2 × handleSquareHitboxRadius on a side, around the handle
     * point. A null handle never matches.
     */
    private boolean matchesHandleHandle(PointF handle, float x, float y) {
        boolean ret = false;
        if (handle != null) {
            float minXThreshold = handle.x - this.handleSquareHitboxRadius;
            float maxXThreshold = handle.x + this.handleSquareHitboxRadius;
            float minYThreshold = handle.y - this.handleSquareHitboxRadius;
            float maxYThreshold = handle.y + this.handleSquareHitboxRadius;

            if (x >= minXThreshold && x <= maxXThreshold && y >= minYThreshold && y <= maxYThreshold) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The touch is shifted by handleDistanceToSelectionLine so that it is compared with where each
     * handle is drawn, not with the edge itself. Side handles are checked in order left, right,
     * top, bottom, and the first hit wins. Only then does a touch inside the selection grab the
     * whole square.
     */
    @Nullable
    private PointF getMatchingHandle(float currentX, float currentY) {
        if (this.matchesHandleHandle(this.leftHandle, currentX - this.handleDistanceToSelectionLine, currentY)) {
            return this.leftHandle;
        }
        else if (this.matchesHandleHandle(this.rightHandle, currentX + this.handleDistanceToSelectionLine, currentY)) {
            return this.rightHandle;
        }
        else if (this.matchesHandleHandle(this.topHandle, currentX, currentY - this.handleDistanceToSelectionLine)) {
            return this.topHandle;
        }
        else if (this.matchesHandleHandle(this.bottomHandle, currentX, currentY + this.handleDistanceToSelectionLine)) {
            return this.bottomHandle;
        }
        else if (currentX >= this.leftHandle.x && currentX <= this.rightHandle.x && currentY >= this.topHandle.y && currentY <= this.bottomHandle.y) {
            return this.centerHandle;
        }
        else {
            return null;
        }
    }


    /**
     * Draws a circle in the branding color with a white dot a quarter of its radius at the center.
     */
    private void drawHandle(Canvas c, float x, float y) {
        this.paint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
        c.drawCircle(x, y, this.handleSquareVisibleRadius, this.paint);

        this.paint.setColor(Color.WHITE);
        c.drawCircle(x, y, this.handleSquareVisibleRadius / 4f, this.paint);
    }

    /**
     * Adjusts the top and bottom handles to match the selection width
     * set by the L and R handles
     *
     * @param minY (float) : minimum possible Y position for the handle
     * @param maxY (float) : maximum possible Y position for the handle
     */
    private void adjustBTHandlesLR (float minY, float maxY) {

        // This makes the height equal to the width, grown or shrunk equally about the current
        // vertical center. For example, left 100 and right 400 give size 300; with top 200 and
        // bottom 300, extraSpace is 200, so top becomes 100 and bottom 400.
        float selectedSize = rightHandle.x - leftHandle.x;
        float extraSpace = selectedSize - (bottomHandle.y - topHandle.y);

        topHandle.y -= extraSpace/2;
        bottomHandle.y += extraSpace/2;

        topHandle.x = leftHandle.x + selectedSize/2 ;
        bottomHandle.x = leftHandle.x + selectedSize/2 ;

        // if needed shift up/down to stay within bounds
        if (topHandle.y < minY) {
            // Subtracting the negative overshoot moves the bottom down by the same amount, so the
            // height is kept. Callers cap the side at the frame's shorter side, so a single shift
            // is enough to bring the square inside the bounds.
            bottomHandle.y -= (topHandle.y - minY);
            topHandle.y = minY;
        }
        if (bottomHandle.y > maxY) {
            topHandle.y -= (bottomHandle.y - maxY);
            bottomHandle.y = maxY;
        }

        // The left and right handles are recentered vertically after any shift.
        leftHandle.y = topHandle.y + (bottomHandle.y - topHandle.y)/2;
        rightHandle.y = leftHandle.y;
    }

    /**
     * Adjusts the left and right handles to match the selection height
     * set by the T and B handles
     *
     * @param minX (float) : minimum possible X position for the handle
     * @param maxX (float) : maximum possible X position for the handle
     */
    private void adjustLRHandlesToBT (float minX, float maxX) {

        // This is the mirror of adjustBTHandlesLR: the width is made equal to the height about the
        // current horizontal center, then shifted to stay within minX..maxX.
        float selectedSize = bottomHandle.y - topHandle.y;
        float extraSpace = selectedSize - (rightHandle.x - leftHandle.x);

        leftHandle.x -= extraSpace/2;
        rightHandle.x += extraSpace/2;

        leftHandle.y = topHandle.y + selectedSize/2 ;
        rightHandle.y = topHandle.y + selectedSize/2 ;

        // if needed shift left/right to stay within bounds
        if (leftHandle.x < minX) {
            rightHandle.x -= (leftHandle.x - minX);
            leftHandle.x = minX;
        }
        if (rightHandle.x > maxX) {
            leftHandle.x -= (rightHandle.x - maxX);
            rightHandle.x = maxX;
        }

        topHandle.x = leftHandle.x + (rightHandle.x - leftHandle.x)/2;
        bottomHandle.x = topHandle.x;
    }

    /**
     * This overrides draw rather than onDraw. Every redraw recomputes the frame, applies the
     * latest touch to the handles, and paints the bitmap, the overlay, the handles and the
     * outline.
     */
    @Override
    public void draw(Canvas c) {
        int currentWidth = this.getMeasuredWidth();
        int currentHeight = this.getMeasuredHeight();

        // The first draw also takes this path, because the last measured size starts at -1.
        if ((this.lastMeasuredWidth != currentWidth) || (this.lastMeasuredHeight != currentHeight)) {
            this.lastMeasuredWidth = currentWidth;
            this.lastMeasuredHeight = currentHeight;
            this.startedSelection = false;
        }

        // find actual bounds of the image

        if (this.bitmap == null) {
            // Without a bitmap, the frame is the whole view.
            this.frameMinX = 0;
            this.frameMaxX = currentWidth;
            this.frameMinY = 0;
            this.frameMaxY = currentHeight;
        }
        else {
            float bitmapProportion = (float) this.bitmap.getWidth() / this.bitmap.getHeight();
            float layoutProportion = (float) currentWidth / currentHeight;

            // A bitmap narrower than the view fills the height and is centered horizontally. For
            // example, a 1000×800 view with a 500×1000 bitmap gives ratios 0.5 < 1.25, so
            // frameMinX = (1000 − 400) / 2 = 300 and frameMaxX = 700.
            if (bitmapProportion < layoutProportion) {
                this.frameMinX = (currentWidth - (bitmapProportion * currentHeight)) / 2f;
                this.frameMaxX = currentWidth - this.frameMinX;
                this.frameMinY = 0;
                this.frameMaxY = currentHeight;
            }
            else {
                this.frameMinX = 0;
                this.frameMaxX = currentWidth;
                // Otherwise the bitmap fills the width, and equal bars are left above and below
                // it.
                this.frameMinY = (currentHeight - (currentWidth / bitmapProportion)) / 2f;
                this.frameMaxY = currentHeight - this.frameMinY;
            }

            // The whole bitmap is scaled into the frame rectangle.
            c.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), new RectF(this.frameMinX, this.frameMinY, this.frameMaxX, this.frameMaxY), null);
        }

        // This is the largest square that fits in the frame. In the example above it is min(400,
        // 800) = 400.
        float maxWidthHeight = Math.min(this.frameMaxX - this.frameMinX, this.frameMaxY - this.frameMinY);
        // The minimum selection size is capped at the frame's shorter side, so a frame smaller
        // than 144 dp still gives a valid range.
        float minWidthHeight = Math.min(this.minSelectionWidth, maxWidthHeight);

        if (this.startedSelection) {
            if (this.currentHandle == this.leftHandle) {
                // The touch is on the inset handle, so the distance is subtracted to get the edge.
                // The edge is clamped so that at least minWidthHeight remains before frameMaxX.
                this.leftHandle.x = Math.min(this.frameMaxX - minWidthHeight, Math.max(this.frameMinX, this.lastTouchX - this.handleDistanceToSelectionLine));
                if (this.leftHandle.x + minWidthHeight > this.rightHandle.x) {
                    this.rightHandle.x = this.leftHandle.x + minWidthHeight;
                }
                // The right edge is pushed out to keep the minimum size, then pulled in so the
                // side never exceeds the shorter frame side.
                if (this.rightHandle.x - this.leftHandle.x > maxWidthHeight) {
                    this.rightHandle.x = this.leftHandle.x + maxWidthHeight;
                }

                adjustBTHandlesLR (this.frameMinY, this.frameMaxY);
            }
            else if (this.currentHandle == this.rightHandle) {
                // currentHandle is rightHandle here. The touch is shifted outward by the handle
                // distance, and the edge is clamped so that at least minWidthHeight remains after
                // frameMinX.
                this.currentHandle.x = Math.min(this.frameMaxX, Math.max(this.frameMinX + minWidthHeight, this.lastTouchX + this.handleDistanceToSelectionLine));
                if (this.rightHandle.x - minWidthHeight < this.leftHandle.x) {
                    this.leftHandle.x = this.rightHandle.x - minWidthHeight;
                }
                if (this.rightHandle.x - this.leftHandle.x > maxWidthHeight) {
                    this.leftHandle.x = this.rightHandle.x - maxWidthHeight;
                }

                adjustBTHandlesLR (this.frameMinY, this.frameMaxY);
            }
            else if (this.currentHandle == this.topHandle) {
                // The top and bottom drags mirror the left and right ones on the y axis, then
                // square the width to the new height.
                this.topHandle.y = Math.min(this.frameMaxY - minWidthHeight, Math.max(this.frameMinY, this.lastTouchY - this.handleDistanceToSelectionLine));
                if (this.topHandle.y + minWidthHeight > this.bottomHandle.y) {
                    this.bottomHandle.y = this.topHandle.y + minWidthHeight;
                }
                if (this.bottomHandle.y - this.topHandle.y > maxWidthHeight) {
                    this.bottomHandle.y = this.topHandle.y + maxWidthHeight;
                }

                adjustLRHandlesToBT (this.frameMinX, this.frameMaxX);
            }
            else if (this.currentHandle == this.bottomHandle) {
                this.bottomHandle.y = Math.min(this.frameMaxY, Math.max(this.frameMinY + minWidthHeight, this.lastTouchY + this.handleDistanceToSelectionLine));
                if (this.bottomHandle.y - minWidthHeight < this.topHandle.y) {
                    this.topHandle.y = this.bottomHandle.y - minWidthHeight;
                }
                if (this.bottomHandle.y - this.topHandle.y > maxWidthHeight) {
                    this.topHandle.y = this.bottomHandle.y - maxWidthHeight;
                }

                adjustLRHandlesToBT (this.frameMinX, this.frameMaxX);
            }
            else if (this.currentHandle == this.centerHandle) {

                // center handle moved, calculate recenter for all points
                float width =(this.rightHandle.x - this.leftHandle.x)/2;
                // width is half the square's side. Because the selection is square, it also serves
                // as the vertical half-size.
                float maxX = this.frameMaxX - width;
                float maxY = this.frameMaxY - width;

                // center handle x, y positions calculated
                float x = Math.min(maxX, Math.max(this.frameMinX + width, this.lastTouchX));
                // The square's center jumps to the finger, clamped so that the whole square stays
                // inside the frame.
                float y = Math.min(maxY, Math.max(this.frameMinY + width, this.lastTouchY));

                // all points recalculated based on the new center handle x, y positions
                this.leftHandle.x = x - width;
                this.leftHandle.y = y;

                this.rightHandle.x = x + width;
                this.rightHandle.y = y;

                this.topHandle.x = x ;
                this.topHandle.y = y - width;

                this.bottomHandle.x = x ;
                this.bottomHandle.y = y + width;
            }
        }
        else {
            // The selection starts as the full frame and is then squared along its longer side.
            this.leftHandle.x = this.frameMinX;
            this.rightHandle.x = this.frameMaxX;
            this.topHandle.y = this.frameMinY;
            this.bottomHandle.y = this.frameMaxY;

            // initialize the rectangle on screen depending on the values of min and max x,y
            if (this.frameMaxX - this.frameMinX < this.frameMaxY - this.frameMinY) {
                // In the example frame (x 300..700, y 0..800), the width 400 is the smaller side,
                // so top becomes 200 and bottom 600, giving a centered square.
                adjustBTHandlesLR (this.frameMinY, this.frameMaxY);
            }
            else {
                adjustLRHandlesToBT (this.frameMinX, this.frameMaxX);
            }
        }

        this.paint.setColor(this.overlayColor);
        // The overlay darkens everything outside the selection, letterbox bars included.
        c.drawRect(new RectF(0, 0, this.leftHandle.x, currentHeight), this.paint); // left side
        c.drawRect(new RectF(this.rightHandle.x, 0, currentWidth, currentHeight), this.paint); // right side
        c.drawRect(new RectF(this.leftHandle.x, 0, this.rightHandle.x, this.topHandle.y), this.paint); // top side
        c.drawRect(new RectF(this.leftHandle.x, this.bottomHandle.y, this.rightHandle.x, currentHeight), this.paint); // bottom side

        // Each handle is drawn handleDistanceToSelectionLine inside its edge, toward the selection
        // center.
        this.drawHandle(c, this.leftHandle.x + this.handleDistanceToSelectionLine, this.leftHandle.y);
        this.drawHandle(c, this.rightHandle.x - this.handleDistanceToSelectionLine, this.rightHandle.y);
        this.drawHandle(c, this.topHandle.x, this.topHandle.y + this.handleDistanceToSelectionLine);
        this.drawHandle(c, this.bottomHandle.x, this.bottomHandle.y - this.handleDistanceToSelectionLine);

        // The selection outline is drawn after the handles, in the same branding color.
        this.paint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
        c.drawLine(this.leftHandle.x, this.topHandle.y, this.rightHandle.x, this.topHandle.y, this.paint); // top side
        c.drawLine(this.leftHandle.x, this.bottomHandle.y, this.rightHandle.x, this.bottomHandle.y, this.paint); // bottom side
        c.drawLine(this.leftHandle.x, this.topHandle.y, this.leftHandle.x, this.bottomHandle.y, this.paint); // left side
        c.drawLine(this.rightHandle.x, this.topHandle.y, this.rightHandle.x, this.bottomHandle.y, this.paint); // right side
    }

}
