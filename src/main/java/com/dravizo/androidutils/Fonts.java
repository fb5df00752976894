/*
 * Holds two lazily created sans-serif typefaces, regular and bold. It applies them to text views
 * either by walking a built view tree or by hooking a cloned layout inflater, so text views get
 * the font as they are created. The inflater path checks the static defaultFontOverridden flag at
 * each view creation. overrideDefaultFont and restoreDefaultFont therefore affect later inflations
 * only, never views already built. init loads the faces and turns the override on.
 */
package com.dravizo.androidutils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's fonts and their use as the default font of the text views inflated through the
 * app's layout inflater. The app bundles no Lato font file, so the Lato faces are the platform's
 * sans-serif family.
 */
public class Fonts {
	
	@Nullable
	private static Typeface latoRegular = null;
	@Nullable
	private static Typeface latoBold = null;
	
	/**
	 * While true, text views inflated through {@link #createClonedLayoutInflater} get the app
	 * fonts instead of the platform default
	 */
	private static boolean defaultFontOverridden = false;
	
	/**
	 * Loads the fonts and makes them the default of inflated text views
	 * @param context
	 */
	public static void init(@NonNull Context context) {
		loadFonts();
		overrideDefaultFont();
	}
	
	private static synchronized void loadFonts() {
		// Both faces are created together under the class lock, so a non-null latoRegular also
		// means latoBold is set.
		if (latoRegular == null) {
			latoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
			latoBold = Typeface.create("sans-serif", Typeface.BOLD);
		}
	}
	
	@NonNull
	public static Typeface getLatoRegular(@NonNull Context context) {
		loadFonts();
		// loadFonts runs first, so the result is never null even if init was never called.
		return latoRegular;
	}
	
	@NonNull
	public static Typeface getLatoBold(@NonNull Context context) {
		loadFonts();
		return latoBold;
	}
	
	/**
	 * Inflated text views get the app fonts from now on
	 */
	public static void overrideDefaultFont() {
		defaultFontOverridden = true;
	}
	
	/**
	 * Inflated text views keep the platform default font from now on
	 */
	public static void restoreDefaultFont() {
		defaultFontOverridden = false;
	}
	
	/**
	 * Gives the text view the app font of its style: bold text gets the bold face, any other text
	 * the regular one.
	 */
	private static void applyFont(@NonNull Context context, @NonNull TextView textView) {
		Typeface current = textView.getTypeface();
		// An italic face reads as not bold and so gets the regular face; a bold italic one gets
		// the bold face.
		boolean bold = current != null && current.isBold();
		textView.setTypeface(bold ? getLatoBold(context) : getLatoRegular(context));
	}
	
	/**
	 * Applies the app fonts to every text view of the tree
	 * @param context
	 * @param view the root of the tree
	 */
	public static void applyFontsToViewRec(@NonNull Context context, @Nullable View view) {
		// Subclasses such as Button match this first branch. Recursion only descends through
		// ViewGroups.
		if (view instanceof TextView) {
			applyFont(context, (TextView) view);
		}
		else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyFontsToViewRec(context, viewGroup.getChildAt(i));
			}
		}
	}
	
	/**
	 * Creates a copy of the inflater whose text views get the app fonts while the default font is
	 * overridden. The views are still created by the inflater's own factory (e.g. the AppCompat
	 * one); views no factory creates keep their font.
	 * @param context
	 * @param inflater
	 * @return the new inflater
	 */
	@NonNull
	public static LayoutInflater createClonedLayoutInflater(@NonNull final Context context, @NonNull LayoutInflater inflater) {
		// Read from the source inflater before cloning, so the new factory can hand view creation
		// back to it.
		final LayoutInflater.Factory2 sourceFactory = inflater.getFactory2();
		LayoutInflater clonedInflater = inflater.cloneInContext(context);
		clonedInflater.setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
				// Without a source factory the result is null, which leaves the inflater to create
				// the view itself, with no font applied.
				View view = (sourceFactory == null) ? null : sourceFactory.onCreateView(parent, name, viewContext, attrs);
				// The flag is read at creation time, not when the inflater was cloned.
				if (defaultFontOverridden && view instanceof TextView) {
					applyFont(context, (TextView) view);
				}
				return view;
			}
			
			@Override
			public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
				// The parentless variant delegates with a null parent so both entry points share
				// the font logic.
				return this.onCreateView(null, name, viewContext, attrs);
			}
		});
		return clonedInflater;
	}
	
}
