/*
 * Paints a soft dark circular shadow behind a FrameLayout's children, then runs the normal layout
 * drawing on top of it. The radius comes from the larger half-dimension of the canvas, reduced by
 * an offset built from the vertical padding. The centre is shifted by the same padding and by the
 * right padding.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleShadowFrameLayout extends FrameLayout {

    private final static int GRADIENT_START_COLOR = Color.argb(80, 0, 0, 0);
    private final static int GRADIENT_END_COLOR =  Color.argb(0, 0, 0, 0);

    public CircleShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    @TargetApi(21)
    public CircleShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Clears the will-not-draw flag that layouts set by default, so the view draws even
        // without a background.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        int yOffset = getPaddingBottom() / 2 + getPaddingTop() / 2;
        // For a 100x100 canvas with top and bottom padding 10, the offset is 5 + 5 = 10, the
        // radius is 40 and the centre is (50, 55).
        float radius = Math.max(canvas.getWidth() / 2, canvas.getHeight() / 2) - yOffset;

        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        int xPosition = (canvas.getWidth() - getPaddingRight()) / 2;
        int yPosition = (yOffset + canvas.getHeight()) / 2;

        // Holds alpha 80 black out to 70% of the radius, then fades to fully transparent at the
        // edge.
        int[] gradientColors = new int[]{GRADIENT_START_COLOR, GRADIENT_START_COLOR, GRADIENT_END_COLOR};
        float[] gradientStartPercent = new float[]{0F, 0.7F, 1F};

        RadialGradient radialGradient = new RadialGradient(xPosition, yPosition, radius, gradientColors, gradientStartPercent, Shader.TileMode.CLAMP);

        p.setShader(radialGradient);
        canvas.drawCircle(xPosition, yPosition, radius, p);
        // Called after the shadow so the children are painted over it.
        super.draw(canvas);
    }
}
