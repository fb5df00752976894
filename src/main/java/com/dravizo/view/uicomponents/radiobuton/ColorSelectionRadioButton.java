package com.dravizo.view.uicomponents.radiobuton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

/**
 *         This view is a RadioButton specifically made to display the currently selected color in a custom View
 */
public class ColorSelectionRadioButton extends RadioButton{


    private int color = Color.BLACK;

    /**
     *      Constructor
     * @param context
     * @param attrs
     */
    public ColorSelectionRadioButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     *      Constructor
     * @param context
     */
    public ColorSelectionRadioButton(Context context) {
        super(context);
    }

    /**
     *      Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ColorSelectionRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the whole drawing, so the radio indicator and text are never drawn: a gray or white
     * background for checked or unchecked, then a colored circle.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {

        Paint paint = new Paint();

        if(this.isChecked()){
            paint.setColor(AndroidUtils.getColor(this.getContext(), R.color.light_gray));
        }else{
            paint.setColor(AndroidUtils.getColor(this.getContext(), R.color.white));
        }
        canvas.drawRect(new Rect(0,0,this.getWidth(),this.getHeight()), paint);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.color);

        // The circle is centered and its radius is a quarter of the width, so it spans half the
        // width; a wide button can clip it vertically.
        canvas.drawCircle(
                this.getWidth()/2,
                this.getHeight()/2,
                this.getWidth()/4,
                paint);
    }


    /**
     * Sets the color this ColorButton will have by default
     * @param _color
     */
     void setColor(int _color){
        this.color = _color;
    }

}
