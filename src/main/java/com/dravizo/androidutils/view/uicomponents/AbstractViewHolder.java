package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Holder for list rows: the root view is tagged with its holder so a recycled view can return it.
 */
public abstract class AbstractViewHolder<C, T> {
	
	@NonNull
	public final View rootView;
	
	/**
	 * Constructor
	 * @param context
	 * @param parent
	 */
	public AbstractViewHolder(C context, ViewGroup parent) {		
		this.rootView = this.inflateView(context, parent);
		// getViewHolder reads this tag back from convertView, so subclasses must not overwrite it.
		this.rootView.setTag(this);
	}

	/**
	 * @return the layout resource id
	 */
	protected abstract int getLayoutResId();
	
	/**
	 * @param context
	 * @param parent
	 * @return the inflated view
	 */
	@NonNull
	protected abstract View inflateView(C context, ViewGroup parent);
	
	/**
	 * @param content
	 */
	protected abstract void setViewHolderContent(T content);
	
	/**
	 * 
	 * @param viewHolderClass
	 * @param context
	 * @param parent
	 * @param convertView
	 * @param content
	 * @return the root view of the (new or recycled) view holder
	 */
	protected static <C, T, V extends AbstractViewHolder<C, T>> View getViewHolderRootView(Class<V> viewHolderClass, C context, ViewGroup parent, View convertView, T content) {
		// Throws NullPointerException when getViewHolder returns null.
		AbstractViewHolder<C, T> viewHolder = getViewHolder(viewHolderClass, context, parent, convertView, content);
		return viewHolder.rootView;
	}
	
	/**
	 * 
	 * @param viewHolderClass
	 * @param context
	 * @param parent
	 * @param convertView
	 * @param content
	 * @return the view holder, or null if it could not be created
	 */
	@SuppressWarnings("unchecked")
	protected static <C, T, V extends AbstractViewHolder<C, T>> V getViewHolder(Class<V> viewHolderClass, C context, ViewGroup parent, View convertView, T content) {
		// Any failure while creating the holder, including a missing constructor, is printed and
		// gives null.
		V viewHolder = null;
		if(convertView == null) {
			//Create and init ViewHolder
			try {
				//Create new instance of ViewHolder subclass
				Constructor<?>[] possibleConstructors = viewHolderClass.getConstructors();
				Constructor<?> viewAdapterConstructor = null;
				
				// Picks the first public two-argument constructor that accepts the context's
				// runtime class and a ViewGroup.
				for (Constructor<?> constructor : possibleConstructors) {
					Class<?>[] parameterTypes = constructor.getParameterTypes();
					if (parameterTypes.length == 2) {
						if (parameterTypes[0].isAssignableFrom(context.getClass())
								&& parameterTypes[1].isAssignableFrom(ViewGroup.class)) {
							viewAdapterConstructor = constructor;
							break;
						}
					}
				}
				
				// Assertions are usually disabled on Android; a missing constructor then fails at
				// newInstance and is caught below.
				assert viewAdapterConstructor != null;
				
				viewHolder = (V) viewAdapterConstructor.newInstance(context, parent);
				
				//Set ViewHolder content
				viewHolder.setViewHolderContent(content);
				
			}catch(Throwable t) {
				t.printStackTrace();
				viewHolder = null;
			}
		}else {
			//Get existing ViewHolder and update content
			viewHolder = (V) convertView.getTag();
			//Set ViewHolder content
			viewHolder.setViewHolderContent(content);
		}
		// A recycled convertView must carry a holder of this class in its tag, or the cast fails.
		return viewHolder;
	}
	
}
