/*
 * Draws a tag as a TextView whose rounded background is rebuilt from two fields whenever either
 * setter changes one. The tag's colour always outlines the frame, and the active flag decides
 * whether that colour also fills the frame, with white text, or colours the text instead.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A tag label in a rounded frame of the tag's colour: filled with the colour, white text, while the
 * tag is active; outlined, text in the colour, while it is not.
 */
public class TagTextView extends TextView {
	
	/**
	 * Gray and inactive until set, so an unset tag shows gray text inside a gray outline.
	 */
	private int tagSelectedColor = Color.GRAY;
	private boolean tagColorActive = false;
	
	public TagTextView(Context context) {
		super(context);
		this.updateColors();
	}
	
	public TagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.updateColors();
	}
	
	/**
	 * @param color the colour of the tag
	 */
	public void setTagSelectedColor(int color) {
		this.tagSelectedColor = color;
		this.updateColors();
	}
	
	/**
	 * @param active true to show the tag as selected
	 */
	public void setTagColorActive(boolean active) {
		this.tagColorActive = active;
		this.updateColors();
	}
	
	private void updateColors() {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(AndroidUtils.dipToPixels(this.getContext(), 20));
		// The stroke is at least one pixel: at a density of 0.75, 1 dip gives 0.75, which the cast
		// makes 0 and max raises to 1.
		background.setStroke(Math.max(1, (int) AndroidUtils.dipToPixels(this.getContext(), 1)), this.tagSelectedColor);
		if (this.tagColorActive) {
			background.setColor(this.tagSelectedColor);
			this.setTextColor(Color.WHITE);
		} else {
			background.setColor(Color.TRANSPARENT);
			this.setTextColor(this.tagSelectedColor);
		}
		AndroidUtils.setBackgroundDrawable(this, background);
	}
	
}
