package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Text view drawn over a branding-colored shape with an arrow tip on the right edge.
 */
public class ArrowTextView extends TextView {
	
	private Paint wallpaint;
	private Path wallpath;
	
	/**
	 * Constructor
	 * @param context
	 */
	public ArrowTextView(Context context){
		super(context);
		this.init();
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public ArrowTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init();
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ArrowTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.init();
	}

	/**
	 * Init
	 */
	private void init() {
		this.wallpaint = new Paint();
		
		int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
		this.wallpaint.setColor(brandingColor);
		
		//setup paint options
		this.wallpaint.setStyle(Paint.Style.FILL);

		//setup paint path
		this.wallpath = new Path();
	}
	/**
	 * Draw arrow
	 */
	@Override
	public void draw(Canvas canvas) {
		//View position info
		int width = this.getWidth();
		int height = this.getHeight();
		// The tip sits at mid-height and the slanted edges cut half the height from the right,
		// e.g. height 40 and width 200 slant from x 180 to 200.
		int halfHeight = height/2;
		
		this.wallpath.reset();
		this.wallpath.moveTo(0f, 0f); //top-left point
		this.wallpath.lineTo(width-halfHeight, 0f); //top-right point
		this.wallpath.lineTo(width, halfHeight); //middle-right point (arrow)
		this.wallpath.lineTo(width-halfHeight, height); //bottom-right point
		this.wallpath.lineTo(0f, height); //bottom-left point
		// Drawn before super.draw so the text and background paint over the arrow.
		canvas.drawPath(this.wallpath, this.wallpaint);
		
		super.draw(canvas);
		
	}

}
