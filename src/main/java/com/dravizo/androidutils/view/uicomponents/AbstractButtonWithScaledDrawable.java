/*
 * A LinearLayout that shows a label next to, above or below an image view whose concrete type T
 * comes from a subclass. The drawable resource ids, the image's outer size and its margins are
 * read once from XML attributes, or changed later through the setters. Each of these values feeds
 * rebuildUI, which clears the children and re-adds the cached text view and image view in the
 * order and orientation that the set drawables call for. Each setter stores a changed value and
 * rebuilds at once, so the layout always matches the current fields.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.R;

public abstract class AbstractButtonWithScaledDrawable<T extends View> extends LinearLayout {
	
	
	/**
	 * Kept so that the inner TextView is built from the same attribute set and picks up the XML
	 * text attributes; it is null for the code-only constructor.
	 */
	private final AttributeSet attrs;
	
	//holds specified drawable resource Id
	private int drawableTopResId = 0, drawableLeftResId = 0, drawableBottomResId = 0, drawableRightResId = 0;
	//holds specified drawable dimension (will be reduced for drawable margin)
	private int drawableWidthWithMargins = 0, drawableHeightWithMargins = 0;
	//holds specified drawable margins
	private int drawableMarginTop = 0, drawableMarginLeft = 0, drawableMarginBottom = 0, drawableMarginRight = 0;
	
	/**
	 * Both views are created on the first rebuildUI and reused after that; rebuilds only re-add
	 * them.
	 */
	private TextView textView;
	private T imageView;
	
	public AbstractButtonWithScaledDrawable(Context context) {
		super(context);
		// With no attributes every drawable field stays 0, so the image view is added at 0x0 size
		// and no image is set until a setter changes a value.
		this.attrs = null;
		this.rebuildUI();
	}
	
	public AbstractButtonWithScaledDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		
		//read attributes
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonWithScaledDrawable, 0, 0);
		try {
			// getResourceId returns 0 when the attribute is absent, and rebuildUI reads 0 as no
			// drawable on that side.
			this.drawableTopResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableTop, 0);
			this.drawableLeftResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableLeft, 0);
			this.drawableBottomResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableBottom, 0);
			this.drawableRightResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableRight, 0);
			
			this.drawableWidthWithMargins = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableWidthWithMargins, 0);
			this.drawableHeightWithMargins = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableHeightWithMargins, 0);
			
			this.drawableMarginTop = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginTop, 0);
			this.drawableMarginLeft = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginLeft, 0);
			this.drawableMarginBottom = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginBottom, 0);
			this.drawableMarginRight = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginRight, 0);
		}finally {
			// Recycled in finally so the TypedArray is released even if a read throws.
			a.recycle();
		}
		
		this.rebuildUI();
	}

	private void rebuildUI() {
		// A view that already has a parent cannot be added again, so the cached children must be
		// detached before they are re-added below.
		this.removeAllViews();
		
		/* We cache TextView because we don't want to recreate it when recalling this method */
		if(this.textView == null) {
			//create textView
			this.textView = new TextView(this.getContext(), this.attrs);
			// Because the TextView gets the layout's own attribute set, these calls clear the
			// background, padding and visibility it would otherwise take from it.
			this.textView.setLinksClickable(false);	
			this.textView.setAutoLinkMask(0);
			this.textView.setBackgroundDrawable(null);
			this.textView.setPadding(0, 0, 0, 0);
			this.textView.setVisibility(View.VISIBLE);
			//create imageView
			this.imageView = this.createImageView(this.getContext());
		}
		
		/* This part can be called while rebuilding UI => reset default values */
		//reset drawable resource id
		int drawableResId = 0;
		
		//Use provided drawable resource id (always priority to drawableLeft)
		if(this.drawableLeftResId != 0) {
			// Priority is left, then right, then top, then bottom. For example, with left and top
			// both set, the left drawable is shown and the layout is horizontal.
			drawableResId = this.drawableLeftResId;
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
		else if(this.drawableRightResId != 0) {
			drawableResId = this.drawableRightResId;
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
		else if(this.drawableTopResId != 0) {
			drawableResId = this.drawableTopResId;
			this.setOrientation(LinearLayout.VERTICAL);
		}
		else if(this.drawableBottomResId != 0) {
			drawableResId = this.drawableBottomResId;
			this.setOrientation(LinearLayout.VERTICAL);
		}
		
		// Index 0 puts the image before the text and index 1 after it. For example, with only
		// bottom set, the orientation is vertical and the image goes below the text.
		boolean iconInLeft = (this.drawableLeftResId != 0 || this.drawableTopResId != 0);
		
		LinearLayout.LayoutParams linearLayoutParams;
		if(this.drawableLeftResId != 0 || this.drawableRightResId != 0) {
			// The text gets weight 1 and a zero size along the layout axis, so it fills whatever
			// the image leaves.
			linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		else {
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		}
		linearLayoutParams.weight = 1;
		linearLayoutParams.topMargin = 0;
		linearLayoutParams.leftMargin = 0;
		linearLayoutParams.bottomMargin = 0;
		linearLayoutParams.rightMargin = 0;
		this.addView(this.textView, linearLayoutParams);
		
		// The margins are carved out of the given size. For example, a width of 48px with 4px left
		// and 4px right margins gives a 40px image that still takes 48px in total.
		int drawableInnerWidth = this.drawableWidthWithMargins - this.drawableMarginLeft - this.drawableMarginRight;
		int drawableInnerHeight = this.drawableHeightWithMargins - this.drawableMarginTop - this.drawableMarginBottom;
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(drawableInnerWidth, drawableInnerHeight);
		imageLayoutParams.topMargin = this.drawableMarginTop;
		imageLayoutParams.leftMargin = this.drawableMarginLeft;
		imageLayoutParams.bottomMargin = this.drawableMarginBottom;
		imageLayoutParams.rightMargin = this.drawableMarginRight;
		
		//Add icon in the right position
		this.addView(this.imageView, (iconInLeft) ? 0 : 1, imageLayoutParams);
		
		//Set icon (should be done after the view has been added to the layout)
		if(drawableResId != 0) {
			this.setImageResourceResId(this.imageView, drawableResId);
		}
	}
	
	/**
	 * This is first called from rebuildUI inside the superclass constructor, before any subclass
	 * field initializers have run, so it must not depend on subclass fields.
	 */
	protected abstract T createImageView(Context context);
	protected abstract void setImageResourceResId(T imageView, int drawableResId);	
	
	/**
	 * Each setter is a no-op when the value is unchanged; any change triggers a full rebuild of
	 * the children.
	 */
	public void setDrawableBottomResId(int drawableBottomResId) {
		if(this.drawableBottomResId!=drawableBottomResId) {
			this.drawableBottomResId = drawableBottomResId;
			this.rebuildUI();
		}
	}
	public void setDrawableHeightWithMargins(int drawableHeightWithMargins) {
		if(this.drawableHeightWithMargins!=drawableHeightWithMargins) {
			this.drawableHeightWithMargins = drawableHeightWithMargins;
			this.rebuildUI();
		}
	}
	public void setDrawableLeftResId(int drawableLeftResId) {
		if(this.drawableLeftResId!=drawableLeftResId) {
			this.drawableLeftResId = drawableLeftResId;
			this.rebuildUI();
		}
	}
	
	public void setDrawableMarginBottom(int drawableMarginBottom) {
		if(this.drawableMarginBottom!=drawableMarginBottom) {
			this.drawableMarginBottom = drawableMarginBottom;
			this.rebuildUI();
		}
	}
	public void setDrawableMarginLeft(int drawableMarginLeft) {
		if(this.drawableMarginLeft!=drawableMarginLeft) {
			this.drawableMarginLeft = drawableMarginLeft;
			this.rebuildUI();
		}
	}
	public void setDrawableMarginRight(int drawableMarginRight) {
		if(this.drawableMarginRight!=drawableMarginRight) {
			this.drawableMarginRight = drawableMarginRight;
			this.rebuildUI();
		}
	}
	public void setDrawableMarginTop(int drawableMarginTop) {
		if(this.drawableMarginTop!=drawableMarginTop) {
			this.drawableMarginTop = drawableMarginTop;
			this.rebuildUI();
		}
	}
	public void setDrawableRightResId(int drawableRightResId) {
		if(this.drawableRightResId!=drawableRightResId) {
			this.drawableRightResId = drawableRightResId;
			this.rebuildUI();
		}
	}
	public void setDrawableTopResId(int drawableTopResId) {
		if(this.drawableTopResId!=drawableTopResId) {
			this.drawableTopResId = drawableTopResId;
			this.rebuildUI();
		}
	}
	public void setDrawableWidthWithMargins(int drawableWidthWithMargins) {
		if(this.drawableWidthWithMargins!=drawableWidthWithMargins) {
			this.drawableWidthWithMargins = drawableWidthWithMargins;
			this.rebuildUI();
		}
	}
	
	public void setText(int textResId) {
		// -1 leaves the current text unchanged.
		if(textResId!=-1 && this.textView!=null) {
			this.textView.setText(textResId);
		}
	}
	public void setText(String text) {
		if(this.textView!=null) {
			this.textView.setText(text);
		}
	}
	public void setTextColor(int color) {
		if(this.textView!=null) {
			this.textView.setTextColor(color);
		}
	}


	public T getImageView() {
		return this.imageView;
	}

	/* (non-Javadoc)
	 * @see android.view.View#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility) {
		// The children get the same visibility as the layout, so a later rebuild or direct access
		// finds them in step with it.
		super.setVisibility(visibility);
		if(this.imageView!=null) {
			this.imageView.setVisibility(visibility);
		}
		if(this.textView!=null) {
			this.textView.setVisibility(visibility);
		}
	}
	
	
	
}
