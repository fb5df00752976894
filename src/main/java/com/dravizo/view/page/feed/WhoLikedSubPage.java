/*
 * Lists the users who liked something, in a pull-to-refresh list whose rows are user views. The
 * anonymous adapter forwards each range request to the abstract refreshQuery that subclasses
 * implement. It then passes the returned list to queryResult with the original start, end and
 * runnables. Tapping a row opens that user's page and reports the user id with the row selection
 * action. initComponents ends by loading the most recent range.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

public abstract class WhoLikedSubPage extends AbstractSubPage {

	public WhoLikedSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_who_liked_post;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WHO_LIKED_POST_LIST;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.people_who_liked;
	}
	
	
	@Override
	public void initComponents(View view) {
		
		final PullToRefreshListViewContainer usersListView = ((PullToRefreshListViewContainer) view.findViewById(R.id.subpage_who_liked_post_listview));
		// Rows are built by OLLListElementDisplay from the possibly recycled convertView, and
		// users are identified by their id.
		AbstractFeedArrayAdapter<SimpleUser> usersAdapter = new AbstractFeedArrayAdapter<SimpleUser>(this.mainView.getController().getMainActivity(), usersListView) {
			
			@Override
			protected View createView(int position, SimpleUser object, ViewGroup parent, View convertView) {
				return OLLListElementDisplay.getViewForUser(WhoLikedSubPage.this.controller, convertView, parent, object);
			}
			@Override
			protected int getObjectId(SimpleUser object) { return object.id; }
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The subclass only returns a list, which may be null; queryResult receives it
				// together with the captured start, end and runnables.
				WhoLikedSubPage.this.refreshQuery(_start, _end, new Callback<List<SimpleUser>>() {
					@Override
					public void result(@Nullable List<SimpleUser> _list) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _list);
					}
				});
			}
		};
		usersListView.setAdapter(usersAdapter);
		
		usersListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The item is read from the list view by position; if no user is there, the click
				// is ignored and the callback is not completed.
				SimpleUser user = (SimpleUser) usersListView.getListView().getItemAtPosition(position);
				if (user != null) {
					OtherUserSubPage.openOtherUserSubPage(WhoLikedSubPage.this.mainView, user.id);
					// The user id is passed along with the completed row selection action.
					callback.onUIActionCompleted(Integer.valueOf(user.id));
				}
			}
		});
		
		
		// Starts the first load only after the adapter and the click handler are attached.
		usersAdapter.refreshMostRecent();
	}
	
	
	/**
	 * Subclasses fetch the users for the range _start to _end and deliver them through _callback,
	 * which hands the list unchanged to the adapter's queryResult.
	 */
	protected abstract void refreshQuery(int _start, int _end, Callback<List<SimpleUser>> _callback);
}
