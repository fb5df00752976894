package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.utils.Utils;

/**
 * Wraps an ImageView made by the subclass and stretched to fill this layout. Web images are sized
 * to the measured view unless full quality is asked for.
 */
public abstract class AbstractWebImageView<T extends ImageView> extends RelativeLayout {
	
	final T imageView;
	
	private Runnable onSizeChangedRunnable = null;
	   
	/////////////////////////////////////////////
	
	public AbstractWebImageView(Context context) {
		super(context);
		this.imageView = this.createImageView(context, null);
		this.addView(this.imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public AbstractWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.imageView = this.createImageView(context, attrs);
		this.addView(this.imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/////////////////////////////////////////////
	
	protected abstract T createImageView(Context context, AttributeSet attrs);
	
	public T getImageView() {
		return this.imageView;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width or height means the view is not laid out yet. The deferred load waits for a
		// real size.
		if(w != 0 && h != 0) {//only if triggered and real width/height are now available
			if(this.onSizeChangedRunnable != null) {
				// The runnable is kept after it runs, so every later non-zero resize loads the
				// same url again.
				this.onSizeChangedRunnable.run();
			}	
		}
	}
	
	/////////////////////////////////////////////
	
	private void setBitmapUrl(final String url, final boolean fullQuality) {
		// A null url or full quality needs no view size, so it drops any deferred load and runs at
		// once.
		if(url == null || fullQuality) {
			this.onSizeChangedRunnable = null;
			//ignore memory constraints
			this.setBitmapUrlRun(url, fullQuality);
		} else {
			//if the view size has not been measured
			//because we don't know the best image size to load
			// 		=> load image when we know
			if(this.getWidth() == 0 || this.getHeight() == 0) {
				// Only the latest url is kept. A newer call replaces the pending one before the
				// size is known.
				this.onSizeChangedRunnable = new Runnable() {
					@Override
					public void run() {
						AbstractWebImageView.this.setBitmapUrlRun(url, false);
					}
				};
			} else {
				this.onSizeChangedRunnable = null;
				//use actual size, memory constraints
				this.setBitmapUrlRun(url, false);
			}
		}
	}
	
	
	private void setBitmapUrlRun(String url, final boolean fullQuality) {
		//clear potential old image
		this.imageView.setImageBitmap(null);
		// The image is cleared first, so a null or empty url leaves the view blank.
		if(!Utils.isStringNullOrEmpty(url)) {
			AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, url, fullQuality);
		}
	}
	
	private void setImageBitmap(Bitmap bitmap) {
		this.imageView.setImageBitmap(bitmap);
	}
	
	/////////////////////////////////////////////
	
	/**
	 * Sets the bitmap. Based on image size, might load a smaller size version
	 */
	public void setBitmapUrl(String url) {
		this.setBitmapUrl(url, false);
	}
	
	/**
	 * Sets the bitmap at highest quality (ex: doesn't use smaller versions of the picture even if screen size is smaller)
	 */
	public void setBitmapUrlFullQuality(String url) {
		this.setBitmapUrl(url, true);
	}
	
	/**
	 * Sources are checked in a fixed order: drawable, web url, resource id, bitmap. The first one
	 * present wins.
	 */
	public void setImage(@Nullable OLLLoadableImage image) {
		if(image == null) {
			//no image => clear
			this.setBitmapUrl(null);
		} else if(image.drawable != null){
			//drawable
			this.setBackgroundDrawable(image.drawable);
			// The drawable is set as this layout's background, and the inner image is cleared.
			this.setBitmapUrl(null); //clear bitmap if any
		} else if (!Utils.isStringNullOrEmpty(image.imageWebUrl)) {
			//web url
			this.setBackgroundDrawable(null);//clear drawable background
			this.setBitmapUrl(image.imageWebUrl);
		} else if (image.drawableResId != -1) {
			//int resource id
			this.setBackgroundDrawable(null);//clear drawable background
			// Setting a resource or a bitmap drops any deferred url load.
			this.onSizeChangedRunnable = null;
			this.setImageResource(image.drawableResId);
		} else if(image.bitmap != null) {
			//direct bitmap reference
			this.setBackgroundDrawable(null);//clear drawable background
			this.onSizeChangedRunnable = null;
			this.setImageBitmap(image.bitmap);
		} else {
			//no representation of image
			//clear image
			this.setBackgroundDrawable(null);//clear drawable background
			this.setBitmapUrl(null);
		}
	}
	
	/////////////////////////////////////////////
	
	public void setImageDrawable(Drawable drawable) {
    	// Failures are logged and swallowed, so a bad drawable never reaches the caller.
    	try {
    		this.imageView.setImageDrawable(drawable);
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
    }

    public void setImageResource(int resId) {
    	try {
    		AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, resId);
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
    	
    }

	
    /////////////////////////////////////////////
    
    public void setScaleType(ImageView.ScaleType scaleType){
        this.imageView.setScaleType(scaleType);
    }
	
}
