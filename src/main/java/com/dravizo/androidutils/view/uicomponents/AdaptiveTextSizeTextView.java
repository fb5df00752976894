package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.Fonts;

/**
 * Draws its own text at the largest size that fits the width, up to the size set at construction;
 * the normal text is made transparent.
 */
public class AdaptiveTextSizeTextView extends TextView{
	
	private ColorStateList textColors;	
	private int maximumTextSize = 0;
	
	//last computed max text size
	private int lastWidth = 0, lastHeight = 0, optimalTextSize = 1;
	private String lastText = null;
	
	
	public AdaptiveTextSizeTextView(Context context){
		super(context);
		this.initGraphicProps();
	}
	
	public AdaptiveTextSizeTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.initGraphicProps();
	}
	public AdaptiveTextSizeTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.initGraphicProps();
	}
	
	/**
	 * Initialize graphic properties.
	 */
	private void initGraphicProps(){
		// Find the maximum text size for the text view.
		this.maximumTextSize = (int)(this.getTextSize());

		//store text colors for use when drawing
		this.textColors = this.getTextColors();
		
		//make the text invisible to view
		this.setTextColor(Color.TRANSPARENT);
	}
	
	/**
	 * Result is cached per width, height and text.
	 */
	private int computeOptimalTextSize(int width, int height){
		String currentText = this.getText().toString();
		if(this.lastWidth == width && this.lastHeight == height && currentText.equals(this.lastText)){
			//no need to re-compute optimal text size
			return this.optimalTextSize;
		}
		else{
			this.lastWidth = width;
			this.lastHeight = height;
			this.lastText = currentText;
		}
		
		final int minimumTextSize = 1;
	
		TextPaint paint = new TextPaint();
		paint.setTextSize(minimumTextSize);
		String textToDisplay=this.getText().toString();
		Rect bounds = new Rect(0, 0, 0, 0);
		paint.getTextBounds(textToDisplay, 0, textToDisplay.length(), bounds);

		int size;
		
		//grow the text size until it fills the width (never beyond the maximum size)
		for (size = minimumTextSize; bounds.right < width - getPaddingLeft() - getPaddingRight() && size <= this.maximumTextSize; size++){
			paint.setTextSize(size + 1);
			paint.getTextBounds(textToDisplay, 0, textToDisplay.length(), bounds);
		}
		
		//step back one size, but never below the minimum
		if(--size < minimumTextSize) {
			size=minimumTextSize;
		}
		
		//return the minimum of the maximum given size or computed size from string length
		this.optimalTextSize = Math.min(size, this.maximumTextSize);
		return this.optimalTextSize;
	}
	
	
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		
		//compute optimal text size
		int optimalTextSize = computeOptimalTextSize(width, height);		
		
		//set paint text size
		TextPaint paint = new TextPaint();
		paint.setTextSize(optimalTextSize);
		
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// Colors are read from the list stored before the text was made transparent; opaque black
		// is used for a state with no color.
		int textColor = textColors.getColorForState(this.getDrawableState(), 0xFF000000);
		paint.setColor(textColor);
		
		//compute text size
		String textToDisplay = this.getText().toString();
		Rect bounds = new Rect(0, 0, 0, 0);
		paint.getTextBounds(textToDisplay, 0, textToDisplay.length(), bounds);
		int textHeight = Math.abs(bounds.top);
		
		//set font
		Typeface typeFace = Fonts.getLatoRegular(this.getContext());
		paint.setTypeface(typeFace);
		
		//Center the text
		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		int textWidth = bounds.right;
		int x = (width - textWidth) / 2;
		x = Math.max(x, paddingLeft);
		// The right-padding clamp wins over the left one when the text is wider than the space.
		x = Math.min(x, width - textWidth - paddingRight);
		
		// Baseline placed so a text of height h sits centered: height 40 and h 20 give y 30.
		int y = height - ((height - textHeight)/2);

		
		canvas.drawText(textToDisplay, x, y, paint);

	}

}
