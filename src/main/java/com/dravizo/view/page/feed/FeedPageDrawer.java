package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLDrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to handle all the drawer rely to the {@link FeedPage}
 *
 */
class FeedPageDrawer {

    /**
     * The controller gives access to the main activity, the model and resources for the life of
     * the drawer.
     */
    @NonNull
    private final OLLController controller;

    /**
     * The page owns the campus feed UI that holds the selected category, and it registers the
     * model listener.
     */
    @NonNull
    private final FeedPage feedPage;


    /**
     * The {@link OLLDrawerLayout} for the feed channels
     */
    @NonNull
    private final OLLDrawerLayout feedPageDrawer;

    /**
     * The {@link ListView} of social post categories shown on the drawer
     */
    @NonNull
    private final ListView feedPageDrawerListView;


    /**
     * The adapter of the {@link #feedPageDrawerListView} list
     */
    @NonNull
    private final OLLArrayAdapter<Object> socialPostCategoriesListAdapter;

    /**
     * List of campus feed post categories
     */
    @NonNull
    private final List<SocialPostCategory> currentCFPCList = new ArrayList<>();


    /**
     * containerView must contain the header drawer button, the drawer layout and its list view, or
     * the casts and calls below fail.
     */
    FeedPageDrawer(final @NonNull OLLController controller, final @NonNull FeedPage feedPage, final @NonNull View containerView) {

        this.controller = controller;
        this.feedPage = feedPage;


        // Get views from the header
        final OLLIconButton headerDrawerButton = (OLLIconButton) containerView.findViewById(R.id.header_drawer_button);

        // The drawer to list the channels
        this.feedPageDrawer = (OLLDrawerLayout) containerView.findViewById(R.id.page_feed_drawer);

        // List view to show the channels
        this.feedPageDrawerListView = (ListView) containerView.findViewById(R.id.page_feed_drawer_listview);


        // Set the icon
        headerDrawerButton.getIconImageView().setImageDrawable(this.feedPageDrawer.getAssociatedDrawerDrawable());

        // Force no list divider to make it looks good with transparent drawable backgrounds
        this.feedPageDrawerListView.setDivider(null);
        // Both the divider and its height are cleared, so no gap is left between rows.
        this.feedPageDrawerListView.setDividerHeight(0);

        // Set background color of drawer
        this.feedPageDrawerListView.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.feed_unselected_channel_background));


        // Create list adapter
        this.socialPostCategoriesListAdapter = this.createCategoriesListAdapter();

        // Set adapter to list view
        this.feedPageDrawerListView.setAdapter(this.socialPostCategoriesListAdapter);

        // Set on item click listener for the campus feed post categories
        this.feedPageDrawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.FEED_CHANNEL_CLICK) {
            // getItemAtPosition gives null for the first row, so spc == null selects "All
            // Channels" and sends a null id to analytics.
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View itemClickedView, int position, long itemId, final OLLAUIActionListenerCallback actionListenerCallback) {
                // Get category selected
                final SocialPostCategory spc = (SocialPostCategory) FeedPageDrawer.this.feedPageDrawerListView.getItemAtPosition(position);
                // Tell the ui we selected a category
                feedPage.getCampusFeedUI().setCurrentlySelectedSocialPostCategory(spc);
                // Tell the analytics which post category was clicked
                actionListenerCallback.onUIActionCompleted(spc == null ? null : Integer.valueOf(spc.id));

                // close the drawer
                FeedPageDrawer.this.feedPageDrawer.closeDrawer(Gravity.LEFT);
            }
        });

        // Set a listener to open or close the drawer
        headerDrawerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_DRAWER) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback actionListenerCallback) {
                // If the drawer is opened
                if (FeedPageDrawer.this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
                    // Close it
                    FeedPageDrawer.this.feedPageDrawer.closeDrawer(Gravity.LEFT);
                }
                else {
                    // Open it
                    FeedPageDrawer.this.feedPageDrawer.openDrawer(Gravity.LEFT);
                }
            }
        });


        // Set a listener on the model so the channels are updated when the model notifies us
        feedPage.addModelListener(new OLLModelAdapter() {

            // This may run on any thread; refreshDrawerListContent moves the work onto the UI
            // thread.
            @Override
            public void campusFeedPostCategoriesChanged() {
                // If the list of channels is changed on the model
                // Rendresh the list content
                FeedPageDrawer.this.refreshDrawerListContent();
            }

        });

        // Refresh drawer list content to force it to load the current drawer state
        this.refreshDrawerListContent();
    }


    /**
     * @return A new {@link OLLArrayAdapter} to show the channels
     */
    @NonNull
    private OLLArrayAdapter<Object> createCategoriesListAdapter() {
        // Rows are built entirely in ollGetView, so the simple_list_item_1 layout is only the
        // adapter's base resource; position 0 holds null for "All Channels" and every later
        // position holds a SocialPostCategory in model order.
        return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {

                // Get data to display
                // Null category means the top "All Channels" category
                final SocialPostCategory category = (SocialPostCategory) this.getItem(position);
                // The selection is read from the feed UI on every bind, so a changed selection
                // shows only after the list is redrawn.
                final SocialPostCategory currentSelectedCategory = FeedPageDrawer.this.feedPage.getCampusFeedUI().getCurrentlySelectedSocialPostCategory();

                // To know if selected
                boolean isSelected = false;

                // Try to figure out icon and if selected
                final AndroidImageLoaderUtils.OLLLoadableImage categoryIcon;
                if (category == null) { // Selected category null => the top "All posts" category

                    // Update if selected when currently selected category is null
                    isSelected = currentSelectedCategory == null;

                    // Set icon
                    categoryIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_all);
                }
                else {
                    // Categories are matched by id rather than by reference, because the model may
                    // hand back new objects for the same category after a refresh.
                    isSelected = (currentSelectedCategory != null && currentSelectedCategory.id == category.id);

                    // Try to extract url
                    if (Utils.isStringNullOrEmpty(category.icon_url)) {
                        // Set default icon if no custom icon specified
                        categoryIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_generalcategory);
                    }
                    else {
                        // Set custom icon
                        categoryIcon = new AndroidImageLoaderUtils.OLLLoadableImage(category.icon_url);
                    }
                }

                // Try to get texts
                final String title = category == null ? FeedPageDrawer.this.controller.getMainActivity().getString(R.string.all_channels) : category.name;
                final String hintText;

                // To count unread if category is null
                int unreadCount = 0;

                // The "All Channels" row shows the sum of every category's unread count, for
                // example 3 + 0 + 12 = 15; it sums currentCFPCList, which only
                // refreshDrawerListContentRun fills.
                if (category == null) {
                    for (SocialPostCategory nextCategory : FeedPageDrawer.this.currentCFPCList) {
                        unreadCount += nextCategory.user_num_unread;
                    }
                }
                else {
                    unreadCount = category.user_num_unread;
                }

                // Set the hint text
                if (unreadCount <= 0) {
                    // Do not show it to 0 or less
                    hintText = null;
                }
                else {
                    // Generate unread counter
                    hintText = AndroidUtils.getUnreadCounter3DigitStrings(unreadCount);
                }


                // Build SLED params
                final SimpleListElementDisplay.SLEDParams.Builder sledParams = new SimpleListElementDisplay.SLEDParams.Builder()
                        .setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT)
                        .setIconSize(24)
                        .setIconBackgroundOutline(false)
                        .setIcon(categoryIcon)
                        .setHintText(hintText)
                        .setTitle(title);


                // Generate sled holder
                final SimpleListElementDisplay.SimpleListElementViewHolder holder = OLLListElementDisplay.getViewHolderForListAdapter(FeedPageDrawer.this.controller, convertView, parent, sledParams);

                // Show 2 lines
                holder.titleTextView.setSingleLine(false);
                // Together with setSingleLine(false), long channel names wrap to two lines and end
                // with an ellipsis, and a recycled row gets the same settings again.
                holder.titleTextView.setMaxLines(2);
                holder.titleTextView.setEllipsize(TextUtils.TruncateAt.END);

                // Set hint text color
                holder.imageHintTextView.setTextColor(AndroidUtils.getColor(FeedPageDrawer.this.controller.getMainActivity(), R.color.gray));

                //  Set the background
                View row = holder.rootView;

                // A new background drawable is made for each bind, so a recycled row never keeps
                // the selected color of the row it last showed.
                final OLLRFBGDrawable bgDrawableToSet = OLLRFBGDrawable.createSquareLightBgNoBorder(row);

                if (isSelected) {
                    bgDrawableToSet.setBackgroundColor(AndroidUtils.getColor(FeedPageDrawer.this.controller.getMainActivity(), R.color.feed_selected_channel_background));
                }
                else {
                    bgDrawableToSet.setBackgroundColor(AndroidUtils.getColor(FeedPageDrawer.this.controller.getMainActivity(), R.color.feed_unselected_channel_background));
                }

                // Set background to row
                AndroidUtils.setBackgroundDrawable(row, bgDrawableToSet);

                return row;
            }
        };
    }

    /**
     * Refreshes the content of the content list
     */
    private void refreshDrawerListContent() {
        // Model listeners may be called off the UI thread, and the adapter and list may only be
        // changed on the UI thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeedPageDrawer.this.refreshDrawerListContentRun();
            }
        });
    }

    /**
     * Refresh the drawer list content
     * Should be ran on UI Thread
     */
    private void refreshDrawerListContentRun() {
        // Clear list
        this.currentCFPCList.clear();

        // Re fill the list with new items
        this.currentCFPCList.addAll(this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories());

        // Clear the values of the adapter
        this.socialPostCategoriesListAdapter.clear();

        // Re add the top null element => All channels
        this.socialPostCategoriesListAdapter.add(null);

        // Add all the elements of the CampusFeedPostCategories list
        for (SocialPostCategory category : this.currentCFPCList) {
            // Categories go in after the null entry, so list position n shows currentCFPCList item
            // n - 1.
            this.socialPostCategoriesListAdapter.add(category);
        }

        // Notify the UI to refresh
        this.socialPostCategoriesListAdapter.notifyDataSetChanged();
    }

    /**
     * Call to try to intercept a back button action.
     * For instance, if the drawer is opened, a back button action
     * the drawer should be closed
     * 
     * @return true if the back button action is intercepted
     */
    public boolean interceptBackButtonAction() {
        // The drawer state is read before closing it, because after closeDrawer isDrawerOpen may
        // no longer report the state the back press found.
        boolean feedPageDrawerWasOpened = this.feedPageDrawer.isDrawerOpen(Gravity.LEFT);
        if (feedPageDrawerWasOpened) {
            this.feedPageDrawer.closeDrawer(Gravity.LEFT);
        }
        return feedPageDrawerWasOpened;
    }
}
