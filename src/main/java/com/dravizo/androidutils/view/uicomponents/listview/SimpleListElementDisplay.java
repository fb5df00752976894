/*
 * Inflates, caches and fills list rows made of an optional icon with hint overlay, a title and two
 * descriptions, for use inside a list adapter's getView. A caller fills an SLEDParams.Builder and
 * passes it to getViewForListAdapter, which inflates the chosen RowLayout only when there is no
 * view to recycle, keeps a SimpleListElementViewHolder in the view's tag, and then sets every
 * optional part to shown or hidden from the builder. The view-holder variants return that tag so
 * callers can adjust the views themselves, and a separate title layout has its own holder.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.utils.Utils;

/**
 * Displays an element in a list,<br>
 * with an optional image along with a title, short description and long description
 */
public class SimpleListElementDisplay {

    /**
     * Icon sizes in dp; getViewForListAdapter converts the chosen value with dipToPixels and uses
     * it for both width and height.
     */
    public static final int ICON_SIZE_TINY = 24;
    public static final int ICON_SIZE_SMALL = 32;
    public static final int ICON_SIZE_MEDIUM = 48;
    public static final int ICON_SIZE_BIG = 64;

    /**
     * Immutable set of row values made by Builder.build; getViewForListAdapter reads the Builder
     * directly rather than this class.
     */
    public static final class SLEDParams {

        @NonNull public final RowLayout layout;

        final int iconSize;
        final boolean iconBackgroundOutline;
        @Nullable public final OLLLoadableImage icon;

        @Nullable final OLLLoadableImage hintIcon;
        @Nullable final String hintText;

        @Nullable public final String title;
        @Nullable final String shortDescription;
        @Nullable final String longDescription;

        private SLEDParams(
                @NonNull RowLayout layout,
                int iconSize,
                boolean iconBackgroundOutline,
                @Nullable OLLLoadableImage icon,
                @Nullable OLLLoadableImage hintIcon,
                @Nullable String hintText,
                @Nullable String title,
                @Nullable String shortDescription,
                @Nullable String longDescription
        ) {
            this.layout = layout;
            this.iconSize = iconSize;
            this.iconBackgroundOutline = iconBackgroundOutline;
            this.icon = icon;
            this.hintIcon = hintIcon;
            this.hintText = hintText;
            this.title = title;
            this.shortDescription = shortDescription;
            this.longDescription = longDescription;
        }

        public static final class Builder {

            /**
             * Defaults when a setter is not called: VERY_BIG_ROW layout, ICON_SIZE_BIG and an
             * outlined icon background; every text and image field starts null.
             */
            @NonNull public RowLayout layout = RowLayout.VERY_BIG_ROW;

            int iconSize =  ICON_SIZE_BIG;
            boolean iconBackgroundOutline = true;
            @Nullable public OLLLoadableImage icon;

            @Nullable OLLLoadableImage hintIcon;
            @Nullable String hintText;

            @Nullable public String title;
            @Nullable String shortDescription;
            @Nullable String longDescription;

            /**
             * Copies the current builder values, so later setter calls do not change an SLEDParams
             * already built.
             */
            public SLEDParams build() {
                return new SLEDParams(layout, iconSize, iconBackgroundOutline, icon, hintIcon, hintText, title, shortDescription, longDescription);
            }

            public Builder setLayout(@NonNull RowLayout layout) {
                this.layout = layout;
                return this;
            }

            public Builder setIconSize(int iconSize) {
                this.iconSize = iconSize;
                return this;
            }

            public Builder setIconBackgroundOutline(boolean iconBackgroundOutline) {
                this.iconBackgroundOutline = iconBackgroundOutline;
                return this;
            }

            public Builder setIcon(@Nullable OLLLoadableImage icon) {
                this.icon = icon;
                return this;
            }

            public Builder setHintIcon(@Nullable OLLLoadableImage hintIcon) {
                this.hintIcon = hintIcon;
                return this;
            }

            public Builder setHintText(@Nullable String hintText) {
                this.hintText = hintText;
                return this;
            }

            public Builder setTitle(@Nullable String title) {
                this.title = title;
                return this;
            }

            public Builder setShortDescription(@Nullable String shortDescription) {
                this.shortDescription = shortDescription;
                return this;
            }

            public Builder setLongDescription(@Nullable String longDescription) {
                this.longDescription = longDescription;
                return this;
            }
        }

    }

    /**
     * A null convertView inflates the builder's layout, or VERY_BIG_ROW when the builder is null,
     * and attaches a new holder as the tag; a non-null convertView is reused. With a null builder
     * the row is returned unfilled.
     */
    public static View getViewForListAdapter(Activity activity, View convertView, ViewGroup parent, SLEDParams.Builder _builder) {
        SimpleListElementViewHolder holder;
        View rowView;
        if (convertView == null) {
            int layoutResId = (_builder == null ? RowLayout.VERY_BIG_ROW.layoutResId : _builder.layout.layoutResId);
            rowView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder = new SimpleListElementViewHolder(rowView);
            rowView.setTag(holder);
        }
        else {
            // A recycled view keeps the layout it was first inflated with, so a builder asking for
            // another RowLayout does not change it; its tag must already be a
            // SimpleListElementViewHolder, or the cast below fails.
            rowView = convertView;
        }

        if (_builder != null) {
            holder = (SimpleListElementViewHolder) rowView.getTag();

            int leftPadding;
            // Without an icon the image area is hidden, its drawable cleared and the text starts
            // at 16 dp from the left; with an icon the text sits 4 dp from it.
            if (_builder.icon == null) {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(null);
                leftPadding = 16;
            }
            else {
                if (_builder.iconBackgroundOutline) {
                    holder.imageViewBackground.setBackgroundResource(R.drawable.transparent_background_with_gray_border);
                }
                else {
                    holder.imageViewBackground.setBackgroundColor(0);
                }
                leftPadding = 4;
                holder.imageContainer.setVisibility(View.VISIBLE);
                // For example ICON_SIZE_MEDIUM gives dipToPixels(activity, 48) for both width and
                // height, making a square image; if the view has no layout params its size is left
                // as is.
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                if (params != null) {
                    params.width = params.height = (int) AndroidUtils.dipToPixels(activity, _builder.iconSize);
                    holder.imageView.setLayoutParams(params);
                }
                holder.imageView.setImage(_builder.icon);
            }

            // Top padding is 0 dp when both descriptions are null or empty and 5 dp otherwise;
            // right is 16 dp and bottom 0. A title-only row without an icon gets padding 16, 0,
            // 16, 0 in dp. An empty but non-null description still shows its TextView below, yet
            // gives no top padding here.
            int topPadding = (Utils.isStringNullOrEmpty(_builder.shortDescription) && Utils.isStringNullOrEmpty(_builder.longDescription) ? 0 : 5);
            holder.textContainer.setPadding((int) AndroidUtils.dipToPixels(activity, leftPadding), (int) AndroidUtils.dipToPixels(activity, topPadding), (int) AndroidUtils.dipToPixels(activity, 16), (int) AndroidUtils.dipToPixels(activity, 0));


            // Display the hint overlay if the hint icon is not null
            if (_builder.hintIcon == null) {
                // Every optional view is set to either GONE or VISIBLE on each bind, so a recycled
                // row never keeps the previous row's visibility.
                holder.imageHintBackgroundView.setVisibility(View.GONE);
            }
            else {
                holder.imageHintBackgroundView.setVisibility(View.VISIBLE);
            }
            // Called whether or not hintIcon is null, after the visibility has been set.
            AndroidImageLoaderUtils.loadImageIntoImageView(activity, holder.imageHintBackgroundView, _builder.hintIcon);

            if (_builder.hintText == null) {
                holder.imageHintTextView.setVisibility(View.GONE);
            }
            else {
                holder.imageHintTextView.setVisibility(View.VISIBLE);
                holder.imageHintTextView.setText(_builder.hintText);
            }

            // Only null hides a text view; an empty string keeps it visible with no text.
            if (_builder.title == null) {
                holder.titleTextView.setVisibility(View.GONE);
            }
            else {
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(_builder.title);
            }

            if (_builder.shortDescription == null) {
                holder.shortDescriptionTextView.setVisibility(View.GONE);
            }
            else {
                holder.shortDescriptionTextView.setVisibility(View.VISIBLE);
                holder.shortDescriptionTextView.setText(_builder.shortDescription);
            }

            if (_builder.longDescription == null) {
                holder.longDescriptionTextView.setVisibility(View.GONE);
            }
            else {
                holder.longDescriptionTextView.setVisibility(View.VISIBLE);
                holder.longDescriptionTextView.setText(_builder.longDescription);
            }

        }


        return rowView;
    }

    /**
     * Passes a null builder, so the row is only inflated or reused and the caller fills the
     * holder's views itself.
     */
    public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, View convertView, ViewGroup parent) {
        return SimpleListElementDisplay.getViewHolderForListAdapter(activity, convertView, parent, null);
    }

    public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, View convertView, ViewGroup parent, SLEDParams.Builder _builder) {
        // Returns the holder stored in the tag by the inflation branch of getViewForListAdapter.
        return (SimpleListElementViewHolder) SimpleListElementDisplay.getViewForListAdapter(activity, convertView, parent, _builder).getTag();
    }

    /**
     * Same recycling pattern for the title layout: inflate and tag only when convertView is null,
     * otherwise the reused view's tag must be a SimpleListTitleViewHolder.
     */
    public static SimpleListTitleViewHolder getTitleViewHolderForListAdapter(Activity a, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = a.getLayoutInflater().inflate(R.layout.component_simple_list_title_display, parent, false);
            rowView.setTag(new SimpleListTitleViewHolder(rowView));
        }
        return (SimpleListTitleViewHolder) rowView.getTag();
    }

    /////////////////////////
    ////    Layouts
    ////

    public static enum RowLayout {

        VERY_BIG_ROW(R.layout.component_simple_list_element_display_very_big),
        VERY_BIG_ROW_ROUND(R.layout.component_simple_list_element_display_very_big_round),

        BIG_ROW(R.layout.component_simple_list_element_display_big),
        BIG_ROW_ROUND(R.layout.component_simple_list_element_display_big_round),
        BIG_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_big_side_hint),
        BIG_ROW_ROUND_SIDE_HINT(R.layout.component_simple_list_element_display_big_round_side_hint),

        MEDIUM_ROW(R.layout.component_simple_list_element_display_medium),
        MEDIUM_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_medium_side_hint),

        SMALL_ROW(R.layout.component_simple_list_element_display_small),

        ;

        /**
         * Layout inflated for new rows; each layout must contain the ids
         * SimpleListElementViewHolder looks up, since missing views are left null and binding
         * would then fail.
         */
        public final int layoutResId;

        private RowLayout(int layoutResId) {
            this.layoutResId = layoutResId;
        }
    }

    ///////////////////////////////
    ////    View Holders
    ////

    public static final class SimpleListElementViewHolder {

        public final View rootView;
        public final View imageContainer;
        final View imageViewBackground;
        public final AbstractWebImageView imageView;
        final ViewWithFlatScaledBackground imageHintBackgroundView;
        public final TextView imageHintTextView;
        final View textContainer;
        public final TextView titleTextView;
        public final TextView shortDescriptionTextView;
        public final TextView longDescriptionTextView;

        /**
         * Looks up every child view once so recycled rows skip the searches; the casts require the
         * layout to use the matching view types for these ids.
         */
        public SimpleListElementViewHolder(View rootView) {
            this.rootView = rootView;
            this.imageContainer = this.rootView.findViewById(R.id.component_simple_list_element_image_container);
            this.imageViewBackground = this.rootView.findViewById(R.id.component_simple_list_element_imageview_background);
            this.imageView = (AbstractWebImageView) this.rootView.findViewById(R.id.component_simple_list_element_imageview);
            this.imageHintBackgroundView = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_simple_list_element_image_hint_background_view);
            this.imageHintTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_image_hint_textview);
            this.textContainer = this.rootView.findViewById(R.id.component_simple_list_element_text_container);
            this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_title_textview);
            this.shortDescriptionTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_short_description_textview);
            this.longDescriptionTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_long_description_textview);
        }
    }

    public static final class SimpleListTitleViewHolder {

        public final View rootView;

        public final TextView titleTextView;
        public final TextView actionButton;

        /**
         * Uses the same title id as the element rows, plus the action button id.
         */
        SimpleListTitleViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_title_textview);
            this.actionButton = (TextView) this.rootView.findViewById(R.id.component_simple_list_element_title_action_button);
        }
    }

}
