/*
 * Wraps ArrayAdapter so that every row goes through a single final getView that first asks the
 * overridable ollGetView for the row view, then, unless ollHasCustomClickListeners says otherwise,
 * styles its background ripple from ollIsEnabled. Subclasses choose the row view, its enabled
 * state and whether to opt out of the styling through these three hooks. isEnabled and
 * areAllItemsEnabled are final and always return true, so the ListView treats every row as enabled
 * and a disabled row is only shown by a transparent ripple and a cleared click listener.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

import java.util.List;

public class OLLArrayAdapter<T> extends ArrayAdapter<T> {

    public OLLArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    protected OLLArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    protected OLLArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    protected OLLArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public OLLArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public OLLArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    /**
     * Final and always true so subclasses cannot mark rows disabled through the ListView;
     * ollIsEnabled is the hook for that instead.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        // All items enabled regardless
        return true;
    }

    /**
     * Builds the row view; subclasses override this instead of getView
     */
    @NonNull
    public View ollGetView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Returning false makes getView give the row a transparent ripple and set its click listener
     * to null.
     */
    protected boolean ollIsEnabled(int position) {
        // By default enabled
        return true;
    }

    /**
     * Returning true skips all of getView's background and click-listener changes for that
     * position, leaving the view as ollGetView built it.
     */
    protected boolean ollHasCustomClickListeners(int position) {
        // By default no custom click listeners
        return false;
    }

    @NonNull
    @Override
    public final View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The row view is used as returned; the code below calls getBackground on it, so
        // ollGetView must not return null.
        View view = this.ollGetView(position, convertView, parent);

        if (!this.ollHasCustomClickListeners(position)) {
            // Determine the appropriate item state
            boolean enabled = this.ollIsEnabled(position);

            Drawable d = view.getBackground();
            // Cases traced: enabled with no background or a foreign one gets a new square
            // drawable; enabled with an OLLRFBGDrawable reuses it; disabled with no background
            // gets a new drawable; disabled with an OLLRFBGDrawable reuses it; disabled with any
            // other background goes to the else branch untouched.
            if (enabled || d == null || d instanceof OLLRFBGDrawable) {
                // CHECKSTYLE IGNORE RightCurly FOR NEXT 12 LINES
                OLLRFBGDrawable rfbgDrawable =
                        (OLLRFBGDrawable) (
                                d == null || (enabled && !(d instanceof OLLRFBGDrawable)) ?
                                        OLLRFBGDrawable.createSquareLightBgNoBorder(view) :
                                        d
                        );

                if (enabled) {
                    // Grey pressed ripple colour
                    rfbgDrawable.setRippleColor(Color.DKGRAY);
                }
                else {
                    // No pressed ripple colour
                    rfbgDrawable.setRippleColor(0x00000000);
                    view.setOnClickListener(null);
                }
            }
            else {
                // Disabled item with a custom background: only remove the click listener
                view.setOnClickListener(null);
            }
        }

        return view;
    }

    /**
     * Final and always true for any position, matching areAllItemsEnabled.
     */
    @Override
    public final boolean isEnabled(int position) {
        // All items enabled regardless
        return true;
    }

}
