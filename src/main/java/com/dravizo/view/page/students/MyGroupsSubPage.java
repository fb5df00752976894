package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

class MyGroupsSubPage extends AbstractSubPage {
    
    private AbstractFeedArrayAdapter<SocialGroup> groupsListAdapter;
    
    MyGroupsSubPage(@NonNull MainView mainView) {
        super(mainView);
    }
    
    /* ************************************************************************
     * getters / setters
     * ************************************************************************ */
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_GROUPS;
    }
    
    
    /* ************************************************************************
     * Abstract methods implementation
     * ************************************************************************ */
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_my_groups;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.my_groups;
    }
    
    @Override
    protected void initComponents(View rootView) {
        
        ListView groupsListView = (ListView)rootView.findViewById(R.id.subpage_my_groups_listview);
        this.groupsListAdapter = this.createListAdapter(groupsListView);
        groupsListView.setAdapter(this.groupsListAdapter);
        groupsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parentView, View itemView, int position, long id, OLLAUIActionListenerCallback actionListenerCallback) {
                Object tag = groupsListView.getItemAtPosition(position);
                if ((tag != null) && (tag instanceof SocialGroup)) {
                    final SocialGroup group = (SocialGroup)tag;
                    // group type 1 is a school course group
                    if (group.group_type == 1) {
                        MyGroupsSubPage.this.openPage(new SchoolCourseSubPage(MyGroupsSubPage.this.mainView, SchoolCourseSubPage.TAB_ID_DETAILS, group.related_obj_id));
                    } else {
                        MyGroupsSubPage.this.openPage(new SocialGroupFeedSubPage(MyGroupsSubPage.this.mainView, group));
                    }
                    actionListenerCallback.onUIActionCompleted(group.id); 
                }
            }
        });
        
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
                MyGroupsSubPage.this.refreshUI();
            }
        });
        
        this.controller.getNewContentCounterViewsController().startUpdateSocialGroups(new Callback<Void>() {
            @Override
            public void result(@Nullable Void result) {
                MyGroupsSubPage.this.refreshUI();
            }
        });
    }
    
    /**
     * Refresh all displayed data
     */
    @Override
    public void refreshUI() {
        this.groupsListAdapter.refreshMostRecent();
    }
    
    @NonNull
    private AbstractFeedArrayAdapter<SocialGroup> createListAdapter(ListView listView) {

        return new AbstractFeedArrayAdapter<SocialGroup>(this.controller.getMainActivity(), listView) {
            
            @Override
            protected int getObjectId(SocialGroup socialGroup) {
                return socialGroup.id;
            }
            
            @Override
            protected int getListRefreshMostRecentItemCount() {
                return Integer.MAX_VALUE;
            }
            
            @Override
            protected void refreshQuery(int numberOfRows, int numberOfItemsPerRequest, Runnable successRunnable, Runnable errorRunnable) {
                
                List<SocialGroup> groupList = new ArrayList<SocialGroup>();
                for (SocialGroup socialGroup : MyGroupsSubPage.this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList()) {
                    // school course groups (type 1) are not listed here
                    if (socialGroup.group_type != 1) {
                        groupList.add(socialGroup);
                    }
                }
                this.queryResult(numberOfRows, numberOfItemsPerRequest, successRunnable, errorRunnable, groupList);
            }
            
            @Override
            protected View createView(int position, SocialGroup object, ViewGroup parent, View rowView) {
                
                @SuppressWarnings("null")
                SocialGroup socialGroup = this.getItem(position);
                assert socialGroup != null;
                
                AndroidImageLoaderUtils.OLLLoadableImage icon = Utils.isStringNullOrEmpty(socialGroup.image_url) ? new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_my_groups) : new AndroidImageLoaderUtils.OLLLoadableImage(socialGroup.image_url);
                String hintText = null;
                AndroidImageLoaderUtils.OLLLoadableImage hintIcon = null;
                if (socialGroup.num_unread_threads > 0) {
                    hintText = AndroidUtils.getUnreadCounter2DigitStrings(socialGroup.num_unread_threads);
                    hintIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.red_circle_background);
                }
                
                SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
                        .setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW_SIDE_HINT)
                        .setIconSize(32)
                        .setIconBackgroundOutline(false)
                        .setIcon(icon)
                        .setHintIcon(hintIcon)
                        .setHintText(hintText)
                        .setTitle(socialGroup.name);
                
                return OLLListElementDisplay.getViewForListAdapter(MyGroupsSubPage.this.controller, rowView, parent, builder);
            }
            
            @Override
            protected View getEmptyStateFooterView() {
                return this.createFooterView(MyGroupsSubPage.this.controller.getMainActivity(),
                        R.drawable.my_profile_groups,
                        MyGroupsSubPage.this.controller.getMainActivity().getString(R.string.my_groups_empty_placeholder_text),
                        MyGroupsSubPage.this.controller.getMainActivity().getString(R.string.browse_groups),
                        new OLLAOnClickListener(OLLAAppAction.BROWSE_GROUPS) {
                            @Override
                            public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
                                MyGroupsSubPage.this.openPage(new StoreListSubPage(MyGroupsSubPage.this.mainView, Integer.valueOf(0)));
                                actionListenerCallback.onUIActionCompleted();
                            }
                        });
            }
        };
    }
}
