/*
 * Shows the current user's blocked users and lets the user unblock one after confirming. refreshUI
 * fetches the block list from the web service and copies it into a plain list, which is empty when
 * the response is null. It then posts refreshRun to the UI thread, which installs a fresh adapter
 * and a click listener tied to that adapter, then hides the wait view. A confirmed unblock shows
 * the wait view, sends a PUT, and calls refreshUI again whatever the result, so the list always
 * comes from a new fetch.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub Page showing the current blocked users.
 * 
 */
public class BlockListSubPage extends AbstractSubPage {
    
    /**
     * Receives a new adapter and a new item click listener on each refreshRun.
     */
    private ListView blockListView;
    
    
    /**
     * Constructor
     * 
     * @param _mainView
     */
    public BlockListSubPage(MainView _mainView) {
        super(_mainView);
    }
    
    /**
     * The given list backs the adapter, and each row is drawn by
     * OLLListElementDisplay.getViewForUser for the user at that position.
     */
    private static OLLArrayAdapter<User> createUserArrayAdapterForBlockList (OLLController _controller, List<User> _users) {
        final MainActivity af = _controller.getMainActivity();
        return new OLLArrayAdapter<User>(af, android.R.layout.simple_list_item_1, _users) {
            @Override
            @NonNull
            public View ollGetView (int position, View convertView, ViewGroup parent) {
                return OLLListElementDisplay.getViewForUser(_controller, convertView, parent, getItem(position));
            }
        };
    }
    
    
    /**
     * Refresh the UI with the provided blocked user resource result.
     * 
     * @param _blockedUsersFilteredResources
     */
    private void refreshRun (List<User> _blockedUsersFilteredResources) {
        
        // A new adapter is built on each refresh. The listener below holds this same adapter, so a
        // tapped position always maps to the data currently shown.
        final OLLArrayAdapter<User> listAdapter = createUserArrayAdapterForBlockList(this.controller, _blockedUsersFilteredResources);
        this.blockListView.setAdapter(listAdapter);
        
        this.blockListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl (AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback _callback) {
                final User user = listAdapter.getItem(position);
                // getItem can return null, in which case the tap does nothing and reports no
                // completion.
                if (user != null) {
                    
                    // Runs only if the user picks the yes option in the dialog below.
                    Runnable unblockRunnable = new Runnable() {
                        @Override
                        public void run () {
                            BlockListSubPage.this.setWaitViewVisible(true);
                            
                            BlockListSubPage.this.controller.getWebserviceAPISubController().putUserUnblock(user.id, new PutRequestCallBack<User>() {
                                @Override
                                public void requestResult (User _userPostResult, int _httpErrorCode, String _errorMessage) {
                                    // Success and failure are handled the same way: re-fetch the
                                    // list with no error dialog. The new refreshRun then hides the
                                    // wait view shown above.
                                    BlockListSubPage.this.refreshUI();
                                }
                            });
                            
                        }
                    };
                    
                    AndroidUtils.showOLLDialog(new OLLDialogParams(BlockListSubPage.this.controller.getMainActivity()).setMessage(R.string.unblock_question).setYesOptionText(R.string.yes).setNoOptionText(R.string.no)
                            .setYesActionRunnable(unblockRunnable));
                    
                    // Reports the user id to the action callback as soon as the dialog opens,
                    // before the user answers.
                    _callback.onUIActionCompleted(Integer.valueOf(user.id));
                }
            }
        });
        
        // Hides the wait view both on first load and after an unblock round trip.
        this.setWaitViewVisible(false);
        
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext () {
        return OLLAAppContext.BLOCK_LIST;
    }
    
    @Override
    public int getLayoutID () {
        return R.layout.subpage_user_profile_edit_blocklist;
    }
    
    @Override
    protected int getTitleStringResId () {
        return R.string.blocked_users;
    }
    
    @Override
    public void initComponents (View _view) {
        this.blockListView = (ListView) _view.findViewById(R.id.subpage_user_profile_edit_blocklist_listview);
        
        this.refreshUI();
    }
    
    @Override
    public void refreshUI () {
        // The callback may arrive off the UI thread, so the list is handed to refreshRun through
        // runOnUiThread.
        this.controller.getWebserviceAPISubController().getCurrentUserBlockList(new GetRequestCallBack<ResourcesListResource<User>>() {
            @Override
            protected void requestResult (ResourcesListResource<User> _blockedUsers) {
                final List<User> blockedUsersFilteredResources = new ArrayList<User>();
                // A null response leaves the list empty, so an empty adapter is installed and the
                // wait view is still hidden.
                if (_blockedUsers != null) {
                    blockedUsersFilteredResources.addAll(_blockedUsers.resourcesList);
                }
                
                BlockListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        BlockListSubPage.this.refreshRun(blockedUsersFilteredResources);
                    }
                });
            }
        });
    }
    
}
